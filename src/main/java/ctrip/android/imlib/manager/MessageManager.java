/*
 * Pulls one-to-one and group chat history from the server into the local message database and
 * tells observers about the messages that were new. pullMessagesFromServer walks every stored
 * conversation, picks a start timestamp from its last server sync time and hands it to the single
 * or group pull. Each pull posts a paged HTTP request whose callback skips message IDs already
 * stored, routes system and command items through doSystemMessage and stores the rest. The
 * callback then asks for the next page when a page comes back full and records the server's new
 * sync position on the conversation. The singleton also keeps per-JID sync listeners keyed by
 * lowercased JID, and a cached owner ID that each pull refreshes when the logged-in user has
 * changed.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息管理器
 *
 */
public class MessageManager {

    /**
     * Used both as the pageSize sent to the server and as the full-page test: a response with
     * exactly 100 items triggers another request, and one with fewer ends the paging.
     */
    private static final long COMMON_PAGE_SIZE = 100;
    /**
     * 15 * 1000 milliseconds, i.e. fifteen seconds.
     */
    public static final long MESSAGE_MIN_SYNC_TIME = 15 * 1000L;
    public static final int MESSAGE_DATATYPE = 2;
    public static final String LAST_MESSAGES_SYNC_TIME = "LAST_MESSAGES_SYNC_TIME";

    /**
     * Application context taken once at construction and passed to ConversationManager whenever
     * conversation activity times are updated.
     */
    private Context mContext;
    /**
     * Cached ID of the logged-in user; the pull methods and doSystemMessage replace it with
     * CommonUtil.getUserId() when it is empty or no longer matches, so a user switch is picked up
     * on the next pull.
     */
    private String ownerId;
    private static MessageManager mMessageManager;
    /**
     * Static but rebuilt by each constructor, so after destroy() and a new getInstance() every
     * earlier registration is gone; keys are lowercased JIDs with one listener per JID, for
     * one-to-one chats.
     */
    private static ArrayMap<String, OnConversactionMessageSyncListener> singleChatMessageSyncListeners;
    /**
     * Same shape as the single-chat map, holding listeners for group chat JIDs.
     */
    private static ArrayMap<String, OnConversactionMessageSyncListener> groupChatMessageSyncListeners;

    public static synchronized MessageManager getInstance() {
        // Lazy creation under the class lock, so concurrent first callers share one instance.
        if (mMessageManager == null) {
            mMessageManager = new MessageManager();
        }
        return mMessageManager;
    }

    private MessageManager() {
        this.mContext = CommonUtil.getContext();
        this.ownerId = CommonUtil.getUserId();
        singleChatMessageSyncListeners = new ArrayMap<>();
        groupChatMessageSyncListeners = new ArrayMap<>();
    }

    public static void destroy() {
        // Only drops the reference; the next getInstance() builds a fresh manager with empty
        // listener maps and re-reads the context and user ID.
        mMessageManager = null;
    }

    /**
     * 添加消息同步监听器
     */
    public synchronized void addMessageSyncListener(ConversationType conversationType,
                                       String jid, OnConversactionMessageSyncListener listener) {
        // Empty or null JIDs are ignored. The JID is lowercased so "Alice@host" and "alice@host"
        // share one slot, and a second listener for the same JID replaces the first; types other
        // than chat and group_chat are ignored.
        if (!TextUtils.isEmpty(jid)) {
            LogUtil.d("chat_hot","addMessageSyncListener");
            String tempJid = jid.toLowerCase();
            if (conversationType == ConversationType.chat) {
                singleChatMessageSyncListeners.put(tempJid, listener);
            } else if (conversationType == ConversationType.group_chat) {
                groupChatMessageSyncListeners.put(tempJid, listener);
            }
        }
    }

    //移除消息同步监听器
    public synchronized void removeMessageSyncListener(ConversationType conversationType, String jid) {
        // Uses the same lowercasing as add, so removal works whatever case the caller passes;
        // unknown JIDs and other conversation types change nothing.
        if (!TextUtils.isEmpty(jid)) {
            LogUtil.d("chat_hot","removeMessageSyncListener");
            String tempJid = jid.toLowerCase();
            if (conversationType == ConversationType.chat) {
                singleChatMessageSyncListeners.remove(tempJid);
            } else if (conversationType == ConversationType.group_chat) {
                groupChatMessageSyncListeners.remove(tempJid);
            }
        }
    }

