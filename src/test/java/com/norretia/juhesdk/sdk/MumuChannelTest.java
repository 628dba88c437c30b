/*
 * Runs channel 19 through the same harness: the channel's Api class and its HubAction listener,
 * MuMuApp at app start and MumuImp at init, with the JuHe server behind them. Setup presets the
 * Juhe preferences so that init takes channel 19. The pay test shows the order flow: the server
 * must make the order before Api is asked to pay, and Api's paid flag decides the result.
 */
package com.norretia.juhesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.norretia.juhesdk.TestSupport;
import com.norretia.juhesdk.app.channel.MuMuApp;
import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.middle.channel.MumuImp;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel 19: MuMuApp and MumuImp with the MuMu SDK stand-in under stubs/mumu and stubs/JuheServer.java. */
@RunWith(RobolectricTestRunner.class)
public class MumuChannelTest extends TestSupport {
    @Before
    public void storeChannel19() {
        // A build made with JUHE_CHANNEL 19 has these once ConfigManager has stored them.
        activity.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit().putBoolean("JUHE_INITIALIZED", true)
                .putInt("JUHE_APPID", 1001).putInt("JUHE_CHANNEL", 19).putString("JUHE_APPKEY", "juhe-demo-key").commit();
    }

    @Test
    public void appStartForwardsAttachAndCreateToApi() {
        Api.getInstance().register(new HubAction() {
            @Override public void onInit(int errcode, String errmsg) { rec.events.add("init " + errcode + " " + errmsg); }
            @Override public void onSplash() { }
            @Override public void onLogin(int resultCode, String desc, UserInfo userInfo) { }
            @Override public void onPay(int resultCode, String desc, PayInfo payInfo) { }
            @Override public void onLogout() { }
            @Override public void onQuit(boolean confirmed) { }
        });
        // A fresh SDKLoader maps 19 to MuMuApp without touching the shared singleton.
        // attachBaseContext must precede initApp, after which Api calls onInit with 0 and "init
        // success".
        IAppApi app = new SDKLoader().getApp(19);
        assertTrue(app instanceof MuMuApp);
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        app.initApp();
        assertEquals("init 0 init success", rec.last());
    }

    @Test
    public void initRunsMumuImpAndAnswersSuccess() {
        init();
        assertTrue(SDKLoader.instance().getSDK() instanceof MumuImp);
    }

    @Test
    public void loginGoesThroughApiAndTheServer() throws Exception {
        init();
        JuheSDK.login(activity, rec);
        String result = rec.next();
        assertTrue(result, result.startsWith("loginSuccess "));
        JSONObject user = new JSONObject(result.substring("loginSuccess ".length()));
        assertEquals("mumu1", user.getString("userId"));
        assertFalse(user.getString("accessToken").isEmpty());
        // The userId mumu1 comes from Api's user, and channelId 19 confirms the channel's login
        // path.
        assertEquals(19, user.getInt("channelId"));
        assertEquals(0, user.getInt("code"));
    }

    @Test
    public void payHandsApiTheAmountInFenOnceTheServerMadeTheOrder() throws Exception {
        init();
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        // Without a login the server refuses to make the order, so pay fails with SERVER_ERROR and
        // the server's text.
        assertEquals("failed " + JUHE_RESULT.SERVER_ERROR.code + " not logged in", rec.next());
        JuheSDK.login(activity, rec);
        rec.next();
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        // After login the order exists but Api is unpaid; the amount "6.00" reaches it as 600 fen,
        // that is, 6.00 × 100.
        assertEquals("failed 1 unpaid 600 fen", rec.next());
        // The paid flag lives on the Api instance, which TestSupport.reset discards after each
        // test.
        Api.getInstance().setPaid(true);
        JuheSDK.pay(activity, payInfo("6.00"), rec);
        assertEquals("success success", rec.next());
    }

    @Test
    public void logoutReachesTheGameUntilOnDestroyUnregisters() throws Exception {
        init();
        JuheSDK.login(activity, rec);
        rec.next();
        JuheSDK.logout();
        assertEquals("logout success", rec.last());
        JuheSDK.onDestroy(activity);
        JuheSDK.logout();
        // Three events: init, login and the first logout. After onDestroy the second logout
        // reaches nothing.
        assertEquals(3, rec.events.size());
    }

    @Test
    public void exitGameQuitsThroughApiAndFinishesTheActivity() {
        init();
        JuheSDK.exitGame();
        // Unlike the default channel, the Activity is finishing without idling the main looper.
        assertTrue(activity.isFinishing());
    }
}
