/*
 * Stand-in for the MuMu channel SDK (a sign-in and billing service), which no registry serves and
 * which is not rebuilt here (see README). It signs in a user it makes up, and its billing answers
 * unpaid unless a test's own call to setPaid says otherwise. Results go synchronously to the
 * registered HubActions.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Api {
    private static Api instance;
    private final List<HubAction> actions = new ArrayList<HubAction>();
    private Application application;
    private boolean paid = false;
    private int users = 0;

    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public void applicationAttach(Application application) {
        this.application = application;
    }

    /**
     * Reports onInit: 0 once the same Application was attached first, else an error.
     */
    public void applicationCreate(Application application) {
        boolean attached = application != null && application == this.application;
        for (HubAction action : actions()) {
            action.onInit(attached ? 0 : 1, attached ? "init success" : "applicationAttach not called");
        }
    }

    public void splashCreate(Activity activity) {
        for (HubAction action : actions()) {
            action.onSplash();
        }
    }

    public void register(HubAction action) {
        actions.add(action);
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    public void login(Activity activity) {
        users++;
        UserInfo user = new UserInfo("mumu" + users, UUID.randomUUID().toString());
        for (HubAction action : actions()) {
            action.onLogin(0, "login success", user);
        }
    }

    public void logout(Activity activity) {
        for (HubAction action : actions()) {
            action.onLogout();
        }
    }

    public void pay(Activity activity, PayInfo payInfo) {
        String desc = (paid ? "paid " : "unpaid ") + payInfo.getOrderPrice() + " fen";
        for (HubAction action : actions()) {
            action.onPay(paid ? 0 : 1, desc, payInfo);
        }
    }

    public void quit(Activity activity) {
        for (HubAction action : actions()) {
            action.onQuit(true);
        }
    }

    /**
     * For tests only: whether the billing answers paid.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private List<HubAction> actions() {
        return new ArrayList<HubAction>(actions);
    }
}
