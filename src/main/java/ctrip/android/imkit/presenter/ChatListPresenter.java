/*
 * Keeps one sorted list of chat-list rows, mChatListData, that mixes message-center entries from
 * MessageCenterManager with IM conversations from CTChatClient, and pushes the whole list to the
 * view through refreshChatList after each change. Loads are asynchronous and all end in
 * addConversationData, which updates existing rows, adds new ones, re-sorts, and records the
 * newest activity time. mMessageInfoSize counts the message-center rows so paging counts only
 * conversations. The constructor registers conversation-change, deletion and sync-status
 * listeners, and clean() must be called to remove them. chatListModelChange turns each
 * CTConversationInfo into a row, building the preview text from the type of the last message.
 */
package ctrip.android.imkit.presenter;

import android.text.TextUtils;
import android.view.View;

import ctrip.android.imkit.contract.ChatListContact;
import ctrip.android.imkit.manager.MessageCenterManager;
import ctrip.android.imkit.service.IMKitServiceManager;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imkit.viewmodel.ChatOPStatusModel;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnConversationDeletedListener;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.manager.ConversationSyncManager;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.util.CommonUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Callbacks from the IM client, the message center and the UI all read and change the shared
 * mChatListData and mMessageInfoSize.
 */
public class ChatListPresenter extends BasePresenter<ChatListContact.IChatListView> implements ChatListContact.IChatListPresenter {

    /**
     * Page size for conversation loads. A load that returns exactly this many rows makes the
     * footer offer more.
     */
    public static final int DEFAULT_LOAD_LIMIT = 20;
    /**
     * Kept in ChatListModel's natural order by the sort after every merge. Adds, deletes and
     * op-status updates lock on this list. Rows are matched through ChatListModel.equals
     * (contains/indexOf).
     */
    private List<ChatListModel>   mChatListData = new ArrayList<>();
    /**
     * Size of the last non-empty message-center result. getCount subtracts it, so paging ignores
     * those rows: 25 rows with 3 message-center entries gives 22 conversations.
     */
    private int   mMessageInfoSize;
    /**
     * The three listeners are kept in fields so clean() can unregister the same instances. The
     * conversation listener is removed by its key, "chat_list_key".
     */
    private OnConversationChangedListener mConversationListener;
    private OnConversationDeletedListener mConversationDelListener;
    private OnSyncMessagsStatusChangedListener mSyncMessagesStatusListener;

    /**
     * Passed as the two boolean flags of getConversations.
     */
    private static final boolean NEED_LATEST_MSG = true;
    private static final boolean NEED_SYNC_DATA = true;

    /**
     * Listeners are registered here, so callbacks can reach the view from this point on, until
     * clean() runs.
     */
    public ChatListPresenter(ChatListContact.IChatListView view) {
        super(view);
        mConversationListener = new ConversationObserver();
        CTChatClient.getInstance(null).setOnConversationChangedListener("chat_list_key", mConversationListener);
        mConversationDelListener = new DelConversation();
        CTChatClient.getInstance(null).setOnConversationDeletedListener(mConversationDelListener);
        mSyncMessagesStatusListener = new SyncMessages();
        CTChatClient.getInstance(null).setSyncStatusChangedListener(mSyncMessagesStatusListener);
    }

    @Override
    public void gotoChatDetail(View view, ChatListModel model) {
        // Navigation is handled entirely by the view.
        mView.gotoChatDetail(view, model);
    }

    @Override
    public void loadingAll(PullToRefreshLayout pullToRefreshLayout, boolean isRefresh,boolean isImportant,boolean needMessageCache) {
        // The message center is loaded only for an important load when the view wants it.
        // Conversations are fetched only on refresh. Both run asynchronously with no fixed order,
        // and the merge in addConversationData yields the same sorted list either way.
        if(isImportant&&mView.needMessageList()) {
            getMessageInfo(pullToRefreshLayout,needMessageCache);
        }
        if(isRefresh) {
            getConversations();
        }
    }

