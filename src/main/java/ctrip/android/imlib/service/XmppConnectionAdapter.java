/*
 * Bridges an AIDL connection interface to a Smack XMPPTCPConnection that is built lazily on the
 * first loginSync, with the actual connecting handed to MonitorManager. Outgoing chat messages are
 * wrapped in a JSON body and stored in a static map keyed by local id. A later send_result stanza,
 * or a send-failure callback, looks that entry up, updates its send status and hands it to the
 * delivery-receipt listener. Incoming stanzas are routed by type to receipt, typing and chat
 * handlers, and connection events become integer codes broadcast to every registered
 * IConnectionListener. The static isNomalDisConnect flag, set by disconnect() and cleared by
 * loginSync, decides whether network, screen and foreground hooks may reconnect or verify the
 * link.
 */
package ctrip.android.imlib.service;

import android.annotation.SuppressLint;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import ctrip.android.imlib.ApplicationState;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.ChatConfig;
import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.service.aidl.IChatInputStatus;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppConnection;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.debugger.android.Logger;
import org.jivesoftware.smackx.monitor.MonitorListener;
import org.jivesoftware.smackx.monitor.MonitorManager;
import org.jivesoftware.smackx.monitor.UBTLogListener;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

@SuppressLint("DefaultLocale")
public class XmppConnectionAdapter extends IXmppConnection.Stub {
    private final static String TAG = "XMPPConnectionAdapter";

    /**
     * Null until initXMPPConnection runs; isInited reports exactly this, and checkConnection,
     * isAuthentificated and disconnect test for null before using it.
     */
    private XMPPTCPConnection mXMPPConnection;
    private ChatService mService;

    /**
     * RemoteCallbackList tracks clients by their binder, so listeners in a process that dies are
     * dropped without an explicit unregister.
     */
    private RemoteCallbackList<IConnectionListener> mRemoteConnListeners;
    /**
     * Holds one listener at a time: setDeliveryReceiptListener replaces it and
     * removeDeliveryReceiptListener clears it, whatever argument is passed. Receipts and incoming
     * messages go only to the current holder.
     */
    private IDeliveryReceipt mRemoteDeliReceiListener;
    /**
     * Single slot for the typing-status listener, set and cleared the same way as the
     * delivery-receipt slot.
     */
    private IChatInputStatus mRemoteInputStatusListener;

    /**
     * Static, so the network and application-state hooks are registered once per process, by the
     * first adapter that runs initXMPPConnection; later adapters skip that block.
     */
    private static boolean isTcpConfiged = false;

    /**
     * FlexibleStanzaTypeFilter passes only stanzas of the Message type to acceptSpecific, and this
     * accepts all of them, so imStanzaListener sees every message and can cast without a type
     * check.
     */
    private final StanzaFilter packetFilter = new FlexibleStanzaTypeFilter<Message>() {
        @Override
        protected boolean acceptSpecific(Message message) {
            return true;
        }
    };

    /**
     * Only prepares the listener list and keeps the service for its files directory; no connection
     * exists until loginSync calls initXMPPConnection.
     */
    public XmppConnectionAdapter(ChatService service) {
        try {
            mRemoteConnListeners = new RemoteCallbackList<IConnectionListener>();
            mService = service;
        } catch (Exception e) {
        }
    }

