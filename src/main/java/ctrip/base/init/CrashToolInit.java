package ctrip.base.init;

import android.content.Context;
import android.webkit.WebView;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.tencent.bugly.crashreport.CrashReport;

import ctrip.android.view.h5.util.H5Global;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.util.AppInfoUtil;

import java.util.Map;

/**
 * Wraps Bugly crash reporting. Every public helper does nothing until initBuglyStatistic has
 * succeeded, which isInit records.
 */
public class CrashToolInit {

    private static final String TEST_APP_ID = "YOUR_BUGLY_TEST_APP_ID";
    private static final String PRO_APP_ID = "YOUR_BUGLY_PRODUCT_APP_ID";
    private static boolean isInit = false;


    public static void initBuglyStatistic(Context context) {
        // Reporting is set up only under this package name. Other packages leave isInit false, so
        // all helpers stay inert.
        if (context.getPackageName().equals("ctrip.android.view")) {
            String appid = TEST_APP_ID;
            if (AppEnvTypeUtil.isProductEnv(context)) {
                appid = PRO_APP_ID;
            }
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            /** 禁止crash bugly 方案的anr监控 **/
            strategy.setEnableANRCrashMonitor(false);
            // For each crash report, this adds the current page map, the top activity class name
            // and the visible CRN URL as user data.
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    Map<String, String> mUserMap = UBTMobileAgent.getInstance().getCurrentPage();
                    String clsName = AppInfoUtil.getTopActivityName(CtripBaseApplication.getInstance());
                    mUserMap.put("PageClsName",clsName);
                    mUserMap.put("CRN_URL",H5Global.globalVisiableCRNViewURL);
                    return mUserMap;
                }
            });
            try {
                CrashReport.initCrashReport(context, appid, false,
                        strategy);
                // Set only after initCrashReport returns without throwing. A failed init keeps
                // every helper below inert and skips setUserId.
                isInit = true;
                CrashReport.setUserId(AppEnvTypeUtil.getCrashReportUserID(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setBuglyUserId(String id) {
        if (isInit) {
            CrashReport.setUserId(id);
        }
    }

    public static void setSceneTag(Context context, int tagInt) {
        if (isInit) {
            CrashReport.setUserSceneTag(context, tagInt);
        }

    }

    public static void testCrash() {
        if (isInit) {
            CrashReport.testJavaCrash();
        }
    }

    public static void putUserData(Context context, String key, String value) {
        if (isInit) {
            CrashReport.putUserData(context, key, value);
        }
    }

    public static void postCatchedException(Throwable throwable) {
        if (isInit) {
            CrashReport.postCatchedException(throwable);
        }
    }

    public static void setJavaScriptMonitor(WebView webview, boolean isautoInject) {
        if (isInit) {
            CrashReport.setJavascriptMonitor(webview, isautoInject);
        }
    }
}
