/*
 * Runs a chat screen with one partner on top of BaseChatFragment. When the activity is created it
 * loads the partner's user info from the chat client, sets the title from the partner's nick,
 * hides the tools view and makes the settings icon open a settings fragment. If needVoIP returns
 * true, both an extend button and clicks on call messages lead to a RECORD_AUDIO permission check.
 * The granted callback of that check places a voice call, and the presenter turns the call's end
 * event into chat messages. partnerUserInfo is set at creation, replaced by user-sync events and
 * read when building the call target.
 */
package ctrip.android.imkit.fragment;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.extend.ChatExtendViewListener;
import ctrip.android.imkit.implus.VoIPMessageType;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.CtripChatStatusManager;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.NoDoubleClickListener;
import ctrip.android.imkit.viewmodel.events.ChatUsersSyncFinishEvent;
import ctrip.android.imkit.viewmodel.events.P2PCallMessageClickEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.voip.P2PCall;
import ctrip.android.voip.P2PUserInfo;
import ctrip.android.voip.VoIPCallEvent;
import ctrip.android.voip.VoIPCallStatus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatFragment extends BaseChatFragment {

    /**
     * Assigned in onActivityCreated, so it is null before that point.
     */
    protected ImageView settingView;
    /**
     * Caches needVoIP once in onActivityCreated and gates both the call button and the handling of
     * call-message clicks.
     */
    private boolean mVoipTest_B ;
    private boolean mGuideShown;
    private static final String VOIP_GUIDE_SHOWN = "voip_guide_shown";
    /**
     * May be null when the client has no info for chatId; the call target then falls back to
     * conversationInfo or to chatId.
     */
    public CTChatUserInfo partnerUserInfo;
    /**
     * One listener serves both checkPermissions and onRequestPermissionsResult, so immediate
     * grants and grants after a system dialog both arrive here.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permission) {
            // If a call is already running, granting only shows a toast and no second call is
            // placed.
            if (CtripChatStatusManager.isP2PCalling(getContext())) {
                CommonUtil.showToast("当前正在语音通话中");
            } else {
                // Only 104, the code used by requestP2PAudioPermission, starts a call; any other
                // granted request code does nothing here.
                if (requestCode == 104) {
                    P2PUserInfo userInfo = new P2PUserInfo();
                    String partnerPortrait = "";
                    String partnerUid = "";
                    String partnerNick = "";
                    // Sources are tried in order: partner info, then conversation info, then
                    // chatId alone. With both objects null, toUid is chatId, toAvatar stays "" and
                    // the nick falls through to the encrypted uid.
                    if (partnerUserInfo != null) {
                        partnerPortrait = partnerUserInfo.getPortraitUrl();
                        partnerUid = partnerUserInfo.getUserID();
                        partnerNick = partnerUserInfo.getNick();
                    } else if (conversationInfo != null) {
                        partnerPortrait = conversationInfo.getAvatarUrl();
                        partnerUid = conversationInfo.getPartnerId();
                        partnerNick = conversationInfo.getTitle();
                    } else {
                        partnerUid = chatId;
                    }
                    // An empty nick is replaced with AccountUtil.encryptUID of the uid, so the
                    // callee always gets some name.
                    if (TextUtils.isEmpty(partnerNick)) {
                        partnerNick = AccountUtil.encryptUID(partnerUid);
                    }
                    userInfo.toAvatar = partnerPortrait;
                    userInfo.toUid = partnerUid;
                    userInfo.toName = partnerNick;
                    // The invite message goes into the chat before the call is placed.
                    ChatMessageManager.instance().sendVOIPInviteMessage(chatId);
                    // The end-of-call callback sends the outcome to onVoIPStatusEvent, which
                    // records it in this conversation.
                    P2PCall.makeCall(getActivity(), userInfo, "baseIM", new P2PCall.OnP2PCallCallback() {
                        @Override
                        public void onCallEnd(VoIPCallEvent event) {
                            SingleChatFragment.this.onVoIPStatusEvent(event);
                        }
                    });
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permission) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean rationale, String... permission) {
            // When a rationale is needed, the request is made again through this fragment, so the
            // answer comes back through onRequestPermissionsResult.
            PermissionsDispatcher.requestPermissionsByFragment(SingleChatFragment.this, requestCode,
                    permission);
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permission) {

        }
    };
    /**
     * Creation time in milliseconds; it keeps tags apart for instances created in different
     * milliseconds.
     */
    private final long FRAGMENT_ID = System.currentTimeMillis();

    /**
     * Puts the chat id and an optional message to share into the arguments; the second overload
     * also stores the source, business type and home URL under their own keys.
     */
    public static SingleChatFragment newInstance(String chatId, CTChatMessage sharedMessage) {
        SingleChatFragment singleChatFragment = new SingleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putParcelable("chatMessage", sharedMessage);
        singleChatFragment.setArguments(bundle);
        return singleChatFragment;
    }

    public static SingleChatFragment newInstance(String chatId, CTChatMessage sharedMessage, String from, String homeUrl,String bizType) {
        SingleChatFragment singleChatFragment = new SingleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putParcelable("chatMessage", sharedMessage);
        bundle.putString("chatFrom", from);
        bundle.putString("chatBizType", bizType);
        bundle.putString("chatHomeURL", homeUrl);
        singleChatFragment.setArguments(bundle);
        return singleChatFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String generateTag() {
        // A FRAGMENT_ID of 1000 gives the class name followed by "_chat_1000".
        return getClass().getName() + "_chat_" + FRAGMENT_ID;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Partner info and the VoIP flag are set before the base setup runs, so the call button is
        // added before super.onActivityCreated.
        partnerUserInfo = CTChatClient.getInstance(null).getUserInfo(chatId);
        mVoipTest_B = needVoIP();
        if (mVoipTest_B) {
            initVoIP();
        }

        super.onActivityCreated(savedInstanceState);

        updataTitle(partnerUserInfo);
        // Requires the view to exist; single chats hide the chat_tools view.
        getView().findViewById(R.id.chat_tools).setVisibility(View.GONE);
        settingView = ((ImageView) getView().findViewById(R.id.setting));
        settingView.setImageResource(R.drawable.imkit_single_chat_setting);
        settingView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            // Opens settings for this chatId and logs the click after adding the fragment.
            ChatSettingFragment fragment = ChatSettingFragment.newInstance(chatId);
            addFragment(fragment);
            logActionForGroupSettingClick();
            }
        });

        // A message passed in at creation is shared once, after the base setup.
        if (sharedMessage != null) {
            mPresenter.shareChatMessage(sharedMessage);
        }
    }

    private void initVoIP() {
        // The call button logs its click and then goes through the same permission path as
        // call-message clicks.
        ChatExtendViewListener listener = new ChatExtendViewListener(){

            @Override
            public void onClick(View view) {
                CtripActionLogUtil.logCode("im_privatechat_voip");

                requestP2PAudioPermission();
            }
        };

        addExtendButton(listener, BitmapFactory.decodeResource(getResources(), R.drawable.chat_icon_call), "语音聊天");
    }

    private void requestP2PAudioPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO};

        // Casts the context to Activity, so the host must be an Activity; code 104 ties the result
        // to the call branch of permissionListener.
        PermissionsDispatcher.checkPermissions((Activity) getContext(), 104,
                permissionListener, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the dispatcher so grants after a dialog reach
        // permissionListener.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Subscribe
    public void onEvent(P2PCallMessageClickEvent event) {
        // Acts only when VoIP is on and the message's partner JID matches this chat id, ignoring
        // case, within the same context. Other chat fragments that get the same event ignore it.
        if (mVoipTest_B && event.message != null) {
            CTChatMessage message = event.message;
            if (event.context == getContext() && StringUtil.equalsIgnoreCase(message.getPartnerJId(), generateChatId())) {
                requestP2PAudioPermission();
            }
        }
    }

    /**
     * Maps the call status to a message type. BUSY, DECLINE, CANCEL, INTERRUPT and FINISH only add
     * an audio message. CALL_TIMEOUT, NOT_FOUND and INTERRUPT_BY_OTHER_APP also carry an action
     * code and first send a system message. A status that matches none of these stays UNKNOWN and
     * sends nothing.
     */
    public void onVoIPStatusEvent(VoIPCallEvent event) {
        if (event != null) {
            VoIPMessageType messageType = VoIPMessageType.UNKNOWN;
            // The duration is formatted once and used for both the title and the audio message.
            String displayTime = StringUtil.getTalkTime(event.duration);
            String action = "";
            if (event.status == VoIPCallStatus.BUSY) {
                messageType = VoIPMessageType.RECEIVER_BUSY;
            } else if (event.status == VoIPCallStatus.DECLINE) {
                messageType = VoIPMessageType.RECEIVER_REJECT;
            } else if (event.status == VoIPCallStatus.CANCEL) {
                messageType = VoIPMessageType.CANCEL;
            } else if (event.status == VoIPCallStatus.CALL_TIMEOUT) {
                messageType = VoIPMessageType.RECEIVER_NO_ECHO;
                action = "NBZ04";
            } else if (event.status == VoIPCallStatus.INTERRUPT) {
                messageType = VoIPMessageType.INTERRUPT;
            } else if (event.status == VoIPCallStatus.FINISH) {
                messageType = VoIPMessageType.FINISH;
            } else if (event.status == VoIPCallStatus.NOT_FOUND) {
                messageType = VoIPMessageType.RECEIVER_LOGOUT;
                action = "NBZ04";
            } else if (event.status == VoIPCallStatus.INTERRUPT_BY_OTHER_APP) {
                messageType = VoIPMessageType.INTERRUPT_BY_OTHER_APP;
                action = "NBZ03";
            }

            LogUtil.d("VoIP_Status", "receive voIP Event = " + event.status.name() +
                    " & megType = " + messageType.name());

            // Example: CALL_TIMEOUT gives RECEIVER_NO_ECHO with action "NBZ04". That sends a
            // system message whose data is {"statusCode": <code>}, then scrolls and sends the
            // audio message.
            if (messageType != VoIPMessageType.UNKNOWN) {
                if (!TextUtils.isEmpty(action)) {
                    JSONObject extStr = null;
                    String data = "";
                    // If building the JSON fails, data stays "" and the system message is still
                    // sent.
                    try {
                        extStr = new JSONObject();
                        extStr.put("statusCode", messageType.getStatusCode());
                        data = extStr.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String content = messageType.getCustomText(false);
                    mPresenter.sendCustomSysMessage(generateConversationType(), chatId,
                            content, action, data, true);
                }
                scrollToBottom();
                // The title is built from the type and the formatted duration, not from the raw
                // event.
                String voIPTitle = messageType.getText(false, displayTime);
                mPresenter.sendP2PAudioMessage(voIPTitle, displayTime, messageType);
            }

        }
    }

    private void logActionForGroupSettingClick(){
        // Tags the log with ChannelCode "im".
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.put("ChannelCode", "im");
        CtripActionLogUtil.logCode("im_privatechat_clicksetting", tags);
    }

    @Subscribe
    public void UserInfoSyncFinish(ChatUsersSyncFinishEvent event) {
        LogUtil.d("refreshTitle", "UserInfoSyncFinish");
        // For this chat's partner, messages and the title reload only when no partner info was
        // loaded yet, or when the nick or portrait differs from it.
        if (event != null && event.userInfo != null
                && StringUtil.equalsIgnoreCase(event.userInfo.getUserID(), chatId) && (partnerUserInfo == null ||
                !StringUtil.equals(partnerUserInfo.getNick(), event.userInfo.getNick()) ||
                !StringUtil.equals(partnerUserInfo.getPortraitUrl(),event.userInfo.getPortraitUrl())
        )) {
            LogUtil.d("refreshTitle", "UserInfoSyncFinish refreshtitle");
           // Stores the new info before updating the title, so a later sync with the same nick and
           // portrait causes no second reload.
           mPresenter.reLoadChatMessages();
           partnerUserInfo = event.userInfo;
           updataTitle(event.userInfo);
           reLoadMessages();
        }
    }

    /**
     * Empty hook that runs after a partner-info refresh; subclasses can override it.
     */
    protected void reLoadMessages() {

    }

    /**
     * Off by default; a subclass that returns true gets the call button and handling of
     * call-message clicks.
     */
    protected boolean needVoIP() {
        return false;
    }


    @Override
    public String generateChatId() {
        // The chat id doubles as the partner id, which onEvent compares against a message's
        // partner JID.
        return chatId;
    }

    @Override
    public ConversationType generateConversationType() {
        return ConversationType.chat;
    }

    @Override
    protected String generatePageId() {
        return "IM_privatechat";
    }

    @Override
    public void refreshReadTag(String partnerJId, String messageId, long timeStamp, boolean needRefresh){
        super.refreshReadTag(partnerJId, messageId, timeStamp, needRefresh);
        // The adapter is refreshed only when the receipt is for this partner, ignoring case, and
        // an adapter exists.
        if (!TextUtils.isEmpty(partnerJId) && partnerJId.equalsIgnoreCase(chatId)
                && chatRecyclerAdapter != null)
            chatRecyclerAdapter.refreshReadTag(messageId,timeStamp,needRefresh);
    }
    private void updataTitle(CTChatUserInfo partnerUserInfo) {
        LogUtil.d("refreshTitle", "update title");
        // A null partner or an empty nick leaves the title and icon as they were; otherwise the
        // nick is shown and the icon is hidden.
        if (partnerUserInfo != null && !StringUtil.isEmpty(partnerUserInfo.getNick())) {
            LogUtil.d("refreshTitle", "update title nick = " + partnerUserInfo.getNick());
            tvTitle.setVisibility(View.VISIBLE);
            rivIcon.setVisibility(View.GONE);
            tvTitle.setText(partnerUserInfo.getNick());
        }
    }

}
