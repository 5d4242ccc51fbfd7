/*
 * Synchronizes chat messages between the server and the local database for the current user's
 * active conversations, and pages older history on request.
 * pullMessagesFromServerByActivityConversation reads the active conversations on a worker thread,
 * splits them into batches of ten and hands each batch to getLatestMessageInBulk. That method
 * posts one bulk request, collects read receipts, and passes each returned conversation to
 * parseResponseConMsg and parseUserInfos before notifying conversation and message-sync listeners.
 * parseResponseConMsg filters system messages through removeSystemNoInsertDB and doSystemMessage,
 * stores the remaining messages, and records sync markers on the conversation row.
 * getHistoryMessage reuses the same request and parsing path with an end message ID and returns a
 * locally read page through a callback; the singleton, the cached ownerId and the static reTryMap
 * are shared across all these calls.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.framework.chatdb.entity.Conversation;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.imlib.utils.ThreadUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息同步Manager
 *
 */
public class MessageSyncByActivityConManager {
    /**
     * Lazily created singleton. destroy() clears it, so the next getInstance() builds a fresh
     * instance that reads the context and user id again.
     */
    private static MessageSyncByActivityConManager mMessageManager;
    /**
     * Page size sent in every criteria object. parseResponseConMsg also compares the raw count of
     * returned messages against it to decide whether the last stored message of a page is flagged
     * with needSync 1.
     */
    private static final long COMMON_PAGE_SIZE = 100L;
    /**
     * Retry counters for bulk requests, keyed by a tag made from the batch list's toString hash.
     * The map is static, so its counts are shared by every instance and survive destroy().
     * getLatestMessageInBulk reads and writes it to allow one repeated request after a
     * communication failure.
     */
    private static HashMap<String, Object> reTryMap = new HashMap<>();


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MessageSyncByActivityConManager getInstance() {
        if (mMessageManager == null) {
            mMessageManager = new MessageSyncByActivityConManager();
        }
        return mMessageManager;
    }

    /**
     * Captures the application context and the user id at construction. ownerId can be reloaded
     * later by methods that detect a different logged-in user.
     */
    private MessageSyncByActivityConManager() {
        mContext = CommonUtil.getContext();
        ownerId = CommonUtil.getUserId();
    }

    /**
     * Only drops the static reference. reTryMap keeps its entries, and a worker already running
     * keeps using the instance it captured.
     */
    public static void destroy() {
        mMessageManager = null;
    }

    private Context mContext;
    /**
     * Cached id of the current user. pullMessagesFromServerByActivityConversation, doSystemMessage
     * and isSystemNoInsertDB reload it from CommonUtil when it is empty or differs, ignoring case,
     * from the current user id. The receive check in isSystemNoInsertDB therefore compares against
     * the user who is logged in now.
     */
    private String ownerId;

    /****
     * 通过最新活动的会话同步最新消息
     */
    public void pullMessagesFromServerByActivityConversation(final Object remoteObservers, final Object conversationObservers, final String syncTag, final int syncType) {
        // Refreshes the cached owner before any work is queued, so an account switch since
        // construction is picked up.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        // getLatestMessageInBulk performs synchronous HTTP posts with a 15-second timeout, one per
        // batch in sequence. The whole pull therefore runs inside ThreadUtils.threadWork and not
        // on the caller's thread.
        ThreadUtils.threadWork(new Runnable() {
            public void run() {
                long beginPullMessageTime = System.currentTimeMillis();
                // Conversations come from the conversation store's active list. A null or empty
                // result goes straight to the retry-or-stop decision in the else branch.
                List<Conversation> conversationInfoList = getNeedSyncMsgConversations();
                if (conversationInfoList != null && conversationInfoList.size() > 0) {

                    LogUtils.d("enter pullMessagesFromServerByActivityConversation activity=" + conversationInfoList.size());
                    // 按每批BULK_NUM个会话分批获取最新消息
                    try {

                        // Batches of ten conversations keep each bulk request bounded. Each batch
                        // gets its own retry tag and its own START and FINISHED notifications.
                        final int BULK_NUM = 10;
                        int size = conversationInfoList.size();
                        int m = size % BULK_NUM;
                        // Ceiling division of size by BULK_NUM. For size 25, m is 5 and syncNum is
                        // 25/10+1 = 3. For size 20, m is 0 and syncNum is 2. Any size of ten or
                        // less gives exactly one batch.
                        int syncNum = size <= BULK_NUM ? 1 : ((m > 0) ? size / BULK_NUM + 1 : size / BULK_NUM);
                        if (syncNum == 1) {
                            // The retry tag is the hash of the list's string form. An identical
                            // list in a later sync produces the same tag, so its reTryMap entry
                            // carries over between calls.
                            getLatestMessageInBulk(remoteObservers, conversationObservers, conversationInfoList, "" + conversationInfoList.toString().hashCode());
                        } else {
                            for (int i = 0; i < syncNum; i++) {
                                int start = i * BULK_NUM;
                                int end = start + BULK_NUM;
                                // Only the final partial batch can run past the list end. For size
                                // 25, batch i=2 starts at 20, end 30 exceeds 25 and becomes
                                // 20+5=25. When m is 0, end never exceeds size, so this branch is
                                // not taken.
                                if (end > size) {
                                    end = start + m;
                                }
                                // subList returns a view over the fetched list, not a copy.
                                // Batches run one after another on this worker, each waiting for
                                // its own response before the next one starts.
                                List<Conversation> bulkList = conversationInfoList.subList(i * BULK_NUM, end);
                                if (bulkList != null) {
                                    getLatestMessageInBulk(remoteObservers, conversationObservers, bulkList, "" + bulkList.toString().hashCode());
                                }
                            }
                        }

                    } catch (Exception e) {
                        // 消息同步接口异常，需要采集该场景
                        LogUtils.d("Message_Check", "pullMessage & Exception");
                        // An exception escaping any batch skips the remaining batches. The finally
                        // block below still logs timing and still decides between retry and stop.
                        LogUtils.e("pullMessagesFromServer error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullMessagesFromServer");
                    } finally {
                        //获取消息时间
                        CTChatLogWriteUtil.logSynchronizetime(beginPullMessageTime, "message");
                        // 通讯错误重试
                        if (ConversationManager.conversationReTryMap.containsKey(syncTag) && (Integer) ConversationManager.conversationReTryMap.get(syncTag) == 1) {
                            // 重试
                            ConversationManager.getInstance().syncLatestActivityConversations(conversationObservers, remoteObservers, "0", true, 1, null, syncTag);
                            // ConversationManager flags a sync tag with 1 to ask for one
                            // conversation retry. After the re-sync is started, the flag is set to
                            // 2, so a later pass over the same tag fails the == 1 check and
                            // reaches stopSync.
                            ConversationManager.conversationReTryMap.put(syncTag, 2);
                            LogUtil.d("Retry retryGetConversation 1:" + ConversationManager.conversationReTryMap.get(syncTag));
                        } else {
                            // Without a pending retry, the sync identified by syncTag and syncType
                            // is ended through ConversationSyncManager. This happens even when a
                            // batch failed.
                            ConversationSyncManager.getIntance().stopSync(syncTag, syncType);
                        }
                    }
                } else {
                    // 本地无需同步的会话
                    if (ConversationManager.conversationReTryMap.containsKey(syncTag) && (Integer) ConversationManager.conversationReTryMap.get(syncTag) == 1) {
                        // 重试
                        ConversationManager.getInstance().syncLatestActivityConversations(conversationObservers, remoteObservers, "0", true, 1, null, syncTag);
                        // When no local conversation needs syncing, a pending conversation retry
                        // is still honoured. The flag meanings are the same as in the finally
                        // block: 1 means a retry is pending, 2 means it has been issued.
                        ConversationManager.conversationReTryMap.put(syncTag, 2);
                        LogUtil.d("Retry retryGetConversation 1:" + ConversationManager.conversationReTryMap.get(syncTag));
                    } else {
                        // With nothing to sync and no retry pending, the sync is ended at once.
                        ConversationSyncManager.getIntance().stopSync(syncTag, syncType);
                    }
                }
            }
        });
    }

