/*
 * Implements every VoIPActionObserver callback as an empty method, so a listener can extend it and
 * override only the events it handles.
 */
package ctrip.android.call.voip;

public class VoIPActionAdapter implements VoIPActionObserver {
    @Override
    public void notifyInitState(boolean success) {

    }

    @Override
    public void notifyRegState(VoIPSipManager.RegStatus status, String reason) {

    }

    @Override
    public void notifyIncomingCall(VoIPCall voIPCall) {

    }

    @Override
    public void notifyComingData(String data) {

    }

    /**
     * Call state changes are ignored unless a subclass overrides this method.
     */
    @Override
    public void notifyCallState(VoIPCall voIPCall, VoIPSipManager.CallStatus status, VoIPSipManager.CallEndReason reason) {

    }

    @Override
    public void notifyCallTimeAction(int timeSeconds) {

    }

    @Override
    public void notifyCallMediaState(VoIPCall voIPCall) {

    }
}
