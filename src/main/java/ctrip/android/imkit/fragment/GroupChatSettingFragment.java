/*
 * Shows and edits the settings of one group chat: the name, the description, the user's nickname
 * in the group, the message-block and pin switches, a grid of members and an exit button. The
 * group id comes in through the arguments and is passed to the presenter in onCreate. Each
 * onResume asks the presenter to load group info, and the presenter fills the screen through
 * showGroupInfo and showGroupMembers. Taps go to the presenter, which answers through view methods
 * such as jumpChangeNickPage, refreshDialog and setBlockChecked. The fragment listens on the event
 * bus from onCreateView until onDestroyView, for member picks and nickname updates.
 */
package ctrip.android.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.adapter.GroupChatSettingAdapter;
import ctrip.android.imkit.contract.GroupChatSettingContract;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.presenter.GroupChatSettingPresenter;
import ctrip.android.imkit.utils.InputMethodUtils;
import ctrip.android.imkit.utils.StringUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.viewmodel.GroupChatSettingModel;
import ctrip.android.imkit.viewmodel.events.ChooseGroupMemberEvent;
import ctrip.android.imkit.viewmodel.events.UpdateGroupUserNickEvent;
import ctrip.android.imkit.widget.FullGridLayoutManager;
import ctrip.android.imkit.widget.ImkitSwitch;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * FileName: GroupChatSettingFragment
 * Description:群聊设置
 */
