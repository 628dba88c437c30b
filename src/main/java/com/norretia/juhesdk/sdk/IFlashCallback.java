/*
 * Two-way outcome: onSuccess carries result text, onFailed carries a code and message.
 */
package com.norretia.juhesdk.sdk;

/**
 * 游戏实现的通用结果回调 (init, pay, getServerState).
 */
public interface IFlashCallback {
    void onSuccess(String result);

    void onFailed(int code, String msg);
}
