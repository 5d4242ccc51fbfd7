package ctrip.android.imlib.model;

import ctrip.android.imlib.service.CTChatMessage;

/**
 * A conversation (single, group or message center) with its last message and unread count.
 */
public class CTConversationInfo implements Comparable<CTConversationInfo>, Cloneable {

    private String id;
    private String partnerId;
    private String ownerId;
    private String type;
    private String title;
    private String avatarUrl;
    private int bizType;
    private boolean isBlock;
    private String createTime;
    private String updateAt;
    private String lastActivityTime;
    private String lastServerMsgId;
    private String msgIdSyncAt;
    private String msgSyncAt;
    private String topAtTime;
    private int unReadCount;
    private CTChatMessage chatMessage;
    private CTChatThreadInfo messageThreadInfo;

    public CTConversationInfo() {
    }

    /**
     * Pinned conversations first (latest pin first), then by last activity, newest first.
     */
    @Override
    public int compareTo(CTConversationInfo another) {
        long top = toLong(topAtTime);
        long anotherTop = toLong(another.topAtTime);
        if (top != anotherTop) {
            return top > anotherTop ? -1 : 1;
        }
        long time = toLong(lastActivityTime);
        long anotherTime = toLong(another.lastActivityTime);
        return time == anotherTime ? 0 : (time > anotherTime ? -1 : 1);
    }

    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public CTConversationInfo clone() throws CloneNotSupportedException {
        return (CTConversationInfo) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CTConversationInfo)) {
            return false;
        }
        String other = ((CTConversationInfo) o).partnerId;
        return partnerId == null ? other == null : partnerId.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return partnerId == null ? 0 : partnerId.toLowerCase().hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The database row id. */
    public void setId(Long id) {
        this.id = id == null ? null : String.valueOf(id);
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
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

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public CTChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(CTChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public CTChatThreadInfo getMessageThreadInfo() {
        return messageThreadInfo;
    }

    public void setMessageThreadInfo(CTChatThreadInfo messageThreadInfo) {
        this.messageThreadInfo = messageThreadInfo;
    }

}
