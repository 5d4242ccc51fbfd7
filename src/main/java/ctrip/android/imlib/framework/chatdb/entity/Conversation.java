package ctrip.android.imlib.framework.chatdb.entity;

/**
 * Chat database row of table CONVERSATION (greenDAO entity).
 */
public class Conversation {

    private Long id;
    private String conversationID;
    private int chatType;
    private String name;
    private String avatar;
    private int bizType;
    private boolean isBlock;
    private String createAt;
    private String updateAt;
    private String lastMsg;
    private String lastMsgAt;
    private String lastServerMsgId;
    private String msgIdSyncAt;
    private String msgSyncAt;
    private String topAtTime;

    public Conversation() {
    }

    public Conversation(Long id, String conversationID, int chatType, String name, String avatar, int bizType, boolean isBlock, String createAt, String updateAt, String lastMsg, String lastMsgAt, String lastServerMsgId, String msgIdSyncAt, String msgSyncAt, String topAtTime) {
        this.id = id;
        this.conversationID = conversationID;
        this.chatType = chatType;
        this.name = name;
        this.avatar = avatar;
        this.bizType = bizType;
        this.isBlock = isBlock;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.lastMsg = lastMsg;
        this.lastMsgAt = lastMsgAt;
        this.lastServerMsgId = lastServerMsgId;
        this.msgIdSyncAt = msgIdSyncAt;
        this.msgSyncAt = msgSyncAt;
        this.topAtTime = topAtTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public boolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getLastMsgAt() {
        return lastMsgAt;
    }

    public void setLastMsgAt(String lastMsgAt) {
        this.lastMsgAt = lastMsgAt;
    }

    public String getLastServerMsgId() {
        return lastServerMsgId;
    }

    public void setLastServerMsgId(String lastServerMsgId) {
        this.lastServerMsgId = lastServerMsgId;
    }

    public String getMsgIdSyncAt() {
        return msgIdSyncAt;
    }

    public void setMsgIdSyncAt(String msgIdSyncAt) {
        this.msgIdSyncAt = msgIdSyncAt;
    }

    public String getMsgSyncAt() {
        return msgSyncAt;
    }

    public void setMsgSyncAt(String msgSyncAt) {
        this.msgSyncAt = msgSyncAt;
    }

    public String getTopAtTime() {
        return topAtTime;
    }

    public void setTopAtTime(String topAtTime) {
        this.topAtTime = topAtTime;
    }

}
