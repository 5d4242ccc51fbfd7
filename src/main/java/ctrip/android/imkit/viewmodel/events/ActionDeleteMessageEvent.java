/*
 * Pairs a base chat message with a chat id in two public fields, both filled by the constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.service.CTChatMessage;

public class ActionDeleteMessageEvent {
    public CTChatMessage ctChatMessage;

    public String chatId;

    public ActionDeleteMessageEvent(CTChatMessage ctChatMessage,  String chatId){
        this.ctChatMessage = ctChatMessage;

        this.chatId = chatId;
    }
}
