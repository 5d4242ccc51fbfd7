// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Snapshot of a call. */
public class CallInfo {
    private int id = -1;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private pjsip_status_code lastStatusCode = pjsip_status_code.PJSIP_SC_NULL;
    private String lastReason = "";
    private String remoteUri = "";
    private String remoteContact = "";
    private CallMediaInfoVector media = new CallMediaInfoVector();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public void setState(pjsip_inv_state state) {
        this.state = state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(pjsip_status_code lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public void setLastReason(String lastReason) {
        this.lastReason = lastReason;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public void setMedia(CallMediaInfoVector media) {
        this.media = media;
    }

    public void delete() {
    }
}
