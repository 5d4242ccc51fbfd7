/*
 * Stores a block flag, a chat id and whether that id names a group chat, all set in the
 * constructor.
 */
package ctrip.android.imkit.viewmodel.events;

public class DisturbSettingEvent {
    public boolean isBlock;

    public String chatId;

    public boolean isGroupChat;

    public DisturbSettingEvent(boolean isBlock, String chatId, boolean isGroupChat){
        this.isBlock = isBlock;
        this.chatId = chatId;
        this.isGroupChat = isGroupChat;
    }
}
