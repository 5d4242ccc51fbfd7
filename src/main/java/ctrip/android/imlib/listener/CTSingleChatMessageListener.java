/*
 * Declares the callbacks for single-chat events: a typing status for a user, and receipts carrying
 * chat, sender and timestamp.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.CTChatGlobalDefs;

public interface CTSingleChatMessageListener {
    public void onReceiveTypingMessage(@CTChatGlobalDefs.CTChatInputStatus int status, String userId);

    public void onReceivedReceiptsMessage(String chatId, String fromUser, final long timeStamp);
}
