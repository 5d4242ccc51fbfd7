/*
 * Wraps one CTChatCardMessage in a public field set by the constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatCardMessage;

public class CardMessageAvatarClickEvent {
    public CTChatCardMessage message;

    public CardMessageAvatarClickEvent(CTChatCardMessage message){
        this.message = message;
    }
}