    /****
     * 批量获取最新消息
     */
    private void getLatestMessageInBulk(final Object remoteObservers, final Object conversationObservers, final List<Conversation> bulkList, final String retryTag) {
        // Builds one criteria object per conversation in the batch and posts them together. The
        // parsed response is written to the database, and listeners and observers are notified.
        // Any exception not caught inside ends in the outer catch, which reports FINISHED_FAILED
        // for the whole batch.
        try {

            //  通讯错误重试
            if (reTryMap.containsKey(retryTag)) {
                // Retry trace for one tag. On the first call the tag is absent, so the request is
                // sent. If it fails, the tag is set to 0 and the method calls itself. That second
                // call sees 0, writes 1 and sends again. If that also fails, the tag stays at 1
                // and the next recursive call returns here. At most two requests are made per tag.
                // Once a tag holds 1, any later batch with the same tag returns here without a
                // request or a START notification.
                int retryNum = (int) reTryMap.get(retryTag);
                LogUtil.d("Retry retryNum:" + retryNum);
                if (retryNum == 1) {
                    return;
                } else {
                    reTryMap.put(retryTag, 1);
                }
            }

            long startTime = System.currentTimeMillis();
            JSONObject params = new JSONObject();
            // Every request carries the common head from CtripHttpClient under the "head" key.
            JSONObject head = CtripHttpClient.buildRequestHead();

            params.put("head", head);

            JSONArray latestMessageCriteria = new JSONArray();

            //更新消息的监听
            notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.START);

            // START is reported before the criteria are built. After the request, each exit path
            // reports FINISHED_SUCCESS or FINISHED_FAILED for the same batch. The exception is
            // when every entry was null and no criteria were built, in which case no FINISHED
            // status is sent.
            for (Conversation conversationInfo : bulkList) {
                if (conversationInfo != null) {
                    // startMsgId comes from the conversation's msgIdSyncAt marker. An empty marker
                    // or a negative parsed value becomes 0.
                    long startMsgIdLong = 0;
                    String startMsgId = conversationInfo.getMsgIdSyncAt();
                    if (!TextUtils.isEmpty(startMsgId)) {
                        startMsgIdLong = StringUtils.toLong(startMsgId);
                        if (startMsgIdLong < 0) {
                            startMsgIdLong = 0;
                        }
                    }
                    JSONObject criteria = new JSONObject();
                    criteria.put("pageSize", COMMON_PAGE_SIZE);
                    String chatType = "chat";
                    // Chat type 2 is sent as "groupchat". Type 1, and any other value, falls back
                    // to the default "chat".
                    if (conversationInfo.getChatType() == 2) {
                        chatType = "groupchat";
                    } else if (conversationInfo.getChatType() == 1) {
                        chatType = "chat";
                    }
                    criteria.put("chatType", chatType);
                    criteria.put("endMsgId", 0);//最新的消息，所以结束序号为0
                    criteria.put("partnerJid", conversationInfo.getConversationID());
                    criteria.put("startMsgId", startMsgIdLong);
                    latestMessageCriteria.put(criteria);
                }
            }
            // Null conversations were skipped above. If that leaves no criteria, no request is
            // sent and the method only reaches its end.
            if (latestMessageCriteria.length() != 0) {
                params.put("latestMsgCriteria", latestMessageCriteria);
                String url = ChatRestConfig.getConversationLatestMessagesUrlINBulk();

                long beginTime = System.currentTimeMillis();

                // The serialized request is kept in a map so that both the success and failure
                // monitor events log the exact parameters sent.
                Map<String, String> getgetLatestMessageInBulkSendMap = new HashMap<>();
                getgetLatestMessageInBulkSendMap.put("requestParams", params.toString());
                // A null response or a null body counts as a communication error and goes to the
                // retry branch below. A present body is treated as success for monitoring before
                // it is parsed.
                Response response = CtripHttpClient.syncPostJsonWithTimeout(url, params.toString(),
                        15000);
                if (response != null && response.body() != null) {
                    CTChatLogWriteUtil.logApiPerformance("getLatestMessageInBulk", beginTime, 1);
                    CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_success",
                            (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                    try {
                        // The body is read fully as bytes and decoded as UTF-8 before JSON
                        // parsing. Malformed JSON throws into the catch below, which reports
                        // FINISHED_FAILED.
                        byte[] bTemp = response.body().bytes();
                        String json = new String(bTemp, "utf-8");
                        JSONObject resultJsonObject = new JSONObject(json);

                        // adviceMsgs holds read-receipt entries, each with a partnerJid and a
                        // messages array. They are collected into receiptMap for
                        // parseResponseConMsg.
                        JSONArray adviceMsgs = resultJsonObject.optJSONArray("adviceMsgs");

                        HashMap<String, ArrayList> receiptMap = new HashMap<String, ArrayList>();
                        // receiptMsgArray is created once, outside the loop. Every partnerJid key
                        // therefore maps to the same list, which holds the receipt objects of all
                        // entries. parseResponseConMsg then matches receipts by msgId within that
                        // list.
                        ArrayList receiptMsgArray = new ArrayList<>();
                        if (adviceMsgs != null && adviceMsgs.length() > 0) {
                            for (int i = 0; i < adviceMsgs.length(); i++) {
                                JSONObject adviceObj = adviceMsgs.getJSONObject(i);
                                if (adviceObj != null) {
                                    String partnerJid = adviceObj.optString("partnerJid");
                                    if (!TextUtils.isEmpty(partnerJid)) {
                                        JSONArray adviceMsgArray = adviceObj.optJSONArray("messages");
                                        if (adviceMsgArray != null && adviceMsgArray.length() > 0) {
                                            for (int j = 0; j < adviceMsgArray.length(); j++) {
                                                JSONObject adviceMsgObj = adviceMsgArray.getJSONObject(j);
                                                if (adviceMsgObj != null) {
                                                    receiptMsgArray.add(adviceMsgObj);
                                                }
                                            }
                                        }
                                        // A partner with an empty or missing messages array still
                                        // gets a map entry, since the list is put regardless.
                                        receiptMap.put(partnerJid, receiptMsgArray);
                                    }
                                }
                            }

                        }


                        JSONArray convMsgs = resultJsonObject.optJSONArray("convMsgs");
                        // An empty or missing convMsgs means nothing new arrived. The batch is
                        // reported as a success without touching the database.
                        if (convMsgs == null || convMsgs.length() == 0) {
                            //更新消息的监听
                            notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_SUCCESS);
                            return;
                        }


                        int convMsgsLen = convMsgs.length();
                        List<CTConversationInfo> ctConversationInfos = new ArrayList<>();
                        for (int i = 0; i < convMsgsLen; i++) {
                            JSONObject convMsg = convMsgs.getJSONObject(i);
                            String partnerJid = convMsg.optString("partnerJid", "");
                            // The conversation is looked up locally by partnerJid. A null result
                            // makes parseResponseConMsg do nothing, and that null is still added
                            // to the list passed to the conversation observer.
                            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                            // "0" as endMsgId marks a latest-message pull. parseResponseConMsg
                            // then stores the first returned msgId as the conversation's
                            // msgIdSyncAt marker, which becomes startMsgId on the next sync.
                            parseResponseConMsg(remoteObservers, conversationObservers, conversationInfo, convMsg, "0", receiptMap);
                            ctConversationInfos.add(conversationInfo);
                            //更新群成员信息
                            JSONArray userInfos = convMsg.optJSONArray("userInfos");
                            // User and group-member details are upserted after each conversation's
                            // messages. A failure there is absorbed inside parseUserInfos and does
                            // not affect this loop.
                            parseUserInfos(userInfos, conversationInfo);
                        }

                        //批量更新会话列表
                        ConversationManager.getInstance().notifyConversationObserver(conversationObservers, ctConversationInfos);

                        //更新消息的监听
                        notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_SUCCESS);
                    } catch (Exception e) {
                        // 消息获取异常，需要采集该场景
                        LogUtils.d("Message_Check", "getLatestMessageInBulk & Exception");
                        // Parse failures mark the whole batch failed. Messages already written for
                        // earlier conversations in the same response stay in the database.
                        LogUtils.e("getLatestMessageInBulk error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                        notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
                    }
                } else {

                    // 通讯错误
                    notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
                    // On a communication error the failure monitor event is logged before the
                    // immediate retry.
                    CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail",
                            (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                    // Only the first failure seeds the counter with 0. A failure on the retried
                    // request leaves the value of 1 that was written at the top.
                    if (!reTryMap.containsKey(retryTag)) {
                        LogUtil.d("Retry containsKey:" + reTryMap.containsKey(retryTag));
                        //重试
                        reTryMap.put(retryTag, 0);
                    }

                    // The retry runs at once, on the same thread and with no delay. Its own START
                    // and FINISHED notifications follow the FINISHED_FAILED already sent above.
                    getLatestMessageInBulk(remoteObservers, conversationObservers, bulkList, retryTag);
                }

                // Timing is logged whenever a request was built, including after a retry returns.
                // It measures the span from the top of this call.
                long endTime = System.currentTimeMillis();

                LogUtils.d("Message_Check", "getLatestMessageInBulk & size = " + (null != bulkList ? bulkList.size() : 0));
                LogUtil.d("getLatestMessageInBulk:time=" + (endTime - startTime) + " for size=" + (null != bulkList ? bulkList.size() : 0));
            }
        } catch (Exception e) {
            // Covers failures outside the response parsing, such as JSON building, the retry map
            // or the request itself. Listeners still receive FINISHED_FAILED for every
            // conversation in the batch.
            notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
        }

    }

