/*
 * Runs one group chat screen. It reads the group id, business type and entry flags from the
 * launching intent, loads the latest 20 messages from the chat client and keeps them in
 * mGroupListData, which is the list the ChatAdapter draws. Outgoing text, @-mention, image, audio,
 * location, shared and tip-notice messages pass through sendMessage or sendSysMessage, which add
 * the message locally through sendResultWork before the client reports the send result.
 * updateGroupListData rebuilds the list with time separators and is shared by the initial load,
 * the pull-to-refresh history loader, the send path and the incoming-message observer. Panel
 * visibility (emoji, voice, more-choose grid) is switched by posting codes to GroupChatHandler,
 * and network senders add the leader, customer-service and destination-city options after startup.
 */
package ctrip.android.tour.im.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.ChatAdapter;
import ctrip.android.tour.im.adapter.ChatMsgGridAdapter;
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.imkit.utils.PackageManagerUtil;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.imkit.widget.chat.AudioRecordButton;
import ctrip.android.imkit.widget.chat.ChatEditText;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImGetLeaderInfoSender;
import ctrip.android.tour.sender.im.VtmImHomeGetGroupDetailInfoSend;
import ctrip.android.tour.sender.im.VtmImIsShowCustomerServiceSend;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CTChatLongClickImage so that a long press on an image inside an adapter row comes
 * back to onLongItemImageClick, which opens the same operation window as a long press on a list
 * row.
 */
@SuppressLint("HandlerLeak")
public class GroupChatActivity extends BaseChatActivity implements CTChatLongClickImage {

    /**
     * Intent extra key under which startChooseActivity passes mGType to GroupChooseActivity.
     */
    public static final String GROUP_CHAT_TYPE = "GROUP_CHAT_TYPE";
    /**
     * Intent extra read into mGroupName. When it is present it has priority over the conversation
     * title and the group name from the chat client, in getGroupInfo and in setCurrentTitle.
     */
    public static final String NICKNAME = "nickname";
    /**
     * Intent extra whose value back() compares, ignoring case, with "offline_push" to decide
     * whether closing the screen must first open LatestActivity.
     */
    public static final String CHAT_FROM_OFFLINE_PUSH = "chat_from_offline_push";
    /**
     * Boolean intent extra read in init with false as the default. When it is true, back() returns
     * to LatestActivity.
     */
    public static final String CHAT_FROM_LATEST = "chat_from_latest";
    public static final String CHAT_GID = "gid";
    /**
     * Business-type extra. init reads it with 1000 as the default, and getGroupInfo may later
     * replace it with the group type reported by the chat client.
     */
    public static final String SCHEMA_G_BIZ_TYPE = "bizType";
    /**
     * Entry-source extra. The value "1" turns on every analytics event logged in this class, and
     * the raw value is also copied into the thread link and into the chooser intent.
     */
    public static final String COMEFROM = "comefrom";
    public static final String CALL_CENTER_PAGE = "http://m.travel.example/webapp/customerservice/ServiceSelect";
    /**
     * Filled from the first element of the group-detail response. A value above 0 makes the tool
     * button visible, and the value is appended to the toolkit page path. It stays 0 until that
     * response arrives.
     */
    private int DestinationCityId;
    /**
     * Static, so its value outlives this instance. onCreate resets it to false, and the
     * leader-info callback sets it to true when the current login uid appears in the leader list
     * with a non-zero identity type.
     */
    public static boolean judgeUserLeader = false;

    public static boolean remindTAG = false;
    public static String remindUID = "";

    private ChatPopView chatPopView;

    /**
     * Result-extra keys that onActivityResult reads for request 1004, the mention chooser: the
     * inserted display name, the chosen uid and the text to insert at the cursor.
     */
    public static final String SELECT_REMIND_ID = "SELECT_REMIND_ID";
    public static final String REMIND_OLDTEXT = "remind_oldtext";
    public static final String SELECT_TEXT_CONTENT = "SELECT_TEXT_CONTENT";

    private ImageView mChatClose;
    private View mBackButtonView;

    private ImageView mGroupDetailPage;
    private RelativeLayout mChatNotice;

    private RelativeLayout onKeybordLayout;

    private LinearLayout mGroupMoreChoose;

    private ImageButton mGroupButtonMore;

    private LinearLayout chat_group_bottom_rl;

    /**
     * Message codes for GroupChatHandler. They must stay distinct from the literal codes 0, 2 and
     * 12 that the handler also switches on, or one panel action would run another's branch.
     */
    public final
    static int CLOSE_INPUT = 3;


    public final
    static int CLOSE_MORE_CHOOSE = 4;

    public final
    static int OPEN_EMOJI = 6;
    public final
    static int CLOSE_EMOJI = 7;


    public final
    static int OPEN_OR_CLOSE_EMOJI = 8;

    public final
    static int OPEN_OR_CLOSE_MORE_CHOOSE = 9;


    public final
    static int CLOSE_VOICE = 16;

    public final
    static int OPEN_VOICE = 17;

    /**
     * Mirrors whether the more-choose bar and its grid are shown. The OPEN_OR_CLOSE_MORE_CHOOSE
     * case toggles on this flag rather than on view visibility, so every place that hides the
     * panel also resets it to false.
     */
    private boolean openOrCloseMoreChoose = false;

    /**
     * Used both as the request code for GroupDetailActivity and as a result code. When any
     * returning screen reports 1002, onActivityResult finishes this activity with result 1001 and
     * the group id in "partner_id".
     */
    public static final int GROUP_DETAIL_ACTIVITY = 1002;

    public static final int GROUP_SPARE_ACTIVITY = 1003;

    /**
     * Set to 1 once the customer-service check succeeds. It is passed to GroupChooseActivity as
     * "bTravelGroup".
     */
    private int bTravelGroup = 0;
    /**
     * Read from the "_gthemetype" key of the group's extend JSON. It falls back to 1 when the key
     * is missing or the JSON fails to parse.
     */
    private int bThemeGroup = 0;
    /**
     * Starts as the intent's bizType and is overwritten from the group type in getGroupInfo. Every
     * outgoing message carries it as its biz type string (for example "1000"), it goes into the
     * thread link, and the value 1001 makes onWindowFocusChanged clear the "noticeTips"
     * preference.
     */
    private int mGType;
    private String mGroupName;
    private String comefrom;
    private TextView mGroupTitleText;
    private ImageView imageGroupShielding;
    private ImageView mGroupTool;// 工具按钮
    private ImageView mGroupInRecommand;// 本团进入推荐流程
    private TextView mChatTitle;
    /**
     * True when the "_director" value in the group's extend JSON equals the login uid, ignoring
     * case. It is computed in getGroupInfo and again when the recommend button is pressed.
     */
    private boolean isLeader = false;
    private ChatAdapter mGroupListAdapter;
    private String mGroupID;
    private XListView mGroupListView;
    private String director;
    private CTChatGroupInfo groupInfo;
    /**
     * Backing list for the adapter. Besides chat messages it holds locally made time separators
     * (SYS_TIME_DEFAULT) and hint messages. updateGroupListData with initData true assigns a new
     * list instead of clearing this one, so a reference taken earlier keeps pointing at the
     * previous list.
     */
    private List<CTChatMessage> mGroupListData = new ArrayList<CTChatMessage>();
    /**
     * Set when the leader list has several entries and one of them is the current user with a
     * non-zero identity type.
     */
    private boolean isSelfLead;
    /**
     * Set when the leader list has exactly one entry and it is the current user with a non-zero
     * identity type.
     */
    private boolean isSelfLead1;
    /**
     * Set when the leader-info request succeeds with an empty list. While it is true, picking the
     * tip-leader grid item does nothing.
     */
    private boolean isSelfLead2;

    private Button mSendButton;
    private ImageView mChatVoiceKeyboard;

    /**
     * Created in init and released in onDestroy. doCamera and doImage open their pickers through
     * it.
     */
    private ImagePicker mImagePicker = null;
    /**
     * Set in getGroupInfo when ChatCommonFunction reports that the bulletin for this group was
     * closed.
     */
    private boolean unChatNoticeTAG = false;
    private List<String> listName = new ArrayList<String>();
    private String bulletin;
    private String noticeTitle;
    private HashMap<String, Object> mapUID = new HashMap<String, Object>();
    private List<String> uidList = new ArrayList<String>();
    /**
     * Shared scroll flag. sendResultWork passes it, rather than its own parameter, to
     * updateGroupListData, and the sendSysMessage callback also checks it, so each send path sets
     * it before calling sendMessage.
     */
    private boolean isScrollTolast = false;

    /**
     * Last conversation fetched from the chat client. Its title is the fallback group name and its
     * block flag drives the shielding icon.
     */
    private CTConversationInfo conversationInfo = null;

    private AudioRecordButton recordButton;
    private boolean isSendCameraPicture = false;

    /**
     * Receive time of the most recent time separator that was inserted. It is reset to -1 whenever
     * the list is rebuilt, so the first message of a rebuild always gets a separator when its time
     * is non-zero.
     */
    long lastDate = -1;
    /**
     * True from onCreate until the first window focus or onStop. It limits the "noticeTips" reset
     * in onWindowFocusChanged to the first focus.
     */
    private boolean firstInvite;

    /**
     * Overwritten in init from the intent, where a missing extra gives false.
     */
    private boolean pageFromLatest = true;

    private boolean jusge_fisrt = false;

    private String pageFromOffLinePush = null;

    /**
     * Items of the more-choose grid, in display order. addChatMsgGridView puts picture, photo and
     * location at indexes 0 to 2. The leader callback inserts the tip item at index 3, and the
     * customer-service check appends its item at the end.
     */
    private List<ChatMsgModel> listChatMsg = new ArrayList<ChatMsgModel>();
    private GridView chat_gridview_msg;
    private ChatMsgGridAdapter chatMsgGridAdapter = null;

    private RefreshListener mRefreshListener;

    public static final int SELECT_REMIND_REQ = 1000;
    public static final int SELECT_REMIND_RES = 1001;

    public static final String SELECT_TEXT_BODY = "SELECT_TEXT_BODY";

    /**
     * Thread id stamped on each outgoing message. onCreate first loads it from aCache under the
     * key mGroupID + login uid, and createThreadInfo's callback later stores the value the chat
     * client returns.
     */
    private String mThreadId = "";

