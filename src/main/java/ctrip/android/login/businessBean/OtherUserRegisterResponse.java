package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 会员注册的回应 (服务 95003101).
 */
public class OtherUserRegisterResponse extends CtripBusinessBean {
    public String userID = "";
    public int result = 0;
    public String resultMessage = "";

    public OtherUserRegisterResponse() {
        this.realServiceCode = "95003101";
    }
}
