/*
 * Default ISDKApi that logs in through a name and password dialog, creates and pays orders against
 * the backend through LittleApiImp, and reports most other actions with toasts. The
 * last-constructed instance is reachable statically through instance(). init stores the activity
 * that logout, the pay results, submitGameData, gameStage and exitGame use, so it must run first,
 * and login stores the callback that logout later uses. The token returned by a successful login
 * is kept in accessToken and sent with createOrder and submitGameData. Lifecycle hooks and
 * initSplashChannel do nothing.
 */
package com.norretia.juhesdk.middle.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.norretia.juhesdk.web.WebAPICallback;

import java.security.MessageDigest;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Juhe 默认实现
 *
 */
public class DefaultImp implements ISDKApi
{
    /**
     * Assigned in the constructor, so instance() returns the most recently created object, and
     * null before any has been created.
     */
    private static DefaultImp imp;

    public DefaultImp()
    {
        imp = this;
    }

    /**
     * Stored by login and read by logout, so logout needs a prior login call.
     */
    private OnLoginCallback loginCallback = null;
    /**
     * Set by init; the toasts, submitGameData and exitGame use it.
     */
    private Activity mainActivity = null;
    private long currentTime;
    /**
     * Only read in this class, so login results always report channel 0.
     */
    private int channelId = 0;
    /**
     * Backend session token; stays empty until a login response carries a token, and is sent with
     * createOrder and submitGameData.
     */
    private String accessToken = "";

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static  DefaultImp instance()
    {
        return imp;
    }


    @Override
    public void init(Activity activity, IFlashCallback cb) {
        // The callback is optional here; when given it is told "success" at once, with no network
        // work.
        this.mainActivity = activity;
        if(cb != null)
            cb.onSuccess("success");
    }

    @Override
    public void login(final Activity activity, final OnLoginCallback cb)
    {
        loginCallback = cb;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入");

        // Layout and view ids are looked up by name at runtime, so the host app must ship a
        // juhe_login layout containing login_name_editText and password_editText.
        final View view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("juhe_login", "layout", activity.getPackageName()), null);
        final EditText loginNameEditText = view.findViewById(activity.getResources().getIdentifier("login_name_editText", "id",activity.getPackageName()));
        final EditText passwordEditText = view.findViewById(activity.getResources().getIdentifier("password_editText", "id",activity.getPackageName()));

        // Both fields start filled in, so the dialog can be accepted without typing.
        loginNameEditText.setText("demouser");
        passwordEditText.setText("demouser");

        builder.setView(view);

