/*
 * Exit helper: marks the Activity finishing, then kills its own process so nothing else runs.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.os.Process;

public class JuHeToolUtils {

    /**
     * 退出游戏: finishes the game's Activity and ends the process.
     */
    public static void juHeExitGame(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
