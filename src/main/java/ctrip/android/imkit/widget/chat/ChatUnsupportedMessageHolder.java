/*
 * Fallback row holder for view types nothing else handles; it ignores the message and always shows
 * a fixed Chinese notice that the type is unsupported.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatSysMessage;

public class ChatUnsupportedMessageHolder extends BaseChatNoticeMessageHolder<CTChatSysMessage> {

	public ChatUnsupportedMessageHolder(Context context) {
		super(context);
	}

	@Override
	public void setData(ImkitChatMessage msg, CTChatSysMessage messageContent) {
		message.setText("暂不支持的消息类型");
	}
}
