/*
 * Backs a group chat settings screen: it fills a GroupChatSettingModel from the local group,
 * conversation and member stores, shows it, then asks the server for the group's settings and, on
 * success, rebuilds the model from the stores and redraws it on the UI thread. It also handles the
 * mute switch (with a network check and rollback), pinning the conversation, and quitting the
 * group behind a confirmation dialog. setGroupId has to be called before any other method, since
 * every store lookup, request and event uses the groupId field. The model field is shared state
 * that each initGroupInfo call replaces with a new instance.
 */
package ctrip.android.imkit.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.GroupChatSettingContract;
import ctrip.android.imkit.fragment.GroupChatSettingFragment;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.ChatLoginUtil;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.viewmodel.GroupChatSettingModel;
import ctrip.android.imkit.viewmodel.events.DeleteConversationEvent;
import ctrip.android.imkit.viewmodel.events.DisturbSettingEvent;
import ctrip.android.imkit.viewmodel.events.TopConversationEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.ConnectivityUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组设置的presenter实现
 */

public class GroupChatSettingPresenter extends BasePresenter<GroupChatSettingContract.View> implements GroupChatSettingContract.Presenter {

    /**
     * Stays null until loadGroupInfo first runs initGroupInfo, which is why initDisPlayMembers
     * checks it before adding members.
     */
    private GroupChatSettingModel model;
    @NonNull
    private String groupId = null;


