/*
 * Callback contract for VoIP events: engine init result, registration result with reason, incoming
 * calls and data, call state with end reason, elapsed call seconds and media changes.
 */
package ctrip.android.call.voip;

public interface VoIPActionObserver {


    void notifyInitState(boolean success);
    void notifyRegState(VoIPSipManager.RegStatus status, String reason) ;
    void notifyIncomingCall(VoIPCall voIPCall);
    void notifyComingData(String data) ;
    void notifyCallState(VoIPCall voIPCall,VoIPSipManager.CallStatus status, VoIPSipManager.CallEndReason reason) ;
    void notifyCallTimeAction(int timeSeconds);
    void notifyCallMediaState(VoIPCall call);


}
