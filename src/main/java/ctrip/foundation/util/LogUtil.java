package ctrip.foundation.util;

import android.util.Log;

import java.util.Map;

import ctrip.business.controller.CtripConfig;

/**
 * Log helper of the app: debug output goes to logcat, traces and metrics are kept as log lines
 * under the tag "UBT" (the analytics agent records them).
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "CtripLog";
    /** Extra (file, "xlg") logging; on in the app's test environment. */
    public static boolean xlgEnabled() {
        return CtripConfig.isTestEnv();
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        d(DEFAULT_TAG, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        e(DEFAULT_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** Logs that are always written, also in production builds. */
    public static void f(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logTrace(String traceName, Map<String, ?> userInfo) {
        Log.i("UBT", "trace " + traceName + " " + userInfo);
    }

    public static void logMetric(String metricName, Number value, Map<String, ?> userInfo) {
        Log.i("UBT", "metric " + metricName + "=" + value + " " + userInfo);
    }

    public static void logMetrics(String metricName, Number value, Map<String, ?> userInfo) {
        logMetric(metricName, value, userInfo);
    }
}
