/*
 * Extends the group chat settings screen with a share row, a guarded exit-group flow and
 * role-dependent handling of taps on member avatars. onCreateView keeps the inflater and container
 * so that onActivityCreated can inflate the share row into the inherited settings card. The group
 * id and its info are then read from the arguments and the "ct_chat" client, and the click
 * handlers share them. Exiting asks for confirmation, then sends a request; on success it deletes
 * local conversation data and finishes the activity with result 1002. A tap on a member with role
 * 2 first requests a URL to open and otherwise falls back to the in-app user page.
 */
package ctrip.android.tour.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.fragment.GroupChatSettingFragment;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.GetAdvisorSummaryListByUidsSend;
import ctrip.android.tour.sender.im.VtmImHomeApplyExitGroupSend;
import ctrip.business.chat.CTChatClientProxy;

public class CTChatSettingFragment extends GroupChatSettingFragment {

    private LayoutInflater inflater;
    private ViewGroup container;
    private View conversationView;
    private String groupId;
    private CTChatGroupInfo ctChatGroupInfo;

    /**
     * Stores the group id under "group_id", the key that onActivityCreated reads back; the
     * fragment is returned as the superclass type.
     */
    public static GroupChatSettingFragment newInstance(String groupId) {

        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        CTChatSettingFragment fragment = new CTChatSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so addShareItem can inflate its layout later, outside onCreateView.
        this.inflater = inflater;
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // addShareItem runs before groupId and ctChatGroupInfo are set; this works because its
        // click handler reads both fields only when the row is tapped.
        addShareItem();
        // Relies on the arguments that newInstance sets.
        groupId = getArguments().getString("group_id");
        // This can be null when the client has no info for the id; the share click then does
        // nothing.
        ctChatGroupInfo = CTChatClientProxy.getInstance("ct_chat").getGroupInfo(groupId);
    }

