/*
 * Supplies fixed identifiers for the chat client: the app id, the platform, and the original and
 * current XMPP logic versions. It also exposes the app's version name and a broadcast action built
 * from the package name. The version is read once in the static initializer, so
 * FoundationContextHolder.context must be set before this class is first used. ACTION_CHAT_MESSAGE
 * likewise needs CtripBaseApplication's instance at class load.
 */
package ctrip.android.imlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.FoundationContextHolder;

/**
 * chat 相关的配置信息
 */
public class CTChatSDKConfig {

    // APPID-IM 用户聊天通道
    private static final String CTCHAT_APP_ID = "5001";
    private static final String MAIN_APP_ID="99999999";

    //VBK AppID
    private static final String VBK_APP_ID = "1001";

    // 本app的版本
    private static  String CTCHAT_APP_VERSION ="1.0";
    private static final String CTCHAT_APP_PLATFORM = "ANDROID";
    //chat define xmpp logic version
    private static final String CTCHAT_XMPP_ORIGINAL_VERSION = "1.0.0";
    private static final String CTCHAT_XMPP_CURRENT_VERSION = "1.2.0";
    //当已经打开消息中心界面，登陆通过
    public static final String ACTION_CHAT_MESSAGE = CtripBaseApplication.getInstance().getPackageName() +".im.message";
    //闭环定位成功广播发送
    public static final String ACTION_LOCATION_SUCCESS = "ctrip.location.coordinate.success";

    static {
        // Runs once when the class loads; the version name from the package manager replaces the
        // "1.0" default.
        Context context = FoundationContextHolder.context;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            CTCHAT_APP_VERSION = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getChatAppID() {
        return CTCHAT_APP_ID;
    }

    public static String getChatAppVersion() {
        return CTCHAT_APP_VERSION;
    }

    public static String getChatAppPlatform() {
        return CTCHAT_APP_PLATFORM;
    }

    public static boolean isMainApp()
    {
        // Compares the chat app id with the main app id, ignoring case; isVBKApp does the same
        // against the VBK id.
        return CTCHAT_APP_ID.equalsIgnoreCase(MAIN_APP_ID);
    }

    public static boolean isVBKApp()
    {
        return CTCHAT_APP_ID.equalsIgnoreCase(VBK_APP_ID);
    }
    public static String originalXmppVersion(){
        return CTCHAT_XMPP_ORIGINAL_VERSION;
    }

    public static String currentXmppVersion(){
        return CTCHAT_XMPP_CURRENT_VERSION;
    }

}
