/*
 * Holds one member's chat settings: id, avatar, nickname, top and block flags, leader flag,
 * bizType and role. The short constructor chains to the long one. isTop, isLeader and userRole are
 * not set by either constructor and stay false or 0 until their setters run.
 */
package ctrip.android.imkit.viewmodel;

public final class ChatSettingViewModel {
    private String userId;
    private String userAvatar;
    private String userNickName;
    private boolean isTop;
    private boolean isMessageBlock;
    private boolean isLeader;
    private int bizType;
    private int userRole;

    public ChatSettingViewModel(String userId, String userAvatar, String userNickName) {
        // Fills in isMessageBlock as false and bizType as 0.
        this(userId, userAvatar, userNickName, false, 0);
    }

    public ChatSettingViewModel(String userId, String userAvatar, String userNickName, boolean isMessageBlock, int bizType) {
        this.userId = userId;
        this.userAvatar = userAvatar;
        this.userNickName = userNickName;
        this.isMessageBlock = isMessageBlock;
        this.bizType = bizType;
    }

    public void setLeader(boolean leader) {
        isLeader = leader;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserNickName() {
        return userNickName;
    }

    /**
     * Returns isMessageBlock, which starts from the constructor and can change through
     * setMessageBlock.
     */
    public boolean getMessageBlock() {
        return isMessageBlock;
    }

    public void setMessageBlock(boolean messageBlock) {
        isMessageBlock = messageBlock;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }


    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
