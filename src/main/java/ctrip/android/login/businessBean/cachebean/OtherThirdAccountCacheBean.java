/*
 * Keeps one shared, eagerly created instance holding a third-party account exchange: result
 * status, user id, access token, open id and bound contact details. clean resets all eight fields
 * to their initial values, so a later flow does not read values left by an earlier one.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.sender.models.PageCacheBean;

/**
 * This type is <i>not</i> thread-safe. {@link #clean()} resets the
 * cached results.
 */
public class OtherThirdAccountCacheBean extends PageCacheBean {

    private static OtherThirdAccountCacheBean cacheBean = new OtherThirdAccountCacheBean();

    private OtherThirdAccountCacheBean() { }

    public static OtherThirdAccountCacheBean getInstance() {
        return cacheBean;
    }

    public String uid = "";
    public String resultMessage = "";
    public int result = 0;
    public String accessToken = "";
    public String openID = "";
    public String bindMobileNum = "";
    public String bindMail = "";
    public String trdPartyMobileNum = "";


    /**
    * Resets the cached results.
    */
    public void clean() {
        // base cache
        this.resultMessage = "";
        this.result = 0;
        this.uid = "";
        this.accessToken = "";
        this.openID = "";
        this.bindMobileNum = "";
        this.bindMail = "";
        this.trdPartyMobileNum = "";
    }
}
