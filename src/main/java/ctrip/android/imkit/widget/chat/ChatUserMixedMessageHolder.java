/*
 * Shows a card message with a title, a description, an image and a fixed label. A tap on the card
 * body opens the card's click URL in an H5 container and logs an action code; a tap on the image
 * posts a CardMessageAvatarClickEvent. Taps on other views go to the base class. The click and
 * long-press listeners are attached in setData, so they exist only after the first bind.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.CardMessageAvatarClickEvent;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.utils.CtripActionLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUserMixedMessageHolder extends BaseChatUserMessageHolder<CTChatCardMessage> {
    TextView tvTitle;
    ImageView ivCardImage;
    TextView tvContent;
    TextView tvCardImageText;

    View content;

    /**
     * Saved on each bind so the tap handlers use the card that is currently shown.
     */
    CTChatCardMessage messageContent;

    public ChatUserMixedMessageHolder(Context context, boolean isSelf) {
        super(context, isSelf);
        tvTitle = itemView.findViewById(R.id.chat_mix_msg_title);
        ivCardImage = itemView.findViewById(R.id.chat_message_miximage);
        tvContent = itemView.findViewById(R.id.chat_mix_msg_desc);
        tvCardImageText = itemView.findViewById(R.id.chat_message_miximage_text);
        content = itemView.findViewById(R.id.content);
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatCardMessage baseMessageContent) {
        super.setData(baseMessage, baseMessageContent);
        tvTitle.setText(baseMessageContent.getTitle());
        // The image label is a fixed string, not taken from the message.
        tvCardImageText.setText("推荐");
        tvContent.setText(baseMessageContent.getContent());

        ImageLoaderManager.instance().displayImage(baseMessageContent.getImageUrl(), ivCardImage);
        messageContent = baseMessageContent;
        // Registering the listeners again on each bind replaces the earlier ones, so the holder
        // never keeps more than one listener per view.
        content.setOnClickListener(this);
        ivCardImage.setOnClickListener(this);
        content.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void onClick(View v) {
        if (content == v) {
            // Opens the H5 container with a null third argument, then records the click.
            CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(itemView.getContext(), messageContent.getClickUrl(), null);
            logActionForClick();
        } else if (v == ivCardImage) {
            EventBusManager.post(new CardMessageAvatarClickEvent(messageContent));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.DELETE);
    }

    @Override
    protected int contentResId() {
        return isSelf ? R.layout.imkit_chat_item_mix_right : R.layout.imkit_chat_item_mix_left;
    }

    /**
     * Logs a click code whose name depends on isGroupChat, which is inherited from the base class,
     * with ChannelCode set to "im".
     */
    private void logActionForClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode(isGroupChat ? "im_groupchat_clickcard" : "im_privatechat_clickcard", datas);
    }
}
