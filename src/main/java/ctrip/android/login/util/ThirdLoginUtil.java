package ctrip.android.login.util;

import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.business.viewmodel.ThirdPary_SourceType;

/**
 * 三方登录过程中共享的数据：授权后拿到的 accessToken、三方平台类型和登录入口，
 * 由授权页面写入，绑定页面读取。
 */
public class ThirdLoginUtil {
    public static String accessToken = "";
    public static ThirdPary_SourceType trdType = ThirdPary_SourceType.WeChat;
    public static LoginEntranceEnum loginEntranceEnum = LoginEntranceEnum.Login;
}
