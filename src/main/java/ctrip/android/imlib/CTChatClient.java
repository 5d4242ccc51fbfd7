/*
 * Acts as the static front door of a chat SDK. init creates the IPC_WORK worker and the observers,
 * login stores the credentials, opens the per-user database and registers the IM account, and
 * mayBeInitConnnect connects through ConnectManager and attaches the AIDL observers. Listener
 * maps, observers and flags are static, so every per-biz-code instance shares them. Outgoing
 * messages are stored and their conversation row updated, then they are sent over IXmppFacade or
 * CTChatMessageManager. The caller's callback waits in sendMessageCallBackMap until
 * DeliveryReceiptObserver reports the ack. Incoming messages pass from DeliveryReceiptObserver
 * into the database and out to listeners keyed by the lower-cased partner id or by fallback keys.
 */
package ctrip.android.imlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.Observer.IChatMessageObserver;
import ctrip.android.imlib.Observer.IConversationObserver;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.listener.CTSingleChatMessageListener;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnConversationDeletedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.manager.CTChatFileMessageManager;
import ctrip.android.imlib.manager.CTChatMessageManager;
import ctrip.android.imlib.manager.CTIMRegistManager;
import ctrip.android.imlib.manager.ConversationManager;
import ctrip.android.imlib.manager.ConversationSyncManager;
import ctrip.android.imlib.manager.MessageManager;
import ctrip.android.imlib.manager.MessageSyncByActivityConManager;
import ctrip.android.imlib.manager.SyncDataManager;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.ConnectManager;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.service.aidl.IChatInputStatus;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.imlib.utils.ThreadUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getInstance caches one instance per biz code, but the only per-instance field is bizCode. Every
 * listener map, observer and flag below is static, so a listener registered through one instance
 * is seen by all of them and survives destoryCTChatClient.
 */
public class CTChatClient {

    /**
     * Stands in for an empty partner id in every listener setter and remover. MessageObserver,
     * ConversationObserver, CTChatInputStatusObserver and the receipt handler call the listener
     * under this key for every partner, after the partner's own listener, so it acts as a
     * catch-all.
     */
    private static final String DEFAULT_LISTENER_KEY = "default_key";
    /**
     * ConversationObserver calls the listener stored under this key last, after the partner and
     * default listeners, in both single and list notifications. setOnConversationChangedListener
     * stores keys unchanged, so this exact string must be used.
     */
    public static final String CHAT_LIST_LISTENER_KEY = "chat_list_key"; // 专门为消息列表页监听消息会话变化而做的一个key

    private static OnConnectionStatusChangedListener.ConnectionStatus currentConnectStatus;

    /**
     * Created lazily by setConnectionStatusChangedListener, which skips a listener already
     * present. ConnectionObserver walks the whole list on every connection event and delivers
     * CONNECTED, CONNECTING or DISCONNECTED.
     */
    private static List<OnConnectionStatusChangedListener> connectionStatusListenerList;//connection status listener

    /**
     * Created on the first add. Adding the same listener twice stores it twice, and
     * notifyDeleteConversation then calls it twice.
     */
    private static List<OnConversationDeletedListener> conversationDeletedListeners;

    /**
     * ConversationObserver looks values up with the lower-cased partner id, while
     * setOnConversationChangedListener stores the key as given. A partner listener therefore
     * matches only when it was registered with a lower-case id. logout clears the map.
     */
    private static Map<String, OnConversationChangedListener> onConversationChangedListenerMap;

    private static OnConnectionStatusChangedListener sConnectionListener;

    /**
     * Created by init or registerMessageObserver and set to null by logout. It is handed to
     * ConversationManager and the sync managers, and doReceiveCTChatMessage calls it directly to
     * pass stored messages to receiveMessageMap.
     */
    private static MessageObserver messageObserver;

    /**
     * Shared conversation notifier. After logout has nulled it, several methods rebuild it through
     * registerConversationObserver before reloading a conversation row and passing it here. It is
     * also passed to CTChatFileMessageManager for image and card sends.
     */
    private static ConversationObserver conversationObserver;

    /**
     * Non-null only after registerConnectionObserver found a service manager and added the
     * observer as a connection listener. unRegisterConnectionObserver removes it from the service
     * and nulls the field, which lets the next connect register it again.
     */
    private static ConnectionObserver connectionObserver;

    /**
     * Sync listener on the service; each notifySync call runs pullConversationInfos with the sync
     * type the service sends. Created, registered and dropped the same way as connectionObserver.
     */
    private static CTChatSyncObserver syncObserver;

    /**
     * Receives send acknowledgements and incoming messages from the service, which reach the
     * receive handlers of this class through it. Created, registered and dropped the same way as
     * connectionObserver.
     */
    private static DeliveryReceiptObserver deliveryReceiptObserver;

    /**
     * Typing-status listener on the service. DeliveryReceiptObserver also calls it directly with
     * status 1 when a single-chat message arrives.
     */
    private static CTChatInputStatusObserver chatInputStatusObserver;

    /**
     * Keys are lower-cased partner ids or DEFAULT_LISTENER_KEY, and a later listener for the same
     * key replaces the earlier one. It is a plain HashMap, created on the first registration and
     * cleared by logout.
     */
    private static Map<String, OnReceiveMessageListener> receiveMessageMap;//receive message listener

    /**
     * Uses the same key rules as receiveMessageMap. Its listeners get typing states from
     * CTChatInputStatusObserver and read receipts from doReceiveSingleChatSysMessage.
     */
    private static Map<String, CTSingleChatMessageListener> singleChatMessageListenerMap;//chat message listener

    /**
     * Keyed by message local id. sendMessage parks the caller's callback here unless isABTest is
     * set, and DeliveryReceiptObserver.sendMessageAck takes it out when the service reports the
     * result. The wrapper synchronizes each single get, put or remove, since the map is used from
     * the send path and from the binder callback.
     */
    private static Map<String, CTChatSendMessageCallBack> sendMessageCallBackMap = Collections.synchronizedMap(new HashMap<String, CTChatSendMessageCallBack>());

    /**
     * Listeners waiting for login to complete; notifyOnInitFinishedListeners calls them and then
     * clears the list.
     */
    private static List<OnInitFinisedListener> onInitFinisedListeners = new ArrayList<>();

    /**
     * Handler on the IPC_WORK thread that init starts. pullMessages, getGroupMembers,
     * getActivityGroupMembers and updateGroupMemberNick post to it without a null check, so init
     * must have run before any of them.
     */
    private static Handler mWorkHandler;

    /**
     * Set by init and cleared by logout. Most public methods check it together with
     * CommonUtil.isLogin().
     */
    private static boolean isInited = false;
    /**
     * Set only at the end of the login worker's successful branch and cleared by logout. While it
     * is true, addOnFinishedListener calls a new listener at once instead of queueing it.
     */
    private static boolean isCompletedInited = false; //check full init finished

    private static boolean isConnectionInited = false;

    /**
     * Connection flag, set by a successful connect or by connection events and cleared when the
     * connection closes or fails. While it is true, login answers SUCCESS at once and skips its
     * work.
     */
    private static boolean isLogin = false;
    /**
     * Turned on by getIMExp when the stored value is "B". Nothing in this class turns it off,
     * logout included. While it is true, sendMessage parks no callback and doSendMessage always
     * hands the message to CTChatMessageManager.
     */
    private static boolean isABTest = false;
    /**
     * Turned on by getIMExpSync when the stored value is "A"; logout leaves it unchanged.
     */
    private static boolean isATestSync = false;
    /**
     * Turned on by getIMHttpExp. It selects which branch of DeliveryReceiptObserver.sendMessageAck
     * handles an acknowledgement.
     */
    private static boolean isABHttpTest = false;

    /**
     * Instance cache for getInstance, which is synchronized on the class. destoryAllCTChatClient
     * replaces this map with a new one rather than clearing it.
     */
    private static Map<String, CTChatClient> ctChatClientHashMap = new HashMap<String, CTChatClient>();
    /**
     * Biz code that getInstance uses in place of an empty one. login preloads data through the
     * instance for this code.
     */
    private static String BIZ_CODE_DEFAULT = "ct_chat";    //biz code
    private String bizCode;     // biz code

