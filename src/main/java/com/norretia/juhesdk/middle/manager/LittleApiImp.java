/*
 * Static bridge from the channel layer to WebAPI. Login, pay, order creation and order checks pass
 * their arguments straight through. The role reports also add the app id and channel id stored by
 * ConfigManager, plus a device id from CommonUtils. ConfigManager.init must have run before any
 * role report, since those getters read its preferences.
 */
package com.norretia.juhesdk.middle.manager;

import android.content.Context;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.WebAPI;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.web.WebAPICallback;

public class LittleApiImp {

    public static void juheLogin(int productId, int channelId, String data,
                                 Integer isSDKLogin, Integer timestamp, WebAPICallback callback) {
        WebAPI.login(productId, channelId, data, isSDKLogin, timestamp, callback);
    }

    public static void pay(String orderId, int productId, double price, String productName, int serverId, WebAPICallback listener) {
        WebAPI.pay(orderId, productId, price, productName, serverId, listener);
    }


    public static void createOrder(String accessToken, PayInfo payInfo, int appId, int channelId, String data, WebAPICallback callback) {
        WebAPI.createOrder(accessToken, payInfo, appId, channelId, data, callback);
    }

    public static void checkOrder(int appId, int channelId, String orderId, WebAPICallback callback) {
        WebAPI.checkOrder(appId, channelId, orderId, callback);
    }

    /**
     * Dispatches on the numeric submit type. A value matching none of CREATE, LOGIN or LEVELUP
     * sends nothing.
     */
    public static void submitGameData(int gameSubmitType, Context context, String sid, GameData gameData) {

        if (Constants.SUBMIT_TYPE.CREATE.getValue() == gameSubmitType) {
            createRole(context, sid, gameData);
        } else if (Constants.SUBMIT_TYPE.LOGIN.getValue() == gameSubmitType) {
            roleLogin(context, sid, gameData);
        } else if (Constants.SUBMIT_TYPE.LEVELUP.getValue() == gameSubmitType) {
            roleLevel(context, sid, gameData);
        }
    }

    /**
     * 角色创建上报
     *
     * @param sid  登录sid
     * @param data 角色对象
     */
    public static void createRole(Context context, String sid, GameData data) {
        // Both ids come from the stored config, so they reflect the resource values read by the
        // first successful init.
        int appId = ConfigManager.instance().getAppId();
        String deviceId = CommonUtils.instance().getUniqueID(context);
        int channelId = ConfigManager.instance().getJuheChannel();
        // Here channelId comes before deviceId, whereas roleLogin and roleLevel pass deviceId
        // first.
        WebAPI.createRole(sid, appId, data, channelId, deviceId);
    }


    /**
     * 角色登录上报
     *
     * @param sid  登录sid
     * @param data 角色对象
     */
    public static void roleLogin(Context context, String sid, GameData data) {
        int appId = ConfigManager.instance().getAppId();
        // The device id is looked up again on every report rather than cached here.
        String deviceId = CommonUtils.instance().getUniqueID(context);
        int channelId = ConfigManager.instance().getJuheChannel();
        WebAPI.roleLogin(sid, appId, data, deviceId, channelId);
    }


    /**
     * 角色升级上报
     *
     * @param sid  登录sid
     * @param data 角色对象
     */

    public static void roleLevel(Context context, String sid, GameData data) {
        int appId = ConfigManager.instance().getAppId();
        String deviceId = CommonUtils.instance().getUniqueID(context);
        int channelId = ConfigManager.instance().getJuheChannel();
        WebAPI.roleLevel(sid, appId, data, deviceId, channelId);
    }
}
