/*
 * Entry point for crash collection. init puts the crash handler in front of the previous default
 * handler, sets up activity and page tracking, and picks the crash app id. The page methods and
 * checkAndUpload forward to PageCollector and CrashSender.
 */
package ctrip.base.crash;

import android.content.Context;

import ctrip.business.controller.CtripConfig;

public class CtripCrashManager {

    public static String CRASH_APP_ID = "";
    /**
     * 初始化 collector
     */
    public static void init(Context context, CtripCrashConfig ctripCrashConfig) {
        // The previous default handler is kept so that CtripUncaughtExceptionHandler can pass Java
        // crashes on to it.
        Thread.UncaughtExceptionHandler otherHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CtripUncaughtExceptionHandler(context, otherHandler));
        ActivityCollector.init();
        PageCollector.init(ctripCrashConfig.pageMaxSize);
        // Calling init again overwrites any id set earlier through setCrashAppId.
        CRASH_APP_ID = CtripConfig.isProductEnv() ? "PROD_CRASH_APP_ID" : "TEST_CRASH_APP_ID";
    }

    public static void setCrashAppId(String appID) {
        CRASH_APP_ID = appID;
    }

    public static String getCrashAppId() {
        return CRASH_APP_ID;
    }
    /**
     * track 进入的页面
     */
    public static void inPage(String page) {
        PageCollector.inPage(page);
    }

    /**
     * track 退出的页面
     */
    public static void outPage(String page) {
        PageCollector.outPage(page);
    }

    /**
     * 检测并上传之前写入的日志
     */
    public static void checkAndUpload(Context context) {
        CrashSender.checkUploadCrashLog(context);
    }

}
