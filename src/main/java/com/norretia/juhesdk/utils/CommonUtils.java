/*
 * Lazily created singleton for device queries. The Activity given to init backs the connectivity
 * check, while getUniqueID uses whatever Context it is passed.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Device helpers. init keeps the game's Activity for the network check.
 */
public class CommonUtils {
    /**
     * TestSupport.reset clears this field by its name, ins, between tests.
     */
    private static CommonUtils ins = null;
    private Activity activity = null;

    public static CommonUtils instance() {
        if (ins == null) {
            ins = new CommonUtils();
        }
        return ins;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetWorkActive() {
        // Uses the stored Activity, so init must run before this call.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备id: the device's ANDROID_ID.
     */
    public String getUniqueID(Context context) {
        // The tests set ANDROID_ID to device-1 and then see it as deviceId in the role reports.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
