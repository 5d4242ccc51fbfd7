// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** State of one media stream of a call. */
public class CallMediaInfo {
    private pjmedia_type type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
    private pjsua_call_media_status status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;

    public pjmedia_type getType() {
        return type;
    }

    public void setType(pjmedia_type type) {
        this.type = type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }

    public void setStatus(pjsua_call_media_status status) {
        this.status = status;
    }

    public void delete() {
    }
}
