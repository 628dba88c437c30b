/*
 * Fallback IAppApi with no channel setup: creating the application only logs a message, attaching
 * does nothing, and every permission check reports granted.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norretia.juhesdk.interfaces.IAppApi;

public class DefaultApp implements IAppApi {
    @Override
    public void initApp() {
        Log.v("juheApplicaton","juheApplicaton init succcess");
    }

    @Override
    public boolean checkedPermission(Activity activity) {
        return true;
    }

    @Override
    public void attachBaseContext(Context base) {

    }
}
