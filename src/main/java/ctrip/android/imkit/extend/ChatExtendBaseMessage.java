package ctrip.android.imkit.extend;

import ctrip.android.imlib.model.CTChatMessageContent;

/**
 * Base of message kinds that a business adds to the chat list with its own holder.
 */
public abstract class ChatExtendBaseMessage extends CTChatMessageContent {
}
