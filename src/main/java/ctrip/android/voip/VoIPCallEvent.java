/*
 * Result of an ended call: the peer's uid, its duration as given by the producer, and the
 * VoIPCallStatus outcome.
 */
package ctrip.android.voip;

public class VoIPCallEvent {
    public String partnerUID;
    public int duration;
    public VoIPCallStatus status;

    public VoIPCallEvent(String partnerUID, int duraction, VoIPCallStatus status) {
        this.partnerUID = partnerUID;
        this.duration = duraction;
        this.status = status;
    }
}
