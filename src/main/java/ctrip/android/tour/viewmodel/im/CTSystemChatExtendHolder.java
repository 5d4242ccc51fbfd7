/*
 * Displays a system notice in the chat and turns it into a shortcut to the user settings page when
 * it contains a fixed call-to-action phrase. The constructor inflates the common notice layout.
 * setData colours that phrase blue and makes the whole text view open the environment's H5 user
 * edit page.
 */
package ctrip.android.tour.viewmodel.im;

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

public class CTSystemChatExtendHolder extends ChatExtendBaseHolder {
    private Context context;
    private TextView titleText;
    private String contactId;

    public CTSystemChatExtendHolder(Context context, String contactId) {
        super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_chat_msg_common, null));

        this.context=context;
        this.contactId=contactId;

        titleText = (TextView) itemView.findViewById(R.id.chat_message_common);
    }


    @Override
    public void setChatId(String chatId) {
        super.setChatId(chatId);
    }

    @Override
    public void setData(ImkitChatMessage message, CTChatMessageContent messageContent) {

        // The content is cast without a type check, so this holder expects
        // CTSystemChatExtendMessage content. When the phrase is absent, setData sets no text and
        // no listener.
        String content = ((CTSystemChatExtendMessage) messageContent).getContent();

        if (content.indexOf("去设置") !=-1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            int bstart = content.indexOf("去设置");
            // Only the first occurrence is coloured. For a six-character text ending in the
            // three-character phrase, bstart is 3 and bend is 6. EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge uncoloured.
            int bend = bstart + "去设置".length();
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            builder.setSpan(foregroundColorSpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(builder);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is the environment-specific H5 base URL plus the user edit path,
                    // with fromsign naming chat as the source.
                    String userEditPath= TourConfig.getInstance().GetEnvH5URL()+"vacations/vtm/userEdit?fromsign=chat";
                    CtripH5Manager.openUrl(context, userEditPath, null);
                }
            });

        }
    }
}
