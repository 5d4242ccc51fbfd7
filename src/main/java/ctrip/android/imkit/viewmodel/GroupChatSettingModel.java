/*
 * Holds a group chat's settings. groupId, groupName, groupDescription and userId are final and
 * fixed at construction; the member list, group nickname, top and block flags, and member count
 * can be changed later. Both short constructors chain to the eight-argument one, which stores
 * every value.
 */
package ctrip.android.imkit.viewmodel;

import java.util.List;

public class GroupChatSettingModel {
    private List<ChatSettingViewModel> groupMembers;
    private final String groupId;
    private final String groupName;
    private final String groupDescription;
    private final String userId;
    private String groupNickName;
    private boolean isTop;
    private boolean messageBlock;
    /**
     * Set on its own and never derived from groupMembers, so it can differ from that list's size.
     */
    private int groupMemberCount;

    /**
     * Fills in groupMembers and groupNickName as null and messageBlock as false.
     */
    public GroupChatSettingModel(final String userId, String groupId, String groupName, String groupDescription, int groupMemberCount) {
        this(userId, null, groupId, groupName, groupDescription, null, false, groupMemberCount);
    }


    /**
     * Leaves groupMembers null; setGroupMembers supplies it later.
     */
    public GroupChatSettingModel(final String userId, boolean messageBlock, String groupId, String groupName, String groupDescription, String groupNickName, int groupMemberCount) {
        this(userId, null, groupId, groupName, groupDescription, groupNickName, messageBlock, groupMemberCount);
    }

    /**
     * Stores the list reference as given, so later changes to that list show here. isTop is not a
     * parameter and stays false until setTop.
     */
    public GroupChatSettingModel(final String userId, List<ChatSettingViewModel> groupMembers, String groupId, String groupName, String groupDescription, String groupNickName, boolean messageBlock, int groupMemberCount) {
        this.groupMembers = groupMembers;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.groupNickName = groupNickName;
        this.messageBlock = messageBlock;
        this.userId = userId;
        this.groupMemberCount = groupMemberCount;
    }

    // region setter getter

    public List<ChatSettingViewModel> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<ChatSettingViewModel> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public String getGroupId() {
        return groupId;
    }


    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public boolean isMessageBlock() {
        return messageBlock;
    }

    public void setMessageBlock(boolean messageBlock) {
        this.messageBlock = messageBlock;
    }

    public String getUserId() {
        return userId;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    /**
     * Leaves out userId and groupMemberCount, and prints groupMembers through the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "GroupChatSettingModel{" +
                "groupMembers=" + groupMembers +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupDescription='" + groupDescription + '\'' +
                ", groupNickName='" + groupNickName + '\'' +
                ", isTop='" + isTop + '\'' +
                ", messageBlock=" + messageBlock +
                '}';
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    // endregion
}
