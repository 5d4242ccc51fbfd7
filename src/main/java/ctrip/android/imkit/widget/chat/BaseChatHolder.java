/*
 * Base RecyclerView holder for chat rows. It stores the chat id and provides setData as an empty
 * hook that subclasses override to bind one message and its typed content.
 */
package ctrip.android.imkit.widget.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatMessageContent;

/**
 * 聊天ViewHolder基类
 */
public abstract class BaseChatHolder<T extends CTChatMessageContent> extends RecyclerView.ViewHolder {
    protected String chatId;

    public BaseChatHolder(View itemView) {
        super(itemView);

        // Every row is sized to the full display width in pixels with wrap-content height,
        // whatever the parent's width is.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemView.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setData(ImkitChatMessage baseMessage, T baseMessageContent) {

    }
}
