/*
 * Every JuHe server call goes through post. The arguments become one JSON body, and the endpoint
 * is the app's JUHE_URL string plus the method name. The exchange runs on a single worker thread
 * shared by the whole process. The worker turns the outcome into either a parsed JSONObject or a
 * code and message, and deliver posts that to the caller's callback on the main looper. Role
 * reports pass a null callback, so their outcome is dropped once the request ends.
 */
package com.norretia.juhesdk.middle.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JuHe 服务器接口. Each call POSTs its arguments as one JSON object to the JUHE_URL string resource
 * plus the method's name, one request at a time off the main thread, and hands the reply's JSON
 * object to the callback on the main thread. The role reports have no callback.
 */
public class WebAPI {
    /**
     * Single-threaded, so requests go out strictly in call order, and a stalled request holds back
     * everything queued behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void login(int productId, int channelId, String data, Integer isSDKLogin, Integer timestamp, WebAPICallback callback) {
        post("login", callback, "productId", productId, "channelId", channelId, "data", data,
                "isSDKLogin", isSDKLogin, "timestamp", timestamp);
    }

    public static void pay(String orderId, int productId, double price, String productName, int serverId, WebAPICallback callback) {
        post("pay", callback, "orderId", orderId, "productId", productId, "price", price,
                "productName", productName, "serverId", serverId);
    }

    public static void createOrder(String accessToken, PayInfo payInfo, int appId, int channelId, String data, WebAPICallback callback) {
        post("createOrder", callback, "accessToken", accessToken, "payInfo", payInfo, "appId", appId,
                "channelId", channelId, "data", data);
    }

    public static void checkOrder(int appId, int channelId, String orderId, WebAPICallback callback) {
        post("checkOrder", callback, "appId", appId, "channelId", channelId, "orderId", orderId);
    }

    /**
     * The GameData goes out as a nested data object built from its getters, so the server reads
     * data.roleName, data.roleLevel and so on.
     */
    public static void createRole(String sid, int appId, GameData data, int channelId, String deviceId) {
        post("createRole", null, "sid", sid, "appId", appId, "data", data, "channelId", channelId, "deviceId", deviceId);
    }

    public static void roleLogin(String sid, int appId, GameData data, String deviceId, int channelId) {
        post("roleLogin", null, "sid", sid, "appId", appId, "data", data, "channelId", channelId, "deviceId", deviceId);
    }

    public static void roleLevel(String sid, int appId, GameData data, String deviceId, int channelId) {
        post("roleLevel", null, "sid", sid, "appId", appId, "data", data, "channelId", channelId, "deviceId", deviceId);
    }

    /**
     * params are name, value pairs. A failed connection, a status other than 200 or a reply that
     * is not a JSON object goes to onFailure.
     */
    private static void post(String method, final WebAPICallback callback, Object... params) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        for (int i = 0; i < params.length; i += 2) {
            // params must alternate name and value. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException, both
            // on the caller's thread.
            body.put((String) params[i], params[i + 1]);
        }
        // The body is serialized before queuing, so later changes to a PayInfo or GameData never
        // reach the request.
        final byte[] json = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        Context context = JuHeApplication.getContextObject();
        // The resource is looked up by name on every call. Without a JUHE_URL string,
        // getIdentifier gives 0 and getString throws before anything is queued. A base ending in a
        // slash plus "login" gives base/login.
        final String url = context.getResources().getString(context.getResources().getIdentifier(
                "JUHE_URL", "string", context.getPackageName())) + method;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                int code = 0;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read are capped separately at 10000 ms, so a server that accepts
                    // but never answers fails after up to about 20 s.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json);
                    out.close();
                    code = connection.getResponseCode();
                    // Only 200 counts as success, so 201 also fails. Any other status becomes the
                    // failure code with matching text: a 500 gives onFailure(500, "HTTP 500").
                    if (code == HttpURLConnection.HTTP_OK) {
                        // A 200 body that is not a JSON object, such as an array or empty text,
                        // throws JSONException and becomes -1004.
                        result = new JSONObject(read(connection.getInputStream()));
                    } else {
                        error = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // IOException covers refused connections and timeouts. Its toString includes
                    // the class name, so callers should compare the code, not the text.
                    code = JUHE_RESULT.NETWORK_ERROR.code;
                    error = e.toString();
                } catch (JSONException e) {
                    code = JUHE_RESULT.JSON_EXCEPTION.code;
                    error = e.getMessage();
                }
                if (callback != null) {
                    deliver(callback, result, code, error);
                }
            }
        });
    }

    private static void deliver(final WebAPICallback callback, final JSONObject result, final int code, final String error) {
        // Under Robolectric this runs only when the main looper is idled, which is why the tests
        // poll with await.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(code, error);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Bytes are collected before decoding, so a multi-byte UTF-8 character split across two
        // 4096-byte reads still decodes whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
