package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 验证码校验的回应 (服务 95008601).
 */
public class ValidateMobilePhoneResponse extends CtripBusinessBean {
    public int maxSendTimes = 0;
    public int leftSendTimes = 0;
    public String uID = "";
    public String expirationTime = "";
    public String token = "";
    public int result = 0;
    public String resultMessage = "";

    public ValidateMobilePhoneResponse() {
        this.realServiceCode = "95008601";
    }
}
