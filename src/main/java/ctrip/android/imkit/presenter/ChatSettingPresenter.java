package ctrip.android.imkit.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ChatSettingContract;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.viewmodel.events.DisturbSettingEvent;
import ctrip.android.imkit.viewmodel.events.TopConversationEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.ConnectivityUtil;

/**
 * Settings of a single chat: the partner's name and avatar, do-not-disturb and pinning.
 */
public class ChatSettingPresenter extends BasePresenter<ChatSettingContract.View> implements ChatSettingContract.Presenter {

    private final String userId;

    public ChatSettingPresenter(String userId, ChatSettingContract.View view) {
        super(view);
        this.userId = userId;
    }

    @Override
    public void loadUserInfo() {
        showUserInfo(CTChatClient.getInstance(null).getUserInfo(userId));
        CTChatClient.getInstance(null).getUserInfo(userId, true, new CTChatResultCallBack<CTChatUserInfo>() {
            @Override
            public void onResult(ErrorCode errorCode, final CTChatUserInfo userInfo, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS && userInfo != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUserInfo(userInfo);
                        }
                    });
                }
            }
        });
    }

    private void showUserInfo(CTChatUserInfo userInfo) {
        CTConversationInfo conversation = CTChatClient.getInstance(null).getConversation(ConversationType.chat, userId, null);
        ChatSettingViewModel model = new ChatSettingViewModel(userId,
                userInfo == null ? null : userInfo.getPortraitUrl(),
                userInfo == null ? null : userInfo.getNick(),
                conversation != null && conversation.getIsBlock(),
                conversation == null ? 0 : conversation.getBizType());
        model.setTop(conversation != null && !TextUtils.isEmpty(conversation.getTopAtTime()));
        mView.showUserInfo(model);
    }

    @Override
    public String getEncryptUid(String source) {
        return AccountUtil.encryptUID(source);
    }

    @Override
    public void messageBlockChanged(final View view, final boolean isBlocked) {
        if (!ConnectivityUtil.isNetworkAvailable(view.getContext().getApplicationContext())) {
            Toast.makeText(view.getContext().getApplicationContext(), R.string.please_check_network, Toast.LENGTH_LONG).show();
            mView.setBlockChecked(!isBlocked);
            view.setTag(false);
            return;
        }
        mView.refreshDialog(true);
        CTChatClient.getInstance(null).mutePrivate(userId, isBlocked, new CTChatResultCallBack() {
            @Override
            public void onResult(final ErrorCode errorCode, Object o, Exception e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode != ErrorCode.SUCCESS) {
                            mView.setBlockChecked(!isBlocked);
                            Toast.makeText(view.getContext().getApplicationContext(),
                                    isBlocked ? R.string.add_black_fail : R.string.rm_black_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            mView.setBlockChecked(isBlocked);
                        }
                        view.setTag(false);
                        EventBusManager.postOnUiThread(new DisturbSettingEvent(errorCode == ErrorCode.SUCCESS ? isBlocked : !isBlocked, userId, false));
                        mView.refreshDialog(false);
                    }
                });
            }
        });
    }

    @Override
    public void topBlockChanged(View view, boolean isTop) {
        String topTime = null;
        if (isTop) {
            topTime = String.valueOf(System.currentTimeMillis());
            Constants.addTopConversationID(userId);
        } else {
            Constants.removeTopConversationID(userId);
        }
        CTChatConversationDbStore.instance().updateTopTimeForConversationId(userId, topTime);
        EventBusManager.postOnUiThread(new TopConversationEvent(userId, isTop));
    }

    @Override
    public void back(View backButton) {
        mView.back();
    }

    @Override
    public void jumpUserInfoPage(View clickView, int bizType) {
        Utils.jumpUserChatPage(clickView.getContext(), userId, bizType);
    }
}
