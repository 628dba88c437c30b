/*
 * Lazily loads and caches, through reflection, a channel SDK implementation and a separate
 * app-level implementation, one of each per process through the shared instance. getSDK takes its
 * class name from ConfigManager, so ConfigManager.init must have run first. A failed load leaves
 * the field null, so the next call tries again. Once loaded, the object is reused for the rest of
 * the process.
 */
package com.norretia.juhesdk.sdk;

import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.manager.ConfigManager;

public class SDKLoader {
    /**
     * Cached channel implementation; null until a load succeeds.
     */
    private ISDKApi sdk = null;
    private IAppApi appApi = null;
    private static SDKLoader imp = null;

    public static SDKLoader instance() {
        if (imp == null) {
            imp = new SDKLoader();
        }
        return imp;
    }

    public ISDKApi getSDK() {

        if (sdk == null) {
            Class<?> c = null;
            try {
                String className = ConfigManager.instance().getChannelClassName();
                c = Class.forName(className);
                // newInstance needs an accessible no-argument constructor. The cast throws
                // ClassCastException if the class does not implement ISDKApi. Both failures are
                // caught and leave sdk null.
                sdk = (ISDKApi) c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sdk;
    }


    /**
     * channelId matters only until a load succeeds: after getApp(9) returns HuaWeiApp, getApp(4)
     * still returns that same HuaWeiApp instance. Ids with no branch, such as 2 or 16, load
     * DefaultApp.
     */
    public IAppApi getApp(int channelId) {

        if (appApi == null) {
            Class<?> c = null;
            try {
                if (channelId == 1) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.YoFiApp");
                } else if (channelId == 4) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.ViVoApp");
                } else if (channelId == 9) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.HuaWeiApp");
                } else if (channelId == 12) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.G360App");
                } else if (channelId == 13) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.BaiDuApp");
                } else if (channelId == 14) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.MiApp");
                } else if (channelId == 15) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.BiLiBiLiApp");
                } else if (channelId == 17) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.HeiShaApp");
                } else if (channelId == 18) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.NubiaApp");
                } else if (channelId == 19) {
                    c = Class.forName("com.norretia.juhesdk.app.channel.MuMuApp");
                } else {
                    c = Class.forName("com.norretia.juhesdk.app.channel.DefaultApp");
                }
                appApi = (IAppApi) c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appApi;
    }

}
