/*
 * Holds process-wide static SDK flags: debug mode (also pushed into LogUtils), permission to write
 * logs, the chosen server environment and the isBaoLei flag. Both environment setters also hand
 * the value and context to ChatConfig.setAppEnv.
 */
package ctrip.android.imlib.utils;

import android.content.Context;

import ctrip.android.imlib.ChatConfig;

public class ChatSDKSettings
{
    private static boolean isDebugMode = false;
    public static final String ENV_UAT = "im.uat.example";
    public static final String ENV_PRD = "im.example";
    public static final String ENV_FAT = "im.fat.example";
    public static final String ENV_BAOLEI = "baolei.im.example";
    public static boolean isBaoLei = false;

    public static boolean isDebugMode()
    {
        return isDebugMode;
    }

    public static void setDebugMode(boolean value)
    {
        isDebugMode = value;
        LogUtils.setIsDebug(value);
    }

    public static void setTestEnvironment(Context ctx, String env)
    {
        ChatConfig.setAppEnv(ctx, env);
        test_environment = env;
    }

    /**
     * Sets isBaoLei but leaves test_environment unchanged, so getTestEnvironment still reports the
     * earlier value.
     */
    public static void setTCPBaoLeiEnvironment(Context ctx, String env)
    {
        ChatConfig.setAppEnv(ctx, env);
        isBaoLei = true;
    }

    /**
     * Holds ENV_PRD until setTestEnvironment is called.
     */
    private static String test_environment = ENV_PRD;

    public static String getTestEnvironment()
    {
        return test_environment;
    }

    private static boolean isAllowWriteLog = false;

    public static boolean isAllowWriteLog() {
        return isAllowWriteLog;
    }

    public static void setAllowWriteLog(boolean isAllowWriteLog) {
        ChatSDKSettings.isAllowWriteLog = isAllowWriteLog;
    }
}
