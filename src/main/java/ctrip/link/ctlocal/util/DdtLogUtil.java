package ctrip.link.ctlocal.util;

import android.util.Log;

/**
 * Log output of the local app. Off until SplashActivity turns it on for debuggable builds.
 */
public class DdtLogUtil {
    private static final String TAG = "DdtLog";
    private static boolean showLog = false;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
