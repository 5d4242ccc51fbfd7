/*
 * Presenter for one chat or group-chat detail screen. It registers with the "im" chat client as
 * the connection, incoming-message and typing listener for a single chat id, and keeps the raw
 * messages from the library in originMessages. Loading, receiving, sending, sharing and deleting
 * all change originMessages and then call refreshMessages. That call runs the time-grouping step
 * on an IO thread, copies the result into uiMessages and posts a snapshot to the UI thread.
 * initChatInfo must run before the load and send methods, because they read chatId,
 * conversationType and messageLimit; clean removes the three listener registrations, and the
 * EventBus handlers fire only between registerEvent and unregisterEvent.
 */
package ctrip.android.imkit.presenter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.BaseActivity;
import ctrip.android.imkit.contract.ChatDetailContact;
import ctrip.android.imkit.implus.OrderMessage;
import ctrip.android.imkit.implus.VoIPMessageType;
import ctrip.android.imkit.location.LocationShowActivity;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.receiver.NetworkConnectReceiver;
import ctrip.android.imkit.utils.ChatLoginUtil;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.HandleMessageCallback;
import ctrip.android.imkit.viewmodel.IMLocationParams;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.AudioMessageFinishedEvent;
import ctrip.android.imkit.viewmodel.events.ChatUsersSyncFinishEvent;
import ctrip.android.imkit.viewmodel.events.ConnectStatusChangeEvent;
import ctrip.android.imkit.viewmodel.events.GetConversationEvent;
import ctrip.android.imkit.viewmodel.events.ImageMessageClickEvent;
import ctrip.android.imkit.viewmodel.events.LoadGroupInfoEvent;
import ctrip.android.imkit.viewmodel.events.LoadMemberInfoEvent;
import ctrip.android.imkit.viewmodel.events.LocationImageClickEvent;
import ctrip.android.imkit.viewmodel.events.OrderMessageClickEvent;
import ctrip.android.imkit.viewmodel.events.OrderMessageSendEvent;
import ctrip.android.imkit.viewmodel.events.SendLocationParamsEvent;
import ctrip.android.imkit.viewmodel.events.ShareMessageEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatGlobalDefs;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.listener.CTSingleChatMessageListener;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.ImageUtils;
import ctrip.android.imlib.utils.JsonUtils;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Serves as the screen's presenter and also as the library listener for connection changes, new
 * messages, typing status and read receipts. The message and typing registrations are keyed by
 * chatId, so chatId must still hold the same value when clean removes them.
 */
public class ChatDetailPresenter extends BasePresenter<ChatDetailContact.IView> implements ChatDetailContact.IPresenter, OnReceiveMessageListener, OnConnectionStatusChangedListener, CTSingleChatMessageListener {
    /**
     * Page size passed to every getMessages call, for both the first page and each older page
     * loaded by loadMoreChatMessages.
     */
    public int messageLimit;
    private String chatId;
    //群消息不存在该状态，所以此处使用的是单聊的
    @CTChatGlobalDefs.CTChatInputStatus
    private int inComingStatus;
    @CTChatGlobalDefs.CTChatInputStatus
    private int outGoingStatus;
    /**
     * Non-null only after a reset timer has been scheduled; sendTypingMessageToUserId uses null to
     * decide whether a new delayed reset must be posted, and nulls it when it cancels the timer.
     */
    private Handler outGoingStatusHandler;
    private ConversationType conversationType;
    /**
     * Cached conversation; loadConversationInfo reuses it unless force is true, and
     * updateConversationBlockStatus edits only this cached copy.
     */
    private CTConversationInfo conversationInfo;
    /**
     * Per-sender display name and avatar, filled lazily by getChatUserInfo. An entry once stored
     * is returned unchanged on every later lookup for that sender id.
     */
    private ArrayMap<String, ChatUserManager.ChatUserInfo> userInfosMap = new ArrayMap<>();
    /** 原始消息列表 从IM库中获取的消息列表，在后续的消息处理中直接读取此列表 */
    private List<ImkitChatMessage> originMessages = new ArrayList<>();
    /** UI线程使用的消息列表，经过Presenter处理后回调给UI线程进行渲染 */
    private List<ImkitChatMessage> uiMessages = new ArrayList<>();
    /** 是否还有更多历史消息可加载 */
    private boolean needLoadMore = true;
    /**
     * When false, onReceived still marks messages read locally but sends no read receipt to the
     * server.
     */
    private boolean pageOnShow = true;
    /**
     * Posted by sendTypingMessageToUserId with a 3000 ms delay; setting 3 makes the next status 2
     * differ from outGoingStatus, so it is sent instead of suppressed.
     */
    private Runnable resetOutGoingStatus = new Runnable() {
        @Override
        public void run() {
            outGoingStatus = 3;
        }
    };

    public ChatDetailPresenter(ChatDetailContact.IView view) {
        super(view);
    }

    @Override
    public void initChatInfo(int messageLimit, String id, ConversationType chatType) {
        this.chatId = id;
        this.conversationType = chatType;
        this.messageLimit = messageLimit;
        CTChatClient.getInstance("im").setConnectionStatusChangedListener(this);
        CTChatClient.getInstance("im").setOnReceiveMessageListener(chatId, this);
        CTChatClient.getInstance("im").setSingleChatMessageListener(chatId, this);
    }

