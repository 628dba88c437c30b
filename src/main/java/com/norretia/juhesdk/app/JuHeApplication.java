/*
 * Application class that, in attachBaseContext, reads the JUHE_CHANNEL string resource as an
 * integer, asks SDKLoader for that channel's IAppApi and forwards the attach and create steps to
 * it. Because attachBaseContext runs before onCreate, iAppApi is already set when onCreate calls
 * initApp, and the stored application context is available to channel code from onCreate on.
 */
package com.norretia.juhesdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.multidex.MultiDex;

import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.sdk.SDKLoader;

public class JuHeApplication extends Application {

    private static Context context;
    IAppApi iAppApi ;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        iAppApi.initApp();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);//分包处理  在所有初始化过程前执行初始化

        //select channel  init app ,sdk application will get params by themselves
        Resources res = base.getResources();
        String channelId = res.getString(
                res.getIdentifier("JUHE_CHANNEL", "string", base.getPackageName()));
        iAppApi = SDKLoader.instance().getApp(Integer.parseInt(channelId));
        iAppApi.attachBaseContext(this);//init child app channels
    }


    public static Context getContextObject(){
        return context;
    }



}
