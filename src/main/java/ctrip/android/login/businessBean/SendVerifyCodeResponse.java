package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 发送验证码的回应 (服务 95008501).
 */
public class SendVerifyCodeResponse extends CtripBusinessBean {
    public int maxSendTimes = 0;
    public int leftSendTimes = 0;
    public int result = 0;
    public String resultMessage = "";

    public SendVerifyCodeResponse() {
        this.realServiceCode = "95008501";
    }
}
