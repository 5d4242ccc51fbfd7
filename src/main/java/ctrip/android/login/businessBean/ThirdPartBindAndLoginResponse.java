package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 第三方账号绑定并登录的回应 (服务 95009501).
 */
public class ThirdPartBindAndLoginResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
    public String ticket = "";

    public ThirdPartBindAndLoginResponse() {
        this.realServiceCode = "95009501";
    }
}
