/*
 * Holds a target chat id and an ImkitChatMessage. Unlike the forward and delete events, the
 * constructor takes the id first.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;

public class ShareMessageEvent {
    public String chatId;

    public ImkitChatMessage ctChatMessage;

    /**
     * imkit 分享消息
     * chatId 分享到
     * ctChatMessage 分享内容
     */
    public ShareMessageEvent(String chatId, ImkitChatMessage ctChatMessage){
        this.chatId = chatId;

        this.ctChatMessage = ctChatMessage;
    }
}
