/*
 * Runs a group chat screen on top of BaseChatFragment. The factory methods pack the chat id, an
 * optional shared message and routing values into the arguments. onActivityCreated wires the
 * @-mention picker, avatar long-press, and the settings and tools buttons, then asks the presenter
 * to load group and member info. Group info comes back later as a LoadGroupInfoEvent on the main
 * thread. Its handler stores groupInfo, fills the title and notice bar, and sets button visibility
 * by bizType. The notice click listeners are attached only after groupInfo is set, so the notice
 * handlers, the dialog and preSendMessage all depend on that event having arrived first.
 */
package ctrip.android.imkit.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.OnAvatarLongClickedListener;
import ctrip.android.imkit.contract.OnChooseCallback;
import ctrip.android.imkit.implus.VoIPManager;
import ctrip.android.imkit.manager.ChatGroupManager;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.NoDoubleClickListener;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.ChooseGroupMemberEvent;
import ctrip.android.imkit.viewmodel.events.LoadGroupInfoEvent;
import ctrip.android.imkit.viewmodel.events.LoadMemberInfoEvent;
import ctrip.android.imkit.widget.chat.ChatMessageInputBar;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work range : 1.发送消息到群组
 * 2.获取群组的内容 3.群组管理 ,用户信息的获取
 */
public class GroupChatFragment extends BaseChatFragment implements View.OnClickListener {
    protected ImageView settingView;
    protected View toolsView;
    protected LinearLayout chatExtendLinear;
    /**
     * Tags requests from the built-in member picker, so onChooseMembersEvent ignores picker
     * results that belong to other requests.
     */
    private static final String CHOOSE_MEMBER_REQUEST_ID = "group_chat_request_id";

    /**
     * Set only when the built-in picker is opened, and never cleared afterwards. Any later
     * matching event is still delivered to the last stored callback.
     */
    private OnChooseCallback chooseCallback;
    private View vClose;
    private View vNoticeLayout;
    private TextView tvNoticeText;
    private CTChatGroupInfo groupInfo;
    /**
     * Makes the custom-service VoIP channel start run at most once per fragment instance, even if
     * LoadGroupInfoEvent arrives several times.
     */
    private boolean startCounselSent = false;

    /**
     * Holds the creation time in milliseconds. generateTag appends it so separate instances get
     * separate tags.
     */
    private final long FRAGMENT_ID = System.currentTimeMillis();

    public GroupChatFragment() {

    }