    private void addShareItem() {
        /** 群组分享 */
        group_setting_card.setVisibility(View.VISIBLE);
        // Inflated with attachToRoot false, then added explicitly so the card can give it
        // full-width, wrap-content layout params.
        conversationView = inflater.inflate(R.layout.cttour_chat_ctgroup_set_shareitem, container, false);
        group_setting_card.addView(conversationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout cttour_chat_setting_share_layout = (LinearLayout) group_setting_card.findViewById(R.id.cttour_chat_setting_share_layout);
        cttour_chat_setting_share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group info is read at click time, so taps are ignored while it is unknown.
                if (ctChatGroupInfo == null)
                    return;
                String textTitle = ctChatGroupInfo.getGroupName();
                String textDesc = ctChatGroupInfo.getDesc();
                String urlAvatar = ctChatGroupInfo.getPortraitUri();
                TourConfig instance = TourConfig.getInstance();
                // The join link is the environment's H5 base URL followed by the join path and the
                // group id, so for group "42" it ends in "joinGroup?gid=42".
                String clickUrl = instance.GetEnvH5URL() + "vacations/vtm/joinGroup?gid=" + groupId;
                System.out.println("clickUrl----------->" + clickUrl);
                // Any exception while building or starting the share activity is only printed, and
                // the screen stays as it is.
                try {
                    Intent i = new Intent(getActivity(), LatestActivity.class);
                    i.putExtra("type", "groupname");
                    i.putExtra("textTitle", textTitle);
                    i.putExtra("textDesc", textDesc);
                    i.putExtra("urlAvatar", urlAvatar);
                    i.putExtra("clickUrl", clickUrl);
                    i.putExtra("idname", groupId);
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void back() {
        getActivity().finish();
    }

    @Override
    public void exitGroup(final View view) {
        // Returns early when detached, because both the toast and the dialog need the activity.
        if (getActivity() == null) {
            return;
        }
        // A member with role 1 cannot leave; a toast says so and no request is sent.
        if (isGroupDirector()) {
            Toast.makeText(getActivity(), R.string.cttour_chat_group_member_director_can_not_quit, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.cttour_chat_chat_group_exit).toString())
                .setNegativeButton(getResources().getString(R.string.cttour_chat_chat_cancel).toString(), null)
                .setPositiveButton(getResources().getString(R.string.cttour_chat_chat_commit).toString(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The exit request is sent only after the positive button; the
                                // negative button just dismisses the dialog.
                                VtmImHomeApplyExitGroupSend exitGroup = VtmImHomeApplyExitGroupSend.getInstance(groupId);
                                exitGroup.Send(new BaseSend.CallBackObject() {
                                    @Override
                                    public void CallbackFunction(boolean isSuccessful, Object objectBody) {
                                        // On success the group's local conversation data is
                                        // deleted before the activity finishes, and result code
                                        // 1002 goes back to whoever started that activity.
                                        if (isSuccessful) {
                                            CTChatClient.getInstance("ct_chat").deleteConversationLocalData(groupId);
                                            Activity activity = getActivity();
                                            // The callback can arrive after the fragment has been
                                            // detached, so the activity is checked again.
                                            if (activity != null) {
                                                activity.setResult(1002);
                                                activity.finish();
                                            }
                                        } else {
                                            // The failure toast is posted through the view, so it
                                            // is shown on the thread that owns that view whatever
                                            // thread calls back.
                                            toastDelConFail(view);
                                        }
                                    }
                                });
                            }
                        }).show();
    }

    private boolean isGroupDirector() {
        // Looks up the current login uid's membership in this group; a null member counts as not
        // director.
        CTChatGroupMember groupMember = CTChatClientProxy.getInstance("ct_chat").getGroupMember(groupId, ChatLoginUtil.getLoginUid());
        return groupMember != null && groupMember.getUserRole() == 1;
    }

    private void toastDelConFail(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.cttour_chat_exit_group_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void memberAvatarClick(final ChatSettingViewModel userModel) {
        // The role decides the path: members with role 2 get an extra lookup, while other roles
        // and non-members go straight to goOnAvatarClick.
        CTChatGroupMember ctChatGroupMember = CTChatClientProxy.getInstance("ct_chat").getGroupMember(groupId, userModel.getUserId());
        if (ctChatGroupMember != null) {
            if (ctChatGroupMember.getUserRole() == 2) {
                GetAdvisorSummaryListByUidsSend send = GetAdvisorSummaryListByUidsSend.getInstance(userModel.getUserId());
                send.Send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean isSuccessful, final Object objectBody) {
                        // Checked first because the response may arrive after the fragment has
                        // been detached.
                        if (getActivity() == null) {
                            return;
                        }
                        if (objectBody != null) {// open the URL returned for this member
                            // Opening the page touches the UI, so it is moved onto the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CtripH5Manager.openUrl(getActivity(), objectBody.toString(), null);
                                }
                            });
                        } else {
                            // isSuccessful is not checked; a null body, whatever the outcome,
                            // falls back to the regular user page.
                            goOnAvatarClick(groupId, userModel);
                        }
                    }
                });
            } else {
                goOnAvatarClick(groupId, userModel);
            }
        } else {//不属于组群成员，无法获取
            goOnAvatarClick(groupId, userModel);
        }
    }

    private void goOnAvatarClick(String groupId, ChatSettingViewModel userModel) {
        String senderJId = userModel.getUserId();
        // A tap on a member with no user id does nothing.
        if (TextUtils.isEmpty(senderJId)) {
            return;
        }
        // The user's own avatar (ids compared ignoring case) opens the self page with no id or
        // group. Others pass their id, the group and bizType as a string, so bizType 5 becomes
        // "5".
        if (senderJId.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
            ChatJumpToH5Util.jumpUserChatPage(getActivity(), null, null, "self");
        else
            ChatJumpToH5Util.jumpUserChatPage(getActivity(), senderJId, groupId, userModel.getBizType() + "", "other");
    }
}
