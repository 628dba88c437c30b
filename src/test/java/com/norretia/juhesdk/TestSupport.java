/*
 * Shared harness for the Robolectric channel tests. A real server process is started from
 * stubs/JuheServer.java on the port named in JUHE_URL and lives for a whole test class; a test
 * that stops it gets it back at the next @Before. Each test gets a fresh Activity and Recorder.
 * After each test, reset nulls the SDK singletons by reflection and turns the server's paid flag
 * off. await and Recorder.next poll the main looper so that WebAPI answers posted from its worker
 * get delivered.
 */
package com.norretia.juhesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.sdk.SDKLoader;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the channel tests: starts stubs/JuheServer.java on the JUHE_URL port, gives each test a
 * game Activity, waits for answers, and clears the SDK's singletons after each test.
 */
public abstract class TestSupport {
    /**
     * Static, so one process serves every test of a class; null or dead means startServer must
     * launch it again.
     */
    private static Process server;
    protected Activity activity;
    /**
     * JUnit creates a new instance per test, so each test starts with an empty event list.
     */
    protected final Recorder rec = new Recorder();

    @Before
    public void startServerAndActivity() throws Exception {
        // startServer returns at once while the process is alive, so a relaunch happens only after
        // a test has stopped it.
        startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @AfterClass
    public static void stopServerAfterClass() throws Exception {
        stopServer();
    }

    protected void init() {
        JuheSDK.init(activity, rec);
        // A successful init answers onSuccess with the text success, which is recorded as "success
        // success".
        assertEquals("success success", rec.last());
    }

    public static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.JUHE_URL);
    }

    public static void startServer() throws Exception {
        if (server != null && server.isAlive()) {
            return;
        }
        // The port comes from the same resource WebAPI posts to, so the SDK and the server agree
        // without a second setting.
        String port = String.valueOf(URI.create(serverUrl()).getPort());
        // Runs the server file with the current JDK's source launcher. stderr is merged so that a
        // startup error shows up in the line checked below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/JuheServer.java", port)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("JuheServer listening")) {
            throw new IllegalStateException("JuheServer did not start: " + line);
        }
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** A test's own call to the stand-in, such as setPaid or reports. */
    public static String server(String path, String body) throws Exception {
        // setDoOutput turns the request into a POST. A non-2xx answer makes getInputStream throw,
        // which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Returns silently at the deadline; the caller's own assertions then report the timeout.
        long end = System.currentTimeMillis() + 10000;
        // The first idle runs answers that are already queued, so a condition they satisfy skips
        // any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The singletons outlive a test under Robolectric; the next test starts as a new process would. */
    private static void reset() throws Exception {
        // These field names must match the production classes; a renamed singleton field makes
        // every test fail here in tearDown.
        ReflectionHelpers.setStaticField(ConfigManager.class, "ins", null);
        ReflectionHelpers.setStaticField(SDKLoader.class, "imp", null);
        ReflectionHelpers.setStaticField(CommonUtils.class, "ins", null);
        ReflectionHelpers.setStaticField(Api.class, "instance", null);
        if (server != null && server.isAlive()) {
            // The pay flag is server state shared across tests, so it is turned off after each
            // one; this is skipped when the server is down, since the call would throw.
            server("setPaid", "{\"paid\":false}");
        }
    }

    public static PayInfo payInfo(String amount) {
        PayInfo info = new PayInfo();
        info.setCpOrderId("cp-1");
        info.setAmount(amount);
        info.setProductId("gem60");
        info.setProductName("60宝石");
        return info;
    }

    /** Every callback the game or a WebAPI caller gets, as one line each. */
    public static class Recorder implements IFlashCallback, OnLoginCallback, WebAPICallback {
        public final List<String> events = new ArrayList<String>();

        public String last() {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }

        /**
         * Waits for the next event after the current ones and returns it. Call it right after the
         * action, before anything idles the main looper, or the answer may already be counted.
         */
        public String next() throws InterruptedException {
            final int count = events.size();
            await(() -> events.size() > count);
            // Gives null if nothing new arrived within ten seconds; events added before the call
            // are never returned.
            return events.size() > count ? events.get(count) : null;
        }

        @Override public void onSuccess(String result) { events.add("success " + result); }
        @Override public void onFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
        @Override public void onLoginSuccess(String result) { events.add("loginSuccess " + result); }
        @Override public void onLoginFailed(int code, String msg) { events.add("loginFailed " + code + " " + msg); }
        @Override public void onLogoutSuccess(String msg) { events.add("logout " + msg); }
        @Override public void onSuccess(JSONObject json) { events.add("web " + json); }
        @Override public void onFailure(int code, String error) { events.add("webFailed " + code + " " + error); }
    }
}
