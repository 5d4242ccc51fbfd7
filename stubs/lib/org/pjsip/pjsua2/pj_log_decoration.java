// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Log decoration flags. */
public enum pj_log_decoration {
    PJ_LOG_HAS_NEWLINE(8),
    PJ_LOG_HAS_CR(16);

    private final int swigValue;

    pj_log_decoration(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pj_log_decoration swigToEnum(int swigValue) {
        for (pj_log_decoration v : values()) {
            if (v.swigValue == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pj_log_decoration.class + " with value " + swigValue);
    }
}
