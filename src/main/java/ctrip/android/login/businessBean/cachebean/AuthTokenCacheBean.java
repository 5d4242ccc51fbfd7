package ctrip.android.login.businessBean.cachebean;

import ctrip.sender.models.PageCacheBean;

/**
 * This type is <i>not</i> thread-safe. {@link #clean()} resets the
 * cached results.
 */
public class AuthTokenCacheBean extends PageCacheBean{

    /**
     * Single instance created at class load. Every caller of getInstance reads and writes the same
     * fields.
     */
    private static AuthTokenCacheBean cacheBean = new AuthTokenCacheBean();

    private AuthTokenCacheBean() { }
    public static AuthTokenCacheBean getInstance() {
        return cacheBean;
    }

    // results
    public String ticket = "";
    public String resultMessage = "";
    public int result = 0;


    /**
    * Resets the cached results.
    */
    public void clean() {
        this.resultMessage = "";
        this.result = 0;
        this.ticket = "";
    }
}
