/*
 * Game-facing facade that forwards each call to the channel implementation obtained from
 * SDKLoader. init must come first: it stores configuration through ConfigManager, whose channel id
 * decides which class SDKLoader loads, and prepares CommonUtils for the network check. Every later
 * method re-checks that an implementation exists. When none does, login, pay and getServerState
 * report a failure to their callback, while the others do nothing. The lifecycle methods are meant
 * to be called from the host activity's matching callbacks.
 */
package com.norretia.juhesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.utils.CommonUtils;

/**
 * 暴露给游戏的接口类
 *
 */
public class JuheSDK {


    public static void init(Activity activity, IFlashCallback callback) {
        // Must come before getSDK, since the implementation class name is derived from the channel
        // stored here.
        ConfigManager.instance().init(activity);
        CommonUtils.instance().init(activity);
        // With no active network the channel class is neither loaded nor initialized here. Then, or
        // when the channel class cannot be loaded, the callback gets -1000.
        if (CommonUtils.instance().isNetWorkActive() && SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().init(activity, callback);
        } else {
            callback.onFailed(-1000, "初始化失败");
        }
    }

    public static void login(Activity activity, OnLoginCallback listener) {
        if (SDKLoader.instance().getSDK() == null) {
            // Without a loaded implementation, the listener gets INIT_ERROR and no channel code
            // runs.
            listener.onLoginFailed(JUHE_RESULT.INIT_ERROR.code, JUHE_RESULT.INIT_ERROR.msg);
            return;
        }
        SDKLoader.instance().getSDK().login(activity, listener);
    }

    public static void pay(Context activity, PayInfo payInfo, IFlashCallback listener) {
        if (SDKLoader.instance().getSDK() == null) {
            // pay and getServerState share the failure code -1007, each with its own message.
            listener.onFailed(-1007, "支付失败");
            return;
        }

        SDKLoader.instance().getSDK().pay(activity, payInfo, listener);

    }

    public static void logout() {
        if (SDKLoader.instance().getSDK() == null)
            return;
        SDKLoader.instance().getSDK().logout();
    }

    public static void getServerState(Activity activity, IFlashCallback listener) {
        if (SDKLoader.instance().getSDK() == null) {
            listener.onFailed(-1007, "获取状态失败");
            return;
        }
        SDKLoader.instance().getSDK().getServerState(activity, listener);
    }

    public static void submitGameData(GameData data, int type) {
        // Without an implementation, the data is dropped with no callback or log.
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().submitGameData(data, type);
    }

    public static void gameStage(int stageId) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().gameStage(stageId);
    }


    /**
     * 游戏退出接口
     */
    public static void exitGame() {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().exitGame();
    }

    /**
     * 请在activity 相应位置调用对应的生命周期方法
     */


    public static void onStart(Activity activity) {
        // Each lifecycle forwarder below does nothing until getSDK returns an implementation, so
        // calls made before a successful load are lost, not queued. Every guard calls getSDK,
        // which retries the reflective load while it is still null.
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onRestart(activity);
    }

    public static void onPause(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onPause(activity);
    }

    public static void onResume(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onResume(activity);
    }

    public static void onStop(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onNewIntent(intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Forwarded unchanged; with no implementation the permission result is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onRequestPermissionsResult(requestCode, permission, results);
    }

    /**
     * showContact, showUserCenter and switchAccount give no feedback when the implementation is
     * missing.
     */
    public static void showContact(String roleId, String roleName, String serverId, String serverName) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().showContact(roleId, roleName, serverId, serverName);
    }

    public static void showUserCenter() {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().showUserCenter();
    }

    public static void switchAccount(Activity activity) {
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().switchAccount(activity);
    }


}
