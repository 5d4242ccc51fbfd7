/*
 * Renders a custom system notice as one line of text. For actions NBZ03 and NBZ04 it reads
 * statusCode from the ext JSON and maps it to a VoIPMessageType, which gives text that depends on
 * whether the message was sent or received. In every other case the notice shows the message
 * title. Tapping the text posts a SystemCustomMessageClickEvent.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.imkit.implus.VoIPMessageType;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.SystemCustomMessageClickEvent;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.model.CTChatCustomSysMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义系统消息
 */
public class ChatCustomSysMessageHolder extends BaseChatNoticeMessageHolder<CTChatCustomSysMessage> {
    public ChatCustomSysMessageHolder(Context context) {
        super(context);
    }

    @Override
    public void setData(final ImkitChatMessage kitMessage, CTChatCustomSysMessage messageContent) {
        try {
            // The title is shown when the action is something else, the status code maps to
            // UNKNOWN, the typed text is empty, or ext is not valid JSON. optString returns "" for
            // a missing statusCode.
            if (TextUtils.equals("NBZ03", messageContent.getAction())
                    || TextUtils.equals("NBZ04", messageContent.getAction())) {
                JSONObject jsonObject = new JSONObject(messageContent.getExt());
                String statusCode = jsonObject.optString("statusCode");
                VoIPMessageType type = VoIPMessageType.getCustomType(statusCode);
                if (type != VoIPMessageType.UNKNOWN) {
                    // true selects the sender-side wording, false the receiver-side wording.
                    String showName = type.getCustomText(kitMessage.getMessageDirection() == MessageDirection.SEND);
                    boolean isEmpty = TextUtils.isEmpty(showName);
                    if (!isEmpty) {
                        message.setText(showName);
                    } else {
                        message.setText(messageContent.getTitle());
                    }
                } else {
                    message.setText(messageContent.getTitle());
                }
            } else {
                message.setText(messageContent.getTitle());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message.setText(messageContent.getTitle());
        }
        // The listener is replaced on each bind, so a recycled holder posts the message it
        // currently shows.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBusManager.postOnUiThread(new SystemCustomMessageClickEvent(message, kitMessage));
            }
        });
    }
}
