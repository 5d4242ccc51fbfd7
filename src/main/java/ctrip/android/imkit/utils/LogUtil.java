package ctrip.android.imkit.utils;

import android.util.Log;

/**
 * Debug log of the chat kit.
 */
public class LogUtil {
    private static final String TAG = "imkit";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
