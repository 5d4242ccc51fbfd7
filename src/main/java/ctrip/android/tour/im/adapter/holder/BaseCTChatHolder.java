/*
 * Base RecyclerView holder for chat rows whose content type is T: the constructor gives each row
 * the full screen width in pixels and a wrapped height, and setData is an empty hook that
 * subclasses override to bind a message.
 */
package ctrip.android.tour.im.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.service.CTChatMessage;

public abstract class BaseCTChatHolder<T extends CTChatMessageContent> extends RecyclerView.ViewHolder {

    public BaseCTChatHolder(View itemView) {
        super(itemView);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                itemView.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemView.setLayoutParams(lp);

    }

    public void setData(CTChatMessage message, T messageContent, int position) {

    }
}
