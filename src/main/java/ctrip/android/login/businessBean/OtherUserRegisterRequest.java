package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 会员注册的请求 (服务 95003101).
 */
public class OtherUserRegisterRequest extends CtripBusinessBean {
    public String mobilephone = "";
    public String email = "";

    public OtherUserRegisterRequest() {
        this.realServiceCode = "95003101";
    }
}
