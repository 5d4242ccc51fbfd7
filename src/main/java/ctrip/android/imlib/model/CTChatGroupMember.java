/*
 * Parcelable record of one member within a group: user id, group nickname, avatar, group id,
 * message-block, name-display and pinned flags, chat background, membership state, role, join
 * time, sort weight and an extension string. Unlike the other models it writes its thirteen fields
 * directly with Parcel.writeString and writeInt. CREATOR reads them back in the same order and
 * assigns the private fields of a new instance directly. A field added to one side must go in at
 * the same position on the other, or every later value is misread.
 */
package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *   群组成员
 */
public class CTChatGroupMember implements Parcelable{ 

    /**
     * 用户id
     */
    private String userId;
    /**
     * 群备注
     */
    private String nick;
    /**
     * 头像
     */
    private String portraitUrl;
    /**
     * 群id
     */
    private String groupId;
    /**
     * 消息是否屏蔽
     */
    private int msgBlock;
    /**
     * 是否显示群成员名称
     */
    private int showMemberName;
    /**
     * 是否置顶
     */
    private int isTop;
    /**
     * 聊天背景
     */
    private String chatBackGround;
    /**
     * 群成员状态
     */
    private int kickState;
    /**
     * 群成员角色
     */
    private int userRole;
    /**
     * 用户入群时间
     */
    private String userJoinTime;
    /**
     * 用户权重
     */
    private int userWeight;
    /**
     * 扩展字段
     */
    private String extend;

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getMsgBlock() {
        return msgBlock;
    }

    /**
     * No range check; any int is kept and sent through the parcel as is.
     */
    public void setMsgBlock(int msgBlock) {
        this.msgBlock = msgBlock;
    }

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getChatBackGround() {
        return chatBackGround;
    }

    public void setChatBackGround(String chatBackGround) {
        this.chatBackGround = chatBackGround;
    }

    public int getKickState() {
        return kickState;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public int getUserRole() {
        return userRole;
    }

    /**
     * Stored as given with no validation of the role value.
     */
    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    /**
     * Join time is kept as text, not as a number.
     */
    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(portraitUrl);
        dest.writeString(groupId);
        dest.writeInt(msgBlock);
        dest.writeInt(showMemberName);
        dest.writeInt(isTop);
        dest.writeString(chatBackGround);
        dest.writeInt(kickState);
        dest.writeInt(userRole);
        dest.writeString(userJoinTime);
        dest.writeInt(userWeight);
        dest.writeString(extend);
    }

    /**
     * The anonymous Creator is nested in this class, so it can assign private fields directly
     * without setters.
     */
    public static final Parcelable.Creator<CTChatGroupMember> CREATOR = new Creator<CTChatGroupMember>() {

        public CTChatGroupMember createFromParcel(Parcel source) {
            // Starts from the no-arg constructor so every field is set explicitly from the parcel,
            // in write order.
            CTChatGroupMember groupMember = new CTChatGroupMember();
            groupMember.userId = source.readString();
            groupMember.nick = source.readString();
            groupMember.portraitUrl = source.readString();
            groupMember.groupId = source.readString();
            groupMember.msgBlock = source.readInt();
            groupMember.showMemberName = source.readInt();
            groupMember.isTop = source.readInt();
            groupMember.chatBackGround = source.readString();
            groupMember.kickState = source.readInt();
            groupMember.userRole = source.readInt();
            groupMember.userJoinTime = source.readString();
            groupMember.userWeight = source.readInt();
            groupMember.extend = source.readString();
            return groupMember;
        }

        // Returns an array of nulls for the Parcelable framework to fill.
        public CTChatGroupMember[] newArray(int size) {
            return new CTChatGroupMember[size];
        }
    };

}
