package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 会员登录的回应 (服务 95003001).
 */
public class OtherUserLoginResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
    public OtherUserInformationModel userModel = new OtherUserInformationModel();
    public OtherSecurityPolictyModel passwordPolicyModel = new OtherSecurityPolictyModel();

    public OtherUserLoginResponse() {
        this.realServiceCode = "95003001";
    }
}
