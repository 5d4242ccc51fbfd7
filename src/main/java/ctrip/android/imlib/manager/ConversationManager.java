/*
 * Keeps the signed-in user's conversation list in step between the chat server and the local
 * database stores. A sync starts at syncLatestActivityConversations, which reads the stored sync
 * time and calls syncActivityConversationsExpVersionB. That method posts one page request, writes
 * each returned conversation (plus group or user info) to the stores, tells the conversation
 * observer, saves the page's lastMessageTime, and calls itself again while the server reports more
 * pages. After the last page, or after any failure, control passes to the message pull or the sync
 * is stopped. The other methods read conversations from the database, optionally attaching their
 * latest message, or call the server to delete, fetch one conversation or fetch a brief list. All
 * instance methods share one singleton whose ownerId is refreshed from the current user id before
 * most operations.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatClient.ConversationObserver;
import ctrip.android.imlib.CTChatClient.MessageObserver;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack.ErrorCode;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.SyncFlag;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatSyncFlagStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton coordinator; the database stores and the HTTP client are reached through their own
 * static instances, so this class holds only the cached context and owner id.
 */
public class ConversationManager {

    private static final long COMMON_PAGE_SIZE = 100;
    /**
     * Name of the sync-flag row that holds the lastMessageTime of the most recently stored page;
     * read when a sync starts and rewritten after every non-empty page.
     */
    public static  final String LAST_CONVERSATIONS_SYNC_TIME = "LAST_CONVERSATIONS_SYNC_TIME";
    public static final long CONVERSATIONS_DATAITEM_ID = 1L;
    public static  final int  CONVERSATIONS_DATATYPE= 1;
    public static  final int  CONVERSATION_DATATYPE= 3;
    /**
     * The server's conversation "type" strings, always compared case-insensitively except in
     * deleteConversation; they decide between the group-info path and the user-info path and map
     * to ConversationType.
     */
    public static final String CONVERATION_TYPE_CHAT ="chat";
    public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
    /**
     * Synchronized because the HTTP callbacks write it off the calling thread; a sync tag is put
     * with value 1 the first time a page request fails or is not acknowledged, and later failures
     * for the same tag leave it unchanged.
     */
    public static Map<String,Object> conversationReTryMap = Collections.synchronizedMap(new HashMap<String,Object>());
    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static ConversationManager conversationManager;
    private Context          mContext;
    /**
     * User id captured at construction; methods reset it when it is empty or differs
     * case-insensitively from CommonUtil.getUserId(). New conversations are stamped with it, and a
     * sync response is thrown away if it no longer matches the current user.
     */
    private String            ownerId;

    /**
     * Synchronized so that concurrent first calls share one instance; after destroy the next call
     * builds a fresh one that picks up the current context and user id.
     */
    public static synchronized ConversationManager getInstance() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    private ConversationManager() {
        mContext = CommonUtil.getContext();
        ownerId = CommonUtil.getUserId();
    }


    /**
     * Only drops the reference and is not synchronized; callbacks already running still hold the
     * old instance through their enclosing reference.
     */
    public static void destroy() {
        conversationManager = null;
    }


    /**
     * The lastSyncTimeServer argument is not used: the start time always comes from the stored
     * sync flag, or from the default when no flag exists. When the experiment switch read from
     * ConversationSyncManager is off, no request is made; the sync for this tag is stopped and the
     * callback gets EXCEPTION.
     */
    public void syncLatestActivityConversations(Object conversationObservers, Object messageObservers,String lastSyncTimeServer, boolean needPullMessages, int syncType, final CTChatResultCallBack callBack,String syncTag) {
        if(ConversationSyncManager.getIMExpSyncConversations(mContext)) {
            // Null on a first sync or after the flag store has been cleared, which selects the
            // per-app default below.
            SyncFlag lastConversSync = CTChatSyncFlagStore.instance().syncFlagForName(LAST_CONVERSATIONS_SYNC_TIME);
            String defaultTime ;
            if(CTChatSDKConfig.isVBKApp())
                defaultTime = "-1" ;
            else
                defaultTime = "0";
            syncActivityConversationsExpVersionB(conversationObservers, messageObservers, lastConversSync != null ? lastConversSync.getSyncFlagValue() : defaultTime,needPullMessages, syncType ,callBack,syncTag);
        }else{
            // Ends the sync that the caller registered under this tag, so isCanSync can allow
            // another sync of the same type later.
            ConversationSyncManager.getIntance().stopSync(syncTag,syncType);

            if(callBack!=null){
                callBack.onResult(ErrorCode.EXCEPTION,null,null);
            }
        }
    }


