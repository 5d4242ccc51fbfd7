package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.ChatActivity;
import ctrip.android.imkit.R;
import ctrip.android.imkit.adapter.ChatListAdapter;
import ctrip.android.imkit.contract.ChatListContact;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.presenter.ChatListPresenter;
import ctrip.android.imkit.utils.DensityUtils;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.StringUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imkit.viewmodel.events.HasReadEvent;
import ctrip.android.imkit.viewmodel.events.TopConversationEvent;
import ctrip.android.imkit.widget.FixedLinearLayoutManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imkit.widget.RecyclerViewDecoration;
import ctrip.android.imkit.widget.pulltorefresh.PtrDefaultListener;
import ctrip.android.imkit.widget.pulltorefresh.PtrRecyclerSupport;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imkit.widget.pulltorefresh.interfaces.FooterViewFactory;
import ctrip.android.imkit.widget.pulltorefresh.support.PtrFrameLayout;
import ctrip.android.imkit.widget.swipe.Attributes;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.manager.ConversationSyncManager;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.base.core.connect.NetworkConnectReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ChatListFragment extends BasePresenterFragment<ChatListContact.IChatListPresenter>
        implements ChatListContact.IChatListView {

    public static final String TAG = "ChatListLoading";
    protected View mRootView;

    protected ImageView back;

    protected RelativeLayout extend_banner_linear;

    private RecyclerView mRecyclerView;

    private ChatListAdapter chatListAdapter;

    private TextView mMessage;

    private LinearLayout mSyncLayout;

    private ProgressBar mSyncProgress;

    private TextView mSyncText;

    private PullToRefreshLayout mPullLayout;

    private TextView mNoDataTip;

    private PtrRecyclerSupport.RecyclerAdapterWithHF mPtrAdapter;

    private List<ChatListModel> mData = new ArrayList<>();

    private int mListUnReadCount = 0;

    private boolean mFirstLaunch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.imkit_fragment_chat_list, container, false);
        mMessage = (TextView) mRootView.findViewById(R.id.chat_list_title);
        mSyncLayout = (LinearLayout) mRootView.findViewById(R.id.chat_list_sync_layout);
        mSyncProgress = (ProgressBar) mRootView.findViewById(R.id.chat_list_sync_progress);
        mSyncText = (TextView) mRootView.findViewById(R.id.chat_list_sync);
        mNoDataTip = (TextView) $(mRootView, R.id.tv_no_data);

        mFirstLaunch = true;
        mRootView.setFitsSystemWindows(true);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstLaunch) {
            mFirstLaunch = false;
            mPresenter.loadingAll(mPullLayout, true, true, true);
        } else {
            mPresenter.loadingAll(mPullLayout, false, true, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        back = (ImageView) mRootView.findViewById(R.id.chat_list_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.back(v);
            }
        });

        initRecycler();
        initPtrLayout();

        setSyncState(
                (ConversationSyncManager.getCurrentSyncStatus() == OnSyncMessagsStatusChangedListener.SyncStatus.LOADING),
                !Utils.isNetAvailable());
        EventBusManager.register(this);
        refreshDialog(true, true);
    }

    private void initRecycler() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.chat_list_view);
        chatListAdapter = new ChatListAdapter(getContext(), mData, mPresenter);
        chatListAdapter.setMode(Attributes.Mode.Single);
        mPtrAdapter = new PtrRecyclerSupport.RecyclerAdapterWithHF(chatListAdapter);
        mRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        RecyclerViewDecoration recyclerViewDecoration = new RecyclerViewDecoration();
        recyclerViewDecoration.setSize(0);
        mRecyclerView.addItemDecoration(recyclerViewDecoration);
        mRecyclerView.setAdapter(mPtrAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                super.onScrollStateChanged(recyclerView, newState);
                closeSwipeItems();
            }
        });
    }

    private void initPtrLayout() {
        mPullLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.chat_list_ptr_layout);
        mPullLayout.setLoadMoreEnable(true);
        mPullLayout.loadMoreComplete(false, false);
        mPullLayout.disableWhenHorizontalMove(true);

        mPullLayout.setPtrListener(new PtrDefaultListener() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPresenter.refresh(mPullLayout);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canRefresh = super.checkCanDoRefresh(frame, content, header);
                if (canRefresh) {
                    closeSwipeItems();
                }
                return canRefresh;
            }
        });

        mPullLayout.setOnLoadMoreListener(new FooterViewFactory.LoadMoreListener() {

            @Override
            public void loadMore() {
                mPresenter.loadMore(mPullLayout);
            }

        });
    }

    @Override
    protected ChatListContact.IChatListPresenter createPresenter() {
        return new ChatListPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    @Override
    public void gotoChatDetail(final View view, final ChatListModel model) {
        if (closeSwipeItems() || model == null || checkDoubleClick()) {
            return;
        }

        if (!"message_center".equals(model.getType())) {
            Map<String, Object> map = new HashMap<>();
            map.put("skiptype", "messagelist");
            CtripActionLogUtil.logCode("Chat_PreviousPage", map);
        }

        final int messageBizType = model.getConversationBizType();
        LogUtil.d("CTChatListFragment", "messageBizType = " + messageBizType);
        if ("groupchat".equals(model.getType())) {
            String link =
                    "IMSdk_ConversationId=" + model.getPartnerId() + "&IMSdk_ConversationType=1" + "&IMSdk_BizType="
                            + messageBizType;
            if (messageBizType == 1001 || messageBizType == 1002) {
                String url = "ctrip://wireless/tour_general_chat?" + link;
                CtripH5Manager.openUrl(getContext(), url, null, true);
                removeRedDot(view, model);
                return;
            } else if (messageBizType == 1003) {
                String url = "ctrip://wireless/hotel_chat?" + link;
                CtripH5Manager.openUrl(getContext(), url, null, true);
                removeRedDot(view, model);
                return;
            }
        }

        if (!TextUtils.isEmpty(model.getThreadLinkUrl())) {
            String url = model.getThreadLinkUrl();
            url += "&IMSdk_ConversationId=" + model.getPartnerId() + "&IMSdk_ConversationType=" + (
                    "groupchat".equals(model.getType()) ? 1 : 0) + "&IMSdk_BizType=" + messageBizType;
            if (CtripH5Manager.openUrl(getContext(), url, null, true)) {
                removeRedDot(view, model);
            } else {
                gotoBizPage(view, model);
            }
        } else if (!TextUtils.isEmpty(model.getThreadId())) {
            try {
                CTChatClient.getInstance(null)
                        .requestMessageThreadInfo(model.getThreadId(), new CTChatResultCallBack<CTChatThreadInfo>() {
                            @Override
                            public void onResult(ErrorCode errorCode, final CTChatThreadInfo ctChatThreadInfo,
                                    Exception e) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshDialog(false, false);
                                        String threadUrl = Utils.getThreadUrl(ctChatThreadInfo);
                                        if (TextUtils.isEmpty(threadUrl)) {
                                            gotoBizPage(view, model);
                                        } else {
                                            threadUrl +=
                                                    "&IMSdk_ConversationId=" + model.getPartnerId() + "&IMSdk_ConversationType=" + (
                                                            "groupchat".equals(model.getType()) ? 1 : 0);
                                            threadUrl += "&IMSdk_BizType=" + messageBizType;
                                            CtripH5Manager.openUrl(getContext(), threadUrl, null, true);
                                            removeRedDot(view, model);
                                            LogUtil.d("ChatListFragment", "service back, threadInfoJump url=" + threadUrl);
                                        }
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDialog(false, false);
                    }
                });
            }
            refreshDialog(true, false);
        } else {
            gotoBizPage(view, model);
        }
    }

    private void gotoBizPage(View view, ChatListModel model) {
        if ("groupchat".equals(model.getType())) {
            ChatActivity.startChatDetail(getActivity(), model.getPartnerId(), model.getConversationBizType(),
                    ConversationType.group_chat, false);
            logActionForGroup(model.getPartnerId());
            removeRedDot(view, model);
        } else {
            if ("chat".equals(model.getType())) {
                ChatActivity.startChatDetail(getActivity(), model.getPartnerId(), model.getConversationBizType(),
                        ConversationType.chat, false);
                removeRedDot(view, model);
            } else {
                if ("message_center".equals(model.getType())) {
                    String url = "/rn_message/main.js?Mail_PreviousPage=messagelist&CRNModuleName=RNMessage&CRNType=1&isShowWhiteNavbar=yes&MsgServiceID=" + model.getPartnerId();
                    if (CtripH5Manager.openUrl(getContext(), url, "")) {
                        removeRedDot(view, model);
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("MsgServiceID", model.getPartnerId());
                    map.put("MsgServiceType", model.getServiceTitle());
                    map.put("RequestID", model.getRequestID());
                    map.put("MessageCode", model.getBizType());
                    map.put("LinkUrl", model.getLinkUrl());

                    Map<String, Object> value = new HashMap<>();
                    value.put("uid", CommonUtil.getUserId());
                    value.put("exetype", "click_list");
                    value.put("msgno", model.getBatchCode());
                    map.put("value", value);
                    CtripActionLogUtil.logTrace(model.getTrace_code(), map);
                }
            }
        }
    }

    private void logActionForGroup(String groupId) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        datas.put("UID", ChatUserManager.instance().getLoginUid());
        datas.put("GroupID", groupId);
        datas.put("Timestamp", System.currentTimeMillis());
        CtripActionLogUtil.logCode("im_groupchat_enter", datas);
    }

    protected void removeRedDot(View view, ChatListModel model) {
        if (view != null && model != null) {
            view.findViewById(R.id.contact_unread_dot).setVisibility(View.GONE);
            view.findViewById(R.id.contact_unread_cnt).setVisibility(View.GONE);
            model.setUnReadCount(0);
        }
    }

    protected boolean closeSwipeItems() {
        if (chatListAdapter != null) {
            List<Integer> list = chatListAdapter.getOpenItems();
            if (list != null && list.size() > 0 && !list.contains(-1)) {
                chatListAdapter.closeAllItems();
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshChatList(final DiffUtil.DiffResult diffResult, List<ChatListModel> data,
            final boolean isNeedReplaceData) {
        mData = data;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (diffResult != null) {
                diffResult.dispatchUpdatesTo(chatListAdapter);
            }
            if (mData != null && mData.size() > 0) {
                mPullLayout.setVisibility(View.VISIBLE);
                mNoDataTip.setVisibility(View.GONE);
            }
            LogUtil.d("ChatListPresenter", "refreshChatList om main");
            chatListAdapter.refreshListData(mData, isNeedReplaceData, diffResult == null);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (diffResult != null) {
                        diffResult.dispatchUpdatesTo(chatListAdapter);
                    }
                    if (mData != null && mData.size() > 0) {
                        mPullLayout.setVisibility(View.VISIBLE);
                        mNoDataTip.setVisibility(View.GONE);
                    }
                    LogUtil.d("ChatListPresenter", "refreshChatList om thread");
                    chatListAdapter.refreshListData(mData, isNeedReplaceData, diffResult == null);
                }
            });
        }
    }

    @Override
    public void back() {
        getActivity().finish();
    }

    @Override
    public void refreshFooter(final boolean hasMore) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mPullLayout.loadMoreComplete(hasMore, outScreen());
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullLayout.loadMoreComplete(hasMore, outScreen());
                }
            });
        }
    }

    @Override
    public void refreshTitleUnRead(final int unReadCount) {
        mListUnReadCount = unReadCount;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setListTitle(unReadCount);
            sendUpdateBroadCast(mListUnReadCount);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setListTitle(unReadCount);
                    sendUpdateBroadCast(mListUnReadCount);
                }
            });
        }
    }

    @Override
    public void refreshTitleSyncStatus(OnSyncMessagsStatusChangedListener.SyncStatus syncStatus) {
        final boolean state = (syncStatus == OnSyncMessagsStatusChangedListener.SyncStatus.LOADING);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setSyncState(state, !Utils.isNetAvailable());
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSyncState(state, !Utils.isNetAvailable());
                }
            });
        }
    }

    private void setListTitle(int unReadCount) {
        String text = "消息";
        if (unReadCount > 99) {
            text = text + "(99+)";
        } else if(unReadCount > 0) {
            text = String.format(text + "(%d)", unReadCount);
        }
        mMessage.setText(text);
    }

    private void setSyncState(boolean isSync, boolean isNetNotConnected) {
        if (isNetNotConnected) {
            mMessage.setVisibility(View.GONE);
            mSyncLayout.setVisibility(View.VISIBLE);
            mSyncProgress.setVisibility(View.GONE);
            mSyncText.setText(R.string.imkit_chat_list_not_connected);
            mPullLayout.setPullToRefresh(false);
        } else if (isSync) {
            mMessage.setVisibility(View.GONE);
            mSyncLayout.setVisibility(View.VISIBLE);
            mSyncProgress.setVisibility(View.VISIBLE);
            mSyncText.setText(R.string.imkit_chat_list_sync);
            mPullLayout.setPullToRefresh(false);
        } else {
            mMessage.setVisibility(View.VISIBLE);
            mSyncLayout.setVisibility(View.GONE);
            mSyncProgress.setVisibility(View.GONE);
            mPullLayout.setPullToRefresh(true);
            mPullLayout.refreshComplete();
            refreshDialog(false, false);
        }
    }

    private static long lastClickTime;

    private boolean checkDoubleClick() {
        long time = System.currentTimeMillis();
        boolean treat = false;
        if (Math.abs(time - lastClickTime) > 1000) {
            lastClickTime = time;
        } else {
            treat = true;
        }
        return treat;
    }

    @Override
    public void closeSwipeItem() {
        closeSwipeItems();
    }

    @Override
    public List<ChatListModel> getChatList() {
        if (chatListAdapter != null) {
            return chatListAdapter.getmChatListInfos();
        }
        return null;
    }

    private boolean outScreen() {
        boolean result = false;
        if (mData != null && mData.size() > 0) {
            int count = mData.size();
            int height = count * DensityUtils.dp2px(getContext(), 64);
            if (height >= mPullLayout.getHeight()) {
                result = true;
            }
        }
        return result;
    }

    private LoadingDialogFragment mDialog;

    @Override
    public void refreshDialog(boolean isShow, boolean needTip) {
        try {
            if (isShow) {
                if (getContext() != null) {
                    if (mDialog == null) {
                        mDialog = new LoadingDialogFragment(getContext());
                        mDialog.setCancelable(true);
                    }
                    mDialog.show();
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needMessageList() {
        return false;
    }

    @Override
    public boolean needOPStatus() {
        return false;
    }

    protected boolean needNickRecommend() {
        return false;
    }

    @Override
    public void onDestroy() {
        mPresenter.clean();
        super.onDestroy();

        if (delayedThread != null) {
            delayedThread.interrupt();
            delayedThread = null;
            delayedFlag = false;
        }
    }

    @Override
    public void onDeleteConversation(String partnerID) {
        if (StringUtils.isEmpty(partnerID)) {
            LogUtil.d("delete event", "received delete conversation with null");
            return;
        }

        ChatListModel tempModel = new ChatListModel();
        tempModel.setPartnerId(partnerID);

        LogUtil.d("delete event", "received delete conversation" + partnerID);
        synchronized (mData) {
            if (mData.contains(tempModel)) {
                int index = mData.indexOf(tempModel);
                mData.remove(index);
                LogUtil.d("delete event", "received delete conversation success");
            }
        }

        refreshChatList(null, mData, true);
    }

    @Override
    protected String generatePageId() {
        return "IM_messagelist";
    }

    @Subscribe
    public void onEvent(NetworkConnectReceiver.NetworkEvent networkEvent) {
        if (networkEvent.networkStatus != null) {
            setSyncState(
                    ConversationSyncManager.getCurrentSyncStatus() == OnSyncMessagsStatusChangedListener.SyncStatus.LOADING,
                    networkEvent.networkStatus == NetworkConnectReceiver.NetworkStatus.NOT_CONNECTED);
        }
    }

    @Subscribe
    public void onEvent(HasReadEvent event) {
        if (event != null && !StringUtils.isEmpty(event.chatId)) {
            ChatListModel tempModel = new ChatListModel();
            tempModel.setPartnerId(event.chatId);
            synchronized (mData) {
                if (mData.contains(tempModel)) {
                    int index = mData.indexOf(tempModel);
                    tempModel = mData.get(index);
                    tempModel.setUnReadCount(0);
                }
            }
            refreshChatList(null, mData, true);
        }
    }

    @Subscribe
    public void onEvent(TopConversationEvent event) {
        if (event != null) {
            mPresenter.topConversationChange(event.id, event.isTop);
        }
    }

    private DelayedThread delayedThread;
    private boolean delayedFlag = false;

    private class DelayedThread extends Thread {
        private int timer;

        public DelayedThread(int timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            while (!delayedFlag) {
                SystemClock.sleep(1000);
                timer--;
                if (timer == 0) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSyncState(false, false);
                            DelayedThread.this.interrupt();
                        }
                    });
                    delayedFlag = true;
                    break;
                }
            }
        }
    }

    private void cancelDelayedTitle() {
        int timer = 60;
        if (delayedThread != null) {
            delayedThread.interrupt();
            delayedThread = null;
            delayedFlag = false;
        }
        delayedThread = new DelayedThread(timer);
        delayedThread.start();
    }
}
