package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 按票据取用户信息的请求 (服务 95009701).
 */
public class UserSummaryInfoRequest extends CtripBusinessBean {
    public String authToken = "";

    public UserSummaryInfoRequest() {
        this.realServiceCode = "95009701";
    }
}
