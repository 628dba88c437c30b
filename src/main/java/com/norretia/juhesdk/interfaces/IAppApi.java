/*
 * Per-channel application hooks; JuHeApplication calls attachBaseContext and initApp from its own
 * lifecycle.
 */
package com.norretia.juhesdk.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IAppApi {
    void initApp();
    boolean checkedPermission(Activity activity);
    void attachBaseContext(Context base);
}
