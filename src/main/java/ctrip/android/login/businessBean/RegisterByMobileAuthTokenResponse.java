package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 手机令牌注册的回应 (服务 95008701).
 */
public class RegisterByMobileAuthTokenResponse extends CtripBusinessBean {
    public String uID = "";
    public int returnCode = 0;
    public String returnMessage = "";

    public RegisterByMobileAuthTokenResponse() {
        this.realServiceCode = "95008701";
    }
}