    /**
     * Converts each conversation's numeric chat type for MessageManager: 2 becomes group_chat and
     * 1 becomes chat. Any other value passes a null conversation type. The list must be non-null,
     * because it is iterated directly.
     */
    private void notifyMessageSyncListeners(List<Conversation> conversationInfos, MessageManager.MessageSyncStatus status) {
        for (Conversation info : conversationInfos) {
            ConversationType conversationType = null;
            if (info.getChatType() == 2) {
                conversationType = ConversationType.group_chat;
            } else if (info.getChatType() == 1) {
                conversationType = ConversationType.chat;
            }
            MessageManager.getInstance().notifyMessageSyncListener(conversationType, info.getConversationID(), status);
        }
    }

    /**
     * 获取会话的最新消息
     */
    public void getLatestMessage(CTConversationInfo conversationInfo, String lastSyncMessagId, final Object remoteObservers, final Object conversationObservers) {
        //会话不存在，需要插入会话
        Conversation conversation = CTChatConversationDbStore.instance().insertionRecordForConversation(conversationInfo);
        // Inserts the conversation if needed and wraps it in a one-element list. The single
        // conversation then goes through the same bulk request, retry tag scheme and listener
        // notifications as a batch sync.
        List<Conversation> conversationInfoList = Arrays.asList(conversation);
        if (conversationInfoList != null) {
            getLatestMessageInBulk(remoteObservers, conversationObservers, conversationInfoList, "" + conversationInfoList.toString().hashCode());
        }
    }

