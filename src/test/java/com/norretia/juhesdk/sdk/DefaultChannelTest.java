/*
 * Exercises the default channel end to end. JuheSDK calls go through DefaultImp, its login dialog
 * and WebAPI to the server process, and the tests check what the game's callbacks, the toasts and
 * the server see. Answers from WebAPI arrive on the main looper, so they are read with rec.next;
 * dialog checks, toasts and getServerState are asserted directly. Registered passwords, orders and
 * reports persist across the tests of a class. That is why each test uses its own user name and
 * counts reports from a starting total.
 */
package com.norretia.juhesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.norretia.juhesdk.R;
import com.norretia.juhesdk.TestSupport;
import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.app.channel.DefaultApp;
import com.norretia.juhesdk.middle.channel.DefaultImp;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Channel 0, as the manifest's JUHE_CHANNEL gives it: DefaultApp and DefaultImp against stubs/JuheServer.java. */
@RunWith(RobolectricTestRunner.class)
public class DefaultChannelTest extends TestSupport {
    /** Fills the login dialog and confirms it; the click runs at the next idle. */
    private void confirmLogin(String name, String password) {
        // Opens the login dialog, which getLatestAlertDialog then finds; the two fields are looked
        // up by their layout ids.
        JuheSDK.login(activity, rec);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_name_editText)).setText(name);
        ((EditText) dialog.findViewById(R.id.password_editText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String login(String name, String password) throws Exception {
        confirmLogin(name, password);
        // rec.next snapshots the event count before anything idles, so the click's answer is the
        // one returned.
        return rec.next();
    }

    @Test
    public void appStartPicksDefaultApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's Application, so these checks see app startup without
        // any test code running it.
        assertTrue(app instanceof JuHeApplication);
        assertSame(app, JuHeApplication.getContextObject());
        assertTrue(ReflectionHelpers.getField(app, "iAppApi") instanceof DefaultApp);
        assertEquals("juheApplicaton init succcess", ShadowLog.getLogsForTag("juheApplicaton").get(0).msg);
    }

    @Test
    public void initStoresTheConfigAndAnswersSuccess() {
        init();
        ConfigManager config = ConfigManager.instance();
        assertEquals(1001, config.getAppId());
        assertEquals(0, config.getJuheChannel());
        assertEquals("juhe-demo-key", config.getAppKey());
        assertTrue(config.getIsDebug());
        // init stores a JUHE_INITIALIZED flag in the Juhe preferences, the same key
        // MumuChannelTest presets to act as a build for channel 19.
        assertTrue(activity.getSharedPreferences("Juhe", Context.MODE_PRIVATE).getBoolean("JUHE_INITIALIZED", false));
        assertTrue(SDKLoader.instance().getSDK() instanceof DefaultImp);
    }

    @Test
    public void initWithoutChannelClassOrNetworkAnswersMinus1000() {
        // A build for channel 1, whose channel class is not in this code, so getSDK gives null.
        activity.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit().putBoolean("JUHE_INITIALIZED", true)
                .putInt("JUHE_CHANNEL", 1).commit();
        JuheSDK.init(activity, rec);
        assertEquals("failed -1000 初始化失败", rec.last());
        // With no active network the answer is the same -1000 text; two events in total confirm
        // exactly one answer per init call.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JuheSDK.init(activity, rec);
        assertEquals(2, rec.events.size());
        assertEquals("failed -1000 初始化失败", rec.last());
    }

    @Test
    public void callsBeforeInitAnswerErrorsOrDoNothing() {
        JuheSDK.login(activity, rec);
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        JuheSDK.getServerState(activity, rec);
        // None of logout, submitGameData, gameStage, exitGame, onStart, onDestroy, showUserCenter
        // or switchAccount answers or shows anything before init.
        JuheSDK.logout();
        JuheSDK.submitGameData(new GameData(), Constants.SUBMIT_TYPE.CREATE.getValue());
        JuheSDK.gameStage(1);
        JuheSDK.exitGame();
        JuheSDK.onStart(activity);
        JuheSDK.onDestroy(activity);
        JuheSDK.showUserCenter();
        JuheSDK.switchAccount(activity);
        assertEquals("loginFailed " + JUHE_RESULT.INIT_ERROR.code + " " + JUHE_RESULT.INIT_ERROR.msg, rec.events.get(0));
        // pay and getServerState fail with -1007 and their own messages, rather than with
        // INIT_ERROR.
        assertEquals("failed -1007 支付失败", rec.events.get(1));
        assertEquals("failed -1007 获取状态失败", rec.events.get(2));
        assertEquals(3, rec.events.size());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginThroughTheDialogAnswersTheServersUser() throws Exception {
        init();
        String result = login("alice", "secret");
        assertTrue(result, result.startsWith("loginSuccess "));
        JSONObject user = new JSONObject(result.substring("loginSuccess ".length()));
        assertEquals("alice", user.getString("userName"));
        // The expected userId is the name with a juhe- prefix; code 0 and channelId 0 mark a
        // default-channel success.
        assertEquals("juhe-alice", user.getString("userId"));
        assertFalse(user.getString("accessToken").isEmpty());
        assertEquals(0, user.getInt("code"));
        assertEquals(0, user.getInt("channelId"));
    }

    @Test
    public void loginWithAnEmptyFieldShowsAToastAndSendsNothing() throws Exception {
        init();
        // A name of one space is refused like an empty one, so the name is checked after trimming;
        // the toast appears once the looper idles.
        confirmLogin(" ", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        confirmLogin("bob", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only init's answer is recorded: neither refused form reached the game's callback.
        assertEquals(1, rec.events.size());
        // Nothing reached the server: bob's first real login registers this password.
        assertTrue(login("bob", "right").startsWith("loginSuccess "));
    }

    @Test
    public void refusedLoginIsServerErrorAndServerDownIsNetworkError() throws Exception {
        init();
        // The first login for a name registers its password, so a second password for the same
        // name is refused with SERVER_ERROR and the server's own message.
        assertTrue(login("carol", "one").startsWith("loginSuccess "));
        assertEquals("loginFailed " + JUHE_RESULT.SERVER_ERROR.code + " wrong password", login("carol", "two"));
        // With the server gone the connection fails with an IOException, so only the NETWORK_ERROR
        // prefix is compared; the next test's @Before starts the server again.
        TestSupport.stopServer();
        assertTrue(login("carol", "one").startsWith("loginFailed " + JUHE_RESULT.NETWORK_ERROR.code + " "));
    }

    @Test
    public void payIsRefusedUntilTheServerIsToldToPay() throws Exception {
        init();
        login("erin", "pw");
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        // Until setPaid is called the server leaves the order unpaid, and pay fails with code 2;
        // after it, substring(8) strips "success " and the reply's data.state is 1.
        assertEquals("failed 2 支付失败", rec.next());
        TestSupport.server("setPaid", "{\"paid\":true}");
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        String result = rec.next();
        assertTrue(result, result.startsWith("success "));
        assertEquals(1, new JSONObject(result.substring(8)).getJSONObject("data").getInt("state"));
    }

    @Test
    public void checkOrderAnswersTheOrderState() throws Exception {
        init();
        String token = new JSONObject(login("frank", "pw").substring(13)).getString("accessToken");
        // Recorder doubles as the WebAPICallback, so replies arrive as "web " plus the JSON, which
        // substring(4) strips.
        LittleApiImp.createOrder(token, payInfo("6.00"), 1001, 0, null, rec);
        String orderId = new JSONObject(rec.next().substring(4)).getJSONObject("data").getString("juheOrderId");
        LittleApiImp.checkOrder(1001, 0, orderId, rec);
        JSONObject order = new JSONObject(rec.next().substring(4)).getJSONObject("data");
        // A new order has state 0 and echoes the amount text "6.00".
        assertEquals(0, order.getInt("state"));
        assertEquals("6.00", order.getString("amount"));
        LittleApiImp.checkOrder(1001, 0, "no-such-order", rec);
        // An unknown order still comes back as a 200 JSON reply, so it reaches onSuccess with code
        // 1 rather than onFailure.
        assertEquals(1, new JSONObject(rec.next().substring(4)).getInt("code"));
    }

    @Test
    public void serverStateIsZero() {
        init();
        JuheSDK.getServerState(activity, rec);
        // Asserted without waiting, so the default channel answers getServerState synchronously
        // with this fixed JSON.
        assertEquals("success {\"code\":0,\"state\":0}", rec.last());
    }

    @Test
    public void roleReportsReachTheServerAndOtherTypesSendNothing() throws Exception {
        // Set before init so that every report carries deviceId device-1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        init();
        String token = new JSONObject(login("dave", "pw").substring(13)).getString("accessToken");
        GameData role = new GameData();
        role.setRoleId("r1");
        role.setRoleName("赵云");
        role.setRoleLevel(45);
        // Reports from earlier tests stay on the server, so the check counts from this starting
        // length.
        final int before = new JSONArray(TestSupport.server("reports", "")).length();
        // 99 matches no SUBMIT_TYPE and must add no report; the loop then sends 1, 2 and 3.
        JuheSDK.submitGameData(role, 99);
        for (Constants.SUBMIT_TYPE type : Constants.SUBMIT_TYPE.values()) {
            JuheSDK.submitGameData(role, type.getValue());
        }
        final JSONArray[] reports = new JSONArray[1];
        // Role reports pass no callback, so the test polls the server's report list instead of the
        // Recorder.
        await(() -> {
            try {
                reports[0] = new JSONArray(TestSupport.server("reports", ""));
                return reports[0].length() >= before + 3;
            } catch (Exception e) {
                return false;
            }
        });
        // Exactly three new entries proves the 99 call sent nothing. WebAPI's single worker keeps
        // them in call order for the index check below.
        assertEquals(before + 3, reports[0].length());
        String[] types = {"createRole", "roleLogin", "roleLevel"};
        for (int i = 0; i < 3; i++) {
            JSONObject report = reports[0].getJSONObject(before + i);
            assertEquals(types[i], report.getString("type"));
            JSONObject body = report.getJSONObject("body");
            // sid is the accessToken from the login; appId and channelId come from the stored
            // config.
            assertEquals(token, body.getString("sid"));
            assertEquals(1001, body.getInt("appId"));
            assertEquals(0, body.getInt("channelId"));
            assertEquals("device-1", body.getString("deviceId"));
            assertEquals("赵云", body.getJSONObject("data").getString("roleName"));
            assertEquals(45, body.getJSONObject("data").getInt("roleLevel"));
        }
    }

    @Test
    public void stageContactUserCenterAndSwitchAccountShowToasts() {
        init();
        JuheSDK.gameStage(3);
        assertEquals("埋点3成功！", ShadowToast.getTextOfLatestToast());
        JuheSDK.showContact("r1", "赵云", "s1", "三国一区");
        // showContact joins its four arguments as label:value pairs separated by " | ".
        assertEquals("roleId:r1 | roleName:赵云 | serverId:s1 | serverName:三国一区", ShadowToast.getTextOfLatestToast());
        JuheSDK.showUserCenter();
        assertEquals("调用显示用户中心成功!", ShadowToast.getTextOfLatestToast());
        JuheSDK.switchAccount(activity);
        assertEquals("调用切换账号成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAnswersTheLoginCallbackWithAToast() {
        init();
        // logout answers through the callback registered by login, so login must come first.
        JuheSDK.login(activity, rec);
        JuheSDK.logout();
        assertEquals("logout success", rec.last());
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameFinishesTheActivityAndEndsTheProcess() {
        init();
        JuheSDK.exitGame();
        // Idling lets any exit work posted to the main looper run. ShadowProcess records
        // killProcess instead of ending the test JVM.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
