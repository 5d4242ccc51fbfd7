package ctrip.android.imlib.framework.chatdb.entity;

/**
 * Chat database row of table GROUP_MEMBER (greenDAO entity).
 */
public class GroupMember {

    private Long id;
    private String conversationID;
    private String userId;
    private String userName;
    private String nickName;
    private String userAvatar;
    private int userRole;
    private int userWeight;
    private String userJoinTime;
    private int kickState;
    private int shield;
    private int isTop;
    private int isShowName;
    private String chatBg;
    private String extend;

    public GroupMember() {
    }

    public GroupMember(Long id, String conversationID, String userId, String userName, String nickName, String userAvatar, int userRole, int userWeight, String userJoinTime, int kickState, int shield, int isTop, int isShowName, String chatBg, String extend) {
        this.id = id;
        this.conversationID = conversationID;
        this.userId = userId;
        this.userName = userName;
        this.nickName = nickName;
        this.userAvatar = userAvatar;
        this.userRole = userRole;
        this.userWeight = userWeight;
        this.userJoinTime = userJoinTime;
        this.kickState = kickState;
        this.shield = shield;
        this.isTop = isTop;
        this.isShowName = isShowName;
        this.chatBg = chatBg;
        this.extend = extend;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getKickState() {
        return kickState;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public int getShield() {
        return shield;
    }

    public void setShield(int shield) {
        this.shield = shield;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsShowName() {
        return isShowName;
    }

    public void setIsShowName(int isShowName) {
        this.isShowName = isShowName;
    }

    public String getChatBg() {
        return chatBg;
    }

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
