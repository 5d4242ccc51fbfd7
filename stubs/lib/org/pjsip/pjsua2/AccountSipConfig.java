// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Account SIP settings. */
public class AccountSipConfig {
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public void setAuthCreds(AuthCredInfoVector authCreds) {
        this.authCreds = authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }

    public void setProxies(StringVector proxies) {
        this.proxies = proxies;
    }

    public void delete() {
    }
}
