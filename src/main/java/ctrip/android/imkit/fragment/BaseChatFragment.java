package ctrip.android.imkit.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ChatDetailContact;
import ctrip.android.imkit.contract.IAudioController;
import ctrip.android.imkit.contract.OnReSendClickedListener;
import ctrip.android.imkit.extend.ChatExtendViewListener;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.presenter.ChatDetailPresenter;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.ChatAvatarClickEvent;
import ctrip.android.imkit.viewmodel.events.GetConversationEvent;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imkit.widget.chat.ChatMessageInputBar;
import ctrip.android.imkit.widget.chat.ChatRecyclerAdapter;
import ctrip.android.imlib.CTChatGlobalDefs;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.view.gallery.GalleryHelper;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.picupload.ImagePicker;

/**
 * Common chat screen of single and group chats: title bar, notice bars, the message list with
 * paging at the top, and the input bar. Subclasses say which conversation it is and add their own
 * title, settings and notices.
 */
public abstract class BaseChatFragment extends BasePresenterFragment<ChatDetailContact.IPresenter>
        implements ChatDetailContact.IView, IAudioController {

    /** Messages per page. */
    protected static final int PAGE_SIZE = 20;

    protected String chatId;
    protected int bizType;
    protected boolean fromBu;
    protected String chatFrom;
    protected String homeUrl;
    protected CTChatMessage sharedMessage;
    protected CTConversationInfo conversationInfo;

    protected TextView tvTitle;
    protected RoundImageView rivIcon;
    protected View vsChatNotice;
    protected LinearLayout llExtendNotice;
    protected FrameLayout chat_recycler_frame;
    protected LinearLayout chat_extend_guide;
    protected RecyclerView chatRecyclerView;
    protected ChatRecyclerAdapter chatRecyclerAdapter;
    protected ChatMessageInputBar chatMessageInputBar;
    protected EditText chat_input;

    private LinearLayoutManager layoutManager;
    private boolean loadingMore;
    private String currentTitle;

    public abstract ConversationType generateConversationType();

    public abstract String generateChatId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            chatId = args.getString("chatId");
            sharedMessage = args.getParcelable("chatMessage");
            chatFrom = args.getString("chatFrom");
            homeUrl = args.getString("chatHomeURL");
            fromBu = args.getBoolean("fromBu", false);
            Object type = args.get("chatBizType");
            bizType = type instanceof Integer ? (Integer) type : StringUtils.toInt(type == null ? null : type.toString(), 0);
        }
        super.onCreate(savedInstanceState);
        mPresenter.initChatInfo(PAGE_SIZE, generateChatId(), generateConversationType());
        mPresenter.registerEvent();
        EventBusManager.register(this);
    }

    @Override
    protected ChatDetailContact.IPresenter createPresenter() {
        return new ChatDetailPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.imkit_fragment_chat, container, false);
        root.setFitsSystemWindows(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = $(view, R.id.chat_title);
        rivIcon = $(view, R.id.chat_title_icon);
        vsChatNotice = $(view, R.id.chat_notice_stub);
        llExtendNotice = $(view, R.id.chat_extend_notice);
        chat_recycler_frame = $(view, R.id.chat_recycler_frame);
        chat_extend_guide = $(view, R.id.chat_extend_guide);
        chatRecyclerView = $(view, R.id.chat_recycler);
        chatMessageInputBar = $(view, R.id.chat_input_bar);
        chat_input = $(chatMessageInputBar, R.id.chat_input);
        $(view, R.id.chat_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        if (TextUtils.isEmpty(tvTitle.getText())) {
            tvTitle.setText(chatId);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerAdapter = new ChatRecyclerAdapter(PAGE_SIZE, chatId, mPresenter);
        chatRecyclerAdapter.setAudioController(this);
        chatRecyclerAdapter.setOnReSendClickedListener(new OnReSendClickedListener() {
            @Override
            public void onReSend(CTChatMessage message) {
                mPresenter.reSendChatMessages(message);
            }
        });
        chatRecyclerView.setAdapter(chatRecyclerAdapter);
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && !loadingMore && layoutManager.findLastVisibleItemPosition() == chatRecyclerAdapter.getItemCount() - 1
                        && chatRecyclerAdapter.needLoading()) {
                    loadingMore = true;
                    mPresenter.loadMoreChatMessages();
                }
            }
        });

        chatMessageInputBar.setGroupChat(generateConversationType() == ConversationType.group_chat);
        chatMessageInputBar.setOnSendMessageListener(new ChatMessageInputBar.OnSendMessageListener() {
            @Override
            public void onSendText(String content) {
                sendText(content);
            }

            @Override
            public void onSendImage(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                mPresenter.sendImageMessage(picInfoList);
            }

            @Override
            public void onSendAudio(float seconds, String filePath) {
                mPresenter.sendAudioMessage(seconds, filePath);
            }

            @Override
            public void onPasteImage(CTChatMessage message) {
                mPresenter.sendPasteImageMessage(message);
            }

            @Override
            public void onSendAt(String content, Collection<String> uids) {
                if (!isTextInvalid(content)) {
                    mPresenter.sendAtMessage(content, uids);
                }
            }
        });
        chatMessageInputBar.setOnInputTapedListener(new ChatMessageInputBar.OnInputTapedListener() {
            @Override
            public void onInputTapped() {
                scrollToBottom();
            }

            @Override
            public void onTextChanged(int status) {
                if (generateConversationType() == ConversationType.chat) {
                    mPresenter.sendTypingMessageToUserId(chatId, status);
                }
            }
        });
        mPresenter.loadConversationInfo(false);
        if (generateConversationType() == ConversationType.chat) {
            mPresenter.loadUserInfo();
        }
        showHeadLoading(true);
        mPresenter.loadChatMessages();
        mPresenter.markAsReadLocal(true);
    }

    /** Builds a text message, lets the subclass complete it, and sends it. */
    protected void sendText(String content) {
        if (isTextInvalid(content)) {
            return;
        }
        try {
            CTChatMessage message = CTChatMessageBuilder.createTextMessage(generateConversationType(), generateChatId(), content);
            setMessageParams(message);
            mPresenter.sendMessage(message);
        } catch (Exception e) {
            ctrip.android.imkit.utils.LogUtil.d("sendText failed: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.setPageOnShow(true);
        mPresenter.checkNewMessages();
        mPresenter.markAsReadToServer();
    }

    @Override
    public void onPause() {
        mPresenter.setPageOnShow(false);
        mPresenter.markAsReadLocal(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBusManager.unregister(this);
        mPresenter.unregisterEvent();
        mPresenter.clean();
        ChatMessageManager.instance().stopAndClearAudio(this, getContext());
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return back();
    }

    /** Back pressed on this page; true when handled here. */
    public boolean back() {
        if (chatMessageInputBar != null) {
            chatMessageInputBar.resetPosition();
        }
        return false;
    }

    /** Lets a subclass fill in what its messages carry (biz type, thread...) before sending. */
    public void setMessageParams(CTChatMessage message) {
    }

    /** Whether this page offers the order button. */
    protected boolean needOrderEntrance() {
        return false;
    }

    /** Whether typed text must not be sent. */
    public boolean isTextInvalid(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    public void onAvatarClick(ImkitChatMessage message, boolean isSelf, ImageView avatar) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatAvatarClickEvent event) {
        if (event != null && event.message != null && getView() != null
                && StringUtils.equalsIgnoreCase(event.message.getPartnerJId(), generateChatId())) {
            onAvatarClick(event.message, event.isSelf, event.avatar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetConversationEvent event) {
        if (event != null && event.conversationInfo != null
                && StringUtils.equalsIgnoreCase(event.conversationInfo.getPartnerId(), generateChatId())) {
            conversationInfo = event.conversationInfo;
            if (!TextUtils.isEmpty(conversationInfo.getTitle()) && tvTitle != null) {
                tvTitle.setText(conversationInfo.getTitle());
            }
        }
    }

    /** Shows messages that exist only on this device. */
    public void addExtendMessages(List<CTChatMessage> messages) {
        mPresenter.addExtendMessages(messages);
    }

    /** Fetches the newest messages of this conversation from the server. */
    public void pullLatestMessages() {
        mPresenter.pullMessages();
    }

    public void addExtendButton(ChatExtendViewListener listener, Bitmap icon, String text) {
        chatMessageInputBar.addExtendButton(listener, icon, text);
    }

    @Override
    public void resetAllMessages(final List<ImkitChatMessage> content, final boolean isLoadMore, final boolean needScroll) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatRecyclerAdapter == null) {
                    return;
                }
                loadingMore = false;
                chatRecyclerAdapter.enableLoadMore(isLoadMore);
                chatRecyclerAdapter.setMessages(content);
                if (needScroll) {
                    scrollToBottom();
                }
            }
        });
    }

    @Override
    public void messageSent(CTChatMessage ctChatMessage, MessageSendStatus status) {
    }

    @Override
    public void showImagesGallery(View view, List<ImageItem> images, int selectIndex) {
        if (getActivity() != null) {
            GalleryHelper.zoomImageFromThumb(getActivity(), view, new ArrayList<ImageItem>(images), selectIndex);
        }
    }

    @Override
    public void onMessageFirstLoad(List<CTChatMessage> extendsMessages) {
    }

    @Override
    public void refreshUnreadCount(boolean hidePullRefresh, int inputStatus) {
        if (hidePullRefresh) {
            showHeadLoading(false);
        }
    }

    @Override
    public void refreshTitle(final int inputStatus, String title) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvTitle == null) {
                    return;
                }
                if (inputStatus == CTChatGlobalDefs.TYPING) {
                    if (currentTitle == null) {
                        currentTitle = tvTitle.getText().toString();
                    }
                    tvTitle.setText("对方正在输入...");
                } else if (currentTitle != null) {
                    tvTitle.setText(currentTitle);
                    currentTitle = null;
                }
            }
        });
    }

    @Override
    public void showHeadLoading(final boolean show) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatRecyclerAdapter != null) {
                    chatRecyclerAdapter.showHeadLoading(show);
                }
                if (!show) {
                    loadingMore = false;
                }
            }
        });
    }

    @Override
    public void scrollToBottom() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatRecyclerView != null && chatRecyclerAdapter != null && chatRecyclerAdapter.getItemCount() > 0) {
                    chatRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void preSendMessage() {
    }

    @Override
    public void refreshReadTag(String partnerJId, String messageId, long timeStamp, boolean needRefresh) {
    }
}
