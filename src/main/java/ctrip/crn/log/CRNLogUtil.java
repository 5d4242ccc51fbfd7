/*
 * Builds and sends React Native load metrics for a named product. commonInfoForRNLog gathers the
 * shared fields: the product name and the two package ids that H5Global reports for it.
 * logCRNMetrics layers the caller's own fields over those shared fields and hands the merged map
 * to LogUtil.logMetric. The constants here are the metric names that callers pass in.
 */
package ctrip.crn.log;

import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

public class CRNLogUtil {
    public static final String kCRNLogStartLoad = "o_crn_start_load";//开始主动加载bundle
    public static final String kCRNLogLoadFailed = "o_crn_load_failed";//bundleid加载失败 $userInfo:errorFrom string 错误来源,
    // $userInfo:isErrorInBackground  string 是否是在后台触发错误，
    // $userInfo:message  string 错误信息，
    public static final String kCRNLogLoadSuccess = "o_crn_load_success";//bundled 加载成功

    public static final String kCRNLogFatalError = "o_crn_fatal_error";//业务页面致命错误
    public static final String kCRNLogExitError = "o_crn_exit_error";//业务页面退出错误
    public static final String kCRNLogEmitMsgError = "o_crn_emit_msg_error";//通知推送消息错误

    public CRNLogUtil() {
    }

    /**
     * Returns null when productName is null or empty, so that no metric is tied to a blank
     * product. Otherwise it returns a new map with exactly three keys: productName, inAppPkgId and
     * inUsePkgId.
     */
    public static HashMap<String, Object> commonInfoForRNLog(String productName) {
        HashMap<String, Object> retUserInfo = null;

        if (!StringUtil.emptyOrNull(productName)) {
            retUserInfo = new HashMap<>();
            retUserInfo.put("productName", productName);
            retUserInfo.put("inAppPkgId", H5Global.inAppPkgIdForProduct(productName));
            retUserInfo.put("inUsePkgId", H5Global.inUseH5PackageIdForProduct(productName));
        }

        return retUserInfo;
    }

    // $userInfo:productName string 产品名字，
    // 自定义的 userInfo 字段会合并到公共字段中
    public static void logCRNMetrics(String productName, String metricsName, Number num, HashMap<String, Object> userInfo) {
        // A missing metric name or product name drops the metric without any log.
        if (StringUtil.emptyOrNull(metricsName) || StringUtil.emptyOrNull(productName)) {
            return;
        }

        HashMap<String, Object> retUserInfo = commonInfoForRNLog(productName);

        if (retUserInfo == null) {
            retUserInfo = new HashMap<>();
        }

        String key = null;
        Object valued = null;

        if (userInfo != null) {
            // The put sits in the loop's update clause, so it runs after the body has read each
            // entry. Caller keys are written last and replace common keys of the same name. For
            // example, a caller's productName of "x" overrides the one derived from the argument.
            for (Iterator went = userInfo.keySet().iterator(); went.hasNext(); retUserInfo.put(key, valued)) {
                key = (String) went.next();
                valued = userInfo.get(key);
            }
        }

        LogUtil.logMetric(metricsName, num, retUserInfo);
    }
}