    /**
     * Leader list from the leader-info response. It is handed to the adapter and passed to
     * SpareActivity when the tip item is picked.
     */
    private ArrayList<ChatMsgModel> chatMsgModelArrayList = new ArrayList<ChatMsgModel>();

    /**
     * Pull-to-refresh handler. It loads older history ahead of the messages already on screen and
     * then rebuilds the list.
     */
    class RefreshListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // Picks the anchor message: the first entry of mGroupListData that is not a time
            // separator. For [time, msgA, msgB] the anchor is msgA. If the list holds only
            // separators or is empty, the anchor stays null.
            CTChatMessage chatMessage = null;
            if (mGroupListData != null && mGroupListData.size() > 0) {

                int size = mGroupListData.size();
                for (int i = 0; i < size; i++) {
                    CTChatMessage message = mGroupListData.get(i);
                    if (message != null && message.getContent() != null) {
                        if (!(message.getContent() instanceof CTChatSysMessage)) {
                            chatMessage = message;
                            break;
                        } else if (((CTChatSysMessage) message.getContent()).getType() != SysMessageType.SYS_TIME_DEFAULT) {
                            chatMessage = message;
                            break;
                        }

                    }

                }
            }

            // Requests up to 20 messages anchored at chatMessage. The result is placed ahead of
            // the current messages, and the callback may run off the main thread, so all view work
            // below is posted to mHandler.
            CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.group_chat, mGroupID, 20, chatMessage, new CTChatResultCallBack<java.util.List<CTChatMessage>>() {
                @Override
                public void onResult(final ErrorCode errorCode, final List<CTChatMessage> result, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        if (result != null) {
                            // Row to select after the rebuild, so that the view stays at the join
                            // between old and new messages. It is the number of fetched messages
                            // plus the count CommonUtils.getTimeMessageCount returns for them. For
                            // example, 20 results with a count of 4 select row 24.
                            int selection = result.size() + CommonUtils.getTimeMessageCount(result);
                            final List<CTChatMessage> tempList = new ArrayList<CTChatMessage>();
                            tempList.addAll(result);
                            if (mGroupListData == null) {
                                mGroupListData = new ArrayList<CTChatMessage>();
                            }
                            // Copies the existing messages after the fetched ones but leaves out
                            // time separators. updateGroupListData with initData true also skips
                            // separators in its input and creates new ones from the merged order.
                            synchronized (mGroupListData) {

                                for (CTChatMessage message : mGroupListData) {
                                    if (!(message.getContent() instanceof CTChatSysMessage)) {
                                        tempList.add(message);
                                    } else if (((CTChatSysMessage) message.getContent()).getType() != SysMessageType.SYS_TIME_DEFAULT) {
                                        tempList.add(message);
                                    }
                                }
                            }

                            // Stops the refresh spinner and rebuilds without jumping to the end,
                            // then restores the selection computed above.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    onLoad();
                                    updateGroupListData(tempList, false, true);
                                    mGroupListView.setSelection(selection);
                                }
                            });
                        } else {
                            // A null result still has to stop the refresh spinner. This is done 50
                            // ms later on mHandler.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onLoad();

                                }
                            }, 50);

                        }
                    } else {
                        // On any error code the exception, if present, is only logged, and the
                        // spinner is stopped after 50 ms just like on a null result.
                        if (e != null) {
                            LogUtil.d("queryLocalMessageList failed:", e.getMessage());
                        }
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                onLoad();
                            }
                        }, 50);

                    }

                }
            });

        }

        /**
         * Pull-up loading is turned off in bindView, so this callback has nothing to load.
         */
        @Override
        public void onLoadMore() {

        }
    }

    /**
     * Text that is empty or only whitespace is ignored. Otherwise remindTextMessage first works
     * out which inserted mentions are still intact in the text. If any uid remains, the text goes
     * out as a remind message with those uids, else as a plain text message.
     */
    private void sendTextAndRemindMessage(String mEditTextContent) {
        CTChatMessage messageText = null;
        if (mEditTextContent != null && !TextUtils.isEmpty(mEditTextContent.trim())) {
            remindTextMessage(mEditTextContent);
            if (uidList != null && uidList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < uidList.size(); i++) {
                    try {
                        // Puts each uid at its own index, so the array keeps uidList's order. For
                        // example ["u1","u2"] becomes the JSON text ["u1","u2"].
                        array.put(i, uidList.get(i));
                    } catch (JSONException e) {
                    }
                }
                // The sender name on a remind message falls back in three steps: the encrypted
                // login uid, replaced by the group-member nick when set, and otherwise by the
                // user-info nick when set.
                String sendNickName = ChatCommonFunction.encryptUID(ChatLoginUtil.getLoginUid());
                CTChatGroupMember groupMember = CTChatClientProxy.getInstance("TL01").getGroupMember(mGroupID, ChatLoginUtil.getLoginUid());
                if (groupMember != null && !TextUtils.isEmpty(groupMember.getNick())) {
                    sendNickName = groupMember.getNick();
                } else {
                    CTChatUserInfo chatUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(ChatLoginUtil.getLoginUid());
                    if (chatUserInfo != null && !TextUtils.isEmpty(chatUserInfo.getNick())) {
                        sendNickName = chatUserInfo.getNick();
                    }
                }
                try {
                    messageText = CTChatMessageBuilder.creatRemindMessage(ConversationType.group_chat, mGroupID, sendNickName, mEditTextContent, array.toString());
                } catch (Exception e) {
                    LogUtil.d(e.getMessage());
                }
            } else {
                try {
                    messageText = CTChatMessageBuilder.createTextMessage(ConversationType.group_chat, mGroupID, mEditTextContent);
                } catch (Exception e) {
                    LogUtil.d(e.getMessage());
                }

            }
            // Set before sendMessage so that the redraw in sendResultWork scrolls to the new
            // message.
            isScrollTolast = true;
            sendMessage(messageText, isScrollTolast);
            // Clears the mention state so the next message does not carry uids from this one.
            uidList.clear();
            listName.clear();
            mapUID.clear();
            // Hides the send button right away. The TextWatcher also switches it when
            // sendResultWork clears the input.
            mSendButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After the base class handles a failed pull, the pull for this group is started again, but
     * only while the user is logged in.
     */
    @Override
    protected void pullMessagesError() {
        super.pullMessagesError();
        if (ChatLoginUtil.isLogin()) {
            CTChatClientProxy.getInstance(ChannelCode).pullMessages(mGroupID);
        }
    }

    /**
     * Sends a location only while CommonUtils.judgeLocation is 2, which onResume sets. The
     * information is JSON of the form
     * {"location":{"lng":..,"lat":..,"address":..,"country":..,"city":..,"poiname":..,"thumburl":..}}.
     */
    @Override
    protected void sendLocationMessage(String information) {
        CTChatMessage ctMessage = null;
        if (CommonUtils.judgeLocation == 2 && !TextUtils.isEmpty(information)) {

            try {
                // A missing "location" object or unparsable JSON throws, which is logged, and the
                // method returns without sending anything. Missing coordinates come back from
                // optDouble as NaN.
                JSONObject jsonObject = new JSONObject(information);
                JSONObject locationObject = jsonObject.getJSONObject("location");
                double lng = locationObject.optDouble("lng");
                double lat = locationObject.optDouble("lat");
                String address = locationObject.optString("address");
                String country = locationObject.optString("country");
                String city = locationObject.optString("city");
                String poiname = locationObject.optString("poiname");
                String thumburl = locationObject.optString("thumburl");

                ctMessage = CTChatMessageBuilder.creatLocationMessage(ConversationType.group_chat, mGroupID, lng, lat, address, country);
                // The builder returns a location message, so its content can be cast to fill the
                // fields the builder call does not take.
                CTChatLocationMessage locationMessage = (CTChatLocationMessage) ctMessage.getContent();
                locationMessage.setCity(city);
                locationMessage.setPoiname(poiname);
                locationMessage.setThumburl(thumburl);
            } catch (Exception e) {
                LogUtil.e("sendLocationMessage throw exception = " + e.getMessage());
                return;
            }
            isScrollTolast = true;
            sendMessage(ctMessage, isScrollTolast);

        }
    }

    /**
     * Posts a custom message whose content is JSON with the text under "title" and ChannelCode
     * under "action". onActivityResult uses it for the tip notice. It is added locally before
     * sending, and any send status leads to the same add-if-missing and redraw.
     */
    private void sendSysMessage(String information) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", information);
            jsonObject.put("action", ChannelCode);
            CTChatMessage ctMessage = CTChatMessageBuilder.creatCustomMessage(ConversationType.group_chat, mGroupID, jsonObject.toString());
            // createThreadInfo sets mThreadId only in its callback, so the message is stamped with
            // whatever mThreadId holds at this moment.
            if (TextUtils.isEmpty(mThreadId))
                createThreadInfo();
            ctMessage.setThreadId(mThreadId);
            sendResultWork(ctMessage, true);
            CTChatClientProxy.getInstance("TL01").sendMessage(ctMessage, new CTChatSendMessageCallBack() {
                @Override
                public void onSent(CTChatMessage message, MessageSendStatus status, String errorMsg) {
                    if (status == MessageSendStatus.SENT) {
                        GroupChatActivity.this.sendResultWork(message, true);
                    } else {
                        GroupChatActivity.this.sendResultWork(message, true);
                    }
                    if (isScrollTolast) {
                        scrollToLastMessage();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key runs back(), which finishes or redirects the screen, and the key event is still
     * passed to the superclass.
     */
    @Override
    // 接受键盘点击事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the keyboard, then decides where to go. If the screen was opened from the
     * latest-messages list, or from an offline push with the value "offline_push", LatestActivity
     * is started before finishing. Any other entry just finishes.
     */
    private void back() {
        hideKeyboard();
        if (pageFromLatest) {
            Intent intent = new Intent(this, LatestActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (!TextUtils.isEmpty(pageFromOffLinePush) && "offline_push".equalsIgnoreCase(pageFromOffLinePush)) {
                // 如果是离线推送进来的，需要先去最新消息页面
                Intent intent = new Intent(this, LatestActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Common send path. It marks the message SENDING, stamps the thread id and the biz type (for
     * example "1000" when mGType is 1000), adds it to the list through sendResultWork, and then
     * hands it to the chat client. The callback replaces the local entry when the send succeeds
     * and logs send outcomes for analytics.
     */
    private void sendMessage(CTChatMessage ctChatMessage, boolean scrollTolast) {
        // Sets a static flag on LatestActivity that LatestActivity reads.
        LatestActivity.flag = true;
        ctChatMessage.setSendStatus(MessageSendStatus.SENDING);
        if (TextUtils.isEmpty(mThreadId))
            createThreadInfo();
        ctChatMessage.setThreadId(mThreadId);
        ctChatMessage.setBizType("" + mGType);

        // 群ui显示
        if (!judgeUser) {
            // Runs once per screen while judgeUser is false. refreshGroupUI sets judgeUser to true
            // when the initial load already contains a message from this user. If the profile
            // lacks a nickname, a portrait or both, a matching local hint is added to the list
            // before the first send.
            CTChatUserInfo myUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
            String systemStr = "";
            if (myUserInfo != null) {
                String portraitUrl = myUserInfo.getPortraitUrl();
                UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
                String nick = userInfoViewModel.nickName;
                if (TextUtils.isEmpty(nick) && TextUtils.isEmpty(portraitUrl)) {
                    systemStr = "您当前尚未补充头像和昵称，有头有脸才更容易获得旅友回复哦~去设置";
                } else if (TextUtils.isEmpty(nick)) {
                    systemStr = "您当前尚未补充昵称，有头有脸才更容易获得旅友回复哦~去设置";
                } else if (TextUtils.isEmpty(portraitUrl)) {
                    systemStr = "您当前尚未补充头像，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (!TextUtils.isEmpty(systemStr)) {
                    // The hint exists only in mGroupListData and is never sent. sendResultWork's
                    // rebuild shows it, and a time separator may be placed before it.
                    CTChatMessage ctChatMessage1 = CTChatMessage.obtain(mGroupID, ConversationType.group_chat, CTChatSysMessage.obtain(systemStr, SysMessageType.SYS_DEFAULT));
                    mGroupListData.add(ctChatMessage1);
                }
            }
            // Set even when no user info was found, so the hint check runs at most once per
            // activity instance.
            judgeUser = true;
        }
        sendResultWork(ctChatMessage, true);

        CTChatClientProxy.getInstance("TL01").sendMessage(ctChatMessage, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage message, MessageSendStatus status, String errorMsg) {
                if (status == MessageSendStatus.SENT) {
                    // On success the original object is removed and the message returned by the
                    // client is marked SENT and added back, so the list holds the instance the
                    // client reported.
                    if (mGroupListData.contains(ctChatMessage)){
                        mGroupListData.remove(ctChatMessage);
                    }
                    message.setSendStatus(MessageSendStatus.SENT);
                    GroupChatActivity.this.sendResultWork(message, true);
                    // Success analytics, only when comefrom is "1". The send type code is 0 for
                    // text, 1 for image, 6 for location, 4 for audio, 7 for custom, and 2 for
                    // cards and any other content.
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        CTChatMessageContent messageContent = message.getContent();
                        Map<String, Object> extendMap1 = new HashMap<>();
                        String messageType = "2";
                        extendMap1.put("sendType ", messageType);
                        extendMap1.put("size", "");
                        extendMap1.put("countryType", "");
                        extendMap1.put("url", "");
                        extendMap1.put("isRetry", "");
                        if (messageContent instanceof CTChatTextMessage) {
                            messageType = "0";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatImageMessage) {
                            messageType = "1";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatLocationMessage) {
                            messageType = "6";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatAudioMessage) {
                            messageType = "4";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatCardMessage) {
                            messageType = "2";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatCustomMessage) {
                            messageType = "7";
                            extendMap1.put("sendType ", messageType);
                        }

                        CtripActionLogUtil.logCode("o_im_send_success", extendMap1);
                    }
                } else if (status == MessageSendStatus.ERROR) {
                    // On ERROR only the failure event is logged, with the same type codes. The
                    // list entry and its status are not touched here.
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        CTChatMessageContent messageContent = message.getContent();
                        Map<String, Object> extendMap1 = new HashMap<>();
                        String messageType = "2";
                        extendMap1.put("sendType ", messageType);
                        extendMap1.put("size", "");
                        extendMap1.put("countryType", "");
                        extendMap1.put("url", "");
                        extendMap1.put("isRetry", "");
                        if (messageContent instanceof CTChatTextMessage) {
                            messageType = "0";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatImageMessage) {
                            messageType = "1";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatLocationMessage) {
                            messageType = "6";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatAudioMessage) {
                            messageType = "4";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatCardMessage) {
                            messageType = "2";
                            extendMap1.put("sendType ", messageType);
                        } else if (messageContent instanceof CTChatCustomMessage) {
                            messageType = "7";
                            extendMap1.put("sendType ", messageType);
                        }

                        CtripActionLogUtil.logCode("o_im_send_fail", extendMap1);
                    }

                } else {
                    // Any status other than SENT or ERROR only triggers the add-if-missing and
                    // redraw.
                    sendResultWork(message, true);
                }
                if (scrollTolast) {
                    scrollToLastMessage();
                }

            }

        });

    }

    /**
     * Setup order matters: mRefreshListener must exist before init, because bindView installs it
     * on the list view. The chat environment is configured before anything talks to the client,
     * and the thread id is read from the cache before createThreadInfo runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());

        TourConfig.getInstance().GetEnv();

        setContentView(R.layout.cttour_chat_chat_activity_group);
        mRefreshListener = new RefreshListener();
        firstInvite = true;
        // Resets the static leader flag, which another instance may have set earlier.
        judgeUserLeader = false;
        init();
        if (ChatLoginUtil.isLogin()) {
            refreshGroupUI(null);
        }
        // Registers the chat event observers after init has set the listener keys and
        // mMessageListener.
        addChatEventObserver();

        // 上报消息已读状态
        if (PackageManagerUtil.isTopActivity(getApplicationContext(), getClass().getName())) {
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.group_chat, mGroupID, null);
        }
        try {
            // Cache key is the group id followed by the login uid, so each user has a separate
            // thread per group. A thread creation request is still made right after, whether or
            // not a cached id was found.
            mThreadId = aCache.getAsStringDefault(mGroupID + ChatLoginUtil.getLoginUid(), "");
            createThreadInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A message passed in under "chat_message_share" is sent as soon as the screen is created.
        CTChatMessage ctChatMessage = getIntent().getParcelableExtra("chat_message_share");
        if (ctChatMessage != null) {
            sendMessage(ctChatMessage, true);
        }
        getVtmImHomeGetGroupDetailInfo();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each time the screen comes back, it enables location sending, refreshes the shielding icon,
     * loads messages if the list is still empty, cancels this group's notification and sends a
     * read receipt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.judgeLocation = 2;
        setShieldingStatus();
        if (ChatLoginUtil.isLogin()) {
            refreshGroupUI(null);
        }
        if (mNotificationManager != null) {
            // Notifications for this group use mGroupID.hashCode() as their id, so the same value
            // cancels them.
            mNotificationManager.cancel(mGroupID.hashCode());
        }

        CTChatClientProxy.getInstance("TL01").doMessageReadReceipt(ConversationType.group_chat, ChatLoginUtil.getLoginUid(), mGroupID, null);

    }

    /**
     * Runs its body only on the first focus after creation. For group type 1001 it sets the
     * "noticeTips" preference to false, which stops showPopUpToolWindow from showing the tool
     * popup.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInvite) {
            if (mGType == 1001) {
                ChatRestConfig.setNoticeTagSP(this, "noticeTips", false);
            }
            firstInvite = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        firstInvite = false;
    }

    /**
     * Reads the intent extras before bindView, because the view callbacks use mGroupID and
     * comefrom. It then creates the helpers, sets the listener keys and observer, builds the grid,
     * and starts the leader and group-info requests.
     */
    private void init() {
        Intent intent = getIntent();
        pageFromLatest = intent.getBooleanExtra(CHAT_FROM_LATEST, false);
        pageFromOffLinePush = intent.getStringExtra(CHAT_FROM_OFFLINE_PUSH);
        mGroupID = intent.getStringExtra(CHAT_GID);

        // Prints the group id to standard output.
        System.out.println("mGroupID---------->" + mGroupID);

        mGType = intent.getIntExtra(SCHEMA_G_BIZ_TYPE, 1000);
        mGroupName = intent.getStringExtra(NICKNAME);
        comefrom = intent.getStringExtra(COMEFROM);

        bindView();

        chatPopView = new ChatPopView(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mImagePicker = new ImagePicker(this);
        messageListenerKey = mGroupID;
        conversationListenerKey = mGroupID;
        mMessageListener = new MessageObserver();
        addChatMsgGridView();

        getVtmImGetLeaderInfoSender();
        // The callback may run off the main thread, so the view work in getGroupInfo is posted
        // with runOnUiThread. A null result on success falls back to the client's
        // getGroupInfo(mGroupID) lookup.
        CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID, new CTChatResultCallBack<CTChatGroupInfo>() {
            @Override
            public void onResult(ErrorCode errorCode, CTChatGroupInfo ctChatGroupInfo, Exception e) {
                if (errorCode == ErrorCode.SUCCESS) {
                    groupInfo = ctChatGroupInfo;
                    if (groupInfo == null)
                        groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getGroupInfo();
                        }
                    });
                }
            }
        });
        // Entry analytics, only when comefrom is "1". It also sets PageCode for this screen.
        if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
            String pageCode = "wxg_im_grp_chat";
            PageCode = pageCode;
            Map<String, Object> extendMap = new HashMap<>();

            extendMap.put("UID", ChatLoginUtil.getLoginUid());
            extendMap.put("GroupID", mGroupID);
            extendMap.put("Timestamp", System.currentTimeMillis());
            extendMap.put("ChannelCode", ChannelCode);
            CtripActionLogUtil.logCode("im_groupchat_enter", extendMap);
        }
    }

    /**
     * Looks up the views and attaches one shared click listener to the input, notice, tool,
     * recommend, back, more, detail, voice, emoji and send views. It also installs the editor,
     * text, touch, long-press, retry, avatar and recording listeners and binds the adapter to
     * mGroupListData.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindView() {
        mGroupTool = (ImageView) findViewById(R.id.chat_group_tool);
        mGroupDetailPage = (ImageView) findViewById(R.id.chat_list_detail);
        mChatNotice = (RelativeLayout) findViewById(R.id.chat_group_notice);
        chat_group_bottom_rl = (LinearLayout) findViewById(R.id.chat_group_bottom_rl);
        mChatTitle = (TextView) findViewById(R.id.chat_notice_text);
        mGroupInRecommand = (ImageView) findViewById(R.id.chat_in_recommand);
        mGroupButtonMore = (ImageButton) findViewById(R.id.chat_group_btn_more);
        onKeybordLayout = (RelativeLayout) findViewById(R.id.container);

        mGroupMoreChoose = (LinearLayout) findViewById(R.id.cttour_chat_send_group_msg_moreChoose);

        mGroupTitleText = (TextView) findViewById(R.id.group_chat_title_text);
        imageGroupShielding = (ImageView) findViewById(R.id.group_chat_title_image_ring);
        mBackButtonView = findViewById(R.id.chat_group_back_button);
        mEditText = (ChatEditText) findViewById(R.id.chat_groupchat_input);
        mSendButton = (Button) findViewById(R.id.chat_groupchat_send_button);
        mChatClose = (ImageView) findViewById(R.id.chat_group_notice_close);
        mEditText.setOnClickListener(groupViewOnClickProcesss);
        mChatNotice.setOnClickListener(groupViewOnClickProcesss);
        mChatClose.setOnClickListener(groupViewOnClickProcesss);
        mGroupTool.setOnClickListener(groupViewOnClickProcesss);
        mGroupInRecommand.setOnClickListener(groupViewOnClickProcesss);
        mBackButtonView.setOnClickListener(groupViewOnClickProcesss);
        mGroupButtonMore.setOnClickListener(groupViewOnClickProcesss);
        mGroupDetailPage.setOnClickListener(groupViewOnClickProcesss);
        recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
        mChatVoiceKeyboard = (ImageView) findViewById(R.id.chat_voice_input);
        mChatVoiceKeyboard.setOnClickListener(groupViewOnClickProcesss);

        mEmojiLayout = (FrameLayout) findViewById(R.id.fl_emoji);

        mEmojiIcon = (ImageButton) findViewById(R.id.chat_btn_emoji);
        mEmojiIcon.setOnClickListener(groupViewOnClickProcesss);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Action id 4 is the IME send action, so the keyboard's send key sends the text
                // the same way the send button does.
                if (actionId == 4) {
                    String mEditTextContent = mEditText.getText().toString();
                    sendTextAndRemindMessage(mEditTextContent);
                    handled = true;
                }
                return handled;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            // Shows the send button when there is text and the more button when there is none. It
            // opens the member chooser when the character just typed before the cursor is '@' and
            // the character before that is not an ASCII letter or digit. For example "hi @" opens
            // the chooser, "a@" does not, and an '@' at the very start does.
            public void onTextChanged(final CharSequence s, int start, int before, final int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(s.toString())) {
                            mSendButton.setVisibility(View.GONE);
                            mGroupButtonMore.setVisibility(View.VISIBLE);
                        } else {
                            mSendButton.setVisibility(View.VISIBLE);
                            mGroupButtonMore.setVisibility(View.GONE);
                        }
                        // 输入@且前一个字符不是字母或数字时，进入人员选择界面
                        if (count != 0 && mEditText.getSelectionStart() > 0 && s.toString().substring(mEditText.getSelectionStart() - 1, mEditText.getSelectionStart()).equals("@")) {
                            boolean needChoosePerson = true;
                            if (mEditText.getSelectionStart() - 2 >= 0) {
                                String tempPrefix = s.toString().substring(mEditText.getSelectionStart() - 2, mEditText.getSelectionStart() - 1);
                                if (('a' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'z') || ('A' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'Z') || ('0' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= '9')) {
                                    needChoosePerson = false;
                                }
                            }

                            if (needChoosePerson) {
                                startChooseActivity();
                            }
                        }
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scrollToLastMessage();
                    }
                });

            }

            // Takes the text after the last '@', or the whole text if there is none. If that tail
            // is a stored mention name whose uid is still in the group, everything from that '@'
            // on is removed. For example, backspacing "hi @Tom " to "hi @Tom" leaves "hi ", and
            // "@Tom" alone becomes empty.
            public void afterTextChanged(final Editable s) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final String currentText = s.toString();
                        String currentName = currentText.substring(currentText.lastIndexOf("@") + 1, currentText.length());
                        String currentUID = (String) mapUID.get(currentName);
                        // 删除@提醒后的空格时，整体删除该@提醒
                        if (!TextUtils.isEmpty(currentUID) && CTChatClientProxy.getInstance("TL01").isInGroup(mGroupID, currentUID)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (currentText.lastIndexOf("@") > 0) {
                                        mEditText.setText(currentText.substring(0, currentText.lastIndexOf("@")));
                                        mEditText.setSelection(currentText.substring(0, currentText.lastIndexOf("@")).length());
                                    } else {
                                        mEditText.setText("");
                                    }
                                }
                            });
                        }

                        // At 300 characters or more a toast is shown. The text itself is not cut.
                        if (s.toString().length() >= 300) {
                            Toast.makeText(GroupChatActivity.this, R.string.cttour_chat_input_text_to_long, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        mSendButton.setOnClickListener(groupViewOnClickProcesss);

        mGroupListView = (XListView) findViewById(R.id.chat_groupchat_listview);
        // Only pull-to-refresh is used. RefreshListener.onRefresh loads older history.
        mGroupListView.setPullLoadEnable(false);
        mGroupListView.setPullRefreshEnable(true);
        mGroupListView.setXListViewListener(mRefreshListener);
        mGroupListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
        // Touching the list hides the keyboard, the more-choose panel and the emoji panel. It
        // returns false so that scrolling still works.
        mGroupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                if (openOrCloseMoreChoose) {
                    mGroupMoreChoose.setVisibility(View.GONE);
                    chat_gridview_msg.setVisibility(View.GONE);
                    openOrCloseMoreChoose = false;
                }
                if (mEmojiLayout != null && mEmojiLayout.getVisibility() == View.VISIBLE) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Row positions are one ahead of mGroupListData indexes here, so row 0 is skipped and
        // position - 1 picks the message. The operation window opens only when the pressed view's
        // class matches the message content, for example a TextView for text or a FrameLayout for
        // audio.
        mGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isProcessOk = false;
                if (position > 0) {
                    CTChatMessage deleteCTChatMessage = mGroupListData.get(position - 1);
                    if (deleteCTChatMessage != null) {
                        if (view instanceof TextView && deleteCTChatMessage.getContent() instanceof CTChatTextMessage
                            || view instanceof TextView && deleteCTChatMessage.getContent() instanceof CTChatRemindMessage
                            || view instanceof ImageView && deleteCTChatMessage.getContent() instanceof CTChatImageMessage
                            || view instanceof RelativeLayout && deleteCTChatMessage.getContent() instanceof CTChatCardMessage
                            || view instanceof ImageView && deleteCTChatMessage.getContent() instanceof CTChatLocationMessage
                            || view instanceof TextView && deleteCTChatMessage.getContent() instanceof CTChatCustomMessage
                            || view instanceof FrameLayout && deleteCTChatMessage.getContent() instanceof CTChatAudioMessage) {
                            showOperationWindow(view, deleteCTChatMessage, position - 1, mGroupID);
                            isProcessOk = true;
                            if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                                Map<String, Object> extendMap = new HashMap<>();

                                extendMap.put("ChannelCode", ChannelCode);
                                CtripActionLogUtil.logCode("im_groupchat_longpress", extendMap);
                            }
                        }
                    }
                }
                return isProcessOk;
            }
        });
        // The adapter posts avatar and image loads to imageGroupChatHandler (codes 0 and 2), and
        // it calls back through this class for image long presses.
        mGroupListAdapter = new ChatAdapter(this, imageGroupChatHandler, mGroupID, this);
        // Retries a failed message. It is removed from the list and passed to sendMessage again,
        // which adds it back with SENDING status. isScrollTolast is false so the view does not
        // jump.
        mGroupListAdapter.setErrorClickListener(new ChatAdapter.ErrorClickListener() {
            @Override
            public void onErrorClick(int position, CTChatMessage message) {
                if (mGroupListData != null && mGroupListData.contains(message)) {
                    message.setSendStatus(MessageSendStatus.SENDING);
                    isScrollTolast = false;
                    mGroupListData.remove(message);
                    sendMessage(message, isScrollTolast);
                    mGroupListAdapter.notifyDataSetChanged();
                }
            }
        });

        // A long press on an avatar inserts "@nick " for that uid at the cursor through
        // setEditTextContent.
        mGroupListAdapter.setTextChangeClickListener(new ChatAdapter.TextChangeClickListener() {

            @Override
            public void onLongItemClickAvatar(final String uid) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String currentText = mEditText.getText().toString();

                        setEditTextContent(uid, currentText);
                    }
                });

            }
        });
        mGroupListAdapter.setDataSource(mGroupListData);
        mGroupListView.setAdapter(mGroupListAdapter);

        addConnectionStatusChangedListener();

        // Recording length is rounded to whole seconds, e.g. 3.6 s is sent as 4. A build or send
        // exception is logged.
        recordButton.setAudioFinishRecorderListener(new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                try {

                    CTChatMessage chatMessage = CTChatMessageBuilder.creatAudioMessage(ConversationType.group_chat, mGroupID, "语音", filePath, Math.round(seconds), "", "");
                    sendMessage(chatMessage, true);
                } catch (Exception e) {
                    LogUtil.e("send audio message throw exception = " + e.getMessage());
                }
            }
        });

    }

    /**
     * Adds the message unless the same object is already listed. Then, when isScroll is true, it
     * rebuilds on the UI thread and clears the input. The rebuild reads the whole current list as
     * its source, and scrolling follows the isScrollTolast field rather than isScroll.
     */
    private void sendResultWork(final CTChatMessage message, final boolean isScroll) {
        if (message != null && mGroupListData != null && !mGroupListData.contains(message)) {
            mGroupListData.add(message);
        }
        if (isScroll) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // updateGroupListData assigns the fresh list to mGroupListData before it
                    // iterates, so the old list passed here is read as the source while the new
                    // one is built.
                    updateGroupListData(mGroupListData, isScrollTolast, true);
                    mEditText.setText(null);
                }
            });
        }
    }

    /**
     * Merges messageList into mGroupListData. With initData true it starts from an empty list and
     * resets lastDate, so separators are rebuilt. With false it appends, skipping objects already
     * present. It then rebinds the adapter, optionally scrolls to the end, and marks the
     * conversation read when this screen is on top.
     */
    private void updateGroupListData(List<CTChatMessage> messageList, boolean scrollToLast, boolean initData) {

        if (initData) {
            mGroupListData = new ArrayList<CTChatMessage>();
            lastDate = -1;
        }

        if (messageList != null && messageList.size() > 0) {
            Iterator<CTChatMessage> iterator = messageList.iterator();
            while (iterator.hasNext()) {
                CTChatMessage message = iterator.next();
                // Messages that are null, have no content, are already listed, or are existing
                // time separators are skipped. Separators are never copied, only created again
                // below.
                if (message != null && message.getContent() != null && !mGroupListData.contains(message)) {
                    if (message.getContent() instanceof CTChatSysMessage) {
                        if (((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                            continue;
                        }
                    }
                    // 相隔超过一分钟时插入时间消息
                    if (Math.abs(message.getReceivedTime() - lastDate) > 1 * 60 * 1000) {
                        long receivedTime = message.getReceivedTime();
                        // A message with receive time 0 gets no separator, and lastDate stays
                        // unchanged.
                        if (receivedTime != 0) {
                            lastDate = receivedTime;
                            CTChatMessage timeMessage = CTChatMessage.obtain(mGroupID, ConversationType.group_chat, CTChatSysMessage.obtain(TimeUtil.buildShortTimeString(GroupChatActivity.this, lastDate), SysMessageType.SYS_TIME_DEFAULT));
                            mGroupListData.add(timeMessage);
                        }
                    }

                    mGroupListData.add(message);
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGroupListAdapter.setDataSource(mGroupListData);
                if (scrollToLast) {
                    scrollToLastMessage();
                    // After 1000 ms, handler case 12 repeats the jump to the last row.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                imageGroupChatHandler.sendEmptyMessage(12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                    }).start();

                }
            }
        });

        // 上报消息已读状态
        if (PackageManagerUtil.isTopActivity(getApplicationContext(), getClass().getName())) {
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.group_chat, mGroupID, null);
        }

    }

    /**
     * Chooses the title in this order: the intent's name, the conversation title, and finally the
     * encrypted group id. It adds the disconnected text when disconnected and shows only the
     * connecting text while connecting.
     */
    private void setCurrentTitle(OnConnectionStatusChangedListener.ConnectionStatus status) {
        String groupname = null;
        if (TextUtils.isEmpty(mGroupName) && conversationInfo != null) {
            groupname = conversationInfo.getTitle();
        } else {
            groupname = mGroupName;
        }
        if (TextUtils.isEmpty(groupname)) {
            groupname = ChatCommonFunction.encryptUID(mGroupID);
        }
        if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED) {
            mGroupTitleText.setText(groupname);
        } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED) {
            mGroupTitleText.setText(groupname + getString(R.string.cttour_chat_chat_disconnected2));

        } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING) {
            mGroupTitleText.setText(getString(R.string.cttour_chat_chat_login_running));
        } else {
            mGroupTitleText.setText(groupname);
        }
    }

    @Override
    protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus status) {
        setCurrentTitle(status);
    }

    /**
     * Ends the pull-to-refresh animation. It is called on every refresh outcome.
     */
    private void onLoad() {
        mGroupListView.stopRefresh();
    }

    /**
     * Loads history only while the list is empty. On resume with messages already shown it does
     * nothing. It asks for the latest 20 messages with no anchor and rebuilds the list with a jump
     * to the end.
     */
    private void refreshGroupUI(CTChatMessage groupChatMessage) {
        synchronized (mGroupListData) {
            if (mGroupListData == null || mGroupListData.size() == 0) {
                mGroupListData = new ArrayList<CTChatMessage>();

                CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.group_chat, mGroupID, 20, null, new CTChatResultCallBack<List<CTChatMessage>>() {
                    @Override
                    public void onResult(ErrorCode errorCode, List<CTChatMessage> result, Exception e) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            final List<CTChatMessage> messages = new ArrayList<CTChatMessage>();
                            if (result != null) {
                                messages.addAll(result);
                            } else {
                                // A null result is shown as a single local welcome hint instead of
                                // an empty list.
                                CTChatMessage ctChatMessage1 = CTChatMessage.obtain(mGroupID, ConversationType.group_chat, CTChatSysMessage.obtain("欢迎入群，跟大家打个招呼吧", SysMessageType.SYS_DEFAULT));
                                messages.add(ctChatMessage1);
                            }
                            // If any loaded message was sent by the current user (uids compared in
                            // lower case), judgeUser is set so that sendMessage skips the profile
                            // hint.
                            if (messages.size() <= 20) {
                                for (CTChatMessage message : messages) {
                                    String senderJId = message.getSenderJId();
                                    if (!TextUtils.isEmpty(senderJId) && senderJId.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                                        judgeUser = true;
                                        continue;
                                    }
                                }
                            }

                            updateGroupListData(messages, true, true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Selects the row after the loaded messages and the count
                                    // getTimeMessageCount gives for them. For example, 20 messages
                                    // with a count of 5 select row 25.
                                    int selection = messages.size() + CommonUtils.getTimeMessageCount(messages);
                                    mGroupListView.setSelection(selection);
                                }
                            });
                        } else {
                            if (e != null) {
                                LogUtil.d("queryLocalMessageList failed:", e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives new messages for this group and appends them on the UI thread without a rebuild.
     * Because the merge skips objects already in the list, a message object delivered twice is
     * shown once.
     */
    class MessageObserver implements OnReceiveMessageListener {
        public MessageObserver() {
        }

        @Override
        public void onReceived(final List<CTChatMessage> list) {
            if (list != null && list.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mGroupListData) {

                            updateGroupListData(list, true, false);
                        }
                    }

                });
            }

        }
    }

    /**
     * Shows the shielding icon when the conversation is blocked. Without a conversation it uses
     * the member's message-block value (non-zero means shown), and with neither it shows the icon.
     */
    private void setShieldingStatus() {
        conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.group_chat, mGroupID, null);
        if (conversationInfo != null) {
            imageGroupShielding.setVisibility(conversationInfo.getIsBlock() ? View.VISIBLE : View.GONE);
        } else {
            CTChatGroupMember groupMember = CTChatClientProxy.getInstance("TL01").getGroupMember(mGroupID, ChatLoginUtil.getLoginUid());
            if (groupMember != null) {
                imageGroupShielding.setVisibility(groupMember.getMsgBlock() != 0 ? View.VISIBLE : View.GONE);
            } else {
                imageGroupShielding.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the tool popup next to the tool button, but only when the screen is not finishing and
     * the "noticeTips" preference parses as true.
     */
    private void showPopUpToolWindow() {
        if (!this.isFinishing()) {
            if (ChatRestConfig.parseNoticeTag(this, "noticeTips")) {
                GroupChatPopUpWindow groupChatPopUpWindow = new GroupChatPopUpWindow(this);
                groupChatPopUpWindow.showPopUpWindow(mGroupTool);
            }
        }
    }

    /**
     * Jumps to the last adapter row on the UI thread. The target is count - 1 and it is applied
     * only when above 0, so with one row or none nothing moves.
     */
    protected void scrollToLastMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                if (mGroupListView.getAdapter() != null) {
                    size = mGroupListView.getAdapter().getCount() - 1;
                }
                if (size > 0) {
                    mGroupListView.setSelection(size);
                }
            }
        });
    }

    /**
     * Storage permission for the gallery, with request code 102. When it is granted, doImage opens
     * the picker. When a rationale applies, the same permissions are requested again.
     */
    private void requestStoragePermission() {
        final String[] PERMISSION_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(GroupChatActivity.this, 102, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int i, int[] ints, String... strings) {
                doImage();
            }

            @Override
            public void onPermissionsDenied(int i, int[] ints, String... strings) {

            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String msg, String... permissions) {
            }
        }, PERMISSION_STORAGE);
    }

    /**
     * Camera plus storage permissions, with request code 101. The grant callback opens the camera
     * only when both names are reported, in either order.
     */
    private void requestCameraPermission() {
        final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(GroupChatActivity.this, 101, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int i, int[] ints, String... strings) {
                if (strings != null && strings.length == 2) {
                    if ((strings[0] == Manifest.permission.CAMERA && strings[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || (strings[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && strings[1] == Manifest.permission.CAMERA)) {
                        doCamera();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int i, int[] ints, String... strings) {

            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String msg, String... permissions) {
            }
        }, PERMISSION_CAMERA);
    }

    /**
     * Starts the permission check for the camera. Exceptions thrown while requesting are printed
     * and swallowed.
     */
    private void startCamera() {
        try {
            requestCameraPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startGallery() {
        try {
            requestStoragePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the system's answer to the requests made by PermissionsDispatcher. For code 101 the
     * camera opens when two results are both granted or a single result is granted. For code 102
     * the gallery opens when the single result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (permissions != null && permissions.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    doCamera();
                }
            } else if (permissions != null && permissions.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doCamera();
                }
            }
        } else if (requestCode == 102) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doImage();
            }
        }
    }

    /**
     * Handles results by request code: the remind selection, the tip screen and the member chooser
     * (1004). After the switch, a result code of 1002 from any screen closes this chat with result
     * 1001, before the superclass sees the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_REMIND_REQ:
                if (resultCode == RESULT_OK) {
                    // For the remind selection the returned text replaces the input and the caret
                    // moves to its end.
                    Bundle extras = data.getExtras();
                    String result = extras.getString("result");

                    if (StringUtil.isNotEmpty(result)) {
                        mEditText.setText(result);
                        Editable etable = mEditText.getText();
                        if (etable instanceof Spannable) {
                            Spannable spanText = (Spannable) etable;
                            Selection.setSelection(spanText, etable.length());
                        }
                    }
                }
                break;
            case GROUP_SPARE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Reads the tip screen's extras. A missing NickName falls back to the
                        // current user's nick from the chat user info.
                        int spareType = extras.getInt("spareType");// 请求类型
                        int spare = extras.getInt("spare");// 打赏积分
                        int RankingIndex = extras.getInt("RankingIndex");// 领队排名
                        String NickName = extras.getString("NickName");
                        if (TextUtils.isEmpty(NickName)) {
                            CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
                            if (ctUserInfo != null) {
                                NickName = ctUserInfo.getNick();
                            }
                        }
                        String nameMesStr = "";
                        // spareType 1 with 0 points gives the fixed zero-points text. spareType 2
                        // gives a points text, adding the rank rise only when RiseOrder > 0 and
                        // RankingIndex <= 30. For example, 50 points, rise 2 and rank 12 give
                        // "…50积分,领队排名上升2名". Any other combination leaves nameMesStr empty,
                        // and then nothing is sent.
                        if (spareType == 1 && spare == 0) {// 0积分

                            nameMesStr = NickName + "打赏给微领队0积分，领队排名原地踏步";
                        } else {
                            if (spareType == 2) {
                                int RiseOrder = extras.getInt("RiseOrder");// 上升名次
                                if (RiseOrder > 0 && RankingIndex <= 30) {
                                    // 排名上升
                                    nameMesStr = NickName + "打赏给微领队" + spare + "积分,领队排名上升" + RiseOrder + "名";
                                } else {
                                    nameMesStr = NickName + "打赏给微领队" + spare + "积分";
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(nameMesStr)) {
                            sendSysMessage(nameMesStr);
                        }
                    }
                }
                break;
            case 1004:
                if (resultCode == RESULT_OK) {
                    String textBody = data.getStringExtra(SELECT_TEXT_BODY);
                    String remindId = data.getStringExtra(SELECT_REMIND_ID);

                    String textContent = data.getStringExtra(SELECT_TEXT_CONTENT);
                    // Records the chosen name and uid so that remindTextMessage can find the
                    // mention at send time, then inserts the returned text at the cursor.
                    mapUID.put(textBody, remindId);
                    listName.add(textBody);
                    onRemindTextChanged(textContent);
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();

                    // The keyboard is shown 1000 ms later from a Timer thread, after the returning
                    // chooser has finished its transition.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mInputManager.showSoftInput(mEditText, 0);
                        }
                    }, 1000);
                }
                break;

            default:
                break;

        }
        // Checked for every request code, so any screen that returns 1002 closes the chat and
        // hands the group id back to the caller.
        if (resultCode == GROUP_DETAIL_ACTIVITY) {
            Intent intent = new Intent();
            intent.putExtra("partner_id", mGroupID);
            setResult(1001, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Inserts the given text at the cursor. It appends when the cursor is negative or at or past
     * the end. For example, with "hi" and the cursor at 2 the text is appended, and with the
     * cursor at 1 it goes between 'h' and 'i'.
     */
    private void onRemindTextChanged(String remindId) {
        if (mEditText != null) {
            int index = mEditText.getSelectionStart();
            Editable editable = mEditText.getEditableText();
            if (index < 0 || index >= editable.length()) {
                editable.append(remindId);
            } else {
                editable.insert(index, remindId);
            }
        }
    }

    private void remindTextMessage(String nickname) {
        int j = 0;
        int len = listName.size();
        while (j < len) {
            String name = listName.get(j);
            if (TextUtils.isEmpty(name)) {

            } else if (nickname.contains(name)) {
                // 只有 "@名字 " 形式的提醒才计入
                int tempIndex = nickname.indexOf(name);
                if (tempIndex - 1 >= 0 && nickname.substring(tempIndex - 1, tempIndex).equals("@")) {
                    String nextStr = nickname.substring(name.length() + tempIndex, name.length() + tempIndex + 1);
                    if (!TextUtils.isEmpty(nextStr) && nextStr.equals(" ")) {
                        String uidText = (String) mapUID.get(name);
                        if (CTChatClientProxy.getInstance("TL01").isInGroup(mGroupID, uidText)) {
                            uidList.add(uidText);
                        }
                    }
                }
            }
            j++;

        }
    }

    private void setEditTextContent(String uid, String currentText) {

        String textBody = ChatCommonFunction.getNickNameUserGroup(this, uid, mGroupID);
        String tempContent = "@" + textBody + " ";
        if (!currentText.contains(tempContent)) {
            mapUID.put(textBody, uid);
            listName.add(textBody);
            onRemindTextChanged(tempContent);
        }

    }

    /**
     * Opens the member chooser with request code 1004, passing the group id, the current input,
     * the group type, the travel-group flag and comefrom. The result comes back in
     * onActivityResult.
     */
    private void startChooseActivity() {
        Intent intent = new Intent(GroupChatActivity.this, GroupChooseActivity.class);
        intent.putExtra("groupname", mGroupID);
        intent.putExtra("remind_oldtext", mEditText.getText().toString());
        intent.putExtra(GROUP_CHAT_TYPE, mGType);
        intent.putExtra("bTravelGroup", bTravelGroup);
        intent.putExtra(COMEFROM, comefrom);
        startActivityForResult(intent, 1004);
    }

    /**
     * Whether the profile hint check has already been done. sendMessage and refreshGroupUI set it.
     */
    private boolean judgeUser = false;

    /**
     * Applies the fetched group info. It sets the group type (with 1000 as the fallback value),
     * shows the notice bar only when both the bulletin title and the text are non-empty, reads the
     * theme type and director from the extend JSON, and sets the title. It then asks the server
     * whether to offer customer service.
     */
    private void getGroupInfo() {
        if (groupInfo != null) {
            String groupType = groupInfo.getGroupType();
            mGType = StringUtils.toInt(groupType, 1000);

            // 是否有公告，有公告显示有公告，没有隐藏
            bulletin = groupInfo.getBulletin();
            noticeTitle = groupInfo.getBulletinTitle();
            noticeTitle = TextUtils.isEmpty(noticeTitle) ? "" : noticeTitle;
            mChatTitle.setText("公告：" + noticeTitle);
            try {
                System.out.println("noticeTitle--------->" + noticeTitle);
                if (!TextUtils.isEmpty(noticeTitle) && noticeTitle.length() > 0 && !TextUtils.isEmpty(bulletin) && bulletin.length() > 0) {
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_announcement_success", extendMap);
                    }

                    mChatNotice.setVisibility(View.VISIBLE);
                    mChatTitle.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_announcement_failed", extendMap);
                    }

                    mChatNotice.setVisibility(View.GONE);
                }
                String extend = groupInfo.getExtend();
                // A null or unparsable extend string throws, and the catch resets bThemeGroup to 1
                // and director to empty. The notice visibility has already been set by then.
                JSONObject jsonObject = new JSONObject(extend);
                bThemeGroup = jsonObject.optInt("_gthemetype", 1);
                director = jsonObject.optString("_director", "");
                if (!TextUtils.isEmpty(director)) {
                    isLeader = director.equalsIgnoreCase(ChatLoginUtil.getLoginUid());
                }
            } catch (Exception e2) {
                bThemeGroup = 1;
                director = "";
            }

            if (TextUtils.isEmpty(mGroupName)) {
                mGroupName = groupInfo.getGroupName();
            }

            ChatCommonFunction.getBulletin(this, mGroupID);
            if (ChatCommonFunction.getBulletinIsClosed(this, mGroupID)) {
                unChatNoticeTAG = true;
            }

        }
        conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.group_chat, mGroupID, null);
        String groupname = null;
        if (TextUtils.isEmpty(mGroupName) && conversationInfo != null) {
            groupname = conversationInfo.getTitle();
        } else {
            groupname = mGroupName;
        }
        if (TextUtils.isEmpty(groupname)) {
            groupname = ChatCommonFunction.encryptUID(mGroupID);
        }

        mGroupTitleText.setText(groupname);
        VtmImIsShowCustomerServiceSend vtmImIsShowCustomerServiceSend = VtmImIsShowCustomerServiceSend.getInstance(mGroupID);
        // On success the customer-service item is appended to the grid and bTravelGroup becomes 1,
        // both on the UI thread.
        vtmImIsShowCustomerServiceSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean request_statu, Object response_obj) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (request_statu) {
                            setViewForGTypeAndBuType();
                            bTravelGroup = 1;
                        }

                    }
                });

            }

        });

    }

    private GroupChatHandler imageGroupChatHandler = new GroupChatHandler();

    /**
     * Runs panel and image actions on the main thread by message code: 0 loads an avatar with a
     * placeholder, 2 loads an image with center crop, 12 scrolls to the end, and the named
     * constants open, close or toggle the panels. Codes posted in a row run in posting order.
     */
    @SuppressLint("HandlerLeak")
    class GroupChatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String url1 = msg.getData().getString("url");
                    ImageView imageView = (ImageView) msg.obj;
                    // An empty avatar URL shows the default user icon directly instead of starting
                    // a load.
                    if (!TextUtils.isEmpty(url1)) {
                        DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                        optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user).showImageForEmptyUri(R.drawable.cttour_chat_icon_user).showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
                                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        ImageLoader.getInstance().displayImage(url1, imageView, optsBuilder.build());
                    } else {
                        Drawable d1 = getResources().getDrawable(R.drawable.cttour_chat_icon_user);
                        imageView.setImageDrawable(d1);
                    }
                    break;

                case 2:
                    String url = msg.getData().getString("url");
                    ImageView imageView1 = (ImageView) msg.obj;
                    imageView1.setScaleType(ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(url, imageView1);
                    break;
                case CLOSE_EMOJI:
                    if (mEmojiLayout != null) {
                        if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                            mEmojiLayout.setVisibility(View.GONE);
                        }

                    }
                    break;
                case OPEN_EMOJI:
                    if (mEmojiLayout != null) {
                        if (mEmojiLayout.getVisibility() == View.GONE) {
                            mEmojiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case CLOSE_INPUT:
                    hideKeyboard();
                    break;
                case CLOSE_VOICE:
                    mChatVoiceKeyboard.setImageDrawable(getResources().getDrawable(R.drawable.cttour_chat_chat_voice));
                    recordButton.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                    break;
                case OPEN_VOICE:
                    mChatVoiceKeyboard.setImageDrawable(getResources().getDrawable(R.drawable.cttour_chat_chat_keyboard));
                    hideKeyboard();
                    if (mEmojiLayout.getVisibility() == View.VISIBLE)
                        mEmojiLayout.setVisibility(View.GONE);
                    else {
                        mEmojiLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case OPEN_OR_CLOSE_EMOJI:
                    if (mEmojiLayout != null) {
                        hideKeyboard();

                        if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                            mEmojiLayout.setVisibility(View.GONE);
                        } else {
                            mEmojiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case CLOSE_MORE_CHOOSE:
                    if (mGroupMoreChoose.getVisibility() == View.VISIBLE) {
                        mGroupMoreChoose.setVisibility(View.GONE);
                        chat_gridview_msg.setVisibility(View.GONE);
                        openOrCloseMoreChoose = false;
                    }
                    break;
                case OPEN_OR_CLOSE_MORE_CHOOSE:
                    // Toggles on openOrCloseMoreChoose rather than on view visibility. The bar,
                    // the grid and the flag always change together.
                    if (!openOrCloseMoreChoose) {
                        mGroupMoreChoose.setVisibility(View.VISIBLE);
                        chat_gridview_msg.setVisibility(View.VISIBLE);
                        openOrCloseMoreChoose = true;
                    } else {
                        mGroupMoreChoose.setVisibility(View.GONE);
                        chat_gridview_msg.setVisibility(View.GONE);
                        openOrCloseMoreChoose = false;
                    }
                    break;

                case 12:
                    scrollToLastMessage();
                    break;

                default:
                    break;
            }
        }
    }

    ;

    /**
     * Shared click handler for the chat controls. A click that CheckDoubleClick reports as a fast
     * double click is dropped. Panel changes are posted to imageGroupChatHandler, so the close
     * messages run before the toggle that follows them.
     */
    private View.OnClickListener groupViewOnClickProcesss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckDoubleClick.isFastDoubleClick()) {

            } else {
                // Tapping the input closes the emoji and more-choose panels and marks the next
                // redraw to scroll to the end.
                if (v.getId() == R.id.chat_groupchat_input) {
                    isScrollTolast = true;
                    scrollToLastMessage();
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                } else if (v.getId() == R.id.chat_group_btn_more) {// 更多消息选择
                    scrollToLastMessage();
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_clickplus", extendMap);
                    }

                    try {
                        // When opening the more panel, voice input, the keyboard and emoji are
                        // closed first, so only one input panel is visible.
                        if (!openOrCloseMoreChoose) {
                            imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                            imageGroupChatHandler.sendEmptyMessage(CLOSE_INPUT);
                            imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);
                            imageGroupChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_MORE_CHOOSE);
                        } else {
                            // 如果已经展开则收起
                            imageGroupChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_MORE_CHOOSE);
                            // When the panel collapses, the bottom bar's scroll is reset to its
                            // origin.
                            chat_group_bottom_rl.scrollTo(0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.chat_group_notice) {
                    ChatLogUtil.groupChatCommonLogTrace("im_groupchat_clickannouncement", getGroupID());// 统计
                    // The content view is set after show(), once the dialog window exists. The
                    // dialog displays the bulletin text, made scrollable with its web links turned
                    // into clickable links, and the bulletin title.
                    AlertDialog myDialog = new AlertDialog.Builder(GroupChatActivity.this).create();
                    myDialog.show();
                    myDialog.setCanceledOnTouchOutside(true);
                    myDialog.getWindow().setContentView(R.layout.cttour_chat_chat_group_bulletin);
                    TextView mTextView = (TextView) myDialog.getWindow().findViewById(R.id.cttour_chat_group_notice_rl_text);
                    mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    System.out.println(bulletin + "   " + noticeTitle);
                    mTextView.setText(bulletin);
                    TextView noticeTimeText = (TextView) myDialog.getWindow().findViewById(R.id.cttour_chat_notice_time_text);
                    noticeTimeText.setText(noticeTitle);
                    CommonUtils.changeHttpURLView(GroupChatActivity.this, mTextView, bulletin);
                    myDialog.getWindow().findViewById(R.id.cttour_chat_group_notice_rl_close).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                } else if (v.getId() == R.id.chat_group_notice_close) {
                    // Marks the bulletin closed for this group and saves it as "title&bulletin",
                    // with nulls written as empty strings, so it can be compared later. Then the
                    // bar is hidden.
                    ChatCommonFunction.setBulletinIsClosed(GroupChatActivity.this, mGroupID, true);
                    if (TextUtils.isEmpty(bulletin)) {
                        bulletin = "";
                    }
                    if (TextUtils.isEmpty(noticeTitle)) {
                        noticeTitle = "";
                    }
                    ChatCommonFunction.saveBulletin(GroupChatActivity.this, mGroupID, noticeTitle + "&" + bulletin);
                    mChatNotice.setVisibility(View.GONE);
                } else if (v.getId() == R.id.chat_group_tool) {
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_clicktools", extendMap);
                    }

                    // The toolkit page gets the group id and destination city id as query values.
                    // The city id is 0 until the group-detail response arrives.
                    String path = TourConfig.getInstance().GetEnvH5URL() + "vacations/vtm/toolkit?gid=" + mGroupID + "&destcityid=" + DestinationCityId;
                    CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(GroupChatActivity.this, path, null);
                } else if (v.getId() == R.id.chat_in_recommand) {
                    // Reads the director from the client's cached group info when the button is
                    // pressed and opens a one-to-one chat with that uid and bizType 2. If the
                    // cached group info is null, nothing opens.
                    Intent intent = new Intent(GroupChatActivity.this, ChatActivity.class);
                    CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
                    if (groupInfo != null) {
                        try {
                            String extend = groupInfo.getExtend();
                            JSONObject jsonObject = new JSONObject(extend);
                            director = jsonObject.optString("_director", "");
                            if (!TextUtils.isEmpty(director)) {
                                isLeader = director.equalsIgnoreCase(ChatLoginUtil.getLoginUid());
                            }
                        } catch (Exception e) {
                            director = "";
                        }
                        intent.putExtra("uid", director);
                        intent.putExtra("bizType", 2);
                        startActivity(intent);
                    }

                } else if (v.getId() == R.id.chat_group_back_button) {
                    // Uses the same navigation as the back key.
                    back();
                } else if (v.getId() == R.id.chat_list_detail) {

                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_clicksetting", extendMap);
                    }

                    // The detail screen is started for a result. Returning 1002 closes this chat,
                    // as handled in onActivityResult.
                    Intent intent = new Intent(GroupChatActivity.this, GroupDetailActivity.class);
                    intent.putExtra("GIDNAME", mGroupName);
                    intent.putExtra("GID", mGroupID);
                    startActivityForResult(intent, GROUP_DETAIL_ACTIVITY);
                } else if (v.getId() == R.id.chat_groupchat_send_button) {
                    // The send button takes the same path as the keyboard's send action.
                    String mEditTextContent = mEditText.getText().toString();
                    scrollToLastMessage();
                    sendTextAndRemindMessage(mEditTextContent);
                } else if (v.getId() == R.id.chat_btn_emoji) {
                    scrollToLastMessage();
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_INPUT);
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                    imageGroupChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_EMOJI);

                } else if (v.getId() == R.id.chat_voice_input) {
                    // If the record button is showing, voice mode closes. Otherwise the other
                    // panels close and the audio permission is requested, and its grant switches
                    // the input to the record button.
                    scrollToLastMessage();
                    if (recordButton.getVisibility() == View.VISIBLE) {
                        imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                    } else {
                        imageGroupChatHandler.sendEmptyMessage(CLOSE_INPUT);
                        imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                        imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);

                        requestAudioPermission();
                    }
                }
            }

        }
    };


    /**
     * Switches between the record button and the text input and updates the toggle icon to match.
     */
    private void recordAudioBtnClick() {
        if (recordButton.getVisibility() == View.VISIBLE) {
            recordButton.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_keyboard);
        }
    }

    /**
     * Audio recording plus storage permissions, with request code 103. On a grant reporting both
     * names in either order, the record button is toggled.
     */
    private void requestAudioPermission() {
        final String[] PERMISSION_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(GroupChatActivity.this, 103, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int i, int[] ints, String... strings) {
                if (strings != null && strings.length == 2) {
                    if ((strings[0] == Manifest.permission.RECORD_AUDIO && strings[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || (strings[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && strings[1] == Manifest.permission.RECORD_AUDIO)) {
                        recordAudioBtnClick();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int i, int[] ints, String... strings) {

            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String msg, String... permissions) {
            }
        }, PERMISSION_AUDIO);
    }

    /**
     * Opens the camera and sends the first returned image by its imagePath as a group image
     * message. The more panel is closed first, and a build or send exception is logged.
     */
    @SuppressWarnings("unchecked")
    private void doCamera() {
        mImagePicker.openCamera(false, new ImagePickerCallback() {

            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                if (picInfoList != null && picInfoList.get(0) != null) {
                    try {
                        String originImagePath = picInfoList.get(0).imagePath;
                        CTChatMessage photoMsg = CTChatMessageBuilder.creatImageMessage(ConversationType.group_chat, mGroupID, originImagePath);
                        isScrollTolast = true;
                        sendMessage(photoMsg, isScrollTolast);
                    } catch (Exception e) {
                        LogUtil.d("doImage:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onPickCancel() {
            }

        });
    }

    /**
     * Opens the gallery picker with the arguments shown and hands all picked images to
     * handlerPictures after closing the more panel.
     */
    @SuppressWarnings("unchecked")
    private void doImage() {
        mImagePicker.openImagePicker(3, 200 * 1024, false, false, "", new ImagePickerCallback() {

            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                handlerPictures(picInfoList);
            }

            @Override
            public void onPickCancel() {
            }
        });
    }

    /**
     * Sends each picked image as its own message using originImagePath and skips empty paths. A
     * failure on one image is logged and the loop goes on with the next.
     */
    private void handlerPictures(List<ImagePicker.ImageInfo> picInfoList) {
        if (picInfoList != null) {
            for (ImagePicker.ImageInfo imageInfo : picInfoList) {
                try {
                    String originImagePath = imageInfo.originImagePath;
                    if (!TextUtils.isEmpty(originImagePath)) {
                        CTChatMessage photoMsg = CTChatMessageBuilder.creatImageMessage(ConversationType.group_chat, mGroupID, originImagePath);
                        isScrollTolast = true;
                        sendMessage(photoMsg, isScrollTolast);
                    }
                } catch (Exception e) {
                    LogUtil.d("handlerPictures:" + e.getMessage());
                }
            }
        }

    }

    /**
     * Appends the customer-service item to the more-choose grid and refreshes the grid.
     */
    private void setViewForGTypeAndBuType() {

        ChatMsgModel chatMsgModel = new ChatMsgModel(R.drawable.cttour_chat_chat_group_callservice, "客服中心");
        listChatMsg.add(chatMsgModel);
        chatMsgGridAdapter.notifyDataSetChanged();

    }

    public String getGroupID() {
        return mGroupID;
    }

    /**
     * Releases the image picker's resources after the base class has handled destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagePicker != null) {
            mImagePicker.cleanUp();
        }
    }

    /**
     * Removes a deleted message from the list, together with a view-type-0 row next to it when the
     * adapter reports such rows on both sides, or before the last row. For [T, M, T] with M at 1,
     * index 0 is removed twice, dropping T and M and leaving [T]. When the last row is deleted the
     * conversation is marked read again.
     */
    @Override
    protected void onDeleteMessageSuccessful(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGroupListAdapter != null) {
                    if (position > 0 && position < mGroupListData.size() - 1) {
                        if (mGroupListAdapter.getItemViewType(position - 1) == 0 && mGroupListAdapter.getItemViewType(position + 1) == 0) {
                            mGroupListData.remove(position - 1);
                            mGroupListData.remove(position - 1);
                        } else {
                            mGroupListData.remove(position);
                        }
                    } else if (position == mGroupListData.size() - 1) {

                        if (mGroupListAdapter.getItemViewType(position - 1) == 0) {
                            mGroupListData.remove(position - 1);
                            mGroupListData.remove(position - 1);
                        } else {
                            mGroupListData.remove(position);
                        }

                        CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.group_chat, mGroupID, null);
                    } else {
                        mGroupListData.remove(position);
                    }
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> extendMap = new HashMap<>();

                        extendMap.put("ChannelCode", ChannelCode);
                        extendMap.put("UID", ChatLoginUtil.getLoginUid());
                        extendMap.put("Status", "true");
                        CtripActionLogUtil.logCode("im_api_deletegroupchat", extendMap);
                    }

                    // The list is edited in place, so it is rebound to the adapter to redraw.
                    mGroupListAdapter.setDataSource(mGroupListData);

                }
            }
        });
    }

    /**
     * Asks the chat client to create a message thread. Its native, H5 and hybrid links all use the
     * same deep link built from mGType, mGroupID and comefrom. On success the returned id (empty
     * if none) goes into mThreadId and into aCache under the group-plus-uid key.
     */
    public void createThreadInfo() {
        try {
            JSONObject ext = new JSONObject();
            CTChatThreadInfo threadInfo = new CTChatThreadInfo();
            ext.put("code", "");
            threadInfo.setExtend(ext.toString());
            String urlLink = "ctrip://wireless/tour_groupchat?bizType=" + mGType + "&gid=" + mGroupID + "&comefrom=" + comefrom;
            threadInfo.setNativeLink(urlLink);
            threadInfo.setH5Link(urlLink);
            threadInfo.setHybridLink(urlLink);
            threadInfo.setThreadId("");
            threadInfo.setSubject("");
            CTChatClientProxy.getInstance("TL01").createMessageThread(threadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo result, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        try {
                            mThreadId = result.getThreadId();
                            if (TextUtils.isEmpty(mThreadId)) {
                                mThreadId = "";
                            }
                            aCache.put(mGroupID + ChatLoginUtil.getLoginUid(), mThreadId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches group details. The response is parsed as a JSON array whose first element provides
     * DestinationCityId. A positive value shows the tool button, and a missing key or bad JSON is
     * caught and printed.
     */
    private void getVtmImHomeGetGroupDetailInfo() {
        VtmImHomeGetGroupDetailInfoSend vtmImHomeGetGroupDetailInfoSend = VtmImHomeGetGroupDetailInfoSend.getInstance(mGroupID);
        vtmImHomeGetGroupDetailInfoSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean request_statu, Object response_obj) {
                if (request_statu) {
                    try {
                        JSONArray resJson = new JSONArray(response_obj.toString());
                        if (resJson.length() > 0) {
                            JSONObject object2 = (JSONObject) resJson.get(0);
                            DestinationCityId = object2.getInt("DestinationCityId");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (DestinationCityId > 0) {
                                        mGroupTool.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the more-choose grid with picture, photo and location items. Clicks are dispatched by
     * each item's label text, so the picture and photo string resources must read exactly "图片" and
     * "拍摄", the literals matched below, or those items do nothing.
     */
    private void addChatMsgGridView() {
        chat_gridview_msg = (GridView) findViewById(R.id.chat_gridview_msg);
        ChatMsgModel chatMsgModel1 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_pic, getResources().getString(R.string.cttour_chat_chat_send_msg_picture));
        ChatMsgModel chatMsgModel2 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_photograph, getResources().getString(R.string.cttour_chat_chat_send_msg_photo));
        ChatMsgModel chatMsgModel3 = new ChatMsgModel(R.drawable.cttour_chat_icon_location, "位置");
        listChatMsg.add(chatMsgModel1);
        listChatMsg.add(chatMsgModel2);
        listChatMsg.add(chatMsgModel3);
        chatMsgGridAdapter = new ChatMsgGridAdapter(this, listChatMsg);
        chat_gridview_msg.setAdapter(chatMsgGridAdapter);
        chat_gridview_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMsgModel chatMsgModel = listChatMsg.get(position);
                String name = chatMsgModel.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Picture opens the gallery after the storage permission check, and photo
                    // opens the camera after the camera check. Each first logs its analytics event
                    // when comefrom is "1".
                    if (name.equals("图片")) {
                        if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                            Map<String, Object> extendMap = new HashMap<>();

                            extendMap.put("ChannelCode", ChannelCode);
                            CtripActionLogUtil.logCode("im_groupchat_clickpicture", extendMap);
                        }

                        isSendCameraPicture = false;
                        startGallery();
                    } else if (name.equals("拍摄")) {
                        if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                            Map<String, Object> extendMap = new HashMap<>();

                            extendMap.put("ChannelCode", ChannelCode);
                            CtripActionLogUtil.logCode("im_groupchat_clickphoto", extendMap);
                        }

                        isSendCameraPicture = true;
                        startCamera();
                    } else if (name.equals("位置")) {
                        CtripH5Manager.openUrl(GroupChatActivity.this, ChatRestConfig.CHAT_SEND_LOCATION, "位置");
                    } else if (name.equals("打赏领队")) {
                        if (!isSelfLead2) {
                            mGroupMoreChoose.setVisibility(View.GONE);
                            chat_gridview_msg.setVisibility(View.GONE);
                            openOrCloseMoreChoose = false;
                            Intent intent = new Intent(GroupChatActivity.this, SpareActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("gid", getGroupID());
                            if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0)
                                intent.putExtra("chatMsgModelArrayList", chatMsgModelArrayList);
                            startActivityForResult(intent, GROUP_SPARE_ACTIVITY);
                        }
                    } else if (name.equals("客服中心")) {
                        if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                            Map<String, Object> extendMap = new HashMap<>();

                            extendMap.put("ChannelCode", ChannelCode);
                            CtripActionLogUtil.logCode("im_groupchat_clickservice", extendMap);
                        }


                        // The customer-service page gets this group's id as the groupid query
                        // value.
                        String url = "https://m.travel.example/webapp/customerservice/ServiceSelect?groupid=" + getGroupID();
                        CtripH5Manager.openUrl(GroupChatActivity.this, url, null);
                    }
                }

            }
        });
    }

    /**
     * Retry state for the leader request. leaderFlag records a success and leaderCount counts the
     * requests sent so far.
     */
    private boolean leaderFlag = false;
    private int leaderCount = 0;

    /**
     * Requests the leader list for this user and group. leaderCount rises with each request, and a
     * failure retries only while the count is below 3 and no success is recorded. Calls 1 and 2
     * fail and retry, and after call 3 fails there is no further try, so at most three requests go
     * out.
     */
    private void getVtmImGetLeaderInfoSender() {
        leaderCount++;
        VtmImGetLeaderInfoSender vtmImGetLeaderInfoSender = VtmImGetLeaderInfoSender.getInstance(ChatLoginUtil.getLoginUid(), mGroupID);
        vtmImGetLeaderInfoSender.Send(new BaseSend.CallBackObject() {
            @SuppressWarnings("unchecked")
            @Override
            public void CallbackFunction(boolean request_statu, final Object response_obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On success it works out whether the current user is a leader and inserts
                        // the tip item at index 3, just after picture, photo and location. If the
                        // customer-service item was appended first, the tip item lands before it.
                        if (request_statu) {
                            leaderFlag = true;
                            chatMsgModelArrayList = (ArrayList<ChatMsgModel>) response_obj;
                            ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon, "打赏领队");

                            if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0) {

                                int leadCount = chatMsgModelArrayList.size();
                                if (leadCount == 1) {
                                    ChatMsgModel chatMsgModel = chatMsgModelArrayList.get(0);
                                    String uid = chatMsgModel.getUid();
                                    int IdentityType = chatMsgModel.getIdentityType();
                                    if (IdentityType != 0 && !TextUtils.isEmpty(uid) && uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                                        isSelfLead1 = true;
                                        judgeUserLeader = true;
                                    }

                                } else {
                                    for (ChatMsgModel chatMsgModel : chatMsgModelArrayList) {
                                        String uid = chatMsgModel.getUid();
                                        int IdentityType = chatMsgModel.getIdentityType();
                                        if (IdentityType != 0 && !TextUtils.isEmpty(uid) && uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                                            isSelfLead = true;
                                            judgeUserLeader = true;
                                        }
                                    }
                                }
                                mGroupListAdapter.setChatMsgModelArrayList(chatMsgModelArrayList);

                            } else {
                                isSelfLead2 = true;
                                chatMsgModel4.setFlag(true);
                            }
                            listChatMsg.add(3, chatMsgModel4);
                            chatMsgGridAdapter.notifyDataSetChanged();
                        } else {
                            if (leaderCount < 3) {
                                if (!leaderFlag) {
                                    getVtmImGetLeaderInfoSender();
                                }
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Image long presses reported by the adapter open the same delete or copy window as list long
     * presses, using the position the adapter gives.
     */
    @Override
    public void onLongItemImageClick(View parentView, CTChatMessage currentMessage, int position) {
        showOperationWindow(parentView, currentMessage, position, mGroupID);
    }
}
