package ctrip.base.core.util;

/** The app's WeChat open-platform id (placeholder, like the app's other vendor ids). */
public class WeixinAuthConstant {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
