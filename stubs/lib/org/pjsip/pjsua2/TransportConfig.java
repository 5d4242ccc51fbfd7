// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Transport settings. */
public class TransportConfig {
    private long port = 5060;

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public void delete() {
    }
}
