/*
 * Pairs a chat message with the View that shows its thumbnail, both kept exactly as the caller
 * gives them.
 */
package ctrip.android.imkit.viewmodel.events;

import android.view.View;

import ctrip.android.imlib.service.CTChatMessage;

public class ImageMessageClickEvent  {
    public CTChatMessage message;

    public View thumbView;

    public ImageMessageClickEvent(CTChatMessage message, View thumbView){
        this.message = message;
        this.thumbView = thumbView;
    }
}
