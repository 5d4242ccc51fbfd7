package ctrip.business.comm;

import ctrip.foundation.util.StringUtil;

/**
 * The business cookie the server hands out in a response head; it is kept through the config
 * source (preferences) and sent back in every request head.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();
    private String cookie;
    private boolean tcpHeadEnable = false;

    public static CookieManager getInstance() {
        return instance;
    }

    public synchronized String getCookie() {
        if (cookie == null) {
            CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
            cookie = source == null ? "" : source.loadCookie();
            if (cookie == null) {
                cookie = "";
            }
        }
        return cookie;
    }

    public synchronized void saveCookie(String newCookie) {
        if (StringUtil.emptyOrNull(newCookie) || newCookie.equals(cookie)) {
            return;
        }
        cookie = newCookie;
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source != null) {
            source.saveCookie(newCookie);
        }
    }

    /** Switch of the newer request head (mobile config TcpHeadVersionConfig). */
    public void setTcpHeadEnable(boolean enable) {
        tcpHeadEnable = enable;
    }

    public boolean isTcpHeadEnable() {
        return tcpHeadEnable;
    }
}
