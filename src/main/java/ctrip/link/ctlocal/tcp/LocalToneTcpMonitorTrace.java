/*
 * Records timing metrics for network calls. Each method subtracts a caller-supplied start
 * timestamp from the current time, fills a string map with request attributes, passes it to
 * CommLogUtil.logMetrics under its own metric name, and writes the same map as JSON to the debug
 * log. The soa variant builds its own token and records a URL. The sotp variant takes the caller's
 * token and a service code. Any exception is caught and printed, so the caller never sees a
 * failure from monitoring.
 */
package ctrip.link.ctlocal.tcp;

import ctrip.android.imkit.utils.LogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.business.comm.CommLogUtil;

import java.util.HashMap;

/**
 * 当地玩乐TCP接口监控
 */
public class LocalToneTcpMonitorTrace {
    private static String TAG = "LocalToneTcpMonitorTrace";

    public static void soaMonitor(String service, long startTimestamp, String pageCode, String url, boolean success, String failCode) {
        try {
            // Elapsed milliseconds: a start of 1000 and a current time of 1350 gives 350.
            long totalInterval = System.currentTimeMillis() - startTimestamp;
            HashMap<String, String> param = new HashMap<>();
            param.put("pageCode", pageCode);
            param.put("type", "soa");
            param.put("service", service);
            // The token reads the clock a second time, so its number can be a little later than
            // the one used for totalInterval; "getList" becomes "getList" followed by that
            // millisecond count.
            param.put("token", service + System.currentTimeMillis());
            param.put("url", url);
            if (success) {
                param.put("success", "1");
            } else {
                param.put("success", "0");
                // failCode is added only on failure, and HashMap accepts it even when null.
                param.put("failCode", failCode);
            }
            CommLogUtil.logMetrics("o_localtone_soa_monitor", totalInterval, param);
            LogUtil.d(TAG, JsonHelper.toJson(param) + "\n------" + totalInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sotpMonitor(String service, long startTimestamp, String pageCode, String serviceCode, String token, boolean success, String failCode) {
        try {
            long totalInterval = System.currentTimeMillis() - startTimestamp;
            HashMap<String, String> param = new HashMap<>();
            param.put("serviceCode", serviceCode);
            param.put("pageCode", pageCode);
            param.put("type", "sotp");
            param.put("service", service);
            param.put("token", token);
            if (success) {
                param.put("success", "1");
            } else {
                param.put("success", "0");
                param.put("failCode", failCode);
            }
            CommLogUtil.logMetrics("o_localtone_sotp_monitor", totalInterval, param);
            LogUtil.d(TAG, JsonHelper.toJson(param) + "\n------" + totalInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
