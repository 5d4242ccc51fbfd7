// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Account NAT settings. */
public class AccountNatConfig {
    private int iceEnabled = 0;

    public int getIceEnabled() {
        return iceEnabled;
    }

    public void setIceEnabled(int iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    public void delete() {
    }
}
