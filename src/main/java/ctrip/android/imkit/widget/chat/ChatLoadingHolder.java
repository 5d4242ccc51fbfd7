/*
 * Row holder for the chat list's loading indicator; it only inflates a fixed layout.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.view.LayoutInflater;

import ctrip.android.imkit.R;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatMessageContent;

public class ChatLoadingHolder extends BaseChatHolder<CTChatMessageContent> {

	public ChatLoadingHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.imkit_chat_item_loading, null));
	}

	/**
	 * Left empty because the loading row shows no message data.
	 */
	@Override
	public void setData(ImkitChatMessage message, CTChatMessageContent messageContent) {
		//do nothing
	}
}
