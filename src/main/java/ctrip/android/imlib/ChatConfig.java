/*
 * Holds the chat library's global settings: environment strings kept in a private
 * SharedPreferences file, a statically held Context, the logged-in uid, and the host and XMPP
 * domain derived from them. Each setter writes with commit, so the write finishes before the
 * setter returns. getHOST and getServiceDomain return fixed production values unless
 * ChatSDKSettings reports debug mode. In debug mode they read the stored AppEnv through the
 * Context that setContext must supply first.
 */
package ctrip.android.imlib;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.imlib.utils.LogUtils;

/**
 * 基本配置
 *
 */
public class ChatConfig {

    /**
     * Name of the preferences file used by every setter and getter here; renaming it makes earlier
     * stored values unreachable.
     */
    private static final String CHAT_CFG_NAME = "chat_cfg_v1";
    public static final int PORT = 8080;
    /*当前登录UID*/
    public static String currentUID = "";

    /**
     * UBT地址设置（暂时通用设置，仅调试使用）
     * APP启动时，通过环境切换判断，进行设置
     *
     * @param context
     * @param env
     */
    public static void setUBTEnv(Context context, String env) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UBTEnv", env);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored.
        editor.commit();
    }

    /**
     * UBT地址获取
     * PRD:生产环境
     * UAT:测试环境
     *
     * @param context
     * @return
     */
    public static String getUBTEnv(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME, Context.MODE_PRIVATE);
        // Falls back to "PRD" when nothing has been stored.
        String UBTEnv = sp.getString("UBTEnv", "PRD");
        return UBTEnv;
    }

    /**
     * service地址设置（通用设置，仅调试使用）
     * APP启动时，通过环境切换判断，进行设置
     *
     * @param context
     * @param env
     */
    public static void setAppEnv(Context context, String env) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AppEnv", env);
        editor.commit();
    }

    /**
     * service地址获取（通用设置，仅调试使用）
     * PRD:生产环境
     * FAT66:测试环境
     *
     * @param context
     * @return
     */
    public static String getAppEnv(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME,
                Context.MODE_PRIVATE);
        // Falls back to a test host when nothing has been stored; getHOST and getServiceDomain
        // read this value only in debug mode.
        String appEnv = sp.getString("AppEnv", "messaging-test.example");
        return appEnv;
    }

    /**
     * UBT 全局ClientId设置（通用设置，仅调试使用）
     * APP启动时，通过环境切换判断，进行设置
     *
     * @param context
     * @param clientid
     */
    public static void setUBTClientId(Context context, String clientid) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UBTClientId", clientid);
        editor.commit();
    }

    /**
     * UBT 全局ClientId获取（通用设置，仅调试使用）
     *
     * @param context
     * @return
     */
    public static String getUBTClientId(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CHAT_CFG_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no client id has been set.
        String UBTClientId = sp.getString("UBTClientId", "");
        return UBTClientId;
    }

    /**
     * Reply timeout in milliseconds: 15000 ms is 15 seconds.
     */
    public static final int PACKET_REPLY_TIMEOUT_MILLISECONDS = 15000;
    /**
     * Null until setContext is called, which ChatService does in onCreate; getHOST and
     * getServiceDomain check it for null before reading preferences.
     */
    private static Context context;

    /**
     * 获取一个应用资源的Context
     *
     * @return
     */

    public static Context getContext() {

        return context;
    }

    /**
     * 动态设置应用资源的Context
     *
     * @param context
     */

    public static void setContext(Context context) {

        // ChatService passes getApplicationContext(), so the stored Context is not tied to any one
        // screen.
        ChatConfig.context = context;
    }

    /**
     * 获取host
     *
     * @return
     */
    public static String getHOST() {

        // In production this fixed host is returned. In debug mode a null context gives the dev
        // host, and otherwise the stored AppEnv becomes the host; for example, with nothing
        // stored, the test default from getAppEnv is returned.
        String host = "messaging.example";
        if (ChatSDKSettings.isDebugMode()) {
            if (context == null) {
                host = "messaging-dev.example";
            } else {
                host = getAppEnv(context);
                if ("messaging-dev.example".equals(host)) {
                    host = "messaging-dev.example";
                }
                LogUtils.d("---xmpp", "host-" + host);
            }
        } else {
            LogUtils.d("---xmpp", "debugMode-false host-" + host);
        }
        return host;
    }

    /**
     * 获取xmpp的域
     */
    public static String getServiceDomain() {

        // Same branching as getHOST, with one extra rule: a stored AppEnv equal to the literal
        // address checked below maps the domain back to the production value. In that case getHOST
        // returns the address while this method returns the production domain.
        String chatDomain = "messaging.example";
        if (ChatSDKSettings.isDebugMode()) {
            if (context == null) {
                chatDomain = "messaging-dev.example";
            } else {
                chatDomain = getAppEnv(context);
                if ("messaging-dev.example".equals(chatDomain)) {
                    chatDomain = "messaging-dev.example";
                }

                if ("10.8.153.86".equals(chatDomain)) {
                    chatDomain = "messaging.example";
                }
                LogUtils.d("---xmpp", "Domain-" + chatDomain);
            }
        } else {
            LogUtils.d("---xmpp", "debugMode-false Domain-" + chatDomain);
        }
        return chatDomain;
    }

    /*设置当前登陆的UID*/
    public static void setCurrentUID(String uid) {

        // Overwrites currentUID, which starts as an empty string.
        currentUID = uid;
    }
}
