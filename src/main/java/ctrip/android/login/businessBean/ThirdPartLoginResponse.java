package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 第三方登录的回应 (服务 95009101).
 */
public class ThirdPartLoginResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
    public String ticket = "";

    public ThirdPartLoginResponse() {
        this.realServiceCode = "95009101";
    }
}
