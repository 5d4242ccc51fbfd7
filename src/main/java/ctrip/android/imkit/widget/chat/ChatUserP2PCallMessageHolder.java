/*
 * Shows a voice-call record as a chat bubble. setData parses the custom message's JSON content and
 * maps ext.statusCode to a VoIPMessageType. It then shows that type's text for the sender side and
 * duration, the JSON title, or the raw content if parsing fails. Taps post a
 * P2PCallMessageClickEvent only when the last bound type allows redial, so the click handlers
 * always act on whatever setData stored most recently.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.implus.VoIPMessageType;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.P2PCallMessageClickEvent;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ChatUserP2PCallMessageHolder extends BaseChatUserMessageHolder<CTChatCustomMessage> {

  private TextView messageText;
  private CTChatMessage message;
  /**
   * Reset to UNKNOWN on every bind, so a type parsed for an earlier message in this recycled
   * holder never carries over to one without a valid ext block.
   */
  private VoIPMessageType messageType = VoIPMessageType.UNKNOWN;

  public ChatUserP2PCallMessageHolder(Context context, boolean right) {
    super(context, right);
    messageText = itemView.findViewById(R.id.chat_text);
    messageText.setOnLongClickListener(onPopWindowLongClickListener);
    // The container and the text view both get the same handler. The text view has a long-click
    // listener and so takes its own touches, which means taps on it would not reach the container.
    itemView.findViewById(R.id.message_content_l).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (messageType.canRedial()) {
          EventBusManager.post(new P2PCallMessageClickEvent(message, context));
        }
      }
    });
    messageText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (messageType.canRedial()) {
          EventBusManager.post(new P2PCallMessageClickEvent(message, context));
        }
      }
    });
  }

  @Override
  public void setData(ImkitChatMessage imkitMessage, CTChatCustomMessage chatMessage) {
    super.setData(imkitMessage, chatMessage);
    // Kept so the click event carries the wrapper message for this bind, not the raw custom
    // message.
    this.message = imkitMessage;
    String str;
    messageType = VoIPMessageType.UNKNOWN;
    try {
      // optJSONObject and optString return null and an empty string for missing keys instead of
      // throwing, so only malformed content reaches the catch.
      JSONObject jsonObject = new JSONObject(chatMessage.getContent());
      JSONObject jsonExt = jsonObject.optJSONObject("ext");
      if (jsonExt != null) {
        String code = jsonExt.optString("statusCode");
        String duration = jsonExt.optString("duration");
        messageType = VoIPMessageType.getTypeFromCode(code);
        // For example, content with an ext whose statusCode the type table does not know shows the
        // top-level title rather than any call text.
        if (messageType == VoIPMessageType.UNKNOWN) {
          str = jsonObject.optString("title");
        } else {
          str = messageType.getText(isSelf, duration);
        }
      } else {
        str = jsonObject.optString("title");
      }
    } catch (Exception e) {
      // Content that is not JSON is shown as it is, so the bubble is never left with stale text.
      str = chatMessage.getContent();
    }
    messageText.setText(str);

  }

  @Override
  protected List<ChatMessageManager.PopActions> getPopActions() {
    // Call records only offer deletion, so no copy or forward.
    return Arrays.asList(ChatMessageManager.PopActions.DELETE);
  }

  @Override
  protected int contentResId() {
    return isSelf ? R.layout.imkit_chat_item_p2p_audio_right : R.layout.imkit_chat_item_p2p_audio_left;
  }

}
