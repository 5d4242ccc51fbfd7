// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** The library instance: start-up and shutdown only keep state; codecs and devices are fixed. */
public class Endpoint {
    private static Endpoint instance;
    private static LogWriter writer;
    private final AudDevManager audDevManager = new AudDevManager();
    private boolean started;

    public Endpoint() {
        instance = this;
    }

    public static Endpoint instance() {
        return instance;
    }

    public void libCreate() {
    }

    public void libInit(EpConfig prm) {
        writer = prm.getLogConfig().getWriter();
        log("pjsua2 initialized, user agent " + prm.getUaConfig().getUserAgent());
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) {
        log("transport " + type + " on port " + cfg.getPort());
        return 0;
    }

    public void libStart() {
        started = true;
    }

    public boolean libIsStarted() {
        return started;
    }

    public CodecInfoVector codecEnum() {
        CodecInfoVector v = new CodecInfoVector();
        String[] ids = {"speex/16000/1", "PCMU/8000/1", "PCMA/8000/1"};
        for (int i = 0; i < ids.length; i++) {
            CodecInfo c = new CodecInfo();
            c.setCodecId(ids[i]);
            c.setPriority((short) (130 - i));
            v.add(c);
        }
        return v;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void libDestroy() {
        started = false;
    }

    public void delete() {
        if (instance == this) {
            instance = null;
        }
    }

    static void log(String msg) {
        LogWriter w = writer;
        if (w != null) {
            LogEntry e = new LogEntry();
            e.setMsg(msg);
            w.write(e);
        }
    }
}
