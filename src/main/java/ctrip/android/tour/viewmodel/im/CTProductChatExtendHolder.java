/*
 * Shows a product card inside a chat list and lets the user forward it. The constructor inflates
 * the card layout and caches its views. setData then fills the title, description and image from a
 * CTChatExtendMessage and wires two taps. Tapping the card body opens its link in the H5
 * container. The send button rebuilds the card as a chat message for contactId and passes it to
 * the supplied callback, which does the sending.
 */
package ctrip.android.tour.viewmodel.im;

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

public class CTProductChatExtendHolder extends ChatExtendBaseHolder {

    private Context context;
    private TextView titleText;
    private TextView descText;
    private ImageView image;
    private LinearLayout sendLinear;
    private Button sendBtn;
    private String contactId;


    private CTChatSendCardCallBack ctChatSendCardCallBack;

    /**
     * When context is null the application instance inflates the layout, so construction still
     * succeeds. The stored context is the argument as given, and that is what the link opener
     * later receives.
     */
    public CTProductChatExtendHolder(Context context, CTChatSendCardCallBack ctChatSendCardCallBack, String contactId) {
        super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_msg_goods, null));

        this.context = context;

        this.contactId = contactId;

        this.ctChatSendCardCallBack = ctChatSendCardCallBack;

        titleText = (TextView) itemView.findViewById(R.id.chat_msg_goods_title);
        image = (ImageView) itemView.findViewById(R.id.chat_msg_goods_img);
        descText = (TextView) itemView.findViewById(R.id.chat_msg_goods_desc);
        sendBtn = (Button) itemView.findViewById(R.id.chat_msg_goods_btn);
        sendLinear= (LinearLayout) itemView.findViewById(R.id.send_linaer);
    }


    @Override
    public void setChatId(String chatId) {
        super.setChatId(chatId);
    }

    @Override
    public void setData(ImkitChatMessage message, CTChatMessageContent messageContent) {

        // Content of any other type leaves the views unchanged. The card fields are read once here
        // and captured by both click listeners.
        if (messageContent instanceof CTChatExtendMessage) {
            CTChatExtendMessage cardMessage = (CTChatExtendMessage) messageContent;

            if (cardMessage != null) {
                final String textTitle = cardMessage.getTitle();
                final String textDesc = cardMessage.getContent();
                final String urlLink = cardMessage.getClickUrl();
                final String urlAvatar = cardMessage.getImageUrl();
                descText.setText(textDesc);
                titleText.setText(textTitle);
                ImageLoader.getInstance().displayImage(urlAvatar, image);

                final String jumpURL=urlLink;
                // An empty or null link installs no body listener here, so this call adds no tap
                // action to the card.
                if (!TextUtils.isEmpty(jumpURL)) {
                    sendLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CtripH5Manager.openUrl(context, jumpURL, null);
                        }
                    });
                }

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The forwarded card reuses the displayed title, description, image
                            // URL and link, addressed as a one-to-one chat to contactId. Any
                            // exception while building or handing it over is printed, and the tap
                            // is otherwise ignored.
                            CTChatMessage sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, contactId, textTitle, textDesc, urlAvatar, jumpURL);
                            ctChatSendCardCallBack.myOnClick(sendMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


        }
    }
}
