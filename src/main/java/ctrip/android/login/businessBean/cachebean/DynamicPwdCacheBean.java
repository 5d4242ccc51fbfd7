package ctrip.android.login.businessBean.cachebean;

import ctrip.sender.models.PageCacheBean;

/**
 * This type is <i>not</i> thread-safe. {@link #clean()} resets the
 * cached results.
 */
public class DynamicPwdCacheBean extends PageCacheBean {

    /**
     * One eagerly created instance shared by all callers, so a value written by one screen stays
     * until clean() runs.
     */
    private static DynamicPwdCacheBean cacheBean = new DynamicPwdCacheBean();

    private DynamicPwdCacheBean() { }
    public static DynamicPwdCacheBean getInstance() {
        return cacheBean;
    }
    
    public int iMaxSendTimes = 0;
    public int iLeftSendTimes = 0;
    public String resultMessage = "";
    public int result = 0;


    /**
    * Resets the cached results.
    */
    public void clean() {
        this.resultMessage = "";
        this.result = 0;
        this.iMaxSendTimes = 0;
        this.iLeftSendTimes = 0;
    }
}
