/*
 * Holds one conversation-list entry: ids, titles, avatar, times, flags, the last message and extra
 * string fields. Two entries are equal when their partnerId matches, ignoring case. compareTo puts
 * partners listed in Constants.mTops first, then sorts by lastActivityTime, newest first. clone is
 * a shallow Object.clone, so the Drawable and the opStatus are shared with the copy.
 */
package ctrip.android.imkit.viewmodel;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import ctrip.android.imkit.utils.Constants;
import ctrip.android.imlib.utils.StringUtils;

public class ChatListModel implements Cloneable, Comparable<ChatListModel> {
    private String ownerId;
    private String partnerId;
    private String type;
    private String title;
    private String nickName;
    private String avatarUrl;
    private String createTime;
    /**
     * Kept as a string; compareTo turns it into a number with StringUtils.toLong.
     */
    private String lastActivityTime;
    /**
     * compareTo never reads this flag; pinning there comes only from Constants.mTops.
     */
    private boolean isTop;
    private boolean isBlock;
    private boolean remindMe;
    /**
     * True unless setNeedSender changes it.
     */
    private boolean needSender = true;
    private int unReadCount;
    private String message;
    private String threadId;
    private String threadLinkUrl;
    private String threadSubTitle;
    private Drawable avatarDra;
    /**
     * These string fields start as "" rather than null, and msgID starts at 0.
     */
    private String trace_code = "";
    private String serviceTitle = "";
    private String batchCode = "";
    private String requestID = "";
    private String bizType = "";
    private String linkUrl = "";
    private long msgID = 0;
    private int conversationBizType;

    private String postTime = "";

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadLinkUrl() {
        return threadLinkUrl;
    }

    public void setThreadLinkUrl(String threadLinkUrl) {
        this.threadLinkUrl = threadLinkUrl;
    }

    public String getThreadSubTitle() {
        return threadSubTitle;
    }

    public void setThreadSubTitle(String threadSubTitle) {
        // A non-empty value is wrapped in parentheses, so "abc" is stored as "(abc)". A value that
        // is already wrapped gets wrapped again, and null or "" is stored as given.
        if (!TextUtils.isEmpty(threadSubTitle))
            threadSubTitle = "(" + threadSubTitle + ")";
        this.threadSubTitle = threadSubTitle;
    }

    @Override
    public boolean equals(Object o) {
        // Needs a non-null partnerId on this object. For objects that are not ChatListModel it
        // falls back to Object identity.
        if (o instanceof ChatListModel) {
            ChatListModel info = (ChatListModel) o;
            return this.getPartnerId().equalsIgnoreCase(info.getPartnerId());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public ChatListModel clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone makes a field-by-field shallow copy. The
        // catch would only matter if that failed, in which case null is returned.
        ChatListModel clone = null;
        try {
            clone = (ChatListModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;

    }

    /**
     * An entry counts as pinned when its partnerId is contained in the shared Constants.mTops
     * collection.
     */
    private boolean isTopMsg(ChatListModel msg) {
        return Constants.mTops.contains(msg.getPartnerId());
    }

    /**
     * Both pinned, or neither pinned: the later time comes first, so 200 against 100 gives -1 and
     * equal times give 0. This pinned and the other not gives -1.
     */
    @Override
    public int compareTo(ChatListModel another) {
        long sendTime = StringUtils.toLong(this.lastActivityTime);
        long anotherSendTime = StringUtils.toLong(another.lastActivityTime);
        if (isTopMsg(this)) {
            if (isTopMsg(another)) {
                return (sendTime >= anotherSendTime) ? ((sendTime > anotherSendTime) ? -1 : 0) : 1;
            } else if (!isTopMsg(another)) {
                return -1;
            }
        } else if (!isTopMsg(another)) {
            return (sendTime >= anotherSendTime) ? ((sendTime > anotherSendTime) ? -1 : 0) : 1;
        }

        // Reached only when this entry is not pinned and the other one is.
        return 1;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isRemindMe() {
        return remindMe;
    }

    public void setRemindMe(boolean remindMe) {
        this.remindMe = remindMe;
    }

    public boolean isNeedSender() {
        return needSender;
    }

    public void setNeedSender(boolean needSender) {
        this.needSender = needSender;
    }

    public String getTrace_code() {
        return trace_code;
    }

    public void setTrace_code(String trace_code) {
        this.trace_code = trace_code;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public int getConversationBizType() {
        return conversationBizType;
    }

    public void setConversationBizType(int conversationBizType) {
        this.conversationBizType = conversationBizType;
    }

    /**
     * Stays null until setOpStatus is called.
     */
    private ChatOPStatus opStatus;

    public ChatOPStatus getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(ChatOPStatus opStatus) {
        this.opStatus = opStatus;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public Drawable getAvatarDra() {
        return avatarDra;
    }

    public void setAvatarDra(Drawable avatarDra) {
        this.avatarDra = avatarDra;
    }
}
