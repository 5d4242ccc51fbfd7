/*
 * Keeps one shared, eagerly created instance holding a verification-code request's send limits,
 * result status, user id, token and expiry; clean puts every field back to its initial value.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.sender.models.PageCacheBean;

/**
 * This type is <i>not</i> thread-safe. {@link #clean()} resets the
 * cached results.
 */
public class VerifyCodeCacheBean extends PageCacheBean {

    private static VerifyCodeCacheBean cacheBean = new VerifyCodeCacheBean();

    private VerifyCodeCacheBean() { }
    public static VerifyCodeCacheBean getInstance() {
        return cacheBean;
    }
    
    /**
     * Both send counts start at zero, and clean returns them to zero.
     */
    public int iMaxSendTimes = 0;
    public int iLeftSendTimes = 0;
    public String resultMessage = "";
    public int result = 0;
    public String uID = "";
    public String token = "";
    public String expirationTime = "";


    /**
    * Resets the cached results.
    */
    public void clean() {
        this.resultMessage = "";
        this.result = 0;
        this.iMaxSendTimes = 0;
        this.iLeftSendTimes = 0;
        this.uID = "";
        this.token = "";
        this.expirationTime = "";
    }
}
