/*
 * Binds a plain text message into a bubble. The constructor fixes the colour by side and caps the
 * bubble width. setData passes the content through the same URL helper the remind holder uses.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.utils.DensityUtils;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.business.util.AppInfoUtil;

import java.util.Arrays;
import java.util.List;

public class ChatUserTextMessageHolder extends BaseChatUserMessageHolder<CTChatTextMessage> {
  TextView messageText;
  /**
   * Shared by every instance and computed only while still zero, so the first holder created fixes
   * the cap for the rest.
   */
  private static int maxWidth = 0;

  public ChatUserTextMessageHolder(Context context, boolean right) {
    super(context, right);
    messageText = itemView.findViewById(R.id.chat_text);
    messageText.setTextColor(itemView.getResources().getColor(isSelf ? R.color.chat_message_text_right : R.color.chat_message_text_left));
    messageText.setOnLongClickListener(onPopWindowLongClickListener);
    if (maxWidth == 0) {
      // Screen width minus 110dp. For example, a 1080px screen at density 3 gives 1080 − 330 =
      // 750px.
      maxWidth = AppInfoUtil.getScreenWidth() - DensityUtils.dp2px(context, 110);
    }
    // A non-positive result is not applied, so the text keeps its default unlimited width on very
    // narrow screens.
    if (maxWidth > 0)
      messageText.setMaxWidth(maxWidth);
  }

  @Override
  public void setData(ImkitChatMessage imkitMessage, CTChatTextMessage chatMessage) {
    super.setData(imkitMessage, chatMessage);
    URLUtils.changeHttpOrTelURLView(messageText, chatMessage.getContent());
  }

  @Override
  protected List<ChatMessageManager.PopActions> getPopActions() {
    return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.DELETE);
  }

  @Override
  protected int contentResId() {
    return isSelf ? R.layout.imkit_chat_item_text_right : R.layout.imkit_chat_item_text_left;
  }

}
