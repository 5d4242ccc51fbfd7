/*
 * Row holder for system messages; it puts the message's text content into the base holder's
 * message view.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatSysMessage;

public class ChatSysMessageHolder extends BaseChatNoticeMessageHolder<CTChatSysMessage> {

	public ChatSysMessageHolder(Context context) {
		super(context);
	}

	@Override
	public void setData(ImkitChatMessage kitMessage, CTChatSysMessage msg) {
		message.setText(msg.getContent());
	}
}