    /***
     *  分页获取历史消息
     */
    public void getHistoryMessage(Message message, int pageSize, CTChatResultCallBack<List<CTChatMessage>> callBack) {
        try {
            // An unknown conversation ends with ErrorCode.FINISHED and a null list, and no request
            // is made. The same result is used for every failure path in this method.
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getConversationID());
            if (conversationInfo == null) {
                //请求未命中
                callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
            } else {
                JSONObject params = new JSONObject();
                JSONObject head = CtripHttpClient.buildRequestHead();

                params.put("head", head);

                JSONArray latestMessageCriteria = new JSONArray();

                // The start of the requested range comes from messageNeedSyncEntiyForId for this
                // message. Its message ID becomes startMsgId. When no such message is found,
                // startMsgId stays 0.
                Message startMessage = CTChatMessageDbStore.instance().messageNeedSyncEntiyForId(message.getMessageID(), message.getConversationID());
                long startMsgId = 0;
                if (startMessage != null) {
                    startMsgId = StringUtils.toLong(startMessage.getMessageID());
                    if (startMsgId < 0) {
                        startMsgId = 0;
                    }
                }


                // The given message bounds the range from the other side, as endMsgId. A negative
                // parsed ID is clamped to 0.
                long endMsgIdLong = StringUtils.toLong(message.getMessageID());
                if (endMsgIdLong < 0) {
                    endMsgIdLong = 0;
                }
                JSONObject criteria = new JSONObject();
                criteria.put("pageSize", COMMON_PAGE_SIZE);
                // Unlike the bulk sync, chatType is taken directly from the conversation's type
                // string, and partnerJid from its partner ID.
                criteria.put("chatType", conversationInfo.getType());
                criteria.put("endMsgId", endMsgIdLong);
                criteria.put("partnerJid", conversationInfo.getPartnerId());
                criteria.put("startMsgId", startMsgId);
                latestMessageCriteria.put(criteria);
                params.put("latestMsgCriteria", latestMessageCriteria);
                String url = ChatRestConfig.getConversationLatestMessagesUrlINBulk();

                Map<String, String> getgetLatestMessageInBulkSendMap = new HashMap<>();
                getgetLatestMessageInBulkSendMap.put("requestParams", params.toString());

                long beginTime = System.currentTimeMillis();

                // Same synchronous post and 15-second timeout as the bulk sync. This method
                // therefore blocks its caller until the response or the timeout.
                Response response = CtripHttpClient.syncPostJsonWithTimeout(url, params.toString(),
                        15000);
                if (response != null && response.body() != null) {

                    CTChatLogWriteUtil.logApiPerformance("getLatestMessageInBulk", beginTime, 1);
                    CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_success",
                            (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                    try {
                        byte[] bTemp = response.body().bytes();
                        String json = new String(bTemp, "utf-8");
                        JSONObject resultJsonObject = new JSONObject(json);

                        //解析已读回执数据
                        JSONArray adviceMsgs = resultJsonObject.optJSONArray("adviceMsgs");

                        // Receipts are grouped exactly as in getLatestMessageInBulk, with one
                        // shared list behind every partnerJid key.
                        HashMap<String, ArrayList> receiptMap = new HashMap<String, ArrayList>();
                        ArrayList receiptMsgArray = new ArrayList<>();
                        if (adviceMsgs != null && adviceMsgs.length() > 0) {
                            for (int i = 0; i < adviceMsgs.length(); i++) {
                                JSONObject adviceObj = adviceMsgs.getJSONObject(i);
                                if (adviceObj != null) {
                                    String partnerJid = adviceObj.optString("partnerJid");
                                    if (!TextUtils.isEmpty(partnerJid)) {
                                        JSONArray adviceMsgArray = adviceObj.optJSONArray("messages");
                                        if (adviceMsgArray != null && adviceMsgArray.length() > 0) {
                                            for (int j = 0; j < adviceMsgArray.length(); j++) {
                                                JSONObject adviceMsgObj = adviceMsgArray.getJSONObject(j);
                                                if (adviceMsgObj != null) {
                                                    receiptMsgArray.add(adviceMsgObj);
                                                }
                                            }
                                        }
                                        receiptMap.put(partnerJid, receiptMsgArray);
                                    }
                                }
                            }

                        }

                        JSONArray convMsgs = resultJsonObject.optJSONArray("convMsgs");
                        // No returned conversation data ends the paging with FINISHED and a null
                        // list, even if the local database still holds older messages.
                        if (convMsgs == null || convMsgs.length() == 0) {
                            //请求未命中
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                            return;
                        }


                        int convMsgsLen = convMsgs.length();

                        for (int i = 0; i < convMsgsLen; i++) {
                            JSONObject convMsg = convMsgs.getJSONObject(i);
                            // Passing the message's own ID as endMsgId keeps parseResponseConMsg
                            // from moving the msgIdSyncAt marker. The null observers mean no
                            // message-observer call is made.
                            parseResponseConMsg(null, null, conversationInfo, convMsg, message.getMessageID(), receiptMap);
                            // After the server page is stored, the page handed back is read from
                            // the local database. It holds up to pageSize messages older than the
                            // given message's timestamp, sorted by CTChatMessage's natural order.
                            // The callback is invoked once per entry in convMsgs.
                            List<CTChatMessage> ctChatMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(message.getConversationID(), pageSize, message.getTimestamp());
                            LogUtil.e("imkit getMessages sort start" + System.currentTimeMillis());
                            Collections.sort(ctChatMessages);
                            LogUtil.e("imkit getMessages sort end" + System.currentTimeMillis());
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatMessages, null);
                            CTChatLogWriteUtil.logSDKApiPerformance("getMessages", beginTime, 1);
                            //更新群成员信息
                            JSONArray userInfos = convMsg.optJSONArray("userInfos");
                            parseUserInfos(userInfos, conversationInfo);
                        }


                    } catch (Exception e) {
                        // Any parse or storage exception logs a failure monitor event and answers
                        // FINISHED, even if some messages were already stored.
                        LogUtils.e("getLatestMessageInBulk error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                        CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail",
                                (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                        //请求未命中
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                    }
                } else {
                    // A missing response or body is answered with FINISHED, and no retry is
                    // attempted here.
                    CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail",
                            (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                    //请求未命中
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                }
            }
        } catch (Exception e) {
            //请求未命中
            callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
        }

    }

    /**
     * Upserts sender details from the response. For "groupchat" conversations each user is written
     * as a group member keyed by group and user id. For "chat" each user is written to the
     * user-info store. Other types are ignored. Missing jid, nickName or avatar fields become
     * empty strings. An exception stops the remaining users without any log.
     */
    private void parseUserInfos(JSONArray userInfos, CTConversationInfo conversationInfo) {
        if (userInfos != null && userInfos.length() != 0) {
            try {
                int userInfosLen = userInfos.length();
                for (int i = 0; i < userInfosLen; i++) {
                    final JSONObject user = userInfos.getJSONObject(i);
                    final String userId = user.optString("jid", "");
                    final String name = user.optString("nickName", "");
                    final String portraitUrl = user.optString("avatar", "");
                    // The conversation type, not the user entry, decides which store is written.
                    // Existing rows are reused so that fields not set here keep their stored
                    // values.
                    if ("groupchat".equals(conversationInfo.getType())) {
                        CTChatGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationInfo.getPartnerId(), userId);
                        if (member == null) {
                            member = new CTChatGroupMember();
                        }
                        member.setGroupId(conversationInfo.getPartnerId());
                        member.setUserId(userId);
                        member.setNick(name);
                        member.setPortraitUrl(portraitUrl);
                        CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                    } else if ("chat".equals(conversationInfo.getType())) {
                        CTChatUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(userId);
                        if (userInfo == null) {
                            userInfo = new CTChatUserInfo();
                        }
                        userInfo.setUserID(userId);
                        userInfo.setNick(name);
                        userInfo.setPortraitUrl(portraitUrl);
                        CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * 解析获取到的消息
     */
    private void parseResponseConMsg(Object remoteObservers, Object conversationObservers, CTConversationInfo conversationInfo, JSONObject convMsg, String endMsgId, HashMap<String, ArrayList> receiptMap) {
        // Stores one conversation's returned messages. It works only when the conversation is
        // known locally and owned by the current user. Messages run through filtering,
        // deduplication, system-message handling, receipt matching and insertion. New messages are
        // then pushed to the message observer, and the conversation's sync markers are updated on
        // the read DB handler. Any exception is logged and ends processing for this conversation
        // only.
        if (convMsg != null) {
            try {

                String partnerJid = convMsg.optString("partnerJid", "");
                //会话更新时间
                long lastMessageTimestamp = convMsg.optLong("lastMessageTimestamp", 0);
                List<CTChatMessage> receiveNewMessage = new ArrayList<CTChatMessage>();

                // getJSONArray throws when "messages" is missing. The outer catch then ends this
                // conversation's processing.
                JSONArray messageArray = convMsg.getJSONArray("messages");
                // The owner comparison ignores case. A conversation cached for another account is
                // skipped entirely, including its sync markers.
                if (conversationInfo != null && conversationInfo.getOwnerId().equalsIgnoreCase(CommonUtil.getUserId())) {

                    if (messageArray != null && messageArray.length() != 0) {
                        int len = 0;
                        int souceLen = messageArray.length();
                        String lastSyncMessageId = "";

                        // Only a latest pull, with endMsgId "0", moves the sync marker. It takes
                        // the first element of the unfiltered array, so the marker advances even
                        // when that message is later dropped as a system message.
                        if ("0".equalsIgnoreCase(endMsgId)) {
                            JSONObject object = messageArray.getJSONObject(0);
                            String messageId = object.optString("msgId", "");
                            lastSyncMessageId = messageId;
                        }

                        //过滤需要显示的系统消息外的系统消息
                        JSONArray realMessageArray = removeSystemNoInsertDB(conversationInfo.getOwnerId(), messageArray);

                        // When filtering removed every message, nothing is inserted. The sync
                        // marker is still saved, and the activity time is raised only when the
                        // server timestamp is newer.
                        if (realMessageArray == null || realMessageArray.length() == 0) {
                            if (!TextUtils.isEmpty(lastSyncMessageId)) {
                                CTConversationInfo syncInfoDB = CTChatConversationDbStore.instance().conversationForId(conversationInfo.getPartnerId());
                                if (syncInfoDB != null) {
                                    syncInfoDB.setMsgIdSyncAt(lastSyncMessageId);
                                    CTChatConversationDbStore.instance().insertConversation(syncInfoDB, false);
                                }
                            }
                            //仅仅只有系统消息也需要更新会话时间
                            if (lastMessageTimestamp > 0) {
                                CTConversationInfo conversationInfoDB = CTChatConversationDbStore.instance().conversationForId(conversationInfo.getPartnerId());
                                // A missing local row or a non-numeric stored activity time throws
                                // here. The outer catch then ends this conversation's processing.
                                long activeTimeDB = Long.parseLong(conversationInfoDB.getLastActivityTime());
                                if (lastMessageTimestamp > activeTimeDB) {
                                    conversationInfoDB.setLastActivityTime("" + lastMessageTimestamp);
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfoDB);
                                    //批量更新会话列表
                                    ConversationManager.getInstance().notifyConversationObserver(conversationObservers, Arrays.asList(conversationInfoDB));
                                }
                            }
                            return;
                        }
                        // len counts only kept messages. souceLen still holds the unfiltered count
                        // used for the full-page test below.
                        len = realMessageArray.length();


                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject message = realMessageArray.getJSONObject(i);

                                String messageId = message.optString("msgId", "");
                                // btype defaults to the numeric msgtype. It is replaced by the
                                // "btype" field of messageBody when the body is JSON that has that
                                // field. Otherwise the default stays.
                                String btype = ("" + message.optInt("msgtype", MessageType.UNKNOW.getValue()));
                                String messageBody = message.optString("messageBody", "");
                                try {
                                    btype = new JSONObject(messageBody).getString("btype");
                                } catch (Exception e) {
                                }

                                //消息去重
                                Message messageEntity = CTChatMessageDbStore.instance().messageEntiyForId(messageId);

                                //已删除的消息不再处理
                                if (null != messageEntity && messageEntity.getDelFlag() == 1) {
                                    // A message the user deleted locally, with delFlag 1, is never
                                    // restored or updated by a sync.
                                    continue;
                                }

                                // needSync is 1 only for a new message at the last index of a page
                                // whose raw size reached COMMON_PAGE_SIZE. For example, 100
                                // returned messages whose last one is unknown flags it with 1. A
                                // page of 37, or a last message already stored, gives 0. All other
                                // messages get 0.
                                if (i == len - 1) {
                                    if (messageEntity == null) {
                                        messageEntity = new Message();

                                        if (souceLen >= COMMON_PAGE_SIZE) {
                                            messageEntity.setNeedSync(1);
                                        } else {
                                            messageEntity.setNeedSync(0);
                                        }

                                    } else {
                                        messageEntity.setNeedSync(0);
                                    }
                                } else {
                                    if (messageEntity == null) {
                                        messageEntity = new Message();
                                    }
                                    messageEntity.setNeedSync(0);
                                }


                                // Fields are filled from the JSON only when containMessage finds
                                // no stored match for the entity's current message ID. Otherwise
                                // the entity is written back with only its needSync and receipt
                                // changes.
                                CTChatMessage recMessage = new CTChatMessage();
                                recMessage.setMessageId(messageEntity.getMessageID());
                                boolean hasMessage = CTChatMessageDbStore.instance().containMessage(recMessage);

                                if (!hasMessage) {
                                    // A system message consumed by doSystemMessage, either stored
                                    // there or dropped, skips the insert, the receipt matching and
                                    // the notification list below.
                                    boolean isDoSystem = doSystemMessage(mContext, conversationInfo.getOwnerId(), messageEntity, message, conversationInfo.getType());
                                    if (isDoSystem) {
                                        //系统消息已处理
                                        continue;
                                    }


                                    // Sender and recipient are reduced to bare names. For group
                                    // chats the sender comes from parseGroupChatSender, so
                                    // direction is decided by the member who posted.
                                    String from = AccountUtil.parseBareName(message.optString("fromJid", ""));
                                    String to = AccountUtil.parseBareName(message.optString("toJid", ""));


                                    if ("groupchat".equals(conversationInfo.getType())) {
                                        from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                                    }

                                    messageEntity.setMsgFrom(from);
                                    messageEntity.setMsgTo(to);
                                    messageEntity.setConversationID(partnerJid);
                                    // A missing or non-numeric bizType throws
                                    // NumberFormatException here. The per-message catch then skips
                                    // only this message.
                                    messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));

                                    // The message direction follows from comparing the sender with
                                    // the conversation owner, ignoring case.
                                    boolean isFromSelf = conversationInfo.getOwnerId().equalsIgnoreCase(from);
                                    messageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                                    boolean isRead = message.optBoolean("isread", false);
                                    // Messages sent by the owner are stored as read with a sent
                                    // status. Received messages that the server reports as read
                                    // are stored as read and played. All other messages are stored
                                    // as unread and unplayed.
                                    if (isFromSelf || isRead) {
                                        messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                                        messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                                    } else {
                                        messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                        messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                    }
                                    messageEntity.setLocalID("-1");//for updating data
                                    messageEntity.setMessageID(messageId);
                                    messageEntity.setMsgBody(messageBody);
                                    messageEntity.setMsgType(btype);
                                    messageEntity.setThreadID(("" + message.optString("threadId", "")));
                                    // createTime defaults to the current time when absent. A
                                    // non-numeric value throws, and the message is skipped.
                                    messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", DateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                                    messageEntity.setDelFlag(0);
                                }

                                // Receipts are applied only in one-to-one chats. A receipt whose
                                // msgId matches sets receipt status 2 and the receipt's
                                // createTime, and the scan stops at the first match.
                                if (conversationInfo.getType().equals("chat")) {
                                    //已读回执数据


                                    if (receiptMap != null && receiptMap.containsKey(messageEntity.getConversationID())) {
                                        ArrayList receiptMsgArray = receiptMap.get(messageEntity.getConversationID());
                                        for (int j = 0; j < receiptMsgArray.size(); j++) {
                                            JSONObject receiptMsgObj = (JSONObject) receiptMsgArray.get(j);
                                            if (receiptMsgObj != null) {
                                                String msgId = receiptMsgObj.optString("msgId");
                                                if (messageEntity.getMessageID().equals(msgId)) {
                                                    messageEntity.setReceiptStatus(2);
                                                    messageEntity.setReceiptTime(receiptMsgObj.optLong("createTime"));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // After insertion the message is read back by ID. Only messages
                                // that the store returns are added to the list sent to the
                                // observer.
                                CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntity);
                                LogUtil.d("message: " + message.optString("messageBody", ""));
                                CTChatMessage newChatMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                                if (newChatMessage != null) {
                                    receiveNewMessage.add(newChatMessage);
                                } else {
                                    LogUtils.d("message = " + message.toString());
                                }
                            } catch (Exception e) {

                            }
                        }
                        LogUtils.d("enter getLatestMessage onResponse method; len = " + len);
                        // updateAt is stamped with the current time before ConversationManager
                        // updates the conversation's activity time.
                        conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                        ConversationManager.getInstance().updateConversationActivityTime(mContext, conversationInfo);
                        // Observers are null on the history path, so only the bulk sync pushes new
                        // messages to a MessageObserver.
                        if (remoteObservers != null) {
                            notifyObserver(remoteObservers, receiveNewMessage);
                        }


                        // Copies into final locals so the queued runnable can use them after this
                        // method returns.
                        final String partnerJid2 = partnerJid;
                        final long lastMessageTimestamp2 = lastMessageTimestamp;
                        final String lastSyncMessageId2 = lastSyncMessageId;
                        if (conversationInfo != null) {
                            // The conversation row is updated on the store's read DB handler, so
                            // it runs after this method returns. It reloads the row by partnerJid
                            // and sets msgSyncAt to the server's last timestamp, which may be 0.
                            // msgIdSyncAt is set only when a new marker was taken.
                            CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    //更新会话
                                    CTConversationInfo conversationInfoDB = CTChatConversationDbStore.instance().conversationForId(partnerJid2);
                                    if (conversationInfoDB != null) {
                                        conversationInfoDB.setMsgSyncAt("" + lastMessageTimestamp2);
                                        if (!TextUtils.isEmpty(lastSyncMessageId2)) {
                                            conversationInfoDB.setMsgIdSyncAt(lastSyncMessageId2);
                                        }
                                        conversationInfoDB.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                        CTChatConversationDbStore.instance().insertConversation(conversationInfoDB, false);
                                    }
                                }
                            });
                        }
                        // Runs after each conversation that had returned messages, once its
                        // messages have been processed.
                        CTChatRequestAPI.judgeAndCacheIMUser(CommonUtil.getContext());
                    }
                }
            } catch (Exception e) {
                // An exception stops the remaining messages of this conversation. Messages already
                // inserted remain.
                LogUtils.e("getLatestMessage error; message = " + e.getMessage());
                CTChatLogWriteUtil.logExceptionMessage(e, "getLatestMessage");
            }
        }

    }


    /**
     * Returns true when a system message is consumed, either stored here or dropped, and false
     * when the caller should treat it as an ordinary message. For msgtype 1001, 1002, 1003, 1006
     * and 1007 the message is handled here when it is addressed to uid or sent by "system",
     * because && binds tighter than ||. Types 1001 to 1003 with an empty tip are dropped. Types
     * 1004, 1005, 1021 and 1022 are always dropped. Exceptions return false.
     */
    private boolean doSystemMessage(Context context, String uid, Message messageEntity, JSONObject message, String type) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }

        try {
            String body = message.getString("messageBody");
            // Unlike the ordinary path, which uses partnerJid, the conversation ID here is the
            // bare name of fromJid.
            String conversationId = AccountUtil.parseBareName(message.optString("fromJid", ""));
            String btype = ("" + message.optInt("msgtype", MessageType.UNKNOW.getValue()));
            if ("1001".equalsIgnoreCase(btype)
                    || "1002".equalsIgnoreCase(btype)
                    || "1003".equalsIgnoreCase(btype)
                    || "1006".equalsIgnoreCase(btype)
                    || "1007".equalsIgnoreCase(btype)) {
                String from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                String to = AccountUtil.parseBareName(message.optString("toJid", ""));
                if (!TextUtils.isEmpty(to) && to.equalsIgnoreCase(uid) || from.equals("system")) {
                    //聊天内人员变动，可见性系统消息
                    JSONObject jsonBody = new JSONObject(body);
                    String tip = jsonBody.optString("tip");
                    if ("1001".equalsIgnoreCase(btype)
                            || "1002".equalsIgnoreCase(btype)
                            || "1003".equalsIgnoreCase(btype)) {
                        if (TextUtils.isEmpty(tip)) {
                            return true;
                        }
                    }

                    // For type 1007 with isPresent true, the stored body becomes the serialized
                    // "content" object when it exists, or the whole body otherwise. Without
                    // isPresent, the body stays the tip text.
                    if ("1007".equalsIgnoreCase(btype)) {
                        if (jsonBody.has("content")) {
                            JSONObject content = jsonBody.getJSONObject("content");
                            boolean isPresent = content.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = content.toString();
                            }
                        } else {
                            boolean isPresent = jsonBody.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = jsonBody.toString();
                            }
                        }
                    }

                    boolean isFromSelf = uid.equalsIgnoreCase(from);
                    messageEntity.setConversationID(conversationId);
                    messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));
                    messageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                    // isRead is fixed to true, so handled system messages are stored as read.
                    // Their status is sent when the owner sent them and played otherwise.
                    boolean isRead = true;
                    if (isFromSelf || isRead) {
                        messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                        messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                    } else {
                        messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                        messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                    }
                    messageEntity.setLocalID("-1");//for updating data
                    messageEntity.setMessageID(message.optString("msgId", ""));
                    messageEntity.setMsgBody(tip);
                    messageEntity.setMsgFrom(from);
                    messageEntity.setMsgTo(to);
                    messageEntity.setMsgType(("" + message.optInt("msgtype", MessageType.UNKNOW.getValue())));
                    messageEntity.setThreadID(("" + message.optString("threadId", "")));
                    messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", DateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                    messageEntity.setDelFlag(0);
                    // This insert is the only write for a handled system message.
                    // parseResponseConMsg skips its notification list for it, so observers do not
                    // receive it from this sync.
                    CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntity);
                    return true;
                }
                return false;
            }
            if ("1004".equalsIgnoreCase(btype)
                    || "1005".equalsIgnoreCase(btype)
                    || "1021".equalsIgnoreCase(btype)
                    || "1022".equalsIgnoreCase(btype)) {
                return true;
            }
        } catch (Exception e) {
            // A missing messageBody, unparsable body JSON or bad bizType returns false. The
            // message then falls through to ordinary handling in parseResponseConMsg.
            LogUtils.d("doSystemMessage error; message = " + e.getMessage());
        }
        return false;
    }

    /**
     * 过滤去除掉的系统消息
     */
    private JSONArray removeSystemNoInsertDB(String uid, JSONArray sourceArray) {
        // Returns null for null or empty input, which the caller treats like an all-filtered page.
        // An exception part way through returns the messages kept before the failure.
        JSONArray realArray = null;
        if (sourceArray != null && sourceArray.length() != 0) {
            try {
                realArray = new JSONArray();
                int len = sourceArray.length();
                for (int i = 0; i < len; i++) {
                    final JSONObject message = sourceArray.getJSONObject(i);
                    boolean isNoProcess = isSystemNoInsertDB(uid, message);
                    if (!isNoProcess) {
                        realArray.put(message);
                    }
                }
            } catch (Exception e) {

            }
        }
        return realArray;
    }

    /**
     * 不需要进行系统消息进入db的处理
     */
    private boolean isSystemNoInsertDB(String uid, JSONObject message) {
        // Returns true for messages that are dropped before any database work. A type 1007 body
        // with isPresent false is dropped, where a missing isPresent counts as true. A 1007
        // received by the current owner with action "NBZ03" is dropped, and so is one whose body
        // cannot be parsed. Types 1001 to 1003 addressed to uid with an empty tip are dropped, as
        // are 1004, 1005, 1021 and 1022.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }

        try {
            String body = message.getString("messageBody");
            String btype = ("" + message.optInt("msgtype", MessageType.UNKNOW.getValue()));
            if ("1007".equalsIgnoreCase(btype)) {
                try {
                    if (!StringUtils.isEmpty(body)) {
                        JSONObject jsonBody = new JSONObject(body);
                        boolean isPresent = jsonBody.optBoolean("isPresent", true);
                        if (!isPresent) { //isPresent==false 直接过滤
                            return true;
                        }

                        // The receive check uses the refreshed ownerId. The group branch below
                        // compares against the uid argument instead.
                        boolean isReceive = ownerId.equalsIgnoreCase(AccountUtil.parseBareName(message.optString("toJid", "")));
                        if (isReceive && TextUtils.equals("NBZ03", jsonBody.optString("action"))) { //收到的NBZ03动作直接过滤
                            return true;
                        }
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "doSystemMessage");
                    return true;
                }
            }
            if ("1001".equalsIgnoreCase(btype)
                    || "1002".equalsIgnoreCase(btype)
                    || "1003".equalsIgnoreCase(btype)
                    || "1006".equalsIgnoreCase(btype)
                    || "1007".equalsIgnoreCase(btype)) {
                String from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                String to = AccountUtil.parseBareName(message.optString("toJid", ""));
                if (!TextUtils.isEmpty(to) && to.equalsIgnoreCase(uid)) {
                    //聊天内人员变动，可见性系统消息
                    JSONObject jsonBody = new JSONObject(body);
                    String tip = jsonBody.optString("tip");
                    if ("1001".equalsIgnoreCase(btype)
                            || "1002".equalsIgnoreCase(btype)
                            || "1003".equalsIgnoreCase(btype)) {
                        if (TextUtils.isEmpty(tip)) {
                            return true;
                        }
                    }
                }
                // Messages of these types that were not filtered are kept, and doSystemMessage
                // decides later whether to store them as system messages.
                return false;
            }
            if ("1004".equalsIgnoreCase(btype)
                    || "1005".equalsIgnoreCase(btype)
                    || "1021".equalsIgnoreCase(btype)
                    || "1022".equalsIgnoreCase(btype)) {
                return true;
            }
        } catch (Exception e) {
            // A missing messageBody or another failure keeps the message, because the method
            // returns false.
            CTChatLogWriteUtil.logExceptionMessage(e, "doSystemMessage");
        }
        return false;
    }

    private void notifyObserver(Object objectObservers, List<CTChatMessage> chatMessages) {
        // Only MessageObserver instances are notified. Other objects are ignored, and exceptions
        // from the observer are logged and absorbed.
        if (objectObservers != null && objectObservers instanceof CTChatClient.MessageObserver) {
            try {
                CTChatClient.MessageObserver observer = (CTChatClient.MessageObserver) objectObservers;
                observer.notifyMessageList(chatMessages);
            } catch (Exception e) {
                LogUtils.e("notifyConversationObserver error; message = " + e.getMessage());
            }

        }
    }

    /**
     * Notifies conversation observers with the conversation looked up from the first message in
     * the list. Nothing happens for a null or empty list or null observers.
     */
    private void notifyConversationObserver(Object objectObservers, List<CTChatMessage> chatMessages) {
        if (objectObservers != null) {
            if (chatMessages != null && chatMessages.size() > 0) {
                CTConversationInfo conversationInfo = ConversationManager.getInstance().getConversationByMessage(chatMessages.get(0), false);
                List<CTConversationInfo> info = new ArrayList<>();
                info.add(conversationInfo);
                ConversationManager.getInstance().notifyConversationObserver(objectObservers, info);
            }
        }
    }


    /**
     * 本地没有消息的thread信息时向服务端请求
     */
    private void updateThreadInfoIfNeed(CTChatMessage msg) {
        // Requests thread information from the server only when the message has a thread ID that
        // the local thread store does not know. The callback only logs the error code.
        if (msg != null && !TextUtils.isEmpty(msg.getThreadId())) {
            if (CTChatThreadDbStore.instance().threadForId(msg.getThreadId()) == null) {
                CTChatRequestAPI.requestMessageThreadInfo(msg.getThreadId(),
                        new CTChatResultCallBack<CTChatThreadInfo>() {
                            @Override
                            public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                                LogUtils.d("requestMessageThreadInfo errorCode = " + errorCode);
                            }
                        });
            }
        }
    }

    /****
     * 获取需要进行消息同步的会话
     */
    private List<Conversation> getNeedSyncMsgConversations() {
        // The sync set is exactly the conversation store's active list. The caller handles a null
        // or empty result.
        List<Conversation> conversations = CTChatConversationDbStore.instance().allActiveConversations();
        return conversations;
    }
}
