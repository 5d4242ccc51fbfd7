package ctrip.business.util;

/**
 * Called on the sender thread once per request entity of a SenderTask: senderSuccess when the response
 * state is success, senderFail otherwise. The return value says whether the outcome counts as success.
 */
public interface SenderCallBack {
    boolean senderSuccess(SenderTask task, int index);

    boolean senderFail(SenderTask task, int index);
}
