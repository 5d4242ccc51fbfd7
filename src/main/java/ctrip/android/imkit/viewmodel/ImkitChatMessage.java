/*
 * Wraps a library chat message with display data the base type lacks: the sender's user info and
 * two flags, one for leader status and one for group chat. parse builds a new instance by copying
 * sixteen message attributes from any CTChatMessage through its getters and setters. copy simply
 * delegates to parse, so both give the same result.
 */
package ctrip.android.imkit.viewmodel;

import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imlib.service.CTChatMessage;

public class ImkitChatMessage extends CTChatMessage {
    /**
     * Null until setUserInfo is called. parse and copy never set it, even when the source is
     * already an ImkitChatMessage.
     */
    private ChatUserManager.ChatUserInfo userInfo;

    private boolean isLeader;
    private boolean isGroupChat;

    public void setUserInfo(ChatUserManager.ChatUserInfo userInfo){
        this.userInfo = userInfo;
    }

    public ChatUserManager.ChatUserInfo getUserInfo(){
        return this.userInfo;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public void setLeader(boolean leader) {
        isLeader = leader;
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    public void setGroupChat(boolean groupChat) {
        isGroupChat = groupChat;
    }

    /**
     * Fields outside these sixteen setters keep their defaults on the new object, so both flags
     * start as false. A null o throws on the first getter call.
     */
    public static ImkitChatMessage parse(CTChatMessage o){
        ImkitChatMessage message = new ImkitChatMessage();
        message.setId(o.getId());
        message.setSendStatus(o.getSendStatus());
        message.setReceivedTime(o.getReceivedTime());
        message.setContent(o.getContent());
        message.setConversationType(o.getConversationType());
        message.setExtend(o.getExtend());
        message.setLocalId(o.getLocalId());
        message.setMessageDirection(o.getMessageDirection());
        message.setMessageId(o.getMessageId());
        message.setPartnerJId(o.getPartnerJId());
        message.setPlayStatus(o.getPlayStatus());
        message.setReceivedStatus(o.getReceivedStatus());
        message.setSenderJId(o.getSenderJId());
        message.setThreadId(o.getThreadId());
        message.setSentTime(o.getSentTime());
        message.setBizType(o.getBizType());
        return  message;
    }

    public static ImkitChatMessage copy(CTChatMessage o){
        ImkitChatMessage message = parse(o);

        return  message;
    }

    @Override
    public boolean equals(Object o) {
        // A reference match returns true at once. Any other object is judged by the base class
        // equality.
        return o == this ? true : super.equals(o);
    }
}
