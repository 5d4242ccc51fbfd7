/*
 * Keeps one shared, eagerly created instance holding login and registration results, the password
 * policy model and display flags.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.android.login.businessBean.OtherSecurityPolictyModel;
import ctrip.sender.models.PageCacheBean;

/**
 * This type is <i>not</i> thread-safe. {@link #clean()} resets the
 * cached results.
 */
public class LoginCacheBean extends PageCacheBean {
	
	private static LoginCacheBean cacheBean = new LoginCacheBean();
	public int errorCode = 0;
    public String userRegisterUserID = "";
	public OtherSecurityPolictyModel passwordPolicyModel;
	public boolean isDynamicShowNew;
	
    public String mAirportStrategyCode;
    
    public String regMsgString = "";
	public int result = 0;
	public String ticket = "";

    /**
     * The constructor and clean assign the same six fields, so a cleaned instance matches a new
     * one in those fields; passwordPolicyModel gets a new object rather than having the old one
     * reused.
     */
    private LoginCacheBean() {
		this.passwordPolicyModel = new OtherSecurityPolictyModel();
		this.isDynamicShowNew = false;
		this.mAirportStrategyCode = "";
		this.regMsgString = "";
		this.result = 0;
		this.ticket = "";
    }
    
    public static LoginCacheBean getInstance() {
        return cacheBean;
    }
    
    public void clean(){
		this.passwordPolicyModel = new OtherSecurityPolictyModel();
		this.isDynamicShowNew = false;
		this.mAirportStrategyCode = "";
		this.regMsgString = "";
		this.result = 0;
		this.ticket = "";
    }
}
