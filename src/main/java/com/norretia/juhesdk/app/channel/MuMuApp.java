/*
 * IAppApi for the MuMu channel that passes the application's attach and create steps to the yofun
 * Api singleton as an Application; initApp relies on JuHeApplication storing its context first,
 * and permission checks always pass.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.interfaces.IAppApi;
import com.netease.yofun.external.Api;

public class MuMuApp implements IAppApi {
    @Override
    public void initApp() {
        Api.getInstance().applicationCreate((Application) JuHeApplication.getContextObject());
    }

    @Override
    public boolean checkedPermission(Activity activity) {
        return true;
    }

    @Override
    public void attachBaseContext(Context base) {
        Api.getInstance().applicationAttach((Application) base);
    }
}
