/*
 * Holder for notice-style chat rows: it inflates the notice item layout with no parent, and
 * exposes its chat_text view as message for subclasses to fill in setData.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imlib.model.CTChatMessageContent;

/**
 * SystemMessage奇怪的消息部分
 */
public abstract class BaseChatNoticeMessageHolder<T extends CTChatMessageContent> extends BaseChatHolder<T> {
    protected TextView message;

    public BaseChatNoticeMessageHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.imkit_chat_item_notices, null));
        message = (TextView) itemView.findViewById(R.id.chat_text);
    }
}
