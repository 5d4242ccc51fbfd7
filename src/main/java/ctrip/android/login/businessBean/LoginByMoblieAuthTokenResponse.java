package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 手机令牌登录的回应 (服务 95008301).
 */
public class LoginByMoblieAuthTokenResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
    public String ticket = "";

    public LoginByMoblieAuthTokenResponse() {
        this.realServiceCode = "95008301";
    }
}
