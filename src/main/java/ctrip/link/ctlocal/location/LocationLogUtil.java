/*
 * Logging helpers. d and e write to logcat under one tag, but only after setLogEnable(true).
 * logTrace and logMonitor load an analytics agent class by name through reflection and call trace
 * or trackMonitor on its singleton.
 */
package ctrip.link.ctlocal.location;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

class LocationLogUtil {
    public static final String TAG = "CTLocation_Tag";
    /**
     * Static and off by default, so one call to setLogEnable affects all logging in the process.
     */
    private static boolean mLogEnable = false;
    public static void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }
    public static void d(String msg)
    {
        if (mLogEnable) {
            Log.d(TAG, msg);
        }
    }
    public static void e(String msg)
    {
        if (mLogEnable) {
            Log.e(TAG, msg);
        }
    }

    public static void logTrace(String trace, Object description){
        try {
            // The class is looked up on every call. If it is absent, the exception is caught and
            // only logged, so locating still works without the agent.
            Class<?> UBTMobileAgent = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstanceMethod = UBTMobileAgent.getMethod("getInstance");
            Object UBTMobileAgentObj = getInstanceMethod.invoke(UBTMobileAgent);
            Method logTraceMethod = UBTMobileAgent.getMethod("trace", String.class, Object.class);
            logTraceMethod.invoke(UBTMobileAgentObj, trace, description);
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }
    }

    public static void logMonitor(String metricsName, Number value,  Map<String, Object> tags){
        try {
            Class<?> UBTMobileAgent = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstanceMethod = UBTMobileAgent.getMethod("getInstance");
            Object UBTMobileAgentObj = getInstanceMethod.invoke(UBTMobileAgent);
            // The method is looked up by its exact parameter types. A mismatch throws and is only
            // logged, like a missing class.
            Method sendMetricMethod = UBTMobileAgent.getMethod("trackMonitor", String.class,  Number.class, Map.class);
            sendMetricMethod.invoke(UBTMobileAgentObj, metricsName, value, tags);
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }
    }
}
