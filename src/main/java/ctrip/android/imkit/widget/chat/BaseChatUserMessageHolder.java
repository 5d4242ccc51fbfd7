/*
 * Template for message bubbles sent by a user. The constructor picks the left or right base layout
 * from self, then inflates the subclass's contentResId layout into the content area. setData
 * stores the message, refreshes the sender's name, avatar and leader badge, and for own messages
 * shows the send status. Tapping the status icon resends a failed message through the resend
 * listener. Tapping the avatar posts a ChatAvatarClickEvent, and a long press on the avatar calls
 * its listener. Subclasses attach onPopWindowLongClickListener to their content, which shows the
 * operation window with the actions from getPopActions.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ChatDetailContact;
import ctrip.android.imkit.contract.OnAvatarLongClickedListener;
import ctrip.android.imkit.contract.OnReSendClickedListener;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.ChatAvatarClickEvent;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户发出的消息基类
 * 模板方法
 */
public abstract class BaseChatUserMessageHolder<T extends CTChatMessageContent> extends BaseChatHolder<T> implements View.OnClickListener {
    /**
     * Fixed at construction. It selects the layout, hides the title for own messages and enables
     * send-status updates.
     */
    protected boolean isSelf;
    protected boolean isGroupChat;
    protected TextView tvTitle;
    protected ChatDetailContact.IPresenter presenter;
    protected ImageView ivSendStatus;
    protected RoundImageView ivAvatar;
    protected View llAvatarLayout;
    protected ImageView ivLeader;
    protected ProgressBar progressBar;
    public TextView readTag;
    private ViewGroup ffContent;
    /**
     * The message from the last setData call, read by the listeners. It is null until the first
     * bind.
     */
    private ImkitChatMessage message;
    private MessageSendStatus currentSendStatus = MessageSendStatus.SENT;
    private OnReSendClickedListener onReSendClickedListener;
    private OnAvatarLongClickedListener onAvatarLongClickedListener;
    /**
     * Logs a long-press action code that depends on the chat type, then opens the operation
     * window. It returns true to consume the long press, so no click follows.
     */
    protected View.OnLongClickListener onPopWindowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("ChannelCode", "im");
            CtripActionLogUtil.logCode(isGroupChat ? "im_groupchat_longpress" : "im_privatechat_longpress", datas);
            ChatMessageManager.instance().showOperationWindow(
                    v, message, getPopActions(), isGroupChat);
            return true;
        }
    };

    public BaseChatUserMessageHolder(Context context, boolean self) {
        super(LayoutInflater.from(context).inflate(
                self ? R.layout.imkit_chat_item_base_right : R.layout.imkit_chat_item_base_left, null));
        isSelf = self;
        ffContent = (ViewGroup) itemView.findViewById(R.id.chat_content_layout);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // contentResId is called from this constructor before subclass fields are initialized, so
        // an override must return a value that does not depend on instance state.
        layoutInflater.inflate(contentResId(), ffContent);
        ivAvatar = (RoundImageView) itemView.findViewById(R.id.chat_image);
        tvTitle = (TextView) itemView.findViewById(R.id.chat_title);
        ivSendStatus = (ImageView) itemView.findViewById(R.id.chat_message_status);
        ivLeader = (ImageView) itemView.findViewById(R.id.chat_image_avatar_director_image);
        llAvatarLayout = itemView.findViewById(R.id.avatar_layout);
        progressBar = (ProgressBar) itemView.findViewById(R.id.chat_message_status_progress);
        readTag = (TextView) itemView.findViewById(R.id.chat_read);
        ivSendStatus.setOnClickListener(this);
        tvTitle.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        ivAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onAvatarLongClickedListener != null && message != null) {
                    // The name passed is userInfo.userName, which updateUserInfo may already have
                    // replaced with a nickname from the local user store.
                    onAvatarLongClickedListener.onAvatarLongClicked(message.getUserInfo().userName, message);
                }
                return true;
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.postOnUiThread(new ChatAvatarClickEvent(message, isSelf, ivAvatar));
            }
        });
    }

    public void setPresenter(ChatDetailContact.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, T baseMessageContent) {
        // Stored so the click and long-press listeners act on the message currently bound to this
        // recycled holder.
        message = baseMessage;

        isGroupChat = baseMessage.isGroupChat();
        updateUserInfo(baseMessage);
        // Only own messages update the status views. Rows from others keep whatever visibility
        // their layout defines.
        if (isSelf) {
            updateSendStatus(baseMessage.getSendStatus());
        }
    }

    private void updateUserInfo(ImkitChatMessage baseMessage) {
        ChatUserManager.ChatUserInfo userInfo = baseMessage.getUserInfo();
        if (userInfo != null) {
            // A userName equal to the encrypted sender id means no display name was resolved, so
            // the user is reloaded from the local user store. The avatar is replaced whenever a
            // record is found, but the nick only when it is non-empty. The userInfo held by the
            // message is changed in place, so later binds of the same message see the new values.
            if (StringUtil.equalsIgnoreCase(userInfo.userName, CommonUtil.encryptUID(baseMessage.getSenderJId()))) {
                CTChatUserInfo info = CTChatUserInfoDbStore.instance().userForID(baseMessage.getSenderJId());
                LogUtil.d("refreshTitle", "reload nick");
                if (info != null) {
                    userInfo.avatar = info.getPortraitUrl();
                    if (!TextUtils.isEmpty(info.getNick())) {
                        userInfo.userName = info.getNick();
                    }
                    LogUtil.d("refreshTitle",
                            "reload nick = " + userInfo.userName + " avatar = " + userInfo.avatar);
                }
            }
            tvTitle.setText(userInfo.userName);
            ImageLoaderManager.instance().displayImage(userInfo.avatar, ivAvatar, R.drawable.chat_user_icon_default);
            // The bound message is attached to the status icon so onClick can find which message
            // to resend.
            ivSendStatus.setTag(R.id.chat_status_tag, baseMessage);
            ivLeader.setVisibility(baseMessage.getUserInfo().isLeader ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSendStatus(MessageSendStatus status) {
        currentSendStatus = status;
        // ERROR shows only the retry icon and SENDING shows only the progress bar. Any other
        // status hides both.
        if (status == MessageSendStatus.ERROR) {
            ivSendStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (status == MessageSendStatus.SENDING) {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag(R.id.chat_status_tag);
        if (obj != null && obj instanceof CTChatMessage) {
            CTChatMessage message = (CTChatMessage) obj;
            // A resend happens only when the tagged message is still in ERROR at click time and a
            // resend listener has been set.
            if (message.getSendStatus() == MessageSendStatus.ERROR && onReSendClickedListener != null) {
                onReSendClickedListener.onReSend(message);
            }
        }
    }

    /**
     * Layout for the message body, inflated into chat_content_layout during construction.
     */
    protected abstract int contentResId();
    /**
     * Queried on every long press, so the offered actions can depend on the message currently
     * bound.
     */
    protected abstract List<ChatMessageManager.PopActions> getPopActions();

    public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
        this.onReSendClickedListener = onReSendClickedListener;
    }

    public void setOnAvatarLongClickedListener(OnAvatarLongClickedListener onAvatarLongClickedListener) {
        this.onAvatarLongClickedListener = onAvatarLongClickedListener;
    }

}