    /**
     * 初始化
     */
    public static GroupChatFragment newInstance(final String partenerId, final CTChatMessage message) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", partenerId);
        bundle.putParcelable("chatMessage", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化
     */
    public static GroupChatFragment newInstance(final String partenerId, final CTChatMessage message, final String from, final String homeURL, final int bizType) {
        // Delegates with fromBu set to false, which leaves the one-time VoIP start in onEvent
        // enabled.
        return newInstance(partenerId, message, from, homeURL, bizType, false);
    }

    /**
     * fromBu is stored so onEvent can skip starting the VoIP channel for custom-service chats.
     */
    public static GroupChatFragment newInstance(final String partenerId, final CTChatMessage message, final String from, final String homeURL, final int bizType, boolean fromBu) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", partenerId);
        bundle.putParcelable("chatMessage", message);
        bundle.putString("chatFrom", from);
        bundle.putInt("chatBizType", bizType);
        bundle.putString("chatHomeURL", homeURL);
        bundle.putBoolean("fromBu", fromBu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatMessageInputBar.setOnChooseAtRequest(new ChatMessageInputBar.OnChooseAtRequest() {
            @Override
            public void onStartChoose(OnChooseCallback callback) {
                // chooseMember returns false here, so the built-in ChooseGroupMemberFragment
                // opens. A subclass that returns true handles the choice itself, and the callback
                // is then not stored.
                if (!chooseMember(callback)) {
                    GroupChatFragment.this.chooseCallback = callback;
                    ChooseGroupMemberFragment fragment = ChooseGroupMemberFragment.newInstance(chatId, "选择你要@的人", CHOOSE_MEMBER_REQUEST_ID);
                    addFragment(fragment);
                }
            }
        });

        chatRecyclerAdapter.setOnAvatarLongClickedListener(new OnAvatarLongClickedListener() {
            @Override
            public void onAvatarLongClicked(String userName, CTChatMessage message) {
                // Inserts an @ mention built from the sender's JID and the displayed user name.
                chatMessageInputBar.addAtText(message.getSenderJId(), userName);
            }
        });

        settingView = (ImageView) getView().findViewById(R.id.setting);
        settingView.setImageResource(R.drawable.imkit_group_icon);
        settingView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                GroupChatSettingFragment fragment = GroupChatSettingFragment.newInstance(chatId);
                addFragment(fragment);
                logActionForGroupSettingClick();
            }
        });
        toolsView = getView().findViewById(R.id.chat_tools);
        toolsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                {
                    // Skips the click when the fragment is no longer attached. The tools URL is
                    // toolBoxURL with chatId appended directly.
                    if (getActivity() != null) {
                        CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(getActivity(), ChatRestConfig.toolBoxURL + chatId, null);
                        logActionForGroupToolsClick();
                    }
                }
            }
        });

        // Hides both buttons at once for customer-service chats. onEvent sets their visibility
        // again when group info arrives.
        if (bizType == Constants.CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE) {
            toolsView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
        }
        // Both loads are asynchronous, and their results come back through the subscribed event
        // handlers rather than as return values.
        mPresenter.loadGroupChatInfo();
        mPresenter.getMembersInfo();
        if (sharedMessage != null) {
            mPresenter.shareChatMessage(sharedMessage);
        }
        chatExtendLinear = (LinearLayout) getView().findViewById(R.id.chat_extend_notice);
    }

    @Subscribe
    public void onChooseMembersEvent(ChooseGroupMemberEvent event) {
        // Only results tagged with this fragment's request id are handled. A success whose member
        // belongs to another group (compared case-insensitively) triggers neither success nor
        // cancel.
        if (chooseCallback != null && StringUtil.equals(event.requestId, CHOOSE_MEMBER_REQUEST_ID)) {
            if (event.success) {
                if (StringUtil.equalsIgnoreCase(event.member.getGroupId(), chatId)) {
                    chooseCallback.onChooseSuccess(event.member);
                }
            } else {
                chooseCallback.onChooseCancel();
            }
        }
    }

    @Subscribe
    public void onMemberInfo(LoadMemberInfoEvent event) {
    }

    /**
     * For group types "1001" and "1002", the extend JSON holds "butype" as a string that itself
     * contains JSON, so it is parsed twice. For example, extend {"butype":"{\"IsThemeGroup\":1}"}
     * hides tools, while a missing flag defaults to 0 and shows them. Any parse failure, such as a
     * missing butype or a null extend, is logged and leaves tools visibility unchanged. The title
     * and notice steps still run afterwards.
     */
    private void setupNoticeBar(CTChatGroupInfo groupInfo) {
        if (groupInfo != null) {
            try {
                if (StringUtil.equals(groupInfo.getGroupType(), "1001") || StringUtil.equals(groupInfo.getGroupType(), "1002")) {
                    String extend = groupInfo.getExtend();
                    JSONObject extendJSON = new JSONObject(extend);
                    JSONObject buType = new JSONObject(extendJSON.getString("butype"));
                    int isThemeGrop = buType.optInt("IsThemeGroup", 0);
                    if (isThemeGrop == 1) {
                        toolsView.setVisibility(View.GONE);
                    } else {
                        toolsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    toolsView.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                LogUtil.e("error when parse group info extend", exception);
            }
            if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                tvTitle.setText(groupInfo.getGroupName());
            }

            // The bulletin title is preferred, and the bulletin body is the fallback. If both are
            // empty, the notice bar stays as it was even when ChatGroupManager allows showing it.
            if (ChatGroupManager.instance().needShowGroupNotice(groupInfo.getGroupId(), groupInfo.getBulletin())) {
                String bulletinTitle;
                if (StringUtil.isEmpty(groupInfo.getBulletinTitle())) {
                    bulletinTitle = groupInfo.getBulletin();
                } else {
                    bulletinTitle = groupInfo.getBulletinTitle();
                }
                if (!StringUtil.isEmpty(bulletinTitle)) {
                    vsChatNotice.setVisibility(View.VISIBLE);
                    vClose = $(getView(), R.id.chat_group_notice_close);
                    tvNoticeText = (TextView) $(getView(), R.id.chat_notice_text);
                    tvNoticeText.setText("公告: " + bulletinTitle);
                    // The notice stub and its close button both route to this fragment's onClick,
                    // which tells them apart by view id.
                    vsChatNotice.setOnClickListener(this);
                    vClose.setOnClickListener(this);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadGroupInfoEvent event) {
        // Accepts only successful events whose group id matches chatId, ignoring case. That is why
        // logActionForGroup is only ever called with true here.
        if (event.success
                && event.groupInfo != null
                && StringUtil.equalsIgnoreCase(event.groupInfo.getGroupId(), chatId)) {
            logActionForGroup(event.success);
            groupInfo = event.groupInfo;
            setupNoticeBar(groupInfo);
            // This runs after setupNoticeBar, so bizType decides the final visibility of both the
            // settings and tools buttons.
            if (Constants.CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE == bizType) {
                // The butype string from extend is passed as-is. If extend cannot be parsed, the
                // stack trace is printed and no channel is started, but startCounselSent is
                // already true, so no retry happens.
                if (!fromBu && !startCounselSent) {
                    startCounselSent = true;
                    try {
                        JSONObject extend = new JSONObject(groupInfo.getExtend());
                        String butype = extend.optString("butype");
                        VoIPManager.instance().startChannelFromVOIPForIM(getActivity(), chatId, butype, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                settingView.setVisibility(View.GONE);
                toolsView.setVisibility(View.GONE);
            } else {
                settingView.setVisibility(View.VISIBLE);
                toolsView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public String generateChatId() {
        return chatId;
    }

    @Override
    public ConversationType generateConversationType() {
        return ConversationType.group_chat;
    }

    @Override
    public void onClick(View v) {
        // The close branch hides the bar and records the current bulletin for this group through
        // ChatGroupManager with the flag true.
        int id = v.getId();
        if (id == R.id.chat_notice_stub) {
            showNoticeDialog();
            logActionForGroupNoticeClick();
        } else if (id == R.id.chat_group_notice_close) {
            vsChatNotice.setVisibility(View.GONE);
            // groupInfo is non-null here, because this listener is attached only inside
            // setupNoticeBar after groupInfo has been assigned.
            ChatGroupManager.instance().saveGroupNotice(groupInfo.getGroupId(), groupInfo.getBulletin(), true);
        }
    }

    public void showNoticeDialog() {
        // setContentView is called on the window after show(), so the custom bulletin layout
        // replaces the one AlertDialog installs when it is shown.
        final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.getWindow().setContentView(R.layout.chat_group_bulletin);
        TextView mTextView = (TextView) myDialog.getWindow().findViewById(R.id.chat_group_notice_rl_text);
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The body scrolls inside its TextView. URLUtils then processes the same bulletin text for
        // http and tel links.
        mTextView.setText(groupInfo.getBulletin());
        TextView noticeTimeText = (TextView) myDialog.getWindow().findViewById(R.id.chat_notice_time_text);
        // The bulletin title is placed into the view with id chat_notice_time_text.
        noticeTimeText.setText(groupInfo.getBulletinTitle());
        URLUtils.changeHttpOrTelURLView(mTextView, groupInfo.getBulletin());
        myDialog.getWindow().findViewById(R.id.chat_group_notice_rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Logs two codes per call, one for group detail and one for announcement, each choosing its
     * success or failed name from the flag.
     */
    private void logActionForGroup(boolean flag) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode(flag ? "im_groupchat_getdetail_success" : "im_groupchat_getdetail_failed", datas);
        CtripActionLogUtil.logCode(flag ? "im_groupchat_announcement_success" : "im_groupchat_announcement_failed", datas);
    }

    private void logActionForGroupNoticeClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupchat_clickannouncement", datas);
    }

    private void logActionForGroupSettingClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupchat_clicksetting", datas);
    }

    private void logActionForGroupToolsClick() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_groupchat_clicktools", datas);
    }

    @Override
    public String generateTag() {
        // Combines the class name with the creation-time FRAGMENT_ID, so a subclass gets its own
        // prefix.
        return this.getClass().getName() + "_group_chat_" + FRAGMENT_ID;
    }

    @Override
    protected String generatePageId() {
        return "IM_groupchat";
    }

    /**
     * Hook for subclasses. Returning true means the subclass has taken over choosing the mention
     * target.
     */
    public boolean chooseMember(OnChooseCallback callback) {
        return false;
    }

    /**
     * For customer-service chats only, this checks whether the first UI message is a custom system
     * message with action "NBZ12". If so, it starts the VoIP channel with the butype from extend.
     * Unlike onEvent, startCounselSent is not checked here, so the channel is started on every
     * send while that first message stays in place. Nothing happens before groupInfo has arrived.
     */
    @Override
    public void preSendMessage() {
        if (bizType == Constants.CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE) {
            List<ImkitChatMessage> uiMessages = mPresenter.getUIMessages();
            if (uiMessages != null && uiMessages.size() > 0) {
                ImkitChatMessage chatMessage = uiMessages.get(0);
                if (chatMessage != null && chatMessage.getContent() != null && chatMessage.getContent() instanceof CTChatCustomSysMessage) {
                    CTChatCustomSysMessage customSysMessage = (CTChatCustomSysMessage) chatMessage.getContent();
                    if (TextUtils.equals("NBZ12", customSysMessage.getAction())) {
                        if (groupInfo != null) {
                            try {
                                JSONObject extend = new JSONObject(groupInfo.getExtend());
                                String butype = extend.optString("butype");
                                VoIPManager.instance().startChannelFromVOIPForIM(getActivity(), chatId, butype, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
