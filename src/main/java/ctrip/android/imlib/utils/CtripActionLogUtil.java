/*
 * Forwards page views, click codes, metrics, monitors, traces and orders to the UBT mobile agent
 * singleton. initUBTFromParameters must run first to initialise the agent from ChatConfig values.
 * A page view also sends this app's traffic counters and fills its parameter map through
 * appendRemarketingParams, which reads CommonUtil's context and login info. logCode, logMetrics,
 * logMonitor, logTrace and initUBTFromParameters swallow exceptions; the other calls let them
 * reach the caller.
 */
package ctrip.android.imlib.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.provider.Settings;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.imlib.ChatConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CtripActionLogUtil {

    private static CtripActionLogUtil actionLogUtil;
    private final static String AppID = "<UBT_APP_ID>";

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static CtripActionLogUtil getInstance() {
        if (actionLogUtil == null) {
            actionLogUtil = new CtripActionLogUtil();
        }
        return actionLogUtil;
    }

    private CtripActionLogUtil() {

    }

    private static long getReceivedBytes() {
        int uid = android.os.Process.myUid();
        // TrafficStats gives bytes received by this app's UID since boot, or UNSUPPORTED where
        // per-UID stats are missing, which becomes 0.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(uid));
    }

    private static long getSentBytes() {
        int uid = android.os.Process.myUid();
        return (TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED) ? 0 : (TrafficStats.getUidTxBytes(uid));
    }

    private static void initNativeDataFlow() {
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes);
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes);
    }

    /**
     * calc data flow and log it
     */
    public static void logNativeDataFlow() {
        // Passes the cumulative counters as read, without tags; logHybridDataFlowWithTags differs
        // only by attaching the caller's tags.
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes , null);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes , null);
    }

    /**
     * calc data flow
     */
    public static void logHybridDataFlowWithTags(HashMap<String, String> tags) {
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, tags);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, tags);
    }

    public static void freeUBTEnv() {
        UBTMobileAgent.getInstance().appTerminated();
    }

    public static void setEnvironmentWithParams(Map<String, Object> params) {
        UBTMobileAgent.getInstance().setGlobalVars(params);
    }

    public static void logPage(String pagename) {
        logPage(pagename, null);
    }

    public static void logPage(String pagename, Map<String, Object> param) {
        // A null or empty page name sends nothing, not even the traffic metrics.
        if (pagename == null || 0 == pagename.length()) {
            return;
        }

        logNativeDataFlow();

        // A non-null caller map is filled in place, so the added entries stay visible to the
        // caller.
        param = appendRemarketingParams(param);
        UBTMobileAgent.getInstance().startPageView(pagename, param);
    }

    public static void logCode(String code) {
        logCode(code, null);
    }

    public static void logCode(String code, Map<String, Object> param) {
        try {
            // Every code goes out with category "control" and action "click".
            UBTMobileAgent.getInstance().sendEvent(code, "control", "click", param);
        } catch (Exception e) {

        }
    }

    public static void logMetrics(String name, Double value, Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().sendMetric(name, value, tags);
        } catch (Exception e) {

        }
    }

    public static void logMonitor(String name, Double value, Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().trackMonitor(name, value, tags);
        } catch (Exception e) {

        }
    }

    public static void logTrace(String trace, Object description) {
        try {
            UBTMobileAgent.getInstance().trace(trace, description);
        } catch (Exception e) {

        }
    }


    public static void logOrder(String orderID, String page, Map<String, Object> param) {
        // Mutates or creates the map before logPage, which drops the event when page is empty.
        if (param == null) {
            param = new HashMap<String, Object>();
        }
        param.put("orderID", orderID);
        logPage(page, param);
    }

    public static Map<String, String> trackJSLog(String source, Map map) {
        return UBTMobileAgent.getInstance().trackJSLog(source, map);
    }

    private static Map<String, Object> appendRemarketingParams(Map<String, Object> param) {

        if (param == null) {
            param = new HashMap<String, Object>();
        }

        // The lines below dereference the context and login info without checks, so both must be
        // set before a page is logged or a NullPointerException reaches the caller.
        Context ctx = CommonUtil.getContext();
        // App version
        param.put("app_version", CommonUtil.getCTLoginInfo().getCver());
        // Get the country
        param.put("country_no", Locale.getDefault().getDisplayCountry());
        // Get the language
        param.put("country_language", Locale.getDefault().getDisplayLanguage());
        // An identifier for the individual device
        String androidid = Settings.Secure.getString(
                ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        param.put("androidid", androidid);
        //get android time
        String date_time = getCalendarStrBySimpleDateFormat();

        param.put("view_time", date_time);
        // app packagename
        param.put("package", "ctrip.android.view");
        return param;
    }

    public static String getCalendarStrBySimpleDateFormat() {
        String ft = null;
        Calendar currentCalendar = Calendar
                .getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // Setting the zone on the formatter matters: SimpleDateFormat otherwise prints in the
        // device's zone, whatever the Calendar's zone.
        if (currentCalendar != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            ft = simpleDateFormat.format(currentCalendar.getTime());
        }
        return ft;
    }

    public static void chatCommonLogTrace(String trace ,String pertnerId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // The owner is the logged-in user ID, or an empty string when nobody is logged in.
        param.put("ownerId",CommonUtil.getUserId());
        param.put("pertnerId",pertnerId);
        logCode(trace, param);
    }

    public static void initUBTFromParameters()
    {
        try {
            String UBTClientID = ChatConfig.getUBTClientId(ChatConfig.getContext());
            // valueOf throws for a name that is no enum constant; the catch swallows it and init
            // is skipped.
            Environment environment = Environment.valueOf(ChatConfig.getUBTEnv(ChatConfig.getContext()));
            UBTMobileAgent.getInstance().init(ChatConfig.getContext(), AppID, UBTClientID, false, environment);
        } catch (Exception e) {

        }
    }
}