    public GroupChatSettingPresenter(GroupChatSettingContract.View view) {
        super(view);
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void messageBlockChanged(final View view, final boolean isBlocked) {

        // With no network, no request is sent: the switch is flipped back to where it was before
        // the user's tap and the view's tag is reset to false, just as the callback path does at
        // the end.
        if(!ConnectivityUtil.isNetworkAvailable(view.getContext().getApplicationContext())){
            Toast.makeText(view.getContext().getApplicationContext(), R.string.please_check_network, Toast.LENGTH_LONG).show();
            mView.setBlockChecked(!isBlocked);
            view.setTag(false);
        }else {
            // The busy indicator turned on here is turned off only inside the callback, after the
            // switch, tag and event have been handled.
            mView.refreshDialog(true);
            CTChatClient.getInstance(null).muteGroup(groupId, isBlocked, new CTChatResultCallBack() {
                @Override
                public void onResult(final ErrorCode errorCode, Object o, Exception e) {
                    // The callback's thread is not assumed, so every view change and the event
                    // post run inside a Runnable on the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the switch goes back to its previous state, and the toast
                            // names the direction that was requested. The DisturbSettingEvent
                            // below is posted on every outcome and carries the resulting value.
                            if (ErrorCode.SUCCESS != errorCode) {
                                mView.setBlockChecked(!isBlocked);
                                Toast.makeText(view.getContext().getApplicationContext(),  isBlocked ? R.string.add_black_fail:R.string.rm_black_fail, Toast.LENGTH_SHORT).show();
                            }else {
                                mView.setBlockChecked(isBlocked);
                            }
                            view.setTag(false);
                            EventBusManager.postOnUiThread(new DisturbSettingEvent(ErrorCode.SUCCESS == errorCode ? isBlocked : !isBlocked,groupId,true));
                            mView.refreshDialog(false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void topBlockChanged(View view, boolean isTop) {
        // Pinning stores the current time in milliseconds as text, and unpinning stores null;
        // initGroupInfo later reads a non-empty top time as pinned. This is a local-only change
        // with no server request.
        String topTime = null;
        if(isTop){
            topTime = String.valueOf(System.currentTimeMillis());
            Constants.addTopConversationID(groupId);
        }else {
            Constants.removeTopConversationID(groupId);
        }
        CTChatConversationDbStore.instance().updateTopTimeForConversationId(groupId,topTime);
        EventBusManager.postOnUiThread(new TopConversationEvent(groupId,isTop));
    }

    @Override
    public void loadGroupInfo() {
        initGroupInfo();
        // The screen is drawn twice: first at once from the local member store, with up to 20
        // active members, and again after the server request for 20 succeeds.
        List<CTChatGroupMember> ctChatGroupMembers = CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId, 20);
        initDisPlayMembers(ctChatGroupMembers);
        refreshView();
        CTChatRequestAPI.getGroupSettingInfo(groupId, 20, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                // The returned object is only checked for null and is never read; on success the
                // data is re-read from the local stores. On failure the first, local rendering
                // stays as it is.
                if(errorCode == ErrorCode.SUCCESS && o != null){
                    // The model and members are rebuilt on the callback's thread, and only
                    // refreshView is posted to the UI thread.
                    initGroupInfo();
                    List<CTChatGroupMember> ctChatGroupMembers = CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId, 20);
                    initDisPlayMembers(ctChatGroupMembers);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
            }
        });
    }

    private void initGroupInfo(){
        CTChatGroupInfo groupInfo = CTChatClient.getInstance(null)
                .getGroupInfo(groupId);
        String userId = ChatLoginUtil.getLoginUid();
        String nickName = AccountUtil.getNickNameUserGroupNoUid(CtripBaseApplication.getInstance()
                .getApplicationContext(),userId,groupId);
        String avatarUrl = null;
        CTConversationInfo conversationInfo = CTChatClient.getInstance(null).getConversation(ConversationType.group_chat, groupId, null);
        // When the group is missing, the name and description default to "" and the member count
        // to 0. When the conversation is missing, the blocked flag defaults to false.
        model = new GroupChatSettingModel(userId, null,groupId,
                groupInfo == null ? "" : groupInfo.getGroupName(),
                groupInfo == null ? "" : groupInfo.getDesc(),
                nickName,
                conversationInfo == null ? false: conversationInfo.getIsBlock(),
                groupInfo == null ? 0: groupInfo.getMemberCount());
        // The conversation counts as pinned only when its top time is non-empty, so both null and
        // "" give false, matching the null that topBlockChanged stores on unpin.
        boolean isTop = conversationInfo == null? false:!TextUtils.isEmpty(conversationInfo.getTopAtTime());
        model.setTop(isTop);
    }

    private void initDisPlayMembers(List<CTChatGroupMember> groupMembers){
        // A null result, from a null or empty member list, leaves the model's member list
        // untouched.
        List<ChatSettingViewModel> models = groupMember2ViewModel(groupMembers);
        if(models != null && model != null){
            model.setGroupMembers(models);
        }
    }

    private void refreshView(){
        mView.showGroupInfo(model);
        mView.showGroupMembers(model);
    }

    @Override
    public String getEncryptUid(String uid) {
        return AccountUtil.encryptUID(uid);
    }

    @Override
    public void exitGroup(View view) {
        final Context context = view.getContext().getApplicationContext();
        // A member with role 1 only gets a toast here; no dialog is shown and no request is sent.
        if (isGroupDirector()) {
            Toast.makeText(context, R.string.group_member_director_can_not_quit, Toast.LENGTH_LONG).show();
        } else {
            // The dialog needs an Activity, so mView is cast to GroupChatSettingFragment; this
            // only works when the view is that fragment. The cancel button has no listener and
            // just closes the dialog.
            new AlertDialog.Builder(((GroupChatSettingFragment)mView).getActivity())
                    .setMessage(context.getResources().getString(R.string.delete_and_exit).toString())
                    .setNegativeButton(context.getResources().getString(R.string.imkit_cancel).toString(), null)
                    .setPositiveButton(context.getResources().getString(R.string.imkit_ok).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CTChatClient.getInstance(null).quitGroup(groupId, new CTChatResultCallBack() {
                                @Override
                                public void onResult(final ErrorCode errorCode, Object o, Exception e) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (errorCode == ErrorCode.SUCCESS) {
                                                // On success the screen is closed first, and then a
                                                // DeleteConversationEvent for this group is posted.
                                                // On failure only a toast is shown.
                                                final DeleteConversationEvent event = new DeleteConversationEvent(groupId);
                                                mView.back();
                                                EventBusManager.post(event);
                                            } else {
                                                Toast.makeText(context, R.string.exit_group_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }).show();
        }
    }

    @Override
    public void jumpChangeNickPage(View view, String nickName, String userId) {
        mView.jumpChangeNickPage(nickName, userId);
    }

    @Override
    public void back(View view) {
        mView.back();
    }

    @Override
    public void memberAvatarClick(ChatSettingViewModel userModel) {
        mView.memberAvatarClick(userModel);
    }

    /**
     * Turns store members into view models and keeps only members whose kick state is 1. It
     * returns null for null or empty input, and an empty list when no member qualifies. A member
     * with role 1 or 2 is marked as leader.
     */
    private List<ChatSettingViewModel> groupMember2ViewModel (List<CTChatGroupMember> list){
        List<ChatSettingViewModel> viewModels = null;
        if(list != null && list.size() > 0){
            viewModels = new ArrayList<>();
            for(final CTChatGroupMember member:list){
                if(member != null && member.getKickState() == 1){
                    ChatSettingViewModel viewModel  = new ChatSettingViewModel(member.getUserId(),member.getPortraitUrl(),member.getNick(),member.getUserRole() == 1, 0);
                    // The current user is matched case-insensitively, so "AbC" matches "abc"; that
                    // entry's avatar is then replaced with the avatar from the login info.
                    if(StringUtil.equals(member.getUserId().toLowerCase(),CommonUtil.getUserId().toLowerCase())){
                        CTLoginInfo loginInfo =  CommonUtil.getCTLoginInfo();
                        viewModel.setUserAvatar(loginInfo.getAvatar());
                    }
                    viewModel.setLeader(member.getUserRole() == 1||member.getUserRole() == 2);
                    viewModel.setUserRole(member.getUserRole());
                    viewModels.add(viewModel);
                }
            }
        }
        return viewModels;
    }

    /**
     * Returns true only when a member record exists for the logged-in user in this group and its
     * role is 1.
     */
    private boolean isGroupDirector(){
        CTChatGroupMember groupMember = CTChatClient.getInstance(null).getGroupMember(groupId, ChatLoginUtil.getLoginUid());
        if(groupMember != null && groupMember.getUserRole() == 1){
            return true;
        }else {
            return false;
        }
    }

}
