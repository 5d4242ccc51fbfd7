// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A call. An outgoing call goes CALLING (100) -> EARLY (180) -> CONFIRMED (200, audio active) on
 * the stack's thread, the far end answering after {@link #RING_MS}; hangup gives DISCONNECTED
 * (200 after a confirmed call, 487 before it, or the status code given). No audio flows: the
 * received-packet counter grows while the call is confirmed, as an RTP stream would.
 */
public class Call {
    /** Time from the INVITE to the far end ringing, and from ringing to its answer. */
    public static long TRYING_MS = 100;
    public static long RING_MS = 1000;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    private final Account account;
    private final int id;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private pjsip_status_code lastStatus = pjsip_status_code.PJSIP_SC_NULL;
    private String lastReason = "";
    private String remoteUri = "";
    private String remoteContact = "";
    private pjsua_call_media_status mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    private final AudioMedia audio = new AudioMedia();
    private long confirmedAt;
    private final StringBuilder dialedDtmf = new StringBuilder();

    public Call(Account acc, int callId) {
        account = acc;
        id = callId < 0 ? NEXT_ID.incrementAndGet() : callId;
    }

    public int getId() {
        return id;
    }

    public synchronized CallInfo getInfo() {
        CallInfo info = new CallInfo();
        info.setId(id);
        info.setState(state);
        info.setLastStatusCode(lastStatus);
        info.setLastReason(lastReason);
        info.setRemoteUri(remoteUri);
        info.setRemoteContact(remoteContact);
        CallMediaInfo media = new CallMediaInfo();
        media.setType(pjmedia_type.PJMEDIA_TYPE_AUDIO);
        media.setStatus(mediaStatus);
        info.getMedia().add(media);
        return info;
    }

    public synchronized boolean isActive() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public Media getMedia(long medIdx) {
        return medIdx == 0 && mediaStatus == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ? audio : null;
    }

    public void makeCall(String dstUri, CallOpParam prm) {
        if (dstUri == null || !dstUri.startsWith("sip:")) {
            throw new IllegalArgumentException("Invalid URI " + dstUri);
        }
        synchronized (this) {
            remoteUri = dstUri;
            remoteContact = "<" + dstUri + ">";
        }
        Endpoint.log("INVITE " + dstUri);
        change(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_status_code.PJSIP_SC_TRYING, "Trying", TRYING_MS);
        change(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, "Ringing", TRYING_MS + 10);
        change(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, "OK", TRYING_MS + RING_MS);
    }

    /** Answers an incoming call: 180 rings, 200 connects. */
    public void answer(CallOpParam prm) {
        if (prm.getStatusCode() == pjsip_status_code.PJSIP_SC_OK) {
            change(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, "OK", 10);
        } else {
            change(pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.getStatusCode(), "Ringing", 10);
        }
    }

    public void hangup(CallOpParam prm) {
        pjsip_status_code code = prm.getStatusCode();
        synchronized (this) {
            if (code == pjsip_status_code.PJSIP_SC_NULL) {
                code = state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                        ? pjsip_status_code.PJSIP_SC_OK : pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
            }
        }
        change(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, "Normal call clearing", 10);
    }

    public void reinvite(CallOpParam prm) {
        Worker.post(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    onCallMediaState(new OnCallMediaStateParam());
                }
            }
        }, 10);
    }

    public synchronized void dialDtmf(String digits) {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new IllegalStateException("DTMF needs a confirmed call");
        }
        if (digits == null || !digits.matches("[0-9*#A-Da-d]+")) {
            throw new IllegalArgumentException("Invalid DTMF digit in " + digits);
        }
        dialedDtmf.append(digits);
        Endpoint.log("DTMF " + digits);
    }

    /** Digits sent with dialDtmf so far (what the far end heard). */
    public synchronized String getDialedDtmf() {
        return dialedDtmf.toString();
    }

    public synchronized StreamStat getStreamStat(long medIdx) {
        StreamStat stat = new StreamStat();
        if (confirmedAt > 0) {
            // one packet each 20 ms while connected
            long end = state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? System.currentTimeMillis() : confirmedAt;
            stat.getRtcp().getRxStat().setPkt((end - confirmedAt) / 20);
        }
        return stat;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void delete() {
    }

    private void change(final pjsip_inv_state to, final pjsip_status_code code, final String reason, long delayMs) {
        Worker.post(new Runnable() {
            @Override
            public void run() {
                boolean media;
                synchronized (Call.this) {
                    if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
                            || (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && to != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)) {
                        return;
                    }
                    state = to;
                    lastStatus = code;
                    lastReason = reason;
                    media = to == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
                    if (media) {
                        confirmedAt = System.currentTimeMillis();
                        mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
                    } else if (to == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                        mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
                    }
                }
                Endpoint.log("call " + id + " " + to + " " + code.swigValue());
                onCallState(new OnCallStateParam());
                if (media) {
                    onCallMediaState(new OnCallMediaStateParam());
                }
            }
        }, delayMs);
    }
}