    private CTChatClient(String bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * An empty or null code falls back to the default, so getInstance(null), getInstance("") and
     * getInstance("ct_chat") return the same object. Any other code gets its own instance, which
     * is created once and then reused.
     */
    public static synchronized CTChatClient getInstance(String bizCode) {
        if (TextUtils.isEmpty(bizCode)) {
            bizCode = BIZ_CODE_DEFAULT;
        }

        CTChatClient obj = ctChatClientHashMap.get(bizCode);
        if (obj == null) {
            obj = new CTChatClient(bizCode);
            ctChatClientHashMap.put(bizCode, obj);
        }
        return obj;
    }

    /**
     * Returns true only when an instance for the code was cached and has been removed; the next
     * getInstance for that code builds a new object. A null code returns false, because
     * getInstance never stores one. Static listeners and static state are untouched.
     */
    public static boolean destoryCTChatClient(String bizCode) {
        boolean result = false;
        if (ctChatClientHashMap.containsKey(bizCode)) {
            CTChatClient client = ctChatClientHashMap.get(bizCode);
            ctChatClientHashMap.remove(bizCode);
            result = true;
        }
        return result;
    }

    /**
     * Drops every cached instance by swapping in a new empty map. As with destoryCTChatClient,
     * static listeners, observers and flags stay in place.
     */
    public static void destoryAllCTChatClient() {
        if (ctChatClientHashMap != null) {
            Set<String> bizCodeSet = ctChatClientHashMap.keySet();
            for (String bizCode : bizCodeSet) {
                CTChatClient client = ctChatClientHashMap.get(bizCode);
            }
            ctChatClientHashMap = new HashMap<String, CTChatClient>();
        }
    }

    /**
     * add CTCHATSDK init sync finished listeners
     *
     * @param listener
     */
    public static void addOnFinishedListener(OnInitFinisedListener listener) {
        // Runs the listener at once on the caller's thread when login has already completed;
        // otherwise it queues the listener for notifyOnInitFinishedListeners. Any exception is
        // swallowed, including one thrown by the listener itself.
        try {
            if (isCompletedInited) {
                listener.onChatSDKinited();
            } else {
                onInitFinisedListeners.add(listener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * remove init finished listener
     *
     * @param listener
     */
    public static void removeOnFinishedListener(OnInitFinisedListener listener) {
        // Only affects a queued listener. Once notified, listeners are no longer held, so removing
        // one afterwards changes nothing.
        try {
            onInitFinisedListeners.remove(listener);
        } catch (Exception e) {
        }
    }

    /**
     * init UBT and uid
     *
     * @param context
     * @param clientId
     * @param env
     */
    public static void register(Context context, String clientId, String env) {
        // Only stores the UBT environment and client id through ChatConfig. It does not depend on
        // init and can run before or after it.
        ChatConfig.setUBTEnv(context, env);
        ChatConfig.setUBTClientId(context, clientId);
    }

    /**
     * AB experiment
     *
     * @param context
     */
    private static void getIMExp(Context context) {
        // Missing preferences yield "", which leaves the flag false. The flag is only ever set to
        // true, so after a stored "B" has been read it stays on for the rest of the process.
        SharedPreferences shareExp = context.getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
        String testResult = shareExp.getString("IMTcpExp", "");
        if (testResult.equals("B")) {
            isABTest = true;
        }
    }

    /**
     * sync AB experiment
     *
     * @param context
     */
    private static void getIMExpSync(Context context) {
        // Same pattern as getIMExp, but with its own preference file and key, and with the value
        // "A" turning isATestSync on.
        SharedPreferences shareExp = context.getApplicationContext().getSharedPreferences("IMHttpSyncExpTestResult", Context.MODE_PRIVATE);
        String testResult = shareExp.getString("IMHttpSyncExp", "");
        if (testResult.equals("A")) {
            isATestSync = true;
        }
    }

    /**
     * http AB experiment
     *
     * @param context
     */
    private static void getIMHttpExp(Context context) {
        // Same pattern as getIMExp for isABHttpTest, read from its own preference file and key.
        SharedPreferences shareExp = context.getApplicationContext().getSharedPreferences("IMHttpExpTestResult", Context.MODE_PRIVATE);
        String testResult = shareExp.getString("IMTcpHttpExp", "");
        if (testResult.equals("B")) {
            isABHttpTest = true;
        }
    }

    /**
     * init sdk with context, work thread and observers
     *
     * @param context
     */
    public static void init(Context context) {
        // The body runs only once until logout clears isInited; a second call, even with a
        // different context, changes nothing. The null check throws before any state is touched.
        LogUtils.d("enter init method testtesttesttesttesttesttesttest");
        long beginTime = System.currentTimeMillis();
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }
        if (!isInited()) {
            // The experiment flags are read first. Since they only ever turn on, a later init
            // after logout cannot switch one off.
            getIMExp(context);
            getIMHttpExp(context);
            getIMExpSync(context);
            CommonUtil.setContext(context);
            // logout does not touch mWorkHandler, so an init after logout finds the old handler.
            // quitSafely lets the messages already due run and then stops that looper, which
            // leaves one live worker thread per init cycle.
            if (mWorkHandler != null) {
                mWorkHandler.getLooper().quitSafely();
            }
            // The thread must be started before getLooper, which waits until the new thread's
            // looper exists. The handler then runs all posted work on that thread.
            HandlerThread mWorker = new HandlerThread("IPC_WORK");
            mWorker.start();
            mWorkHandler = new Handler(mWorker.getLooper());
            // Observers that already exist are kept and missing ones are created. An init after
            // logout, which nulls them, therefore gets fresh ones.
            if (conversationObserver == null) {
                conversationObserver = new ConversationObserver();
            }
            if (messageObserver == null) {
                messageObserver = new MessageObserver();
            }
            // Set before the foreground listener is added, so the pulls that listener triggers
            // pass the isInited check; they still also need CommonUtil.isLogin().
            isInited = true;

            CTChatLogWriteUtil.logSDKApiPerformance("init", beginTime, 1);

            // The cast requires CommonUtil.getContext() to be the Application; any other Context
            // type throws ClassCastException here. Every return to the foreground pulls
            // conversations with sync type 6, which does nothing until init and login checks pass.
            ApplicationState.init((Application) CommonUtil.getContext()).addListener(new ApplicationState.Listener() {
                @Override
                public void onBecameForeground() {
                    LogUtils.d("ApplicationState onBecameForeground----");
                    pullConversationInfos(true, 6);
                }

                @Override
                public void onBecameBackground() {
                    LogUtils.d("ApplicationStateonBecameBackground----");
                }
            });
        }
    }

    /**
     * login with user info, then register IM and preload data
     *
     * @param userInfo
     */
    public static void login(final CTLoginInfo userInfo, final CTChatResultCallBack back) {
        // Two early exits answer the callback: FAILED when init has not run, and SUCCESS when the
        // connection flag isLogin is already set. On the main path the callback is not called, and
        // completion is reported through OnInitFinisedListener once the background work ends.
        LogUtils.d("enter login method");
        if (!isInited()) {
            LogUtils.d("not init");
            if (back != null) {
                back.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init"));
            }
            return;
        }

        if (isLogin) {
            LogUtils.d("already login");
            if (back != null) {
                back.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
            }
            return;
        }
        // userInfo must be non-null, because it is dereferenced here, before the null check inside
        // the runnable.
        LogUtils.d("login user info = userid" + userInfo.getUserID());
        long beginTime = System.currentTimeMillis();
        // The block runs on the login worker. It stores nothing, and only logs, unless the user
        // id, password and auth are all non-empty.
        ThreadUtils.loginWork(new Runnable() {
            @Override
            public void run() {
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserID()) && !TextUtils.isEmpty(userInfo.getPassword()) && !TextUtils.isEmpty(userInfo.getAuth())) {
                    // The login info is stored before the database is opened with
                    // CommonUtil.getUserId(). saveUserInfo writes into that database, so it has to
                    // come after initDbStore.
                    CommonUtil.setCTLoginInfo(userInfo);
                    CTChatDbStore.instance().initDbStore(CommonUtil.getContext(), CommonUtil.getUserId());
                    CTIMRegistManager.CTIMRegistModel registModel = CTIMRegistManager.convertUserInfoToRegistModel(userInfo);
                    CTIMRegistManager.registIM(registModel);
                    CTChatRequestAPI.judgeAndCacheIMUser(CommonUtil.getContext());
                    saveUserInfo(userInfo);
                    // The flag is set before the queue is drained. A listener added during
                    // draining is therefore called at once rather than queued and then cleared
                    // unheard.
                    isCompletedInited = true; //combine init finish and login finish
                    notifyOnInitFinishedListeners();
                    // The preload pulls conversations with sync type 1 through the instance for
                    // the default code.
                    getInstance(BIZ_CODE_DEFAULT).preloadData(1); // 预加载
                } else {
                    LogUtils.d("user info is null");
                }
            }
        });
    }

    /**
     * Connects only when init has run, login info exists and the code is running in the main
     * process. If any check fails, nothing connects and the callback is not called; a trace
     * records which of the first two checks failed.
     */
    public static void mayBeInitConnnect(final CTChatResultCallBack callBack) {
        if (isInited() && CommonUtil.isLogin() && CommonUtil.isMainProcess(CommonUtil.getContext())) {
            ConnectManager.getInstance().connect(new CTChatResultCallBack() {

                @Override
                public void onResult(ErrorCode errorCode, Object data, Exception exception) {
                    // isLogin turns on only for SUCCESS, but the observers are registered for
                    // every result. Each register method adds its listener only while its field is
                    // null and a service manager is available, so repeated connects add no
                    // duplicates.
                    if (errorCode == ErrorCode.SUCCESS) {
                        isLogin = true;
                    }
                    registerMessageObserver();
                    registerConversationObserver();
                    registerConnectionObserver();
                    registerDeliveryReceiptObserver();
                    registerChatInputStatusObserver();
                    registerCTChatSyncObserver();
                    if (callBack != null) {
                        callBack.onResult(errorCode, data, exception);
                    }
                }
            });
        } else {
            LogUtils.e("ctchatclient not init");
            // The process check is not recorded here, so a trace with an empty map means only the
            // main-process check failed.
            Map<String, String> dic = new HashMap<>();
            if (!isInited()) {
                dic.put("isInited", "NO");
            }

            if (!CommonUtil.isLogin()) {
                dic.put("isLogin", "NO");
            }

            CtripActionLogUtil.logTrace("o_im_connect_nouser", dic);
        }
    }

    /**
     * Runs on the login worker. Each queued listener is called once, in the order it was added.
     * The list is then cleared so a later login does not call the same listeners again.
     */
    private static void notifyOnInitFinishedListeners() {
        if (onInitFinisedListeners != null && onInitFinisedListeners.size() > 0) {
            synchronized (onInitFinisedListeners) {
                for (int i = 0; i < onInitFinisedListeners.size(); i++) {
                    OnInitFinisedListener ls = onInitFinisedListeners.get(i);
                    ls.onChatSDKinited();
                }
            }
        }
        onInitFinisedListeners.clear();
    }

    /**
     * Creates or updates the logged-in user's profile. An existing record is found with the raw
     * uid, while a new record gets the lower-cased uid. The avatar is always copied; the nickname
     * is written only when it is empty, as CommonUtil.encryptUID(uid), so an existing stored nick
     * stays.
     */
    private static void saveUserInfo(CTLoginInfo userInfo) {
        if (userInfo != null) {
            long beginTime = System.currentTimeMillis();
            String uid = userInfo.getUserID();
            if (!TextUtils.isEmpty(uid)) {
                CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(uid);
                if (chatUserInfo == null) {
                    chatUserInfo = new CTChatUserInfo();
                    chatUserInfo.setUserID(uid.toLowerCase());
                }
                chatUserInfo.setPortraitUrl(userInfo.getAvatar());
                String nickName = userInfo.getNickName();
                if (TextUtils.isEmpty(nickName)) {
                    chatUserInfo.setNick(CommonUtil.encryptUID(uid));
                }
                CTChatUserInfoDbStore.instance().insertUserInfo(chatUserInfo);
                CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", beginTime, 1);
            }
        }
    }

    /**
     * Tears down in a fixed order: disconnect is queued while isInited and the login info still
     * pass its checks, then listener maps are cleared, service observers detached, the database
     * closed, managers destroyed and the login info dropped, with the flags reset last.
     * mWorkHandler, the experiment flags and the connection and deletion listener lists are kept.
     */
    public static void logout() {
        if (isInited() && CommonUtil.isLogin()) {
            long beginTime = System.currentTimeMillis();
            // The disconnect runs later on the TCP worker, possibly after the flags below have
            // been reset; its own checks have already passed by then.
            disconnect();
            if (receiveMessageMap != null) {
                receiveMessageMap.clear();
            }
            if (onConversationChangedListenerMap != null) {
                onConversationChangedListenerMap.clear();
            }
            if (sendMessageCallBackMap != null) {
                sendMessageCallBackMap.clear();
            }
            if (singleChatMessageListenerMap != null) {
                singleChatMessageListenerMap.clear();
            }
            unRegisterMessageObserver();
            unRegisterConversationObserver();
            unRegisterConnectionObserver();
            unRegisterCTChatSyncObserver();
            unRegisterDeliveryReceiptObserver();
            unRegisterChatInputStatusObserver();
            CTChatDbStore.instance().close();
            SyncDataManager.destroy();
            ConversationManager.destroy();
            MessageManager.destroy();
            CommonUtil.destroyCTLoginInfo();
            isInited = false;
            isLogin = false;
            isConnectionInited = false;
            isCompletedInited = false;
            CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", beginTime, 1);
        } else {
            LogUtils.e("not init or not login");
        }
    }

    /**
     * Queues disconnect followed by resetConnection on the TCP worker. If no service manager is
     * available nothing happens, and any exception is logged instead of thrown.
     */
    public static void disconnect() {
        if (isInited() && CommonUtil.isLogin()) {
            final long beginTime = System.currentTimeMillis();
            // TCP disconnect
            ThreadUtils.tcpWork(new Runnable() {
                @Override
                public void run() {
                    try {
                        IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                        if (manager != null) {
                            manager.disconnect();
                            manager.resetConnection();
                            CTChatLogWriteUtil.logSDKApiPerformance("disconnect", beginTime, 1);
                        }
                    } catch (Exception e) {
                        CTChatLogWriteUtil.logExceptionMessage(e, "disconnect");
                        LogUtils.e("disconnect error; message = " + e.getMessage());
                    }
                }
            });
        } else {
            LogUtils.e("not init");
        }
    }

    /**
     * Null is ignored. The same listener can be added more than once and is then called once per
     * entry.
     */
    public void setOnConversationDeletedListener(OnConversationDeletedListener listener) {
        if (listener != null) {
            if (conversationDeletedListeners == null) {
                conversationDeletedListeners = new ArrayList<OnConversationDeletedListener>();
            }
            conversationDeletedListeners.add(listener);
        }
    }

    public void removeOnConversationDeletedListener(OnConversationDeletedListener listener) {
        if (listener != null && conversationDeletedListeners != null && conversationDeletedListeners.contains(listener)) {
            conversationDeletedListeners.remove(listener);
        }
    }

    /**
     * set global tcp state listeners
     *
     * @param listener
     */
    public void setConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        // Null and already-present listeners are ignored, so each listener gets each connection
        // event exactly once.
        if (listener != null) {
            if (connectionStatusListenerList == null) {
                connectionStatusListenerList = new ArrayList<OnConnectionStatusChangedListener>();
            }
            if (!connectionStatusListenerList.contains(listener)) {
                connectionStatusListenerList.add(listener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param listener
     */
    public void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        if (listener != null && connectionStatusListenerList != null && connectionStatusListenerList.contains(listener)) {
            connectionStatusListenerList.remove(listener);
        }
    }

    /**
     * set order sync state listener
     *
     * @param listener
     */
    public void setSyncStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
        // Sync-status listeners are kept by ConversationSyncManager rather than in the maps of
        // this class, so logout's map clearing does not reach them.
        ConversationSyncManager.getIntance().setSyncStatusChangedListener(listener);
    }

    /**
     * remove sync state listener
     *
     * @param listener
     */
    public void removeSyncStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
        ConversationSyncManager.getIntance().removeConnectionStatusChangedListener(listener);
    }

    /**
     * set message sync listener for one conversation (ConversationType, partnerJid)
     *
     * @param conversationType
     * @param partnerId
     * @param listener
     */
    public void setConversationMessageSyncListener(ConversationType conversationType, final String partnerId, MessageManager.OnConversactionMessageSyncListener listener) {
        // Stored in MessageManager under the conversation type and partner id, not in the maps of
        // this class.
        MessageManager.getInstance().addMessageSyncListener(conversationType, partnerId, listener);
    }

    public void removeConversationMessageSyncListener(ConversationType conversationType, final String partnerId) {
        MessageManager.getInstance().removeMessageSyncListener(conversationType, partnerId);
    }

    /**
     * set received messages listener
     *
     * @param partnerId
     * @param listener
     */
    public void setOnReceiveMessageListener(String partnerId, OnReceiveMessageListener listener) {
        // Null listeners are ignored. An empty id becomes DEFAULT_LISTENER_KEY and any id is
        // lower-cased, so "Abc" and "abc" share one slot and the later call replaces the earlier
        // listener.
        if (listener != null) {
            if (receiveMessageMap == null) {
                receiveMessageMap = new HashMap<String, OnReceiveMessageListener>();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = DEFAULT_LISTENER_KEY;
            }
            partnerId = partnerId.toLowerCase();
            receiveMessageMap.put(partnerId, listener);
        }
    }

    /**
     * Normalises the id the same way as the setter, so removing with "ABC" drops a listener that
     * was registered with "abc".
     */
    public void removeOnReceiveMessageListener(String partnerId) {
        if (receiveMessageMap != null) {
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = DEFAULT_LISTENER_KEY;
            }
            partnerId = partnerId.toLowerCase();
            if (receiveMessageMap.containsKey(partnerId)) {
                receiveMessageMap.remove(partnerId);
            }
        }
    }

    /**
     * set one orders listener
     *
     * @param partnerId
     * @param listener
     */
    public void setOnConversationChangedListener(String partnerId, OnConversationChangedListener listener) {
        // Unlike the other setters, this throws on a null listener and stores the id without
        // lower-casing it. An empty id maps to DEFAULT_LISTENER_KEY.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (TextUtils.isEmpty(partnerId)) {
            partnerId = DEFAULT_LISTENER_KEY;
        }
        if (onConversationChangedListenerMap == null) {
            onConversationChangedListenerMap = new HashMap<String, OnConversationChangedListener>();
        }
        onConversationChangedListenerMap.put(partnerId, listener);
    }

