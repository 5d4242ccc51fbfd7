package ctrip.business.util;

/**
 * Debug switch of the WeChat wake-up call-out: while set, WeChat calls the app back with the wake-up
 * parameters.
 */
public class WeChatUtil {
    private static boolean weChatParamSet = false;

    public static void setWeChatParam() {
        weChatParamSet = true;
    }

    public static void clearWeChatParam() {
        weChatParamSet = false;
    }

    public static boolean isWeChatParamSet() {
        return weChatParamSet;
    }
}
