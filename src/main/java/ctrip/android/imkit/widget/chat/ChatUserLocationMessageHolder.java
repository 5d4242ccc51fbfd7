/*
 * Shows a location message as a map thumbnail with an address line beneath it. A tap on the
 * thumbnail posts a LocationImageClickEvent with the bound content; taps on other views go to the
 * base class. The long-press popup offers forward and delete.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.LocationImageClickEvent;
import ctrip.android.imlib.model.CTChatLocationMessage;

import java.util.Arrays;
import java.util.List;

public class ChatUserLocationMessageHolder extends BaseChatUserMessageHolder<CTChatLocationMessage> {
    private ImageView ivLocation;
    private TextView tvAddress;
    /**
     * Saved in setData so the tap handler can send it with the event.
     */
    private CTChatLocationMessage messageContent;

    public ChatUserLocationMessageHolder(Context context, boolean self) {
        super(context, self);
        ivLocation = itemView.findViewById(R.id.chat_location_image);
        tvAddress = itemView.findViewById(R.id.chat_location_address);
        ivLocation.setOnClickListener(this);
        ivLocation.setOnLongClickListener(onPopWindowLongClickListener);
    }


    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatLocationMessage baseMessageContent) {
        super.setData(baseMessage, baseMessageContent);
        messageContent = baseMessageContent;
        // The thumbnail comes from getThumburl and is loaded by ImageLoaderManager.
        ImageLoaderManager.instance().displayImage(baseMessageContent.getThumburl(), ivLocation);

        displayAddress(baseMessageContent);
    }


    @Override
    public void onClick(View v) {
        if (v == ivLocation) {
            EventBusManager.post(new LocationImageClickEvent(messageContent));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.DELETE);
    }

    /**
     * Prefers the POI name and falls back to the full address. For example, an empty POI name with
     * the address "X" shows "X". If both are empty the view becomes INVISIBLE, not GONE, so it
     * keeps its space in the layout.
     */
    private void displayAddress(CTChatLocationMessage platform) {
        String address = platform.getPoiname();
        if (TextUtils.isEmpty(address)) address = platform.getAddress();
        if (TextUtils.isEmpty(address)) {
            tvAddress.setVisibility(View.INVISIBLE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(address);
        }
    }

    @Override
    protected int contentResId() {
        return isSelf ? R.layout.imkit_chat_item_location_right : R.layout.imkit_chat_item_location_left;
    }
}
