package ctrip.android.imlib.framework.chatdb.entity;

/**
 * Chat database row of table MESSAGE (greenDAO entity).
 */
public class Message {

    private Long id;
    private String messageID;
    private String localID;
    private String conversationID;
    private String msgFrom;
    private String msgTo;
    private String msgType;
    private String msgBody;
    private String threadID;
    private int bizType;
    private int ioType;
    private int isRead;
    private int status;
    private int delFlag;
    private int needSync;
    private int receiptStatus;
    private long receiptTime;
    private long timestamp;
    private String mediaOriginPath;

    public Message() {
    }

    public Message(Long id, String messageID, String localID, String conversationID, String msgFrom, String msgTo, String msgType, String msgBody, String threadID, int bizType, int ioType, int isRead, int status, int delFlag, int needSync, int receiptStatus, long receiptTime, long timestamp, String mediaOriginPath) {
        this.id = id;
        this.messageID = messageID;
        this.localID = localID;
        this.conversationID = conversationID;
        this.msgFrom = msgFrom;
        this.msgTo = msgTo;
        this.msgType = msgType;
        this.msgBody = msgBody;
        this.threadID = threadID;
        this.bizType = bizType;
        this.ioType = ioType;
        this.isRead = isRead;
        this.status = status;
        this.delFlag = delFlag;
        this.needSync = needSync;
        this.receiptStatus = receiptStatus;
        this.receiptTime = receiptTime;
        this.timestamp = timestamp;
        this.mediaOriginPath = mediaOriginPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMediaOriginPath() {
        return mediaOriginPath;
    }

    public void setMediaOriginPath(String mediaOriginPath) {
        this.mediaOriginPath = mediaOriginPath;
    }

}
