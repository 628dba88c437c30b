/*
 * Login success or failure, plus logout; the tests see onLogoutSuccess receive "success".
 */
package com.norretia.juhesdk.sdk;

/**
 * 游戏实现的登录回调. onLoginSuccess gets the login result as a JSON string.
 */
public interface OnLoginCallback {
    void onLoginSuccess(String result);

    void onLoginFailed(int code, String msg);

    void onLogoutSuccess(String msg);
}
