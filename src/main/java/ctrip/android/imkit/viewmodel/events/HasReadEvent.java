/*
 * Carries only the chat id, which the constructor receives as id.
 */
package ctrip.android.imkit.viewmodel.events;

/**
 * 标记会话已读事件
 *
 */
public class HasReadEvent {

    public String chatId;

    public HasReadEvent(String id) {
        this.chatId = id;
    }
}
