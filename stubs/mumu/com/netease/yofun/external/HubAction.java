/*
 * Stand-in for the MuMu channel SDK, which no registry serves (see README): the listener that
 * Api reports its results to.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int errcode, String errmsg);

    void onSplash();

    void onLogin(int resultCode, String desc, UserInfo userInfo);

    void onPay(int resultCode, String desc, PayInfo payInfo);

    void onLogout();

    void onQuit(boolean confirmed);
}
