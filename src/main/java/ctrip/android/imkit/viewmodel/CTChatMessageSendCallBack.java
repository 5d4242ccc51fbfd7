/*
 * Single-method callback that hands a CTChatMessage to prepareSend.
 */
package ctrip.android.imkit.viewmodel;

import ctrip.android.imlib.service.CTChatMessage;

public interface CTChatMessageSendCallBack {

    public void prepareSend(CTChatMessage message);

}
