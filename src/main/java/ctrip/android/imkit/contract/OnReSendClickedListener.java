/*
 * Callback that receives the message whose resend action was clicked.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imlib.service.CTChatMessage;

public interface OnReSendClickedListener {
    void onReSend(CTChatMessage chatMessage);
}
