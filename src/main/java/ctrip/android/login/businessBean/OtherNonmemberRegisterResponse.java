package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 非会员快速注册的回应 (服务 95003701).
 */
public class OtherNonmemberRegisterResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";

    public OtherNonmemberRegisterResponse() {
        this.realServiceCode = "95003701";
    }
}