    @Override
    public void loadConversationInfo(final boolean force) {
        if (conversationInfo != null && !force) {
            EventBusManager.post(new GetConversationEvent(conversationInfo, false));
            return;
        }
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                conversationInfo = ChatMessageManager.instance().getChatConversationInfo(conversationType, chatId, new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode code, Object object, Exception exception) {
                        // The instanceof test alone already rejects null, so any other result type
                        // leaves the cache and the events unchanged.
                        if (object != null && object instanceof CTConversationInfo) {
                            conversationInfo = (CTConversationInfo) object;
                            EventBusManager.post(new GetConversationEvent(conversationInfo, true));
                        }
                    }
                });
                EventBusManager.post(new GetConversationEvent(conversationInfo, false));
            }
        });
    }

    /**
     * Shows a toast only; callers still go on with their request when the network is down.
     */
    public void checkNetworkAndToast() {
        if (NetworkConnectReceiver.getNetworkStatus(mView.getContext()) == NetworkConnectReceiver.NetworkStatus.NOT_CONNECTED) {
            CommonUtil.showToast("加载未成功，请稍后再试");
        }
    }

    @Override
    public void loadMoreChatMessages() {
        checkNetworkAndToast();
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                if (originMessages.size() > 0) {
                    final CTChatMessage chatMessage = originMessages.get(0);
                    // A sentTime of 0 means the anchor has no timestamp to page from. sendMessage
                    // stamps the current time on every message it sends, so locally sent messages
                    // can serve as anchors.
                    if (chatMessage.getSentTime() != 0) {
                        CTChatClient.getInstance("im").getMessages(conversationType, chatId, messageLimit, chatMessage, new CTChatResultCallBack<List<CTChatMessage>>() {
                            @Override
                            public void onResult(final ErrorCode code, final List<CTChatMessage> chatMessages, Exception exception) {
                                if (chatMessages != null && chatMessages.size() != 0) {
                                    if (code == ErrorCode.SUCCESS) {
                                        // isFromDB is true here, so any message in the older page
                                        // still in SENDING state is resent by
                                        // parseImkitChatsMessages while being parsed.
                                        originMessages.addAll(0, parseImkitChatsMessages(chatMessages, true));
                                        refreshMessages(false);
                                    } else if (exception != null) {
                                        LogUtil.d("queryLocalMessageList failed:", exception.getMessage());
                                    }
                                } else {
                                    // Only an empty or null page clears needLoadMore; a non-empty
                                    // page keeps it true even if it is shorter than messageLimit.
                                    needLoadMore = false;
                                    refreshMessages(false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void loadChatMessages() {
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                CTChatClient.getInstance("im").getMessages(conversationType, chatId, messageLimit, null, new CTChatResultCallBack<List<CTChatMessage>>() {
                    @Override
                    public void onResult(final ErrorCode code, final List<CTChatMessage> chatMessages, Exception exception) {
                        mView.showHeadLoading(false);
                        // A null page only hides the head loading indicator; nothing is merged or
                        // refreshed.
                        if (chatMessages != null) {
                            LogUtil.e("imkit originMessages size = " + originMessages.size());
                            if (code == ErrorCode.SUCCESS) {
                                LogUtil.e("imkit originMessages.addAll start" + System.currentTimeMillis());
                                synchronized (originMessages) {
                                    List<ImkitChatMessage> list = parseImkitChatsMessages(chatMessages, true);
                                    for (ImkitChatMessage imkitChatMessage : list) {
                                        // Prevents duplicates. For example, if onReceived already
                                        // added message A before this page arrives and the page
                                        // also holds A, contains matches it by equals and set
                                        // replaces it at its index, so A appears once instead of
                                        // twice.
                                        if (originMessages.contains(imkitChatMessage)) {
                                            int index = originMessages.indexOf(imkitChatMessage);
                                            originMessages.set(index, imkitChatMessage);
                                        } else {
                                            originMessages.add(imkitChatMessage);
                                        }
                                    }
                                    // Sorting after the merge keeps the list in ImkitChatMessage's
                                    // natural order, because appended messages may be older than
                                    // ones already present.
                                    Collections.sort(originMessages);
                                }
                                LogUtil.e("imkit originMessages.addAll end" + System.currentTimeMillis());
                                LogUtil.e("imkit load ok" + System.currentTimeMillis());
                                // needRefresh is false here because refreshMessages runs right
                                // after and redraws the list anyway.
                                loadLastReadMessage(false);
                                refreshMessages();
                                mView.onMessageFirstLoad(chatMessages);
                                LogUtil.d("IM_Liu", "onMessageFirstLoad");
                            } else if (exception != null) {
                                LogUtil.d("queryLocalMessageList failed:", exception.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the latest message the partner has read from the message store and forwards its id and
     * receipt time to the view. No read tag is touched when the store has none. It runs on
     * whichever thread calls it.
     */
    private void loadLastReadMessage(boolean needRefresh) {
        Message lastMessage = CTChatMessageDbStore.instance().latestReadedMessageByPartnerJid(chatId);
        if (lastMessage != null) {
            mView.refreshReadTag(chatId, lastMessage.getMessageID(), lastMessage.getReceiptTime(), needRefresh);
        }
    }

    @Override
    public void pullMessages() {
        CTChatClient.getInstance(null).pullMessages(chatId);
    }

    @Override
    public void reLoadChatMessages() {
        if (originMessages != null) {
            originMessages.clear();
        }
        CTChatClient.getInstance("im").getMessages(conversationType, chatId, messageLimit, null, new CTChatResultCallBack<List<CTChatMessage>>() {
            @Override
            public void onResult(final ErrorCode code, final List<CTChatMessage> chatMessages, Exception exception) {
                if (chatMessages != null && originMessages.size() == 0) {
                    if (code == ErrorCode.SUCCESS) {
                        LogUtil.e("imkit originMessages.addAll start" + System.currentTimeMillis());
                        List<ImkitChatMessage> list = parseImkitChatsMessages(chatMessages, true);
                        for (ImkitChatMessage ctChatMessage : list) {
                            originMessages.add(ctChatMessage);
                        }
                        LogUtil.e("imkit originMessages.addAll end" + System.currentTimeMillis());
                        LogUtil.e("imkit load ok" + System.currentTimeMillis());
                        loadLastReadMessage(false);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.showHeadLoading(false);
                                refreshMessages();
                            }
                        });
                    } else if (exception != null) {
                        LogUtil.d("queryLocalMessageList failed:", exception.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void checkNewMessages() {
        if (originMessages.size() != 0) {
            refreshMessages();
        }
    }

    @Override
    public void loadGroupChatInfo() {
        CTChatClient.getInstance("im").getGroupInfo(chatId, new CTChatResultCallBack<CTChatGroupInfo>() {
            @Override
            public void onResult(ErrorCode code, CTChatGroupInfo ctChatGroupInfo, Exception exception) {
                if (code == ErrorCode.SUCCESS) {
                    EventBusManager.post(new LoadGroupInfoEvent(true, ctChatGroupInfo));
                } else {
                    EventBusManager.post(new LoadGroupInfoEvent(false, ctChatGroupInfo));
                }
            }
        });
        CTChatClient.getInstance("im").getGroupMembers(chatId, 1000, null);
    }

    @Override
    public void loadUserInfo() {
        ctrip.android.imkit.utils.LogUtil.d("refreshTitle", "presenter loadUserInfo");

        CTChatClient.getInstance(null).getUserInfo(chatId, false, new CTChatResultCallBack<CTChatUserInfo>() {
            @Override
            public void onResult(ErrorCode code, CTChatUserInfo ctChatUserInfo, Exception exception) {
                ctrip.android.imkit.utils.LogUtil.d("refreshTitle", "presenter loadUserInfo Result");
                if (code == ErrorCode.SUCCESS) {
                    ctrip.android.imkit.utils.LogUtil.d("refreshTitle", "presenter loadUserInfo Result Success");
                    EventBusManager.postOnUiThread(new ChatUsersSyncFinishEvent(ctChatUserInfo));
                }
            }
        });
    }

    //获取当前用户的用户信息
    @Override
    public void getMembersInfo() {
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                CTChatGroupMember groupMember = CTChatClient.getInstance("im").getGroupMember(chatId, ctrip.android.imlib.utils.CommonUtil.getUserId());
                EventBusManager.post(new LoadMemberInfoEvent(true, groupMember));
            }
        });
    }

    @Override
    public void sendTextMessage(String content) {
        try {
            CTChatMessage chatMessage = CTChatMessageBuilder.createTextMessage(conversationType, chatId, content);
            sendMessage(chatMessage);
        } catch (Exception e) {
            LogUtil.e("sendTextMessage failed:", e.getMessage());
        }
    }

    @Override
    public void sendP2PAudioMessage(String type, String length, VoIPMessageType status) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", type);
            data.put("action", "CBZ02");
            JSONObject extJson = new JSONObject();
            extJson.put("duration", length);
            extJson.put("statusCode", status.getStatusCode());
            data.put("ext", extJson);

            CTChatMessage chatMessage = CTChatMessageBuilder.creatCustomMessage(conversationType, chatId, data.toString());
            sendMessage(chatMessage);
        } catch (Exception e) {
            LogUtil.e("sendP2PAudioMessage failed:", e.getMessage());
        }
    }

    @Override
    public void sendOrderMessage(String title, JSONObject orderBody) {
        try {
            Map<String, Object> info = new HashMap<>();
            info.put("orderID", orderBody.optString("orderId"));
            info.put("jumpUrl", orderBody.optString("jumpUrl"));
            CtripActionLogUtil.logCode("send_selectorder", info);

            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("ext", orderBody);
            data.put("action", "CBZ03");

            CTChatMessage chatMessage = CTChatMessageBuilder.creatCustomMessage(conversationType, chatId, data.toString());
            sendMessage(chatMessage);
        } catch (Exception e) {
            LogUtil.e("sendP2PAudioMessage failed:", e.getMessage());
        }
    }

    @Override
    public void sendPasteImageMessage(CTChatMessage message) {
        try {
            String imagePath = ((CTChatImageMessage) message.getContent()).getImageUrl();
            if (TextUtils.isEmpty(imagePath))
                imagePath = ((CTChatImageMessage) message.getContent()).getImagePath();
            CTChatMessage chatMessage = CTChatMessageBuilder.creatImageMessage(conversationType, chatId, imagePath);
            chatMessage.setContent(message.getContent());
            sendMessage(chatMessage);
            ChatMessageManager.instance().resetCTChatMessage();
        } catch (Exception e) {
            LogUtils.e("sendImageMessage error; message = " + e.getMessage());
        }
    }

    @Override
    public void sendLocationMessage(final IMLocationParams lbsInfo) {
        try {
            CTChatMessage ctChatMessage = CTChatMessageBuilder
                    .creatLocationMessage(conversationType, chatId, lbsInfo.lng, lbsInfo.lat, lbsInfo.address, lbsInfo.country);
            CTChatLocationMessage locationMessage = (CTChatLocationMessage) ctChatMessage.getContent();
            locationMessage.setCity(lbsInfo.city);
            locationMessage.setPoiname(lbsInfo.poiname);
            locationMessage.setThumburl(lbsInfo.thumburl);
            sendMessage(ctChatMessage);
        } catch (CTChatMessageException e) {
            LogUtil.e("error when send location message", e);
        }
    }

    @Override
    public void sendImageMessage(ArrayList<ImagePicker.ImageInfo> picInfoList) {
        for (ImagePicker.ImageInfo item : picInfoList) {
            try {
                CTChatMessage ctMessage;
                String imagePath = item.originImagePath;
                String thumbnailImagePath = item.thumbnailPath;
                String filePath = item.imagePath;
                // 本地存储地址
                if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(thumbnailImagePath) || TextUtils.isEmpty(filePath)) {
                    continue;
                }
                ctMessage = CTChatMessageBuilder.creatImageMessage(conversationType, chatId, imagePath);

                CTChatImageMessage chatImageMessage = (CTChatImageMessage) ctMessage.getContent();
                chatImageMessage.setThumbPath(thumbnailImagePath);
                chatImageMessage.setImagePath(filePath);
                chatImageMessage.setThumbUrl("file://" + thumbnailImagePath);
                chatImageMessage.setImageUrl("file://" + filePath);
                // Thumbnail width and height come from the thumbnail file's bitmap options and are
                // stored on the message content.
                BitmapFactory.Options bitmapSize = ImageUtils.getImageOpts(thumbnailImagePath);
                LogUtils.d("bitmapSize ；width = " + bitmapSize.outWidth + "; height = " + bitmapSize.outHeight);
                chatImageMessage.setThumbWidth(bitmapSize.outWidth);
                chatImageMessage.setThumbHeight(bitmapSize.outHeight);

                sendMessage(ctMessage);
            } catch (Exception e) {
                LogUtil.d("handlerPictures:" + e.getMessage());
            }
        }
    }

    @Override
    public void sendAudioMessage(float time, String videoUrl) {
        try {
            CTChatMessage recorderMessage = CTChatMessageBuilder.creatAudioMessage(conversationType, chatId, "语音", videoUrl, Math.round(time), "", "");
            // The play status is set to PLAY before sending. AudioMessageFinishedEvent treats a
            // last status of PLAY differently when picking the next message to auto-play.
            recorderMessage.setPlayStatus(MessagePlayStatus.PLAY);
            sendMessage(recorderMessage);
        } catch (CTChatMessageException e) {
            LogUtil.e("error when send audio message", e);
        }
    }

    @Override
    public void sendAtMessage(String uid, Collection<String> atUserId) {
        try {
            String uname = Utils.encryptUID(ChatLoginUtil.getLoginUid());
            CTChatGroupMember localMember = CTChatClient.getInstance("im").getGroupMember(chatId, ChatLoginUtil.getLoginUid());
            if (localMember != null && !TextUtils.isEmpty(localMember.getNick())) {
                uname = localMember.getNick();
            } else {
                CTChatUserInfo localUser = null;
                if (localUser != null && !TextUtils.isEmpty(localUser.getNick())) {
                    uname = localUser.getNick();
                }
            }

            CTChatMessage textMessage = CTChatMessageBuilder.creatRemindMessage(conversationType, chatId, uname, uid, JsonUtils.toJson(atUserId));
            sendMessage(textMessage);
        } catch (CTChatMessageException e) {
            LogUtil.e("error when send at message", e);
        }
    }

    @Override
    public void sendCustomSysMessage(ConversationType convType, String targetId, String title, String action, String data, boolean isPresent) {
        CTChatMessage ctMsg = new CTChatMessage();
        ctMsg.setPartnerJId(targetId);
        ctMsg.setMessageId("-1");
        ctMsg.setMessageDirection(MessageDirection.SEND);
        ctMsg.setConversationType(convType);
        ctMsg.setSendStatus(MessageSendStatus.SENDING);
        ctMsg.setReceivedStatus(MessageReceivedStatus.READ);
        if (conversationType == ConversationType.group_chat)
            ctMsg.setBizType("1000");
        else
            ctMsg.setBizType("0");

        boolean needSync = false;
        if ("NBZ04".equals(action)) {
            needSync = true;
        }
        CTChatCustomSysMessage imCustomSysMessage = CTChatCustomSysMessage.obtain(title, action, data, isPresent);
        ctMsg.setContent(imCustomSysMessage);
        sendMessage(ctMsg, true, needSync);
    }

    /**
     * Opens LocationShowActivity with the message's coordinates and country. The "Address" extra
     * carries the POI name, not the address. A null message does nothing.
     */
    public void gotoLocation(BaseActivity activity, CTChatLocationMessage message) {
        //LBS 查看
        if (message != null) {
            Intent mapIntent = new Intent(activity, LocationShowActivity.class);
            mapIntent.putExtra("Latitude", message.getLat());
            mapIntent.putExtra("Longitude", message.getLng());
            mapIntent.putExtra("Address", message.getPoiname());
            mapIntent.putExtra("Country", message.getCountry());
            activity.startActivity(mapIntent);
        }
    }

    @Override
    public void reSendChatMessages(CTChatMessage userMessage) {
        sendMessage(userMessage, false, false);
    }

    @Override
    public void actionDeleteMessage(final CTChatMessage ctChatMessage) {
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                if (uiMessages.contains(ctChatMessage) || originMessages.remove(ctChatMessage)) {
                    uiMessages.remove(ctChatMessage);
                    originMessages.remove(ctChatMessage);
                    CTChatClient.deleteMessage(ctChatMessage);
                    //如果删除的是音频 需要进行stop操作
                    if (ctChatMessage.getContent() instanceof CTChatAudioMessage) {
                        CTChatPlayerManager.getInstance(mView.getContext()).stop();
                    }
                    refreshMessages();
                }
            }
        });
    }

    @Override
    public void shareChatMessage(CTChatMessage ctChatMesage) {
        ctChatMesage.setPartnerJId(chatId);
        ctChatMesage.setMessageId("-1");
        ctChatMesage.setLocalId(null);
        ctChatMesage.setId(null);
        ctChatMesage.setConversationType(conversationType);
        ctChatMesage.setMessageDirection(MessageDirection.SEND);
        ctChatMesage.setSenderJId(ctrip.android.imlib.utils.CommonUtil.getUserId());
        sendMessage(ctChatMesage, true, false);
    }

    /**
     * Builds the gallery from every image message in originMessages, in list order, while holding
     * the list's lock on an IO thread. It opens it on the UI thread at the clicked image, and only
     * if the view still has a context. When no content equals the clicked one, the index stays 0.
     */
    public void browseImages(CTChatMessage message, final View view) {
        if (message.getContent() instanceof CTChatImageMessage) {
            final CTChatImageMessage currentMessage = (CTChatImageMessage) message.getContent();
            final ArrayList<ImageItem> imageUrls = new ArrayList<ImageItem>();

            ThreadUtils.runOnIO(new Runnable() {
                public void run() {
                    int currentIndex = 0;
                    synchronized (originMessages) {
                        int size = originMessages.size();
                        for (int i = 0; i < size; i++) {
                            CTChatMessage mes = originMessages.get(i);
                            if (mes.getContent() instanceof CTChatImageMessage) {
                                CTChatImageMessage ctChatImageMessage = (CTChatImageMessage) mes.getContent();
                                ImageItem imageItem = new ImageItem();
                                // The small URL is built from the thumbnail path and the large URL
                                // from the image path. Both also pass the remote image URL and the
                                // sender id to Utils.getImageMessageUrl.
                                imageItem.smallUrl = Utils.getImageMessageUrl(ctChatImageMessage.getThumbPath(), ctChatImageMessage.getImageUrl(), mes.getSenderJId());
                                imageItem.largeUrl = Utils.getImageMessageUrl(ctChatImageMessage.getImagePath(), ctChatImageMessage.getImageUrl(), mes.getSenderJId());
                                imageUrls.add(imageItem);
                                if (ctChatImageMessage.equals(currentMessage)) {
                                    // The index is size minus one right after adding, which is the
                                    // position of the item just added. For example, the third
                                    // image found gives 2.
                                    currentIndex = imageUrls.size() - 1;
                                }
                            }
                        }
                    }
                    final int index = currentIndex;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null && view.getContext() != null) {
                                mView.showImagesGallery(view, imageUrls, index);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the order's jump URL through CtripH5Manager; a null order does nothing.
     */
    private void gotoOrderDetail(OrderMessage orderMessage) {
        if (orderMessage != null) {
            CtripH5Manager.openUrl(mView.getContext(), orderMessage.getOrderJumpUrl(), null);
        }
    }

    @Override
    public void registerEvent() {
        EventBusManager.register(this);
    }

    @Override
    public void unregisterEvent() {
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(SendLocationParamsEvent event) {
        sendLocationMessage(event.params);
    }

    @Subscribe
    public void onEvent(LocationImageClickEvent event) {
        gotoLocation((BaseActivity) mView.getContext(), event.message);
    }

    @Subscribe
    public void onEvent(ImageMessageClickEvent event) {
        browseImages(event.message, event.thumbView);
    }

    @Subscribe
    public void onEvent(OrderMessageSendEvent event) {
        if (event != null && event.orderBody != null) {
            sendOrderMessage(event.title, event.orderBody);
        }
    }

    @Subscribe
    public void onEvent(OrderMessageClickEvent event) {
        if (event != null && event.isSelf) {
            gotoOrderDetail(event.orderDetail);
        }
    }

    @Subscribe
    public void onEvent(final ShareMessageEvent event) {
        if (StringUtil.equalsIgnoreCase(event.chatId, chatId)) {
            ThreadUtils.runOnIO(new Runnable() {
                @Override
                public void run() {
                    //添加消息就行
                    if(!originMessages.contains(event.ctChatMessage)){
                        originMessages.add(event.ctChatMessage);
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages();
                        }
                    });
                }
            });
        }
    }

    @Subscribe
    public void onEvent(AudioMessageFinishedEvent event) {
        //播放下一个语音消息
        CTChatMessage message = event.ctChatMessage;
        CTChatMessage nextMessage = getNextMessage(message);
        if (nextMessage != null) {
            if (nextMessage.getContent() instanceof CTChatAudioMessage) {
                CTChatAudioMessage audioContent = (CTChatAudioMessage) nextMessage.getContent();
                if ((StringUtil.isEmpty(audioContent.getUrl()) && StringUtil.isEmpty(audioContent.getPath())))
                    return;
                //判断上一条未处于播放状态且下一条尚未播放
                if (event.lastPlayStatus != MessagePlayStatus.PLAY && nextMessage.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                    nextMessage.setPlayStatus(MessagePlayStatus.PLAYING);
                    refreshMessages();
                }
            }
        }
    }

    //获取列表中的下一条消息
    private CTChatMessage getNextMessage(CTChatMessage beforeMessage) {
        beforeMessage.getMessageId();
        beforeMessage.getLocalId();
        CTChatMessage nextMessage = null;
        if (beforeMessage != null) {
            int size = originMessages.size();
            int index = originMessages.indexOf(beforeMessage);
            if (index >= 0 && (size - index) > 1) {
                nextMessage = originMessages.get(index + 1);
                CTChatMessageContent nextContent = nextMessage.getContent();
                if (nextContent instanceof CTChatAudioMessage && nextMessage.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                }
            }
        }
        return nextMessage;
    }

    /**
     * Refreshes without scrolling to the bottom.
     */
    private void refreshMessages() {
        refreshMessages(false);
    }

    /**
     * The synchronized modifier covers only scheduling the work. The processing itself runs later
     * and asynchronously in getHandledMessages, so overlapping refreshes can still each deliver a
     * list.
     */
    private synchronized void refreshMessages(final boolean scrollToBottom) {
        getHandledMessages(new HandleMessageCallback() {
            @Override
            public void onFinished(List<ImkitChatMessage> message) {
                LogUtil.e("imkit refresh ui start" + System.currentTimeMillis());
                refreshUI(message, scrollToBottom);
                LogUtil.e("imkit refresh ui end" + System.currentTimeMillis());
            }
        });
    }

    /**
     * needLoadMore travels with every redraw, so the view learns about the end of history on the
     * next refresh.
     */
    private void refreshUI(List<ImkitChatMessage> message, boolean scrollToBottom) {
        mView.resetAllMessages(message, needLoadMore, scrollToBottom);
    }

    /**
     * On an IO thread, machiningMessagesWithTime turns originMessages into the display list, and
     * the result replaces the contents of uiMessages. If it returns null, uiMessages keeps the
     * previous result, and a snapshot of that is still delivered. A null callback does nothing.
     */
    private void getHandledMessages(final HandleMessageCallback callback) {
        if (callback != null) {
            LogUtil.e("imkit getHandledMessages start" + System.currentTimeMillis());
            ThreadUtils.runOnIO(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("imkit machiningMessagesWithTime start" + System.currentTimeMillis());
                    List<ImkitChatMessage> machMessages = ChatMessageManager.instance().machiningMessagesWithTime(mView.getContext(), chatId, conversationType, originMessages);
                    LogUtil.e("imkit machiningMessagesWithTime end" + System.currentTimeMillis());
                    if (machMessages != null) {
                        uiMessages.clear();
                        uiMessages.addAll(machMessages);
                    }
                    final List<ImkitChatMessage> snapshot = new ArrayList<>(uiMessages);
                    // The callback is posted to the front of the UI queue and receives a copy of
                    // uiMessages, so a later refresh that clears and refills uiMessages does not
                    // change the list already handed over.
                    ThreadUtils.runOnUiThreadAtFront(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("imkit uiMessages start" + System.currentTimeMillis());
                            callback.onFinished(snapshot);
                            LogUtil.e("imkit uiMessages end" + System.currentTimeMillis());
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared send path. The flags select insert-or-resend: (true, false) appends a new message,
     * (false, false) resends an existing one, and isDeleteSelf true skips the local insert. The
     * message gets the current user as sender if it has none, is wrapped as ImkitChatMessage and
     * gets user info. It is then stamped with the current time and handed to doSendMessage, whose
     * callback refreshes the list and reports the status to the view.
     */
    private void sendMessage(final CTChatMessage ctChatMessage, final boolean isInsert, final boolean isDeleteSelf) {
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmpty(ctChatMessage.getSenderJId()))
                    ctChatMessage.setSenderJId(ctrip.android.imlib.utils.CommonUtil.getUserId());
                ImkitChatMessage chatMessage;
                if (!(ctChatMessage instanceof ImkitChatMessage)) {
                    // isSend is true here, so the hidden-system-message filter in
                    // parseImkitChatsMessage does not apply to outgoing messages.
                    chatMessage = parseImkitChatsMessage(ctChatMessage, (conversationType == ConversationType.group_chat), true);
                } else {
                    chatMessage = (ImkitChatMessage) ctChatMessage;
                }
                if (chatMessage.getUserInfo() == null) {
                    chatMessage.setUserInfo(getChatUserInfo(chatMessage.getSenderJId()));
                }
                // Only new, non-isDeleteSelf messages are appended. Resends keep their existing
                // entry and only return to SENDING so the view shows progress again.
                if (isInsert && !isDeleteSelf) {
                    originMessages.add(chatMessage);
                    refreshMessages(true);
                } else {
                    chatMessage.setSendStatus(MessageSendStatus.SENDING);
                }
                // Sent and received times are both set to now just before sending, which also
                // gives a resent message a fresh timestamp.
                long currTime = System.currentTimeMillis();
                chatMessage.setSentTime(currTime);
                chatMessage.setReceivedTime(currTime);
                mView.preSendMessage();
                refreshMessages(true);
                ChatMessageManager.instance().doSendMessage(chatMessage, isDeleteSelf, new CTChatSendMessageCallBack() {
                    @Override
                    public void onSent(CTChatMessage chatMessage, MessageSendStatus sendStatus, String errorMsg) {
                        // A TIMEOUT result is stored on the message as ERROR, but messageSent
                        // still receives the original TIMEOUT value as its status argument.
                        if (sendStatus == MessageSendStatus.TIMEOUT) {
                            chatMessage.setSendStatus(MessageSendStatus.ERROR);
                        }
                        refreshMessages();
                        mView.messageSent(chatMessage, sendStatus);

                        // Reports local id, status, server id and content text to the monitor log;
                        // messageBody is null when the message has no content.
                        Map<String, String> logMap = new HashMap<>();
                        logMap.put("localID", chatMessage.getLocalId());
                        logMap.put("sendStatus", sendStatus.toString());
                        logMap.put("msgID", chatMessage.getMessageId());
                        logMap.put("messageBody", chatMessage.getContent() != null ? chatMessage.getContent().toString() : null);
                        CtripActionLogUtil.logMonitor("o_im_message_onSent", 0.0, logMap);

                        LogUtil.d("IM_Liu", "Message Sent, status = " + sendStatus);
                    }
                });
            }
        });
    }

    //发送消息
    @Override
    public void sendMessage(final CTChatMessage ctChatMessage) {
        sendMessage(ctChatMessage, true, false);
    }


    /**
     * MARK: OnConnectionStatusChangedListener
     *
     */
    @Override
    public void onChanged(ConnectionStatus status) {
        EventBusManager.postOnUiThread(new ConnectStatusChangeEvent(status));
    }

    /**
     * MARK: OnReceiveMessageListener
     */
    @Override
    public void onReceived(List<CTChatMessage> list) {
        if (list != null && list.size() > 0) {
            List<ImkitChatMessage> receive = parseImkitChatsMessages(list, false);
            synchronized (originMessages) {
                for (ImkitChatMessage imkitChatMessage : receive) {
                    if (originMessages.contains(imkitChatMessage)) {
                        int index = originMessages.indexOf(imkitChatMessage);
                        originMessages.set(index, imkitChatMessage);
                    } else {
                        originMessages.add(imkitChatMessage);
                    }
                }
                Collections.sort(originMessages);
            }
            ctrip.android.imkit.utils.LogUtil.d("ChatListPresenter", "markMessage on receiveMessage");
            markAsReadLocal(true);
            if (pageOnShow) {
                markAsReadToServer();
            }
            loadLastReadMessage(false);
            ThreadUtils.runOnIO(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }
    }

    /**
     * A null input gives an empty list, and entries that parse to null, i.e. hidden system
     * messages, are dropped. With isFromDB true, every message still in SENDING state is resent
     * and also kept in the returned list.
     */
    public List<ImkitChatMessage> parseImkitChatsMessages(List<CTChatMessage> ctChatMessages, boolean isFromDB) {
        List<ImkitChatMessage> chatMessageList = new ArrayList<>();
        if (ctChatMessages != null) {
            boolean isGroup = conversationType == ConversationType.group_chat;
            for (CTChatMessage ctChatMessage : ctChatMessages) {
                ImkitChatMessage chatMessage = parseImkitChatsMessage(ctChatMessage, isGroup, false);
                if (chatMessage != null) {
                    if (isFromDB && chatMessage.getSendStatus() == MessageSendStatus.SENDING) {
                        reSendChatMessages(chatMessage);
                    }
                    chatMessageList.add(chatMessage);
                }
            }
        }
        return chatMessageList;
    }

    /**
     * 可能返回null，需要外部判断
     */
    public ImkitChatMessage parseImkitChatsMessage(CTChatMessage ctChatMessage, boolean isGroupChat, boolean isSend) {
        ImkitChatMessage imkitChatMessage = ImkitChatMessage.parse(ctChatMessage);

        imkitChatMessage.setGroupChat(isGroupChat);

        ChatUserManager.ChatUserInfo chatUserInfo = getChatUserInfo(ctChatMessage.getSenderJId());
        imkitChatMessage.setUserInfo(chatUserInfo);

        //解析消息内容部分
        CTChatMessageContent content = ctChatMessage.getContent();
        if(!isSend && content != null && content instanceof CTChatSysMessage && ((CTChatSysMessage) content).getType().getValue() == 1007){
            try {
                JSONObject sysContent = new JSONObject(((CTChatSysMessage) content).getContent());
                if(!sysContent.optBoolean("isPresent",false)){
                    imkitChatMessage = null;
                }
            } catch (Exception e) {
                CTChatLogWriteUtil.logExceptionMessage(e, "appendMessageInfoParseContentMessage");
                imkitChatMessage = null;
            }
        }
        return imkitChatMessage;
    }

    /**
     * Starts with a default name from Utils.getUserName and an empty avatar. In a one-to-one chat,
     * the current user gets login info; others get the library's user info or, if that is missing,
     * the conversation's title and avatar. In a group chat, the stored member data supplies name,
     * avatar and isLeader (role 1 or 2), and the current user's name and avatar are then
     * overridden from login info. Other conversation types keep the defaults.
     */
    public ChatUserManager.ChatUserInfo getChatUserInfo(String senderJId) {
        ChatUserManager.ChatUserInfo userInfo = userInfosMap.get(senderJId);
        if (userInfo == null) {
            userInfo = new ChatUserManager.ChatUserInfo(Utils.getUserName(senderJId, null), "");
            if (conversationType == ConversationType.chat) {
                if (StringUtil.equalsIgnoreCase(senderJId, ctrip.android.imlib.utils.CommonUtil.getUserId())) {
                    CTLoginInfo loginInfo = ctrip.android.imlib.utils.CommonUtil.getCTLoginInfo();
                    userInfo.userName = Utils.getUserName(senderJId, loginInfo.getNickName());
                    userInfo.avatar = loginInfo.getAvatar();
                    // This early return skips the cache put, so in a one-to-one chat the current
                    // user's info is rebuilt from login info on every call.
                    return userInfo;
                }
                CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(chatId);
                CTChatUserInfo ctChatUserInfo = CTChatClient.getInstance(null).getUserInfo(senderJId);
                if (ctChatUserInfo != null) {
                    userInfo.userName = Utils.getUserName(senderJId, ctChatUserInfo.getNick());
                    userInfo.avatar = ctChatUserInfo.getPortraitUrl();
                } else if (info != null) {
                    userInfo.userName = Utils.getUserName(senderJId, info.getTitle());
                    userInfo.avatar = info.getAvatarUrl();
                }
            } else if (conversationType == ConversationType.group_chat) {
                CTChatGroupMember ctChatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(chatId, senderJId);
                if (ctChatGroupMember != null) {
                    userInfo.userName = Utils.getUserName(senderJId, ctChatGroupMember.getNick());
                    userInfo.avatar = ctChatGroupMember.getPortraitUrl();
                    userInfo.isLeader = ctChatGroupMember.getUserRole() == 1 || ctChatGroupMember.getUserRole() == 2;
                }
                if (StringUtil.equalsIgnoreCase(senderJId, ctrip.android.imlib.utils.CommonUtil.getUserId())) {
                    CTLoginInfo loginInfo = ctrip.android.imlib.utils.CommonUtil.getCTLoginInfo();
                    userInfo.userName = Utils.getUserName(senderJId, loginInfo.getNickName());
                    userInfo.avatar = loginInfo.getAvatar();
                }
            }
            // Every other result, including a default with no name or avatar found, is cached and
            // served unchanged on later calls.
            userInfosMap.put(senderJId, userInfo);
        }
        return userInfo;
    }
    //标记本地消息已读
    @Override
    public void markAsReadLocal(boolean isSend) {
        CTChatClient.getInstance("im").markMessageAsRead(conversationType, chatId, null, isSend);
    }
    //标记未读消息已读
    @Override
    public void markAsReadToServer() {
        CTChatClient.getInstance("im").doMessageReadReceipt(conversationType, ChatUserManager.instance().getLoginUid(), chatId, null);
    }

    @Override
    public void clean() {
        CTChatClient.getInstance("im").removeConnectionStatusChangedListener(this);
        CTChatClient.getInstance("im").removeOnReceiveMessageListener(chatId);
        CTChatClient.getInstance("im").removeSingleChatMessageListener(chatId);
    }

    @Override
    public List<ImkitChatMessage> getUIMessages() {
        return uiMessages;
    }

    @Override
    public void sendTypingMessageToUserId(String targetId, @CTChatGlobalDefs.CTChatInputStatus int status) {
        if (inComingStatus == 0 || inComingStatus == 4)
            return;

        if (outGoingStatus == status && status == 2) {
            if (outGoingStatusHandler == null) {
                outGoingStatusHandler = new Handler(Looper.myLooper());
                outGoingStatusHandler.postDelayed(resetOutGoingStatus, 3000);
            }
        } else {
            if (outGoingStatusHandler != null) {
                outGoingStatusHandler.removeCallbacks(resetOutGoingStatus);
                outGoingStatusHandler = null;
            }

            //如果是群聊则直接不发输入状态
            if (conversationType == ConversationType.chat) {
                outGoingStatus = status;
                CTChatClient.getInstance("im").sendTypingMessageToUserId(targetId, status);
            }
        }
    }

    @Override
    public void updateConversationBlockStatus(boolean isBlock) {
        if (conversationInfo != null)
            conversationInfo.setIsBlock(isBlock);
    }

    @Override
    public void addExtendMessages(final List<CTChatMessage> chatMessages) {
        ThreadUtils.runOnIO(new Runnable() {
            @Override
            public void run() {
                if (chatMessages != null) {
                    originMessages.addAll(parseImkitChatsMessages(chatMessages, false));
                    refreshMessages();
                }
            }
        });
    }

    /**
     * MARK: CTSingleChatMessageListener
     *
     * @param status
     * @param partnerJId
     */
    @Override
    public void onReceiveTypingMessage(final @CTChatGlobalDefs.CTChatInputStatus int status, final String partnerJId) {
        // The previous incoming status is kept for the comparison before it is overwritten.
        int lastInComingStatus = inComingStatus;
        // The status is stored before the reply below. When the partner moves from 0 or 4 to 1,
        // this side answers with status 1, and the guard in sendTypingMessageToUserId lets it
        // through because inComingStatus is already 1.
        inComingStatus = status;
        if ((lastInComingStatus == 4 || lastInComingStatus == 0) && status == 1) {
            sendTypingMessageToUserId(chatId, 1);
        }
        // The title update runs on the UI thread and is skipped when no view is attached.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    mView.refreshTitle(status, partnerJId);
            }
        });
    }

    @Override
    public void onReceivedReceiptsMessage(final String partnerJid, final String messageId, final long receiptsTime) {
        ctrip.android.imkit.utils.LogUtil.d("onReceivedReceiptsMessage & partnerJId = " + partnerJid + " & messageId = " + messageId + " & timeStamp = " + receiptsTime);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    mView.refreshReadTag(partnerJid, messageId, receiptsTime, true);
            }
        });
    }

    //本地对话首页是否显示
    @Override
    public void setPageOnShow(boolean pageOnShow) {
        this.pageOnShow = pageOnShow;
    }
}
