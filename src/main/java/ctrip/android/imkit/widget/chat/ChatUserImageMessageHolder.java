/*
 * Shows an image message as a thumbnail loaded by ImageLoaderManager, with copy, forward and
 * delete in its long-press popup. The source is chosen by Utils.getImageMessageUrl from the
 * thumbnail path, the thumbnail URL and the sender ID. A tap posts an ImageMessageClickEvent
 * carrying the bound message and the tapped view, so another component handles opening it.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.view.View;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.ImageMessageClickEvent;
import ctrip.android.imkit.widget.OverlayImageView;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.Arrays;
import java.util.List;

public class ChatUserImageMessageHolder extends BaseChatUserMessageHolder<CTChatImageMessage> {
    private OverlayImageView ivImage;
    /**
     * Read by the click listener at tap time, so the event always carries the most recently bound
     * message; it is null before the first bind.
     */
    private CTChatMessage message;

    public ChatUserImageMessageHolder(Context context, boolean self) {
        super(context, self);
        ivImage = itemView.findViewById(R.id.chat_message_image);
        ivImage.setOnLongClickListener(onPopWindowLongClickListener);
        // The listener is created once per holder and reads the field, so it does not need to be
        // re-registered on each bind.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.post(new ImageMessageClickEvent(message, v));
            }
        });
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatImageMessage baseMessageContent) {
        super.setData(baseMessage, baseMessageContent);
        ImageLoaderManager.instance().displayImage(Utils.getImageMessageUrl(baseMessageContent.getThumbPath(), baseMessageContent.getThumbUrl(), baseMessage.getSenderJId()), ivImage);
        this.message = baseMessage;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.DELETE);
    }

    @Override
    protected int contentResId() {
        return isSelf ? R.layout.imkit_chat_item_image_right : R.layout.imkit_chat_item_image_left;
    }
}
