/*
 * Binds a remind message into a plain text bubble. The content goes through
 * URLUtils.changeHttpOrTelURLView, and long-press offers copy, forward and delete.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatRemindMessage;

import java.util.Arrays;
import java.util.List;

public class ChatUserRemindMessageHolder extends BaseChatUserMessageHolder<CTChatRemindMessage> {
  TextView messageText;

  public ChatUserRemindMessageHolder(Context context, boolean right) {
    super(context, right);
    messageText = itemView.findViewById(R.id.chat_text);
    messageText.setOnLongClickListener(onPopWindowLongClickListener);
  }

  @Override
  public void setData(ImkitChatMessage imkitMessage, CTChatRemindMessage chatMessage) {
      super.setData(imkitMessage, chatMessage);
      // Sets the text through the URL helper rather than setText, presumably so web and phone
      // links become tappable.
      URLUtils.changeHttpOrTelURLView(messageText, chatMessage.getContent());
      // The colour is reapplied on every bind and picked from isSelf, which the base class sets
      // from the side passed to the constructor.
      messageText.setTextColor(itemView.getResources().getColor(isSelf ? R.color.chat_message_text_right : R.color.chat_message_text_left));
  }

  @Override
  protected List<ChatMessageManager.PopActions> getPopActions() {
    return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.DELETE);
  }

  @Override
  protected int contentResId() {
      // Reuses the plain text bubble layouts, so it relies on them containing chat_text.
      return isSelf ? R.layout.imkit_chat_item_text_right : R.layout.imkit_chat_item_text_left;
  }
}
