/*
 * Sends chat messages over HTTP strictly one at a time. sendMessage stores the caller's callback
 * under the message's local id and enqueues the message. sendChatMessageQueue takes one message
 * only when no send is in flight, and sendHttpMessage posts it as JSON. Both HTTP outcomes update
 * the stored record, notify and drop the callback, clear the in-flight flag and call
 * sendChatMessageQueue again, and that call drains the queue. Typing status goes separately
 * through the XMPP service facade, which first starts a connection if the service is not
 * connected.
 */
package ctrip.android.imlib.manager;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatGlobalDefs;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.ConnectManager;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

public class CTChatMessageManager {
    /**
     * Instance
     */
    private static CTChatMessageManager chatMessageServer;
    /**
     * The isSendingChatMessage
     */
    private static boolean isSendingChatMessage = false;
    /**
     * Holds the tag returned by each asynchronous post. The list is created on the first send.
     */
    private List<String> requestTagList;
    /**
     * Messages waiting to be sent, in arrival order. sendMessage skips a message that is equal to
     * one already waiting.
     */
    private ConcurrentLinkedQueue<CTChatMessage> chatQueue = new ConcurrentLinkedQueue<>();
    /**
     * Callbacks keyed by local id. Sending again with the same local id replaces the earlier
     * callback before the first send finishes.
     */
    private ConcurrentHashMap<String, CTChatSendMessageCallBack> chatCallBacks = new ConcurrentHashMap<>();

    private CTChatMessageManager(Context context) {
        isSendingChatMessage = false;
    }

    /**
     * The method is synchronized so concurrent first calls create one instance. Later calls return
     * that instance whatever context they pass.
     */
    public static synchronized CTChatMessageManager getInstance(Context context) {
        if (chatMessageServer == null) {
            chatMessageServer = new CTChatMessageManager(context);
        }
        return chatMessageServer;
    }


    public void sendMessage(CTChatMessage message, CTChatSendMessageCallBack chatCallBack) {
        // The callback is stored before the message is queued, so sendHttpMessage can find it when
        // it picks the message up.
        chatCallBacks.put(message.getLocalId(), chatCallBack);
        if (!chatQueue.contains(message))
            chatQueue.add(message);
        sendChatMessageQueue();
    }


    /**
     * Together, the lock and the static flag keep at most one request in flight. If three messages
     * are queued, the second and third are sent only after the first request's callback clears the
     * flag and calls this method again.
     */
    private synchronized void sendChatMessageQueue() {
        if (!isSendingChatMessage && !chatQueue.isEmpty()) {
            CTChatMessage message = chatQueue.poll();
            if (message != null) {
                isSendingChatMessage = true;
                sendHttpMessage(message);
            }
        }
    }


    /**
     * Builds the POST body: request head, local id and time, partner, numeric message type,
     * serialized body, conversation type, business type, client resource and thread id.
     */
    private HashMap<String, Object> httpRequestWithMessage(CTChatMessage ctChatMessage) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("localId", ctChatMessage.getLocalId());
        requestParams.put("localTimeStamp", ctChatMessage.getSentTime());
        requestParams.put("partnerJid", ctChatMessage.getPartnerJId());
        requestParams.put("msgType", Integer.valueOf(CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(ctChatMessage)));

        String messageBody = CTChatMessageUtil.getChatMessageBodyByCTChatMessage(ctChatMessage, true);
        requestParams.put("messageBody", messageBody);

