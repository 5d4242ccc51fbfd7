package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 动态密码登录的回应 (服务 95009201).
 */
public class LoginByDynamicPasswordResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
    public String ticket = "";

    public LoginByDynamicPasswordResponse() {
        this.realServiceCode = "95009201";
    }
}