        builder.setPositiveButton("登录", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Input is trimmed; an empty name or password shows a toast and returns without a
                // request, and cb is not called.
                String loginName = loginNameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();

                if(0 == loginName.length())
                {
                    Toast.makeText(activity, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if( 0 == password.length())
                {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.d("Login:","============Login Init=============");
                try
                {
                    // Credentials go out as a JSON string such as
                    // {"loginName":"demouser","password":"demouser"}, together with the configured
                    // app id and channel.
                    final JSONObject loginObject = new JSONObject();
                    loginObject.put("loginName", loginName);
                    loginObject.put("password", password);
                    String loginParams = loginObject.toString();
                    final int appId = ConfigManager.instance().getAppId();
                    Log.d("Login:","============Login Start==============");
                    LittleApiImp.juheLogin(appId, ConfigManager.instance().getJuheChannel(), loginParams,null,null, new WebAPICallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.d("Login:", "============Login Successt==============");
                            JSONObject result = new JSONObject();
                            try {
                                // A response with code 0 must contain data with channelUserName
                                // and channelUserId; if either is missing the JSONException only
                                // shows a toast and cb gets no result.
                                int code = jsonObject.getInt("code");
                                String message = jsonObject.getString("msg");
                                Log.v("JuheSdkImp", message);
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // The token is optional; without it the previously stored
                                    // accessToken is reported again.
                                    if (data.has("token")) {
                                        accessToken = data.getString("token");
                                    }
                                    String userName = data.getString("channelUserName");
                                    String userId = data.getString("channelUserId");
                                    // The game receives a string like
                                    // {"userName":...,"userId":...,"accessToken":...,"code":0,"msg":...,"channelId":0}.
                                    result.put("userName", userName);
                                    result.put("userId", userId);
                                    result.put("accessToken", accessToken);
                                    result.put("code", 0);
                                    result.put("msg", message);
                                    result.put("channelId", channelId);
                                    cb.onLoginSuccess(result.toString());
                                } else {
                                    // Any non-zero code becomes SERVER_ERROR, carrying the
                                    // server's own message.
                                    cb.onLoginFailed(JUHE_RESULT.SERVER_ERROR.code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "发生错误", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            Log.v("YoFiSdkImp", error);
                            Log.d("Login:", "============Login Fail=============");
                            // Transport failures map to NETWORK_ERROR; the original failure code
                            // is only lost, the error text is passed on.
                            cb.onLoginFailed(JUHE_RESULT.NETWORK_ERROR.code, error);
                        }
                    });

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        // Cancel, back and touches outside the dialog close it without calling cb.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void logout()
    {
        // Logout is reported straight away without any backend call.
        loginCallback.onLogoutSuccess("success");
        Toast.makeText(mainActivity, "注销成功！",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pay(Context context, final PayInfo payInfo, final IFlashCallback payCallback)
    {
        // These locals shadow the channelId field, so orders use the configured channel rather
        // than 0.
        final int channelId = ConfigManager.instance().getJuheChannel();
        final int appId = ConfigManager.instance().getAppId();

        // Payment is two requests: createOrder returns a juheOrderId, which is then passed to
        // LittleApiImp.pay.
        LittleApiImp.createOrder(accessToken,payInfo,appId,channelId,null, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Only a zero code goes on to payment; other codes and JSON errors end here
                    // with a log entry.
                    if(jsonObject.getInt("code") == 0)
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String juheOrderId = data.getString("juheOrderId");
                        // The amount sent is a fixed 0.01, independent of payInfo's amount.
                        LittleApiImp.pay(juheOrderId, appId, 0.01, "", channelId,new WebAPICallback(){
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Starts at 0, so if reading code throws, the failure callback
                                // reports code 0.
                                int code = 0;
                                try {
                                    code = jsonObject.getInt("code");
                                    CommonUtils.instance().getUniqueID(mainActivity);
                                    if(code == 0)
                                    {
                                        // On success the game receives the whole response JSON as
                                        // a string.
                                        payCallback.onSuccess(jsonObject.toString());
                                        Toast.makeText(mainActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                    }else{
                                        payCallback.onFailed(code, "支付失败");
                                        Toast.makeText(mainActivity, "支付失败，code:"+code , Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    payCallback.onFailed(code, "支付失败:" + e.getMessage());
                                    Toast.makeText(mainActivity, "支付失败，code:"+code , Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                Log.v("YoFiSdkImp", error);
                                // Network or server failure of the pay request passes its code and
                                // message straight to the game.
                                payCallback.onFailed(code, error);
                                Toast.makeText(mainActivity, "支付失败，code:"+code+" msg:"+error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed order request is only logged.
                Log.d("Juhe",s+"  code:"+i);
            }
        });
    }

    @Override
    public void getServerState(Activity activity, IFlashCallback cb)
    {
        // Answers locally without a network call, always as {"code":0,"state":0}; cb must not be
        // null.
        JSONObject object = new JSONObject();
        try {
            object.put("code",0);
            object.put("state",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cb.onSuccess(object.toString());
    }

    @Override
    public void submitGameData(GameData gameData, int action)
    {
        // Forwards with the stored activity and token, then toasts success without waiting for any
        // result.
        LittleApiImp.submitGameData(action,mainActivity,accessToken,gameData);
        Toast.makeText(mainActivity, "上报成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gameStage(int tag) {
        // Only shows a toast; the tag is not sent anywhere.
        Toast.makeText(mainActivity, "埋点" + tag + "成功！",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void exitGame()
    {
        // Exit is handed to JuHeToolUtils using the activity saved by init.
        JuHeToolUtils.juHeExitGame(mainActivity);
    }

    //以下为额外测试接口，请勿改动。
    ///////////////Test //////////////////

    private void testReportOrder()
    {
        PayInfo info = new PayInfo();
        // Each call gets a fresh 32-character hex id from createOrderId.
        info.setCpOrderId(this.createOrderId());
        info.setAmount("0.01");
        info.setProductId("0001");
        info.setProductName("test0001");
        info.setServerId("1");
        info.setServerName("测试服1");
        info.setRoleId("1");
        info.setRoleName("测试1");
        info.setRoleLevel(10);
        info.setExtraParam("");

        GameData data = new GameData();
        data.setRoleId("1");
        data.setRoleName("赵云");
        data.setRoleLevel(45);
        data.setRoleCreateTime(System.currentTimeMillis() / 1000); // 单位为秒
        data.setServerId("1000001");
        data.setServerName("三国一区");
        data.setBattlePoint(1000L);
        data.setVipLevel(10);

        ConfigManager.instance().getAppId();
        ConfigManager.instance().getJuheChannel();
        CommonUtils.instance().getUniqueID(mainActivity);
    }


    @Override
    public void showContact(String roleId, String roleName, String serverId, String serverName) {
        // Does nothing until init has stored an activity.
        if (mainActivity == null){
            return;
        }
        Toast.makeText(mainActivity, "roleId:"+roleId+" | roleName:"+roleName
              +" | serverId:"+serverId+" | serverName:"+serverName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserCenter() {
        if (mainActivity == null){
            return;
        }
        Toast.makeText(mainActivity, "调用显示用户中心成功!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void switchAccount(Activity activity) {
        // Uses the activity passed in rather than the one saved by init.
        Toast.makeText(activity, "调用切换账号成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an id from the MD5 of a fixed prefix plus the current epoch milliseconds, so calls
     * made in different milliseconds get different ids.
     */
    private String createOrderId()
    {
        return md5("abced" + Long.toString((new GregorianCalendar()).getTimeInMillis()));
    }
    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if digesting throws.
     */
    private String md5(String string)
    {
        char hexDigits[] = { '0', '1', '2', '3', '4','5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        String ret = null;
        try
        {

            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(string.getBytes());
            byte[] bytes = md.digest();
            // Each digest byte becomes two hex characters, so MD5's 16 bytes give 32 characters.
            char[] chars = new char[bytes.length * 2];
            int k = 0;
            for( byte d: bytes)
            {
                // Shift binds tighter than the mask, and the byte is widened to int first, so &
                // 0xF keeps just the high nibble; for byte 0xAB (-85) this gives 'a', then the
                // next line gives 'b'.
                chars[k++] = hexDigits[d >>> 4 & 0xF];
                chars[k++] = hexDigits[d & 0xF];
            }
            ret = new String(chars);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The activity and permission hooks below have no default behaviour.
     */
    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initSplashChannel(IFlashCallback cb, Activity activity) {

    }
}
