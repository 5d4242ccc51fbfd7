/*
 * Extends the IM kit's single-chat screen for the tour chat: it reads launch arguments, requests a
 * message thread, stamps the thread id and business type on outgoing messages, and adds local-only
 * cards and system prompts to the list. A launch value comefrom of "1" takes the group-trip path,
 * where an identity lookup sets the shared leader flag and a conversation-origin banner is shown.
 * Any other value fetches advisor, session-URL, CRM and sensitive-word data in one request, may
 * show a notice bar and may ask the server to send an order card. The sensitive-word config is
 * cached in shared preferences per logged-in uid and read back by isTextInvalid. Several network
 * callbacks check getActivity() and post their work with runOnUiThread before touching views.
 */
package ctrip.android.tour.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.extend.ChatExtendViewListener;
import ctrip.android.imkit.fragment.SingleChatFragment;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.widget.chat.ChatMessageHolderFactory;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.tour.R;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.model.IMSessionUrlsDto;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.model.MessageSensitiveWords;
import ctrip.android.tour.im.model.UserIdentityDTO;
import ctrip.android.tour.im.model.VtmImChatSessionSourceGetInfo;
import ctrip.android.tour.im.ui.ShortCutMsgActivity;
import ctrip.android.tour.im.ui.SpareActivity;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.tour.im.utils.cache.TourSharedPreferencesUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.ConfigSend;
import ctrip.android.tour.sender.im.CreateOrderEventSend;
import ctrip.android.tour.sender.im.GetAdvisorEventV2Send;
import ctrip.android.tour.sender.im.GetIMChatRelateInfoSend;
import ctrip.android.tour.sender.im.GetIMSessionUrlsSend;
import ctrip.android.tour.sender.im.HasCrmViewPermissionSend;
import ctrip.android.tour.sender.im.ProductRecommendSend;
import ctrip.android.tour.sender.im.SendCardMessageSend;
import ctrip.android.tour.sender.im.UserTokenSend;
import ctrip.android.tour.sender.im.VtmImChatSessionSourceGetInfoSend;
import ctrip.android.tour.sender.im.VtmImGetUserIdentitySender;
import ctrip.android.tour.viewmodel.im.CTChatExtendHolderFactory;
import ctrip.android.tour.viewmodel.im.CTChatExtendMessage;
import ctrip.android.tour.viewmodel.im.CTChatOrderHolderFactory;
import ctrip.android.tour.viewmodel.im.CTSystemChatExtendHolderFactory;
import ctrip.android.tour.viewmodel.im.CTSystemChatExtendMessage;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to the order and extend holder factories it registers, and overrides the base
 * screen's hooks for sending, loading, navigation and results.
 */
public class CTSingleChatFragment extends SingleChatFragment implements CTChatSendCardCallBack{
    /**
     * Share message passed in the arguments under chat_message_share; when present it is sent once
     * from onActivityCreated.
     */
    private CTChatMessage sendMessage1;
    /**
     * Most recent outgoing message this fragment prepared or sent; cleared in initData and set
     * again by the share send, myOnClick and setMessageParams.
     */
    private CTChatMessage chatMessage1;
    /**
     * Captured in onCreateView together with container; setupNoticeBar and
     * setConversationOriginView inflate their layouts with them, so those must run only after
     * onCreateView.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Read from the chatBizType argument (0 when absent) and written as a string onto each message
     * whose thread id this class sets, and into the thread's deep link.
     */
    private int mBizType;//bizType
    /**
     * Launch source; the value "1" switches to the group-trip path everywhere it is checked:
     * identity and origin lookups, another page id, send-result events and no automatic card
     * request.
     */
    private String mComeFrom = "";
    /**
     * When equal to "home", back() starts the home activity before the base back handling.
     */
    private String back = "";
    private String nickname="";
    private String uid="";//用户，也可能是客服
    private String textTitle = "";//	消息标题（有图有文本才需要）
    private String textDesc = "";//	消息内容（有图有文本才需要）
    private String style_2= "";//	是否有图有文消息（有图有文才需要）
    private String urlAvatar = "";//	图片路径
    private String jumpUrl = "";//	点击事件跳转路径
    /**
     * Defaulted to "0" by initData; "1" makes the fragment add the local card built from textTitle
     * and jumpUrl on creation and on each reload.
     */
    private String isCounselor = "";//是否是咨询师
    /**
     * Text of the notice bar; empty, "1" and "2" show no bar.
     */
    private String banner = "";//banner
    /**
     * Thread id filled only by the createMessageThread callback; createThreadInfo is called again
     * whenever it is still empty when a message is stamped.
     */
    private String mThreadId= "";
    private String mateListUrl = "";//联系人列表服务器接口
    private String gid = "";
    /**
     * orderId, ProductId and IMCode are read from the JSON in the Uri argument; onMessageFirstLoad
     * compares them with the user's last order card and sendCardMessageSend sends them to the
     * server.
     */
    private String orderId = "";
    private String IMCode = "";
    private long ProductId = 0;
    /**
     * Numeric form of orderId, 0 when orderId does not parse.
     */
    private long orderIdINT = 0;
    /**
     * Set once the counselor card is built; together with judgeUser it keeps setMessageParams from
     * adding the profile prompt.
     */
    private boolean judgeCarSend = false;
    /**
     * Only ever set to true: by onMessageFirstLoad when history holds a message from the logged-in
     * user, or by setMessageParams after its profile check, so that check runs at most once per
     * fragment.
     */
    private boolean judgeUser = false;
    /**
     * One-shot flag set when the recommend page is opened; the next onResume clears it and pulls
     * the latest messages.
     */
    private boolean productFlag = false;

    private View view;
    /**
     * Numeric advisor id; a value above 0 marks the send statistics with is_advisor "1" and, in
     * judgeProduct, starts the config request.
     */
    private int advisorIdINT;
    private String advisorId="";//门店指派ID
    private String providerId="";//门店Id
    private String brandId="";//品牌Id
    private String providerName="";//门店名称
    /**
     * Token fetched by ProductClickListener and passed as duid in the recommend page URL.
     */
    private String userToken = "";
    private int advisorRoleId = 0;//0：普通顾问，1：门店顾问
    /**
     * Set from CRM data; a value above 0 triggers CreateOrderEvent for the partner uid.
     */
    private int customerAdvisorId;//咨询师id
    /**
     * Counts identity requests and is never reset in this class, so the retry cap in
     * getVtmImGetUserIdentitySender holds for the fragment's lifetime.
     */
    private int leaderCount = 0;
    /**
     * Must be false for a failed identity request to be retried.
     */
    private boolean leaderFlag = false;
    /**
     * JSON string from the Uri argument; orderId, productId and IMCode are read from it and the
     * whole string goes to the card request.
     */
    private String UriStr;//配置
    /**
     * Set by onMessageFirstLoad when a matching recent order card from the user is found; while
     * true the automatic card request is skipped.
     */
    private boolean isSendOrderFlag = false;
    /**
     * Trip members from the identity request, kept only when both users are in the same group;
     * SpareClickListener searches it for the partner's ranking.
     */
    private ArrayList<UserIdentityDTO> userIdentityDTOArrayList;

    private TextView cttour_chat_loading_txt;
    /**
     * Transfer dialog created by setLoadingDialogView and dismissed when the orderOnClick reply
     * arrives.
     */
    private Dialog firstLoading;
    /**
     * customerPath and userPath are avatar-click URLs, overwritten on every getIMSessionUrlsDto
     * call.
     */
    private String customerPath;//咨询师路径
    private String userPath;//自己头像路径

