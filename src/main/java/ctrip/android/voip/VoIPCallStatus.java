package ctrip.android.voip;

/**
 * Outcome carried in VoIPCallEvent.status; FINISH marks a completed call, the others say why a
 * call ended early or never connected.
 */
public enum VoIPCallStatus {
    VOIP_NOT_SUPPORT,           //did not support voip
    CALL_TIMEOUT,               //call timeout
    BUSY,                       //busy
    DECLINE,                    //can not connect
    CANCEL,                     //self cancel
    CALL_FAILED,                //call failed
    NOT_FOUND,                  //invited user not found
    INTERRUPT,                  //interrupt by other call
    INTERRUPT_BY_OTHER_APP,     //called already
    FINISH,                     //voice call finished
    NET_ERROR                   //network error
}
