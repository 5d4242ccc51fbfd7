/*
 * Pairs an ImkitChatMessage, so the user info and flags travel with it, with a chat id. Both are
 * stored unchanged.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;

public class ActionForwardMessageEvent {
    public ImkitChatMessage ctChatMessage;

    public String chatId;

    public ActionForwardMessageEvent(ImkitChatMessage ctChatMessage, String chatId){
        this.ctChatMessage = ctChatMessage;

        this.chatId = chatId;
    }
}
