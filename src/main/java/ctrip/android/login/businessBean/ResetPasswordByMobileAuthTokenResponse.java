package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 手机令牌重置密码的回应 (服务 95008401).
 */
public class ResetPasswordByMobileAuthTokenResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";

    public ResetPasswordByMobileAuthTokenResponse() {
        this.realServiceCode = "95008401";
    }
}
