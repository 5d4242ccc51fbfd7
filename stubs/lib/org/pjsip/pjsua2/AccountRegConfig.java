// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Registration settings. */
public class AccountRegConfig {
    private String registrarUri = "";
    private long timeoutSec = 300;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public void delete() {
    }
}
