// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Endpoint settings. */
public class EpConfig {
    private LogConfig logConfig = new LogConfig();
    private UaConfig uaConfig = new UaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public void setUaConfig(UaConfig uaConfig) {
        this.uaConfig = uaConfig;
    }

    public void delete() {
    }
}
