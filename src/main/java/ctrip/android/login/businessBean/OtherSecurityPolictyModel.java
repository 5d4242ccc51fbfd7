package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * 密码安全策略.
 */
public class OtherSecurityPolictyModel extends CtripBusinessBean {

}