    /**
     * Uses the id as given, matching how setOnConversationChangedListener stored it.
     */
    public void removeOnConversationChangedListener(String partnerId) {
        if (onConversationChangedListenerMap != null) {
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = DEFAULT_LISTENER_KEY;
            }
            if (onConversationChangedListenerMap.containsKey(partnerId)) {
                onConversationChangedListenerMap.remove(partnerId);
            }
        }
    }

    /**
     * set order listener with parameters partnerJid
     *
     * @param partnerId
     * @param listener
     */
    public void setSingleChatMessageListener(String partnerId, CTSingleChatMessageListener listener) {
        // Normalises like setOnReceiveMessageListener: an empty id maps to the default key, ids
        // are lower-cased, and a later listener replaces an earlier one.
        if (listener != null) {
            if (singleChatMessageListenerMap == null) {
                singleChatMessageListenerMap = new HashMap<String, CTSingleChatMessageListener>();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = DEFAULT_LISTENER_KEY;
            }
            partnerId = partnerId.toLowerCase();
            singleChatMessageListenerMap.put(partnerId, listener);
        }
    }

    /**
     * remove order listener
     *
     * @param partnerId
     */
    public void removeSingleChatMessageListener(String partnerId) {
        if (singleChatMessageListenerMap != null) {
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = DEFAULT_LISTENER_KEY;
            }
            partnerId = partnerId.toLowerCase();
            if (singleChatMessageListenerMap.containsKey(partnerId)) {
                singleChatMessageListenerMap.remove(partnerId);
            }
        }
    }

    /**
     * send message asynchronously
     *
     * @param message
     * @param deleteLocal    passed to the local db insert
     * @param resultCallback : sending result
     */
    public void sendMessage(final CTChatMessage message, final boolean deleteLocal, final CTChatSendMessageCallBack resultCallback) {
        // Without a callback the message is not sent at all. Before any other check, the message
        // is completed: an empty or "-1" local id is replaced with a new stanza id, and an empty
        // sender becomes the current user. If either timestamp is 0, both are set to now; for
        // example, sent 0 and received 500 both become the current time.
        if (resultCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(message.getLocalId()) || "-1".equals(message.getLocalId())) {
            message.setLocalId(StanzaIdUtil.newStanzaId());
        }
        if (TextUtils.isEmpty(message.getSenderJId())) {
            message.setSenderJId(CommonUtil.getUserId());
        }
        Calendar calendar = DateUtil.getCurrentCalendar();
        long curTime = calendar.getTimeInMillis();
        if (message.getSentTime() == 0 || message.getReceivedTime() == 0) {
            message.setReceivedTime(curTime);
            message.setSentTime(curTime);
        }

        // isInited(true) reports the state from before the call and may run init itself. The first
        // send after init was dropped therefore still fails with ERROR, while the next one gets
        // through.
        if (!isInited(true)) {
            LogUtils.e("not init");
            message.setSendStatus(MessageSendStatus.ERROR);
            resultCallback.onSent(message, MessageSendStatus.ERROR, "not init or not login");
            LogUtils.d("sendMessage & not init or not login");
            return;
        }
        // The callback is parked under the local id completed above, so that id has to be filled
        // in first. DeliveryReceiptObserver finds the callback here when the service acknowledges
        // the message.
        if (!isABTest) {
            sendMessageCallBackMap.put(message.getLocalId(), resultCallback);
        }
        final long beginTime = System.currentTimeMillis();

        // The rest runs on the send worker. Card, image and audio content go to
        // CTChatFileMessageManager, which also gets the callback; any other content is stored
        // locally and then sent by doSendMessage.
        ThreadUtils.sendMsgWork(new Runnable() {
            @Override
            public void run() {
                try {
                    CTChatMessageContent messageContent = message.getContent();
                    IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                    if (messageContent instanceof CTChatCardMessage) {
                        CTChatFileMessageManager.doCardMessageImageUpload(manager, isABTest, ((CTChatCardMessage) messageContent).getImageBase64(), message, resultCallback, conversationObserver);
                    } else if (messageContent instanceof CTChatImageMessage) {
                        CTChatFileMessageManager.doImageMessageUpload(manager, isABTest, message, resultCallback, conversationObserver);
                    } else if (messageContent instanceof CTChatAudioMessage) {
                        CTChatFileMessageManager.doVoiceMessageUpload(manager, isABTest, message, resultCallback);
                    } else {
                        // Conversation type string, used for a new conversation row and for the
                        // partner info request: group_chat gives "groupchat", chat gives "chat",
                        // and anything else gives "normal".
                        String type = "normal";
                        if (message.getConversationType() == ConversationType.group_chat) {
                            type = "groupchat";
                        } else if (message.getConversationType() == ConversationType.chat) {
                            type = "chat";
                        }
                        // Only a CTChatCustomSysMessage whose isPresent() is false skips the
                        // database and conversation steps; it is sent straight away.
                        boolean needInsert = isMessageNeedInsert(message);
                        if (!needInsert) {
                            LogUtils.d("sendMessage & not needInsert");
                            doSendMessage(message, resultCallback);
                        } else {
                            LogUtils.d("sendMessage & try to insert local message in");
                            // The re-read by local id checks that the insert worked. If it finds
                            // nothing, the callback gets ERROR "insert local db failed" and the
                            // message is not sent.
                            CTChatMessageDbStore.instance().insertMessage(message, deleteLocal);
                            LogUtils.d("sendMessage & try to insert local message out");
                            CTChatMessage messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                            if (messageTemp != null) {
                                LogUtils.d("sendMessage & messageTemp not null");
                                // An existing conversation only has its last-activity time moved
                                // to this message's sent time. Otherwise a new row is built from
                                // the message.
                                CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                                if (ctConversationInfo != null) {
                                    LogUtils.d("sendMessage & ctConversationInfo not null");
                                    CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(message.getPartnerJId(), message.getSentTime() + "");
                                } else {
                                    LogUtils.d("sendMessage & ctConversationInfo null");
                                    // The new row's owner is the sender and its partner is the
                                    // message's partner. Its create time is "0", and its biz type
                                    // is parsed from the message with 0 as the fallback.
                                    CTConversationInfo conversationInfo = new CTConversationInfo();
                                    conversationInfo.setPartnerId(message.getPartnerJId());
                                    conversationInfo.setOwnerId(message.getSenderJId());
                                    conversationInfo.setType(type);
                                    conversationInfo.setBizType(StringUtils.toInt(message.getBizType(), 0));
                                    conversationInfo.setLastActivityTime(message.getSentTime() + "");
                                    conversationInfo.setCreateTime("0");
                                    // Only "chat" rows get isBlock false plus a title and avatar
                                    // here; group and normal rows are inserted without these three
                                    // values.
                                    if ("chat".equalsIgnoreCase(type)) {
                                        conversationInfo.setIsBlock(false); //default
                                        CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                                        if (chatUserInfo != null) {
                                            String nick = chatUserInfo.getNick();
                                            // A cached user without a nickname gets
                                            // CommonUtil.encryptUID of the partner id as the
                                            // title. An uncached partner gets an empty title and
                                            // avatar, which the partner info request below is
                                            // issued to fill.
                                            if (TextUtils.isEmpty(nick)) {
                                                nick = CommonUtil.encryptUID(message.getPartnerJId());
                                            }
                                            conversationInfo.setTitle(nick);
                                            String avatarUrl = chatUserInfo.getPortraitUrl();
                                            if (!TextUtils.isEmpty(avatarUrl)) {
                                                conversationInfo.setAvatarUrl(avatarUrl);
                                            }
                                        } else {
                                            conversationInfo.setAvatarUrl("");
                                            conversationInfo.setTitle("");
                                        }
                                    }
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                                    //---pull partner display info (nickname, avatar)
                                    CTChatRequestAPI.requestPartnerInfo(type, message.getPartnerJId(), null);
                                }
                                // Conversation listeners get the stored row before the network
                                // send starts.
                                notifyConversation(message);
                                LogUtils.d("sendMessage & do sendMessage in");
                                doSendMessage(message, resultCallback);
                                LogUtils.d("sendMessage & do sendMessage out");
                            } else {
                                CTChatLogWriteUtil.logSDKApiPerformance("sendMessage", beginTime, 0);
                                message.setSendStatus(MessageSendStatus.ERROR);
                                resultCallback.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
                                LogUtils.d("sendMessage & insert local db failed");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the block above, including one from the file upload
                    // managers, reports ERROR to the callback.
                    CTChatLogWriteUtil.logSDKApiPerformance("sendMessage", beginTime, 0);
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "sendMessage failed");
                    LogUtils.d("sendMessage failed");
                }
            }
        });
    }

    /**
     * send typing message
     *
     * @param inputStatus @see CTChatInputStatus
     */
    public void sendTypingMessageToUserId(String partnerId, @CTChatGlobalDefs.CTChatInputStatus int inputStatus) {
        // Delegates to CTChatMessageManager with no init or login check.
        CTChatMessageManager.getInstance(CommonUtil.getContext()).sendTypingMessageToUserId(partnerId, inputStatus);
    }

    /**
     * send messsage to server
     *
     * @param message
     * @param resultCallback: send result
     */
    private void doSendMessage(final CTChatMessage message, final CTChatSendMessageCallBack resultCallback) {
        // Dispatch order: if the service is connected, the message goes directly over IXmppFacade.
        // If init, login or the main-process check fails, it goes through CTChatMessageManager.
        // Otherwise a connect is attempted, and the message goes over the facade on SUCCESS or
        // through CTChatMessageManager on any other result. With isABTest, it always goes through
        // CTChatMessageManager and a connect is also started with no callback.
        try {
            Map<String, String> objectMap = new HashMap<>();
            objectMap.put("message", message.getLocalId());
            CtripActionLogUtil.logTrace("o_im_doSendMessage", objectMap);
            if (!isABTest) {
                // A null facade makes either send call throw, and each catch then falls back to
                // CTChatMessageManager.
                final IXmppFacade xmppManager = ConnectManager.getInstance().getXmppServiceManager(true);
                if (ConnectManager.getInstance().isServiceConnected()) {
                    xmppManager.sendMessage(message);
                } else if (!isInited() || !CommonUtil.isLogin() || !CommonUtil.isMainProcess(CommonUtil.getContext())) {
                    CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
                } else {
                    mayBeInitConnnect(new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode code, Object data, Exception exception) {
                            try {
                                if (code == ErrorCode.SUCCESS) {
                                    xmppManager.sendMessage(message);
                                } else {
                                    CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
                                }
                            } catch (Exception e) {
                                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
                            }
                        }
                    });
                }
            } else {
                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
                mayBeInitConnnect(null);
            }
            // SENDING is reported once dispatch has started. When an exception moves the message
            // to the fallback at the end, this report is skipped.
            resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
        } catch (Exception e) {
            CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
        }
    }

    /**
     * get local messages immediately
     *
     * @param conversationType
     * @param partnerId
     * @param count:number of messages
     * @param callBack:
     */
    public void getMessagesFromDB(ConversationType conversationType, String partnerId, int count, CTChatResultCallBack<List<CTChatMessage>> callBack) {
        // Runs synchronously on the caller's thread even though it answers through a callback, and
        // does nothing when the callback is null. Unlike getMessages, it never asks the server for
        // newer messages.
        LogUtil.e("imkit getMessagesFromDB start" + System.currentTimeMillis());
        if (callBack != null) {
            if (isInited() && CommonUtil.isLogin()) {
                // A null type, an empty partner or a count below 1 is answered with FAILED and an
                // exception that names all three values.
                if (conversationType == null || TextUtils.isEmpty(partnerId) || count < 1) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED,
                            null, new CTChatMessageException("params error:conversationType=" + conversationType + ",partnerJid=" + partnerId + ",limit=" + count));
                } else {
                    long beginTime = System.currentTimeMillis();
                    LogUtil.e("imkit getMessagesFromDB db start" + System.currentTimeMillis());
                    // Reads up to count of the newest rows and sorts them with CTChatMessage's own
                    // ordering. A null list is still returned as SUCCESS with null data.
                    List<CTChatMessage> ctChatMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, count);
                    LogUtil.e("imkit getMessagesFromDB sort start" + System.currentTimeMillis());
                    if (ctChatMessages != null) {
                        Collections.sort(ctChatMessages);
                    }
                    LogUtil.e("imkit getMessagesFromDB sort end" + System.currentTimeMillis());
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatMessages, null);
                }
            } else {
                LogUtils.e("not init");
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * get messages shown at UI,if ChatMessage is null,just get the last N messages from local db; otherwise get all messages before ChatMessage.
     *
     * @param conversationType
     * @param partnerId
     * @param count:message number
     * @param message::getting all messages before message as a starting point，null allowed
     * @param callBack:
     */
    public void getMessages(ConversationType conversationType, String partnerId, int count, CTChatMessage message, CTChatResultCallBack<List<CTChatMessage>> callBack) {
        // Synchronous like getMessagesFromDB. Without an anchor message it returns the newest
        // count messages and then calls pullMessages for the partner. With an anchor, it returns
        // up to count messages sent before the anchor's sent time.
        LogUtil.e("imkit getMessages start" + System.currentTimeMillis());
        if (callBack != null) {
            if (isInited() && CommonUtil.isLogin()) {
                if (conversationType == null || TextUtils.isEmpty(partnerId) || count < 1) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED,
                            null, new CTChatMessageException("params error:conversationType=" + conversationType + ",partnerJid=" + partnerId + ",limit=" + count + ",chatMessage=" + message));
                } else {
                    long beginTime = System.currentTimeMillis();
                    LogUtil.e("imkit getMessages db start" + System.currentTimeMillis());
                    if (message == null) {
                        List<CTChatMessage> ctChatMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, count);
                        LogUtil.e("imkit getMessages sort start" + System.currentTimeMillis());
                        if (ctChatMessages != null) {
                            Collections.sort(ctChatMessages);
                        }
                        LogUtil.e("imkit getMessages sort end" + System.currentTimeMillis());
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatMessages, null);
                        // pullMessages posts to mWorkHandler, so this branch relies on init having
                        // created it.
                        pullMessages(partnerId);
                    } else {
                        // When the page before the anchor is empty, the anchor's stored row is
                        // looked up by server id, or by local id when the server id is "-1". If
                        // that row has needSync 1, MessageSyncByActivityConManager fetches history
                        // and answers the callback, and this method returns without logging
                        // performance.
                        List<CTChatMessage> ctChatMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(partnerId, count, message.getSentTime());
                        if (ctChatMessages == null || ctChatMessages.size() == 0) {
                            String tempMessageId = message.getMessageId();
                            String tempLocalId = message.getLocalId();
                            Message tempMessage = null;
                            if (!"-1".equalsIgnoreCase(tempMessageId)) {
                                tempMessage = CTChatMessageDbStore.instance().messageEntiyForId(tempMessageId);
                            } else if (!"-1".equalsIgnoreCase(tempLocalId)) {
                                tempMessage = CTChatMessageDbStore.instance().messageEntiyForLocalId(tempLocalId);
                            }
                            if (tempMessage != null) {
                                if (tempMessage.getNeedSync() == 1) {
                                    MessageSyncByActivityConManager.getInstance().getHistoryMessage(tempMessage, count, callBack);
                                    return;
                                }
                            }
                        }
                        // An empty or null page, or an anchor that does not need sync, is still
                        // reported as SUCCESS.
                        LogUtil.e("imkit getMessages sort start" + System.currentTimeMillis());
                        if (ctChatMessages != null) {
                            Collections.sort(ctChatMessages);
                        }
                        LogUtil.e("imkit getMessages sort end" + System.currentTimeMillis());
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatMessages, null);
                    }
                    CTChatLogWriteUtil.logSDKApiPerformance("getMessages", beginTime, 1);
                }
            } else {
                LogUtils.e("not init");
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * get messages by message type
     *
     * @param conversationType
     * @param partnerId
     * @param count
     * @param messageId
     * @param btype
     * @param direction
     * @return
     */
    public List<CTChatMessage> getMessagesByBType(ConversationType conversationType, String partnerId, int count, String messageId, int btype, int direction) {
        // Returns null when init or login is missing, when the type is null or when the partner id
        // is empty; otherwise it returns the store's result for that partner. btype goes to the
        // store as a decimal string, so 7 becomes "7".
        List<CTChatMessage> chatMessages = null;

        if (isInited() && CommonUtil.isLogin()) {
            long mid = -1;
            // messageId must be empty, "-1" or numeric. Long.parseLong throws
            // NumberFormatException for anything else.
            if (!TextUtils.isEmpty(messageId) && !"-1".equalsIgnoreCase(messageId)) {
                mid = Long.parseLong(messageId);
            }
            if (conversationType != null && !TextUtils.isEmpty(partnerId)) {
                chatMessages = CTChatMessageDbStore.instance().messagesForMsgType(partnerId, btype + "", messageId, count, direction);
            }
        } else {
            LogUtils.e("not init");
        }
        return chatMessages;
    }

    /**
     * 获取分享订单者的订单消息
     *
     * @param fromUid            分享订单者的uid
     * @param conversationInfo   会话信息
     * @param lastMessage        消息上的beginMsgTime
     * @param count              返回的消息个数
     * @param callBack           CTChatMessage
     */
    public void getMessagesWithFromUid(final String fromUid, final CTConversationInfo conversationInfo,
                                       final CTChatMessage lastMessage, int count, final CTChatResultCallBack<List<CTChatMessage>> callBack) {
        // Builds a JSON request with the common head, pageSize = count, direction "prev", the
        // start time, partnerJid and fromUid, then posts it asynchronously. A null
        // conversationInfo throws while the request is being built, and every exception before the
        // post reaches the callback as EXCEPTION.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("head", CtripHttpClient.buildRequestHead());
            jsonObject.put("pageSize", count);
            jsonObject.put("direction", "prev");

            // The start time is the last message's received time when it was received and its sent
            // time when it was sent. It is 0 when there is no last message or its direction is
            // neither.
            long beginMsgTime = 0;
            if (lastMessage != null) {
                if (lastMessage.getMessageDirection() == MessageDirection.RECEIVE) {
                    beginMsgTime = lastMessage.getReceivedTime();
                } else if (lastMessage.getMessageDirection() == MessageDirection.SEND) {
                    beginMsgTime = lastMessage.getSentTime();
                }
            }
            jsonObject.put("beginMsgTime", beginMsgTime);
            jsonObject.put("partnerJid", conversationInfo.getPartnerId());
            jsonObject.put("fromUid", fromUid);

            String url = ChatRestConfig.getGroupMessagesByGidSentUid();
            final long beginTime = System.currentTimeMillis();
            final Map<String, String> getMessagesWithFromUidSendMap = new HashMap<>();
            getMessagesWithFromUidSendMap.put("requestParams", jsonObject.toString());
            // The HTTP client calls back later. A transport failure reports FAILED with no
            // exception.
            CtripHttpClient.asyncPostJson(url, jsonObject.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        // Success timing is logged before parsing, so it is recorded even when the
                        // body later turns out to be unparsable.
                        if (response != null && response.body() != null) {
                            CTChatLogWriteUtil.logApiPerformance("getMessagesWithFromUid", beginTime, 1);
                            CtripActionLogUtil.logMonitor("o_im_getMessagesWithFromUid_success", (System.currentTimeMillis() - beginTime) / 1000.0, getMessagesWithFromUidSendMap);
                            byte[] bTemp = response.body().bytes();
                            String result = new String(bTemp, "utf-8");
                            JSONObject resultJsonObject = new JSONObject(result);

                            List<CTChatMessage> receiveNewMessage = new ArrayList<>();
                            // getJSONArray throws when "messages" is absent, which reaches the
                            // callback as EXCEPTION.
                            JSONArray jsonArray = resultJsonObject.getJSONArray("messages");
                            // Results are processed only when the conversation belongs to the
                            // current user (compared ignoring case) and the array is non-empty;
                            // otherwise the callback is not called.
                            if (conversationInfo != null && conversationInfo.getOwnerId().equalsIgnoreCase(CommonUtil.getUserId())) {
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject message = jsonArray.getJSONObject(i);
                                        String messageId = message.optString("msgId", "");
                                        // The type starts as the numeric "msgtype" field, or
                                        // UNKNOW's value when that field is absent. It is replaced
                                        // by the string "btype" inside messageBody when the body
                                        // parses and has that field; parse errors keep the first
                                        // value.
                                        String btype = message.optInt("msgtype", MessageType.UNKNOW.getValue()) + "";
                                        String messageBody = message.optString("messageBody", "");
                                        try {
                                            JSONObject messageBodyJSON = new JSONObject(messageBody);
                                            btype = messageBodyJSON.getString("btype");
                                        } catch (Exception e) {
                                        }
                                        //----保存message----
                                        Message messageEntiy = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                                        // A row already stored is loaded and its needSync set to
                                        // 0; otherwise a new Message is used. If the id already
                                        // maps to a CTChatMessage, that message is added to the
                                        // result as it is, and only unknown ids are built and
                                        // inserted below.
                                        if (messageEntiy == null) {
                                            messageEntiy = new Message();
                                        } else {
                                            messageEntiy.setNeedSync(0);
                                        }
                                        CTChatMessage chatMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                                        if (chatMessage == null) {
                                            // Sender and recipient are the bare names of the JIDs;
                                            // in group chats the sender comes from
                                            // parseGroupChatSender instead. The row is marked SEND
                                            // when the sender equals the conversation owner and
                                            // RECEIVE otherwise.
                                            String fromUid = AccountUtil.parseBareName(message.optString("fromJid", ""));
                                            String toUid = AccountUtil.parseBareName(message.optString("toJid", ""));
                                            if ("groupchat".equals(conversationInfo.getType())) {
                                                fromUid = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                                            }
                                            messageEntiy.setMsgFrom(fromUid);
                                            messageEntiy.setMsgTo(toUid);
                                            messageEntiy.setConversationID(conversationInfo.getPartnerId());
                                            // A missing or non-numeric bizType makes parseInt
                                            // throw. That ends the loop and reports EXCEPTION for
                                            // the whole page.
                                            messageEntiy.setBizType(Integer.parseInt(message.optString("bizType", "")));
                                            boolean isFromSelf = conversationInfo.getOwnerId().equalsIgnoreCase(fromUid);
                                            messageEntiy.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                                            boolean isread = message.optBoolean("isread", false);
                                            // Status by case: an own message is READ and SENT;
                                            // someone else's message with isread true is READ and
                                            // PLAY; any other message is UNREAD and UNPLAY.
                                            if (isFromSelf || isread) {
                                                messageEntiy.setIsRead(MessageReceivedStatus.READ.getValue());
                                                messageEntiy.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                                            } else {
                                                messageEntiy.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                                messageEntiy.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                            }
                                            // Local id "-1" marks a row that came from the server.
                                            // The timestamp is createTime, or now when that field
                                            // is absent; a non-numeric createTime makes
                                            // Long.parseLong throw.
                                            messageEntiy.setLocalID("-1");
                                            messageEntiy.setMessageID(messageId);
                                            messageEntiy.setMsgBody(messageBody);
                                            messageEntiy.setMsgType(btype);
                                            messageEntiy.setThreadID(message.optString("threadId", ""));
                                            messageEntiy.setTimestamp(Long.parseLong(message.optString("createTime", DateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                                            messageEntiy.setDelFlag(0);
                                            CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntiy);
                                            LogUtil.d("message: " + message.optString("messageBody", ""));
                                            // The message is read again after the insert so the
                                            // result holds the stored form. An id that still
                                            // cannot be read is logged and left out, so the list
                                            // can be shorter than the array.
                                            CTChatMessage newChatMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                                            if (newChatMessage != null) {
                                                receiveNewMessage.add(newChatMessage);
                                            } else {
                                                LogUtils.d("message = " + message.toString());
                                            }
                                        } else {
                                            receiveNewMessage.add(chatMessage);
                                        }
                                    }
                                    if (callBack != null) {
                                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, receiveNewMessage, null);
                                    }
                                }
                            }
                        } else {
                            // A null response or body reports FAILED and logs a failure metric.
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                            }
                            CtripActionLogUtil.logMonitor("o_im_getMessagesWithFromUid_fail", (System.currentTimeMillis() - beginTime) / 1000.0, getMessagesWithFromUidSendMap);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, e);
            }
        }
    }

    /**
     * Only creates the object. Messages reach it through calls in this class, not through a
     * service registration.
     */
    private static void registerMessageObserver() {
        try {
            if (messageObserver == null) {
                messageObserver = new MessageObserver();
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Only drops the reference; nothing was registered with the service for this observer.
     */
    private static void unRegisterMessageObserver() {
        try {
            if (messageObserver != null) {
                messageObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Public so other code can get the shared observer. Returns the existing observer or a new
     * one, and returns null only if construction throws.
     */
    public static ConversationObserver registerConversationObserver() {
        try {
            if (conversationObserver == null) {
                conversationObserver = new ConversationObserver();
            }
            return conversationObserver;
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
        return null;
    }

    private static void unRegisterConversationObserver() {
        try {
            if (conversationObserver != null) {
                conversationObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Double-checked under the class lock: the observer is created and added only when
     * ConnectManager returns a service manager. With no manager the field stays null, so the next
     * call, for example on the next connect, tries again.
     */
    private static void registerConnectionObserver() {
        try {
            if (connectionObserver == null) {
                synchronized (CTChatClient.class) {
                    IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                    if (manager != null) {
                        if (connectionObserver == null) {
                            connectionObserver = new ConnectionObserver();
                        }
                        manager.addConnectionListener(connectionObserver);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Detaches the observer from the service when a manager is available. The field is cleared
     * whenever no exception is thrown, so a later register adds the observer afresh.
     */
    private static void unRegisterConnectionObserver() {
        try {
            if (connectionObserver != null) {
                IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(false);
                if (manager != null) {
                    manager.removeConnectionListener(connectionObserver);
                }
                connectionObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Same pattern as registerConnectionObserver, adding the sync observer through
     * addCTChatSyncListner.
     */
    private static void registerCTChatSyncObserver() {
        try {
            if (syncObserver == null) {
                synchronized (CTChatClient.class) {
                    IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                    if (manager != null) {
                        if (syncObserver == null) {
                            syncObserver = new CTChatSyncObserver();
                        }
                        manager.addCTChatSyncListner(syncObserver);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("sync registerCTChatSyncObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Mirror of unRegisterConnectionObserver for the sync observer.
     */
    private static void unRegisterCTChatSyncObserver() {
        try {
            if (syncObserver != null) {
                IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(false);
                if (manager != null) {
                    manager.removeCTChatSyncListener(syncObserver);
                }
                syncObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("sync unRegisterCTChatSyncObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Same pattern for the delivery receipt observer, through which acknowledgements and incoming
     * messages arrive from the service.
     */
    private static void registerDeliveryReceiptObserver() {
        try {
            if (deliveryReceiptObserver == null) {
                synchronized (CTChatClient.class) {
                    IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                    if (manager != null) {
                        if (deliveryReceiptObserver == null) {
                            deliveryReceiptObserver = new DeliveryReceiptObserver();
                        }
                        manager.addDeliveryReceiptListener(deliveryReceiptObserver);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("registerDeliveryReceiptObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Mirror of unRegisterConnectionObserver for the delivery receipt observer.
     */
    private static void unRegisterDeliveryReceiptObserver() {
        try {
            if (deliveryReceiptObserver != null) {
                IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(false);
                if (manager != null) {
                    manager.removeDeliveryReceiptListener(deliveryReceiptObserver);
                }
                deliveryReceiptObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("sync unRegisterDeliveryReceiptObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Same pattern, but the observer is attached with setChatInputStatusListener.
     */
    private static void registerChatInputStatusObserver() {
        try {
            if (chatInputStatusObserver == null) {
                synchronized (CTChatClient.class) {
                    IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(true);
                    if (manager != null) {
                        if (chatInputStatusObserver == null) {
                            chatInputStatusObserver = new CTChatInputStatusObserver();
                        }
                        manager.setChatInputStatusListener(chatInputStatusObserver);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("registerChatInputStatusObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Mirror of unRegisterConnectionObserver for the input status observer.
     */
    private static void unRegisterChatInputStatusObserver() {
        try {
            if (chatInputStatusObserver != null) {
                IXmppFacade manager = ConnectManager.getInstance().getXmppServiceManager(false);
                if (manager != null) {
                    manager.removeChatInputStatusListener(chatInputStatusObserver);
                }
                chatInputStatusObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("sync unRegisterChatInputStatusObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Reloads the conversation row by the message's partner id and hands it to the observer, so
     * listeners see the stored state. A missing row becomes a null argument, which
     * ConversationObserver ignores. Exceptions are logged, not thrown.
     */
    public static void notifyConversation(final CTChatMessage message) {
        try {
            if (conversationObserver == null) {
                registerConversationObserver();
            }
            if (conversationObserver != null) {
                LogUtils.d("sendMessage conversationObserver is not null");
                CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                conversationObserver.notifyConversation(ctConversationInfo);
            } else {
                LogUtils.d("sendMessage conversationObserver is null");
            }
        } catch (Exception e) {
            LogUtils.d("send message notify conversation state change error; " + e.getMessage());
        }
    }

    /**
     * Handles the SYS_VOIP system message as a receipt. The body's content.tid names the sent
     * message, whose row gets receipt status 2 and the receipt time. A row that cannot be found is
     * skipped, and any exception is printed and swallowed.
     */
    private static void doReceiveSingleChatSysMessage(CTChatMessage message) {
        if (message != null) {
            try {
                CTChatSysMessage sysMessage = (CTChatSysMessage) message.getContent();
                String sysMessageBody = sysMessage.getContent();
                final String messageId = new JSONObject(sysMessageBody).optJSONObject("content").optString("tid");
                long sendTimestamp = message.getReceivedTime();
                // seconds to milliseconds
                String sendTimestampStr = sendTimestamp + "";
                // A 10-digit value is taken as seconds and scaled to milliseconds, so 1000000000
                // becomes 1000000000000; a 13-digit value is kept as it is.
                if (sendTimestampStr.length() == 10) {
                    sendTimestamp = sendTimestamp * 1000;
                }
                Message messageEntiy = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                if (messageEntiy != null) {
                    messageEntiy.setReceiptStatus(2);
                    messageEntiy.setReceiptTime(sendTimestamp);
                    CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntiy);
                    // Listeners are looked up by the lower-cased partner id and then under the
                    // default key. Each gets the same partner, message id and time.
                    if (singleChatMessageListenerMap != null) {
                        String partnerId = message.getPartnerJId();
                        if (!TextUtils.isEmpty(partnerId)) {
                            partnerId = partnerId.toLowerCase();
                        }
                        if (singleChatMessageListenerMap.containsKey(partnerId) && singleChatMessageListenerMap.get(partnerId) != null) {
                            singleChatMessageListenerMap.get(partnerId).onReceivedReceiptsMessage(partnerId, messageId, sendTimestamp);
                        }
                        if (singleChatMessageListenerMap.containsKey(DEFAULT_LISTENER_KEY) && singleChatMessageListenerMap.get(DEFAULT_LISTENER_KEY) != null) {
                            singleChatMessageListenerMap.get(DEFAULT_LISTENER_KEY).onReceivedReceiptsMessage(partnerId, messageId, sendTimestamp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pull information
     */
    private void preloadData(int syncDataType) {
        // Only pulls the conversation list, with the notify flag set to true and the sync type
        // from the caller; login passes 1.
        LogUtils.d("enter preloadData method");
        pullConversationInfos(true, syncDataType);
    }

    /**
     * Runs on the conversation worker and passes a null timestamp, 20, false, the normal type and
     * 0, in the argument order loadConversations uses. Without init or login, the callback gets
     * LOGIN_FAILED on the caller's thread; a null callback does nothing.
     */
    public void getConversations(final boolean needSyncData, final CTChatResultCallBack callback) {
        if (callback != null) {
            if (isInited() && CommonUtil.isLogin()) {
                ThreadUtils.getCovWork(new Runnable() {
                    @Override
                    public void run() {
                        ConversationManager.getInstance().getConversations(null, 20,
                                false, ConversationType.normal, callback, conversationObserver, messageObserver, 0, needSyncData); // must use new thread
                    }
                });
            } else {
                LogUtils.e("not init");
                callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * Same as the overload above, but with the latest-message flag taken from the caller; a null
     * callback is only logged.
     */
    public void getConversations(boolean isHasLatestMessage, boolean isSyncData, final CTChatResultCallBack callback) {
        if (callback == null) {
            CTChatLogWriteUtil.logGetConversation(0, false, "call back is null");
        } else {
            if (CommonUtil.isLogin() && isInited()) {
                ThreadUtils.getCovWork(new Runnable() {
                    @Override
                    public void run() {
                        ConversationManager.getInstance().getConversations(null, 20,
                                isHasLatestMessage, ConversationType.normal, callback, conversationObserver, messageObserver, 0, isSyncData);
                    }
                });
            } else {
                LogUtils.e("not init");
                CTChatLogWriteUtil.logGetConversation(0, false, "not init");
                callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * sync newest order and  show at conversationListActivity
     *
     * @param callback
     */
    public void refreshConversationAndMessages(final CTChatResultCallBack callback) {
        // Calls ConversationManager.refreshConversationAndMessages on the conversation worker with
        // both observers. The guard and the null-callback handling match getConversations.
        if (callback == null) {
            CTChatLogWriteUtil.logGetConversation(0, false, "call back is null");
        } else {
            if (CommonUtil.isLogin() && isInited()) {
                ThreadUtils.getCovWork(new Runnable() {
                    @Override
                    public void run() {
                        ConversationManager.getInstance().refreshConversationAndMessages(conversationObserver, messageObserver, callback);
                    }
                });
            } else {
                LogUtils.e("not init");
                CTChatLogWriteUtil.logGetConversation(0, false, "not init");
                callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * 获取某个类型的信息会话
     *
     * @param conversationType:conversation type
     * @param isHasLatestMessage:true-------最新一条消息，false -----不需要获取
     * @param callback
     */
    public void getConversationsByType(final ConversationType conversationType, final boolean isHasLatestMessage, final boolean isSyncData, final CTChatResultCallBack callback) {
        // Passes 0 where getConversations passes 20, together with the caller's type. A null
        // callback returns silently, and missing init or login gives LOGIN_FAILED.
        if (callback == null) {
            return;
        }
        if (!isInited() || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            return;
        }
        ThreadUtils.getCovWork(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().getConversations(null, 0, isHasLatestMessage, conversationType, callback, conversationObserver, messageObserver, 0, isSyncData);
            }
        });
    }

    /**
     * get order
     *
     * @param conversationType
     * @param partnerId
     * @param callBack
     * @return
     */
    public CTConversationInfo getConversation(ConversationType conversationType, final String partnerId, final CTChatResultCallBack callBack) {
        // Returns the conversation read from the database right after the remote lookup starts, so
        // the return value includes the remote result only if the lookup finished first. The
        // callback gets SUCCESS with null data, or FAILED with the lookup's exception. On success,
        // conversation listeners get the reloaded row.
        if (!isInited() || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
            return null;
        }
        long beginTime = System.currentTimeMillis();
        ConversationManager.getInstance().getConversationInfoByJid(partnerId, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode code, Object data, Exception exception) {
                if (code == ErrorCode.SUCCESS) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                    try {
                        if (conversationObserver == null) {
                            registerConversationObserver();
                        }
                        CTChatClient ctChatClient = CTChatClient.getInstance(bizCode);
                        if (conversationObserver != null) {
                            CTConversationInfo ctConversationInfo = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                            CTChatClient instance = CTChatClient.getInstance(bizCode);
                            conversationObserver.notifyConversation(ctConversationInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e("send message notify conversation state change error; " + e.getMessage());
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, exception);
                    }
                }
            }
        });
        CTConversationInfo conversationInfo = ConversationManager.getInstance().queryConversationFromDB(partnerId);
        CTChatLogWriteUtil.logSDKApiPerformance("getConversation", beginTime, 1);
        return conversationInfo;
    }

    /**
     * get all top messages
     *
     * @return : order list
     */
    public List<CTConversationInfo> getAllTopConversations() {
        // A direct database read with no init or login check.
        return CTChatConversationDbStore.instance().getAllTopConversations();
    }

    /**
     * load orders
     *
     * @param type:order type
     * @param isSort  需要最近一条消息 true
     * @param count
     * @param timestamp
     * @param callback
     */
    public void loadConversations(final ConversationType type, final boolean isSort, final int count, final String timestamp, final boolean isSyncData, final CTChatResultCallBack callback) {
        // Passes timestamp, count, isSort, type and isSyncData through to ConversationManager on
        // the conversation worker, with the same guard as getConversations.
        if (callback != null) {
            if (isInited() && CommonUtil.isLogin()) {
                ThreadUtils.getCovWork(new Runnable() {
                    @Override
                    public void run() {
                        ConversationManager.getInstance().getConversations(timestamp, count, isSort, type, callback, conversationObserver, messageObserver, 0, isSyncData);
                    }
                });
            } else {
                LogUtils.e("not init or not login");
                CTChatLogWriteUtil.logGetConversation(0, false, "not init");
                callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * get unread message num
     *
     * @param callBack
     */
    public void getAllUnreadMessageCount(final CTChatResultCallBack callBack) {
        // Counts on a worker thread. Because of the finally block, the callback gets SUCCESS in
        // every case: if the query throws, the count stays 0 and the exception still ends the
        // worker task after the callback.
        if (callBack != null) {
            if (isInited() && CommonUtil.isLogin()) {
                final long beginTime = System.currentTimeMillis();
                ThreadUtils.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        int unReadCount = 0;
                        try {
                            unReadCount = CTChatMessageDbStore.instance().unReadCountForAllConversation();
                        } finally {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, unReadCount, null);
                            CTChatLogWriteUtil.logApiAllUnreadMessageCount(0, true);
                            CTChatLogWriteUtil.logSDKApiPerformance("getAllUnreadMessageCount", beginTime, 1);
                        }
                    }
                });
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
                CTChatLogWriteUtil.logApiAllUnreadMessageCount(0, false);
            }
        }
    }

    /**
     * get unread message num of unblocked conversations
     *
     * @param callBack
     */
    public void getAllUnreadMessageCountForUnblockConv(final CTChatResultCallBack callBack, final String curConversationId, final int limit) {
        // Same pattern, with curConversationId and limit handed to the store's count for unblocked
        // conversations.
        if (callBack != null) {
            if (isInited() && CommonUtil.isLogin()) {
                final long beginTime = System.currentTimeMillis();
                ThreadUtils.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        int unReadCount = 0;
                        try {
                            unReadCount = CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(curConversationId, limit);
                        } finally {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, unReadCount, null);
                            CTChatLogWriteUtil.logApiAllUnreadMessageCountForUnblockConv(0, true);
                            CTChatLogWriteUtil.logSDKApiPerformance("getAllUnreadMessageCountForUnblockConv", beginTime, 1);
                        }
                    }
                });
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
                CTChatLogWriteUtil.logApiAllUnreadMessageCountForUnblockConv(0, false);
            }
        }
    }

    /**
     * Synchronous, with no init check. An empty id returns 0 without a query.
     */
    public int getUnreadMessageCountByConversationId(String conversationId) {
        int unreadCount = 0;
        if (!TextUtils.isEmpty(conversationId)) {
            unreadCount = CTChatMessageDbStore.instance().unReadCountMessageForConversation(conversationId);
        }
        return unreadCount;
    }

    /**
     * Synchronous and unguarded; the count is logged before it is returned.
     */
    public int getAllUnreadMessageCount() {
        int count = CTChatMessageDbStore.instance().unReadCountForAllConversation();
        CTChatLogWriteUtil.logApiAllUnreadMessageCount(count, true);
        return count;
    }

    /**
     * get order counts
     *
     * @return
     */
    public int getConversationCount() {
        // A synchronous database count with no init check.
        int con = CTChatConversationDbStore.instance().queryConversationCountByOwnerId();
        return con;
    }

    /**
     * get count of all history messages
     *
     * @return messages count
     */
    public int getTotalMessageCount() {
        return CTChatMessageDbStore.instance().allMessagsCountForAllConversation();
    }

    /**
     * @param conversationType @see ConversationType
     * @param partnerId
     * @param callBack
     */
    public void getUnreadMessageCount(ConversationType conversationType, final String partnerId, final CTChatResultCallBack callBack) {
        // An empty partner id gives FAILED with 0. Otherwise the count runs on a worker, and the
        // finally block reports SUCCESS even when the query throws, with 0 in that case.
        if (callBack != null) {
            if (isInited() && CommonUtil.isLogin()) {
                if (TextUtils.isEmpty(partnerId)) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, 0, new CTChatMessageException("partnerId is null"));
                } else {
                    final long beginTime = System.currentTimeMillis();
                    ThreadUtils.threadWork(new Runnable() {
                        @Override
                        public void run() {
                            int unreadCount = 0;
                            try {
                                unreadCount = CTChatMessageDbStore.instance().unReadCountMessageForConversation(partnerId);
                            } finally {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, unreadCount, null);
                                CTChatLogWriteUtil.logSDKApiPerformance("getUnreadMessageCount", beginTime, 1);
                            }
                        }
                    });
                }
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, 0, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * Updates the read flags synchronously on the caller's thread. On success the callback gets
     * SUCCESS, and if isSendNotify is set, conversation listeners get the reloaded row with a
     * recomputed unread count. A failed update gives FAILED with no exception.
     */
    public void markMessageAsRead(final ConversationType conversationType, final String partnerId, CTChatResultCallBack callBack, boolean isSendNotify) {
        if (isInited() && CommonUtil.isLogin()) {
            if (TextUtils.isEmpty(partnerId)) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("partnerId is null"));
                }
                return;
            }
            long beginTime = System.currentTimeMillis();
            LogUtil.d("ChatListPresenter", "markMessage on markMessageAsRead");
            if (CTChatMessageDbStore.instance().updateAllMessageReadedForConversation(partnerId, false)) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                    CTChatLogWriteUtil.logSDKApiPerformance("markMessageAsRead", beginTime, 1);
                }
                if (isSendNotify) {
                    try {
                        if (conversationObserver == null)
                            registerConversationObserver();
                        if (conversationObserver != null) {
                            CTConversationInfo conversationInfo = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                            conversationObserver.notifyConversation(conversationInfo);
                        } else {
                            LogUtils.d("markMessageAsRead conversationObserver is null");
                        }
                    } catch (Exception e) {
                        LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
            CTChatLogWriteUtil.logSDKApiPerformance("markMessageAsRead", beginTime, 0);
        } else {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * send read receipt for messages
     *
     * @param partnerId
     * @param callBack
     */
    public void doMessageReadReceipt(ConversationType conversationType, String selfUid, final String partnerId, final CTChatResultCallBack callBack) {
        // Requires a type, selfUid and partnerId. selfUid must equal the logged-in user ignoring
        // case, so "ABC" passes for user "abc". CTChatRequestAPI makes the receipt update and
        // answers the callback.
        if (isInited() && CommonUtil.isLogin()) {
            if (conversationType != null && !TextUtils.isEmpty(selfUid) && !TextUtils.isEmpty(partnerId)) {
                if (!selfUid.equalsIgnoreCase(CommonUtil.getUserId())) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("selfUid is not login user"));
                    }
                    return;
                }
                CTChatRequestAPI.updateMessageReceiptStatus(conversationType, partnerId, true, callBack);
            } else {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                            new CTChatMessageException("params have null,please check:conversationType=" + conversationType + ",selfUid=" + selfUid + ",partnerId=" + partnerId));
                }
            }
        } else {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null, new CTChatMessageException("user info is null,please login"));
            }
        }
    }

    /**
     * delete order
     *
     * @param partnerId
     * @param callBack
     */
    public void deleteConversation(final String partnerId, final CTChatResultCallBack callBack) {
        // An empty partner id throws even without a callback. Missing init or login reports
        // FAILED, but only to a non-null callback. The deletion runs on a worker through
        // ConversationManager, which answers the callback.
        if (TextUtils.isEmpty(partnerId)) {
            CTChatLogWriteUtil.logDeleteConversation("", false);
            throw new IllegalArgumentException("partnerId is empty");
        }
        if (!isInited() || !CommonUtil.isLogin()) {
            if (callBack != null) {
                CTChatLogWriteUtil.logDeleteConversation("", false);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
            }
            return;
        }
        final long beginTime = System.currentTimeMillis();
        ThreadUtils.threadWork(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().deleteConversation(partnerId, callBack);
                CTChatLogWriteUtil.logSDKApiPerformance("deleteConversation", beginTime, 1);
            }
        });
    }

    /**
     * 直接请求数据
     *
     * @param partnerId:订单orderid
     */
    public void pullMessages(final String partnerId) {
        // Throws on an empty id; otherwise it posts to mWorkHandler, so init must have run.
        // Nothing is fetched when the conversation has no local row. Otherwise the latest messages
        // are requested with the row's msgIdSyncAt and both observers.
        if (TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException("partnerId is empty");
        }
        CTChatClient ctChatClient = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
                    if (conversationInfo != null) {
                        MessageSyncByActivityConManager.getInstance().getLatestMessage(conversationInfo, conversationInfo.getMsgIdSyncAt(), messageObserver, conversationObserver);
                    }
                } catch (Exception e) {
                    LogUtils.d("pullMessages error; message = " + e.getMessage());
                }
            }
        });
    }

    /**
     * pull conversation list
     *
     * @param isNotifyNewMessage : true when new message desplay notification needed
     * @param syncDateType       : sync type
     */
    public static void pullConversationInfos(final boolean isNotifyNewMessage, final int syncDateType) {
        // Static and guarded by init and login. On the conversation worker, a sync runs only when
        // ConversationSyncManager.isCanSync allows the type, and a fresh UUID tag links startSync
        // to the following syncLatestActivityConversations. For types 4 to 7 a broadcast is sent
        // at once on the caller's thread, whether or not the worker then syncs.
        if (isInited() && CommonUtil.isLogin()) {
            ThreadUtils.getCovWork(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConversationSyncManager.getIntance();
                        if (ConversationSyncManager.isCanSync(syncDateType)) {
                            String tag = UUID.randomUUID().toString();
                            ConversationSyncManager.getIntance().startSync(tag, syncDateType);
                            ConversationManager.getInstance().syncLatestActivityConversations(conversationObserver, messageObserver, "0", isNotifyNewMessage, syncDateType, null, tag);
                        }
                    } catch (Exception e) {
                        LogUtils.e("getConversationList error; message = " + e.getMessage());
                    }
                }
            });
            if (syncDateType == 4 || syncDateType == 5 || syncDateType == 6 || syncDateType == 7) {
                sendNotifySync();
            }
        }
    }

    /**
     * Broadcasts an Intent that carries only the action "CHAT_NOTIFICATION_SYNC", sent from the
     * stored context.
     */
    private static void sendNotifySync() {
        Intent intent = new Intent();
        intent.setAction("CHAT_NOTIFICATION_SYNC");
        CommonUtil.getContext().sendBroadcast(intent);
    }

    /**
     * get group members in asy
     *
     * @param conversationId : groupid, need implement.
     * @param userId
     * @param callBack
     */
    public void getGroupMemberAsync(final String conversationId, final String userId, final CTChatResultCallBack<CTChatGroupMember> callBack) {
        // With a callback and both ids present, it first starts a group settings refresh with no
        // callback. A stored member is answered at once with SUCCESS. Otherwise members are
        // requested with 1 and 100 and the store is read after that request, giving FAILED if the
        // member is still absent. SUCCESS answers carry an exception object whose message is
        // "success".
        if (callBack != null) {
            if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(userId)) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("params is invalid"));
                    return;
                } else {
                    throw new IllegalArgumentException("params is invalid and callBack is null");
                }
            }
            if (isInited() && CommonUtil.isLogin()) {
                CTChatRequestAPI.getGroupSettingInfo(conversationId, 0, null);
                CTChatGroupMember chatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationId, userId);
                if (chatGroupMember != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatGroupMember, new CTChatMessageException("success"));
                } else {
                    CTChatRequestAPI.getGroupMembersSOA(conversationId, 1, 100, new CTChatResultCallBack<List<CTChatGroupMember>>() {
                        @Override
                        public void onResult(ErrorCode code, List<CTChatGroupMember> data, Exception exception) {
                            if (code == ErrorCode.SUCCESS) {
                                CTChatGroupMember mateInfo = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationId, userId);
                                if (mateInfo != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, mateInfo, new CTChatMessageException("success"));
                                } else {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            } else {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("service failed"));
                            }
                        }
                    });
                }
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
            }
        }
    }

    /**
     * get group members
     *
     * @param conversationId
     * @param count
     * @param callBack
     */
    public void getGroupMembers(final String conversationId, final int count, final CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        // The callback is answered twice: first on the worker with the stored members, then by
        // getGroupMembersSOA with the remote result. count must be above 0.
        if (callBack != null) {
            if (TextUtils.isEmpty(conversationId) || count <= 0) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("params is invalid"));
                    return;
                } else {
                    throw new IllegalArgumentException("params is invalid and callBack is null");
                }
            }
            if (isInited() && CommonUtil.isLogin()) {
                final long beginTime = System.currentTimeMillis();
                CTChatClient ctChatClient = CTChatClient.getInstance(bizCode);
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                CTChatGroupMemberDbStore.instance().allMembersForGroupId(conversationId), new CTChatMessageException("success"));
                        CTChatRequestAPI.getGroupMembersSOA(conversationId, 1, 100, callBack);
                        CTChatLogWriteUtil.logSDKApiPerformance("getGroupMembers", beginTime, 1);
                    }
                });
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
            }
        }
    }

    /**
     * get activity member status
     *
     * @param groupId
     * @param pageSize
     * @param callBack
     */
    public void getActivityGroupMembers(final String groupId, final int pageSize, final CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        // Same two-answer pattern as getGroupMembers, but the local answer comes from
        // activityMembersForGroupId limited by pageSize.
        if (callBack != null) {
            if (TextUtils.isEmpty(groupId) || pageSize <= 0) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("params is invalid"));
                    return;
                } else {
                    throw new IllegalArgumentException("params is invalid and callBack is null");
                }
            }
            if (isInited() && CommonUtil.isLogin()) {
                final long beginTime = System.currentTimeMillis();
                CTChatClient ctChatClient = CTChatClient.getInstance(bizCode);
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId, pageSize), new CTChatMessageException("success"));
                        CTChatRequestAPI.getGroupMembersSOA(groupId, 1, 100, callBack);
                        CTChatLogWriteUtil.logSDKApiPerformance("getGroupMembers", beginTime, 1);
                    }
                });
            } else {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
            }
        }
    }

    /**
     * Synchronous read. Returns null when the id is empty, init or login is missing, or no record
     * exists.
     */
    public CTChatGroupInfo getGroupInfo(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            if (isInited() && CommonUtil.isLogin()) {
                long beginTime = System.currentTimeMillis();
                CTChatGroupInfo ctChatGroupInfo = CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
                CTChatLogWriteUtil.logSDKApiPerformance("getGroupInfo", beginTime, 1);
                if (ctChatGroupInfo != null) {
                    return ctChatGroupInfo;
                }
            }
        }
        return null;
    }

    /**
     * get group info
     *
     * @param groupId
     * @param callBack
     */
    public void getGroupInfo(final String groupId, final CTChatResultCallBack<CTChatGroupInfo> callBack) {
        // Asks the server first. On failure or null data it falls back to the stored record, and
        // answers FAILED only when neither exists. There is no init check, and nothing happens
        // with an empty id or a null callback.
        if (!TextUtils.isEmpty(groupId) && callBack != null) {
            CTChatRequestAPI.getGroupSettingInfo(groupId, 0, new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode code, Object data, Exception exception) {
                    if (code == ErrorCode.SUCCESS && data != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, (CTChatGroupInfo) data, null);
                    } else {
                        CTChatGroupInfo ctChatGroupInfo = CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
                        if (ctChatGroupInfo != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatGroupInfo, null);
                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("getGroupInfo error"));
                        }
                    }
                }
            });
        }
    }

    /**
     * Synchronous. Returns null for an empty id, for missing init or login, or when no member is
     * stored.
     */
    public CTChatGroupMember getGroupMember(String groupId, String userId) {
        CTChatGroupMember ctChatGroupMember = null;
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userId)) {
            if (isInited() && CommonUtil.isLogin()) {
                long beginTime = System.currentTimeMillis();
                ctChatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, userId);
                CTChatLogWriteUtil.logSDKApiPerformance("getGroupMember", beginTime, 1);
            }
        }
        return ctChatGroupMember;
    }

    /**
     * role must be 0 or above. Returns a stored member with that role, or null.
     */
    public CTChatGroupMember getGroupMemberForRole(String groupId, int role) {
        CTChatGroupMember ctChatGroupMember = null;
        if (!TextUtils.isEmpty(groupId) && role >= 0) {
            if (isInited() && CommonUtil.isLogin()) {
                long beginTime = System.currentTimeMillis();
                ctChatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMemberForRole(groupId, role);
                CTChatLogWriteUtil.logSDKApiPerformance("getGroupMember", beginTime, 1);
            }
        }
        return ctChatGroupMember;
    }

    /**
     * Always returns an object. For valid input the id is set, and the name and avatar come from
     * the login info for the current user, from the conversation row for chat, or from the group
     * member row for group_chat. Invalid input returns an empty object.
     */
    public CTChatUserInfo getCTChatUserInfo(String conversationId, String userId, ConversationType
            conversationType) {
        CTChatUserInfo chatUserInfo = new CTChatUserInfo();
        if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(userId) && conversationType != null) {
            chatUserInfo.setUserID(userId);
            if (StringUtil.equalsIgnoreCase(userId, CommonUtil.getUserId())) {
                CTLoginInfo loginInfo = CommonUtil.getCTLoginInfo();
                chatUserInfo.setNick(loginInfo.getNickName());
                chatUserInfo.setPortraitUrl(loginInfo.getAvatar());
            } else if (conversationType == ConversationType.chat) {
                CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(conversationId);
                if (conversationInfo != null) {
                    chatUserInfo.setNick(conversationInfo.getTitle());
                    chatUserInfo.setPortraitUrl(conversationInfo.getAvatarUrl());
                }
            } else if (conversationType == ConversationType.group_chat) {
                CTChatGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationId, userId);
                if (member != null) {
                    chatUserInfo.setNick(member.getNick());
                    chatUserInfo.setPortraitUrl(member.getPortraitUrl());
                }
            }
        }
        return chatUserInfo;
    }

    /**
     * Starts a background partner-info request, then reads the cache. On a cache miss, the current
     * user gets the login info and returns early without a performance log, while others get the
     * title and avatar of the conversation with that id. Returns null only when the id is empty or
     * init or login is missing.
     */
    public CTChatUserInfo getUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId) && isInited() && CommonUtil.isLogin()) {
            long beginTime = System.currentTimeMillis();
            CTChatRequestAPI.requestPartnerInfo("chat", userId, null);
            CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(userId);
            if (chatUserInfo == null) {
                chatUserInfo = new CTChatUserInfo();
                chatUserInfo.setUserID(userId);
                if (StringUtil.equalsIgnoreCase(userId, CommonUtil.getUserId())) {
                    CTLoginInfo loginInfo = CommonUtil.getCTLoginInfo();
                    chatUserInfo.setNick(loginInfo.getNickName());
                    chatUserInfo.setPortraitUrl(loginInfo.getAvatar());
                    return chatUserInfo;
                } else {
                    CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(userId);
                    if (conversationInfo != null) {
                        chatUserInfo.setNick(conversationInfo.getTitle());
                        chatUserInfo.setPortraitUrl(conversationInfo.getAvatarUrl());
                    }
                }
            }
            CTChatLogWriteUtil.logSDKApiPerformance("getUserInfo", beginTime, 1);
            if (chatUserInfo != null) {
                return chatUserInfo;
            }
        }
        return null;
    }

    /**
     * Without needUpdate, a cached user is returned at once. Otherwise, or on a cache miss, the
     * partner info is requested and the cache is read in the callback whatever the result code, so
     * a failed request still answers SUCCESS when an older record exists.
     */
    public void getUserInfo(final String userId, boolean needUpdate, final CTChatResultCallBack<CTChatUserInfo> callBack) {
        if (!TextUtils.isEmpty(userId) && callBack != null) {
            LogUtil.d("refreshTitle", "client getUserInfo");
            if (!needUpdate) {
                CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(userId);
                if (chatUserInfo != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatUserInfo, null);
                    return;
                }
            }
            CTChatRequestAPI.requestPartnerInfo("chat", userId, new CTChatResultCallBack<Object>() {
                @Override
                public void onResult(ErrorCode code, Object data, Exception exception) {
                    LogUtil.d("refreshTitle", "client getUserInfo Result");
                    CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(userId);
                    if (chatUserInfo != null) {
                        LogUtil.d("refreshTitle", "client getUserInfo Result Success");
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatUserInfo, null);
                    } else {
                        LogUtil.d("refreshTitle", "client getUserInfo Result Fail");
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            });
        }
    }

    /**
     * Writes the record and returns the store's result; null input returns false.
     */
    public boolean setUserInfo(CTChatUserInfo userInfo) {
        boolean result = false;
        if (userInfo != null) {
            long beginTime = System.currentTimeMillis();
            CTChatLogWriteUtil.logSDKApiPerformance("setUserInfo", beginTime, 1);
            if (userInfo != null) {
                result = CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
            }
        }
        return result;
    }

    /**
     * update member info
     *
     * @param conversationId : group id
     * @param userId         ; user id
     * @param nick           : nickname
     * @param callBack
     */
    public void updateGroupMemberNick(final String conversationId, final String userId, final String nick, final CTChatResultCallBack callBack) {
        // An empty id or nick, or a null callback, throws. The request is posted to mWorkHandler;
        // without init or login the callback gets FAILED at once.
        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(nick) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (isInited() && CommonUtil.isLogin()) {
            CTChatClient ctChatClient = CTChatClient.getInstance(bizCode);
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTChatRequestAPI.updateGroupMemberNick(conversationId, userId, nick, callBack);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
            }
        }
    }

    /**
     * True only for a stored member with kick state 1. SYS_MUC_KICK sets state 2, so a kicked
     * member reads as not in the group. There is no init check.
     */
    public boolean isInGroup(String conversationId, String userId) {
        long beginTime = System.currentTimeMillis();
        CTChatGroupMember ctChatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationId, userId);
        CTChatLogWriteUtil.logSDKApiPerformance("isInGroup", beginTime, 1);
        if (ctChatGroupMember != null && ctChatGroupMember.getKickState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Throws on an empty id or a null callback. After the server accepts the quit, the local
     * messages, group info and own member row are deleted first, then the remote conversation, and
     * finally the local row. Each failing stage gives FAILED with its own message and tells
     * deletion listeners FAILED, while data already deleted stays deleted.
     */
    public void quitGroup(final String conversationId, final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(conversationId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (isInited() && CommonUtil.isLogin()) {
            final long beginTime = System.currentTimeMillis();
            ThreadUtils.threadWork(new Runnable() {
                @Override
                public void run() {
                    CTChatRequestAPI.quitGroup(conversationId, new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode code, Object data, Exception exception) {
                            if (code == ErrorCode.SUCCESS) {
                                CTChatMessageDbStore.instance().deleteAllMessagesForConversation(conversationId);
                                CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(conversationId);
                                CTChatGroupMemberDbStore.instance().deleteMemberForGroupId(conversationId, CommonUtil.getUserId());
                                if (ConversationManager.getInstance().delRemoteConversationFromNetSync(conversationId)) {
                                    if (CTChatConversationDbStore.instance().deleteConversationForId(conversationId)) {
                                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                                        notifyDeleteConversation(conversationId, ErrorCode.SUCCESS);
                                    } else {
                                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("delete local conversation fail"));
                                        notifyDeleteConversation(conversationId, ErrorCode.FAILED);
                                    }
                                } else {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("delete server conversation fail"));
                                    notifyDeleteConversation(conversationId, ErrorCode.FAILED);
                                }
                            } else {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("quit group fail"));
                                notifyDeleteConversation(conversationId, ErrorCode.FAILED);
                            }
                            CTChatLogWriteUtil.logSDKApiPerformance("quitGroup", beginTime, 1);
                        }
                    });
                }
            });
        } else {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
        }
    }

    /**
     * Calls each registered deletion listener in registration order with the id and the result;
     * does nothing when none were ever added.
     */
    private void notifyDeleteConversation(String conversationId, CTChatResultCallBack.ErrorCode code) {
        if (conversationDeletedListeners == null) {
            return;
        }
        for (OnConversationDeletedListener listener : conversationDeletedListeners) {
            listener.onDeleted(conversationId, code);
        }
    }

    public void removeGroupMember(String groupId, String userId, CTChatResultCallBack callBack) {
    }

    /**
     * mute all
     *
     * @param conversationId
     * @param isMute
     * @param callBack
     */
    public void muteGroup(final String conversationId, final boolean isMute, final CTChatResultCallBack callBack) {
        // Throws on an empty id or a null callback. After the server succeeds, the local block
        // flag is set, the callback gets SUCCESS, and conversation listeners get the row with
        // isBlock set to isMute. Errors while notifying are only logged.
        if (TextUtils.isEmpty(conversationId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (isInited() && CommonUtil.isLogin()) {
            final long beginTime = System.currentTimeMillis();
            ThreadUtils.threadWork(new Runnable() {
                @Override
                public void run() {
                    CTChatRequestAPI.muteGroup(conversationId, isMute, new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode code, Object data, Exception exception) {
                            if (code == ErrorCode.SUCCESS) {
                                CTChatConversationDbStore.instance().updateBlockForConversationId(conversationId, isMute);
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                                try {
                                    if (conversationObserver == null) {
                                        registerConversationObserver();
                                    }
                                    if (conversationObserver != null) {
                                        CTConversationInfo conversationInfo = ConversationManager.getInstance().getConversationByPartnerId(conversationId, false);
                                        conversationInfo.setIsBlock(isMute);
                                        conversationObserver.notifyConversation(conversationInfo);
                                    } else {
                                        LogUtils.d("muteGroup conversationObserver is null");
                                    }
                                } catch (Exception e) {
                                    LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                                }
                            } else {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, exception);
                            }
                            CTChatLogWriteUtil.logSDKApiPerformance("muteGroup", beginTime, 1);
                        }
                    });
                }
            });
        } else {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
        }
    }

    /**
     * if order is not group order ,using this API to notify the blocking status
     *
     * @param partnerId
     * @param isMute
     * @param callBack
     */
    public void mutePrivate(final String partnerId, final boolean isMute, final CTChatResultCallBack callBack) {
        // Same flow as muteGroup for a one-to-one conversation. A server failure gives FAILED with
        // no exception.
        if (TextUtils.isEmpty(partnerId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (isInited() && CommonUtil.isLogin()) {
            final long beginTime = System.currentTimeMillis();
            ThreadUtils.threadWork(new Runnable() {

                @Override
                public void run() {
                    CTChatRequestAPI.mutePrivate(partnerId, isMute, new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode code, Object data, Exception exception) {
                            if (ErrorCode.SUCCESS == code) {
                                CTChatConversationDbStore.instance().updateBlockForConversationId(partnerId, isMute);
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                                try {
                                    if (conversationObserver == null) {
                                        registerConversationObserver();
                                    }
                                    if (conversationObserver != null) {
                                        CTConversationInfo conversationInfo = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                                        conversationInfo.setIsBlock(isMute);
                                        conversationObserver.notifyConversation(conversationInfo);
                                    } else {
                                        LogUtils.d("mutePrivate conversationObserver is null");
                                    }
                                } catch (Exception e) {
                                    LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                                }
                            } else {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                            }
                            CTChatLogWriteUtil.logSDKApiPerformance("mutePrivate", beginTime, 1);
                        }
                    });
                }
            });
        } else {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("not init or not login"));
        }
    }

    /**
     * Checks the arguments and delegates, with no init or login check.
     */
    public void createMessageThread(CTChatThreadInfo threadInfo, CTChatResultCallBack<CTChatThreadInfo> callBack) throws Exception {
        if (threadInfo == null || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        CTChatRequestAPI.createMessageThread(threadInfo, callBack);
    }

    /**
     * request message thread info
     *
     * @param threadId
     * @param callBack
     * @throws Exception
     */
    public static void requestMessageThreadInfo(String threadId, CTChatResultCallBack<CTChatThreadInfo> callBack) throws Exception {
        // Static, so it can be called without an instance; it checks the arguments the same way,
        // then delegates.
        if (TextUtils.isEmpty(threadId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        CTChatRequestAPI.requestMessageThreadInfo(threadId, callBack);
    }

    /**
     * get newest thread at order messages
     *
     * @param partnerId
     * @param callBack
     * @throws Exception
     */
    public void getLatestMessageThreadInfoForConversation(String partnerId, CTChatResultCallBack<CTChatThreadInfo> callBack) throws Exception {
        // Uses the thread id of the newest stored message. With no message or an empty thread id
        // the callback gets FAILED directly, so the callback must be non-null.
        if (TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException("conversationId is null");
        }
        CTChatMessage chatMessage = CTChatMessageDbStore.instance().latestMessageForConversation(partnerId);
        if (chatMessage != null && !TextUtils.isEmpty(chatMessage.getThreadId())) {
            requestMessageThreadInfo(chatMessage.getThreadId(), callBack);
        } else {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
        }
    }

    /**
     * Writes only when the message has a usable id, meaning a local id or server id that is
     * neither empty nor "-1". For example, local "-1" with server "42" is written, while "-1" for
     * both is skipped.
     */
    public static void updateCTChatMessage(CTChatMessage message) {
        if (message != null) {
            long beginTime = System.currentTimeMillis();
            String localId = message.getLocalId();
            String mid = message.getMessageId();
            if ((!TextUtils.isEmpty(localId) && !"-1".equalsIgnoreCase(localId)) || (!TextUtils.isEmpty(mid) && !"-1".equalsIgnoreCase(mid))) {
                CTChatMessageDbStore.instance().insertMessage(message);
            }
            CTChatLogWriteUtil.logSDKApiPerformance("updateCTChatMessage", beginTime, 1);
        }
    }

    /**
     * delete message with message id
     *
     * @param message
     */
    public static boolean deleteMessage(CTChatMessage message) {
        // Deletes by server id unless it is "-1", in which case it deletes by local id, and
        // returns that local result. A message at or after the conversation's last activity time
        // moves that time back to the newest remaining message's sent time; with no message left,
        // it stays. The server delete runs only for a real server id, with "chat" for chat and
        // "groupchat" for any other type.
        if (message == null) {
            LogUtils.w("deleteMessage chatmessage is null");
            return false;
        }
        if (isInited() && CommonUtil.isLogin()) {
            String messageId = message.getMessageId();
            String localId = message.getLocalId();
            boolean result;
            if (!"-1".equalsIgnoreCase(messageId)) {
                result = CTChatMessageDbStore.instance().deleteMessageWithMessageId(messageId);
            } else {
                result = CTChatMessageDbStore.instance().deleteMessageWithLocalId(localId);
            }
            String type = "groupchat";
            if (message.getConversationType() == ConversationType.group_chat) {
                type = "groupchat";
            } else if (message.getConversationType() == ConversationType.chat) {
                type = "chat";
            }
            String partnerId = message.getPartnerJId();
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
            // refresh the conversation's last activity time if the latest message was deleted
            if (conversationInfo != null) {
                String activityTime = conversationInfo.getLastActivityTime();
                if (!TextUtils.isEmpty(activityTime)) {
                    // A non-numeric stored activity time makes parseLong throw out of this method.
                    long activityTimeLong = Long.parseLong(activityTime);
                    long messageTime = message.getSentTime();
                    if (messageTime >= activityTimeLong) {
                        CTChatMessage latestMessage = CTChatMessageDbStore.instance().latestMessageForConversation(partnerId);
                        if (latestMessage != null) {
                            String time = latestMessage.getSentTime() + "";
                            if (!TextUtils.isEmpty(time)) {
                                CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(partnerId, latestMessage.getSentTime() + "");
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(messageId) && !"-1".equals(messageId)) {
                CTChatRequestAPI.deleteMessage(messageId, type);
            }
            return result;
        } else {
            LogUtils.w("not init or not login");
            return false;
        }
    }

    /**
     * Marks the message as played in its conversation when init and login are present. The return
     * value is false on every path.
     */
    public static boolean markMessageAsPlay(CTChatMessage message) {
        if (message == null) {
            LogUtils.w("markMessageAsPlay chatmessage is null");
        } else {
            if (isInited() && CommonUtil.isLogin()) {
                String messageId = message.getMessageId();
                CTChatMessageDbStore.instance().updateMesssageExtendStatusForConversationAndMsgId(message.getPartnerJId(), messageId, MessagePlayStatus.PLAY.getValue());
            } else {
                LogUtils.w("not init or not login");
            }
        }
        return false;
    }

    /**
     * 推送消息进入时处理
     *
     * @param message     message
     * @param needPresent false---不需要 true--需要
     */
    static void doReceiveCTChatMessage(final CTChatMessage message, boolean needPresent) {
        // needPresent decides only whether the message is stored and passed to message listeners;
        // the MessageCenter.notifyMessage call and the conversation update run in both cases. That
        // call gets the partner id's hashCode, so all messages from one partner pass the same
        // number.
        if (needPresent) {
            CTChatMessageDbStore.instance().insertMessage(message);
            messageObserver.notifyMessage(message);
        }
        //notify conversation state change
        CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
        if (message != null) {
            MessageCenter.notifyMessage(CommonUtil.getContext(), message.getPartnerJId().hashCode(), true, ctConversationInfo != null ? ctConversationInfo.getIsBlock() : false, message);
        }
        // An existing conversation is updated from the message; an unknown partner gets a new row
        // built from it.
        if (ctConversationInfo != null) {
            updateConversationInfo(message, ctConversationInfo);
        } else {
            insertConversationInfoByMessage(message);
        }
    }

    /**
     * A CTChatCustomSysMessage is marked read, and it is shown only when isPresent() is true and
     * its action is not "NBZ03". Any other content is cast to CTChatSysMessage, and its type
     * selects one branch below. Types not listed change nothing, just like the explicitly ignored
     * ones.
     */
    static void doReceiveSysMessage(CTChatMessage message) {
        final CTChatMessageContent content = message.getContent();
        if (content instanceof CTChatCustomSysMessage) {
            message.setReceivedStatus(MessageReceivedStatus.READ);
            CTChatCustomSysMessage content1 = (CTChatCustomSysMessage) content;
            boolean presentable = content1.isPresent() && !TextUtils.equals("NBZ03", content1.getAction());
            doReceiveCTChatMessage(message, presentable);
            return;
        }
        CTChatSysMessage message1 = (CTChatSysMessage) message.getContent();
        SysMessageType type = message1.getType();
        if (type == SysMessageType.SYS_GROUP_MEMBER_MODIFY || type == SysMessageType.SYS_MUC_QUIT
                || type == SysMessageType.SYS_OFFSITE_LOGIN || type == SysMessageType.SYS_TIME_DEFAULT) {
            // these system messages are ignored
        } else if (type == SysMessageType.SYS_GROUP_INFO_CONFIG) {
            // A group settings change refreshes the partner info; on SUCCESS with a conversation
            // object, listeners get that object.
            CTChatRequestAPI.requestPartnerInfo("groupchat", message.getPartnerJId(), new CTChatResultCallBack<Object>() {
                @Override
                public void onResult(ErrorCode code, Object data, Exception exception) {
                    LogUtils.d("requestPartnerInfo--onResult--");
                    if (code == ErrorCode.SUCCESS && data instanceof CTConversationInfo) {
                        CTConversationInfo conversationInfo = (CTConversationInfo) data;
                        LogUtils.d("requestPartnerInfo--SUCCESS--" + conversationInfo.getAvatarUrl());
                        conversationObserver.notifyConversation(conversationInfo);
                    }
                }
            });
        } else if (type == SysMessageType.SYS_MUC_INVITE) {
            // The invite body is a JSON array. The loop stops at the entry whose user equals the
            // sender; with no match, the values of the last entry are used. For example, with
            // entries A, B, C and sender B, B's gname, gtype and butype are used; gtype defaults
            // to "1000".
            String InviteSendToUser = message.getSenderJId();
            String gname = null, gtype = "1000", buType = "";
            try {
                JSONArray jsonArray = new JSONArray(message1.getContent());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    gname = object.optString("gname", null);
                    gtype = object.optString("gtype", "1000");
                    buType = object.optString("butype", "");
                    String user = object.optString("user", null);
                    if (!TextUtils.isEmpty(InviteSendToUser) && !TextUtils.isEmpty(user) && InviteSendToUser.equalsIgnoreCase(user)) {
                        break;
                    }
                }
                // The group record is created or updated with the id, type, name and an extend
                // JSON holding butype, then stored.
                GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
                if (groupinfo == null) {
                    groupinfo = new GroupInfo();
                }
                groupinfo.setConversationID(message.getPartnerJId());
                groupinfo.setGroupType(gtype);
                groupinfo.setGroupName(gname);
                JSONObject extObject = new JSONObject();
                extObject.put("butype", buType);
                groupinfo.setExtend(extObject.toString());
                CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupinfo);
                // The message text becomes the default extend. The message is stored and shown
                // only when that text is non-empty, and the group settings are refreshed
                // afterwards.
                String tips = message1.getDefaultExtend();
                message1.setContent(message1.getDefaultExtend());
                doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
                CTChatRequestAPI.getGroupSettingInfo(message.getPartnerJId(), 0, null);
            } catch (Exception e) {
                CTChatLogWriteUtil.logExceptionMessage(e, "Invite");
                LogUtils.e("Invite error; message = " + e.getMessage());
            }

        } else if (type == SysMessageType.SYS_MUC_DIMISS) {
            // Dismissal deletes the stored group member rows for the group; the message follows
            // the same tips rule as an invite.
            CTChatGroupMemberDbStore.instance().deleteInfoForGroupId(message.getPartnerJId());
            String tips = message1.getDefaultExtend();
            message1.setContent(message1.getDefaultExtend());
            doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
        } else if (type == SysMessageType.SYS_MUC_KICK) {
            // The kick message's content is the removed user's id. That member's kick state
            // becomes 2, which isInGroup reads as not in the group.
            String toUid = message1.getContent();
            String gid = message.getPartnerJId();
            CTChatGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, toUid);
            if (groupMember != null) {
                groupMember.setKickState(2);
                CTChatGroupMemberDbStore.instance().insertGroupMember(groupMember);
            }
            String tips = message1.getDefaultExtend();
            message1.setContent(message1.getDefaultExtend());
            doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
        } else if (type == SysMessageType.SYS_MAM_READ || type == SysMessageType.SYS_MUC_READ) {
            // multidevice messages flush status--messages
            CTChatMessageDbStore.instance().markReadFlag(message.getPartnerJId(), message.getMessageId(), 1);
            // After the read flag is set, listeners get the reloaded row, and ConversationObserver
            // recounts the unread messages from the database.
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
            conversationObserver.notifyConversation(conversationInfo);
        }
    }

    /**
     * Moves the last activity time to the message's received time. For group chats, a non-empty
     * stored group name and avatar replace the row's title and avatar. The row is then written and
     * listeners are notified.
     */
    private static void updateConversationInfo(CTChatMessage message,
                                               CTConversationInfo conversationInfo) {
        conversationInfo.setLastActivityTime(message.getReceivedTime() + "");
        if (message.getConversationType() == ConversationType.group_chat) {
            GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
            if (groupinfo != null) {
                String groupName = groupinfo.getGroupName();
                String groupAvatar = groupinfo.getGroupAvatar();
                if (!TextUtils.isEmpty(groupName)) {
                    conversationInfo.setTitle(groupinfo.getGroupName());
                }
                if (!TextUtils.isEmpty(groupAvatar)) {
                    conversationInfo.setAvatarUrl(groupinfo.getGroupAvatar());
                }
            }
        }

        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
        conversationObserver.notifyConversation(conversationInfo);
    }

    /**
     * Builds a new row from an incoming message: the owner is the message's sender, the biz type
     * comes from the message with 1000 as fallback, and the create time is "0". Group rows start
     * blocked, take their title and avatar from stored group info, and switch the biz type to the
     * group type with fallback 0. Chat rows take the title and avatar from the cached user.
     */
    private static void insertConversationInfoByMessage(CTChatMessage message) {
        final CTConversationInfo conversationInfo = new CTConversationInfo();
        conversationInfo.setOwnerId(message.getSenderJId());
        conversationInfo.setPartnerId(message.getPartnerJId());
        String type = "normal";
        int bizType = StringUtils.toInt(message.getBizType(), 1000);
        if (message.getConversationType() == ConversationType.group_chat) {
            conversationInfo.setIsBlock(true); //set default
            type = "groupchat";
            GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
            if (groupinfo != null) {
                String groupName = groupinfo.getGroupName();
                if (TextUtils.isEmpty(groupName)) {
                    // An empty group name falls back to CommonUtil.encryptUID of the group id,
                    // like the nick fallback for chat rows below.
                    groupName = CommonUtil.encryptUID(message.getPartnerJId());
                }
                conversationInfo.setTitle(groupName);
                String groupAvatar = groupinfo.getGroupAvatar();
                if (!TextUtils.isEmpty(groupAvatar)) {
                    conversationInfo.setAvatarUrl(groupAvatar);
                }

                bizType = StringUtils.toInt(groupinfo.getGroupType(), 0);
            }
        } else if (message.getConversationType() == ConversationType.chat) {
            type = "chat";
            CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
            if (chatUserInfo != null) {
                String nick = chatUserInfo.getNick();
                if (TextUtils.isEmpty(nick)) {
                    nick = CommonUtil.encryptUID(message.getPartnerJId());
                }
                conversationInfo.setTitle(nick);
                String avatarUrl = chatUserInfo.getPortraitUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    conversationInfo.setAvatarUrl(avatarUrl);
                }

            }
            conversationInfo.setIsBlock(false); //not group ChatConversation
        } else {
            conversationInfo.setIsBlock(false); //not groupConversation
        }
        conversationInfo.setType(type);
        conversationInfo.setBizType(bizType);
        conversationInfo.setCreateTime("0");
        conversationInfo.setLastActivityTime(message.getReceivedTime() + "");

        // After the row is stored, partner info is requested. Listeners get the server's
        // conversation on success, or the row built here otherwise.
        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
        final CTConversationInfo tempConversatonInfo = conversationInfo;
        CTChatRequestAPI.requestPartnerInfo(type, message.getPartnerJId(), new CTChatResultCallBack<Object>() {
            @Override
            public void onResult(ErrorCode code, Object data, Exception exception) {
                if (code == ErrorCode.SUCCESS && data instanceof CTConversationInfo) {
                    CTConversationInfo conversationInfo = (CTConversationInfo) data;
                    conversationObserver.notifyConversation(conversationInfo);
                } else {
                    if (tempConversatonInfo != null) {
                        conversationObserver.notifyConversation(tempConversatonInfo);
                    }
                }
            }
        });
    }

    /**
     * Returns false only for a CTChatCustomSysMessage whose isPresent() is false. Every other
     * message, including one with null content, is stored.
     */
    private static boolean isMessageNeedInsert(CTChatMessage message) {
        if (message.getContent() != null && message.getContent() instanceof CTChatCustomSysMessage) {
            return ((CTChatCustomSysMessage) message.getContent()).isPresent();
        }
        return true;
    }

    /**
     * Checks the init flag only; login is checked separately through CommonUtil.isLogin().
     */
    public static boolean isInited() {
        return isInited;
    }

    /**
     * Returns the flag as it was on entry. With flag true and no init yet, it runs init again on
     * the stored context and logs a metric, but still returns false. The first send after init was
     * dropped therefore fails, while the next one sees true.
     */
    private static boolean isInited(boolean flag) {
        boolean result = isInited;
        if (!isInited && flag) {
            if (CommonUtil.getContext() != null) {
                init(CommonUtil.getContext());
                CtripActionLogUtil.logMetrics("o_im_reInit", 0.0, null);
            }
        }
        return result;
    }

    /**
     * delete local order and related data
     *
     * @param conversationId
     */
    public void deleteConversationLocalData(String conversationId) {
        // Deletes the local row and messages with no init check and no server call. It then
        // reports SUCCESS to deletion listeners whatever the store returned.
        CTChatConversationDbStore.instance().deleteConversationForId(conversationId);
        CTChatMessageDbStore.instance().deleteAllMessagesForConversation(conversationId);
        notifyDeleteConversation(conversationId, CTChatResultCallBack.ErrorCode.SUCCESS);
    }

    /**
     * input status aidl
     */
    public static class CTChatInputStatusObserver extends IChatInputStatus.Stub {
        /**
         * Looks up the lower-cased partner id, then the default key. Each listener gets the status
         * and the lower-cased id.
         */
        @Override
        public void receiveTypingMessage(int status, String partnerJId) {
            LogUtils.d("CTChatInputStatusObserver; status = " + status + " partnerJId = " + partnerJId);
            if (singleChatMessageListenerMap != null) {
                if (!TextUtils.isEmpty(partnerJId)) {
                    partnerJId = partnerJId.toLowerCase();
                }
                if (singleChatMessageListenerMap.containsKey(partnerJId) && singleChatMessageListenerMap.get(partnerJId) != null) {
                    singleChatMessageListenerMap.get(partnerJId).onReceiveTypingMessage(status, partnerJId);
                }
                if (singleChatMessageListenerMap.containsKey(DEFAULT_LISTENER_KEY) && singleChatMessageListenerMap.get(DEFAULT_LISTENER_KEY) != null) {
                    singleChatMessageListenerMap.get(DEFAULT_LISTENER_KEY).onReceiveTypingMessage(status, partnerJId);
                }
            }
        }
    }

    /**
     * Sync aidl
     */
    static class CTChatSyncObserver extends ICTChatSyncListener.Stub {

        /**
         * Pulls conversations with the sync type from the service; types 4 to 7 also send the sync
         * broadcast.
         */
        @Override
        public void notifySync(int syncType) throws RemoteException {
            LogUtils.d("sync start sync ---------------------");
            pullConversationInfos(true, syncType);
        }
    }

    /**
     * MessageObserver
     */
    public static class MessageObserver implements IChatMessageObserver {
        /**
         * Wraps the message in a one-element list and gives that same list to the partner listener
         * and then to the default listener. The log line calls getContent().toString(), so the
         * content must be non-null.
         */
        @Override
        public void notifyMessage(CTChatMessage message) {
            LogUtils.d("notifyMessage; message = " + message.getContent().toString());
            if (receiveMessageMap != null) {
                List<CTChatMessage> list = new ArrayList<>();
                list.add(message);
                String partnerId = message.getPartnerJId();
                if (!TextUtils.isEmpty(partnerId)) {
                    partnerId = partnerId.toLowerCase();
                }
                if (receiveMessageMap.containsKey(partnerId) && receiveMessageMap.get(partnerId) != null) {
                    receiveMessageMap.get(partnerId).onReceived(list);
                }
                if (receiveMessageMap.containsKey(DEFAULT_LISTENER_KEY) && receiveMessageMap.get(DEFAULT_LISTENER_KEY) != null) {
                    receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(list);
                }
            }
        }

        /**
         * Routes the whole list by the first message's partner, so a list is expected to hold a
         * single conversation. An empty or null list is dropped.
         */
        @Override
        public void notifyMessageList(List<CTChatMessage> messageList) {
            if (receiveMessageMap != null) {
                if (messageList == null || messageList.size() <= 0) {
                    return;
                }
                String partnerId = messageList.get(0).getPartnerJId();
                if (!TextUtils.isEmpty(partnerId)) {
                    partnerId = partnerId.toLowerCase();
                }
                if (receiveMessageMap.containsKey(partnerId) && receiveMessageMap.get(partnerId) != null) {
                    receiveMessageMap.get(partnerId).onReceived(messageList);
                }
                if (receiveMessageMap.containsKey(DEFAULT_LISTENER_KEY) && receiveMessageMap.get(DEFAULT_LISTENER_KEY) != null) {
                    receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(messageList);
                }
            }
        }
    }

    /**
     * Tcp receive message aidl
     */
    static class DeliveryReceiptObserver extends IDeliveryReceipt.Stub {
        /**
         * With isABHttpTest off, the message is stored if needed. An ERROR ack resends the message
         * through CTChatMessageManager with the parked callback, and if that throws, the callback
         * gets the error status. Any other status goes straight to the callback. The entry is
         * removed in every case, so each callback serves one ack.
         */
        @Override
        public void sendMessageAck(CTChatMessage message) {
            if (!isABHttpTest) {
                String localId = message.getLocalId();
                if (isMessageNeedInsert(message)) {
                    CTChatMessageDbStore.instance().insertMessage(message);
                }
                if (message.getSendStatus() == MessageSendStatus.ERROR) {
                    if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                        CTChatSendMessageCallBack callBack = sendMessageCallBackMap.get(localId);
                        try {
                            CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, callBack);
                            sendMessageCallBackMap.remove(localId);
                        } catch (Exception e) {
                            callBack.onSent(message, message.getSendStatus(), null);
                            sendMessageCallBackMap.remove(localId);
                        }
                    }
                } else {
                    if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                        sendMessageCallBackMap.get(localId).onSent(message, message.getSendStatus(), null);
                        sendMessageCallBackMap.remove(localId);
                    }
                }
            } else {
                // With isABHttpTest on, an ERROR is logged as a TCP send failure and reported to
                // the callback without a resend.
                if (message.getSendStatus() == MessageSendStatus.ERROR) {  //TCP log
                    Map<String, String> tempSend = new HashMap<>();
                    tempSend.put("msgId", message.getLocalId());
                    tempSend.put("bizType", message.getBizType());
                    tempSend.put("sendType", "tcp");
                    tempSend.put("msgFrom", message.getSenderJId());
                    tempSend.put("msgTo", message.getPartnerJId());
                    tempSend.put("type", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(message));
                    CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, tempSend);
                }
                String localId = message.getLocalId();
                if (isMessageNeedInsert(message)) {
                    CTChatMessageDbStore.instance().insertMessage(message);
                }
                if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                    CTChatSendMessageCallBack callBack = sendMessageCallBackMap.get(localId);
                    callBack.onSent(message, message.getSendStatus(), null);
                    sendMessageCallBackMap.remove(localId);
                }
            }
        }

        /**
         * SYS_VOIP system messages are handled as receipts and stop here, and other system and
         * custom system messages go to doReceiveSysMessage. A normal single-chat message first
         * sends typing status 1 to the input listeners and is then stored and delivered.
         */
        @Override
        public void receviceMessage(CTChatMessage message) {
            LogUtils.d("TCP sendMessageAck" + message.getMessageId());
            CTChatMessageContent content = message.getContent();
            if (content instanceof CTChatSysMessage) {
                CTChatSysMessage message1 = (CTChatSysMessage) message.getContent();
                if (message1.getType() == SysMessageType.SYS_VOIP) {
                    doReceiveSingleChatSysMessage(message);
                    return;
                }
            }
            if (content instanceof CTChatSysMessage || content instanceof CTChatCustomSysMessage) {
                doReceiveSysMessage(message);
            } else {
                if (message.getConversationType() == ConversationType.chat && chatInputStatusObserver != null) {
                    chatInputStatusObserver.receiveTypingMessage(1, message.getPartnerJId());
                }
                boolean insert = true;
                doReceiveCTChatMessage(message, insert);
            }
        }
    }

    /**
     * ConnectionListener AIDL
     */
    static class ConnectionObserver extends IConnectionListener.Stub {

        /**
         * reconnectionTimes counts reconnectingIn calls since the last successful reconnection,
         * and beginReconnectionTime holds the time of the first of them. reconnectionSuccessful
         * logs both values and resets the count. A fresh observer after logout starts again from
         * zero.
         */
        int reconnectionTimes = 0;
        long beginReconnectionTime = 0;

        /**
         * Clears isLogin, so a later login call goes through its work again. Logs the disconnect
         * and reports DISCONNECTED to every connection listener.
         */
        @Override
        public void connectionClosed() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionClosed");
            isLogin = false;
            CTChatLogWriteUtil.logTcpDisconnect();
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * Handled the same way as connectionClosed.
         */
        @Override
        public void connectionClosedOnError() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionClosedOnError");
            isLogin = false;
            CTChatLogWriteUtil.logTcpDisconnect();
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * The first call of a series stores the start time, and every call adds one and reports
         * CONNECTING. For example, three attempts before success log 3 with the first attempt's
         * time.
         */
        @Override
        public void reconnectingIn(int i) throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectingIn");
            if (reconnectionTimes == 0) {
                beginReconnectionTime = System.currentTimeMillis();
            }
            reconnectionTimes++;
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING);
                }
            }
        }

        /**
         * Clears isLogin and reports DISCONNECTED. Unlike the close handlers it writes no
         * disconnect log, and the reconnection count is kept.
         */
        @Override
        public void reconnectionFailed() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectionFailed");
            isLogin = false;
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * Logs the reconnection series if one was counted, sets isLogin and reports CONNECTED. It
         * then pulls conversations with sync type 7, which also sends the sync broadcast.
         */
        @Override
        public void reconnectionSuccessful() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectionSuccessful");
            if (reconnectionTimes != 0) {
                CTChatLogWriteUtil.logTcpReconnect(reconnectionTimes, beginReconnectionTime);
                reconnectionTimes = 0;
            }
            isLogin = true;
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED);
                }
            }
            pullConversationInfos(true, 7);
        }

        /**
         * Clears isLogin and reports DISCONNECTED without writing a disconnect log.
         */
        @Override
        public void connectionFailed(String s) throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionFailed");
            isLogin = false;
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * Sets isLogin and reports CONNECTED. Unlike reconnectionSuccessful, it neither pulls
         * conversations nor resets the reconnection count.
         */
        @Override
        public void connectionSuccessful() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionSuccessful");
            isLogin = true;
            if (connectionStatusListenerList != null) {
                for (final OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED);
                }
            }
        }
    }

    /**
     * ConversationObserver
     */
    public static class ConversationObserver implements IConversationObserver {
        /**
         * Does nothing without a listener map or a conversation. Otherwise the conversation is
         * filled in by ConversationManager.appendMessageInfo and given a fresh unread count. It is
         * then sent as a one-element list to the partner listener (found by lower-cased id), the
         * default listener and the chat-list listener, in that order.
         */
        @Override
        public void notifyConversation(CTConversationInfo conversationInfo) {
            LogUtils.d("enter notifyConversation method");
            if (onConversationChangedListenerMap != null && conversationInfo != null) {
                ConversationManager.getInstance();
                ConversationManager.appendMessageInfo(conversationInfo);
                String partnerId = conversationInfo.getPartnerId();
                List<CTConversationInfo> list = new ArrayList<>();
                conversationInfo.setUnReadCount(CTChatMessageDbStore.instance().unReadCountMessageForConversation(partnerId));
                list.add(conversationInfo);
                partnerId = partnerId.toLowerCase();
                if (onConversationChangedListenerMap.containsKey(partnerId)) {
                    onConversationChangedListenerMap.get(partnerId).onChanged(list);
                }
                if (onConversationChangedListenerMap.containsKey(DEFAULT_LISTENER_KEY)) {
                    onConversationChangedListenerMap.get(DEFAULT_LISTENER_KEY).onChanged(list);
                }
                // 专门为消息列表页监听消息会话变化而做的一个key
                if (onConversationChangedListenerMap.containsKey(CHAT_LIST_LISTENER_KEY)) {
                    onConversationChangedListenerMap.get(CHAT_LIST_LISTENER_KEY).onChanged(list);
                }

            }
        }

        /**
         * Fills in each conversation the same way and sends each one to its partner listener as a
         * one-element list. After the loop, the default listener gets the list passed in, and the
         * chat-list listener gets tempList, which holds the same filled-in objects.
         */
        @Override
        public void notifyConversationList(List<CTConversationInfo> list) {
            LogUtils.d("enter notifyConversation method");
            if (onConversationChangedListenerMap != null) {
                if (list == null || list.size() == 0) {
                    return;
                }
                List<CTConversationInfo> tempList = new ArrayList<>();
                for (CTConversationInfo conversationInfo : list) {
                    ConversationManager.getInstance();
                    ConversationManager.appendMessageInfo(conversationInfo);
                    String partnerId = conversationInfo.getPartnerId();
                    partnerId = partnerId.toLowerCase();
                    conversationInfo.setUnReadCount(CTChatMessageDbStore.instance().unReadCountMessageForConversation(partnerId));
                    tempList.add(conversationInfo);
                    if (onConversationChangedListenerMap.containsKey(partnerId)) {
                        onConversationChangedListenerMap.get(partnerId).onChanged(Arrays.asList(new CTConversationInfo[]{conversationInfo}));
                    }
                }
                if (onConversationChangedListenerMap.containsKey(DEFAULT_LISTENER_KEY)) {
                    onConversationChangedListenerMap.get(DEFAULT_LISTENER_KEY).onChanged(list);
                }
                // 专门为消息列表页监听消息会话变化而做的一个key
                if (onConversationChangedListenerMap.containsKey(CHAT_LIST_LISTENER_KEY)) {
                    onConversationChangedListenerMap.get(CHAT_LIST_LISTENER_KEY).onChanged(tempList);
                }
            }
        }
    }

    /**
     * Called on the login worker when login completes, or on the caller's thread from
     * addOnFinishedListener if login has already completed.
     */
    public interface OnInitFinisedListener {
        /**
         * called when sdk init and login finished
         */
        void onChatSDKinited();
    }
}