    /**
     * Sticky: once the advisor role matches an entry of the filter role list, isTextInvalid stops
     * reading that list and applies the word filter on every later check.
     */
    private boolean roleFlag = false;
    private String robot;
    /**
     * Passed with uid to the chat related info request in getUserMessage.
     */
    private String event_id;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before pulling, so only the first resume after opening the recommend
        // page reloads messages.
        if(productFlag){
            productFlag = false;
            pullLatestMessages();
        }
    }

    /**
     * Copies the launch arguments into fields; it must run before createThreadInfo and the
     * lookups, which read uid, mBizType and mComeFrom. Bundle.getString gives null for a missing
     * key, so absent strings become null here, except isCounselor, which falls back to "0".
     */
    private void initData(){
        chatMessage1 = null;
        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        mComeFrom = bundle.getString("comefrom");
        back = bundle.getString("back");
        nickname = bundle.getString("nickname");
        mBizType = bundle.getInt("chatBizType");
        isCounselor = bundle.getString("isCounselor");
        if(TextUtils.isEmpty(isCounselor)){
            isCounselor = "0";
        }
        // textTitle, textDesc, urlAvatar and jumpUrl feed the counselor card; counselorMsgInfo
        // builds it only when textTitle and jumpUrl are both non-empty.
        textTitle = bundle.getString("textTitle");
        textDesc = bundle.getString("textDesc");
        style_2 = bundle.getString("style");
        urlAvatar = bundle.getString("urlAvatar");
        jumpUrl = bundle.getString("jumpUrl");
        banner = bundle.getString("banner");
        mateListUrl = bundle.getString("mateListUrl");
        gid = bundle.getString("gid");
        // getParcelable gives null when no share message was passed, and onActivityCreated then
        // skips the share send.
        sendMessage1 = bundle.getParcelable("chat_message_share");
        UriStr = bundle.getString("Uri");
        robot = bundle.getString("robot");
        event_id = bundle.getString("event_id");

        orderId = CommonUtils.getJsonStr(UriStr,"orderId");
        // A value such as "12345" gives 12345; empty or non-numeric text throws and leaves
        // orderIdINT at 0, which is then the value onMessageFirstLoad compares against.
        try{orderIdINT = Long.valueOf(orderId);
        } catch (Exception e) {
            e.printStackTrace();
            orderIdINT = 0;
        }
        // productId is read as a long straight from the JSON, while IMCode stays a string and is
        // later compared with equals.
        ProductId = CommonUtils.getJsonLong(UriStr,"productId");
        IMCode = CommonUtils.getJsonStr(UriStr,"IMCode");
        mThreadId = bundle.getString("mThreadId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the notice views can later be inflated against the same parent and added to
        // llExtendNotice.
        this.inflater = inflater;
        this.container = container;
        view =  super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // One order holder factory, bound to this fragment, serves both custom actions CTL01 and
        // CTL02; both are registered before super.onCreate runs.
        CTChatOrderHolderFactory ctChatOrderHolderFactory =  new CTChatOrderHolderFactory(getActivity(), this);
        ChatMessageHolderFactory.registerCustomMessage("CTL01", CTChatCustomMessage.class, ctChatOrderHolderFactory);
        ChatMessageHolderFactory.registerCustomMessage("CTL02", CTChatCustomMessage.class, ctChatOrderHolderFactory);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // judgeUserLeader is a static field shared by all instances; clearing it here, before
        // onActivityCreated starts the identity request, stops a value set for an earlier chat
        // from carrying over.
        CTConstants.judgeUserLeader = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chat_input.setHint("输入消息:");
        // initData must come first because createThreadInfo builds its link from uid, mBizType and
        // mComeFrom.
        initData();
        createThreadInfo();
        // comefrom "1" runs the identity and session-origin lookups; any other value loads the
        // related info, may show the notice bar and hides settingView.
        if("1".equals(mComeFrom)){
            getVtmImGetUserIdentitySender();
            getVtmImChatSessionSourceGetInfo();
        }else{
            getUserMessage();
            if(!TextUtils.isEmpty(banner) && !banner.equals("1") && !banner.equals("2")){
                setupNoticeBar();
            }
            settingView.setVisibility(View.GONE);
        }

        //单独发送分享消息：指商品或订单分享
        if (sendMessage1 != null) {
            // Recorded as the current message before sending, as myOnClick does.
            chatMessage1 = sendMessage1;
            mPresenter.sendMessage(sendMessage1);
        }

        String newTitle = tvTitle.getText().toString();
        // When the title is empty or still the placeholder "聊天名称" (chat name), the partner's
        // cached nick is used, or the encrypted form of uid when the nick is empty; with no cached
        // user info the title stays as it is.
        if("聊天名称".equals(newTitle) || TextUtils.isEmpty(newTitle)){
            CTChatUserInfo ctUserInfo = CTChatClient.getInstance("TL01").getUserInfo(uid);
            if (ctUserInfo != null) {
                String nick = ctUserInfo.getNick();
                if (!TextUtils.isEmpty(nick)) {
                    tvTitle.setText(nick);
                } else {
                    tvTitle.setText(ChatCommonFunction.encryptUID(uid));
                }
            }
        }
        try {
            // The counselor card is added after the title setup; a throw only prints the stack
            // trace.
            if("1".equals(isCounselor)){
                getProductMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reLoadMessages() {
        try {
            if("1".equals(isCounselor)){
                getProductMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getProductMessage(){
        // Stamps sent and received time with the current clock, registers the holder factory that
        // draws CTChatExtendMessage content and adds the single message with addExtendMessages;
        // nothing happens when counselorMsgInfo returns null.
        CTChatMessage sendMessage = counselorMsgInfo();
        if(sendMessage != null ){
            sendMessage.setSentTime(System.currentTimeMillis());
            sendMessage.setReceivedTime(System.currentTimeMillis());
            // A new factory bound to this fragment and the partner uid is registered on every
            // call.
            CTChatExtendHolderFactory ctChatExtendHolderFactory =  new CTChatExtendHolderFactory(getActivity(),CTSingleChatFragment.this, uid);
            ChatMessageHolderFactory.registerMessageType(CTChatExtendMessage.class,ctChatExtendHolderFactory);
            List<CTChatMessage> ctChatMessageList = new ArrayList<>();
            ctChatMessageList.add(sendMessage);
            addExtendMessages(ctChatMessageList);
        }

    }

    /**
     * Returns a copy of a card addressed to the partner, or null when textTitle or jumpUrl is
     * empty or building throws.
     */
    private ImkitChatMessage counselorMsgInfo(){
        ImkitChatMessage imkitChatMessage = null;
        try {
            if (!TextUtils.isEmpty(textTitle) && !TextUtils.isEmpty(jumpUrl)) {
                // Set before the build, so the profile prompt stays off even if the build throws.
                judgeCarSend = true;
                CTChatMessage sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, uid, textTitle, textDesc, urlAvatar, jumpUrl);
                // The same marker "counselor" is written to both the extend field and the local id
                // of the card.
                String flag = "counselor";
                sendMessage.setExtend(flag);

                CTChatExtendMessage cardMessage = new CTChatExtendMessage();
                cardMessage.setTitle(textTitle);
                cardMessage.setContent(textDesc);
                cardMessage.setClickUrl(jumpUrl);
                cardMessage.setImageUrl(urlAvatar);
                // The builder's card content is replaced by a CTChatExtendMessage with the same
                // title, text, link and image, the type the registered extend holder factory is
                // bound to.
                sendMessage.setContent(cardMessage);

                sendMessage.setLocalId(flag);

                // The returned object is the ImkitChatMessage copy, not the message built above.
                imkitChatMessage = ImkitChatMessage.copy(sendMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imkitChatMessage;
    }

    @Override
    public void myOnClick(CTChatMessage sendMessage) {
        // Stamps thread id, business type and the logged-in uid as sender on a message coming from
        // a card holder, then sends it through the presenter; an unknown thread id first starts
        // createThreadInfo.
        if(TextUtils.isEmpty(mThreadId)){
            createThreadInfo();
        }
        sendMessage.setThreadId(mThreadId);
        sendMessage.setBizType(mBizType+"");
        sendMessage.setSenderJId(ChatLoginUtil.getLoginUid());
        chatMessage1 = sendMessage;
        mPresenter.sendMessage(sendMessage);
    }

    @Override
    public void robotOnClick(int position, List<MenuInfoDTO> subMenuList) {

    }

    @Override
    public boolean back() {
        // For "home" the home activity class is looked up through the bus with the key
        // "home/GET_HOME_CLASSNAME" and started; both branches return the base result.
        if ("home".equals(back)) {
            Intent intent = new Intent(getActivity(), (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
            getActivity().startActivity(intent);
            return  super.back();
        } else {
            return  super.back();
        }
    }

    @Override
    public String generateChatId() {
        // Returns the inherited chatId field unchanged.
        return chatId;
    }

    @Override
    protected String generatePageId() {
        // Page code "wxg_im_sngl_chat" for comefrom "1", otherwise "vac_im_sngl_chat"; the initial
        // value is always overwritten by one of the branches.
        String pageCode = "vac_im_sngl_chat";
        if("1".equals(mComeFrom)){
            pageCode = "wxg_im_sngl_chat";
        } else {
            pageCode = "vac_im_sngl_chat";
        }
        return pageCode;
    }

    @Override
    public ConversationType generateConversationType() {
        return ConversationType.chat;
    }

    /**
     * Requests a message thread from the chat client and stores the returned id in mThreadId. The
     * same link fills the native, H5 and hybrid slots; for example bizType 4, logged-in uid u1,
     * partner u2 and comefrom 0 give a query of bizType=4&uid=u1&uidbak=u2&comefrom=0.
     */
    private void createThreadInfo(){
        try {
            JSONObject ext = new JSONObject();
            CTChatThreadInfo threadInfo = new CTChatThreadInfo();
            // The extend field carries the JSON {"code":""}.
            ext.put("code","");
            threadInfo.setExtend(ext.toString());
            String urlLink = "ctrip://wireless/tour_chat?bizType="+mBizType+"&uid="+ChatLoginUtil.getLoginUid()+"&uidbak="+uid+"&comefrom="+mComeFrom;
            threadInfo.setNativeLink(urlLink);
            threadInfo.setH5Link(urlLink);
            threadInfo.setHybridLink(urlLink);
            // Thread id and subject go out empty; the id is taken from the callback result.
            threadInfo.setThreadId("");
            threadInfo.setSubject("");
            CTChatClient.getInstance("TL01").createMessageThread(threadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                    if(errorCode == ErrorCode.SUCCESS){
                        try {
                            mThreadId = ctChatThreadInfo.getThreadId();
                            // A null id from the server is stored as an empty string, so the
                            // TextUtils.isEmpty checks before each send start another request.
                            if(TextUtils.isEmpty(mThreadId)){
                                mThreadId = "";
                            }
                        } catch (Exception e1) {
                            LogUtil.d("djg requestMessageThreadInfo--e1:" + e1.getMessage());
                        }
                    }else{
                        LogUtil.d("djg createMessageThread--e:" + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.d("djg createMessageThread-22-e:" + e.getMessage());
        }
    }

    @Override
    public void setMessageParams(CTChatMessage message) {
        super.setMessageParams(message);
        // Skipped entirely when history showed the user's own messages (judgeUser) or a counselor
        // card exists (judgeCarSend).
        if (!judgeUser && !judgeCarSend) {
            CTChatUserInfo myUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
            if(myUserInfo != null){
                String systemStr = "";
                String portraitUrl = myUserInfo.getPortraitUrl();
                UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
                String nick = userInfoViewModel.nickName;
                // Later checks overwrite earlier ones: an empty nick alone gives the nickname
                // prompt, an empty avatar alone the avatar prompt, both empty the combined prompt;
                // with both set systemStr stays empty and nothing is added.
                if (TextUtils.isEmpty(nick)) {
                    systemStr = "您当前尚未补充昵称，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if(TextUtils.isEmpty(portraitUrl)){
                    systemStr = "您当前尚未补充头像，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if(TextUtils.isEmpty(nick) && TextUtils.isEmpty(portraitUrl)){
                    systemStr = "您当前尚未补充头像和昵称，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (!TextUtils.isEmpty(systemStr)) {
                    // sendSysMessage adds the prompt to the list through addExtendMessages rather
                    // than sending it through the presenter.
                    sendSysMessage(systemStr);
                }
            }
            // Set even when the user info lookup returns null, so the check does not run again.
            judgeUser = true;
        }

        if(TextUtils.isEmpty(mThreadId)){
            createThreadInfo();
        }
        // Each outgoing message gets the thread id and business type, and becomes chatMessage1.
        message.setThreadId(mThreadId);
        message.setBizType(mBizType+"");
        chatMessage1 = message;
    }

    @Override
    public void messageSent(CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus) {
        super.messageSent(ctChatMessage, messageSendStatus);
        if(messageSendStatus == MessageSendStatus.SENT){
            //统计threadId是否为空
            Map<String, Object> params = new HashMap<>();
            // The statistics read the ctChatMessage argument, the message whose status arrived.
            String send_uid = ctChatMessage.getSenderJId();
            String receive_uid = ctChatMessage.getPartnerJId();
            if(send_uid == null){
                send_uid = "";
            }
            if(receive_uid == null){
                receive_uid = "";
            }
            String gid;
            // gid orders the two uids with String.compareTo, so both directions give the same
            // value: sender b with receiver a gives "a_b", as does sender a with receiver b; null
            // uids count as empty strings. This local gid hides the gid field.
            if(send_uid.compareTo(receive_uid) < 0){
                gid = send_uid + "_" + receive_uid;
            }else{
                gid = receive_uid + "_" + send_uid;
            }
            long send_time = ctChatMessage.getSentTime();
            params.put("gid", gid);
            params.put("send_uid",send_uid);
            params.put("receive_uid",receive_uid);
            params.put("send_time",send_time);
            // is_advisor is "1" only when an advisor id above 0 has been parsed.
            if(advisorIdINT > 0){
                params.put("is_advisor","1");
            }else{
                params.put("is_advisor","0");
            }
            CtripActionLogUtil.logCode("c_im_threadid_stat",params);
            if(!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1")){
                CTChatMessageContent messageContent = ctChatMessage.getContent();
                Map<String,Object> params1 = new HashMap<>();
                // sendType defaults to "1" and is then set from the content class: text 0, image
                // 1, card 2, audio 4, location 6, custom 7; any other class keeps "1". size,
                // countryType, url and isRetry are always sent empty.
                params1.put("sendType","1");
                params1.put("size","");
                params1.put("countryType","");
                params1.put("url","");
                params1.put("isRetry","");
                if (messageContent instanceof CTChatTextMessage){
                    params1.put("sendType","0");
                }else if(messageContent instanceof CTChatImageMessage){
                    params1.put("sendType","1");
                }else if(messageContent instanceof CTChatLocationMessage){
                    params1.put("sendType","6");
                }else if(messageContent instanceof CTChatAudioMessage){
                    params1.put("sendType","4");
                }else if(messageContent instanceof CTChatCardMessage){
                    params1.put("sendType","2");
                }else if(messageContent instanceof CTChatCustomMessage){
                    params1.put("sendType","7");
                }
                CtripActionLogUtil.logCode("o_im_send_success",params1);
            }
        }else if(messageSendStatus == MessageSendStatus.ERROR){
            // Failures are logged only for comefrom "1", with the same sendType mapping as
            // successes; no thread-id statistics are logged on failure.
            if(!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1")){
                CTChatMessageContent messageContent = ctChatMessage.getContent();
                Map<String,Object> params1 = new HashMap<>();
                params1.put("sendType","1");
                params1.put("size","");
                params1.put("countryType","");
                params1.put("url","");
                params1.put("isRetry","");
                if (messageContent instanceof CTChatTextMessage){
                    params1.put("sendType","0");
                }else if(messageContent instanceof CTChatImageMessage){
                    params1.put("sendType","1");
                }else if(messageContent instanceof CTChatLocationMessage){
                    params1.put("sendType","6");
                }else if(messageContent instanceof CTChatAudioMessage){
                    params1.put("sendType","4");
                }else if(messageContent instanceof CTChatCardMessage){
                    params1.put("sendType","2");
                }else if(messageContent instanceof CTChatCustomMessage){
                    params1.put("sendType","7");
                }
                CtripActionLogUtil.logCode("o_im_send_fail",params1);
            }
        }
    }

    private void judgeProduct(){
        // Requests advisor data and fills advisorId, advisorIdINT and advisorRoleId, and for role
        // 1 the provider fields, from lower-case keys. A successful request without a body falls
        // back to the CRM permission check; a failed request does nothing.
        ProductRecommendSend productRecommendSend = ProductRecommendSend.getInstance();
        productRecommendSend.Send(new BaseSend.CallBackObject(){
            @Override
            public void CallbackFunction(boolean flag,Object responseData) {
                if(getActivity() != null){
                    if (flag) {
                        if (responseData != null) {
                            try {
                                JSONObject object = new JSONObject(responseData.toString());
                                try{
                                    advisorId = object.getString("advisorId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    advisorId = "";
                                }
                                advisorIdINT = Integer.valueOf(advisorId);
                                System.out.println("advisorIdINT-------->"+advisorIdINT);

                                String advisorRoleList = object.getString("advisorRoleList");
                                if(StringUtil.isNotEmpty(advisorRoleList)){
                                    JSONArray jsonArray = new JSONArray(advisorRoleList);
                                    if(jsonArray != null && jsonArray.length() > 0){
                                        // Only the first entry of the role list is read.
                                        JSONObject advisorRoleListJSON = jsonArray.getJSONObject(0);
                                        try{
                                            // A missing advisorRoleId gives role 0, the plain
                                            // advisor.
                                            advisorRoleId = advisorRoleListJSON.getInt("advisorRoleId");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            advisorRoleId = 0;
                                        }

                                        // Provider details are read only for role 1; a throw while
                                        // reading them resets providerId to empty but leaves
                                        // brandId and providerName as they were.
                                        if(advisorRoleId == 1){
                                            try{
                                                String shopInfo = object.getString("providerInfo");
                                                if(StringUtil.isNotEmpty(shopInfo)){
                                                    JSONObject shopInfoJSON = new JSONObject(shopInfo);
                                                    providerId = shopInfoJSON.getString("providerId");
                                                    brandId = shopInfoJSON.getString("brandId");
                                                    providerName = shopInfoJSON.getString("providerName");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                providerId = "";
                                            }
                                        }
                                    }
                                }
                                // With an advisor id above 0, the sensitive-word config is fetched
                                // from the UI thread.
                                if(advisorIdINT > 0){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getConfigSend();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            HasCrmViewPermission();
                        }
                    }
                }
            }
        });
    }

    private void getConfigSend(){
        // Fetches the sensitive-word config and caches the raw JSON under the logged-in uid
        // followed by "_cttour_chat_SensitiveWords", with the same cache rule as
        // getAdvisorSensitiveWordsInfo.
        ConfigSend configSend = ConfigSend.getInstance();
        configSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, Object responseData) {
                if (flag) {
                    try {
                        String Value = responseData.toString();
                        MessageSensitiveWords newMessage = JSON.parseObject(Value, MessageSensitiveWords.class);
                        String sensitiveWordsObject = (String) TourSharedPreferencesUtil.get(getActivity(), ChatLoginUtil.getLoginUid() + "_cttour_chat_SensitiveWords", "");
                        // An empty cache stores the reply as it is. Otherwise the reply replaces
                        // the cache only when both parse, both versions are non-empty and they
                        // differ: cached "3" with new "4" is replaced, cached "3" with new "3" is
                        // kept. Versions are compared as strings, so "4" and "04" count as
                        // different.
                        if (TextUtils.isEmpty(sensitiveWordsObject)) {
                            TourSharedPreferencesUtil.put(getActivity(), ChatLoginUtil.getLoginUid() + "_cttour_chat_SensitiveWords", Value);
                        } else {
                            MessageSensitiveWords oldMessage = JSON.parseObject(sensitiveWordsObject.toString(), MessageSensitiveWords.class);
                            if (newMessage == null || oldMessage == null) {
                                return;
                            }
                            String newversion = newMessage.getVersion();
                            String oldversion = oldMessage.getVersion();
                            if (TextUtils.isEmpty(newversion) || TextUtils.isEmpty(oldversion)) {
                                return;
                            }
                            if (!oldversion.equals(newversion)) {
                                TourSharedPreferencesUtil.put(getActivity(), ChatLoginUtil.getLoginUid() + "_cttour_chat_SensitiveWords", Value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void HasCrmViewPermission(){
        // Asks for the partner's CRM view data; a customerAdvisorId above 0 in the reply creates
        // an order event for the partner.
        HasCrmViewPermissionSend hasCrmViewPermissionSend = HasCrmViewPermissionSend.getInstance(uid);
        hasCrmViewPermissionSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, Object responseData) {
                if (getActivity() != null) {
                    if (flag) {
                        try {
                            JSONObject object = new JSONObject(responseData.toString());
                            customerAdvisorId = object.getInt("customerAdvisorId");
                            if (customerAdvisorId > 0) {
                                CreateOrderEvent(uid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void CreateOrderEvent(final String WithUid) {
        // Fires the create-order-event request for the given uid; the callback ignores the result.
        CreateOrderEventSend createOrderEventSend = CreateOrderEventSend.getInstance(WithUid);
        createOrderEventSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, Object responseData) {
            }
        });
    }

    /**
     * 判断团队领队或者成员
     */
    private void getVtmImGetUserIdentitySender(){
        // Each call counts one request. When a request fails, another starts while the count is
        // below 3 and leaderFlag is false, so the first and second calls can retry and the third
        // cannot, giving at most three requests.
        leaderCount++;
        VtmImGetUserIdentitySender vtmImGetUserIdentitySender = VtmImGetUserIdentitySender.getInstance(uid);
        vtmImGetUserIdentitySender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, final Object responseData) {
                // The reply is handled on the UI thread, and not at all once the fragment has no
                // activity.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(flag){
                                    JSONObject object = new JSONObject(responseData.toString());
                                    boolean IsInSameGroup = object.getBoolean("IsInSameGroup");
                                    // The identity list is parsed and kept only when the reply
                                    // says both users are in the same group.
                                    if(IsInSameGroup){
                                        userIdentityDTOArrayList = CommonUtils.parseResponseData(responseData.toString());
                                        if(userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0){
                                            // The leader flag is decided only for a list of
                                            // exactly two entries; any non-zero identity type
                                            // counts as a leader, and two leaders set the flag
                                            // without checking uids.
                                            if(userIdentityDTOArrayList.size() == 2){//同一行程
                                                // The logged-in uid and both listed uids are
                                                // lower-cased so the equals checks below ignore
                                                // case; an empty listed uid becomes "".
                                                String userid = ChatLoginUtil.getLoginUid().toLowerCase();
                                                String Uid1 = userIdentityDTOArrayList.get(0).getUid();
                                                if(TextUtils.isEmpty(Uid1)){
                                                    Uid1 = "";
                                                }else{
                                                    Uid1 = Uid1.toLowerCase();
                                                }
                                                int IdentityType1 = userIdentityDTOArrayList.get(0).getIdentityType();
                                                String Uid2 = userIdentityDTOArrayList.get(1).getUid();
                                                if(TextUtils.isEmpty(Uid2)){
                                                    Uid2 = "";
                                                }else{
                                                    Uid2 = Uid2.toLowerCase();
                                                }
                                                int IdentityType2 = userIdentityDTOArrayList.get(1).getIdentityType();
                                                if(IdentityType1 != 0 || IdentityType2 != 0){
                                                    if(IdentityType1 != 0 && IdentityType2 != 0){//都是领队
                                                        CTConstants.judgeUserLeader = true;
                                                    }else if(IdentityType1 != 0 && IdentityType2 == 0){//第一个是领队，第二个是成员
                                                        // Leader first, member second: the flag is set only
                                                        // if the leader is the logged-in user and the member
                                                        // is the chat partner. The partner uid is compared
                                                        // ignoring case.
                                                        if(Uid1.equals(userid) && Uid2.equalsIgnoreCase(uid)){
                                                            CTConstants.judgeUserLeader = true;
                                                        }
                                                    }else if(IdentityType1 == 0 && IdentityType2 != 0){//第一个是成员，第二个是领队
                                                        // Mirror of the case above: the second entry must be
                                                        // the logged-in leader and the first the chat
                                                        // partner.
                                                        if(Uid2.equals(userid) && Uid1.equalsIgnoreCase(uid)){
                                                            CTConstants.judgeUserLeader = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    // Retry path for a failed request, bounded by leaderCount.
                                    if(leaderCount < 3 && !leaderFlag){
                                        getVtmImGetUserIdentitySender();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode == Activity.RESULT_OK){
            // Request code 1000 comes from ShortCutClickListener: the chosen text replaces the
            // input and the cursor is moved to its end through Selection.setSelection.
            if(requestCode == 1000){
                String result = data.getExtras().getString("result");
                if(StringUtil.isNotEmpty(result)){
                    chat_input.setText(result);
                    Editable editable = chat_input.getText();
                    CharSequence text = editable;
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            } else if(requestCode == CTConstants.GROUP_SPARE_ACTIVITY){//打赏,评论
                // Result of SpareActivity, started by SpareClickListener with the same request
                // code.
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    int spareType = bundle.getInt("spareType");
                    int spare = bundle.getInt("spare");
                    int RankingIndex = bundle.getInt("RankingIndex");//领队排名
                    String NickName = bundle.getString("NickName");//打赏昵称
                    // Without a nickname in the result, the logged-in user's cached nick is used;
                    // it stays null when no user info is cached.
                    if(TextUtils.isEmpty(NickName)){
                        CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
                        if(ctUserInfo != null){
                            NickName = ctUserInfo.getNick();
                        }
                    }
                    String nameMesStr = "";
                    // spareType 1 with 0 points gives the zero-points text; spareType 2 gives the
                    // points text and adds the rank rise only when RiseOrder is above 0 and
                    // RankingIndex is 30 or less. For example spare 50, RiseOrder 3 and
                    // RankingIndex 12 give the text with 50 points and a rise of 3; RankingIndex
                    // 31 drops the rise part. Any other combination leaves the text empty and
                    // nothing is sent.
                    if(spareType == 1 && spare == 0){//不打赏进行评分
                        nameMesStr = NickName+"打赏给微领队0积分，领队排名原地踏步";
                    }else if(spareType == 2){//打赏
                        int RiseOrder = bundle.getInt("RiseOrder");//排加的提升排名
                        if(RiseOrder > 0 && RankingIndex <= 30){//前30名才显示排名上升
                            nameMesStr = NickName+"打赏给微领队"+spare+"积分,领队排名上升"+RiseOrder+"名";
                        }else{
                            nameMesStr = NickName+"打赏给微领队"+spare+"积分";
                        }
                    }
                    if(!TextUtils.isEmpty(nameMesStr)){
                        // Unlike sendSysMessage, this goes out through the presenter as a custom
                        // message.
                        sendCTChatCustomSysMessage(nameMesStr);
                    }
                }
            }
        }
    }

    /**
     * Shows a system text locally: wraps the title in CTSystemChatExtendMessage, builds an
     * outgoing template message to the partner, stamps both times with the current clock,
     * registers the system holder factory and adds the message with addExtendMessages.
     */
    private void sendSysMessage(String title) {
        try {
            CTSystemChatExtendMessage ctSystemChatExtendMessage = new CTSystemChatExtendMessage();
            ctSystemChatExtendMessage.setContent(title);
            CTChatMessage ctChatMessage = templateCTChatMessage(ConversationType.chat,uid,ctSystemChatExtendMessage);
            ctChatMessage.setSentTime(System.currentTimeMillis());
            ctChatMessage.setReceivedTime(System.currentTimeMillis());
            CTSystemChatExtendHolderFactory ctSystemChatExtendHolderFactory =  new CTSystemChatExtendHolderFactory(getActivity(), uid);
            ChatMessageHolderFactory.registerMessageType(CTSystemChatExtendMessage.class, ctSystemChatExtendHolderFactory);
            List<CTChatMessage> ctChatMessageList = new ArrayList<>();
            ctChatMessageList.add(ctChatMessage);
            addExtendMessages(ctChatMessageList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds custom-message JSON with the title, action NTL03, empty ext and isPresent true,
     * converts it to message content with type code "1007", stamps thread id and business type and
     * sends it through the presenter.
     */
    private void sendCTChatCustomSysMessage(String title) {
        try {
            JSONObject object = new JSONObject();
            object.put("title", title);
            object.put("action", "NTL03");//自定义消息类型
            object.put("ext", "");
            object.put("isPresent", true);
            CTChatMessageContent ctChatMessageContent = CTChatMessageUtil.toCTChatMessageBody(object.toString(), "1007");
            CTChatMessage ctChatMessage = templateCTChatMessage(ConversationType.chat, uid, ctChatMessageContent);
            if (TextUtils.isEmpty(mThreadId)) {
                createThreadInfo();
            }
            ctChatMessage.setThreadId(mThreadId);
            ctChatMessage.setBizType(mBizType+"");
            mPresenter.sendMessage(ctChatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields of an outgoing message that the presenter or the list can take: partner,
     * SEND direction, SENDING status, READ received status and the given content; sender and times
     * are left to the caller.
     */
    private CTChatMessage templateCTChatMessage(ConversationType conversationType,String partnerJId,CTChatMessageContent ctChatMessageContent){
        CTChatMessage message = new CTChatMessage();
        message.setPartnerJId(partnerJId);
        message.setMessageId("-1");//本地消息首先设置为-1
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(conversationType);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReceivedStatus(MessageReceivedStatus.READ);
        message.setContent(ctChatMessageContent);
        return message;
    }

    @Override
    public void onAvatarClick(ImkitChatMessage message, boolean isSelf, ImageView avatar) {
        goOnAvatarClick(message);
    }

    private void goOnAvatarClick(CTChatMessage message){
        String senderJId = message.getSenderJId();
        if(!TextUtils.isEmpty(senderJId)){
            if(senderJId.equalsIgnoreCase(ChatLoginUtil.getLoginUid())){//自己
                if(!TextUtils.isEmpty(userPath)){//自己路径
                }
            }else{
                if(!TextUtils.isEmpty(customerPath)){//咨询师路径
                }
            }
        }
    }

    @Override
    public void onMessageFirstLoad(List<CTChatMessage> ctChatMessages) {
        super.onMessageFirstLoad(ctChatMessages);
        // Scans the first loaded messages from the last index down to index 0.
        if(ctChatMessages != null && ctChatMessages.size() > 0){
            long currentTime = System.currentTimeMillis();
            for (int i = ctChatMessages.size()-1 ; i >= 0; i--) {
                CTChatMessage ctChatMessage = ctChatMessages.get(i);
                String senderJId = ctChatMessage.getSenderJId();
                // Any message from the logged-in user, compared without case, sets judgeUser and
                // so turns off the profile prompt.
                if(!TextUtils.isEmpty(senderJId) &&senderJId.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
                    judgeUser = true;
                    CTChatMessageContent ctChatMessageContent = ctChatMessage.getContent();
                    if(ctChatMessageContent != null && ctChatMessageContent instanceof CTChatCustomMessage){
                        try {
                            String content = ((CTChatCustomMessage) ctChatMessageContent).getContent();
                            JSONObject jsonObject1 = new JSONObject(content);
                            String actionCode = jsonObject1.optString("action", "");
                            // The first CTL01 custom message found from the user ends the scan
                            // whether or not it matches; other custom actions let the scan go on,
                            // and a parse throw skips just that message.
                            if ("CTL01".equals(actionCode)) {
                                String ext = jsonObject1.optString("ext", "");
                                if (!TextUtils.isEmpty(ext)) {
                                    String extendInfo = CommonUtils.getJsonStr(ext,"extendInfo");
                                    if(!TextUtils.isEmpty(extendInfo)){
                                        long orderIdJSON = CommonUtils.getJsonLong(extendInfo,"orderId");
                                        long productIdJSON = CommonUtils.getJsonLong(extendInfo,"productId");
                                        String imCodeJSON = CommonUtils.getJsonStr(extendInfo,"imcode");
                                        // The card counts as already sent only when its order id,
                                        // product id and IM code equal the launch values and it is
                                        // younger than 1,800,000 ms, that is 30 minutes: a card
                                        // for the same order sent 20 minutes ago matches, one sent
                                        // 40 minutes ago does not.
                                        if(orderIdJSON == orderIdINT && productIdJSON == ProductId && imCodeJSON.equals(IMCode) && (currentTime - ctChatMessage.getSentTime() < 1800000)){
                                            isSendOrderFlag = true;
                                        }
                                    }
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Without a matching recent card, and outside the comefrom "1" path, the server is asked
        // to send one.
        if(!isSendOrderFlag){
            if(!"1".equals(mComeFrom))
                sendCardMessageSend();
        }
    }

    private View notifyView;
    /**
     * Hides the base notice stub and adds this fragment's own notice view, showing the banner
     * text, to llExtendNotice. The close icon hides only the inner layout; the added view stays
     * attached until onDestroyView removes it.
     */
    private void setupNoticeBar() {
        vsChatNotice.setVisibility(View.GONE);
        notifyView = inflater.inflate(R.layout.cttour_chat_item_chat_notice, container, false);
        llExtendNotice.addView(notifyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llExtendNotice.setVisibility(View.VISIBLE);
        TextView noticeTextView = (TextView) notifyView.findViewById(R.id.cttour_chat_notice_textview);
        ImageView closeImg = (ImageView) notifyView.findViewById(R.id.cttour_chat_group_notice_close);
        final RelativeLayout cttou_chat_group_notice = (RelativeLayout) notifyView.findViewById(R.id.cttou_chat_group_notice);
        noticeTextView.setText(banner);
        noticeTextView.setVisibility(View.VISIBLE);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cttou_chat_group_notice.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both views this fragment added to llExtendNotice are detached; the null checks cover
        // screens where a view was never added.
        if(notifyView != null ){
            llExtendNotice.removeView(notifyView);
        }
        if(conversationView != null ){
            llExtendNotice.removeView(conversationView);
        }
    }

    private View conversationView;
    private void getVtmImChatSessionSourceGetInfo(){
        // Requests where the chat came from and hands the reply to setConversationOriginView on
        // the UI thread; a failed request shows nothing.
        VtmImChatSessionSourceGetInfoSend vtmImChatSessionSourceGetInfoSend = VtmImChatSessionSourceGetInfoSend.getInstance(uid);
        vtmImChatSessionSourceGetInfoSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, final Object responseData) {
                if(getActivity() != null){
                    if(flag){
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply is cast to VtmImChatSessionSourceGetInfo rather
                                    // than parsed from JSON.
                                    VtmImChatSessionSourceGetInfo vtmSessionSourceInfo = (VtmImChatSessionSourceGetInfo) responseData;
                                    setConversationOriginView(vtmSessionSourceInfo);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void setConversationOriginView(VtmImChatSessionSourceGetInfo vtmSessionSourceInfo){
        // Same steps as setupNoticeBar with the origin layout, which
        // CommonUtils.setConversationOrigin then fills from the reply.
        vsChatNotice.setVisibility(View.GONE);
        conversationView = inflater.inflate(R.layout.cttour_chat_convercation_origin_item, container, false);
        llExtendNotice.addView(conversationView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llExtendNotice.setVisibility(View.VISIBLE);
        CommonUtils.setConversationOrigin(getActivity(),conversationView,vtmSessionSourceInfo);
    }

    private void getIMSessionUrls(final int gotoInt){
        // Fetches the session URLs and passes them with gotoInt to getIMSessionUrlsDto on the UI
        // thread; a failed request shows the toast "网络异常，请重试" (network error, please retry).
        GetIMSessionUrlsSend getIMSessionUrlsSend = GetIMSessionUrlsSend.getInstance(uid);
        getIMSessionUrlsSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, final Object responseData) {
                try {
                    if(flag){
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IMSessionUrlsDto imSessionUrlsDto = (IMSessionUrlsDto) responseData;
                                    getIMSessionUrlsDto(imSessionUrlsDto,gotoInt);
                                }
                            });
                        }
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isTextInvalid(String text) {
        // Returns true after a toast when the text contains a cached sensitive word and the
        // advisor's role is in the filter role list; with no cached config it returns false.
        String sensitiveWordsStr = (String) TourSharedPreferencesUtil.get(getActivity(), ChatLoginUtil.getLoginUid()+"_cttour_chat_SensitiveWords", "");
        if (!TextUtils.isEmpty(sensitiveWordsStr)) {
            MessageSensitiveWords messageSensitiveWords = JSON.parseObject(sensitiveWordsStr, MessageSensitiveWords.class);
            String filterRoleList = messageSensitiveWords.getFilterRoleList();
            String sensitiveWordsList = messageSensitiveWords.getSensitiveWordsList();
            try {
                // Role ids are stored as strings and parsed as ints: with filterRoleList ["1","2"]
                // and advisorRoleId 1, roleFlag becomes true and the list is not read again.
                if(!roleFlag){
                    JSONArray filterRoleListArray = new JSONArray(filterRoleList);
                    if (filterRoleListArray != null && filterRoleListArray.length() > 0) {
                        for (int i = 0; i < filterRoleListArray.length(); i++) {
                            int roleId = Integer.parseInt(filterRoleListArray.getString(i));
                            if (advisorRoleId == roleId) {
                                roleFlag = true;
                            }
                        }
                    }
                }

                // A plain, case-sensitive substring match with indexOf; the first word found
                // blocks the text, and empty words in the list are skipped.
                if (roleFlag && !TextUtils.isEmpty(text)) {
                    JSONArray sensitiveWordsListArray = new JSONArray(sensitiveWordsList);
                    if (sensitiveWordsListArray != null && sensitiveWordsListArray.length() > 0) {
                        for (int i = 0; i < sensitiveWordsListArray.length(); i++) {
                            String sensitiveWord = sensitiveWordsListArray.getString(i);
                            if (!TextUtils.isEmpty(sensitiveWord) && text.indexOf(sensitiveWord) != -1) {
                                Toast.makeText(getActivity(), "您的消息中包含了违规内容，无法发送给对方。", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error ends the check, and the method then returns false.
                e.printStackTrace();
            }

        }
        return false;
    }

    private void getUserMessage(){
        // One request returns advisor, session-URL, CRM and sensitive-word sections; each present
        // section goes to its own handler on the UI thread in this order. A throw in one handler
        // skips the sections after it, as they share one try.
        GetIMChatRelateInfoSend getIMChatRelateInfoSend = GetIMChatRelateInfoSend.getInstance(uid,event_id);
        getIMChatRelateInfoSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, final Object responseData) {
                if (flag) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String  AdvisorInfo = CommonUtils.getJsonStr(responseData.toString(),"AdvisorInfo");
                                    if(!TextUtils.isEmpty(AdvisorInfo)){
                                        getAdvisorUserMessage(AdvisorInfo);
                                    }

                                    String IMSessionUrlInfo = CommonUtils.getJsonStr(responseData.toString(),"IMSessionUrlInfo");
                                    if(!TextUtils.isEmpty(IMSessionUrlInfo)){
                                        // The session URLs are parsed with fastjson and applied
                                        // with gotoInt 0, which only refreshes the cached avatar
                                        // paths.
                                        IMSessionUrlsDto imSessionUrlsDto = JSON.parseObject(IMSessionUrlInfo, IMSessionUrlsDto.class);
                                        if(imSessionUrlsDto != null){
                                            getIMSessionUrlsDto(imSessionUrlsDto,0);
                                        }
                                    }

                                    String CrmViewAuthInfo = CommonUtils.getJsonStr(responseData.toString(),"CrmViewAuthInfo");
                                    if(!TextUtils.isEmpty(CrmViewAuthInfo)){
                                        getCrmViewAuthInfo(CrmViewAuthInfo);
                                    }

                                    String AdvisorSensitiveWordsInfo = CommonUtils.getJsonStr(responseData.toString(),"AdvisorSensitiveWordsInfo");
                                    if(!TextUtils.isEmpty(AdvisorSensitiveWordsInfo)){
                                        getAdvisorSensitiveWordsInfo(AdvisorSensitiveWordsInfo);
                                    }
                                    // CrmViewAuthInfo is handled above, so customerAdvisorId here
                                    // already holds the value from this reply when it carried that
                                    // section; the order event is created only when no advisor
                                    // info came back.
                                    if(TextUtils.isEmpty(AdvisorInfo) && customerAdvisorId > 0){
                                        if(customerAdvisorId > 0){
                                            CreateOrderEvent(uid);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same parse as judgeProduct, but with capitalised keys such as AdvisorId, AdvisorRoleList and
     * ProviderInfo.
     */
    private void getAdvisorUserMessage(String AdvisorInfo){
        try {
            JSONObject object = new JSONObject(AdvisorInfo);
            try{
                advisorId = object.getString("AdvisorId");
            } catch (Exception e) {
                e.printStackTrace();
                advisorId = "";
            }
            advisorIdINT = Integer.valueOf(advisorId);
            System.out.println("advisorIdINT-------->"+advisorIdINT);

            String advisorRoleList = object.getString("AdvisorRoleList");
            if(StringUtil.isNotEmpty(advisorRoleList)){
                JSONArray jsonArray = new JSONArray(advisorRoleList);
                if(jsonArray != null && jsonArray.length() > 0){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    try{
                        advisorRoleId = jsonObject1.getInt("AdvisorRoleId");
                    } catch (Exception e) {
                        e.printStackTrace();
                        advisorRoleId = 0;
                    }

                    if(advisorRoleId == 1){
                        try{
                            String shopInfo = object.getString("ProviderInfo");
                            if(StringUtil.isNotEmpty(shopInfo)){
                                JSONObject shopInfoJSON = new JSONObject(shopInfo);
                                providerId = shopInfoJSON.getString("ProviderId");
                                brandId = shopInfoJSON.getString("BrandId");
                                providerName = shopInfoJSON.getString("ProviderName");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            providerId = "";
                        }
                    }
                }
            }
            if(advisorIdINT > 0){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getIMSessionUrlsDto(IMSessionUrlsDto imSessionUrlsDto,int gotoInt){
        // customerPath and userPath are overwritten from the DTO, even with empty values, before
        // the gotoInt checks, so a call with 0 only refreshes them and opens nothing.
        String inviteCommentUrl = imSessionUrlsDto.getInviteCommentUrl();
        if(!TextUtils.isEmpty(inviteCommentUrl) && gotoInt ==0){//gotoInt 0正常流程，1要去自己头像，2要去咨询师头像
        }
        String commentUrl = imSessionUrlsDto.getCommentUrl();
        if(!TextUtils.isEmpty(commentUrl) && gotoInt ==0){//gotoInt 0正常流程，1要去自己头像，2要去咨询师头像
        }
        customerPath = imSessionUrlsDto.getOppositeAvatarClickUrl();
        if(!TextUtils.isEmpty(customerPath) && gotoInt ==2){//gotoInt 0正常流程，1要去自己头像，2要去咨询师头像
            // The partner's avatar page opens as an H5 page.
            CtripH5Manager.openUrl(getActivity(),customerPath,null);
        }
        userPath = imSessionUrlsDto.getMyAvatarClickUrl();
        if(!TextUtils.isEmpty(userPath) && gotoInt ==1){//gotoInt 0正常流程，1要去自己头像，2要去咨询师头像
            CtripH5Manager.openUrl(getActivity(),userPath,null);
        }
    }

    private void getCrmViewAuthInfo(String CrmViewAuthInfo){
        try {
            JSONObject object = new JSONObject(CrmViewAuthInfo);
            // On a parse failure customerAdvisorId keeps its previous value.
            customerAdvisorId = object.getInt("CustomerAdvisorId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAdvisorSensitiveWordsInfo(String AdvisorSensitiveWordsInfo){
        // Same cache rule as getConfigSend, applied to the sensitive-word section of the related
        // info reply.
        MessageSensitiveWords newMessage = JSON.parseObject(AdvisorSensitiveWordsInfo, MessageSensitiveWords.class);
        String sensitiveWordsObject = (String) TourSharedPreferencesUtil.get(getActivity(), ChatLoginUtil.getLoginUid()+"_cttour_chat_SensitiveWords", "");
        if(TextUtils.isEmpty(sensitiveWordsObject)){
            TourSharedPreferencesUtil.put(getActivity(), ChatLoginUtil.getLoginUid()+"_cttour_chat_SensitiveWords", AdvisorSensitiveWordsInfo);
        }else{
            MessageSensitiveWords oldMessage = JSON.parseObject(sensitiveWordsObject.toString(), MessageSensitiveWords.class);
            if(newMessage == null || oldMessage == null){
                return;
            }
            String newversion = newMessage.getVersion();
            String oldversion = oldMessage.getVersion();
            if(TextUtils.isEmpty(newversion)  || TextUtils.isEmpty(oldversion)){
                return;
            }
            if(!oldversion.equals(newversion)){
                TourSharedPreferencesUtil.put(getActivity(), ChatLoginUtil.getLoginUid()+"_cttour_chat_SensitiveWords", AdvisorSensitiveWordsInfo);
            }
        }
    }

    private void sendCardMessageSend(){
        // The experiment result is read on each call; only group "B" can go on.
        String abResult = TourABTestUtil.getABTestResultByExpCode("170626_vacag_diycd");
        //只有B组且有订单、产品或IMCode时才发卡片消息
        if ("B".equals(abResult) && (!TextUtils.isEmpty(orderId) || ProductId != 0 || !TextUtils.isEmpty(IMCode))) {
            SendCardMessageSend sendCardMessageSend = SendCardMessageSend.getInstance(UriStr,orderId,IMCode,uid,ProductId);
            sendCardMessageSend.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean flag, Object responseData) {
                    if (flag) {
                        // On success the latest messages are pulled so the card the server sent
                        // shows in the list.
                        pullLatestMessages();
                    }
                }
            });
        }
    }

    @Override
    public void menuOnClick(MenuInfoDTO subMenuInfo) {

    }

    @Override
    public void orderOnClick(final String Uri,final ImkitChatMessage message) {
        // The transfer dialog is shown before the request; any reply dismisses it whatever its
        // result.
        setLoadingDialogView();
        GetAdvisorEventV2Send getAdvisorEventV2Send = GetAdvisorEventV2Send.getInstance(Uri,true);
        getAdvisorEventV2Send.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, final Object responseData) {
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(firstLoading != null){
                                    firstLoading.dismiss();
                                }
                                JSONObject object = new JSONObject(responseData.toString());
                                String Data = object.getString("Data");
                                if(!TextUtils.isEmpty(Data)){
                                    JSONObject dataJson = new JSONObject(Data);
                                    String ProcessorUID = dataJson.getString("ProcessorUID");
                                    // A ProcessorUID that is empty or the text "null" means no one
                                    // took the transfer; otherwise a new chat activity opens with
                                    // that uid and this one finishes.
                                    if(!TextUtils.isEmpty(ProcessorUID) && !ProcessorUID.equals("null")){
                                        Intent intent = new Intent(getActivity(), CTSingleChatActivity.class);
                                        intent.putExtra("uid",ProcessorUID);
                                        try {
                                            // bizType comes from the tapped message; a value that
                                            // does not parse as an integer falls back to 4.
                                            intent.putExtra("bizType",Integer.valueOf(message.getBizType()));
                                        } catch (Exception e) {
                                            intent.putExtra("bizType",4);
                                            e.printStackTrace();
                                        }
                                        intent.putExtra("event_id","CtripApp");
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }else{
                                        // Without a handler, the Tips text inside OutServiceInfo
                                        // is shown as a centred toast, or a network retry text
                                        // when Tips is empty.
                                        String OutServiceInfo = dataJson.getString("OutServiceInfo");
                                        String Tip = new JSONObject(OutServiceInfo).getString("Tips");
                                        if(TextUtils.isEmpty(Tip)){
                                            Tip = "网络异常，请重试！";
                                        }
                                        CommonUtils.setGravityToastCenter(getActivity(),Tip);
                                    }
                                }
                            } catch (Exception e){
                                // Any parse failure, including a missing Data or ProcessorUID key,
                                // shows the same centred retry toast.
                                String title = "网络异常，请重试！";
                                CommonUtils.setGravityToastCenter(getActivity(),title);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setLoadingDialogView(){
        try {
            // Builds a new dialog on each call and keeps it in firstLoading; its text reads
            // "正在为您转接" (transferring you). It cannot be closed by touching outside, only by the
            // cancel icon or by cancelling with back.
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = inflater.inflate(R.layout.cttour_chat_loading, null);
            firstLoading = new Dialog(getActivity(), R.style.mystyle);
            firstLoading.addContentView(layout1, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cttour_chat_loading_txt = (TextView)layout1.findViewById(R.id.cttour_chat_loading_txt);
            cttour_chat_loading_txt.setText("正在为您转接");
            ImageView cttour_chat_dialog_btn_cancel = (ImageView) layout1.findViewById(R.id.cttour_chat_dialogbtn_cancel);
            cttour_chat_dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstLoading.dismiss();
                }
            });
            firstLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });

            firstLoading.setCanceledOnTouchOutside(false);
            firstLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class ShortCutClickListener implements ChatExtendViewListener {
        @Override
        public void onClick(View v) {
            // Opens the quick-message picker with request code 1000; onActivityResult puts the
            // chosen text into the input.
            Intent intent = new Intent(getActivity(), ShortCutMsgActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    private class ProductClickListener implements ChatExtendViewListener {
        @Override
        public void onClick(View v) {//推荐
            // Fetches a user token, then opens the recommend page as an H5 page. Store advisors
            // (advisorRoleId 1) get the imrecommend page with provider id, brand id and provider
            // name; other roles get the destination page with target imrecommend. Both carry duid
            // and advisorId.
            UserTokenSend userTokenSend = UserTokenSend.getInstance(uid);
            userTokenSend.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean flag, Object responseData) {
                    // Any non-null reply is used as the token.
                    if (responseData != null) {
                        userToken = responseData.toString();
                        System.out.println("advisorRoleId:"+advisorRoleId+"   advisorId:"+advisorId);
                        String baseURL = TourConfig.getInstance().GetEnvH5URL();
                        // Set before the page opens, so the resume on return reloads messages.
                        productFlag = true;
                        if (advisorRoleId == 1){
                            String url = baseURL + "vacations/csplatform/imrecommend?duid="+ userToken+"&advisorId="+advisorId
                                    +"&providerid="+providerId+"&brandId="+brandId+"&providerName="+providerName;
                            CtripH5Manager.openUrl(getActivity(), url, null);
                        }else {
                            String url = baseURL + "vacations/csplatform/destination?&target=imrecommend&duid="+userToken+"&advisorId="+advisorId;
                            CtripH5Manager.openUrl(getActivity(), url, null);
                        }
                    }
                }
            });
        }
    }


    private class CommentClickListener implements ChatExtendViewListener {
        private int typeSend;//typeSend=1,向服务器发评论数;=2,h5评论数
        private String path;

        public CommentClickListener(int typeSend,String path){
            this.typeSend = typeSend;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            try {
                // With typeSend 1 a card asking for a review, with the user's own avatar and path
                // as its link, is sent to the partner through the presenter; any other value opens
                // path as an H5 page.
                if(typeSend == 1){
                    CTChatUserInfo ctUserInfo = CTChatClient.getInstance("TL01").getUserInfo(ChatLoginUtil.getLoginUid());
                    String urlAvatarComment = "";
                    if(ctUserInfo != null){
                        urlAvatarComment =  ctUserInfo.getPortraitUrl();
                    }
                    String jumpUrlCo = path;
                    CTChatMessage commentMessage =  CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, uid, "请您点评", "是否满意我提供的服务？期待您的点评哦。", urlAvatarComment, jumpUrlCo);
                    mPresenter.sendMessage(commentMessage);
                }else{
                    CtripH5Manager.openUrl(getActivity(),path,null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class SpareClickListener implements ChatExtendViewListener {
        @Override
        public void onClick(View v) {
            // Looks up the partner in the identity list with an exact, case-sensitive uid match,
            // the last match winning; with no list or no match an empty uid and ranking -1 are
            // passed. The result returns in onActivityResult under GROUP_SPARE_ACTIVITY.
            int RankingIndex = -1;//领队列表的排
            String parterUid = "";//领队的uid
            if(userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0){
                for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                    if(!TextUtils.isEmpty(userIdentityDTO.getUid()) && userIdentityDTO.getUid().equals(uid)){
                        parterUid = userIdentityDTO.getUid();
                        RankingIndex = userIdentityDTO.getRankingIndex();
                    }
                }
            }
            Intent intent = new Intent(getActivity() ,SpareActivity.class);
            intent.putExtra("uid",parterUid);
            intent.putExtra("type",1);//领队
            intent.putExtra("RankingIndex",RankingIndex);//领队的排名
            startActivityForResult(intent,CTConstants.GROUP_SPARE_ACTIVITY);
        }
    }
}
