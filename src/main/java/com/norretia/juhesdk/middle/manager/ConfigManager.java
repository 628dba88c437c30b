/*
 * Reads the app id, channel id and app key from string resources once, stores them in the private
 * "Juhe" SharedPreferences, and returns them to callers. It also maps numeric channel ids to
 * implementation class names. A single shared instance is created lazily by instance(). init must
 * run before any getter, because settings and channelMap stay null until then. The stored values
 * outlast restarts, since later init calls skip the resource read once JUHE_INITIALIZED is set.
 * The IS_DEBUG flag, by contrast, is re-read from manifest meta-data on every init.
 */
package com.norretia.juhesdk.middle.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private SharedPreferences settings = null;
    static ConfigManager ins = null;
    private boolean initialized = false;
    private boolean isDebug = false;
    /**
     * Maps each channel id to a fully qualified class name. It is filled in init and read by
     * getChannelClassName, which falls back to entry 0.
     */
    private Map<Integer, String> channelMap = null;

    public static ConfigManager instance() {
        if (ins == null) {
            ins = new ConfigManager();
        }
        return ins;
    }

    public void init(Activity context) {

        // The map is rebuilt on each init call, before any early return, so class lookups also
        // work when the stored config came from an earlier run.
        channelMap = new HashMap<Integer, String>();

        channelMap.put(0, "com.norretia.juhesdk.middle.channel.DefaultImp");
        channelMap.put(1, "com.norretia.juhesdk.middle.channel.YoFiImp");
        channelMap.put(2, "com.norretia.juhesdk.middle.channel.SQImp");
        channelMap.put(3, "com.norretia.juhesdk.middle.channel.OPPOImp");
        channelMap.put(4, "com.norretia.juhesdk.middle.channel.VIVOImp");
        channelMap.put(5, "com.norretia.juhesdk.middle.channel.CoolPayImp");
        channelMap.put(6, "com.norretia.juhesdk.middle.channel.AmigoPlayImp");
        channelMap.put(7, "com.norretia.juhesdk.middle.channel.LenovoImp");
        channelMap.put(8, "com.norretia.juhesdk.middle.channel.MeizuImp");
        channelMap.put(9, "com.norretia.juhesdk.middle.channel.HuaweiImp");
        channelMap.put(10, "com.norretia.juhesdk.middle.channel.YSDKImp");
        channelMap.put(11, "com.norretia.juhesdk.middle.channel.UCImp");
        channelMap.put(12, "com.norretia.juhesdk.middle.channel.G360Imp");
        channelMap.put(13, "com.norretia.juhesdk.middle.channel.BaiduImp");
        channelMap.put(14, "com.norretia.juhesdk.middle.channel.MiImp");
        channelMap.put(15, "com.norretia.juhesdk.middle.channel.BiliImp");
        channelMap.put(16, "com.norretia.juhesdk.middle.channel.G4399Imp");
        channelMap.put(17, "com.norretia.juhesdk.middle.channel.HeiShaImp");
        channelMap.put(18, "com.norretia.juhesdk.middle.channel.NubiaImp");
        channelMap.put(19, "com.norretia.juhesdk.middle.channel.MumuImp");

        Log.d("channelMapInit", "init");

        int intChannel, intAppId;

        // Keeps the first SharedPreferences handle across repeated init calls.
        if (settings == null) {
            settings = context.getSharedPreferences("Juhe",
                    Activity.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = settings.edit();

        String packageName = context.getPackageName();
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            if (ai == null) {
                return;
            }

            if (ai.metaData != null) {
                // getBoolean yields false when IS_DEBUG is absent from the meta-data.
                isDebug = ai.metaData.getBoolean("IS_DEBUG");
            }

            // Once an earlier init has committed the values, they are not read again, so later
            // changes to the resources have no effect until this stored flag is cleared, for
            // example by wiping app data.
            if (settings.getBoolean("JUHE_INITIALIZED", false)) {
                return;
            }

            // getIdentifier returns 0 for a missing resource, and getString(0) then throws
            // Resources.NotFoundException, which the NameNotFoundException catch below does not
            // handle.
            String strAppId = context.getResources().getString(
                    context.getResources().getIdentifier(
                            "JUHE_APPID", "string", context.getPackageName()));
            intAppId = 0;
            if (strAppId != null) {
                // The value is trimmed before parsing, so " 1024 " stores 1024. A non-numeric
                // value throws NumberFormatException out of init, and nothing is committed.
                intAppId = Integer.parseInt(strAppId.trim());
            }
            editor.putInt("JUHE_APPID", intAppId);

            String strChannel = context.getResources().getString(
                    context.getResources().getIdentifier(
                            "JUHE_CHANNEL", "string", context.getPackageName()));
            intChannel = 0;
            if (strChannel != null) {
                intChannel = Integer.parseInt(strChannel.trim());
            }
            editor.putInt("JUHE_CHANNEL", intChannel);

            String strAppKey = context.getResources().getString(
                    context.getResources().getIdentifier(
                            "JUHE_APPKEY", "string", context.getPackageName()));
            editor.putString("JUHE_APPKEY", strAppKey);

            // The flag sits in the same editor batch as the values, so the commit below writes all
            // of them together.
            editor.putBoolean("JUHE_INITIALIZED", true);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // commit writes synchronously and is reached only when every resource read succeeded.
        editor.commit();
        initialized = true;
    }

    /**
     * 获取appid
     *
     * @return appid
     */
    public int getAppId() {
        return settings.getInt("JUHE_APPID", 0);
    }

    public Boolean getIsDebug() {
        return isDebug;
    }

    /**
     * 获取聚合渠道
     *
     * @return jhChannel id
     */
    public int getJuheChannel() {
        return settings.getInt("JUHE_CHANNEL", 0);
    }

    /**
     * 获取appkey
     *
     * @return appkey
     */
    public String getAppKey() {
        return settings.getString("JUHE_APPKEY", "");
    }

    /**
     * Example: a stored channel of 9 yields HuaweiImp, while an unmapped id such as 25 misses the
     * map and falls back to key 0, DefaultImp.
     */
    public String getChannelClassName() {
        int channelId = getJuheChannel();
        Log.d("channelId", channelId + "");
        if (channelMap.containsKey(channelId)) {
            return channelMap.get(channelId);
        } else {
            return channelMap.get(0);
        }
    }
}