    @Override
    public void sendMessage(CTChatMessage message) throws RemoteException {
        try {
            // Re-arms the shared reconnect flag that disconnect() clears, on every outgoing send.
            XMPPTCPConnectionConfiguration.isNeedReConnect = true;

            LogUtils.d(TAG, "sendMessage" + message.getLocalId());

            Message send = new Message();
            // 设置发送消息的账户
            send.setFrom(JidCreate.from(AccountUtil.buildJid(message.getSenderJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));

            // Group conversations are addressed through AccountUtil.getGroupId, one-to-one
            // conversations through buildJid; both append the same client resource.
            if (message.getConversationType() == ConversationType.group_chat) { // 设置群组会话信息
                send.setTo(JidCreate.from(AccountUtil.getGroupId(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            } else { // 设置普通会话信息
                send.setTo(JidCreate.from(AccountUtil.buildJid(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            }
            // Using the local id as the stanza id is what lets the send_result receipt and the
            // send-failure callback find this message again in sendMessageMap.
            send.setStanzaId(message.getLocalId()); // 设置本地Id

            send.setBody(getSendMessageBody(message)); // 设置Body

            send.setType(Message.Type.send); // 设置消息类型

            // Stored before sending, so a receipt that arrives on the listener thread before this
            // call returns still finds its entry.
            sendMessageMap.put(message.getLocalId(), message);
            MonitorManager.getInstanceFor(mXMPPConnection).sendMessage(send);
        } catch (Exception e) {
            LogUtils.e("sendMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendMessageMethod");
            // Any failure, whether building the JID, the body or the send itself, reaches the AIDL
            // caller as a RemoteException that carries only the exception's message.
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void sendTypingMessageToUserId(String jid, int status) throws RemoteException {
        try {
            XMPPTCPConnectionConfiguration.isNeedReConnect = true;
            Message send = new Message();
            // 设置发送消息的账户
            send.setFrom(JidCreate.from(AccountUtil.buildJid(CommonUtil.getUserId().toLowerCase()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));

            // 设置普通会话信息
            send.setTo(JidCreate.from(AccountUtil.buildJid(jid.toLowerCase()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            // Typing notices get a fresh stanza id and are never put in sendMessageMap, so no
            // receipt or failure is tracked for them.
            send.setStanzaId(StanzaIdUtil.newStanzaId()); // 设置本地Id

            // The body carries only the status value; for example, status 1 produces {"status":1}.
            JSONObject json_body = new JSONObject();
            json_body.put("status", status);
            send.setBody(json_body.toString());

            send.setType(Message.Type.input_state); // 设置消息类型
            MonitorManager.getInstanceFor(mXMPPConnection).sendInputStateMessage(send);
            Map<String, String> ubtMap = new HashMap<>();
            ubtMap.put("jid", jid);
            ubtMap.put("status", status + "");
            // Records a monitor event with value 0 that holds the target jid and the status as a
            // string.
            CtripActionLogUtil.logMonitor("o_imtcp_send_inputstate", 0d, ubtMap);

        } catch (Exception e) {
            LogUtils.e("sendTypingMessageToUserId error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendTypingMessageToUserId");
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * 获取发送消息的Body
     *
     * @param message
     * @return
     */
    private String getSendMessageBody(CTChatMessage message) {
        // Builds the JSON body sent as the stanza text. For example, a group message with local id
        // "abc" and no thread id yields chattype "groupchat", localid "abc", autoextend 0 and
        // threadid "", plus biztype, msg and msgtype taken from the message.
        JSONObject body = new JSONObject();
        try {
            String chatTypeStr = "chat";
            if (message.getConversationType() == ConversationType.group_chat) { // 设置群组会话信息
                chatTypeStr = "groupchat";
            }

            String localId = message.getLocalId();
            if (TextUtils.isEmpty(localId)) {
                // A missing local id is replaced only inside the body, by a newly generated stanza
                // id; the message object itself is left unchanged.
                localId = StanzaIdUtil.newStanzaId();
            }

            body.put("chattype", chatTypeStr);
            body.put("biztype", message.getBizType());
            body.put("localid", localId);
            body.put("msg", CTChatMessageUtil.getChatMessageBodyByCTChatMessage(message, true));
            body.put("msgtype", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(message));
            body.put("autoextend", 0);

            String threadId = message.getThreadId();
            if (TextUtils.isEmpty(threadId)) {
                // An absent thread id is sent as an empty string, so the threadid key is always
                // present in the body.
                threadId = "";
            }
            body.put("threadid", threadId);

        } catch (JSONException e) {
            // On a JSONException the fields put so far are still returned, so the body can be
            // partial but is never null.
            LogUtils.e("encodeImageText error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "encodeImageText");
        }
        return body.toString();
    }

    /**
     * Returns true when already connected or when connect() succeeds; any exception is logged and
     * turned into false.
     */
    private boolean connect() {
        boolean result = true;
        LogUtils.d("enter connect method; connected = " + mXMPPConnection.isConnected());
        if (!mXMPPConnection.isConnected()) {
            try {
                mXMPPConnection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
                LogUtils.d(TAG, "Error while connecting");
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "Error while connecting to server");
                result = false;
            }
        }
        return result;
    }

    /**
     * method which handles auth
     *
     * @param account
     * @param password
     * @return boolean if user was authenticated successfully
     */
    private boolean auth(String account, String password) {
        boolean result = true;

        LogUtils.d("enter auth method; isAuthenticated() = " + mXMPPConnection.isAuthenticated()
                + "; isConnected = " + mXMPPConnection.isConnected());
        try {
            // Three outcomes: already authenticated sends an available presence and succeeds, not
            // connected fails without trying, otherwise it logs in with the shared client
            // resource. Any exception gives false.
            if (mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
            } else if (!mXMPPConnection.isConnected()) { // 判断手动去连接是否已经连接上
                result = false;
            } else {
                boolean needLogin = true;
                if (needLogin)
                    mXMPPConnection.login(account, password, Resourcepart.from(XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            }
        } catch (XMPPException xe) {
            xe.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Writes the static CLIENT_RESOURCE and returns it as "platform-appId-appVersion_xmppVersion",
     * using the original xmpp version when the flag is true and the current one otherwise. For
     * example, the parts "a", "1", "2" and "3" give "a-1-2_3". initXMPPConnection passes its isExp
     * flag here.
     */
    private static String xmppResource(boolean isTcpSend) {
        String xmppResourcePrefix = CTChatSDKConfig.getChatAppPlatform() + "-" + CTChatSDKConfig.getChatAppID() + "-" + CTChatSDKConfig.getChatAppVersion();
        if (isTcpSend) {
            XMPPTCPConnectionConfiguration.CLIENT_RESOURCE = xmppResourcePrefix + "_" + CTChatSDKConfig.originalXmppVersion();
        } else {
            XMPPTCPConnectionConfiguration.CLIENT_RESOURCE = xmppResourcePrefix + "_" + CTChatSDKConfig.currentXmppVersion();
        }
        return XMPPTCPConnectionConfiguration.CLIENT_RESOURCE;
    }


    void initXMPPConnection(String account, String password, boolean isExp) {
        // Collects the init outcome ("success", or "fail" plus the error message), which is logged
        // as the o_im_tcp_init trace whether or not setup succeeded.
        Map dic = new HashMap();
        try {
            LogUtils.d(TAG, "XmppConnectionAdapter Construct");

            // resource
            String xmmppResource = xmppResource(isExp);

            // config SM in smack
            XMPPTCPConnection.setUseStreamManagementDefault(false);
            // These are process-wide Smack defaults, set before the connection is constructed so
            // it picks up stream management and resumption as off.
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);

            XMPPTCPConnectionConfiguration.isNeedReConnect = true;
            Logger.getLogger();
            // The Smack debug logger writes its files to the IMLog folder under the app's private
            // files directory.
            Logger.setFilePath(mService.getFilesDir().getAbsolutePath() + "/IMLog");
            // Plain TCP with security mode disabled on port 8080, domain and host taken from
            // ChatConfig, the resource from xmppResource, and the debugger switched on only in
            // debug mode.
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(account, password)
                    .setXmppDomain(ChatConfig.getServiceDomain())
                    .setHost(ChatConfig.getHOST())
                    .setResource(xmmppResource)
                    .setPort(8080)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setDebuggerEnabled(ChatSDKSettings.isDebugMode()).build();

            mXMPPConnection = new XMPPTCPConnection(config); // 创建TCP连接
            // Listeners are attached before any connect attempt, so the first connected event
            // already reaches notifyConnectionStatus.
            mXMPPConnection.addConnectionListener(imConnectionListener);
            mXMPPConnection.addSyncStanzaListener(imStanzaListener, packetFilter); // 添加IMStanza监听器
            // When MonitorManager reports a failed send, the pending message is marked ERROR and
            // acked to the delivery listener. Its entry is read but not removed from
            // sendMessageMap, and nothing happens while no listener is set.
            MonitorManager.getInstanceFor(mXMPPConnection).registerSendFailedListener(new MonitorListener() {
                @Override
                public void sendMessageFail(Message message) {
                    if (mRemoteDeliReceiListener != null) {
                        CTChatMessage ctmessage = sendMessageMap.get(message.getStanzaId());
                        if (ctmessage != null) {
                            ctmessage.setSendStatus(MessageSendStatus.ERROR);
                            try {
                                mRemoteDeliReceiListener.sendMessageAck(ctmessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            Logger.getLogger().wirteLog("----XMPP Init:isDeug-" + ChatSDKSettings.isDebugMode() + "Host-" + ChatConfig.getHOST(), null);
            // Ping failures trigger a reconnect only when isExp is false; with isExp true no ping
            // listener is registered.
            if (!isExp) {
                PingManager.getInstanceFor(mXMPPConnection).registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        MonitorManager.getInstanceFor(mXMPPConnection).reconnect();
                    }
                });
            }
            // Forwards MonitorManager's trace and monitor logging unchanged to the app's
            // action-log utility.
            MonitorManager.getInstanceFor(mXMPPConnection).setUBTLogListener(new UBTLogListener() {
                @Override
                public void LogTrace(String s, Map hashMap) {
                    CtripActionLogUtil.logTrace(s, hashMap);
                }

                @Override
                public void LogMonitor(String s, Double aDouble, Map<String, String> map) {
                    CtripActionLogUtil.logMonitor(s, aDouble, map);
                }
            });


            // Guarded by the static flag so the hooks below are added once per process, however
            // often init runs.
            if (!isTcpConfiged) {
                isTcpConfiged = true;
                CTChatSyncManager.setNetWorkChangeListener(new LocalNetWorkListener() {
                    @Override
                    public void onNetWorkChange(String netTypeStatus) {
                        // Network changes force a reconnect unless disconnect() was called since
                        // the last loginSync, or no connection exists yet.
                        if (!isNomalDisConnect && mXMPPConnection != null) {
                            LogUtil.e("XmppConnectionAdapter", "OnNetWorkChange:" + netTypeStatus);
                            MonitorManager.getInstanceFor(mXMPPConnection).reconnect();
                        }
                    }

                    @Override
                    public void onScreenOn() {
                        if (!isNomalDisConnect && mXMPPConnection != null) {
                            LogUtil.e("XmppConnectionAdapter", "--onScreenOn--");
                            // Screen-on and return to foreground only ask MonitorManager to verify
                            // the connection, under the same disconnect guard used for network
                            // changes.
                            MonitorManager.getInstanceFor(mXMPPConnection).verifyConnection();
                        }
                    }
                });
                // The foreground hook is skipped entirely when ApplicationState has no instance at
                // this point.
                if (ApplicationState.get() != null) {
                    ApplicationState.get().addListener(new ApplicationState.Listener() {
                        @Override
                        public void onBecameForeground() {
                            if (!isNomalDisConnect && mXMPPConnection != null) {
                                LogUtil.e("XmppConnectionAdapter", "--onBecameForeground--");
                                MonitorManager.getInstanceFor(mXMPPConnection).verifyConnection();
                            }
                        }

                        @Override
                        public void onBecameBackground() {

                        }
                    });
                }
            }
            dic.put("init", "success");
            LogUtil.e("imlib initXMPPConnection ok");
        } catch (Exception e) {
            dic.put("init", "fail");
            dic.put("error", e.getMessage());
            LogUtil.e("imlib initXMPPConnection error", e);
        }
        // Logged after the try/catch so the trace is sent for both success and failure.
        CtripActionLogUtil.logTrace("o_im_tcp_init", dic);
    }

    /**
     * Static flag: true after disconnect(), false again at the start of loginSync. The network,
     * screen and foreground hooks do nothing while it is true.
     */
    private static boolean isNomalDisConnect = false;

    @Override
    public boolean loginSync(String username, String password, String reason, boolean isExp) {
        boolean result = false;
        // Clearing the flag first lets the reconnect hooks act again from this login on.
        isNomalDisConnect = false;
        // Only the first call builds the connection; later calls reuse it with the configuration
        // it was created with.
        if (mXMPPConnection == null) {
            initXMPPConnection(username, password, isExp);
        }
        LogUtils.d("enter loginSync method; isconnected = " + mXMPPConnection.isConnected()
                + "; authenticated = " + mXMPPConnection.isAuthenticated());
        LogUtils.d("enter loginSync method; username = " + username);
        // The result is whatever MonitorManager's synchronous connect returns.
        result = MonitorManager.getInstanceFor(mXMPPConnection).connectServerSync();
        return result;
    }

    @Override
    public void checkConnection() {
        // Does nothing before the first loginSync has created the connection.
        if (mXMPPConnection != null)
            MonitorManager.getInstanceFor(mXMPPConnection).verifyConnection();
    }

    @Override
    public boolean disconnect() {
        // Clears the reconnect flag and marks the disconnect as intended, so the network and
        // foreground hooks stay idle. It returns true whether or not a connection was open.
        XMPPTCPConnectionConfiguration.isNeedReConnect = false;
        isNomalDisConnect = true;
        LogUtils.d(TAG, "XmppConnectionAdapter disconnect");
        if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
            mXMPPConnection.disconnect();
        }
        return true;
    }

    @Override
    public boolean isAuthentificated() {
        if (mXMPPConnection == null) {
            return false;
        }
        // Requires both a live connection and completed authentication; either one alone gives
        // false.
        boolean isAuthentificated = mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
        return isAuthentificated;
    }

    @Override
    public boolean isInited() {
        return mXMPPConnection != null;
    }

    @Override
    public void addConnectionListener(IConnectionListener connListener) {
        // Null listeners are ignored; RemoteCallbackList registers each binder only once, so a
        // repeated add has no extra effect.
        if (connListener != null) {
            mRemoteConnListeners.register(connListener);
        }
    }

    @Override
    public void removeConnectionListener(IConnectionListener connListener) {
        if (connListener != null) {
            mRemoteConnListeners.unregister(connListener);
        }
    }

    /**
     * Static and concurrent: sendMessage adds entries by local id, getSendedCTChatMessage removes
     * them when a receipt arrives, and the send-failure callback only reads them.
     */
    private static ConcurrentHashMap<String, CTChatMessage> sendMessageMap = new ConcurrentHashMap<String, CTChatMessage>();


    /**
     * Runs synchronously for each accepted Message. send_result goes to receipt handling,
     * input_state goes to typing handling, and every other type, error included, goes to
     * receiveNotifyMessage.
     */
    StanzaListener imStanzaListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
            LogUtil.e("imlib imStanzaListener receive:");
            if (packet != null) {
                Message message = (Message) packet;
                LogUtil.e("imlib imStanzaListener receive:" + message.getBody());
                if (message.getType() == Message.Type.send_result) { // 发出消息的回执
                    sendNotifyMessage(message);
                } else if (message.getType() == Message.Type.input_state) { // 收到的消息的输入状态
                    receiveTypingMessage(message);
                } else { // 接受消息
                    receiveNotifyMessage(message);
                }
            }
        }
    };

    /**
     * Maps Smack connection events to the codes notifyConnectionStatus understands: connected 7,
     * closed 1, closed on error 2, reconnecting 3, reconnected 4, reconnection failed 5.
     * Authentication is not reported, and this listener never produces code 6.
     */
    ConnectionListener imConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection xmppConnection) {
            notifyConnectionStatus(7);
        }

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean b) {

        }

        @Override
        public void connectionClosed() {
            notifyConnectionStatus(1);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            notifyConnectionStatus(2);
        }

        @Override
        public void reconnectionSuccessful() {
            notifyConnectionStatus(4);
        }

        @Override
        public void reconnectingIn(int i) {
            notifyConnectionStatus(3);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            notifyConnectionStatus(5);
        }
    };

    private void sendNotifyMessage(Message message) {
        // Reads the listener slot once; when it is empty, receipts are ignored and their entries
        // stay in sendMessageMap.
        final IDeliveryReceipt receipt = mRemoteDeliReceiListener;
        CTChatMessage ctChatMessage = null;
        try {
            if (receipt != null && message != null) {
                String localID = message.getStanzaId();
                if (TextUtils.isEmpty(localID)) {
                    // A receipt without a stanza id cannot be matched, so only its body is logged.
                    LogUtils.d("TCP-notifyMessage-" + message.getBody());
                } else {
                    // Removes the entry as it is fetched, so a second receipt for the same id
                    // finds nothing and is ignored.
                    ctChatMessage = getSendedCTChatMessage(localID);// 取出之前已经发出的消息
                    if (ctChatMessage != null) {
                        String jsonContent = message.getBody();
                        JSONObject resultObj = new JSONObject(jsonContent);

                        String chattype = resultObj.optString("chattype", "");
                        // A receipt body without chattype marks the message ERROR and is still
                        // acked.
                        if (TextUtils.isEmpty(chattype)) {
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                        } else {
                            // A missing error field counts as -1 and therefore as ERROR. For
                            // example,
                            // {"chattype":"chat","error":3,"tid":"t1","create_time":"12345"} sets
                            // both times to 12345, the message id to t1 and the status to SENT.
                            int errorcode = resultObj.optInt("error", -1);

                            String tid = resultObj.optString("tid", "");
                            String createTime = resultObj.optString("create_time", "0");
                            // A create_time that is not numeric throws here, and the catch block
                            // then marks the message ERROR and acks it.
                            Long ts = Long.parseLong(createTime);
                            // A zero timestamp, including an absent create_time, keeps the
                            // message's local send and receive times.
                            if (ts != 0l) {
                                ctChatMessage.setSentTime(ts);
                                ctChatMessage.setReceivedTime(ts);
                            }

                            // Group and one-to-one receipts follow the same rule: codes 0 and 3
                            // adopt the server tid as the message id and mean SENT, anything else
                            // means ERROR.
                            if ("groupchat".equalsIgnoreCase(chattype)) {
                                if (errorcode == 0 || errorcode == 3) {
                                    ctChatMessage.setMessageId(tid);
                                    ctChatMessage.setSendStatus(MessageSendStatus.SENT);
                                } else {
                                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                                }
                            } else {
                                if (errorcode == 0 || errorcode == 3) {
                                    ctChatMessage.setMessageId(tid);
                                    ctChatMessage.setSendStatus(MessageSendStatus.SENT);
                                } else {
                                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                                }
                            }
                        }
                        mRemoteDeliReceiListener.sendMessageAck(ctChatMessage);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("sendNotifyMessage error; message = " + e.getMessage());
            // Only failures after the message was found, and not RemoteExceptions from the ack
            // itself, lead to a second ack with ERROR through the listener read at the start.
            if (ctChatMessage != null && !(e instanceof RemoteException)) {
                ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                try {
                    receipt.sendMessageAck(ctChatMessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void receiveTypingMessage(Message message) {

        if (message != null) { // 将输入状态转发给监听器
            try {
                // The partner is the bare name of the sender; a body without a status field gives
                // status 0 through optInt.
                String paternerJid = AccountUtil.parseBareName(message.getFrom().toString());
                JSONObject body = new JSONObject(message.getBody());
                int status = body.optInt("status");
                mRemoteInputStatusListener.receiveTypingMessage(status, paternerJid);
                Map<String, String> ubtMap = new HashMap<>();
                ubtMap.put("body", message.getBody());
                CtripActionLogUtil.logMonitor("o_imtcp_typing_message", 0d, ubtMap);
            } catch (Exception e) {
                // Any exception in this block, such as a body that is not JSON, is only logged.
                LogUtils.d("receiveException : " + (e != null ? e.getMessage() : ""));
            }
        }
    }

    private void receiveNotifyMessage(Message message) {
        if (message != null) {
            String msgType = message.getMsgType();
            // Error stanzas are dropped silently.
            if (message.getType() != Message.Type.error) {
                String sendFromUser = AccountUtil.parseBareName(message.getFrom().toString());
                String toUser = AccountUtil.parseBareName(message.getTo().toString()); // 消息接收用户的JID
                // For group chat the sender is taken from the group form of the from address, not
                // from its bare name.
                if (message.getType() == Message.Type.groupchat) { // 如果是群聊消息
                    sendFromUser = AccountUtil.parseGroupChatSender(message.getFrom().toString());
                }
                // Drops the message when the parsed sender equals the parsed recipient, ignoring
                // case; an empty recipient always lets it through.
                if (TextUtils.isEmpty(toUser) || !toUser.equalsIgnoreCase(sendFromUser)) {
                    CTChatMessage chatMessage = toChatMessageFromMessage(message); // 将xmpp格式的消息处理成CTChatMessage
                    if (chatMessage != null) {
                        try {
                            // Only the callback is guarded here; exceptions it throws are logged
                            // and the message is not retried.
                            mRemoteDeliReceiListener.receviceMessage(chatMessage);
                        } catch (Exception e) {
                            LogUtils.d("receiveException : " + (e != null ? e.getMessage() : ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * 取得已经发出的CTChatMessage
     *
     * @param localID
     * @return
     */
    private CTChatMessage getSendedCTChatMessage(String localID) {
        // Returns the pending message for this id and removes it, or null when the id is unknown.
        CTChatMessage ctChatMessage = null;
        if (sendMessageMap.containsKey(localID)) {
            ctChatMessage = sendMessageMap.get(localID);
            sendMessageMap.remove(localID);
        }
        return ctChatMessage;
    }

    /**
     * 连接状态改变通知
     *
     * @param status
     */
    private void notifyConnectionStatus(int status) {
        // beginBroadcast must be paired with finishBroadcast, which is why the finish sits in the
        // finally block.
        if (mRemoteConnListeners != null) {
            try {
                // The count comes from the snapshot that beginBroadcast takes, so the loop visits
                // each callback live at that moment.
                int i = mRemoteConnListeners.beginBroadcast();
                for (int j = 0; j < i; j++) {
                    IConnectionListener listener = mRemoteConnListeners.getBroadcastItem(j);
                    if (listener != null) {
                        try {
                            // Per-listener errors are caught inside the loop, so one failing
                            // client does not stop the others from being notified; a code with no
                            // case is ignored.
                            switch (status) {
                                case 1:
                                    listener.connectionClosed();
                                    break;
                                case 2:
                                    listener.connectionClosedOnError();
                                    break;
                                case 4:
                                    listener.reconnectionSuccessful();
                                    break;
                                case 3:
                                    listener.reconnectingIn(0);
                                    break;
                                case 5:
                                    listener.reconnectionFailed();
                                    break;
                                case 6:
                                    listener.connectionFailed("");
                                    break;
                                case 7:
                                    listener.connectionSuccessful();
                                    break;
                            }
                        } catch (RemoteException ex) {
                            LogUtils.e(TAG, "processPacket RemoteException");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    mRemoteConnListeners.finishBroadcast();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public void setDeliveryReceiptListener(IDeliveryReceipt listener) {
        // Replaces any earlier listener; there is only ever one.
        mRemoteDeliReceiListener = listener;
    }

    @Override
    public void removeDeliveryReceiptListener(IDeliveryReceipt listener) {
        // Clears the slot even when the argument differs from the current listener.
        mRemoteDeliReceiListener = null;
    }

    @Override
    public void setChatInputStatusListener(IChatInputStatus listener) {
        // Replaces any earlier typing-status listener; receiveTypingMessage calls whichever one is
        // current.
        mRemoteInputStatusListener = listener;
    }

    @Override
    public void removeChatInputStatusListener(IChatInputStatus listener) {
        // Clears the slot whatever listener is passed.
        mRemoteInputStatusListener = null;
    }

    /**
     * Builds a received message from a server stanza. Defaults are applied first, then the msgtype
     * overrides at the end, which take precedence over the stanza-type mapping.
     */
    private CTChatMessage toChatMessageFromMessage(Message message) {
        CTChatMessage ctChatMessage = new CTChatMessage();
        String sendFrom = AccountUtil.parseBareName(message.getFrom().toString());

        ctChatMessage.setMessageId(message.getStanzaId());
        // A stanza without a local id gets "-1", so the local id is never empty.
        String localId = message.getLocalId();
        if (TextUtils.isEmpty(localId)) {
            localId = "-1";
        }
        ctChatMessage.setLocalId(localId);
        String createTime = message.getCreateTime();
        // A missing create time becomes 0, and that value is used for both the sent and received
        // times.
        if (createTime == null || TextUtils.isEmpty(createTime)) {
            createTime = "0";
        }
        long createTimeL = Long.parseLong(createTime);
        ctChatMessage.setSentTime(createTimeL);

        ctChatMessage.setReceivedTime(createTimeL);

        // groupchat and sys_muc become group conversations with the group sender, chat and sys_mam
        // become one-to-one, input_state becomes message_center, and any other type becomes
        // normal.
        if (message.getType() == Message.Type.groupchat || message.getType() == Message.Type.sys_muc) {
            ctChatMessage.setSenderJId(AccountUtil.parseGroupChatSender(message.getFrom().toString()));
            ctChatMessage.setConversationType(ConversationType.group_chat);
        } else if (message.getType() == Message.Type.chat || message.getType() == Message.Type.sys_mam) {
            ctChatMessage.setSenderJId(sendFrom);
            ctChatMessage.setConversationType(ConversationType.chat);
        } else if (message.getType() == Message.Type.input_state) {
            ctChatMessage.setSenderJId(sendFrom);
            ctChatMessage.setConversationType(ConversationType.message_center);
        } else {
            ctChatMessage.setSenderJId(sendFrom);
            ctChatMessage.setConversationType(ConversationType.normal);
        }

        // The partner is always the bare name of the from address, even for group messages.
        ctChatMessage.setPartnerJId(sendFrom);

        // Every incoming message starts as SENT, UNREAD, RECEIVE and UNPLAY with an empty extend.
        ctChatMessage.setSendStatus(MessageSendStatus.SENT);
        ctChatMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
        ctChatMessage.setExtend("");

        ctChatMessage.setMessageDirection(MessageDirection.RECEIVE);
        ctChatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
        ctChatMessage.setThreadId(message.getThreadId());
        ctChatMessage.setBizType(message.getBizType());

        String msgtype = message.getMsgType();
        CTChatMessageContent content = CTChatMessageUtil.toCTChatMessageBody(message.getBody(), msgtype);
        // These msgtype values override the earlier mapping. For example, a chat stanza with
        // msgtype "1002" ends up as group_chat and READ, with the stanza's tip as the content's
        // default extend.
        if ("1001".equalsIgnoreCase(msgtype) || "1002".equalsIgnoreCase(msgtype) || "1003".equalsIgnoreCase(msgtype)) {
            content.setDefaultExtend(message.getTip());
            ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            ctChatMessage.setConversationType(ConversationType.group_chat);
        }
        // A second set of msgtype values is forced to group_chat and READ without touching the
        // content.
        if ("1004".equalsIgnoreCase(msgtype) || "1005".equalsIgnoreCase(msgtype) || "1006".equalsIgnoreCase(msgtype) || "1022".equalsIgnoreCase(msgtype)) {
            ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            ctChatMessage.setConversationType(ConversationType.group_chat);
        }
        // This msgtype is forced back to a one-to-one conversation whatever the stanza type was.
        if ("1021".equalsIgnoreCase(msgtype)) {
            ctChatMessage.setConversationType(ConversationType.chat);
        }
        // For this msgtype the received time comes from the ts field, or 0 when it is absent,
        // instead of the create time.
        if ("1023".equalsIgnoreCase(msgtype)) {
            String ts = message.getTs();
            if (ts == null || TextUtils.isEmpty(ts)) {
                ts = "0";
            }
            long tsl = Long.parseLong(ts);
            ctChatMessage.setReceivedTime(tsl);
        }

        ctChatMessage.setContent(content);
        return ctChatMessage;
    }

    /**
     * The monitor value is the delivery delay in seconds, now minus the received time divided by
     * 1000; a message received 5000 ms ago logs 5.0. Any conversation type other than chat is
     * labelled groupchat, and every exception is swallowed.
     */
    private void writeLogIM(CTChatMessage chatMessage, int pushType) {
        try {
            Map<String, String> ubtMap = new HashMap<>();
            ubtMap.put("msgId", chatMessage.getMessageId());
            ubtMap.put("msgType", CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage) + "");
            ubtMap.put("receiveType", chatMessage.getConversationType() == ConversationType.chat ? "chat" : "groupchat");
            ubtMap.put("msgState", pushType + "");
            CtripActionLogUtil.logMonitor("o_im_notify",
                    (System.currentTimeMillis() - chatMessage.getReceivedTime()) / 1000d, ubtMap);
            JSONObject json_body = new JSONObject();
            json_body.put("userinfo", CTChatLogWriteUtil.logUserInfo());
            json_body.put("msgId", chatMessage.getMessageId());
            json_body.put("msgType", CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage));
            json_body.put("receiveTime", CTChatLogWriteUtil.getCurTime());
            json_body.put("pushType", pushType);
            CtripActionLogUtil.logTrace("im_native_tcpreceivemassege", json_body.toString());
        } catch (Exception e) {
        }
    }
}
