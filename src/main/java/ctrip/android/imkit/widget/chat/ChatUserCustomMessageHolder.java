/*
 * Shows a custom message as a plain text bubble whose long-press popup offers only delete.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;

import java.util.Arrays;
import java.util.List;

public class ChatUserCustomMessageHolder extends BaseChatUserMessageHolder<CTChatCustomMessage> {

    TextView messageText;

    public ChatUserCustomMessageHolder(Context context, boolean self) {
        super(context, self);
        messageText = itemView.findViewById(R.id.chat_text);
        messageText.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatCustomMessage baseMessageContent) {
        super.setData(baseMessage, baseMessageContent);
        String content;
        // Shows the "title" field of the content's JSON; any exception, for example from content
        // that is not JSON, falls back to showing the raw content string.
        try {
            content = JSONObject.parseObject(baseMessageContent.getContent()).getString("title");
        } catch (Exception e) {
            content = baseMessageContent.getContent();
        }
        // The text is set through URLUtils instead of a direct setText call.
        URLUtils.changeHttpOrTelURLView(messageText, content);
        // The text color depends on whether the bubble is on the sender's side or the other side.
        messageText.setTextColor(itemView.getResources().getColor(isSelf ? R.color.chat_message_text_right : R.color.chat_message_text_left));
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.DELETE);
    }

    @Override
    protected int contentResId() {
        return isSelf ? R.layout.imkit_chat_item_text_right : R.layout.imkit_chat_item_text_left;
    }

}