    @Override
    public void refresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-to-refresh always asks the message center for non-cached data.
        if(mView.needMessageList()) {
            getMessageInfo(pullToRefreshLayout,false);
        }
        refreshConversations();
    }

    @Override
    public void loadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Paging applies only to conversations, never to message-center entries.
        loadMoreConversations();
    }

    @Override
    public void deleteChat(final View view, final ChatListModel model) {
        // The swipe menu is closed and the progress dialog shown before the delete is scheduled.
        mView.closeSwipeItem();
        mView.refreshDialog(true, false);
        // The delete is scheduled through ThreadUtils.runOnUiThread with 200L as its second
        // argument.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CTChatClient.getInstance(null).deleteConversation(model.getPartnerId(), new CTChatResultCallBack() {
                    @Override
                    public void onResult(final ErrorCode errorCode, Object data, Exception error) {
                        // The result is handled back on the UI thread before the list or the view
                        // is touched.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == ErrorCode.SUCCESS) {
                                    // Wrapped in a one-item list because delConversationData works
                                    // on lists. It also drops the partner from the
                                    // top-conversation ids.
                                    delConversationData(new ArrayList<>(Arrays.asList(model)));
                                    refreshUI();
                                }else{
                                    // On failure the list stays as it was, and only a toast is
                                    // shown.
                                    CommonUtil.showToast("删除失败，请重试");
                                }
                                // The dialog is hidden on both success and failure.
                                mView.refreshDialog(false,false);
                            }
                        });
                    }
                });
            }
        }, 200L);
    }

    /**
     * isCache is passed to MessageCenterManager. A CACHE_SUCCESS result is merged like a fresh
     * one, with one exception, noted below.
     */
    private void getMessageInfo(PullToRefreshLayout pullToRefreshLayout,boolean isCache) {
        MessageCenterManager.getMessageCenterInfo(mView.getContext(),isCache, new CTChatResultCallBack() {
            @Override
            public void onResult(final ErrorCode errorCode, final Object data, Exception error) {
                // Any other result code is ignored: the list, mMessageInfoSize and the UI stay as
                // they were.
                if (errorCode == ErrorCode.SUCCESS||errorCode==ErrorCode.CACHE_SUCCESS) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<ChatListModel> list = (List<ChatListModel>) data;
                            if (list != null && list.size() > 0) {
                                // An empty or null result skips this block, so the previous count
                                // remains.
                                mMessageInfoSize = list.size();
                                ChatListModel chatListModel = list.get(0);
                                // Access state is recorded only for fresh SUCCESS data, never for
                                // a cached result. It uses the first entry's post time and message
                                // ID, with "0" as the third argument.
                                if (chatListModel != null && errorCode == ErrorCode.SUCCESS) {
                                    CtripMessageCenterManager.getInstance().setUserAccessState(chatListModel.getPostTime(), String.valueOf(chatListModel.getMsgID()), "0");
                                }
                                // Called before the rows are merged into the list.
                                MessageCenterManager.parseTopMessageID();
                                addConversationData(list);
                                refreshUI();
                            }

                            LogUtil.d("ChatListPresenter","message back");

                        }
                    });
                }
            }
        });
    }

    /**
     * First-page load that also runs a sync. Success merges top conversations and then the
     * returned page. Failure can fall back to loadMoreConversations.
     */
    private void getConversations() {

        CTChatClient.getInstance(null).getConversations(NEED_LATEST_MSG, NEED_SYNC_DATA, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object data, Exception error) {
                boolean needRefresh = false;
                boolean isShowDialog = true;
                LogUtil.d("ChatListPresenter", "getConversations call back =====> " + errorCode);

                if (errorCode == ErrorCode.SUCCESS) {
                    // Top conversations are merged only in the main app. Because the merge updates
                    // by equality, a top conversation also present in the page is replaced, not
                    // duplicated.
                    if(CTChatSDKConfig.isMainApp()) {
                        List<CTConversationInfo> topList = CTChatClient.getInstance(null).getAllTopConversations();
                        if(topList!=null && topList.size()>0){
                            needRefresh = true;
                            addConversationData(chatListModelChange(topList));
                        }
                    }
                    List<CTConversationInfo> list = (List<CTConversationInfo>) data;

                    if (list != null && list.size() > 0) {
                        addConversationData(chatListModelChange(list));
                        needRefresh = true;
                        LogUtil.d("ChatListPresenter", "Database not empty + " + list.size());
                    }else{
                        // Empty page while a sync is still running: the dialog stays up.
                        // ConversationObserver later hides it with refreshDialog(false, true) when
                        // synced conversations arrive.
                        if(ConversationSyncManager.isSyncing()) {
                            isShowDialog = false;
                        }
                    }
                    // The unread total is recounted after every successful load, even when the
                    // page was empty.
                    getAllUnReadCount();
                    // More is offered only for a full page: 20 rows gives true, 7 rows gives
                    // false.
                    mView.refreshFooter(list != null && list.size() == DEFAULT_LOAD_LIMIT);
                } else if (errorCode == ErrorCode.FINISHED || errorCode == ErrorCode.FAILED || errorCode == ErrorCode.EXCEPTION) {
                    // FINISHED, FAILED and EXCEPTION all land here. If the list holds nothing
                    // beyond message-center rows (for example size 3 with mMessageInfoSize 3),
                    // paging is tried instead.
                    if (mChatListData == null || mChatListData.size() <= mMessageInfoSize) {
                        loadMoreConversations();
                    }
                }
                if (needRefresh) {
                    refreshUI();
                }
                // isShowDialog is false only in the syncing, empty-page case above.
                if(isShowDialog) {
                    mView.refreshDialog(false, true);
                }
            }
        });
    }

    /**
     * Same shape as getConversations, but after the client refresh the first page is read from the
     * local conversation store. The dialog is never touched here.
     */
    private void refreshConversations() {
        CTChatClient.getInstance(null).refreshConversationAndMessages(new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object data, Exception error) {
                boolean needRefresh = false;
                LogUtil.d("ChatListPresenter", "refreshConversationAndMessages call back =====> " + errorCode);

                if (errorCode == ErrorCode.SUCCESS) {
                    if(CTChatSDKConfig.isMainApp()) {
                        List<CTConversationInfo> topList = CTChatClient.getInstance(null).getAllTopConversations();
                        if(topList!=null && topList.size()>0){
                            needRefresh = true;
                            addConversationData(chatListModelChange(topList));
                        }
                    }
                    // Reads at most DEFAULT_LOAD_LIMIT conversations from the local database.
                    List<CTConversationInfo> list = CTChatConversationDbStore.instance().getConversationsWithLimit(null,DEFAULT_LOAD_LIMIT, true);
                    if (list != null && list.size() > 0) {
                        addConversationData(chatListModelChange(list));
                        needRefresh = true;
                        LogUtil.d("ChatListPresenter", "Database not empty + " + list.size());
                    }
                    getAllUnReadCount();
                    mView.refreshFooter(list != null && list.size() == DEFAULT_LOAD_LIMIT);
                } else if (errorCode == ErrorCode.FINISHED || errorCode == ErrorCode.FAILED || errorCode == ErrorCode.EXCEPTION) {
                    if (mChatListData == null || mChatListData.size() <= mMessageInfoSize) {
                        loadMoreConversations();
                    }
                }
                if (needRefresh) {
                    refreshUI();
                }
            }
        });
    }

    private void loadMoreConversations() {
        // The requested count is a total, not an offset. With 22 conversations loaded it asks for
        // 42, and the footer offers more only if exactly 42 come back.
        final int next = getCount() + DEFAULT_LOAD_LIMIT;
        // The "0" and false arguments are passed through unchanged to loadConversations.
        CTChatClient.getInstance(null).loadConversations(ConversationType.normal, true, next, "0",false, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object data, Exception error) {
                if (errorCode == ErrorCode.SUCCESS && data != null) {
                    List<CTConversationInfo> list = (List<CTConversationInfo>) data;
                    if (list.size() > 0) {
                        addConversationData(chatListModelChange(list));
                        refreshUI();
                        // Op status is fetched only when the page had rows, and it is applied once
                        // that request reports FINISHED.
                        getAllOPSTatus();
                    }
                    LogUtil.d("ChatListPresenter", "load more conservations! + " + list.size());
                    getAllUnReadCount();
                    mView.refreshFooter(list.size() == next);
                } else {
                    // Any failure, or a null payload, sets the footer to true.
                    mView.refreshFooter(true);
                }
                LogUtil.d("ChatListPresenter", "load more call back==========>" + errorCode);
                if (errorCode == ErrorCode.EXCEPTION && error != null) {
                    LogUtil.d("ChatListPresenter", "Exception " + error.getStackTrace());
                }
            }
        });
    }

    /**
     * Scans the sorted list, skipping message-center rows. Among leading top rows only the first
     * one's time is kept. The first non-top row ends the scan, with the larger of the two kept.
     * Example: top 500, top 700, normal 300 gives 500. With no usable rows the result is "0".
     */
    private String getLastActivityTime() {
        long time = 0;
        try {
            if(mChatListData!=null&&mChatListData.size()>0) {
                ChatListModel model;
                int len = mChatListData.size();
                for (int i = 0; i < len; i++) {
                    model = mChatListData.get(i);
                    if(model!=null&&!"message_center".equalsIgnoreCase(model.getType())) {
                        // A time that is not numeric throws NumberFormatException. That ends the
                        // whole scan, and the time found so far is returned.
                        long lastTime = Long.parseLong(model.getLastActivityTime());
                        if(!model.isTop()) {
                            time = (lastTime > time) ? lastTime : time;
                            break;
                        }else{
                            time = (time == 0) ? lastTime : time;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return String.valueOf(time);
    }

    /**
     * Counts conversation rows by subtracting message-center rows, clamped at zero in case the
     * count is stale.
     */
    private int getCount() {
        int count = 0;
        if (mChatListData != null) {
            count = Math.max(mChatListData.size() - mMessageInfoSize, 0);
        }

        return count;
    }

    /**
     * Upsert by equality: a matching row is replaced in place, otherwise it is appended. A null or
     * empty input does nothing. Null items are skipped.
     */
    private void addConversationData(List<ChatListModel> list) {
        if (list == null || list.size() <= 0) return;

        synchronized (mChatListData) {
            for (ChatListModel model : list) {
                LogUtil.d("ChatListPresenter", "addConversationData : " + ((model !=null) ? model.getLastActivityTime() + " & unRead = " + model.getUnReadCount() : null));
                if (model != null) {
                    if (mChatListData.contains(model)) {
                        int index = mChatListData.indexOf(model);
                        // New models from chatListModelChange have no op status. The old row's
                        // status is copied over so a merge does not clear it before getAllOPSTatus
                        // returns.
                        model.setOpStatus(mChatListData.get(index).getOpStatus());
                        mChatListData.set(index, model);
                    } else {
                        mChatListData.add(model);
                    }
                }
            }
            // Sorting after the whole batch, not per item, keeps the order consistent for
            // getLastActivityTime.
            Collections.sort(mChatListData);
            // Saved on every merge, so the stored time follows the latest list contents.
            MessageCenterManager.saveCurrentActivityTime(getLastActivityTime());
            LogUtil.d("ChatListPresenter", "save time");
        }
    }

    /**
     * Removes only rows that match by equality, clearing their top-conversation ids. Callers must
     * call refreshUI themselves.
     */
    private void delConversationData(List<ChatListModel> list) {
        if (list == null || list.size() <= 0) return;

        synchronized (mChatListData) {
            for (ChatListModel model : list) {
                if (mChatListData.contains(model)) {
                    int index = mChatListData.indexOf(model);
                    mChatListData.remove(index);
                    Constants.removeTopConversationID(model.getPartnerId());
                }
            }
        }
    }

    /**
     * Only notifies the view, and only on success. This listener leaves mChatListData unchanged.
     */
    class DelConversation implements OnConversationDeletedListener {
        @Override
        public void onDeleted(String partnerId, CTChatResultCallBack.ErrorCode code) {
            if (code == CTChatResultCallBack.ErrorCode.SUCCESS) {
                mView.onDeleteConversation(partnerId);
            }
        }
    }

    /**
     * 消息变更监听
     */
    class ConversationObserver implements OnConversationChangedListener {

        /**
         * The conversion runs on a background thread; the merge and the view updates run on the UI
         * thread. The list is guarded by its own lock inside addConversationData.
         */
        @Override
        public void onChanged(final List<CTConversationInfo> infos) {
            ThreadUtils.runOnNetwork(new Runnable() {
                @Override
                public void run() {
                    final List<ChatListModel> models = chatListModelChange(infos);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addConversationData(models);
                            refreshUI();
                            getAllUnReadCount();
                            // This also hides the dialog that getConversations left visible while
                            // a sync was running.
                            mView.refreshDialog(false, true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Skipped entirely when the view does not show op status.
     */
    private void getAllOPSTatus() {
        if (mView.needOPStatus()) {
            IMKitServiceManager.getAllOPStatus(new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object data, Exception error) {
                    // Only FINISHED with data is applied. SUCCESS and every other code are ignored
                    // here.
                    if (errorCode == ErrorCode.FINISHED && data != null) {
                        ArrayList<ChatOPStatusModel> models = (ArrayList<ChatOPStatusModel>) data;
                        refreshOPStatus(models);
                    }
                }
            });
        }
    }

    /**
     * Each row is compared with every status, matching partner ids case-insensitively. If several
     * statuses share a partner, the last one wins. The UI refreshes only when both lists are
     * non-empty.
     */
    private void refreshOPStatus(List<ChatOPStatusModel> models) {
        if (mChatListData == null || mChatListData.size() <= 0 || models == null || models.size() <= 0) {
            return;
        }
        synchronized (mChatListData) {
            for (ChatListModel item : mChatListData) {
                for (ChatOPStatusModel model : models) {
                    if (item != null && model != null && !TextUtils.isEmpty(item.getPartnerId()) && item.getPartnerId().equalsIgnoreCase(model.getPartnerID())) {
                        item.setOpStatus(model.getStatus());
                        LogUtil.d("ChatListPresenter", "Get One OPStatus = " + model.getStatus().getStatus() + "title = " + item.getTitle());
                    }
                }
            }
        }
        refreshUI();
    }

    /**
     * 实体类转换
     */
    private List<ChatListModel> chatListModelChange(List<CTConversationInfo> conversationList) {
        // Null or empty input returns null, not an empty list. addConversationData treats null as
        // nothing to merge.
        List<ChatListModel> models = null;
        if (conversationList != null && conversationList.size() > 0) {
            models = new ArrayList<>();

            for (CTConversationInfo conv : conversationList) {

                ChatListModel model = new ChatListModel();
                model.setUnReadCount(conv.getUnReadCount());
                model.setType(conv.getType());
                model.setOwnerId(conv.getOwnerId());
                model.setPartnerId(conv.getPartnerId());
                // With no title, the row shows CommonUtil.encryptUID of the partner id.
                model.setTitle(TextUtils.isEmpty(conv.getTitle()) ? ctrip.android.imlib.utils.CommonUtil.encryptUID(conv.getPartnerId()) : conv.getTitle());
                model.setAvatarUrl(conv.getAvatarUrl());
                model.setBlock(conv.getIsBlock());
                model.setCreateTime(conv.getCreateTime());
                model.setLastActivityTime(conv.getLastActivityTime());
                model.setConversationBizType(conv.getBizType());
                if(CTChatSDKConfig.isMainApp()) {
                    // A row is top when its topAtTime is non-empty, and this is decided only in
                    // the main app. Top ids registered here are removed by delConversationData or
                    // cleared by clean().
                    model.setTop(!TextUtils.isEmpty(conv.getTopAtTime()));
                    if(model.isTop()){
                        Constants.addTopConversationID(model.getPartnerId());
                    }
                }

                // If there is no last message, the model's message and thread id are not set here.
                CTChatMessage ctChatMessage = conv.getChatMessage();
                if (ctChatMessage != null) {
                    // appendMessage returns the preview wrapper. It also sets the needSender and
                    // remindMe flags on the model.
                    CTChatTextMessage textMsg = appendMessage(model, ctChatMessage);
                    if (textMsg != null) {
                        model.setMessage(textMsg.getContent());
                    } else {
                        model.setMessage("");
                    }
                    model.setThreadId(ctChatMessage.getThreadId() == null ? "" : ctChatMessage.getThreadId());
                }

                // Must run after appendMessage, which turns needSender off for system messages, so
                // those rows get no sender nickname.
                if (model.isNeedSender()) {
                    model.setNickName(getNickName(conv));
                }

                //设置话题
                model.setThreadSubTitle(conv.getMessageThreadInfo() == null ? "" : conv.getMessageThreadInfo().getSubject());
                // Utils.getThreadUrl builds the thread link from the same thread info as the
                // subtitle.
                model.setThreadLinkUrl(Utils.getThreadUrl(conv.getMessageThreadInfo()));

                //添加到列表中
                models.add(model);

            }
        }

        return models;
    }

    @Override
    public void back(View view) {
        mView.back();
    }

    @Override
    public void topConversationChange(String partnerID, boolean isTop) {
        //置顶会话变更
        ChatListModel model = new ChatListModel();
        model.setPartnerId(partnerID);
        if(mChatListData.contains(model)){
            int index = mChatListData.indexOf(model);
            ChatListModel current = mChatListData.get(index);
            current.setTop(isTop);
            refreshUI();
        }
    }

    private void refreshUI() {
        // The full list is always pushed with null as the first argument and true as the third.
        mView.refreshChatList(null, mChatListData, true);
    }

    private void getAllUnReadCount() {
        // The count is read off the calling thread through ThreadUtils.runOnNetwork, and
        // refreshTitleUnRead is called from that same runnable.
        ThreadUtils.runOnNetwork(new Runnable() {
            @Override public void run() {
                final int count = CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(null,100);
                mView.refreshTitleUnRead(count);
            }
        });
    }

    /**
     * Returns a nickname only for a group chat whose last sender is not the current user. The
     * nickname falls back to the encrypted user ID when empty. Every other case returns "".
     */
    private String getNickName(CTConversationInfo conversationInfo) {
        String nickName = "";
        String senderJid = "";
        CTChatMessage message = conversationInfo.getChatMessage();
        if (message != null) {
            senderJid = message.getSenderJId();
        }

        if (!"message_center".equalsIgnoreCase(conversationInfo.getType())) {
            ConversationType type;
            // Conversation types other than "chat" and "groupchat" map to normal, so they never
            // get a nickname.
            if ("chat".equalsIgnoreCase(conversationInfo.getType())) {
                type = ConversationType.chat;
            } else if ("groupchat".equalsIgnoreCase(conversationInfo.getType())) {
                type = ConversationType.group_chat;
            } else {
                type = ConversationType.normal;
            }
            String mUID = BusinessController.getAttribute(CacheKeyEnum.user_id);
            if (!TextUtils.isEmpty(senderJid) && !senderJid.equalsIgnoreCase(mUID) && type == ConversationType.group_chat) {
                CTChatUserInfo userInfo = CTChatClient.getInstance(null).getCTChatUserInfo(conversationInfo.getPartnerId(), senderJid, type);
                if (userInfo != null) {
                    nickName = userInfo.getNick();
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = AccountUtil.encryptUID(userInfo.getUserID());
                    }
                }
            }
        }

        return nickName;
    }

    /**
     * Picks the preview text by the runtime type of the last message's content. The first matching
     * instanceof wins, so branch order decides content that matches several types. It also sets
     * needSender for system messages and remindMe for group chats.
     */
    private CTChatTextMessage appendMessage(ChatListModel model, CTChatMessage conversationChatMessage) {
        CTChatMessageContent tempContent = conversationChatMessage.getContent();
        String content = null;
        // Null content fails every instanceof test below and reaches the final else, which sets
        // the same fallback text.
        if (null == tempContent) {
            content = "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u591f\u663e\u793a";
        }

        if( tempContent instanceof CTChatCustomSysMessage){
            // 最后一条消息是系统消息
            CTChatCustomSysMessage messageContent = (CTChatCustomSysMessage) tempContent;
            content = messageContent.getTitle();
            model.setNeedSender(false);
        }else if (tempContent instanceof CTChatSysMessage) {
            // 最后一条消息是系统消息
            CTChatSysMessage messageContent = (CTChatSysMessage) tempContent;
            // 系统消息类型
            String messageType = SysMessageType.SYS_DEFAULT.getValue() + "";
            // Codes 1001, 1002, 1003 and 1006 show the raw content, and 1007 shows the "title"
            // field parsed from JSON content. Any other code leaves content null, which is then
            // passed to CTChatTextMessage.obtain.
            int typeValue = messageContent.getType().getValue();
            model.setNeedSender(false);

            switch (typeValue) {
                case 1001:
                    content = messageContent.getContent();
                    break;
                case 1002:
                    content = messageContent.getContent();
                    break;
                case 1003:
                    content = messageContent.getContent();
                    break;
                case 1006:
                    content =messageContent.getContent();
                    break;
                case 1007:
                    try {
                        // Invalid JSON is logged, and the fallback text is used.
                        org.json.JSONObject sysMsgJo = new org.json.JSONObject(messageContent.getContent());
                        content = sysMsgJo.optString("title", "");
                    } catch (Exception e) {
                        CTChatLogWriteUtil.logExceptionMessage(e, "appendMessageInfoParseContentMessage");
                        content = "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u591f\u663e\u793a";
                    }
                    break;
                default:
                    break;
            }

        } else if (tempContent instanceof CTChatTextMessage) {
            content = ((CTChatTextMessage) tempContent).getContent();
        } else if (tempContent instanceof CTChatImageMessage) {
            content = "[\u56fe\u7247]";
        } else if (tempContent instanceof CTChatCardMessage) {
            content = "[\u94fe\u63a5]";
        } else if (tempContent instanceof CTChatAudioMessage) {
            content = "[\u8bed\u97f3]";
        } else if (tempContent instanceof CTChatLocationMessage) {
            content = "[\u4f4d\u7f6e]";
        } else if (tempContent instanceof CTChatCustomMessage) {
            // 最后一条是自定义消息
            try {
                // The content is parsed as JSON. "CBZ02" is compared case-insensitively, but
                // "CBZ03" only exactly. Any other action shows the "title" field, or "" if it is
                // missing.
                org.json.JSONObject sysMsgJo = new org.json.JSONObject(((CTChatCustomMessage) tempContent).getContent());
                String action = sysMsgJo.optString("action", "");
                if (StringUtils.equalsIgnoreCase(action, "CBZ02")) {
                    content = "[\u8bed\u97f3\u804a\u5929]";
                } else if (TextUtils.equals(action, "CBZ03")) {
                    content = "[\u8ba2\u5355]";
                }else{
                    content = sysMsgJo.optString("title", "");
                }
            } catch (Exception e) {
                CTChatLogWriteUtil.logExceptionMessage(e, "appendMessageInfoParseContentMessage");
                content = "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u591f\u663e\u793a";
            }
        }  else if (tempContent instanceof CTChatRemindMessage) {
            content = ((CTChatRemindMessage)tempContent).getContent();
        } else {
            content = "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u591f\u663e\u793a";
        }

        // Group chats only: every remind message of this partner is loaded. If any unread one
        // lists the current user ID (compared case-insensitively), remindMe is set. It is never
        // cleared here.
        if (conversationChatMessage.getConversationType() == ConversationType.group_chat) {

            boolean TAG = false;

            List<CTChatMessage> mGroupListDataMessage = CTChatMessageDbStore.instance().allMessagesForMsgType(conversationChatMessage.getPartnerJId(),
                    "" + MessageType.REMIND.getValue());

            if (mGroupListDataMessage != null) {
                int MsgCount = mGroupListDataMessage.size();
                for (int i = 0; i < MsgCount; i++) {
                    if (mGroupListDataMessage.get(i).getReceivedStatus() == MessageReceivedStatus.UNREAD) {
                        String remindMsg = ((CTChatRemindMessage)mGroupListDataMessage.get(i).getContent()).getContent();
                        String nick_name = ((CTChatRemindMessage)mGroupListDataMessage.get(i).getContent()).getSenderNickName();
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(((CTChatRemindMessage)mGroupListDataMessage.get(i).getContent()).getRemindUserList());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                if (!TextUtils.isEmpty(jsonArray.get(j).toString())) {
                                    if (jsonArray.get(j).toString().equalsIgnoreCase(ctrip.android.imlib.utils.CommonUtil.getUserId())) {
                                        TAG = true;
                                        // Ends only the inner loop. The outer loop keeps going,
                                        // but TAG stays true once set.
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A remind user list that cannot be parsed is logged and skipped, and
                            // the other reminders are still checked.
                            LogUtils.e("remind throw exception; message = " + e.getMessage());
                        }
                    }
                }

                if(TAG){
                    model.setRemindMe(true);
                }
            }
        }

        // The model's message is set from this wrapper's content.
        return CTChatTextMessage.obtain(content);
    }

    @Override
    public void clean() {
        // Unregisters the three listeners registered in the constructor and clears the global
        // top-conversation ids. Without this, the client keeps calling into this presenter and its
        // view.
        CTChatClient.getInstance(null).removeOnConversationChangedListener("chat_list_key");
        CTChatClient.getInstance(null).removeOnConversationDeletedListener(mConversationDelListener);
        CTChatClient.getInstance(null).removeSyncStatusChangedListener(mSyncMessagesStatusListener);
        Constants.clearAllTops();
    }

    /**
     * Diff rules for the chat list: rows count as the same item when partner ids match
     * case-insensitively. A null list counts as size zero.
     */
    static class DiffCallback extends DiffUtil.Callback {

        private List<ChatListModel> mOldDatas;
        private List<ChatListModel> mNewDatas;

        DiffCallback(List<ChatListModel> oldDatas, List<ChatListModel> newDatas) {
            this.mOldDatas = oldDatas;
            this.mNewDatas = newDatas;
        }

        @Override public int getOldListSize() {
            return mOldDatas == null ? 0 : mOldDatas.size();
        }

        @Override public int getNewListSize() {
            return mNewDatas == null ? 0 : mNewDatas.size();
        }

        @Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldDatas.get(oldItemPosition).getPartnerId().equalsIgnoreCase(mNewDatas.get(newItemPosition).getPartnerId());
        }

        @Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ChatListModel oldBean = mOldDatas.get(oldItemPosition);
            ChatListModel newBean = mNewDatas.get(newItemPosition);
            // Content is equal only when message, unread count, title, avatar, last activity time
            // and block flag all match. Avatar and time use the null-tolerant TextUtils.equals.
            // Message and title call equals on the old row's values.
            return oldBean.getMessage().equals(newBean.getMessage())
                    && oldBean.getUnReadCount() == newBean.getUnReadCount()
                    && oldBean.getTitle().equals(newBean.getTitle())
                    && TextUtils.equals(oldBean.getAvatarUrl(), newBean.getAvatarUrl())
                    && TextUtils.equals(oldBean.getLastActivityTime(), newBean.getLastActivityTime())
                    && oldBean.isBlock() == newBean.isBlock();
        }
    }

    /**
     * Forwards every sync status to the title. Op status is fetched again only when the sync
     * reports FINISHED.
     */
    class SyncMessages implements OnSyncMessagsStatusChangedListener{
        @Override
        public void onChanged(OnSyncMessagsStatusChangedListener.SyncStatus status) {
            mView.refreshTitleSyncStatus(status);
            if(status==OnSyncMessagsStatusChangedListener.SyncStatus.FINISHED){
                getAllOPSTatus();
            }
        }
    }
}
