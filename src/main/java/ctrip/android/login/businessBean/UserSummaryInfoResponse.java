package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 按票据取用户信息的回应 (服务 95009701).
 */
public class UserSummaryInfoResponse extends CtripBusinessBean {
    public UserSummaryInfoModel userModel = new UserSummaryInfoModel();
    public int result = 0;
    public String resultMessage = "";

    public UserSummaryInfoResponse() {
        this.realServiceCode = "95009701";
    }
}
