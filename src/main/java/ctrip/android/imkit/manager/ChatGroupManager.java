package ctrip.android.imkit.manager;

import android.content.Context;

import ctrip.android.imkit.viewmodel.events.LoadGroupMemberEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.utils.SharedPreferencesUtil;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class ChatGroupManager extends BaseBizManager {

    private static ChatGroupManager instance;

    public static ChatGroupManager instance() {
        if(instance == null) {
            instance = new ChatGroupManager();
        }

        return instance;
    }


    /**
     * get group info by gid.
     *
     * @return the info of the group.
     * */
    public CTChatGroupInfo getGroupInfoByUID(String gid) {
        // Looks the group up through the client keyed "im", not the bizCode client from
        // getCtChatClient().
        CTChatGroupInfo groupInfo = CTChatClient.getInstance("im").getGroupInfo(gid);
        return groupInfo;
    }


    /**
     * list group member by gid.
     *
     * @param  gid the id of the group to list.
     * */
    public void loadGroupMembers(final String gid) {

        // Requests at most 1000 active members for the group.
        CTChatClient.getInstance("im").getActivityGroupMembers(gid, 1000, new CTChatResultCallBack<List<CTChatGroupMember>>() {
            @Override
            public void onResult(ErrorCode errorCode, List<CTChatGroupMember> members, Exception e) {
                // The members argument is not used. Both the success and failure events carry the
                // list read from the local store, capped at 1000.
                List<CTChatGroupMember> chatGroupMembers = CTChatGroupMemberDbStore.instance().activityMembersForGroupId(gid,1000);
                if(errorCode == ErrorCode.SUCCESS) {
                    EventBusManager.postOnUiThread(new LoadGroupMemberEvent(true,chatGroupMembers));
                    return;
                }
                EventBusManager.postOnUiThread(new LoadGroupMemberEvent(false,chatGroupMembers));
            }

        });
    }


    /**
     * get the user id of the group owner (the member with role 1).
     *
     * @return the user id of the group owner, or null if not found.
     * */
    public static String parseGroupDirector(final Context context, final String gid) {

        // Role 1 marks the owner. Returns null when no member has that role.
        CTChatGroupMember groupMember = CTChatClient.getInstance("").getGroupMemberForRole(gid, 1);
        if(groupMember != null) {
            return groupMember.getUserId();
        }

        return null;
    }

    /**
     * 保存群公告内容以及关闭状态到本地.
     *
     * @param groupId    群Id.
     * @param notice     群公告.
     * @param closeStatus 公告关闭状态(true为关闭).
     * 说明：缓存内容有两个key，一个用来保存群公告内容，另外一个用来保存群公告关闭状态，每次拉取新的群公告对比之前保存的群公告内容，如果不同，则显示群公告，反之，根据上次群公告显示状态来决定当前群公告状态；
     */
    public void saveGroupNotice(String groupId, String notice, boolean closeStatus) {
        // Saves nothing when groupId or notice is empty. For groupId "g1" the keys are "g1_NOTICE"
        // and "g1_NOTICE_CLOSE_STATUS".
        if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(notice)) {
            SharedPreferencesUtil.putCPString(groupId + "_NOTICE", notice);
            SharedPreferencesUtil.putCPBoolean(groupId + "_NOTICE_CLOSE_STATUS", closeStatus);
        }
    }


    /**
     * 判断群公告是否显示.
     *
     * @param groupId 群Id.
     * @param notice  最新的群公告.
     * @return 群公告是否显示.
     * 说明：缓存内容有两个key，一个用来保存群公告内容，另外一个用来保存群公告关闭状态，每次拉取新的群公告对比之前保存的群公告内容，如果不同，则显示群公告，反之，根据上次群公告显示状态来决定当前群公告状态；
     */
    public boolean needShowGroupNotice(String groupId, String notice) {
        // The stored text defaults to "", so the first non-empty notice always differs and is
        // shown.
        String localGroupNotice = SharedPreferencesUtil.getCPString(groupId + "_NOTICE", "");
        if (!StringUtil.equals(localGroupNotice, notice)) {
            // The text is updated and the close flag is reset to open, and the next call with
            // this same notice reads that flag.
            SharedPreferencesUtil.putCPString(groupId + "_NOTICE", notice);
            SharedPreferencesUtil.putCPBoolean(groupId + "_NOTICE_CLOSE_STATUS", false);
            return true;
        } else {
            //群公告关闭状态（true为关闭）
            boolean closeStatus = SharedPreferencesUtil.getCPBoolean(
                    groupId + "_NOTICE_CLOSE_STATUS", false);
            // The flag defaults to false, so a notice that was never closed is shown.
            return !closeStatus;
        }
    }


}
