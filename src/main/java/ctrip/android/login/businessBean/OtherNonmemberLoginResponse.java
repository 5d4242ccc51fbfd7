package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 非会员登录的回应 (服务 95003601).
 */
public class OtherNonmemberLoginResponse extends CtripBusinessBean {
    public String userID = "";
    public String authentication = "";
    public boolean isMember = false;

    public OtherNonmemberLoginResponse() {
        this.realServiceCode = "95003601";
    }
}
