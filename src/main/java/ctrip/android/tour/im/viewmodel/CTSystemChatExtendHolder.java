/*
 * Renders a system notice in the chat. When the text contains the marker 去设置, it colours that
 * marker blue and makes the whole line open a settings page in the H5 container. The constructor
 * inflates a common message layout and finds its single text view, and setData does the rest.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * 系统消息
 */

public class CTSystemChatExtendHolder extends ChatExtendBaseHolder {
    private TextView titleText;

    private Context context;

    private String contactId;

    public CTSystemChatExtendHolder(Context context, String contactIdStr) {
        // Inflation uses the application instance if no context is given.
        super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_chat_msg_common, null));
        this.context = context;
        this.contactId = contactIdStr;

        titleText = (TextView) itemView.findViewById(R.id.chat_message_common);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setChatId(String chatId) {
        super.setChatId(chatId);

    }

    @Override
    public void setData(ImkitChatMessage m, CTChatMessageContent messageContent) {
        if (messageContent instanceof CTSystemChatExtendMessage) {
            String content = ((CTSystemChatExtendMessage) messageContent).getContent();

            // Only content that contains the marker is displayed; otherwise the text view is left
            // as it was.
            if (content.indexOf("去设置") != -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);

                // Only the first occurrence is coloured: for "xy去设置", bstart is 2 and bend is 5,
                // so the span covers exactly the three marker characters.
                int bstart = content.indexOf("去设置");
                int bend = bstart + "去设置".length();
                ForegroundColorSpan gspan = new ForegroundColorSpan(Color.BLUE);
                builder.setSpan(gspan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                titleText.setText(builder);

                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is the environment's H5 base joined with a fixed page path and a
                        // query parameter that marks the chat as the source.
                        String h5_url = TourConfig.getInstance().GetEnvH5URL() + "vacations/vtm/userEdit?fromsign=chat";
                        CtripH5Manager.openUrl(context, h5_url, null);
                    }
                });
            }

        }
    }
}
