package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 发送动态登录密码的回应 (服务 95007901).
 */
public class SendDynamicPasswordResponse extends CtripBusinessBean {
    public int maxSendTimes = 0;
    public int leftSendTimes = 0;
    public int result = 0;
    public String resultMessage = "";

    public SendDynamicPasswordResponse() {
        this.realServiceCode = "95007901";
    }
}
