package com.norretia.juhesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.OnLoginCallback;

/**
 * Game-level contract every channel implements. Results come back asynchronously through the
 * callbacks passed in.
 */
public interface ISDKApi
{
    /**
     * sdk初始化
     * @param activity
     * @param cb
     */
    void init(Activity activity,IFlashCallback cb);

    /**
     * sdk启动屏
     * @param cb
     * @param activity
     */
    void initSplashChannel(IFlashCallback cb ,Activity activity);

    /**
     * 登录
     * @param loginCallback 登录结果回调
     */
    void login(Activity activity,OnLoginCallback loginCallback);

    /**
     * 注销
     */
    void logout();

    /**
     * 支付
     * @param context
     * @param payInfo
     * @param payCallback
     */
    void pay(Context context,PayInfo payInfo, IFlashCallback payCallback);

    /**
     * 服务器状态查询
     * @param activity
     * @param cb
     */
    void getServerState(Activity activity,IFlashCallback cb);

    /**
     * 数据上报
     * @param gameData
     * @param type
     */
    void submitGameData(GameData gameData, int type);

    /**
     * 埋点
     * @param tag
     */
    void gameStage(int tag);

    /**
     * 退出接口
     */
    void exitGame();

    /**
     * Activity lifecycle events the host forwards to the channel.
     */
    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Unlike the other lifecycle hooks, this one carries no Activity.
     */
    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void showContact(String roleId, String roleName, String serverId, String serverName);

    void showUserCenter();

    void switchAccount(Activity activity);
}
