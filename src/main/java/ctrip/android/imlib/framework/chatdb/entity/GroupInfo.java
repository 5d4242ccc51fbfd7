package ctrip.android.imlib.framework.chatdb.entity;

/**
 * Chat database row of table GROUP_INFO (greenDAO entity).
 */
public class GroupInfo {

    private Long id;
    private String conversationID;
    private String groupName;
    private String groupType;
    private String groupAvatar;
    private int memberCount;
    private String summary;
    private String bulletin;
    private String bulletinTitle;
    private String extend;
    private int isPush;

    public GroupInfo() {
    }

    public GroupInfo(Long id, String conversationID, String groupName, String groupType, String groupAvatar, int memberCount, String summary, String bulletin, String bulletinTitle, String extend, int isPush) {
        this.id = id;
        this.conversationID = conversationID;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupAvatar = groupAvatar;
        this.memberCount = memberCount;
        this.summary = summary;
        this.bulletin = bulletin;
        this.bulletinTitle = bulletinTitle;
        this.extend = extend;
        this.isPush = isPush;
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getBulletinTitle() {
        return bulletinTitle;
    }

    public void setBulletinTitle(String bulletinTitle) {
        this.bulletinTitle = bulletinTitle;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

}
