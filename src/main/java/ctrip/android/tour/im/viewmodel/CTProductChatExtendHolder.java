/*
 * Shows a product card inside a chat list and lets the user either open the card's link or send
 * the card to the current contact. The constructor inflates the card layout and looks up its views
 * once; setData then fills them from a CTChatExtendMessage and attaches the click handlers.
 * Opening a link goes through CtripH5Manager with the stored context, while sending builds a card
 * message for contactId and passes it to the callback supplied at construction.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * 产品
 */

public class CTProductChatExtendHolder extends ChatExtendBaseHolder{
    private TextView titleText;
    private ImageView image;
    private TextView descText;
    private Button sendBtn;
    private LinearLayout sendLinear;
    private Context context;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    private String contactId;

    public CTProductChatExtendHolder(Context context, CTChatSendCardCallBack ctChatSendCardCallBack,String contactId) {
        // Inflation falls back to the application instance when context is null, but the possibly
        // null context itself is what later opens links.
        super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_msg_goods, null));
        this.context = context;
        this.contactId = contactId;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
        titleText = (TextView) itemView.findViewById(R.id.chat_msg_goods_title);
        image  = (ImageView) itemView.findViewById(R.id.chat_msg_goods_img);
        descText = (TextView) itemView.findViewById(R.id.chat_msg_goods_desc);
        sendBtn = (Button) itemView.findViewById(R.id.chat_msg_goods_btn);

        sendLinear = (LinearLayout)itemView.findViewById(R.id.send_linaer);
    }

    /**
     * setChatId only passes the id on to the base holder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setChatId(String chatId) {
        super.setChatId(chatId);

    }

    @Override
    public void setData(ImkitChatMessage m, CTChatMessageContent messageContent) {
        // Any other content type leaves the views untouched, so they keep whatever they showed
        // before.
        if(messageContent instanceof CTChatExtendMessage){
            CTChatExtendMessage cardMessage = (CTChatExtendMessage)messageContent;
            if(cardMessage != null) {
                final String textTitle = cardMessage.getTitle();
                final String textDesc = cardMessage.getContent();
                final String urlLink = cardMessage.getClickUrl();
                final String urlAvatar = cardMessage.getImageUrl();

                descText.setText(textDesc);
                titleText.setText(textTitle);
                ImageLoader.getInstance().displayImage(urlAvatar,image);

                final String jumpURL = urlLink;
                // The row becomes clickable only when the message carries a non-empty click URL.
                if(!TextUtils.isEmpty(jumpURL)){
                    sendLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CtripH5Manager.openUrl(context, jumpURL, null);
                        }
                    });
                }

                // The send button reuses the same title, description, image URL and link, so the
                // card sent matches the card shown.
                sendBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CTChatMessage message = null;
                        try {
                            // Builds a chat-type card for contactId; if building or the callback
                            // throws, including when the callback is null, the exception is only
                            // printed.
                            message = CTChatMessageBuilder.creatCardMessageWithImageUrl(
                                    ConversationType.chat, contactId,
                                    textTitle,textDesc, urlAvatar, jumpURL);
                            ctChatSendCardCallBack.myOnClick(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }
}