        // chat maps to "chat" and group_chat to "groupchat". Any other conversation type sends an
        // empty string.
        String type = "";
        if (ctChatMessage.getConversationType() == ConversationType.chat) {
            type = "chat";
        } else if (ctChatMessage.getConversationType() == ConversationType.group_chat) {
            type = "groupchat";
        }
        requestParams.put("type", type);
        requestParams.put("biztype", Integer.valueOf(ctChatMessage.getBizType()));
        requestParams.put("subject", "");
        requestParams.put("resource", XMPPTCPConnectionConfiguration.CLIENT_RESOURCE);
        requestParams.put("threadId", ctChatMessage.getThreadId());
        return requestParams;
    }

    /**
     * Collects the fields attached to every monitor event for this send. The callbacks below add
     * error, exception or isRetry to this map.
     */
    private Map<String, String> initUBTActionParams(CTChatMessage ctChatMessage) {
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("msgId", ctChatMessage.getLocalId());
        userInfo.put("sendType", "http");
        userInfo.put("bizType", ctChatMessage.getBizType());
        userInfo.put("msgFrom", ctChatMessage.getSenderJId());
        userInfo.put("msgTo", ctChatMessage.getPartnerJId());
        userInfo.put("type", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(ctChatMessage));
        return userInfo;
    }

    private void sendHttpMessage(final CTChatMessage ctChatMessage) {
        // This start time drives every duration logged by both callbacks.
        final long beginTime = CTChatLogWriteUtil.getCurTime();
        String url = ChatRestConfig.getSendHttpMessageUrl();

        final HashMap<String, Object> requestParams = httpRequestWithMessage(ctChatMessage);

        JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);
        json.toString();

        CTChatSendMessageCallBack chatCallBack = null;
        // With no registered callback, the record is still updated and the queue still advances,
        // but nobody is notified.
        if (chatCallBacks != null && chatCallBacks.containsKey(ctChatMessage.getLocalId())) {
            chatCallBack = chatCallBacks.get(ctChatMessage.getLocalId());
        }
        final CTChatSendMessageCallBack callBack = chatCallBack;
        final Map<String, String> userInfo = initUBTActionParams(ctChatMessage);
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);

        String requestTag = CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            // On a network failure, the stored record is marked ERROR, the caller is notified and
            // the queue moves on.
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.d("sendHttpMessage onFailure");
                userInfo.put("error", (e == null) ? "" : e.toString());
                // The extra tcp-fail event fires only if the message already carried ERROR send
                // status before this attempt.
                if (ctChatMessage.getSendStatus() == MessageSendStatus.ERROR) {
                    CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, userInfo);
                }
                // The duration is logged in seconds, so 2500 ms becomes 2.5.
                CtripActionLogUtil.logMonitor("o_im_http_send_fail", (System.currentTimeMillis() - beginTime) / 1000.0, userInfo);
                CTChatLogWriteUtil.logApiPerformance("sendHttpMessage", beginTime, 0);
                CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(ctChatMessage.getPartnerJId(), ctChatMessage.getLocalId(), MessageStatus.ERROR.getValue());
                if (callBack != null) {
                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                    callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "net error");
                    chatCallBacks.remove(ctChatMessage.getLocalId());
                }
                // Without this reset and pump, every message still queued would wait forever.
                isSendingChatMessage = false;
                sendChatMessageQueue();

                long totalTime = CTChatLogWriteUtil.getCurTime() - beginTime;
                writeLogIM(ctChatMessage, ctChatMessage.getLocalId(), beginTime, totalTime, "failed");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                long endTime = CTChatLogWriteUtil.getCurTime();
                LogUtils.d("sendHttpMessage response");
                CTChatLogWriteUtil.logApiPerformance("sendHttpMessage", beginTime, 1);
                boolean success = false;
                String errMsg = "";
                int errCode = 0;
                // These defaults mean that any parse failure records ERROR, no message id, and the
                // locally assigned send time.
                MessageStatus status = MessageStatus.ERROR;
                String mID = null;
                String creatTime = "" + ctChatMessage.getSentTime();
                CtripActionLogUtil.logMonitor("o_imtcp_send_success", 0.0, userInfo);
                try {
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    LogUtils.d("sendMessage:" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject resonseStatus = jsonObject.optJSONObject("status");
                    // A response without a status object counts as success. Otherwise code 0
                    // succeeds for both conversation types, code 2 also succeeds for chat and code
                    // 3 for group chat. So a group chat getting code 2 fails.
                    if (resonseStatus == null) {
                        success = true;
                    } else {
                        errMsg = resonseStatus.optString("msg", "send message error");
                        errCode = resonseStatus.optInt("code", 0);
                        if (ctChatMessage.getConversationType() == ConversationType.chat && (errCode == 2 || errCode == 0)) {
                            success = true;
                        } else if (ctChatMessage.getConversationType() == ConversationType.group_chat && (errCode == 3 || errCode == 0)) {
                            success = true;
                        }
                    }
                    if (success) {
                        status = MessageStatus.SENT;
                        // getString throws when either field is absent, and status then stays
                        // ERROR, so the record is written as failed.
                        mID = jsonObject.getString("msgId");
                        creatTime = jsonObject.getString("msgCreateTime");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // The values are positional: server message id, creation time, then status
                    // value. The finally block still runs if reading the body throws an
                    // IOException.
                    List<String> params = new ArrayList<String>();
                    params.add(mID);
                    params.add(creatTime);
                    params.add(status.getValue() + "");
                    CTChatMessageDbStore.instance().updateRecordForConversationId(ctChatMessage.getPartnerJId(), ctChatMessage.getLocalId(), params);
                    if (callBack != null) {
                        // On SENT, the server id is copied onto the message before the callback
                        // sees it.
                        if (status == MessageStatus.SENT) {
                            ctChatMessage.setMessageId(mID);
                            ctChatMessage.setSendStatus(MessageSendStatus.SENT);
                            callBack.onSent(ctChatMessage, MessageSendStatus.SENT, "send message success");
                        } else {
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                            callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "--request response data error");
                        }
                        chatCallBacks.remove(ctChatMessage.getLocalId());
                    }

                    // The body is closed once it has been read, whether parsing succeeded or not.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    isSendingChatMessage = false;
                    sendChatMessageQueue();

                    if (success) {
                        // isRetry is "1" only for code 2, which counts as success only in a single
                        // chat.
                        userInfo.put("isRetry", (errCode == 2) ? "1" : "0");
                        CtripActionLogUtil.logMonitor("o_im_http_send_success", (endTime - beginTime) / 1000.0, userInfo);
                    } else {
                        userInfo.put("exception", errMsg);
                        CtripActionLogUtil.logMonitor("o_im_http_send_fail", (endTime - beginTime) / 1000.0, userInfo);
                    }
                    long totalTime = CTChatLogWriteUtil.getCurTime() - beginTime;
                    if (status == MessageStatus.SENT) {
                        writeLogIM(ctChatMessage, mID, beginTime, totalTime, "success");
                    } else {
                        writeLogIM(ctChatMessage, mID, beginTime, totalTime, "failed");
                    }
                }
            }
        });
        // Created lazily here, after the post call has returned its tag.
        if (requestTagList == null) {
            requestTagList = new ArrayList<String>();
        }
        requestTagList.add(requestTag);

    }

    /**
     * Writes one trace event with the server id (null after a failure), timing and outcome. Any
     * exception is swallowed so that logging cannot disturb sending.
     */
    private void writeLogIM(CTChatMessage chatMessage, String mid, long beginTime, long totalTime, String info) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userinfo", CTChatLogWriteUtil.logUserInfo());
            jsonObject.put("msgId", mid);
            jsonObject.put("msgType", CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage));
            jsonObject.put("beginTime", beginTime);
            jsonObject.put("totalTime", totalTime);
            jsonObject.put("status", info);
            CtripActionLogUtil.logTrace("im_native_sendmassegetime", jsonObject.toString());
        } catch (Exception e) {
        }

    }

    public void sendTypingMessageToUserId(final String jid, @CTChatGlobalDefs.CTChatInputStatus final int status) {
        try {
            // The facade is fetched before the connection check, so the callback below reuses the
            // same reference.
            final IXmppFacade xmppManager = ConnectManager.getInstance().getXmppServiceManager(true);
            if (ConnectManager.getInstance().isServiceConnected()) {
                xmppManager.sendTypingMessageToUserId(jid, status);
            } else {
                // The typing message is sent in the callback whatever error code the connection
                // attempt returns. Failures there are only printed.
                CTChatClient.mayBeInitConnnect(new CTChatResultCallBack() {
                    @Override
                    public void onResult(CTChatResultCallBack.ErrorCode errorCode, Object o, Exception e) {
                        try {
                            xmppManager.sendTypingMessageToUserId(jid, status);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