    //通知消息同步回调
    public void notifyMessageSyncListener(ConversationType conversationType, String jid,
                                          MessageSyncStatus messageSyncStatus) {
        // Nothing is delivered for a null status, an empty JID or a conversation type other than
        // chat or group_chat.
        if (messageSyncStatus != null && (conversationType == ConversationType.group_chat ||
                conversationType == ConversationType.chat) && !TextUtils.isEmpty(jid)) {
            String tempJid = jid.toLowerCase();
            OnConversactionMessageSyncListener messageSyncListener = null;
            // Only the map lookup runs under the manager's lock; the callback below runs outside
            // it, so a slow listener does not block add or remove calls from other threads.
            synchronized (this) {
                if (conversationType == ConversationType.group_chat) {
                    messageSyncListener = groupChatMessageSyncListeners.get(tempJid);
                } else {
                    messageSyncListener = singleChatMessageSyncListeners.get(tempJid);
                }
            }
            if (messageSyncListener != null) {
                LogUtil.d("chat_hot","call back");
                // The listener receives the lowercased JID, not the string the caller passed.
                messageSyncListener.onSyncStatusChanged(conversationType,tempJid, messageSyncStatus);
            }
        }
    }

    /**
     * Callback for one conversation, registered per JID through addMessageSyncListener and invoked
     * by notifyMessageSyncListener with the conversation type, the lowercased JID and the status.
     */
    public interface OnConversactionMessageSyncListener {
        void onSyncStatusChanged(ConversationType conversationType, String account, MessageSyncStatus status);
    }

    //消息同步状态
    public enum MessageSyncStatus {
        /**
         * Passed unchanged to the listener registered for the conversation.
         */
        START, FINISHED_SUCCESS, FINISHED_FAILED
    }