public class GroupChatSettingFragment extends BasePresenterFragment<GroupChatSettingContract.Presenter>
        implements GroupChatSettingContract.View {

    /**
     * Request id handed to the member picker; onChooseMembersEvent acts only on events that carry
     * it back, so picks made for other screens are ignored.
     */
    public final static String CHOOSE_GROUP_TAG_GROUP_ID = "choose_for_group_setting";
    /**
     * Argument key that newInstance writes the group id under and onCreate reads it back from.
     */
    public final static String BUNDLE_TAG_GROUP_ID = "group_id";

    protected LinearLayout group_setting_card;
    private View mRootView;
    private GroupChatSettingAdapter mMembersAdapter;
    private RecyclerView mUserInfoRecycler;
    private TextView mSettingTitle;
    private TextView mGroupName;
    private TextView mGroupDescription;
    private LinearLayout mNickNameLayout;
    private TextView mNickName;
    private ImkitSwitch mBlock;
    private ImkitSwitch mTop;
    private Button mExit;
    private TextView mAllMemberText;
    private LoadingDialogFragment mDialog;
    /**
     * Set in onCreate only when arguments exist; newInstance always supplies them.
     */
    @NonNull private String groupId;

    /**
     * Puts the group id in the arguments rather than a field, so it survives when the system
     * recreates the fragment.
     */
    public static GroupChatSettingFragment newInstance(String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG_GROUP_ID, groupId);
        GroupChatSettingFragment fragment = new GroupChatSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected GroupChatSettingContract.Presenter createPresenter() {
        return new GroupChatSettingPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString(BUNDLE_TAG_GROUP_ID);
            // The presenter must hold the id before onResume triggers loadGroupInfo.
            mPresenter.setGroupId(groupId);
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.imkit_fragment_group_setting, container, false);
        setupGroupMembersView(container.getContext().getApplicationContext());
        // Registered here and unregistered in onDestroyView, so subscriptions last exactly as long
        // as the view.
        EventBusManager.register(this);
        mRootView.setFitsSystemWindows(true);
        return mRootView;
    }

    public void setupGroupMembersView(Context context) {
        mRootView.findViewById(R.id.group_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.back(v);
            }
        });
        mUserInfoRecycler = mRootView.findViewById(R.id.rv_user_info);
        mSettingTitle = mRootView.findViewById(R.id.group_setting_title);
        mAllMemberText = mRootView.findViewById(R.id.group_setting_all_text);
        mGroupName = mRootView.findViewById(R.id.tv_group_name);
        mGroupDescription = mRootView.findViewById(R.id.tv_group_description);
        mNickNameLayout = mRootView.findViewById(R.id.group_setting_nick_name_layout);
        mNickName = mRootView.findViewById(R.id.tv_my_group_nickname);
        mBlock = mRootView.findViewById(R.id.sc_message_block);
        mTop = mRootView.findViewById(R.id.sc_conversation_top);
        mExit = mRootView.findViewById(R.id.btn_exit_group);
        group_setting_card = mRootView.findViewById(R.id.group_setting_card);
        // Four members per row.
        mUserInfoRecycler.setLayoutManager(new FullGridLayoutManager(context, 4));
        mMembersAdapter = new GroupChatSettingAdapter(mPresenter);
        mUserInfoRecycler.setAdapter(mMembersAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen reloads after returning from the nickname or
        // member-list pages.
        mPresenter.loadGroupInfo();
    }

    @Override
    public void showGroupInfo(final GroupChatSettingModel model) {
        // Returns early when detached, because getResources below needs an attached fragment.
        if (getActivity() == null) return;
        int groupCount = model.getGroupMemberCount();
        // The title gets the member count in parentheses: with 5 members, the string resource
        // followed by "(5)".
        mSettingTitle.setText(getResources().getText(R.string.chat_message_with_count) + "("
                + groupCount + ")");
        mAllMemberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle uses full-width parentheses, and the count is read from the model
                // when the link is tapped.
                addFragment(ChooseGroupMemberFragment.newInstance(groupId,
                        getResources().getText(R.string.all_group_members) + "（" + model.getGroupMemberCount() + "）",
                        CHOOSE_GROUP_TAG_GROUP_ID));
            }
        });
        // The "all members" link appears only above 20 members: 21 shows it, 20 hides it.
        mAllMemberText.setVisibility(model.getGroupMemberCount() > 20 ? View.VISIBLE : View.GONE);
        // An empty group name falls back to the presenter's encrypted form of the group id.
        mGroupName.setText(StringUtils.isEmpty(model.getGroupName()) ? mPresenter.getEncryptUid(model.getGroupId())
                : model.getGroupName());
        mGroupDescription.setText(model.getGroupDescription());
        mNickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpChangeNickPage(v, model.getGroupNickName(), model.getUserId());
                logActionForChangeNickClick();
            }
        });
        // Same fallback for the nickname, using the user id.
        mNickName.setText(StringUtils.isEmpty(model.getGroupNickName()) ? mPresenter.getEncryptUid(model.getUserId())
                : model.getGroupNickName());
        // The listener left from an earlier showGroupInfo call is removed first, so showing the
        // saved state does not count as a user change.
        mBlock.setOnCheckedChangeListener(null);
        mBlock.setChecked(model.isMessageBlock());
        mBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag gates the presenter call. A null tag, a non-Boolean tag or false lets
                // the change through and then sets the tag to true. While it holds true, toggles
                // change only the switch.
                if (buttonView != null) {
                    boolean newChecked = isChecked;
                    if (buttonView.getTag() == null || !(buttonView.getTag() instanceof Boolean)
                            || !((Boolean) buttonView.getTag()).booleanValue()) {
                        mBlock.setTag(Boolean.valueOf(true));
                        mPresenter.messageBlockChanged(buttonView, newChecked);
                    }
                }
            }
        });
        // The pin switch exists only in the main app. Elsewhere the switch, its label and the
        // divider beside it are hidden.
        if (CTChatSDKConfig.isMainApp()) {
            mTop.setOnCheckedChangeListener(null);
            mTop.setChecked(model.isTop());
            mTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the model captured by these listeners in step with the switch before
                    // the presenter is told.
                    model.setTop(isChecked);
                    mPresenter.topBlockChanged(buttonView, isChecked);
                }
            });
        } else {
            mTop.setVisibility(View.GONE);
            mRootView.findViewById(R.id.sc_conversation_top_text).setVisibility(View.GONE);
            mRootView.findViewById(R.id.chat_setting_divider1).setVisibility(View.GONE);
        }
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGroup(v);
            }
        });
    }

    @Override
    public void showGroupMembers(GroupChatSettingModel model) {
        // Skips the update when the fragment is detached.
        if (getContext() == null) return;
        mMembersAdapter.updateNews(model.getGroupMembers());
        int groupCount = model.getGroupMemberCount();
        // Recomputes the title, because the loaded member list may give a different count than
        // showGroupInfo did.
        mSettingTitle.setText(getResources().getText(R.string.chat_message_with_count) + "("
                + groupCount + ")");
    }

    @Override
    public void jumpChangeNickPage(String nickName, String userId) {
        EditNickNameFragment fragment = EditNickNameFragment.newInstance(groupId, nickName, userId);
        // Gives the edit page a reference back to this fragment, so it can call updateNickName.
        fragment.setGroupSettingObj(this);
        addFragment(fragment);
    }

    @Subscribe public void onChooseMembersEvent(ChooseGroupMemberEvent event) {
        // Acts only on picks tagged with this screen's request id and carrying a member. The last
        // argument is true when the picked user is the current user, compared ignoring case.
        if (StringUtil.equals(event.requestId, CHOOSE_GROUP_TAG_GROUP_ID) && event.member != null) {
            ChatUserManager.jumpUserChatPage(getContext(), event.member.getUserId(),
                    "2", StringUtil.equalsIgnoreCase(event.member.getUserId(), CommonUtil.getUserId()));
        }
    }

    @Subscribe public void onUpdateGroupUserNick(UpdateGroupUserNickEvent event) {
        // Reloads the whole group info so the new nickname is shown.
        mPresenter.loadGroupInfo();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the soft keyboard whenever the fragment is hidden or shown. mExit serves only as a
        // view that is attached to the window.
        InputMethodUtils.hideSoftKeyboard(mExit);
    }

    @Override
    public void back() {
        dismissSelf();
    }

    @Override
    public void memberAvatarClick(ChatSettingViewModel userModel) {
        Utils.jumpUserChatPage(getContext(), userModel.getUserId(), userModel.getBizType());
        logActionForAvatarClick();
    }

    /**
     * 更新昵称
     */
    public void updateNickName(String nickName) {
        // A null or empty nickname leaves the current text as is.
        if (TextUtils.isEmpty(nickName))
            return;
        mNickName.setText(nickName);
    }

    @Override
    public void refreshDialog(boolean isShow) {
        // The dialog is built once, not cancelable, and reused. Showing is skipped when detached,
        // and hiding is skipped if the dialog was never built.
        if (isShow) {
            if (getContext() != null) {
                if (mDialog == null) {
                    mDialog = new LoadingDialogFragment(getContext());
                    mDialog.setCancelable(false);
                }
                mDialog.show();
            }
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    private void logActionForAvatarClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupsetting_clickavatar", datas);
    }

    private void logActionForAllMembersClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupsetting_clickallmember", datas);
    }

    private void logActionForChangeNickClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupsetting_clickmodifynickname", datas);
    }

    @Override protected String generatePageId() {
        return "IM_groupsetting";
    }

    @Override
    public void setBlockChecked(boolean isChecked) {
        // setChecked fires the listener set in showGroupInfo, so the tag check there decides
        // whether this change reaches the presenter again.
        mBlock.setChecked(isChecked);
    }

    public void exitGroup(View v) {
        mPresenter.exitGroup(v);
    }
}