    /**
     * Requests one page of conversations newer than lastSyncTimeServer. Pages are fetched one
     * after another: each successful page with haveRest true starts the next request from its own
     * callback. The callback is told FINISHED only after the last page. It gets FAILED or
     * EXCEPTION if any page fails. Every path ends by calling either the message pull or stopSync
     * for the tag, so the sync slot is released.
     */
    private void syncActivityConversationsExpVersionB(Object conversationObservers, Object messageObservers, String lastSyncTimeServer, final boolean needPullMessages, final int syncType, final CTChatResultCallBack callBack, final String syncTag) {
        LogUtils.d("enter syncActivityConversationsExpVersionB method lastSyncTimeServer=" + lastSyncTimeServer);
        // Refreshed at the start of every page, so the user check in onResponse compares against
        // the user id as it was when this page was requested.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }

        String url = ChatRestConfig.getLatestConversationsUrl();
        HashMap<String,Object> requestParams = new HashMap<String,Object>();
        requestParams.put("head", CtripHttpClient.buildRequestHead());
        // The stored string is converted by the CommonUtil helper before it is sent as
        // lastMessageTime.
        requestParams.put("lastMessageTime",CommonUtil.getLastSyncTimestampServer(lastSyncTimeServer));
        JSONObject object=CtripHttpClient.mapToJsonObject(requestParams);
        LogUtils.d("syncActivityConversationsExpVersionB requestParams = " + object.toString());
        // Start of the page request; monitor durations are sent in seconds, e.g. a response after
        // 1500 ms is logged as 1.5.
        final long beginTime =  System.currentTimeMillis();

        // Tags for the "o_im_sync_*" monitors; the map is final so the callbacks can add an
        // "exception" entry before logging.
        final Map<String,String> sendMap = new HashMap<String,String>() ;
        sendMap.put("syncType",""+syncType);
        sendMap.put("syncServerTime ","0");

        // Tags for the "o_im_getLatestConversation_*" monitors, carrying the full request body so
        // that a failed page can be matched to its parameters.
        final Map<String,String> activeConversationsSendMap = new HashMap<String,String>() ;
        activeConversationsSendMap.put("requestParams", object.toString());

        LogUtils.d("Message_Check","request Conversations B & syncType = "+syncType);
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback(){

            // Transport failure: the message pull still runs when requested, so messages are
            // synced even if conversations could not be; the callback then gets FAILED, the tag is
            // recorded for retry and a connection attempt is started.
            @Override
            public void onFailure(Request request, IOException message) {
                LogUtils.d("Message_Check","request Conversations B & Fail");
                if(message!=null){
                    sendMap.put("exception", message.toString());
                    activeConversationsSendMap.put("exception", message.toString());
                }
                CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                CtripActionLogUtil.logMonitor("o_im_getLatestConversation_fail", (System.currentTimeMillis() - beginTime)/1000.0, activeConversationsSendMap);

                LogUtils.d("syncActivityConversationsExpVersionB onFailure; message = "  );
                if(needPullMessages) {
                    MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObservers,conversationObservers, syncTag, syncType);
                }else{
                    ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                }
                if (callBack != null) {
                    callBack.onResult(ErrorCode.FAILED, null, null);
                }
                LogUtil.d("Retry retryGetConversation e.toString():"+message.toString());
                // Only the first failure for a tag is recorded; the value stays 1.
                if(!conversationReTryMap.containsKey(syncTag)) {
                    conversationReTryMap.put(syncTag, 1);
                }
                CTChatClient.mayBeInitConnnect(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtils.d("Message_Check","request Conversations B & Response & syncType = "+syncType);
                // Reads the whole body into memory and decodes it as UTF-8; this is done before
                // the try block, so an IOException here propagates out of onResponse.
                byte[] bTemp=response.body().bytes();
                String json=new String(bTemp,"utf-8");
                LogUtils.d("syncActivityConversationsExpVersionB onResponse; json = "+json);
                try {
                    JSONObject resultJsonObject = new JSONObject(json);
                    // getJSONObject, getString, getLong, getBoolean and getJSONArray throw when a
                    // field is missing, so a malformed body goes to the catch block and reports
                    // EXCEPTION.
                    JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                    String ackString = responseStatus.getString("Ack");
                    if ("Success".equalsIgnoreCase(ackString)) {
                        LogUtils.d("Message_Check","request Conversations B & Success & syncType = "+syncType);
                        CtripActionLogUtil.logMonitor("o_im_sync_success",(System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                        CtripActionLogUtil.logMonitor("o_im_getLatestConversation_success",(System.currentTimeMillis() - beginTime)/1000.0, activeConversationsSendMap);
                        CTChatLogWriteUtil.logGetConversationsBrief(true,"");
                        long lastMessageTime = resultJsonObject.getLong("lastMessageTime");
                        // "haveRest" tells whether the server holds more conversations after this
                        // page; it drives the recursive request below.
                        boolean hasNextPage = resultJsonObject.getBoolean("haveRest");
                        JSONArray array = resultJsonObject.getJSONArray("conversations");
                        // Any non-empty page triggers a connection attempt before the data is
                        // stored.
                        if(array!=null&&array.length()>0) {
                            CTChatClient.mayBeInitConnnect(null);
                        }
                        // If the signed-in user changed while the request was in flight, nothing
                        // from this page is written, the callback gets FAILED and the sync stops
                        // without pulling messages.
                        if(!ConversationManager.this.ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FAILED, null, null);
                            }
                            ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                            return;
                        }
                        if (array!=null && array.length()!=0) {
                            int converLen = array.length();
                            LogUtils.d("Message_Check","request Conversations B & Convs Count = "+converLen+"& syncType = "+syncType);
                            List<CTConversationInfo> conversationInfos = new ArrayList<CTConversationInfo>();
                            for(int index=0;index<converLen;index++) {
                                // A non-object array element makes getJSONObject throw, which
                                // abandons the rest of the page and reports EXCEPTION; the sync
                                // flag is not advanced in that case.
                                JSONObject object = array.getJSONObject(index);
                                if(object != null) {
                                    String partnerId = object.optString("partnerJid","");
                                    String type = object.optString("type","");
                                    String avatar = object.optString("avatar","");
                                    String name = object.optString("name","");
                                    // Missing fields fall back to defaults: a conversation without
                                    // "isBlock" is stored as blocked, and missing timestamps or
                                    // ids become 0, stored as the string "0".
                                    boolean isBlock = object.optBoolean("isBlock",true);
                                    long creatAT = object.optLong("createAt",0);
                                    long lastTimestampLong = object.optLong("lastTimestamp",0);
                                    long lastMsgId = object.optLong("lastMsgId",0);
                                    String lastMsgTimestamp = String.valueOf(lastTimestampLong);

                                    object.optString("lastMessage","");
                                    object.optInt("msgType",0);

                                    // Upsert: an existing record keeps its owner and any fields
                                    // not set below; only a new record is stamped with the current
                                    // ownerId. Every server field set below overwrites the local
                                    // value on each sync.
                                    CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
                                    if (conversationInfo == null) {
                                        conversationInfo = new CTConversationInfo();
                                        conversationInfo.setOwnerId(ConversationManager.this.ownerId);
                                        conversationInfo.setPartnerId(partnerId);
                                    }
                                    conversationInfo.setType(type);
                                    conversationInfo.setAvatarUrl(avatar);
                                    conversationInfo.setTitle(name);
                                    conversationInfo.setIsBlock(isBlock);
                                    conversationInfo.setCreateTime(""+creatAT);
                                    conversationInfo.setBizType(object.optInt("bizType", 0));
                                    conversationInfo.setLastActivityTime(lastMsgTimestamp);
                                    conversationInfo.setLastServerMsgId(""+lastMsgId);

                                    // The conversation row is written before its group or user
                                    // info, and it is added to the list handed to the observer.
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfo,false);
                                    conversationInfos.add(conversationInfo);


                                    // Group chats mirror name and avatar into the group-info
                                    // store; an existing group keeps its group type, and a new one
                                    // is created with type "1000".
                                    if(CONVERATION_TYPE_GROUP_CHAT.equalsIgnoreCase(type)) { // groupinfo
                                        GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(partnerId);
                                        if(groupInfo==null){
                                            groupInfo = new GroupInfo();
                                            groupInfo.setConversationID(partnerId);
                                            groupInfo.setGroupType("1000");
                                        }
                                        groupInfo.setGroupName(name);
                                        groupInfo.setGroupAvatar(avatar);
                                        CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                                    }else if(CONVERATION_TYPE_CHAT.equalsIgnoreCase(type)){
                                        CTChatUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(partnerId);
                                        if(userInfo != null){
                                            userInfo.setPortraitUrl(avatar);
                                            userInfo.setNick(name);
                                        }else{
                                            userInfo = new CTChatUserInfo();
                                            userInfo.setUserID(partnerId);
                                            userInfo.setPortraitUrl(avatar);
                                            userInfo.setNick(name);
                                        }
                                        CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                                    }
                                }

                                LogUtils.d("Message_Check","request Conversations B & insert index = "+index);
                            }
                            // Runs once per stored page, after all its rows are written.
                            CTChatRequestAPI.judgeAndCacheIMUser(CommonUtil.getContext());
                            LogUtils.d("Message_Check","conversationObserver : "+ (conversationObservers == null) );
                            // The observer receives only this page's conversations, not the
                            // running total; a null observer is replaced by a freshly registered
                            // one inside notifyConversationObserver.
                            notifyConversationObserver(conversationObservers, conversationInfos);
                            // Saved after every page, so a later sync resumes from the last page
                            // that was stored even if this chain stops part way.
                            CTChatSyncFlagStore.instance().insertSyncFlag(LAST_CONVERSATIONS_SYNC_TIME, lastMessageTime + "");
                            // Example: a page returns lastMessageTime 1700 with haveRest true; the
                            // flag becomes "1700" and the next request asks for conversations
                            // after 1700, while callBack stays silent until a page with haveRest
                            // false.
                            if (hasNextPage) {
                                syncActivityConversationsExpVersionB(conversationObservers, messageObservers, lastMessageTime + "", needPullMessages, syncType,callBack ,syncTag);
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.FINISHED, null, null);
                                }
                                CTChatLogWriteUtil.logSynchronizetime(0,"conversation");
                                if(needPullMessages) {
                                    MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObservers,conversationObservers,syncTag, syncType);
                                }else {
                                    ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                                }
                            }
                        } else {
                            // An empty page ends the chain with FINISHED; the sync flag is not
                            // touched, so the next sync repeats from the same time.
                            LogUtils.d("Message_Check","request Conversations B & null Convs");
                            CTChatLogWriteUtil.logSynchronizetime(0,"conversation");
                            if(needPullMessages) {
                                MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObservers,conversationObservers,syncTag, syncType);
                            }else{
                                ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                            }
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FINISHED, null, null);
                            }
                        }
                    }else{
                        // An Ack other than Success still reports FINISHED to the callback, unlike
                        // a transport failure, but the fail monitors are logged and the tag is
                        // recorded for retry as in onFailure.
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.FINISHED, null, null);
                        }
                        CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                        CtripActionLogUtil.logMonitor("o_im_getLatestConversation_fail", (System.currentTimeMillis() - beginTime)/1000.0, activeConversationsSendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversations", beginTime, 0);
                        if(needPullMessages) {
                            MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObservers,conversationObservers, syncTag, syncType);
                        }else {
                            ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                        }
                        LogUtil.d("Retry retryGetConversation ackString:"+ackString);
                        if(!conversationReTryMap.containsKey(syncTag)) {
                            conversationReTryMap.put(syncTag, 1);
                        }
                    }
                }catch (Exception e){
                    // Parse or store errors on any page end the chain: only the sync monitor map
                    // gets the exception text, and the callback gets EXCEPTION after the message
                    // pull or stopSync.
                    LogUtils.d("Message_Check","request Conversations B & Response Exception");
                    if(e!=null){
                        sendMap.put("exception", e.toString());
                    }
                    CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                    CtripActionLogUtil.logMonitor("o_im_getLatestConversation_fail", (System.currentTimeMillis() - beginTime)/1000.0, activeConversationsSendMap);
                    CTChatLogWriteUtil.logExceptionMessage(e, "pullConversationFromServer");
                    if(needPullMessages) {
                        MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObservers,conversationObservers, syncTag, syncType);
                    }else {
                        ConversationSyncManager.getIntance().stopSync(syncTag,syncType);
                    }
                    if (callBack != null) {
                        callBack.onResult(ErrorCode.EXCEPTION, null, null);
                    }
                }
            }
        });
    }




    /**
     * Blocking remote delete with a 10-second timeout (1000*10 ms). It returns true only when the
     * HTTP status is successful and Ack is Success; any other status, any Ack value or any
     * exception while reading the body returns false.
     */
    public boolean delRemoteConversationFromNetSync(String partnerId) {
        String url = ChatRestConfig.getRemoveConversationUrl();
        HashMap<String,Object> requestParams = new HashMap<String,Object>();
        requestParams.put("head", CtripHttpClient.buildRequestHead());
        requestParams.put("partnerJid",partnerId);
        JSONObject object= CtripHttpClient.mapToJsonObject(requestParams);
        long beginTime = System.currentTimeMillis();
        Response response =  CtripHttpClient.syncPostJsonWithTimeout(url,object.toString(), 1000*10);
        boolean ackFlag= false;
        try {
            if (response.isSuccessful()) {
                byte[] bTemp=response.body().bytes();
                String json=new String(bTemp,"utf-8");
                JSONObject resultJsonObject = new JSONObject(json);
                JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                String ackString = responseStatus.getString("Ack");
                if ("Success".equalsIgnoreCase(ackString)) {
                    ackFlag = true;
                    CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 1);
                } else {
                    CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 0);
                }
            }else{
                CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 0);
                // On a non-successful status the body is never read, so it is closed here; the
                // success path consumes it with bytes().
                response.body().close();
            }
        } catch (Exception e) {
            CTChatLogWriteUtil.logExceptionMessage(e, "delRemoteConversationFromNetSync");
        }
        return  ackFlag;
    }



    /**
     * Removes only the local conversation row and returns the store's result; messages and group
     * info are removed separately by deleteConversation.
     */
    public boolean reqDelRemoteConversationFromDB(String partnerId) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        return CTChatConversationDbStore.instance().deleteConversationForId(partnerId);
    }



    /**
     * Moves a conversation's activity time forward to its latest message's received time, in both
     * the given object and the stored row, and never moves it back. Example: stored "1000" and a
     * latest message received at 1500 gives "1500"; a message at 900 changes nothing. A missing
     * message, a non-numeric time or a missing row throws and is only logged.
     */
    public void updateConversationActivityTime(Context context,CTConversationInfo conversationInfo)
    {
        if(conversationInfo!=null){
            try{
                CTChatMessage message =  CTChatMessageDbStore
                        .instance().latestMessageForConversation(conversationInfo.getPartnerId());
                long receiveTime = message.getReceivedTime();
                String activityTime = conversationInfo.getLastActivityTime();
                if(Long.parseLong(activityTime)<receiveTime){
                    conversationInfo.setLastActivityTime(""+receiveTime);
                    CTConversationInfo conversationInfoDB = CTChatConversationDbStore.instance().conversationForId(conversationInfo.getPartnerId());
                    conversationInfoDB.setLastActivityTime(""+receiveTime);
                    CTChatConversationDbStore.instance().insertConversation(conversationInfoDB);
                }
            }catch(Exception e){
                CTChatLogWriteUtil.logExceptionMessage(e ,"updateConversationActivityTime");
            }
        }
    }

    /**
     * Returns every stored conversation; with needMoreInfo each one also gets its latest message
     * and thread through appendMessageInfo, which can replace the in-memory activity time.
     */
    public List<CTConversationInfo> queryConversationListFromDB(boolean needMoreInfo) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        List<CTConversationInfo> mConversationData = CTChatConversationDbStore.instance()
                .allConversations();
        if(needMoreInfo) {
            if (mConversationData != null) {
                for (int i = 0; i < mConversationData.size(); i++) {
                    appendMessageInfo(mConversationData.get(i));
                }
            }
        }
        return mConversationData;
    }

    /**
     * Local lookup only; returns null when the store has no row for partnerId.
     */
    public CTConversationInfo queryConversationFromDB(String partnerId) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(partnerId);
        return  info;
    }



    /**
     * Answers from the local database first: the callback gets SUCCESS with the stored page
     * synchronously, before any network work. When needSync is true and a type-2 sync is allowed,
     * a background sync starts and the same callback is called again later with FINISHED, FAILED
     * or EXCEPTION, so callers must expect more than one result. callBack must not be null.
     */
    public void getConversations(String tag, final int limit, final boolean needAppendMessage, final ConversationType type, final CTChatResultCallBack callBack, ConversationObserver conversationObservers, MessageObserver messageObservers, int direction,boolean needSync) {
        long beginTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        if(type == ConversationType.chat){
        }else if(type == ConversationType.group_chat){
        }

        // An empty or zero cursor becomes Long.MAX_VALUE, 9223372036854775807, as the paging
        // cursor handed to getConversationsWithLimit.
        if (TextUtils.isEmpty(tag) || StringUtils.toLong(tag) == 0)
            tag = Long.MAX_VALUE + "";

        List<CTConversationInfo> infos = CTChatConversationDbStore.instance()
                .getConversationsWithLimit(tag, limit, true);

        CTChatLogWriteUtil.logGetConversation(infos == null ? 0 : infos.size(), true, "");

        callBack.onResult(ErrorCode.SUCCESS, infos, null);
        CTChatLogWriteUtil.logSDKApiPerformance("getConversations", beginTime, 1);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Amount", infos != null ? infos.size() : 0);
        params.put("UID", CommonUtil.getUserId());
        params.put("Status", true);
        CtripActionLogUtil.logCode(" im_api_getmessagelist", params);
        if(needSync) {
            // Sync type 2 is both the gate checked by isCanSync and the type reported in the sync
            // monitors; a fresh UUID tag names this run so stopSync and the retry map can refer to
            // it.
            int syncType = 2;
            if (ConversationSyncManager.getIntance().isCanSync(syncType)) {
                String syncTag = UUID.randomUUID().toString();
                ConversationSyncManager.getIntance().startSync(syncTag, syncType);
                // The "0" passed here is ignored; the start time comes from the stored sync flag.
                syncLatestActivityConversations(conversationObservers, messageObservers, "0", true, syncType, callBack,syncTag);
            }
        }
    }

    /**
     * Starts the same type-2 sync as getConversations without reading the database first; when a
     * sync of this type is not allowed, nothing happens and the callback is never called.
     */
    public void refreshConversationAndMessages(ConversationObserver conversationObservers, MessageObserver messageObservers, CTChatResultCallBack callBack){
        int syncType = 2;
        if (ConversationSyncManager.getIntance().isCanSync(syncType)) {
            String syncTag = UUID.randomUUID().toString();
            ConversationSyncManager.getIntance().startSync(syncTag, syncType);
            syncLatestActivityConversations(conversationObservers, messageObservers, "0", true, syncType, callBack,syncTag);
        }
    }

    /**
     * Attaches the latest stored message and its thread to a conversation in memory only; nothing
     * is written back. The message's type is chat only for a "chat" conversation and group_chat
     * for every other type. A positive received time replaces the activity time even if it is
     * older. Any exception, including a null info, is logged and leaves info partly filled.
     */
    public static void appendMessageInfo(CTConversationInfo info) {
        try {
            CTChatMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(info.getPartnerId());
            if(message!=null) {
                message.setConversationType(CONVERATION_TYPE_CHAT.equalsIgnoreCase(info.getType())? ConversationType.chat:ConversationType.group_chat);
                info.setChatMessage(message);
                if(message.getReceivedTime() >0)
                    info.setLastActivityTime(String.valueOf(message.getReceivedTime()));

                String threadId = message.getThreadId();
                if(!TextUtils.isEmpty(threadId)) {
                    CTChatThreadInfo threadInfo = CTChatThreadDbStore.instance().threadForId(threadId);
                    if(threadInfo!= null) {
                        threadInfo.setThreadId(threadId);
                        info.setMessageThreadInfo(threadInfo);
                    }
                }
            }
        } catch (Exception e) {
            CTChatLogWriteUtil.logExceptionMessage(e,"appendMessageInfo");
        }
    }

    /**
     * Writes a new, unblocked conversation with empty title and avatar and create time "0"; a
     * lastActivityTime of "-1" is replaced by the device's current time in milliseconds, and any
     * other value is stored as given.
     */
    public static void insertConversation(Context context, String type, String ownerId, String partnerId,String lastActivityTime) {
        CTConversationInfo conversationInfo = new CTConversationInfo();
        conversationInfo.setOwnerId(ownerId);
        conversationInfo.setPartnerId(partnerId);
        conversationInfo.setType(type);
        conversationInfo.setIsBlock(false);
        conversationInfo.setCreateTime("0");
        if(!"-1".equalsIgnoreCase(lastActivityTime)){
            conversationInfo.setLastActivityTime(lastActivityTime);
        }else {
            conversationInfo.setLastActivityTime("" + DateUtil.getCurrentCalendar().getTimeInMillis());
        }
        conversationInfo.setAvatarUrl("");
        conversationInfo.setTitle("");
        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
    }


    /**
     * Fetches one conversation from the server and refreshes the local copy's avatar, title and
     * block flag. Only an existing local row is updated: when none exists the callback gets FAILED
     * even though the server answered. The update and the success callback run on the conversation
     * store's read handler, not on the HTTP callback thread.
     */
    public void getConversationInfoByJid(final String partnerJid, final CTChatResultCallBack callBack){
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        String url = ChatRestConfig.getConversationUrl();
        HashMap<String,Object> requestParams = new HashMap<String,Object>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("partnerJid",partnerJid);
        JSONObject object= CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();

        final Map<String, String> sendMap = new HashMap<String, String>();
        // Monitor tags for this single-conversation request use sync type 3 and the request start
        // time.
        sendMap.put("syncType", "" + 3);
        sendMap.put("syncServerTime ", "" + beginTime);

        CtripHttpClient.asyncPostJson(url,object.toString(),new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (e != null) {
                    sendMap.put("exception", e.toString());
                }
                CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 0);
                if(callBack!=null){
                    callBack.onResult(ErrorCode.EXCEPTION, null,e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {

                byte[] bTemp=response.body().bytes();
                String json=new String(bTemp,"utf-8");
                LogUtils.d("getConversationInfoByJid response ; message" + json);
                try{
                    JSONObject resultJsonObject = new JSONObject(json);
                    JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                    String ackString = responseStatus.getString("Ack");

                    if("Success".equalsIgnoreCase(ackString)){
                        CtripActionLogUtil.logMonitor("o_im_sync_success",(System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 1);
                        resultJsonObject.optLong("lastTimestamp", 0);
                        // Throws when "conversation" is missing, which reaches the catch block and
                        // reports FAILED.
                        final JSONObject jsonObject = resultJsonObject.getJSONObject("conversation");
                        CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                                if(jsonObject!=null && conversationInfo!=null) {
                                    conversationInfo.setAvatarUrl(jsonObject.optString("avatar", ""));
                                    conversationInfo.setTitle(jsonObject.optString("name", ""));
                                    conversationInfo.setIsBlock(jsonObject.optBoolean("isBlock", true));
                                    // updateAt is stamped with the device's clock at the moment
                                    // the row is refreshed, not with a server value.
                                    conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfo,false);
                                    if (callBack != null) {
                                        callBack.onResult(ErrorCode.SUCCESS, conversationInfo, null);
                                    }
                                }else{
                                    if(callBack!=null) {
                                        callBack.onResult(ErrorCode.FAILED, null, null);
                                    }
                                }
                            }
                        });

                    }else{

                        CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 0);
                        if(callBack!=null) {
                            callBack.onResult(ErrorCode.FAILED, null, null);
                        }
                    }
                } catch(Exception e){
                        // Parse errors report FAILED, not EXCEPTION; the exception is written to
                        // the log only when a callback exists.
                        if(e!=null){
                            sendMap.put("exception", e.toString());
                        }
                        CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime)/1000.0, sendMap);
                    if(callBack!=null) {
                        CTChatLogWriteUtil.logExceptionMessage(e,"getConversationInfoByJid");
                        callBack.onResult(ErrorCode.FAILED, null, null);
                    }
                }
            }
        });
    }

    /**
     * Looks up the conversation for the message's partner; returns null for a null message or an
     * empty partner id. With needAppendMessage the latest stored message is attached, which may be
     * a different message from the one passed in.
     */
    public CTConversationInfo getConversationByMessage(CTChatMessage message, boolean needAppendMessage) {
        if (message == null) {
            LogUtils.d("message is null");
            return null;
        }
        CTConversationInfo conversationInfo = null;
        String partnerId = message.getPartnerJId();
        if(!TextUtils.isEmpty(partnerId)){
            conversationInfo = queryConversationFromDB(partnerId);
            if(needAppendMessage){
                appendMessageInfo(conversationInfo);
            }
        }
        return conversationInfo;
    }

    /**
     * Deletes remotely first, with a blocking call, and only after the server confirms removes
     * local messages, group info for group chats, then the conversation row. If the remote delete
     * fails nothing local is touched. The delete log and result are written only when callBack is
     * non-null on the local-delete branches, but the remote-failure and exception branches call
     * callBack without a check.
     */
    public void deleteConversation(final String partnerId, final CTChatResultCallBack callBack) {
        try {
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
            if (ConversationManager.getInstance().delRemoteConversationFromNetSync(partnerId)) {
                CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);
                // This check is an exact, case-sensitive match, unlike the case-insensitive checks
                // elsewhere in this class.
                if(CONVERATION_TYPE_GROUP_CHAT.equals(conversationInfo.getType())) {
                    CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(conversationInfo.getPartnerId());
                }
                if (ConversationManager.getInstance().reqDelRemoteConversationFromDB(partnerId)) {
                    if (callBack != null) {
                        CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(),true);
                        callBack.onResult(ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    if (callBack != null) {
                        CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(),false);
                        callBack.onResult(ErrorCode.FAILED, null, null);
                    }
                }
            }else{
                CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(),false);
                callBack.onResult(ErrorCode.FAILED, null, null);
            }
        } catch (Exception e) {
            LogUtils.e("deleteConversation error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "deleteConversation");
            callBack.onResult(ErrorCode.EXCEPTION, null, null);
        }
    }

    /**
     * Same lookup as queryConversationFromDB, with the latest message and thread attached when
     * needMessage is true.
     */
    public CTConversationInfo getConversationByPartnerId(String partnerId,boolean needMessage ){
        CTConversationInfo info =  queryConversationFromDB(partnerId);
        if(needMessage){
            appendMessageInfo(info);
        }
        return info;

    }

    /**
     * Takes an untyped observer so callers can pass whatever they hold. A null observer is
     * replaced by one obtained from CTChatClient.registerConversationObserver(). Anything that is
     * not a ConversationObserver is skipped without notice. Exceptions thrown by the observer are
     * logged and do not reach the sync.
     */
    public void notifyConversationObserver(Object conversationObserver, List<CTConversationInfo> conversationInfos) {
        if(conversationObserver == null){
            conversationObserver = CTChatClient.registerConversationObserver();
            LogUtils.d("Message_Check","conversationObserver is null and retry to register!");
        }
        if (null != conversationObserver && conversationObserver instanceof ConversationObserver) {
            try {
                ConversationObserver observer = (ConversationObserver) conversationObserver;
                observer.notifyConversationList(conversationInfos);
            } catch (Exception e) {
                LogUtils.e("notifyConversationObserver error; message = " + e.getMessage());
            }
        }
    }

    /**
     * Fetches one page of brief conversations and stores them. The callback is called only on
     * success; transport failure, a non-successful status, another Ack or a parse error all leave
     * it uncalled. The list reaches the callback before it is inserted into the database. Records
     * built here carry no owner id.
     */
    public void getConversationsBrief(int pageSize,long beginTimestamp , int bizType,final CTChatResultCallBack<List<CTConversationInfo>> callback){
        String url = ChatRestConfig.getConversationsBriefUrl();
        HashMap<String,Object> requestParams = new HashMap<String,Object>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("pageSize",pageSize);
        requestParams.put("beginTimestamp", beginTimestamp);
        requestParams.put("bizType",bizType);

        JSONObject object= CtripHttpClient.mapToJsonObject(requestParams);
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback(){
            @Override
            public void onFailure(Request request, IOException message) {
                LogUtils.d("getConversationsbyActiveOrder onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtils.d("getConversationsbyActiveOrder onResponse");
                // A non-successful status skips parsing, so the body is closed here to release the
                // connection.
                if(response.isSuccessful()) {
                    byte[] bTemp=response.body().bytes();
                    String json=new String(bTemp,"utf-8");
                    LogUtils.d("getConversationsbyActiveOrder response ; message" + json);
                    try{
                        JSONObject resultJsonObject = new JSONObject(json);
                        JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                        String ackString = responseStatus.getString("Ack");
                        if("Success".equalsIgnoreCase(ackString)){
                            JSONArray resultJson = resultJsonObject.getJSONArray("conversations");
                            List<CTConversationInfo> conversations =  new ArrayList<CTConversationInfo>();
                            for (int i = 0; i < resultJson.length(); i++) {
                                JSONObject conversationObject = resultJson.optJSONObject(i);
                                CTConversationInfo conversation =  new CTConversationInfo();
                                // opt getters fill missing fields with "" for strings, false for
                                // isBlock and 0 for timestamps, which become the string "0".
                                conversation.setPartnerId(conversationObject.optString("partnerJid"));
                                conversation.setType(conversationObject.optString("type"));
                                conversation.setAvatarUrl(conversationObject.optString("avatar"));
                                conversation.setTitle(conversationObject.optString("name"));
                                conversation.setIsBlock(conversationObject.optBoolean("isBlock"));
                                conversation.setCreateTime(String.valueOf(conversationObject.optLong("createAt")));
                                conversation.setLastActivityTime(String.valueOf(conversationObject.optLong("lastTimestamp")));
                                // The last-message preview becomes a text message built from the
                                // "lastMessage" string, or null when building fails.
                                conversation.setChatMessage(
                                        toCTChatMessage(conversationObject.optString("type"),
                                                conversationObject.optInt("msgType"),
                                                conversationObject.optString("lastMessage"),
                                                conversation.getPartnerId())
                                );
                                conversations.add(conversation);
                            }
                            // 做Success之后的一些操作
                            if (callback != null) {
                                callback.onResult(ErrorCode.SUCCESS, conversations, null);
                            }

                            // Stored after the callback has run, so a caller that reads the
                            // database inside the callback may not yet see these rows.
                            CTChatConversationDbStore.instance().insertConversations(conversations);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Maps the server type string to a ConversationType: "chat" and "groupchat"
     * (case-insensitive), with normal for anything else. It then builds a text message for
     * partnerId whose body is msgBody. Any exception from the builder yields null instead of
     * propagating.
     */
    private CTChatMessage toCTChatMessage(String chatType,int msgType, String msgBody, String partnerId){
        try {
            CTChatMessage message = null;
            ConversationType type  =  ConversationType.normal;
            if(CONVERATION_TYPE_CHAT.equalsIgnoreCase(chatType))
                type = ConversationType.chat;
            else if(CONVERATION_TYPE_GROUP_CHAT.equalsIgnoreCase(chatType))
                type = ConversationType.group_chat;

            message = CTChatMessageBuilder.createTextMessage(type,partnerId,msgBody);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

}