    /**
     * 从服务端同步消息
     */
    public void pullMessagesFromServer(Object remoteObservers, Object conversationObservers) {
        LogUtils.d("enter pullMessagesFromServer method");
        // Picks up the user ID if it was not available when the manager was built.
        if (TextUtils.isEmpty(ownerId)) {
            ownerId = CommonUtil.getUserId();
        }
        // Start time for the duration written in the finally block; the per-conversation pulls
        // hand their responses to HTTP callbacks, so the logged time covers reading conversations
        // and issuing the requests.
        long beginPullMessageTime = System.currentTimeMillis();
        List<CTConversationInfo> conversationInfoList = CTChatConversationDbStore.instance().allConversations();
        // With no stored conversations there is nothing to sync, and no sync time is logged
        // because this return comes before the try.
        if (conversationInfoList == null || conversationInfoList.size() <= 0) {
            return;
        }
        try {
            for (CTConversationInfo conversationInfo : conversationInfoList) {
                if (conversationInfo != null) {
                    String chatType = conversationInfo.getType();
                    // msgSyncAt holds the server position stored after the last pull of this
                    // conversation; SyncDataManager turns it into a long, and a result of 0 is
                    // treated as never synced.
                    String lastSyncTimeServer = conversationInfo.getMsgSyncAt();
                    long lastMessageTimestamp = SyncDataManager.getInstance().getLastSyncTimestampServer
                            (lastSyncTimeServer);
                    // Type strings are compared case-insensitively; a conversation whose type is
                    // neither "groupchat" nor "chat" is skipped.
                    if ("groupchat".equalsIgnoreCase(chatType)) {
                        // A conversation with no usable sync time starts from the timestamp that
                        // getTimestampBefore14 supplies rather than from 0.
                        if (lastMessageTimestamp == 0) {
                            lastMessageTimestamp = SyncDataManager.getInstance().getTimestampBefore14();
                        }
                        pullAsyncGroupMessagesByConversation(conversationInfo, lastMessageTimestamp,
                                remoteObservers, conversationObservers);
                    } else if ("chat".equalsIgnoreCase(chatType)) {
                        if (lastMessageTimestamp == 0) {
                            lastMessageTimestamp = SyncDataManager.getInstance().getTimestampBefore14();
                        }
                        pullAsyncMessagesByConversation(conversationInfo, lastMessageTimestamp,
                                remoteObservers, conversationObservers);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any conversation stops the loop, so conversations later in the
            // list are not pulled in this pass; the failure is logged and written to the exception
            // log.
            LogUtils.e("pullMessagesFromServer error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "pullMessagesFromServer");
        } finally {
            // Runs on both paths, so the sync duration is logged even after an error.
            CTChatLogWriteUtil.logSynchronizetime(beginPullMessageTime, "message");
        }
    }

    /**
     * 从服务端拉取单聊的消息
     *
     * @param conversationInfo   会话信息
     * @param lastMessageTimestamp 上次同步的消息时间戳
     */
    public void pullAsyncMessagesByConversation(final CTConversationInfo conversationInfo,
                                                         final long lastMessageTimestamp,
                                                         final Object remoteObservers,
                                                         final Object conversationObservers) {
        // A null conversation does nothing.
        if (conversationInfo != null) {
            // The cached owner is refreshed when empty or different from the current user, so a
            // pull after a user switch compares against the new account.
            if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
                ownerId = CommonUtil.getUserId();
            }
            // Only conversations owned by the current user are pulled; others are skipped
            // silently. From here the local ownerId shadows the field and holds the conversation's
            // owner, which equals the current user ignoring case.
            if (conversationInfo.getOwnerId().equalsIgnoreCase(ownerId)) {
                final String conversationId = conversationInfo.getId();
                final String ownerId = conversationInfo.getOwnerId();
                final String partnerId = conversationInfo.getPartnerId();
                // Collects the stored messages of this one page; it is filled only inside the
                // response callback and used afterwards for the thread lookup and the observers.
                final List<CTChatMessage> receiveNewMessage = new ArrayList<>();
                String url = ChatRestConfig.getMamConversationMessagesUrl();
                // Request body: at most 100 messages with this partner, read forward ("next") from
                // beginMsgTime, which for a never-synced conversation is the fallback timestamp
                // chosen by pullMessagesFromServer.
                HashMap<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("head", CtripHttpClient.buildRequestHead());
                bodyMap.put("pageSize", COMMON_PAGE_SIZE);
                bodyMap.put("partnerJid", partnerId);
                bodyMap.put("direction", "next");
                bodyMap.put("beginMsgTime", lastMessageTimestamp);
                JSONObject bodyJson = CtripHttpClient.mapToJsonObject(bodyMap);
                // Start time for the API performance log, recorded with 1 on a response and 0 on
                // failure.
                final long beginTime = System.currentTimeMillis();
                CtripHttpClient.asyncPostJson(url, bodyJson.toString(), new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure only logs; msgSyncAt is left unchanged, so the next
                        // pull asks again from the same timestamp.
                        LogUtils.d("enter pullAsyncMessagesByConversation onFailure method;");
                        CTChatLogWriteUtil.logApiPerformance("getMamConversationMessages",beginTime,0);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Counted as a response before the body is parsed, so a response that
                        // later fails to parse still counts here.
                        CTChatLogWriteUtil.logApiPerformance("getMamConversationMessages",beginTime,1);
                        String resultJson;
                        byte[] bTemp = response.body().bytes();
                        // The body is read fully into memory and decoded as UTF-8; an IOException
                        // while reading it is outside the try below and leaves the callback.
                        resultJson = new String(bTemp, "utf-8");
                        try {
                            JSONObject resultJsonObject = new JSONObject(resultJson);
                            // This local shadows the parameter: it is the server's position after
                            // this page, used both as the start of the next page and as the new
                            // msgSyncAt. A missing field or messages array throws JSONException
                            // and lands in the catch block.
                            long lastMessageTimestamp =resultJsonObject.getLong("lastMessageTimestamp");
                            JSONArray jsonArray = resultJsonObject.getJSONArray("messages");
                            // The owner is checked again because the user may have changed while
                            // the request was in flight; if so the whole response is dropped
                            // without touching the database.
                            if (conversationInfo.getOwnerId().equalsIgnoreCase(CommonUtil.getUserId())) {
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        CTChatMessage message = CTChatMessageDbStore.instance()
                                                .messageForId(item.getString("msgId"));
                                        // An item is skipped when its msgId is already stored,
                                        // which makes re-pulling an overlapping range harmless, or
                                        // when doSystemMessage consumed it. Because of the
                                        // short-circuit, doSystemMessage only sees IDs not yet
                                        // stored, so a known system message is not processed
                                        // twice.
                                        if (message == null && !doSystemMessage(mContext,ownerId, item,
                                                ConversationType.chat)) {
                                            String msgFrom = AccountUtil.parseBareName(item.optString
                                                    ("fromJid", ""));
                                            String msgTo = AccountUtil.parseBareName(item.optString
                                                    ("toJid", ""));
                                            // Direction comes from comparing the sender's bare
                                            // name with the owner. Example: owner "a", from "a",
                                            // to "b" gives conversation "b", SEND, READ and SENT;
                                            // from "b" with isread false gives conversation "b",
                                            // RECEIVE, UNREAD and UNPLAY.
                                            boolean isSelf = ownerId.equalsIgnoreCase(msgFrom);
                                            Message message2 = new Message();
                                            message2.setConversationID(isSelf ? msgTo : msgFrom);
                                            // bizType must hold an integer: Integer.parseInt
                                            // throws on a missing or non-numeric value, and the
                                            // exception sends the rest of the page to the catch
                                            // block.
                                            message2.setBizType(Integer.parseInt(item.optString("bizType", "")));
                                            message2.setIoType(isSelf ? MessageDirection.SEND.getValue()
                                                    : MessageDirection.RECEIVE.getValue());
                                            boolean isread = item.optBoolean("isread", false);
                                            // Messages sent by the owner, or marked read by the
                                            // server, are stored as read; only incoming unread
                                            // messages stay UNREAD and UNPLAY.
                                            if (isSelf || isread) {
                                                message2.setIsRead(MessageReceivedStatus.READ.getValue());
                                                message2.setStatus(isSelf ? MessageSendStatus.SENT.getValue()
                                                        : MessagePlayStatus.PLAY.getValue());
                                            } else {
                                                message2.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                                message2.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                            }
                                            message2.setLocalID("-1");
                                            message2.setMessageID(item.optString("msgId", ""));
                                            message2.setMsgBody(item.optString("messageBody", ""));
                                            message2.setMsgFrom(msgFrom);
                                            message2.setMsgTo(msgTo);
                                            message2.setMsgType("" + item.optInt("msgtype",
                                                    MessageType.UNKNOW.getValue()));
                                            message2.setThreadID(item.optString("threadId", ""));
                                            // createTime arrives as a string of milliseconds; when
                                            // it is absent the current time is used, so the
                                            // message sorts as if it arrived now.
                                            message2.setTimestamp(Long.parseLong(item.optString("createTime","" + DateUtil.getCurrentCalendar().getTimeInMillis())));
                                            message2.setDelFlag(0);
                                            message2.setNeedSync(0);
                                            // The stored row is read back by message ID to get the
                                            // CTChatMessage form that observers expect; if it
                                            // cannot be read back, the raw item is only logged and
                                            // the message is left out of the notifications.
                                            CTChatMessageDbStore.instance().insertMessageWithEntity(message2);
                                            CTChatMessage insertedMTMessage = CTChatMessageDbStore.instance().messageForId(message2.getMessageID());
                                            if (insertedMTMessage != null) {
                                                receiveNewMessage.add(insertedMTMessage);
                                            } else {
                                                LogUtils.d("message = " + item.toString());
                                            }
                                        }
                                    }
                                    LogUtils.d("enter pullAsyncMessagesByConversation onResponse method; len = " + len);
                                    // len counts every item in the page, including duplicates and
                                    // system messages that were skipped. Exactly 100 means more
                                    // may follow, so the next page is requested from the server's
                                    // new position, and the rest of this page's work continues
                                    // without waiting. Example: 230 pending items arrive as pages
                                    // of 100, 100 and 30, and the page of 30 ends the chain.
                                    if (len == COMMON_PAGE_SIZE) {
                                        pullAsyncMessagesByConversation(conversationInfo, lastMessageTimestamp,
                                                remoteObservers, conversationObservers);
                                    }
                                    conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                    conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                    // The activity time is updated even when every item in the
                                    // page was skipped.
                                    ConversationManager.getInstance().updateConversationActivityTime(mContext,
                                            conversationInfo);
                                    // Only the newest stored message of the page is checked for
                                    // missing thread info.
                                    if (receiveNewMessage.size() > 0) {
                                        updateThreadInfoIfNeed(receiveNewMessage.get(receiveNewMessage.size() - 1));
                                    }
                                    // notifyObserver is called even with an empty list, while
                                    // notifyConversationObserver returns early on one.
                                    if (remoteObservers != null) {
                                        notifyObserver(remoteObservers, receiveNewMessage);
                                    }
                                    if (conversationObservers != null) {
                                        notifyConversationObserver(conversationObservers, receiveNewMessage);
                                    }
                                    if (conversationInfo != null) {
                                        // The sync position is written on the conversation
                                        // database's handler thread; the conversation is re-read
                                        // by partner ID so the stored row is what gets updated,
                                        // and nothing is written if no row is found.
                                        CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CTConversationInfo conversationInfo1 = CTChatConversationDbStore.
                                                        instance().conversationForId(partnerId);
                                                if (conversationInfo1 != null) {
                                                    conversationInfo1.setMsgSyncAt("" + lastMessageTimestamp);
                                                    conversationInfo1.setUpdateAt("" + DateUtil.getCurrentCalendar
                                                            ().getTimeInMillis());
                                                    CTChatConversationDbStore.instance()
                                                            .insertConversation(conversationInfo1,false);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Empty page: nothing is stored and no observer is told;
                                    // msgSyncAt advances only when the server returned a positive
                                    // timestamp.
                                    CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (lastMessageTimestamp > 0) {
                                                CTConversationInfo conversationInfo1 = CTChatConversationDbStore.
                                                        instance().conversationForId(partnerId);
                                                if (conversationInfo1 != null) {
                                                    conversationInfo1.setMsgSyncAt("" + lastMessageTimestamp);
                                                    conversationInfo1.setUpdateAt("" + DateUtil.getCurrentCalendar
                                                            ().getTimeInMillis());
                                                    CTChatConversationDbStore.instance()
                                                            .insertConversation(conversationInfo1);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // On a parse or store error the activity time is still bumped but
                            // msgSyncAt is not advanced, so the same range is requested again next
                            // time; messages stored before the error stay stored and are skipped
                            // as duplicates on that retry.
                            conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                            ConversationManager.getInstance().updateConversationActivityTime(mContext,
                                    conversationInfo);
                            LogUtils.e("pullAsyncMessagesByConversation error; message = " +
                                    e.getMessage());
                            CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理系统消息
     *
     * @param context   上下文
     * @param ownerId   应用所有者id
     * @param item      服务端返回的mam消息实体
     * @param chatType  会话类型，可能是群聊，可能是单聊
     * @return 是否是自定义系统消息
     */
    private boolean doSystemMessage(Context context, String ownerId, JSONObject item,
            ConversationType chatType) {
        // Keeps the cached owner current, although the recipient comparison below uses the ownerId
        // argument.
        if (TextUtils.isEmpty(this.ownerId) || !this.ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            this.ownerId = CommonUtil.getUserId();
        }
        // true tells the caller to skip its own storage of the item, whether this method stored
        // the item itself or dropped it.
        boolean isCommandMessage = false;
        try {
            // getString throws when messageBody is missing, and the catch returns false, so the
            // caller then treats the item as an ordinary message.
            String rawMessageBody = item.getString("messageBody");
            String parseJid = AccountUtil.parseBareName(item.optString("fromJid", ""));
            LogUtils.d("enter doSystemMessage body = " + rawMessageBody);
            // msgtype is turned into its decimal string, defaulting to MessageType.UNKNOW, so the
            // string comparisons below match the numeric codes.
            String btype = "" + item.optInt("msgtype", MessageType.UNKNOW.getValue());
            LogUtils.d("enter doSystemMessage msgType = " + btype);
            if ("1001".equalsIgnoreCase(btype)
                    || "1002".equalsIgnoreCase(btype)
                    || "1003".equalsIgnoreCase(btype)
                    || "1006".equalsIgnoreCase(btype)
                    || "1007".equalsIgnoreCase(btype)) {
                // These types are handled only when addressed to the owner; for any other
                // recipient isCommandMessage stays false and the caller stores the item as an
                // ordinary message.
                String msgFrom = AccountUtil.parseGroupChatSender(item.optString("fromJid", ""));
                String msgTo = AccountUtil.parseBareName(item.optString("toJid", ""));
                if (!TextUtils.isEmpty(msgTo) && msgTo.equalsIgnoreCase(ownerId)) {
                    // Set before the body is parsed, but if the body is not JSON the catch still
                    // returns false, so the caller stores the item as a normal message.
                    isCommandMessage = true;
                    JSONObject jsnBody = new JSONObject(rawMessageBody);
                    // The stored text defaults to the body's "tip" field; optString gives an empty
                    // string when tip is absent.
                    String messageBody = jsnBody.optString("tip");
                    if ("1001".equalsIgnoreCase(btype)
                            || "1002".equalsIgnoreCase(btype)
                            || "1003".equalsIgnoreCase(btype)) {
                        // For 1001 to 1003 an empty tip means the message is consumed without
                        // being stored.
                        if (TextUtils.isEmpty(messageBody)) {
                            return isCommandMessage;
                        }
                    } else if ("1007".equalsIgnoreCase(btype)) {
                        // For 1007 the data may sit under "content" or at the top level; only when
                        // its isPresent flag is true is that object stored as JSON text in place
                        // of the tip. Type 1006 keeps the tip.
                        if (jsnBody.has("content")) {
                            JSONObject content = jsnBody.getJSONObject("content");
                            boolean isPresent = content.optBoolean("isPresent", false);
                            if (isPresent) {
                                messageBody = content.toString();
                            }
                        } else {
                            boolean isPresent = jsnBody.optBoolean("isPresent", false);
                            if (isPresent) {
                                messageBody = jsnBody.toString();
                            }
                        }
                    }
                    boolean isSelf = ownerId.equalsIgnoreCase(msgFrom);
                    Message message = new Message();
                    // The conversation is the bare sender JID, the same rule the group pull uses,
                    // whichever conversation type was passed.
                    message.setConversationID(parseJid);
                    message.setBizType(Integer.parseInt(item.optString("bizType", "")));
                    message.setIoType(isSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE
                            .getValue());
                    // 系统消息总是按已读保存
                    boolean isread = true;
                    if (isSelf || isread) {
                        message.setIsRead(MessageReceivedStatus.READ.getValue());
                        message.setStatus(isSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                    } else {
                        message.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                        message.setStatus(MessagePlayStatus.UNPLAY.getValue());
                    }
                    // Same fixed fields as an ordinary pulled message: local ID "-1", not deleted,
                    // needSync 0.
                    message.setLocalID("-1");
                    message.setMessageID(item.optString("msgId", ""));
                    message.setMsgBody(messageBody);
                    message.setMsgFrom(msgFrom);
                    message.setMsgTo(msgTo);
                    message.setMsgType("" + item.optInt("msgtype",
                            MessageType.UNKNOW.getValue()));
                    message.setThreadID(item.optString("threadId", ""));
                    message.setTimestamp(Long.parseLong(item.optString("createTime", DateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                    message.setDelFlag(0);
                    message.setNeedSync(0);
                    // Stored here directly and not read back, so system messages never enter the
                    // caller's new-message list and observers are not told about them.
                    CTChatMessageDbStore.instance().insertMessageWithEntity(message);
                }
            } else if ("1004".equalsIgnoreCase(btype)
                    || "1005".equalsIgnoreCase(btype)
                    || "1021".equalsIgnoreCase(btype)
                    || "1022".equalsIgnoreCase(btype)) {
                // These types are consumed with nothing stored.
                isCommandMessage = true;
            } else {
                // Any other type returns false and is stored by the caller as an ordinary message.
                LogUtils.d("enter doSystemMessage btype = " + btype);
            }
        } catch (Exception e) {
            LogUtils.d("doSystemMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "doSystemMessage");
            // Any exception, including one while building or storing the message, yields false, so
            // the caller falls back to ordinary storage.
            return false;
        }
        return isCommandMessage;
    }


    /**
     * 从服务端拉取群聊的消息
     *
     * @param conversationInfo   会话信息
     * @param lastMessageTimestamp 上次同步的消息时间
     */
    public void pullAsyncGroupMessagesByConversation(final CTConversationInfo conversationInfo,
                                                     final long lastMessageTimestamp, final Object remoteObservers,
                                                     final Object conversationObservers) {
        // Same owner refresh and owner check as the single-chat pull; the request differs only in
        // its URL.
        if (conversationInfo != null) {
            if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
                ownerId = CommonUtil.getUserId();
            }
            if (conversationInfo.getOwnerId().equalsIgnoreCase(ownerId)) {
                final String conversationId = conversationInfo.getId();
                final String ownerId = conversationInfo.getOwnerId();
                final String partnerId = conversationInfo.getPartnerId();
                final List<CTChatMessage> receiveNewMessage = new ArrayList<>();
                // Group history endpoint; the body fields match the single-chat request.
                String url = ChatRestConfig.getGroupConversationMessagesUrl();
                HashMap<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("head", CtripHttpClient.buildRequestHead());
                bodyMap.put("pageSize", COMMON_PAGE_SIZE);
                bodyMap.put("partnerJid", partnerId);
                bodyMap.put("direction", "next");
                bodyMap.put("beginMsgTime", lastMessageTimestamp);
                JSONObject bodyJson = CtripHttpClient.mapToJsonObject(bodyMap);
                final long beginTime = System.currentTimeMillis();
                CtripHttpClient.asyncPostJson(url, bodyJson.toString(), new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // As in the single-chat pull, a failure only logs and leaves msgSyncAt
                        // unchanged for the next attempt.
                        LogUtils.d("enter pullAsyncGroupMessagesByConversation onFailure method");
                        CTChatLogWriteUtil.logApiPerformance("getGroupConversationMessages",beginTime,0);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            // Unlike the single-chat callback, reading the body is inside the try,
                            // so an IOException here is logged and also bumps the activity time.
                            CTChatLogWriteUtil.logApiPerformance("getGroupConversationMessages",beginTime,1);
                            String resultJson;
                            byte[] bTemp = response.body().bytes();
                            resultJson = new String(bTemp, "utf-8");
                            JSONObject resultJsonObject = new JSONObject(resultJson);
                            // Shadows the parameter, as in the single-chat callback: the server's
                            // position after this page, used for the next page and the new
                            // msgSyncAt.
                            long lastMessageTimestamp = resultJsonObject.getLong("lastMessageTimestamp");
                            JSONArray jsonArray = resultJsonObject.getJSONArray("messages");
                            // Empty page: return early with no observers told; the sync position
                            // is written only when positive, and if the conversation is no longer
                            // stored the passed-in object is saved instead, which re-creates the
                            // row.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                CTChatMessageDbStore.instance().getReadDbHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lastMessageTimestamp > 0) {
                                            CTConversationInfo conversationInfo1 = CTChatConversationDbStore
                                                    .instance().conversationForId(conversationInfo.getPartnerId());
                                            if (conversationInfo1 == null) {
                                                conversationInfo1 = conversationInfo;
                                            }
                                            conversationInfo1.setMsgSyncAt("" + lastMessageTimestamp);
                                            conversationInfo1.setUpdateAt(""+ DateUtil.getCurrentCalendar().getTimeInMillis());
                                            CTChatConversationDbStore.instance().insertConversation(conversationInfo1);
                                        }
                                    }
                                });
                                return;
                            }
                            int len = jsonArray.length();
                            // Owner re-check; if the user changed during the request the page is
                            // dropped and no sync position is written.
                            if (conversationInfo.getOwnerId().equalsIgnoreCase(CommonUtil.getUserId())) {
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    CTChatMessage message = CTChatMessageDbStore.instance().messageForId(item.
                                            getString("msgId"));
                                    // Same skip rules as the single-chat pull: already-stored IDs
                                    // and items consumed by doSystemMessage.
                                    if (message == null && !doSystemMessage(mContext, ownerId, item,
                                            ConversationType.group_chat)) {
                                        // The conversation is the bare fromJid, while the sender
                                        // used for the direction test comes from
                                        // parseGroupChatSender on the same JID.
                                        String parseJid = AccountUtil.parseBareName(item.optString("fromJid", ""));
                                        String msgFrom = AccountUtil.parseGroupChatSender(item.optString
                                                ("fromJid", ""));
                                        String msgTo = AccountUtil.parseBareName(item.optString("toJid", ""));
                                        boolean isSelf = ownerId.equalsIgnoreCase(msgFrom);
                                        Message message2 = new Message();
                                        message2.setConversationID(parseJid);
                                        message2.setBizType(Integer.parseInt(item.optString("bizType", "")));
                                        message2.setIoType(isSelf ? MessageDirection.SEND.getValue() :
                                                MessageDirection.RECEIVE.getValue());
                                        boolean isread = item.optBoolean("isread", false);
                                        if (isSelf || isread) {
                                            message2.setIsRead(MessageReceivedStatus.READ.getValue());
                                            message2.setStatus(isSelf ? MessageSendStatus.SENT.getValue() :
                                                    MessagePlayStatus.PLAY.getValue());
                                        } else {
                                            message2.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                            message2.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                        }
                                        message2.setLocalID("-1");
                                        message2.setMessageID(item.optString("msgId", ""));
                                        message2.setMsgBody(item.optString("messageBody", ""));
                                        message2.setMsgFrom(msgFrom);
                                        message2.setMsgTo(msgTo);
                                        message2.setMsgType("" + item.optInt("msgtype",
                                                MessageType.UNKNOW.getValue()));
                                        message2.setThreadID(item.optString("threadId", ""));
                                        message2.setTimestamp(Long.parseLong(item.optString("createTime", "" +
                                                DateUtil.getCurrentCalendar().getTimeInMillis())));
                                        message2.setDelFlag(0);
                                        message2.setNeedSync(0);
                                        CTChatMessageDbStore.instance().insertMessageWithEntity(message2);
                                        CTChatMessage insertedMTMessage = CTChatMessageDbStore.instance().
                                                messageForId(message2.getMessageID());
                                        if (insertedMTMessage != null) {
                                            receiveNewMessage.add(insertedMTMessage);
                                        } else {
                                            LogUtils.d("message = " + item.toString());
                                        }
                                    }
                                }
                                // Same paging rule: 100 items in the page, skipped ones included,
                                // request the next page from the server's new position.
                                if (len == COMMON_PAGE_SIZE) {
                                    pullAsyncGroupMessagesByConversation(conversationInfo, lastMessageTimestamp,
                                            remoteObservers, conversationObservers);
                                }
                                // Unlike the single-chat path, the activity time is updated here
                                // without first resetting updateAt.
                                ConversationManager.getInstance().updateConversationActivityTime(mContext,
                                        conversationInfo);
                                if (receiveNewMessage.size() > 0) {
                                    updateThreadInfoIfNeed(receiveNewMessage.get(receiveNewMessage.size() - 1));
                                }
                                if (remoteObservers != null) {
                                    notifyObserver(remoteObservers, receiveNewMessage);
                                }
                                if (conversationObservers != null) {
                                    notifyConversationObserver(conversationObservers, receiveNewMessage);
                                }
                                // Written on the message database's read handler; when the partner
                                // ID is not found the passed-in conversation is saved, so on this
                                // path the sync position is stored even if the row was missing.
                                CTChatMessageDbStore.instance().getReadDbHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (conversationInfo != null) {
                                            CTConversationInfo conversationInfo1 = CTChatConversationDbStore.
                                                    instance().conversationForId(conversationInfo.getPartnerId());
                                            if (conversationInfo1 == null) {
                                                conversationInfo1 = conversationInfo;
                                            }
                                            conversationInfo1.setMsgSyncAt("" + lastMessageTimestamp);
                                            conversationInfo1.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                            CTChatConversationDbStore.instance().insertConversation(conversationInfo1);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // On error the activity time is bumped but msgSyncAt is not advanced,
                            // so the range is pulled again next time.
                            conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                            ConversationManager.getInstance().updateConversationActivityTime(mContext, conversationInfo);
                            CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncGroupMessagesByConversation");
                        }
                    }
                });
            }
        }
    }

    //通知消息回调
    private void notifyObserver(Object objectObservers, List<CTChatMessage> itemMessages) {
        // Only a CTChatClient.MessageObserver is notified; any other object is ignored, and
        // exceptions thrown by the observer are caught and logged.
        if (objectObservers != null && objectObservers instanceof CTChatClient.MessageObserver) {
            try {
                CTChatClient.MessageObserver observers = (CTChatClient.MessageObserver) objectObservers;
                observers.notifyMessageList(itemMessages);
            } catch (Exception e) {
                LogUtils.e("notifyConversationObserver error; message = " + e.getMessage());
            }
        }
    }

    //通知会话回调
    private void notifyConversationObserver(Object objectObservers, List<CTChatMessage> itemMessages) {
        // Does nothing for an empty list; the conversation is looked up from the first message
        // only, and a one-element list is passed to ConversationManager.
        if (objectObservers != null && itemMessages != null && itemMessages.size() > 0) {
            CTConversationInfo conversationInfo1 = ConversationManager.getInstance().
                    getConversationByMessage(itemMessages.get(0), false);
            List<CTConversationInfo> itemConversations = new ArrayList<>();
            itemConversations.add(conversationInfo1);
            ConversationManager.getInstance().notifyConversationObserver(objectObservers, itemConversations);
        }
    }

    //本地没有该消息的线程信息时，从服务端请求
    private void updateThreadInfoIfNeed(final CTChatMessage message) {
        // Only a message with a thread ID and no local thread row causes a server request.
        if (message != null && !TextUtils.isEmpty(message.getThreadId())) {
            CTChatThreadInfo mtChatThreadInfo = CTChatThreadDbStore.instance().threadForId
                    (message.getThreadId());
            if (mtChatThreadInfo == null) {
                // The callback only logs the error code; this method does nothing with the
                // returned thread.
                CTChatRequestAPI.requestMessageThreadInfo(message.getThreadId(), new CTChatResultCallBack<CTChatThreadInfo>() {
                    @Override
                    public void onResult(CTChatResultCallBack.ErrorCode errorCode, CTChatThreadInfo result, Exception e) {
                        LogUtils.d("requestMessageThreadInfo errorCode = " + errorCode);
                    }
                });
            }
        }
    }
}
