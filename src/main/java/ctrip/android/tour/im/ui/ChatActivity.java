/*
 * Runs a one-to-one chat screen that opens in one of two modes: a robot question-and-answer screen
 * when the intent extra "robot" equals "robot", and otherwise a regular chat backed by
 * CTChatClientProxy. onCreate calls initAllView, which either asks GetAdvisorEventSender how to
 * route the user (robot menu, human chat with ProcessorUID, or a phone or service-hours prompt) or
 * calls initChat directly. initChat runs init and bindView to read intent extras and wire views,
 * then refreshUI, RefreshListener and MessageObserver feed history and incoming messages into
 * updateListData, which rebuilds mListData with time-separator rows and hands it to ChatAdapter.
 * Outgoing messages pass through sendMessage or sendSysMessage, which first show the message
 * through sendResultWork and redraw again when the client callback reports its status. The emoji
 * panel, the more-choose grid, the voice button and the keyboard are toggled by
 * viewOnClickProcesss and imageChatHandler, and every path shares mListData.
 */
package ctrip.android.tour.im.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.ChatAdapter;
import ctrip.android.tour.im.adapter.ChatMsgGridAdapter;
import ctrip.android.tour.im.adapter.RobotChatAdapter;
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.model.UserIdentityDTO;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.imkit.utils.PackageManagerUtil;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.imkit.widget.chat.AudioRecordButton;
import ctrip.android.imkit.widget.chat.ChatEditText;
import ctrip.android.tour.im.widget.ResizeLayout;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.GetAdvisorEventSender;
import ctrip.android.tour.sender.im.HasCrmViewPermissionSend;
import ctrip.android.tour.sender.im.LoginAdvisorInfoSend;
import ctrip.android.tour.sender.im.ProductRecommendSend;
import ctrip.android.tour.sender.im.QueryIMAutomaticMenuSender;
import ctrip.android.tour.sender.im.UserTokenSend;
import ctrip.android.tour.sender.im.VisaRobotSender;
import ctrip.android.tour.sender.im.VtmImGetUserIdentitySender;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class ChatActivity extends BaseChatActivity implements CTChatSendCardCallBack, CTChatLongClickImage {
    public static final String THREAD_INFO_SUBJECT = "";

    // 页面从最近聊天列表过来的,需要返回到最近聊天列表页面
    public static final String CHAT_FROM_LATEST = "chat_from_latest";
    // 标识从离线推送过来的聊天页面
    public static final String CHAT_FROM_OFFLINE_PUSH = "chat_from_offline_push";
    private static final int MAX_IMAGE_UPLOAD_COUNT = 3; // 图片 最大 上传张数
    /**
     * Passed with MAX_IMAGE_UPLOAD_COUNT to openImagePicker in doImage as its file-size argument;
     * changing it changes what the gallery picker accepts, not anything about camera shots, which
     * go through doCamera.
     */
    public static final int DEFAULT_MAX_FILE_SIZE = 204800;
    public static final String SCHEMA_HOME_URL = "homeUrl";

    public static final String COMEFROM = "comefrom";

    /**
     * Request code for SpareActivity, started from the "打赏领队" grid item; onActivityResult matches
     * this code to turn the returned spareType, spare, RiseOrder and RankingIndex extras into a
     * system message.
     */
    private static final int GROUP_SPARE_ACTIVITY = 1003;
    public static final String SCHEMA_UID = "uid";
    public static final String SCHEMA_BIZ_TYPE = "bizType";
    /**
     * The what codes from here down to OPEN_VOICE are dispatched by imageChatHandler; that handler
     * also treats the literal values 0, 2 and 12 as avatar, photo and delayed-scroll requests, so
     * any new code must avoid those numbers.
     */
    public static final int CLOSE_INPUT = 3;
    public static final int CLOSE_MORE_CHOOSE = 4;
    public static final int REFRESH_UNREAD_NUMBER = 5;
    public static final int OPEN_EMOJI = 6;
    public static final int CLOSE_EMOJI = 7;
    public static final int OPEN_OR_CLOSE_EMOJI = 8;
    public static final int OPEN_OR_CLOSE_MORE_CHOOSE = 9;
    public static final int CLOSE_VOICE = 16;
    public static final int OPEN_VOICE = 17;
    static final String TAG = "chatdev" + ChatActivity.class.getName();
    /**
     * Static text copied to the clipboard when onContextItemSelected receives item id 0; since it
     * is static it is shared by every ChatActivity instance in the process.
     */
    public static String CopyString = "";
    public static final String UIDBAK = "uidbak";
    public static final String MATELISTURL = "mateListUrl";
    public static final String TEXT_TITLE = "textTitle";
    public static final String TEXT_DESC = "textDesc";
    public static final String STYLE = "style";
    public static final String URL_AVATAR = "urlAvatar";
    public static final String JUMP_URL = "jumpUrl";
    public static final String IS_COUNSELOR = "isCounselor";
    public static final String BANNER = "banner";
    public static final String CHANNELID = "channelId";
    public static final String NICKNAME = "nickname";
    public static final String CHAT_GID = "gid";//点对点聊天的gid(唯一标识)
    private ChatAdapter mListAdapter;
    public static final String PRICEFLAG= "@#price#@";
    private Button mSendButton;
    private ChatEditText robot_chat_input;
    private Button robot_chat_send_button;
    private ListView chat_listview1;
    private TextView mTitleText;
    private TextView mUnreadText;
    private ImageButton mButtonMore;
    private RelativeLayout mMoreChoose;
    public static final int REQUEST_CODE_CAMERA = 100;
    /**
     * The partner's uid for this conversation: taken from the SCHEMA_UID extra in the normal
     * entry, or from ProcessorUID when the robot entry hands over to a human. It keys the
     * conversation lookups, the listener keys, the thread-id cache key and every message built
     * here.
     */
    private String mChatUID;
    private String robot;
    /**
     * Thread id stamped on each outgoing message. init overwrites it with the "mThreadId" extra
     * (which may be absent), initChat then replaces it with the cached value and calls
     * createThreadInfo, whose callback stores the id returned by the client.
     */
    private String mThreadId = "";
    private ImageView mHotelAndFlightChatSet;
    private String mComeFrom;
    private String mHomeUrl;
    private NotificationManager mNotificationManager;
    private CTConversationInfo conversationInfo;
    /**
     * Set only in the non-UriStr path of init when the biz type is 1; updateListData then adds one
     * welcome system row (plus a time row if needed) and clears the flag so later redraws do not
     * repeat it.
     */
    boolean mShowWelcomeTAG;
    private String textTitle = "";
    private String textDesc = "";
    private String style = "";
    private String urlAvatar = "";
    private String jumpUrl = "";
    private String isCounselor = "";
    private String banner = "";
    private String channelId = "";
    private String nickname = "";
    private String mateListUrl = "";
    private String gid = "";
    /**
     * Backing list handed to ChatAdapter through setDataSource. updateListData assigns a fresh
     * ArrayList when asked to clear, so the instance that refreshUI and MessageObserver lock on is
     * the one current at the moment they enter their synchronized block.
     */
    private List<CTChatMessage> mListData = new ArrayList<CTChatMessage>();
    private XListView mListView;
    private RefreshListener mRefreshListener = new RefreshListener();
    private int size = 0;
    /**
     * Field copy of the scroll flag; sendMessage takes a parameter with the same name, so inside
     * sendMessage's callback the parameter is read, while sendSysMessage's callback reads this
     * field.
     */
    private boolean isScrollTolast = false;

    /**
     * Received time of the last time-separator row added by updateListData, or -1 when none has
     * been added since the list was last cleared; a new separator is inserted when a message is
     * more than 60 seconds away from it.
     */
    long lastDate = -1;
    /**
     * The true default never takes effect: both initAllView and init overwrite it from
     * CHAT_FROM_LATEST with false as the default, so back() returns to LatestActivity only when
     * that extra is set.
     */
    private boolean pageFromLatest = true;// 页面是否从聊天列表过来的标志
    /**
     * Set by updateListData when it is given no messages, meaning the conversation was empty; the
     * next send from the button or the IME action consumes it and first posts a system card built
     * from banner or gid.
     */
    private boolean jusge_customer = false;
    private String pageFromOffLinePush = null;//从离线推送过来的聊天页面


    private ResizeLayout keyboradLayout;
    private ImagePicker mImagePicker = null;
    private GridView chat_gridview_msg;
    /**
     * Items of the more-choose grid. addChatMsgGridView adds picture, photo and location;
     * getLoginAdvisorInfo appends two advisor items; getVtmImGetUserIdentitySender inserts "打赏领队"
     * at index 3. bindView routes clicks by item name, so the names act as the dispatch keys.
     */
    private List<ChatMsgModel> listChatMsg = new ArrayList<ChatMsgModel>();
    private ChatMsgGridAdapter chatMsgGridAdapter = null;
    public boolean isSendCameraPicture = false;
    public boolean isSelfLead = false;
    public boolean isSelfLead1 = false;
    /**
     * Raised by initRobot when productLine is 4; back() and iniPeopelChat log the exit event while
     * it is set and then clear it, so that event is logged at most once per raise.
     */
    public boolean isVisaFlag = false;
    private AudioRecordButton recordButton;
    private ImageView mChatVoiceKeyboard;
    /**
     * Biz type sent with each message and in the thread link: read from the UriStr JSON "bizType"
     * or from the SCHEMA_BIZ_TYPE extra, with 4 used both as the default and whenever the value
     * read is 0.
     */
    private int mBizType;
    private CTChatUserInfo ctUserInfo = null;
    private ArrayList<UserIdentityDTO> userIdentityDTOArrayList = new ArrayList<UserIdentityDTO>();
    private ImageView imageShielding;
    private LinearLayout robot_title_linear, chat_shortcup_linear;
    private RelativeLayout relative, robot_chat_send_rl, relative2;
    /**
     * Static, so it survives across chat screens; initChat resets it to false before the identity
     * request can set it again for the current partner.
     */
    public static boolean judgeUserLeader = false;

    /**
     * JSON text from the "Uri" extra in the robot entry. CommonUtils.getJsonInt and getJsonStr
     * read productLine, productId and destination ids from it, the advisor and robot senders
     * receive it whole, and init reads bizType and channelId from it.
     */
    private String UriStr;
    private RelativeLayout progressBar;
    /**
     * Counts calls to initRobotData; its failure branch acts on the first call (fall back to a
     * human chat) and the second (open the service call) and does nothing after that.
     */
    private int judgeCount = 0;

    /**
     * Uid of the human agent returned by the advisor endpoint; init copies it into mChatUID when
     * the screen was entered through the robot path.
     */
    private String ProcessorUID;
    private String robot_chat_inputStrTrue;

    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity, the
     * main thread; background callbacks such as updateUnreadMessageCount and the delayed-scroll
     * thread in updateListData post here to touch views.
     */
    private Handler imageChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_INPUT:
                    CLOSE_INPUT();
                    break;
                case CLOSE_MORE_CHOOSE:
                    CLOSE_MORE_CHOOSE();
                    break;
                case REFRESH_UNREAD_NUMBER:
                    if (!isFinishing()) {
                        // Worked example: an unread count of 99 shows "99", while 100 or more
                        // shows "99+"; zero or a missing "unread" key hides the badge.
                        int unread = msg.getData().getInt("unread", 0);
                        if (unread > 0) {
                            mUnreadText.setText(unread >= 100 ? "99+" : "" + unread);
                            mUnreadText.setVisibility(View.VISIBLE);
                        } else {
                            mUnreadText.setVisibility(View.GONE);
                        }
                    }
                    break;
                case OPEN_EMOJI:
                    OPEN_EMOJI();
                    break;
                case CLOSE_EMOJI:
                    CLOSE_EMOJI();
                    break;
                case OPEN_OR_CLOSE_EMOJI:
                    OPEN_OR_CLOSE_EMOJI();
                    break;
                case OPEN_OR_CLOSE_MORE_CHOOSE:
                    OPEN_OR_CLOSE_MORE_CHOOSE();
                    break;
                case CLOSE_VOICE:
                    CLOSE_VOICE();
                    break;
                case OPEN_VOICE:
                    OPEN_VOICE();
                    break;

                // 通过setData设置头像的url
                case 0:
                    String url = msg.getData().getString("url");
                    // The caller must put the target ImageView in msg.obj and the url under "url"
                    // in the data bundle; an empty url sets the default avatar drawable directly
                    // without asking the image loader.
                    ImageView imageView = (ImageView) msg.obj;
                    if (TextUtils.isEmpty(url)) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.cttour_chat_icon_user);
                        imageView.setImageDrawable(drawable);

                    } else {
                        // Stub, empty-uri and failure images all use the same default avatar, so a
                        // slow or broken avatar url looks the same as a missing one; the options
                        // actually used come from the second build call on the next statement.
                        DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                        optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
                                .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                                .showImageOnFail(R.drawable.cttour_chat_icon_user)
                                .cacheInMemory(true)
                                .cacheOnDisc(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(url, imageView, optsBuilder.build());
                    }

                    break;
                case 2:
                    // Photo requests use the same msg.obj and "url" contract as case 0, but are
                    // cropped to fill the view and loaded with the loader's default options, with
                    // no placeholder.
                    String urlPhoto = msg.getData().getString("url");
                    ImageView imageViewPhoto = (ImageView) msg.obj;
                    imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(urlPhoto, imageViewPhoto);

                    break;
                case 12:
                    // Sent as an empty message by the helper thread in updateListData one second
                    // after a redraw, giving a second scroll once rows with late-loading content
                    // have settled.
                    scrollToLastMessage();
                    break;
            }
        }
    };

    private View mShopBtn;

    private View mListBtn;

    private Context mContext;

    /**
     * One listener shared by many views and branched on view id, so each view registered with it
     * in bindView or initRobot needs a branch here, or its clicks only log.
     */
    private View.OnClickListener viewOnClickProcesss = new View.OnClickListener() {
        public void onClick(View v) {
            LogUtil.e(TAG, "你点击了按钮");
            if (v.getId() == R.id.chat_input) {
                // Tapping the input sets the scroll flag and closes the emoji and more panels so
                // the keyboard is the only open panel.
                isScrollTolast = true;
                scrollToLastMessage();
                CLOSE_EMOJI();
                CLOSE_MORE_CHOOSE();
            } else if (v.getId() == R.id.chat_btn_more) {
                scrollToLastMessage();
                if ("1".equals(mComeFrom)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ChannelCode", ChannelCode);
                    CtripActionLogUtil.logCode("im_privatechat_clickplus", params);
                }
                // Order matters: the voice, keyboard and emoji panels are closed before the more
                // grid is toggled, so the grid never shares the bottom area with them.
                CLOSE_VOICE();
                CLOSE_INPUT();
                CLOSE_EMOJI();
                OPEN_OR_CLOSE_MORE_CHOOSE();

            } else if (v.getId() == R.id.chat_back_button) {
                back();
            } else if (v.getId() == R.id.chat_back_button1) {
                back();
            } else if (v.getId() == R.id.chat_list_button) {
                // 列表按钮不做处理
            } else if (v.getId() == R.id.chat_send_button) {
                scrollToLastMessage();
                String text = mEditText.getText().toString();
                // Consumes jusge_customer once. Banner "1" or "2" posts a system card; any other
                // non-empty banner still clears the flag without posting. Because the flag is
                // cleared here, the gid check below only runs when banner is empty.
                if (jusge_customer && !TextUtils.isEmpty(banner)) {

                    jusge_customer = false;
                    if (banner.equals("1")) {
                        String title = "来自附近旅友发起的会话";
                        sendSysMessage(title);
                    } else if (banner.equals("2")) {
                        String title = "来自旅友结伴发起的会话";
                        sendSysMessage(title);
                    }

                }
                // Worked example: banner "" and gid "g1" with an empty conversation reads the
                // group name for g1 and posts "来自<group name>发起的会话" before the text; if
                // getGroupInfo returns null, the flag is still cleared and no card is sent.
                if (jusge_customer && !TextUtils.isEmpty(gid)) {
                    jusge_customer = false;
                    CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(gid);
                    if (groupInfo != null) {
                        String mGroupName = groupInfo.getGroupName();
                        String title = "来自" + mGroupName + "发起的会话";
                        sendSysMessage(title);
                    }
                }

                // The system card is handed to the client first, so it appears above the text
                // message in the list.
                sendTextMessage(text);
            } else if (v.getId() == R.id.chat_jump_set_cache) {
                if ("1".equals(mComeFrom)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ChannelCode", ChannelCode);
                    CtripActionLogUtil.logCode("im_privatechat_clicksetting", params);
                }
                Intent intent = new Intent(ChatActivity.this, UserMessageSetActivity.class);
                intent.putExtra(SCHEMA_UID, mChatUID);
                intent.putExtra(SCHEMA_BIZ_TYPE, mBizType);
                startActivity(intent);
            } else if (v.getId() == R.id.chat_shop) {

                CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(getApplication(),mHomeUrl,null);
            } else if (v.getId() == R.id.chat_btn_emoji) {
                scrollToLastMessage();
                CLOSE_VOICE();
                CLOSE_INPUT();
                CLOSE_MORE_CHOOSE();
                OPEN_OR_CLOSE_EMOJI();
            } else if (v.getId() == R.id.chat_voice_input) {
                scrollToLastMessage();
                // The visible record button is the test for voice mode: if it is showing, switch
                // back to text; otherwise close the other panels and ask for audio permission,
                // whose grant callback shows the record button.
                if (recordButton.getVisibility() == View.VISIBLE) {
                    CLOSE_VOICE();
                } else {
                    CLOSE_INPUT();
                    CLOSE_EMOJI();
                    CLOSE_MORE_CHOOSE();
                    requestAudioPermission();
                }
            }
        }

    };
    /**
     * Shop details filled by judgeProduct only when the advisor role id is 1; they are placed in
     * the product-recommendation url built when the "产品推荐" grid item is tapped.
     */
    private String providerId = "";
    private String brandId = "";
    private String providerName = "";
    private String userToken = "";
    private String advisorId = "";
    /**
     * Role id from the first entry of advisorRoleList; 0 when the list is empty or the field
     * cannot be read, which leads to the destination-style recommendation url.
     */
    private int advisorRoleId = 0;
    /**
     * Positive once getLoginAdvisorInfo reports the logged-in user as an advisor; sendMessage logs
     * is_advisor as "1" or "0" from it.
     */
    private int advisorIdINT;//顾问Id
    private Map<String, String> userNickNameMap = new HashMap<>();
    private String userListName = "";
    private String portraitUrl = "";
    /**
     * Once true, sendMessage stops checking for a missing nickname or avatar. It is set after the
     * first send and also by refreshUI when history holds a message from the logged-in user.
     */
    private boolean judgeUser = false;//判断用户是否存在的标识

    // 初始化更多功能的表格
    private void addChatMsgGridView() {
        chat_gridview_msg = (GridView) findViewById(R.id.chat_gridview_msg);
        chatMsgGridAdapter = new ChatMsgGridAdapter(ChatActivity.this, listChatMsg);
        chat_gridview_msg.setAdapter(chatMsgGridAdapter);
        ChatMsgModel chatMsgModel1 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_pic,
                getResources().getString(R.string.cttour_chat_chat_send_msg_picture));
        ChatMsgModel chatMsgModel2 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_photograph,
                getResources().getString(R.string.cttour_chat_chat_send_msg_photo));

        ChatMsgModel chatMsgModel3 = new ChatMsgModel(R.drawable.cttour_chat_icon_location,
                "位置");


        listChatMsg.add(chatMsgModel1);
        listChatMsg.add(chatMsgModel2);
        listChatMsg.add(chatMsgModel3);
    }

    private int leaderCount = 0;//判断是否获取领队失败（最大三次）
    private boolean leaderFlag = false;//判断是否获取领队成功

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() runs for the back key and the event is still passed to super, so the default back
        // handling runs after back()'s own navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void CLOSE_INPUT() {
        hideKeyboard();
    }

    /**
     * requestLayout on the bottom container makes it re-measure, so the input bar moves when the
     * grid is shown or hidden.
     */
    private void OPEN_OR_CLOSE_MORE_CHOOSE() {
        if (mMoreChoose.getVisibility() == View.VISIBLE) {

            mMoreChoose.setVisibility(View.GONE);
            findViewById(R.id.chat_bottom_rl).requestLayout();

        } else {
            mMoreChoose.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_bottom_rl).requestLayout();

        }
    }

    /**
     * Closes only when open, so it is safe to call on every tap without an extra layout pass.
     */
    private void CLOSE_MORE_CHOOSE() {
        if (mMoreChoose.getVisibility() == View.VISIBLE) {
            mMoreChoose.setVisibility(View.GONE);
            findViewById(R.id.chat_bottom_rl).requestLayout();
        }
    }

    /**
     * mEmojiLayout is found in bindView; before that (for example on the robot screen) it may be
     * null and these emoji helpers do nothing.
     */
    private void OPEN_EMOJI() {
        if (mEmojiLayout != null) {
            if (mEmojiLayout.getVisibility() == View.GONE) {
                mEmojiLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void CLOSE_EMOJI() {
        if (mEmojiLayout != null) {
            if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                mEmojiLayout.setVisibility(View.GONE);
            }
        }
    }

    private void OPEN_OR_CLOSE_EMOJI() {
        if (mEmojiLayout != null) {
            if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                mEmojiLayout.setVisibility(View.GONE);
            } else {
                mEmojiLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void CLOSE_VOICE() {
        // Restores text mode unconditionally: microphone icon, record button hidden, edit text
        // shown, whatever the current state.
        mChatVoiceKeyboard.setImageDrawable(getResources().getDrawable(R.drawable.cttour_chat_chat_voice));
        recordButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
    }

    private void OPEN_VOICE() {
        mChatVoiceKeyboard.setImageDrawable(getResources().getDrawable(R.drawable.cttour_chat_chat_keyboard));
        // The soft keyboard is hidden unless the window mode is exactly SOFT_INPUT_STATE_HIDDEN;
        // init sets SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different value, so the hide call does run
        // in this screen.
        if (ChatActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            mInputManager.hideSoftInputFromWindow(ChatActivity.this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Order: log the visa exit if one is pending, hide the keyboard, then choose where to go. The
     * "home" branch starts the class named by the Bus call and does not finish this activity,
     * unlike the other branches.
     */
    private void back() {
        if (isVisaFlag) {
            isVisaFlag = false;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", ChatLoginUtil.getLoginUid());
            params.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            params.put("enterdt", enterdt);
            params.put("exitdt", System.currentTimeMillis());
            CtripActionLogUtil.logCode("qabot_visa_exit_app", params);
        }
        // 隐藏软键盘
        hideKeyboard();
        // Entries from the latest list or from an offline push (extra equal to "offline_push", any
        // case) restart LatestActivity and finish, so back always lands on the conversation list
        // for those entries.
        if (pageFromLatest) {
            Intent intent = new Intent(this, LatestActivity.class);
            startActivity(intent);
            finish();
        } else if (!TextUtils.isEmpty(pageFromOffLinePush) && "offline_push".equalsIgnoreCase(pageFromOffLinePush)) {
            Intent intent = new Intent(this, LatestActivity.class);
            startActivity(intent);
            finish();
        } else if("home".equals(getIntent().getStringExtra("back"))){
            Intent homeIntent = new Intent(this,(Class<?>)Bus.callData(null,"home/GET_HOME_CLASSNAME"));
            startActivity(homeIntent);
        } else {
            finish();
        }
    }

    // 发送文本消息
    private void sendTextMessage(String textMsg) {

        // Null, empty and whitespace-only input are dropped; for "   " trim gives "" and nothing
        // is sent, and the input keeps its text.
        if (textMsg == null || TextUtils.isEmpty(textMsg.trim())) {
            return;
        }
        try {
            CTChatMessage ctChatMessage = CTChatMessageBuilder.createTextMessage(ConversationType.chat, mChatUID, textMsg);
            isScrollTolast = true;
            sendMessage(ctChatMessage, isScrollTolast);
            // sendResultWork later clears the input, which fires the text watcher and turns the
            // send button to GONE and shows the more button again.
            mSendButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(e.getMessage());
        }
    }

    /**
     * Central send path for text, image, location, audio, shared and retried messages: mark
     * SENDING, make sure a thread id is set, stamp thread and biz type, optionally add a profile
     * hint, show the message, then send and redraw from the callback.
     */
    private void sendMessage(final CTChatMessage ctChatMessage, final boolean isScrollTolast) {
        LatestActivity.flag = true;
        ctChatMessage.setSendStatus(MessageSendStatus.SENDING);
        // createThreadInfo only updates mThreadId inside its callback, so the message is stamped
        // with whatever mThreadId holds when the next statement runs; an empty value is possible
        // on a first send.
        if (TextUtils.isEmpty(mThreadId))
            createThreadInfo();
        ctChatMessage.setThreadId(mThreadId);
        ctChatMessage.setBizType(mBizType + "");
        // 首次发送时提示补充昵称和头像
        if (!judgeUser) {
            CTChatUserInfo ctChatUerInfoModel = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());//获取用户信息
            if (ctChatUerInfoModel != null) {
                String content1 = "";
                String portraitUrl = ctChatUerInfoModel.getPortraitUrl();//获取用户头像
                UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
                String nick = userInfoViewModel.nickName;
                if (TextUtils.isEmpty(nick) && TextUtils.isEmpty(portraitUrl)) {
                    content1 = "您当前尚未补充头像和昵称，有头有脸才更容易获得旅友回复哦~去设置";
                } else if (TextUtils.isEmpty(nick)) {
                    content1 = "您当前尚未补充昵称，有头有脸才更容易获得旅友回复哦~去设置";
                } else if (TextUtils.isEmpty(portraitUrl)) {
                    content1 = "您当前尚未补充头像，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (!TextUtils.isEmpty(content1)) {
                    CTChatMessage ctChatMessage1 = CTChatMessage.obtain(mChatUID, ConversationType.chat, CTChatSysMessage.obtain(content1, SysMessageType.SYS_DEFAULT));
                    mListData.add(ctChatMessage1);
                }
            }
            judgeUser = true;
        }

        // The message joins the list in SENDING state before the network call, so it shows
        // immediately and can be retried later.
        sendResultWork(ctChatMessage);

        CTChatClientProxy.getInstance("TL01").sendMessage(ctChatMessage, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage chatMessage, MessageSendStatus status, String errorMsg) {
                if (status == MessageSendStatus.SENT) {
                    // On SENT the pending instance is removed and sendResultWork adds the
                    // callback's chatMessage, so the row shows the object the client reported; if
                    // both are the same instance it is simply moved to the end.
                    if (mListData.contains(ctChatMessage))
                        mListData.remove(ctChatMessage);
                    chatMessage.setSendStatus(MessageSendStatus.SENT);
                    sendResultWork(chatMessage);

                    Map<String, Object> map = new HashMap<String, Object>();
                    String send_uid = ctChatMessage.getSenderJId();
                    String receive_uid = ctChatMessage.getPartnerJId();
                    if (send_uid == null) {
                        send_uid = "";
                    }
                    if (receive_uid == null) {
                        receive_uid = "";
                    }
                    // Builds an order-independent conversation key by putting the smaller uid
                    // first. Worked example: sender "u2" and receiver "u1" give "u1_u2", and the
                    // reverse direction gives the same key. This local variable hides the gid
                    // field.
                    String gid;
                    if (send_uid.compareTo(receive_uid) < 0) {
                        gid = send_uid + "_" + receive_uid;
                    } else {
                        gid = receive_uid + "_" + send_uid;
                    }
                    long send_time = ctChatMessage.getSentTime();  //发送时间
                    map.put("gid", gid); // 对话的唯一标识
                    map.put("send_uid", send_uid);  //发送方id
                    map.put("receive_uid", receive_uid);//接收方id
                    map.put("send_time", send_time);//发送时间,精确到毫秒
                    //发送消息日志记录
                    if (advisorIdINT > 0) {
                        map.put("is_advisor", "1");//是否顾问，1:是；0:不是
                    } else {
                        map.put("is_advisor", "0");
                    }
                    map.put("channelid", channelId);//渠道id
                    CtripActionLogUtil.logCode("c_im_threadid_stat", map);

                    // Only for comefrom "1". sendType starts at "1" and is overwritten by content
                    // class: text 0, image 1, location 6, audio 4, card 2, custom 7; any other
                    // content keeps 1.
                    if (!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1")) {
                        CTChatMessageContent messageContent = chatMessage.getContent();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("sendType", "1");
                        params.put("size", "");
                        params.put("countryType", "");
                        params.put("url", "");
                        params.put("isRetry", "");
                        if (messageContent instanceof CTChatTextMessage) {
                            params.put("sendType", "0");
                        } else if (messageContent instanceof CTChatImageMessage) {
                            params.put("sendType", "1");
                        } else if (messageContent instanceof CTChatLocationMessage) {
                            params.put("sendType", "6");
                        } else if (messageContent instanceof CTChatAudioMessage) {
                            params.put("sendType", "4");
                        } else if (messageContent instanceof CTChatCardMessage) {
                            params.put("sendType", "2");
                        } else if (messageContent instanceof CTChatCustomMessage) {
                            params.put("sendType", "7");
                        }
                        CtripActionLogUtil.logCode("o_im_send_success", params);
                    }
                } else if (status == MessageSendStatus.ERROR) {
                    // The failed message stays in mListData with its error status, which lets
                    // ChatAdapter's error click send it again through onErrorClick in bindView.
                    sendResultWork(chatMessage);

                    if (!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1")) {
                        CTChatMessageContent messageContent = chatMessage.getContent();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("sendType", "1");
                        params.put("size", "");
                        params.put("countryType", "");
                        params.put("url", "");
                        params.put("isRetry", "");
                        if (messageContent instanceof CTChatTextMessage) {
                            params.put("sendType", "0");
                        } else if (messageContent instanceof CTChatImageMessage) {
                            params.put("sendType", "1");
                        } else if (messageContent instanceof CTChatLocationMessage) {
                            params.put("sendType", "6");
                        } else if (messageContent instanceof CTChatAudioMessage) {
                            params.put("sendType", "4");
                        } else if (messageContent instanceof CTChatCardMessage) {
                            params.put("sendType", "2");
                        } else if (messageContent instanceof CTChatCustomMessage) {
                            params.put("sendType", "7");
                        }
                        CtripActionLogUtil.logCode("o_im_send_fail", params);
                    }
                } else {
                    // Any other status still redraws, so the row shows whatever state the client
                    // reported.
                    sendResultWork(chatMessage);
                }
                // Reads the parameter, not the field: a retry passes false and keeps the list
                // where the user is.
                if (isScrollTolast) {
                    scrollToLastMessage();
                }
            }
        });
    }

    /**
     * Posts a system card as a custom message whose JSON holds "title" and an "action" set to
     * mateListUrl. Unlike sendMessage it does not set SENDING, skip the profile hint and redraw
     * the same way whatever status comes back.
     */
    private void sendSysMessage(String title) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("title", title);
            jo.put("action", mateListUrl);

            CTChatMessage message1 = CTChatMessageBuilder.creatCustomMessage(ConversationType.chat, mChatUID, jo.toString());

            if (TextUtils.isEmpty(mThreadId))
                createThreadInfo();
            message1.setThreadId(mThreadId);
            message1.setBizType(mBizType + "");
            sendResultWork(message1);

            CTChatClientProxy.getInstance("TL01").sendMessage(message1, new CTChatSendMessageCallBack() {
                @Override
                public void onSent(CTChatMessage chatMessage, MessageSendStatus status, String errorMsg) {
                    if (status == MessageSendStatus.SENT) {
                        sendResultWork(chatMessage);
                    } else {
                        sendResultWork(chatMessage);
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

    @Override
    protected void pullMessagesError() {
        super.pullMessagesError();
        if (ChatLoginUtil.isLogin()) {
            CTChatClientProxy.getInstance(ChannelCode).pullMessages(mChatUID);
        }
    }

    @Override
    protected void sendLocationMessage(String location) {
        // Only acts while CommonUtils.judgeLocation is 1, which onResume sets. Expects JSON of the
        // form {"location":{"lng":..,"lat":..,"address":..,"thumburl":..,...}}; without an address
        // and a thumbnail url nothing is sent, and parse errors are only logged.
        if (CommonUtils.judgeLocation == 1) {
            if (!TextUtils.isEmpty(location)) {
                try {
                    JSONObject object = new JSONObject(location);
                    JSONObject lcObject = object.getJSONObject("location");
                    if (lcObject != null && location.contains("lng")
                            && location.contains("lng")) {
                        double lng = lcObject.optDouble("lng");
                        double lat = lcObject.optDouble("lat");
                        String address = lcObject.optString("address");
                        String country = lcObject.optString("country");
                        String city = lcObject.optString("city");
                        String poiname = lcObject.optString("poiname");
                        String thumburl = lcObject.optString("thumburl");
                        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(thumburl)) {
                            CTChatMessage chatMessage = CTChatMessageBuilder.creatLocationMessage(ConversationType.chat, mChatUID, lng, lat, address, country);
                            // The builder sets position, address and country; city, poi name and
                            // thumbnail are then set on the content object the message already
                            // holds before it is sent.
                            CTChatLocationMessage locationMessage = (CTChatLocationMessage) chatMessage.getContent();
                            locationMessage.setCity(city);
                            locationMessage.setPoiname(poiname);
                            locationMessage.setThumburl(thumburl);
                            isScrollTolast = true;
                            sendMessage(chatMessage, isScrollTolast);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("sendLocationMessage throw exception = " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus status) {
        // The status can be reported from a non-UI thread, so the title update is posted to the UI
        // thread because it writes mTitleText.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentTitle(status);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat client configuration is switched to the current environment before any view or
        // client call, so every later request goes to that environment.
        ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());
        String env = TourConfig.getInstance().GetEnv();
        LogUtil.e(TAG,"当前环境是"+env);
        mContext = this.getApplicationContext();
        this.initAllView();
    }

    /**
     * Both layouts live in one content view: the robot area (relative2) starts visible and the
     * chat area hidden; initChat swaps them, initRobot keeps the robot area.
     */
    private void initAllView() {
        setContentView(R.layout.cttour_chat_chat_activity_chat);
        mTitleText = (TextView) findViewById(R.id.chat_title_text);
        relative = (RelativeLayout) findViewById(R.id.cttour_chat_chat_relative);
        relative2 = (RelativeLayout) findViewById(R.id.relative2);
        robot_title_linear = (LinearLayout) findViewById(R.id.robot_title_linear);

        relative2.setVisibility(View.VISIBLE);

        relative.setVisibility(View.GONE);

        // The keyboard stays hidden when the screen opens; init sets the same mode again for the
        // chat path.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        pageFromLatest = intent.getBooleanExtra(CHAT_FROM_LATEST, false);

        robot = intent.getStringExtra("robot");

        // 机器人入口
        if (!TextUtils.isEmpty(robot) && robot.equals("robot")) {
            progressBar = (RelativeLayout) findViewById(R.id.progress_view);
            progressBar.setVisibility(View.VISIBLE);
            UriStr = intent.getStringExtra("Uri");
            initJudgeData(false);
        } else {
            initChat();
        }
    }

    /**
     * Asks GetAdvisorEventSender how to route a robot entry. Success with IsSelfMenu true opens
     * the robot menu; otherwise a valid ProcessorUID opens a human chat, while none leads to a
     * call (in service) or a service-hours prompt by product line. Empty Data, a parse error or a
     * failed request all open the service call.
     */
    private void initJudgeData(boolean IsOnlyManual) {

        final GetAdvisorEventSender getAdvisorEventSender = GetAdvisorEventSender.getInstance(UriStr, IsOnlyManual);
        getAdvisorEventSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                ChatActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        if (isSuccess) {
                            try {
                                JSONObject jsonObject = new JSONObject(objectCallback.toString());

                                String Data = jsonObject.getString("Data");
                                if (!TextUtils.isEmpty(Data)) {
                                    JSONObject jsonObject2 = new JSONObject(Data);
                                    boolean IsSelfMenu = jsonObject2.getBoolean("IsSelfMenu");
                                    if (IsSelfMenu) {

                                        //打开机器人界面
                                        initRobot();
                                    } else {

                                        progressBar.setVisibility(View.GONE);

                                        // 打开人机聊天界面
                                        ProcessorUID = jsonObject2.getString("ProcessorUID");

                                        if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                            boolean IsInService = jsonObject2.getBoolean("IsInService");
                                            if (IsInService) {
                                                //需要连接电话
                                                String RetailPhone = jsonObject2.getString("RetailPhone");
                                                CommonUtils.callService(ChatActivity.this, UriStr, RetailPhone, 1, true);
                                            } else {
                                                int ProductLine = CommonUtils.getJsonInt(UriStr, "productLine");
                                                int productId = CommonUtils.getJsonInt(UriStr, "productId");
                                                // Worked example: ProcessorUID absent, IsInService
                                                // false and productLine 4 shows the 09:00-18:00
                                                // notice through cancleCallService; productLine 3
                                                // uses callNotTimeService with its own text and
                                                // number; any other line gets the 08:00-23:00
                                                // notice.
                                                if (ProductLine == 3) {
                                                    //学签非服务时间提示
                                                    String title_text = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至study@service.example并留下手机号。紧急事件可直接致电4000000000，谢谢。";
                                                    String phone = "4000000000";
                                                    CommonUtils.callNotTimeService(ChatActivity.this, title_text, phone, 1, 0L, productId);
                                                } else if (ProductLine == 4) {
                                                    //签非服务时间提示
                                                    String title_text = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                    CommonUtils.cancleCallService(ChatActivity.this, title_text, 1, 0L, productId);
                                                } else {
                                                    //产品非服务时间提示
                                                    String title_text = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                    CommonUtils.cancleCallService(ChatActivity.this, title_text, 1, 0L, productId);
                                                }
                                            }
                                        } else {
                                            initChat();
                                        }
                                    }
                                } else {
                                    // 打开对接客服的电话界面
                                    progressBar.setVisibility(View.GONE);
                                    CommonUtils.callService(ChatActivity.this, UriStr, "", 1, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                //打开对接人机的电话界面
                                progressBar.setVisibility(View.GONE);
                                CommonUtils.callService(ChatActivity.this, UriStr, "", 1, true);

                            }
                        } else {
                            //打开对接人机的电话界面
                            progressBar.setVisibility(View.GONE);
                            CommonUtils.callService(ChatActivity.this, UriStr, "", 1, true);

                        }
                    }
                });

            }
        });
    }

    /**
     * Builds the robot screen: records the entry time, wires the back button, applies the visa A/B
     * setting, hooks the free-text input and send button, and asks for the first menu through
     * initRobotData.
     */
    private void initRobot() {
        enterdt = System.currentTimeMillis();
        relative2.setVisibility(View.VISIBLE);
        relative.setVisibility(View.GONE);
        findViewById(R.id.chat_back_button1).setOnClickListener(viewOnClickProcesss);
        robot_chat_send_rl = (RelativeLayout) findViewById(R.id.robot_chat_send_rl);

        // Only productLine 4 marks the visit as visa and reads the A/B result: "A" hides the
        // free-text input row and any other result shows it; other product lines keep the layout's
        // default visibility.
        int ProductLine = CommonUtils.getJsonInt(UriStr, "productLine");
        if (ProductLine == 4) {
            isVisaFlag = true;
            String str = TourABTestUtil.getABTestResultByExpCode("170111_vav_jqrhf");

            if ("A".equals(str)) {

                robot_chat_send_rl.setVisibility(View.GONE);

            } else {
                robot_chat_send_rl.setVisibility(View.VISIBLE);
            }
        }
        robot_chat_input = (ChatEditText) findViewById(R.id.robot_chat_input);
        robot_chat_send_button = (Button) findViewById(R.id.robot_chat_send_button);
        robot_chat_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // The watcher already runs on the UI thread, so this post only changes timing. The
                // send button appears whenever there is text, and 300 or more characters shows the
                // too-long toast on each change.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (TextUtils.isEmpty(s.toString())) {
                            robot_chat_send_button.setVisibility(View.GONE);
                        } else {
                            robot_chat_send_button.setVisibility(View.VISIBLE);
                        }
                        if (s.toString().length() >= 300) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(ChatActivity.this, R.string.cttour_chat_input_text_to_long, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                });

            }
        });

        chat_listview1 = (ListView) findViewById(R.id.chat_listview1);
        robotChatAdapter = new RobotChatAdapter(this, menuInfoDTOList, this);
        chat_listview1.setAdapter(robotChatAdapter);
        // Selecting index size (one past the last item) makes the list jump to the bottom.
        chat_listview1.setSelection(menuInfoDTOList.size());
        initRobotData();

        chat_listview1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the list handle the touch as well, so scrolling still works
                // while any touch hides the keyboard.
                hideKeyboard();

                return false;
            }
        });

        // 问题发送
        robot_chat_send_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //提交问题的sender
                final String robot_chat_inputStr = robot_chat_input.getText().toString().trim();
                // A trimmed question is added as the user's own row, the input is cleared with a
                // new hint, coutVisa is incremented and sent along with the question, so each
                // request carries its position in the session.
                if (!TextUtils.isEmpty(robot_chat_inputStr)) {
                    MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                    menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                    menuInfoDTO2.setQuestion(robot_chat_inputStr);
                    menuInfoDTO2.setTime(System.currentTimeMillis());
                    menuInfoDTOList.add(menuInfoDTO2);
                    robotChatAdapter.notifyDataSetChanged();
                    chat_listview1.setSelection(menuInfoDTOList.size());
                    robot_chat_input.setText("");
                    robot_chat_input.setHint("对答案不满意可以重新提问哦");
                    coutVisa++;
                    VisaRobotSender visaRobotSender = VisaRobotSender.getInstance(robot_chat_inputStr, coutVisa, UriStr, robot, 1, 1);
                    visaRobotSender.Send(new BaseSend.CallBackObject() {
                        @Override
                        public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // By the time this runs the input was cleared above, so
                                    // robot_chat_inputStrTrue takes the question that was sent;
                                    // robotOnClick logs it as the question.
                                    robot_chat_inputStrTrue = robot_chat_inputStr;

                                    // The sender's callback object is cast to MenuInfoDTO and
                                    // appended as the robot's reply row below the question.
                                    MenuInfoDTO menuInfoDTO2 = (MenuInfoDTO) objectCallback;
                                    menuInfoDTOList.add(menuInfoDTO2);
                                    chat_listview1.setSelection(menuInfoDTOList.size());
                                    robotChatAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } else {
                    // Whitespace-only input is rejected with a toast and no request.
                    Toast.makeText(ChatActivity.this, "请输入您的问题！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Second routing request with IsOnlyManual true, used when the robot hands over to a human. A
     * valid ProcessorUID opens the chat, logging the visa exit first when aid is set; otherwise it
     * behaves like initJudgeData but uses enterdt and call mode 3. A failed request shows a
     * service-hours toast for visa handovers or opens the call with mode 2.
     */
    private void iniPeopelChat(final boolean judgeVisaPeopleService, final String aid, final boolean robotFlag) {

        GetAdvisorEventSender getAdvisorEventSender = GetAdvisorEventSender.getInstance(UriStr, true);
        getAdvisorEventSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                ChatActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The progress overlay is hidden before any branch, so a parse error
                        // leaves the robot screen as it was with no further action.
                        progressBar.setVisibility(View.GONE);

                        if (isSuccess) {
                            try {
                                JSONObject jsonObject = new JSONObject(objectCallback.toString());

                                String Data = jsonObject.getString("Data");
                                if (!TextUtils.isEmpty(Data)) {
                                    JSONObject jsonObject2 = new JSONObject(Data);

                                    ProcessorUID = jsonObject2.getString("ProcessorUID");

                                    if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                        boolean IsInService = jsonObject2.getBoolean("IsInService");
                                        if (IsInService) {

                                            //需要连接电话
                                            String RetailPhone = jsonObject2.getString("RetailPhone");
                                            CommonUtils.callService(ChatActivity.this, UriStr, RetailPhone, 3, robotFlag);
                                        } else {
                                            String title_text = "";
                                            // 不在服务时间内,按产品线提示

                                            int ProductLine = CommonUtils.getJsonInt(UriStr, "productLine");
                                            int productId = CommonUtils.getJsonInt(UriStr, "productId");
                                            if (ProductLine == 3) {
                                                //学签非服务时间提示
                                                title_text = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至study@service.example并留下手机号。紧急事件可直接致电4000000000，谢谢。";
                                                String phone = "4000000000";
                                                CommonUtils.callNotTimeService(ChatActivity.this, title_text, phone, 1, enterdt, productId);
                                            } else if (ProductLine == 4) {
                                                //签非服务时间提示
                                                title_text = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                CommonUtils.cancleCallService(ChatActivity.this, title_text, 1, enterdt, productId);
                                            } else {
                                                //产品非服务时间提示
                                                title_text = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                CommonUtils.cancleCallService(ChatActivity.this, title_text, 1, enterdt, productId);
                                            }


                                        }

                                    } else {

                                        if (!TextUtils.isEmpty(aid)) {
                                            isVisaFlag = false;
                                            //退出app配置页
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("uid", ChatLoginUtil.getLoginUid());
                                            params.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
                                            params.put("enterdt", enterdt);
                                            params.put("exitdt", System.currentTimeMillis());
                                            CtripActionLogUtil.logCode("qabot_visa_exit_app", params);
                                        }
                                        initChat();

                                    }


                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (judgeVisaPeopleService) {

                                //提示服务时间
                                String title_text = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                Toast.makeText(ChatActivity.this, title_text, Toast.LENGTH_SHORT).show();

                            } else {

                                CommonUtils.callService(ChatActivity.this, UriStr, "", 2, robotFlag);
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * Requests the opening robot menu. With a menu, three rows are added: a time row, the fixed
     * greeting, then the menu. A null menu goes straight to a human chat, and a failed request is
     * handled by judgeCount.
     */
    private void initRobotData() {

        // PageCode belongs to the base class and is overwritten here for the robot page; bindView
        // sets its own value if the screen later switches to chat.
        PageCode = "vac_im_robot_qa";

        judgeCount++;
        //获取列表前问答的sender
        QueryIMAutomaticMenuSender queryIMAutomaticMenuSender = QueryIMAutomaticMenuSender.getInstance(UriStr, 0, 0, "");
        queryIMAutomaticMenuSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isSuccess) {
                            progressBar.setVisibility(View.GONE);
                            MenuInfoDTO menuInfoDTO = (MenuInfoDTO) objectCallback;
                            if (menuInfoDTO != null) {
                                robot_title_linear.setVisibility(View.VISIBLE);
                                MenuInfoDTO menuInfoDTO1 = new MenuInfoDTO();
                                menuInfoDTO1.setType(ViewType.ROBOT_TIME);
                                menuInfoDTO1.setTime(System.currentTimeMillis());
                                menuInfoDTOList.add(menuInfoDTO1);

                                MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                                menuInfoDTO2.setType(ViewType.ROBOT_TEXT_OTHER);
                                menuInfoDTO2.setTitle("论优惠携程最实惠，丰富旅游产品总有一款适合您，客服游游竭诚为您服务！");
                                menuInfoDTO2.setTime(System.currentTimeMillis());
                                menuInfoDTOList.add(menuInfoDTO2);

                                menuInfoDTOList.add(menuInfoDTO);
                                robotChatAdapter.notifyDataSetChanged();
                                chat_listview1.setSelection(menuInfoDTOList.size());
                            } else {

                                //打开人机界面
                                iniPeopelChat(false, "", true);
                            }


                        } else {

                            // Worked example: the first failure keeps the overlay up and tries the
                            // human chat; if initRobotData runs again and fails, the overlay hides
                            // and the service call opens.
                            if (judgeCount == 1) {

                                progressBar.setVisibility(View.VISIBLE);

                                //打开人机界面
                                iniPeopelChat(false, "", true);

                            }

                            if (judgeCount == 2) {

                                progressBar.setVisibility(View.GONE);

                                CommonUtils.callService(ChatActivity.this, UriStr, "", 1, true);

                            }

                        }

                    }
                });

            }
        });

    }


    private RobotChatAdapter robotChatAdapter;
    private List<MenuInfoDTO> menuInfoDTOList = new ArrayList<MenuInfoDTO>();

    @Override
    public void menuOnClick(MenuInfoDTO menuInfoDTO) {

    }

    /**
     * Time the robot screen was opened, set in initRobot; the exit and handover logs send it as
     * "enterdt". It stays 0 if the robot screen never opened.
     */
    private long enterdt;

    /** This older chat shows no order cards, so there is nothing to forward. */
    @Override
    public void orderOnClick(String Content, ctrip.android.imkit.viewmodel.ImkitChatMessage chatMessage) {
    }

    /**
     * Handles a tap on a robot menu entry. Unless artificialFlag is 1, the question is echoed and
     * an answer or sub-menu row follows half a second later; with flag 1 a handover row is added
     * and iniPeopelChat starts. A menu-page log is always sent at the end.
     */
    @Override
    public void robotOnClick(int position, List<MenuInfoDTO> menuInfoDTOList1) {

        if (menuInfoDTOList1 != null && menuInfoDTOList1.size() > 0) {

            final MenuInfoDTO menuInfoDTO = menuInfoDTOList1.get(position);


            String aid = menuInfoDTO.getAid();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("menuid", menuInfoDTO.getMenuID());

            // Falls back to the key destnationIdList when destinationIdList is missing or empty,
            // so either spelling in UriStr fills destcityid.
            String destcityid = CommonUtils.getJsonStr(UriStr, "destinationIdList");
            if (TextUtils.isEmpty(destcityid)) {
                destcityid = CommonUtils.getJsonStr(UriStr, "destnationIdList");
            }
            int bu = CommonUtils.getJsonInt(UriStr, "productLine");
            params.put("destcityid", destcityid);
            params.put("prepageid", null);
            params.put("bu", bu);

            if (menuInfoDTO.getArtificialFlag() != 1) {
                //qabot_visa_click_app

                params.put("yn_rep", "0");

                menuInfoDTO.getMenuLevel();
                final MenuInfoDTO menuInfoDTO1 = new MenuInfoDTO();
                final MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                menuInfoDTO2.setQuestion(menuInfoDTO.getQuestion());
                menuInfoDTO2.setTime(System.currentTimeMillis());
                menuInfoDTOList.add(menuInfoDTO2);
                // Captured before the delay so the background thread reads the sub-menu list of
                // the tapped entry.
                final List<MenuInfoDTO> menuInfoDTOList2 = menuInfoDTO.getSubMenuList();

                robotChatAdapter.notifyDataSetChanged();
                chat_listview1.setSelection(menuInfoDTOList.size());

                // The half-second sleep runs on a new thread so the UI stays responsive; the reply
                // row is then added on the UI thread, after the echoed question.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A non-empty sub-menu shows a "which one" list row carrying the
                                // entry's fields; a null sub-menu shows the answer text. A
                                // non-null but empty sub-menu matches neither branch and adds no
                                // reply.
                                if (menuInfoDTOList2 != null && menuInfoDTOList2.size() > 0) {
                                    menuInfoDTO1.setType(ViewType.ROBOT_TEXT_OTHERLIST);
                                    menuInfoDTO1.setTime(System.currentTimeMillis());
                                    menuInfoDTO1.setTitle("关于这个问题,您要咨询的是?");
                                    menuInfoDTO1.setQuestion(menuInfoDTO.getQuestion());
                                    menuInfoDTO1.setAnswer(menuInfoDTO.getAnswer());
                                    menuInfoDTO1.setMenuID(menuInfoDTO.getMenuID());
                                    menuInfoDTO1.setMenuLevel(menuInfoDTO.getMenuLevel());
                                    menuInfoDTO1.setArtificialFlag(menuInfoDTO.getArtificialFlag());
                                    menuInfoDTO1.setSubMenuList(menuInfoDTO.getSubMenuList());
                                    menuInfoDTOList.add(menuInfoDTO1);
                                    robotChatAdapter.notifyDataSetChanged();
                                    chat_listview1.setSelection(menuInfoDTOList.size());
                                } else if (menuInfoDTOList2 == null) {
                                    menuInfoDTO1.setType(ViewType.ROBOT_TEXT_OTHER);
                                    menuInfoDTO1.setTitle(menuInfoDTO.getAnswer());
                                    menuInfoDTO1.setTime(System.currentTimeMillis());
                                    menuInfoDTOList.add(menuInfoDTO1);

                                    robotChatAdapter.notifyDataSetChanged();
                                    chat_listview1.setSelection(menuInfoDTOList.size());
                                }
                            }
                        });
                    }
                }).start();

                // The logged question is robot_chat_inputStrTrue, the last typed question answered
                // by the robot, not the text of the tapped menu entry; it is null until a typed
                // question has been answered.
                if (!TextUtils.isEmpty(aid)) {
                    Map<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("uid", ChatLoginUtil.getLoginUid());
                    params1.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
                    params1.put("question", robot_chat_inputStrTrue);
                    params1.put("clickdt", System.currentTimeMillis());
                    params1.put("aid", aid);
                    CtripActionLogUtil.logCode("qabot_visa_click_app", params1);
                }

            } else {

                params.put("yn_rep", "1");
                MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                menuInfoDTO2.setQuestion(menuInfoDTO.getQuestion());
                menuInfoDTO2.setTime(System.currentTimeMillis());
                menuInfoDTOList.add(menuInfoDTO2);
                MenuInfoDTO menuInfoDTO1 = new MenuInfoDTO();
                menuInfoDTO1.setType(ViewType.ROBOT_TEXT_OTHER);
                menuInfoDTO1.setTitle("正在为您转接人工服务...");
                menuInfoDTO1.setTime(System.currentTimeMillis());
                menuInfoDTOList.add(menuInfoDTO1);
                robotChatAdapter.notifyDataSetChanged();
                chat_listview1.setSelection(menuInfoDTOList.size());
                //跳转人工服务

                boolean judgeVisaPeopleService = menuInfoDTO.isJudgeVisaPeopleService();

                // The handover row is already shown before this request, so a failed handover
                // leaves "正在为您转接人工服务..." in the list.
                iniPeopelChat(judgeVisaPeopleService, aid, false);

                if (!TextUtils.isEmpty(aid)) {

                    Map<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("uid", ChatLoginUtil.getLoginUid());
                    params1.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
                    params1.put("clickdt", System.currentTimeMillis());
                    CtripActionLogUtil.logCode("qabot_visa_turnop_app", params1);
                }

            }

            // ctrip_action_log
            CtripActionLogUtil.logCode("pkg_taim_menupage_app", params);
        }
    }

    /**
     * Switches from the robot area to the chat area and sets up the chat. Order matters:
     * addChatMsgGridView must create the grid before init's bindView attaches its click listener,
     * and init must set mChatUID before the history load, the read mark and the thread lookup.
     */
    private void initChat() {
        judgeUserLeader = false;
        relative2.setVisibility(View.GONE);
        robot_title_linear.setVisibility(View.GONE);
        relative.setVisibility(View.VISIBLE);

        this.addChatMsgGridView();
        init();
        if (ChatLoginUtil.isLogin()) {
            refreshUI();
        }

        addChatEventObserver();

        // Messages are marked read and the badge refreshed only when this activity is on top, so a
        // background chat does not clear unread counts.
        if (PackageManagerUtil.isTopActivity(getApplicationContext(),getClass().getName())) {
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID,null);
            updateUnreadMessageCount();
        }
        // Takes the cached thread id keyed by partner uid plus login uid, then always asks the
        // client for a thread, whose callback replaces mThreadId and the cache entry on success.
        try {
            mThreadId = aCache.getAsString(mChatUID + ChatLoginUtil.getLoginUid());
            createThreadInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A message passed in "chat_message_share" is sent at once through the normal send path
        // with scrolling on.
        CTChatMessage message = getIntent().getParcelableExtra("chat_message_share");
        // 根据 message ,判断是否需要发送链接分享给对方.
        if (message != null) {
            sendMessage(message, true); // 分享数据设置转 true
        }
    }

    /**
     * 获取产品接口
     */
    private void judgeProduct() {
        // Reads advisorId, the first role's advisorRoleId and, for role 1, the shop's providerId,
        // brandId and providerName. Each field has its own try so one missing value falls back to
        // "" or 0 without losing the others; a failed request leaves all of them unchanged.
        ProductRecommendSend productRecommendSend = ProductRecommendSend.getInstance();
        productRecommendSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                if (isSuccess) {
                    try {
                        JSONObject data = new JSONObject(objectCallback.toString());
                        try {
                            advisorId = data.getString("advisorId");
                        } catch (Exception e) {
                            e.printStackTrace();
                            advisorId = "";
                        }

                        String judgeAdvisorRole = data.getString("advisorRoleList");
                        if (StringUtil.isNotEmpty(judgeAdvisorRole)) {
                            JSONArray jsonArray = new JSONArray(judgeAdvisorRole);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject advisorRoleListJSON = jsonArray.getJSONObject(0);
                                try {
                                    advisorRoleId = advisorRoleListJSON.getInt("advisorRoleId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    advisorRoleId = 0;
                                }
                                if (advisorRoleId == 1) {
                                    //店铺
                                    try {
                                        String shopInfo = data.getString("providerInfo");
                                        if (StringUtil.isNotEmpty(shopInfo)) {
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

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 判断是否能查看客户信息
     */
    private void HasCrmViewPermission() {
        // Gives ChatAdapter a customer page url. With permission it points at customerdetail with
        // advisorId, serviceNoteId and privilege; without permission but with a positive
        // customerAdvisorId it points at detail, adding "&role=" for role ids 2 and 10.
        HasCrmViewPermissionSend hasCrmViewPermissionSend = HasCrmViewPermissionSend.getInstance(mChatUID);
        hasCrmViewPermissionSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                if (isSuccess) {
                    try {
                        JSONObject data = new JSONObject(objectCallback.toString());
                        boolean hasPermission = data.getBoolean("hasPermission");
                        int customerAdvisorId = data.getInt("customerAdvisorId");
                        int customerAdvisorRoleId = data.getInt("customerAdvisorRoleId");

                        if (hasPermission) {
                            int advisorId = data.getInt("advisorId");
                            int privilege = data.getInt("privilege");
                            int serviceNoteId = data.getInt("serviceNoteId");
                            String customerPath = TourConfig.getInstance().GetEnvH5URL() + "vacations/csplatform/customerdetail?advisorId=" + advisorId + "&serviceNoteId=" + serviceNoteId + "&privilege=" + privilege;
                            System.out.println("customerPath---------->" + customerPath);
                            mListAdapter.setCustomerPath(customerPath);
                        } else if (!hasPermission && customerAdvisorId > 0) {
                            // Worked example: hasPermission false, customerAdvisorId 7, role 2
                            // gives ".../vacations/csplatform/detail?advisorId=7&role=2"; role 5
                            // would give the url without the role part.
                            int advisorIdId = data.getInt("customerAdvisorId");
                            String customerPath = TourConfig.getInstance().GetEnvH5URL() + "vacations/csplatform/detail?advisorId=" + advisorIdId;
                            if (customerAdvisorRoleId == 2 || customerAdvisorRoleId == 10) {
                                customerPath = customerPath + "&role=" + customerAdvisorRoleId;
                            }
                            System.out.println("customerPath---------->" + customerPath);
                            mListAdapter.setCustomerPath(customerPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * The callback object's text is parsed as an integer whatever isSuccess says; non-numeric text
     * throws, is caught and leaves advisorIdINT unchanged. A positive id appends the "产品推荐" and
     * "快捷语" grid items and gives the adapter the advisor's page url.
     */
    private void getLoginAdvisorInfo() {
        LoginAdvisorInfoSend loginAdvisorInfoSend = LoginAdvisorInfoSend.getInstance();
        loginAdvisorInfoSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                try {
                    advisorIdINT = Integer.valueOf(objectCallback.toString());
                    System.out.println("advisorIdINT-------->" + advisorIdINT);
                    if (advisorIdINT > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.im_ico_hot,
                                        "产品推荐");
                                ChatMsgModel chatMsgModel5 = new ChatMsgModel(R.drawable.cttour_chat_shorcup, "快捷语");

                                listChatMsg.add(chatMsgModel4);
                                listChatMsg.add(chatMsgModel5);
                                chatMsgGridAdapter.notifyDataSetChanged();
                                String userPath = TourConfig.getInstance().GetEnvH5URL() + "tours/csplatform/detail?advisorId=" + advisorIdINT;
                                System.out.println("userPath-------->" + userPath);
                                mListAdapter.setUserPath(userPath);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The robot screen does nothing here. For chat, a missing conversation is loaded and the title
     * refreshed; a null result leaves the field null, so the next onStart or onResume tries again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(robot) && robot.equals("robot")) {
        } else {
            if (conversationInfo == null) {
                try {
                    conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
                    getUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Resets judgeLocation to 1 so a location coming back from the picker page is accepted. When
     * logged in, the history is reloaded, the conversation fetched again and the block icon
     * matched to getIsBlock; for chat, a read receipt for this partner is always sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.judgeLocation = 1;
        if (ChatLoginUtil.isLogin()) {
            refreshUI();
            conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
            if (conversationInfo != null) {
                boolean isBlock = conversationInfo.getIsBlock();
                if (isBlock) {
                    //屏蔽状态为true
                    imageShielding.setVisibility(View.VISIBLE);
                } else {
                    imageShielding.setVisibility(View.GONE);
                }
            }
        }
        if (TextUtils.isEmpty(robot) || !robot.equals("robot")) {
            if (conversationInfo == null) {
                try {
                    conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
                    getUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // 通知服务端，在当前聊天页面接收到的消息标记为已读
            CTChatClientProxy.getInstance("TL01").
                    doMessageReadReceipt(ConversationType.chat, ChatLoginUtil.getLoginUid(), mChatUID,null);
        }
    }

    /**
     * Only replaces the stored intent; fields already read by init keep their values, so a new
     * intent changes this screen only through later code that reads getIntent(), such as the
     * "back" check in back().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the intent, resolves the partner and biz type, defaults every optional extra, then
     * binds the views. Must run after any robot handover has set ProcessorUID, because mChatUID
     * comes from it in that case.
     */
    private void init() {
        mImagePicker = new ImagePicker(this);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The listener is created here and registered by the base class through
        // addChatEventObserver, which initChat calls after init.
        mMessageListener = new MessageObserver();
        // parse intent
        Intent intent = getIntent();
        pageFromLatest = intent.getBooleanExtra(CHAT_FROM_LATEST, false);
        pageFromOffLinePush = intent.getStringExtra(CHAT_FROM_OFFLINE_PUSH);

        // robot is null or empty for a normal entry, so the uid comes from the extra; for a robot
        // entry the uid is replaced only if ProcessorUID is set, otherwise it keeps its previous
        // value.
        if (TextUtils.isEmpty(robot)) {
            mChatUID = intent.getStringExtra(SCHEMA_UID);
        } else {
            if (!TextUtils.isEmpty(ProcessorUID)) {
                mChatUID = ProcessorUID;
            }
        }
        if (!TextUtils.isEmpty(mChatUID)) {
            try {
                conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both base-class listener keys use the partner uid, so only events for this conversation
        // reach this screen.
        messageListenerKey = mChatUID;
        conversationListenerKey = mChatUID;

        mComeFrom = intent.getStringExtra(COMEFROM);
        mHomeUrl = intent.getStringExtra(SCHEMA_HOME_URL);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isCounselor = intent.getStringExtra(IS_COUNSELOR);
        textTitle = intent.getStringExtra(TEXT_TITLE);
        textDesc = intent.getStringExtra(TEXT_DESC);
        style = intent.getStringExtra(STYLE);
        urlAvatar = intent.getStringExtra(URL_AVATAR);
        jumpUrl = intent.getStringExtra(JUMP_URL);
        banner = intent.getStringExtra(BANNER);
        // Robot entries take biz type and channel from the UriStr JSON, and any parse failure sets
        // biz type 4 while the channel may stay unset. The welcome flag is set only in the
        // extra-based path, so robot handovers never show the welcome row.
        if (!TextUtils.isEmpty(UriStr)) {
            try {
                JSONObject jsonObject = new JSONObject(UriStr);
                mBizType = jsonObject.getInt("bizType");
                if (mBizType == 0) {
                    mBizType = 4;
                }
                channelId = jsonObject.getString("channelId");
            } catch (Exception e) {
                e.printStackTrace();
                mBizType = 4;
            }

        } else {
            mBizType = intent.getIntExtra(SCHEMA_BIZ_TYPE, 4);
            mShowWelcomeTAG = (mBizType == 1);
            channelId = intent.getStringExtra(CHANNELID);
        }
        // A last guard so 0 never reaches messages or the thread link, whichever path set the
        // value.
        if (mBizType == 0) {
            mBizType = 4;
        }

        nickname = intent.getStringExtra(NICKNAME);
        mateListUrl = intent.getStringExtra(MATELISTURL);
        gid = intent.getStringExtra(CHAT_GID);
        mThreadId = intent.getStringExtra("mThreadId");

        // Missing extras become "" so later equals calls and url building need no null checks;
        // isCounselor defaults to "0", and textDesc falls back to textTitle.
        if (TextUtils.isEmpty(isCounselor)) {
            isCounselor = "0";
        }
        if (TextUtils.isEmpty(textTitle)) {
            textTitle = "";
        }
        if (TextUtils.isEmpty(textDesc)) {
            textDesc = textTitle;
        }
        if (TextUtils.isEmpty(style)) {
            style = "";
        }
        if (TextUtils.isEmpty(urlAvatar)) {
            urlAvatar = "";
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            jumpUrl = "";
        }
        if (TextUtils.isEmpty(banner)) {
            banner = "";
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "";
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        }

        if (TextUtils.isEmpty(mateListUrl)) {
            mateListUrl = "";
        }
        if (TextUtils.isEmpty(gid)) {
            gid = "";
        }
        if (TextUtils.isEmpty(mComeFrom)) {
            mComeFrom = "";
        }


        // bind view
        bindView();
        //设置用户信息
        setUserInfo();
        // Banner "1" and "2" only choose the system card text in the send paths; any other
        // non-empty banner is shown as text in the counselor bar, which the user can close.
        if (!banner.equals("") && !banner.equals("1") && !banner.equals("2")) {
            final RelativeLayout counselorRL = (RelativeLayout) findViewById(R.id.counselor);
            counselorRL.setVisibility(View.VISIBLE);
            TextView counselorText = (TextView) findViewById(R.id.counselor_text);
            counselorText.setText(banner);
            FrameLayout counselorImgFrame = (FrameLayout) findViewById(R.id.counselor_img);
            counselorImgFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    counselorRL.setVisibility(View.GONE);
                }
            });
        }

        //判断人员身份
        getVtmImGetUserIdentitySender();
    }

    /**
     * Registers the partner with the client, storing biz type and an extend JSON {"home":
     * mHomeUrl}; any exception is swallowed, so a failure here is silent.
     */
    private void setUserInfo() {
        try {
            CTChatUserInfo ctChatUserInfo = new CTChatUserInfo();
            ctChatUserInfo.setUserID(mChatUID);
            ctChatUserInfo.setBizType(String.valueOf(mBizType));
            JSONObject jo = new JSONObject();
            jo.put("home", mHomeUrl);
            ctChatUserInfo.setExtend(jo.toString());
            CTChatClientProxy.getInstance("TL01").setUserInfo(ctChatUserInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Finds the chat views and wires every listener, creates ChatAdapter and, except for comefrom
     * "1", starts the advisor, product and CRM permission requests. chat_gridview_msg must already
     * exist, which initChat ensures by calling addChatMsgGridView first.
     */
    private void bindView() {
        mTitleText = (TextView) findViewById(R.id.chat_title_text);
        imageShielding = (ImageView) findViewById(R.id.chat_title_image_ring);
        mShopBtn = findViewById(R.id.chat_shop);
        mListBtn = findViewById(R.id.chat_list_button);
        mUnreadText = (TextView) findViewById(R.id.chat_unread_text);
        mButtonMore = (ImageButton) findViewById(R.id.chat_btn_more);
        mMoreChoose = (RelativeLayout) findViewById(R.id.chat_send_msg_moreChoose);

        keyboradLayout = (ResizeLayout) findViewById(R.id.container);

        mHotelAndFlightChatSet = (ImageView) findViewById(R.id.chat_jump_set_cache);
        mSendButton = (Button) findViewById(R.id.chat_send_button);
        mEmojiLayout = (FrameLayout) findViewById(R.id.fl_emoji);
        mEmojiIcon = (ImageButton) findViewById(R.id.chat_btn_emoji);

        //语音相关触发器放置
        recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
        mChatVoiceKeyboard = (ImageView) findViewById(R.id.chat_voice_input);
        mChatVoiceKeyboard.setOnClickListener(viewOnClickProcesss);

        chat_gridview_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMsgModel chatMsgModel = listChatMsg.get(position);
                String name = chatMsgModel.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Items are matched by display name; the first two names come from string
                    // resources, so those resources must resolve to exactly "图片" and "拍摄" or these
                    // branches never match.
                    if (name.equals("图片")) {
                        scrollToLastMessage();
                        if ("1".equals(mComeFrom)) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("ChannelCode", ChannelCode);
                            CtripActionLogUtil.logCode("im_privatechat_clickpicture", params);
                        }
                        isSendCameraPicture = false;
                        startGallery();
                    } else if (name.equals("拍摄")) {
                        if ("1".equals(mComeFrom)) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("ChannelCode", ChannelCode);
                            CtripActionLogUtil.logCode("im_privatechat_clickphoto", params);
                        }
                        isSendCameraPicture = true;
                        startCamera();
                    } else if (name.equals("位置")) {
                        CtripH5Manager.openUrl(ChatActivity.this, ChatRestConfig.CHAT_SEND_LOCATION, "位置");
                    } else if (name.equals("产品推荐")) {

                        // The user token comes from the callback object's text whatever isSuccess
                        // says. Role 1 opens the imrecommend url with shop fields; any other role
                        // opens the destination page with target imrecommend.
                        UserTokenSend userTokenSend = UserTokenSend.getInstance(mChatUID);
                        userTokenSend.Send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(boolean isSuccess, Object objectCallback) {
                                userToken = objectCallback.toString();
                                System.out.println("advisorRoleId:" + advisorRoleId + "   advisorId:" + advisorId);
                                String baseURL = TourConfig.getInstance().GetEnvH5URL();
                                if (advisorRoleId == 1) {
                                    String url = baseURL + "vacations/csplatform/imrecommend?duid=" + userToken + "&advisorId=" + advisorId + "&providerid=" + providerId + "&brandId=" + brandId + "&providerName=" + providerName;
                                    CtripH5Manager.openUrl(ChatActivity.this, url, null);
                                } else {
                                    String url = baseURL + "vacations/csplatform/destination?&target=imrecommend&duid=" + userToken + "&advisorId=" + advisorId;
                                    CtripH5Manager.openUrl(ChatActivity.this, url, null);
                                }
                            }
                        });
                    } else if (name.equals("快捷语")) {
                        Intent intent = new Intent(ChatActivity.this, ShortCutMsgActivity.class);
                        // Request code 1000 is matched in onActivityResult, which puts the chosen
                        // short-cut text into the input.
                        startActivityForResult(intent, 1000);
                    } else if (name.equals("打赏领队")) {

                        CLOSE_VOICE();
                        CLOSE_INPUT();
                        CLOSE_EMOJI();
                        OPEN_OR_CLOSE_MORE_CHOOSE();
                        // Defaults of -1 and "" are sent when no identity entry matches the
                        // partner; the loop keeps the last match if several share the uid.
                        int RankingIndex = -1;
                        String uid = "";
                        if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {

                            for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                if (!TextUtils.isEmpty(userIdentityDTO.getUid()) && userIdentityDTO
                                        .getUid().equals(mChatUID)) {
                                    uid = userIdentityDTO.getUid();
                                    RankingIndex = userIdentityDTO.getRankingIndex();
                                }
                            }
                        }


                        Intent intent = new Intent(ChatActivity.this, SpareActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("type", 1);
                        intent.putExtra("RankingIndex", RankingIndex);
                        startActivityForResult(intent, GROUP_SPARE_ACTIVITY);
                    }
                }
            }
        });


        // comefrom "1" shows the settings icon and uses its own page code; every other entry uses
        // the default page code and starts the advisor, product and permission requests.
        if ("1".equals(mComeFrom)) {
            mListBtn.setVisibility(View.GONE);
            mHotelAndFlightChatSet.setVisibility(View.VISIBLE);
            PageCode = "wxg_im_sngl_chat";
        } else {
            mListBtn.setVisibility(View.VISIBLE);
            mHotelAndFlightChatSet.setVisibility(View.GONE);
            PageCode = "vac_im_sngl_chat";
            this.getLoginAdvisorInfo();
            judgeProduct();
            HasCrmViewPermission();
        }


        mButtonMore.setOnClickListener(viewOnClickProcesss);
        mEmojiIcon.setOnClickListener(viewOnClickProcesss);
        findViewById(R.id.chat_back_button).setOnClickListener(viewOnClickProcesss);
        mListBtn.setOnClickListener(viewOnClickProcesss);

        mEditText = (ChatEditText) findViewById(R.id.chat_input);
        mEditText.setOnClickListener(viewOnClickProcesss);
        // 监听文本输入类型
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = mEditText.getText().toString();
                    if (jusge_customer && !TextUtils.isEmpty(banner)) {

                        jusge_customer = false;
                        if (banner.equals("1")) {
                            String title = "来自附近旅友发起的会话";
                            sendSysMessage(title);
                        } else if (banner.equals("2")) {
                            String title = "来自旅友结伴发起的会话";
                            sendSysMessage(title);
                        }

                    }
                    if (jusge_customer && !TextUtils.isEmpty(gid)) {
                        jusge_customer = false;
                        CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(gid);
                        if (groupInfo != null) {
                            String mGroupName = groupInfo.getGroupName();
                            String title = "来自" + mGroupName + "发起的会话";
                            System.out.println("title--------------->" + title);
                            sendSysMessage(title);
                        }
                    }
                    sendTextMessage(text);
                    return true;
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Each edit scrolls the list to the bottom before the text changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToLastMessage();
                    }
                });
            }

            @Override
            public void afterTextChanged(final Editable s) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Empty input shows the more button and hides send, and any text does the
                        // reverse, so exactly one of the two shows; the too-long toast fires at
                        // 300 characters or more.
                        if (TextUtils.isEmpty(s.toString())) {
                            mSendButton.setVisibility(View.GONE);
                            mButtonMore.setVisibility(View.VISIBLE);
                        } else {
                            mSendButton.setVisibility(View.VISIBLE);
                            mButtonMore.setVisibility(View.GONE);
                        }
                        if (s.toString().length() >= 300) {
                            Toast.makeText(ChatActivity.this, R.string.cttour_chat_input_text_to_long, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        mSendButton.setOnClickListener(viewOnClickProcesss);
        mHotelAndFlightChatSet.setOnClickListener(viewOnClickProcesss);

        mListView = (XListView) findViewById(R.id.chat_listview);
        // Only pull-to-refresh (older history) is enabled; load-more is off, so onLoadMore is not
        // reached from the list's footer.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(mRefreshListener);
        mListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));

        // 点击list，收起键盘
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                if (mMoreChoose.getVisibility() == View.VISIBLE) {
                    mMoreChoose.setVisibility(View.GONE);
                }
                if (mEmojiLayout != null) {
                    if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                        mEmojiLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mListData indexes, so position 0 is never a
                // message row and position p maps to mListData index p-1.
                if (position - 1 >= 0) {
                    CTChatMessage ctChatMessage = mListData.get(position - 1);
                    if (ctChatMessage == null) {
                        return false;
                    }
                    // Only these view and content pairs open the operation window: text views for
                    // text, remind and custom messages, image views for images and locations,
                    // relative layouts for cards and frame layouts for audio. Other long presses
                    // return false.
                    if ((view instanceof TextView && ctChatMessage.getContent() instanceof CTChatTextMessage) || (view instanceof TextView && ctChatMessage.getContent() instanceof CTChatRemindMessage) || (view instanceof ImageView && ctChatMessage.getContent() instanceof CTChatImageMessage) || (view instanceof RelativeLayout && ctChatMessage.getContent() instanceof CTChatCardMessage) || (view instanceof ImageView && ctChatMessage.getContent() instanceof CTChatLocationMessage) || (view instanceof TextView && ctChatMessage.getContent() instanceof CTChatCustomMessage)||(view instanceof FrameLayout && ctChatMessage.getContent() instanceof CTChatAudioMessage)) {
                        showOperationWindow(view, ctChatMessage, position - 1, mChatUID);
                        return true;
                    }
                }
                return false;
            }
        });

        Runnable scrollListener = new Runnable() {
            @Override
            public void run() {
                scrollToLastMessage();
            }
        };

        // Runs before the adapter is built so userListName and portraitUrl are passed in filled
        // where possible.
        getUserInfo();
        mListAdapter = new ChatAdapter(this, imageChatHandler, mChatUID, this, gid, this, userListName, portraitUrl);
        // 点击发送失败的消息重新发送
        mListAdapter.setErrorClickListener(new ChatAdapter.ErrorClickListener() {
            @Override
            public void onErrorClick(int position, CTChatMessage message) {
                if (mListData != null && mListData.contains(message)) {
                    message.setSendStatus(MessageSendStatus.SENDING);
                    isScrollTolast = false;
                    mListData.remove(message);
                    sendMessage(message, isScrollTolast);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView.setAdapter(mListAdapter);
        // These final settings override the comefrom branch above: the list and shop buttons are
        // hidden and the settings icon shown for every entry.
        addConnectionStatusChangedListener();
        mListBtn.setVisibility(View.GONE);
        mShopBtn.setVisibility(View.GONE);
        mHotelAndFlightChatSet.setVisibility(View.VISIBLE);
        // 录音结束后发送语音消息
        recordButton.setAudioFinishRecorderListener(new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                try {
                    CTChatMessage recorderMessage = CTChatMessageBuilder.creatAudioMessage(ConversationType.chat, mChatUID, "语音", filePath, Math.round(seconds), "", "");
                    sendMessage(recorderMessage, true);
                } catch (Exception e) {
                    LogUtil.d("onFinished:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onLongItemImageClick(View view, CTChatMessage ctChatMessage, int position) {
        showOperationWindow(view, ctChatMessage, position, mChatUID);
    }

    /**
     * Title name fallback: an empty nickname first takes the conversation title and avatar, else
     * the client's user info; if it is still empty or equals the uid, the title shows
     * encryptUID(mChatUID). userListName keeps the name before that masking.
     */
    private void getUserInfo() {
        try {
            if (TextUtils.isEmpty(nickname) && conversationInfo != null) {
                nickname = conversationInfo.getTitle();
                portraitUrl = conversationInfo.getAvatarUrl();
                userNickNameMap.put(mChatUID, nickname);
            } else {
                try {
                    ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID);
                    if (TextUtils.isEmpty(nickname) && ctUserInfo != null) {
                        nickname = ctUserInfo.getNick();
                        userNickNameMap.put(mChatUID, nickname);
                        portraitUrl = ctUserInfo.getPortraitUrl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(nickname) && userNickNameMap.containsKey(mChatUID)) {
                nickname = userNickNameMap.get(mChatUID);
            }
            //用于主页面加密和群聊
            userListName = nickname;
            if (TextUtils.isEmpty(nickname) || nickname.equalsIgnoreCase(mChatUID)) {
                nickname = ChatCommonFunction.encryptUID(mChatUID);
            }

            mTitleText.setText(nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title from the conversation title, then the client user info, then encryptUID,
     * and adds the disconnected suffix or replaces it with the connecting text. The local nickname
     * hides the field, which stays unchanged.
     */
    private void setCurrentTitle(OnConnectionStatusChangedListener.ConnectionStatus status) {

        String nickname = null;
        if (conversationInfo != null) {
            nickname = conversationInfo.getTitle();
        }
        if (TextUtils.isEmpty(nickname)) {
            // 需要到缓存中获取.
            if (ctUserInfo == null) {
                try {
                    ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ctUserInfo != null) {
                nickname = ctUserInfo.getNick();
            }
            if (TextUtils.isEmpty(nickname) || (!TextUtils.isEmpty(nickname) && nickname.equalsIgnoreCase(mChatUID))) {
                nickname = ChatCommonFunction.encryptUID(mChatUID);
            }
        }

        if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED) {
            mTitleText.setText(nickname);
        } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED) {
            mTitleText.setText(nickname + getString(R.string.cttour_chat_chat_disconnected2));
        } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING) {
            mTitleText.setText(getString(R.string.cttour_chat_chat_login_running));
        } else {
            mTitleText.setText(nickname);
        }
    }

    /**
     * Merges messages into mListData, inserts time rows, adds the welcome row once, then hands the
     * list to the adapter on the UI thread. needClearAdapter starts from a new list, so callers
     * that pass mListData itself still iterate the old instance.
     */
    private void updateListData(final List<CTChatMessage> messages, final boolean scrollToLast, boolean needClearAdapter) {
        // clear old msg
        if (needClearAdapter) {
            mListData = new ArrayList<CTChatMessage>();
            lastDate = -1;
        }

        // insert time msg
        if (null != messages && messages.size() > 0) {
            for (CTChatMessage ctChatMessage : messages) {
                if ((null == ctChatMessage) || (null == ctChatMessage.getContent())) {
                    continue;
                }

                // contains uses equals, so a message already in the list is skipped and a
                // duplicate delivery does not add a second row.
                if (mListData.contains(ctChatMessage)) {
                    continue;
                }

                // Existing time rows are dropped so separators are always rebuilt from the current
                // lastDate rather than copied from an earlier pass.
                if (ctChatMessage.getContent() instanceof CTChatSysMessage && ((CTChatSysMessage) ctChatMessage.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                    continue;
                }

                // 时间分割
                if (Math.abs(ctChatMessage.getReceivedTime() - lastDate) > 60 * 1000) {
                    long received_time = ctChatMessage.getReceivedTime();
                    if (received_time != 0) {
                        lastDate = received_time;
                        CTChatMessage message = CTChatMessage.obtain(mChatUID, ConversationType.chat, CTChatSysMessage.obtain(TimeUtil.buildShortTimeString(this, lastDate), SysMessageType.SYS_TIME_DEFAULT));
                        mListData.add(message);
                    }

                }
                mListData.add(ctChatMessage);
            }
        } else {
            // A null or empty batch marks the conversation as new for the send paths' system card.
            jusge_customer = true;
        }

        // The welcome row gets a fresh time row if none was added in the last minute, and carries
        // the current time as both sent and received time so it sorts with new messages.
        if (mShowWelcomeTAG) {
            long current = System.currentTimeMillis();
            if (lastDate == -1 || current - lastDate > 60 * 1000) {
                CTChatMessage message = CTChatMessage.obtain(mChatUID, ConversationType.chat, CTChatSysMessage.obtain(TimeUtil.buildShortTimeString(this, current), SysMessageType.SYS_TIME_DEFAULT));
                mListData.add(message);
            }

            try {
                String nickName = "";
                if (ctUserInfo == null) {
                    try {
                        ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID);
                    } catch (Exception e1) {
                    }
                }
                if (ctUserInfo != null) {
                    nickName = ctUserInfo.getNick();
                }
                if (TextUtils.isEmpty(nickName) || nickName.equalsIgnoreCase(mChatUID)) {
                    nickName = ChatCommonFunction.encryptUID(mChatUID);
                }
                CTChatSysMessage content = CTChatSysMessage.obtain(nickName + getResources().getString(R.string.cttour_chat_chat_service_title), SysMessageType.SYS_DEFAULT);
                CTChatMessage welcomeMsg = CTChatMessage.obtain(mChatUID, ConversationType.chat, content);
                welcomeMsg.setReceivedTime(current);
                welcomeMsg.setSentTime(current);
                mListData.add(welcomeMsg);
                mShowWelcomeTAG = false;
            } catch (Exception e) {
                LogUtil.d("addWelcomeMessage failed:" + e.getMessage());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.setDataSource(mListData);
                if (scrollToLast) {
                    scrollToLastMessage();

                    // After the immediate scroll, a helper thread waits one second and sends code
                    // 12 so imageChatHandler scrolls again once rows have been laid out.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                imageChatHandler.sendEmptyMessage(12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        if (PackageManagerUtil.isTopActivity(getApplicationContext(),getClass().getName())) {
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID,null);
            updateUnreadMessageCount();
        }
    }

    /**
     * count is the adapter's item count minus one, and a value of 0 or less leaves the list where
     * it is, so an empty or one-item adapter does not scroll.
     */
    private void scrollToLastMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                if (mListView.getAdapter() != null) {
                    count = mListView.getAdapter().getCount() - 1;
                }
                if (count > 0) {
                    mListView.setSelection(count);
                }
            }
        });
    }

    /**
     * Clears the shown list and loads the latest 20 messages for this partner; on success it adds
     * the robot product card if UriStr asks for one and routes the batch to updateListData or
     * counselorMsgInfo. A failure only logs.
     */
    private void refreshUI() {
        synchronized (mListData) {
            if (mListData.size() > 0) {
                mListData.clear();
            }
            CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.chat
                    , mChatUID, 20, null, new CTChatResultCallBack<List<CTChatMessage>>() {
                        @Override
                        public void onResult(ErrorCode errorCode, final List<CTChatMessage> ctChatMessages, Exception e) {
                            if (errorCode == ErrorCode.SUCCESS) {
                                final List<CTChatMessage> messages = new ArrayList<CTChatMessage>();
                                if (null != ctChatMessages) {
                                    messages.addAll(ctChatMessages);
                                }
                                if("1".equals(mComeFrom)){
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("ChannelCode", ChannelCode);
                                    params.put("UID", ChatLoginUtil.getLoginUid());
                                    params.put("Amount", messages.size());
                                    params.put("Status", "true");
                                    CtripActionLogUtil.logCode("im_api_getclientmessageamount", params);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A batch of 20 or fewer with any message whose sender
                                        // equals the login uid (ignoring case) sets judgeUser, so
                                        // users who already chatted are not shown the profile
                                        // hint.
                                        if (messages.size() <= 20) {
                                            for (CTChatMessage messageModel : messages) {
                                                String senderId = messageModel.getSenderJId();
                                                if (!TextUtils.isEmpty(senderId) && (senderId.toLowerCase()).equals((ChatLoginUtil.getLoginUid()).toLowerCase())) {
                                                    judgeUser = true;
                                                }
                                            }
                                        }

                                        try {
                                            // Robot entries with hasProduct 1 in UriStr get a
                                            // product card added locally; the "counselor" extend
                                            // and local id mark it as local, and it is not sent
                                            // through the client.
                                            if (!TextUtils.isEmpty(robot) && robot.equals("robot") && !TextUtils.isEmpty(UriStr)) {
                                                JSONObject jsonObject = new JSONObject(UriStr);
                                                int hasProduct = jsonObject.getInt("hasProduct");
                                                if (hasProduct == 1) {
                                                    textTitle = jsonObject.getString("textTitle");
                                                    textDesc = jsonObject.getString("textDesc");
                                                    jumpUrl = jsonObject.getString("jumpUrl");
                                                    urlAvatar = jsonObject.getString("urlAvatar");
                                                    CTChatMessage ctChatMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, mChatUID, textTitle, textDesc, urlAvatar, jumpUrl);
                                                    final String flag = "counselor";
                                                    ctChatMessage.setExtend(flag);
                                                    CTChatCardMessage cardMessage = new CTChatCardMessage();
                                                    cardMessage.setTitle(textTitle);
                                                    cardMessage.setContent(textDesc);
                                                    cardMessage.setClickUrl(jumpUrl);
                                                    cardMessage.setImageUrl(urlAvatar);
                                                    ctChatMessage.setContent(cardMessage);
                                                    ctChatMessage.setLocalId(flag);
                                                    messages.add(ctChatMessage);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // A regular chat with history is shown directly; counselor
                                        // entries, and any empty history, go through
                                        // counselorMsgInfo, which can add an advisor card before
                                        // showing the list.
                                        if ("0".equals(isCounselor) && messages.size() > 0) {
                                            updateListData(messages, true, true);
                                        } else {
                                            counselorMsgInfo(messages);
                                        }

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

    /**
     * Stops the refresh header; the refresh time label is updated only when the network is
     * available, otherwise a toast reports the lack of network.
     */
    private void onLoad() {
        mListView.stopRefresh();
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            mListView
                    .setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
        } else {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void myOnClick(final CTChatMessage sendMessage) {
        isScrollTolast = true;
        sendMessage(sendMessage, isScrollTolast);
    }

    /**
     * The total unread count across conversations is sent to imageChatHandler as
     * REFRESH_UNREAD_NUMBER, which updates the badge on the main thread; a null count or a
     * finishing activity sends nothing.
     */
    private void updateUnreadMessageCount() {
        CTChatClientProxy.getInstance("TL01").getAllUnreadMessageCount(new CTChatResultCallBack<Integer>() {
            @Override
            public void onResult(ErrorCode errorCode, Integer integer, Exception e) {
                if (!isFinishing() && integer != null) {
                    android.os.Message msg = new android.os.Message();
                    Bundle data = new Bundle();
                    data.putInt("unread", integer);
                    msg.setData(data);
                    msg.what = REFRESH_UNREAD_NUMBER;
                    imageChatHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Pull-to-refresh handler: anchors on the oldest real message, fetches up to 20 older ones,
     * and rebuilds the list with them in front while keeping the user's place.
     */
    class RefreshListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // The anchor is the first row that is not a time row, i.e. the oldest shown message;
            // with an empty list it stays null and the client is asked for messages with no
            // anchor.
            CTChatMessage msg = null;
            if (null != mListData && mListData.size() > 0) {
                int size = mListData.size();
                for (int i = 0; i < size; i++) {
                    CTChatMessage message = mListData.get(i);
                    if ((null == message) || (null == message.getContent())) {
                        continue;
                    }

                    if (message.getContent() instanceof CTChatSysMessage && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                        continue;
                    }
                    msg = message;
                    break;
                }
            }
            CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.chat, mChatUID, 20, msg, new CTChatResultCallBack<List<CTChatMessage>>() {
                @Override
                public void onResult(ErrorCode errorCode, final List<CTChatMessage> ctChatMessages, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        if (null != ctChatMessages) {
                            // Worked example: 20 older messages and a time-message count of 3 give
                            // selection 23, so after the redraw the list shows the rows that were
                            // on top before the pull.
                            int selection = ctChatMessages.size() + CommonUtils.getTimeMessageCount(ctChatMessages);
                            final List<CTChatMessage> tempList = new ArrayList<CTChatMessage>();

                            // Older messages come first, then the current rows minus their time
                            // rows, which updateListData rebuilds because it clears and starts
                            // again.
                            tempList.addAll(ctChatMessages);
                            if (null == mListData) {
                                mListData = new ArrayList<CTChatMessage>();
                            }
                            synchronized (mListData) {
                                for (CTChatMessage message : mListData) {
                                    if (message.getContent() instanceof CTChatSysMessage && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                                        continue;
                                    }
                                    tempList.add(message);
                                }
                            }
                            final int finalSelection = selection;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoad();
                                    updateListData(tempList, false, true);
                                    mListView.setSelection(finalSelection);
                                }
                            });
                        } else {
                            // With a null result or a failure the header is stopped after a short
                            // 50 ms delay and the list is left unchanged.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onLoad();
                                }
                            }, 50);
                        }
                    } else {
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

        @Override
        public void onLoadMore() {
            // Reloads the latest page; load-more is disabled in bindView, so this runs only if
            // that setting changes.
            refreshUI();
        }

    }

    /**
     * Receives pushed messages for this conversation and merges them into the list on the UI
     * thread without clearing it, so existing rows and separators stay and duplicates are skipped.
     */
    class MessageObserver implements OnReceiveMessageListener {

        @Override
        public void onReceived(List<CTChatMessage> list) {
            if(list!=null&&list.size()>0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mListData) {
                            if("1".equals(mComeFrom)){
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("ChannelCode", ChannelCode);
                                params.put("UID", ChatLoginUtil.getLoginUid());
                                params.put("Amount", list.size());
                                params.put("Status", "true");
                                CtripActionLogUtil.logCode("im_api_getmessage", params);
                            }
                            updateListData(list, true, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the message if it is not already present, then redraws the whole list from scratch and
     * clears the input. Every status callback goes through here, so each send result also empties
     * the text box.
     */
    private void sendResultWork(final CTChatMessage ctChatMessage) {
        if (ctChatMessage == null)
            return;
        if (!mListData.contains(ctChatMessage))
            mListData.add(ctChatMessage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListData(mListData, true, true);
                mEditText.setText(null);
            }
        });
    }

    private void requestCameraPermission() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,};

        // Request code 101 is also matched in onRequestPermissionsResult. The grant callback opens
        // the camera only when both camera and storage are reported together, in either order.
        PermissionsDispatcher.checkPermissions(this, 101, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                if (permissions != null && permissions.length == 2) {
                    if ((permissions[0] == Manifest.permission.CAMERA
                            && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE
                            && permissions[1] == Manifest.permission.CAMERA)) {
                        doCamera();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                // When a rationale is due, the same permissions are requested again with the same
                // request code, so the result arrives in onRequestPermissionsResult.
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
            }
        }, permissions);
    }

    private void startCamera() {
        try {
            requestCameraPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStoragePermission() {
        int requestCode = 2;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Request code 2 is matched in onRequestPermissionsResult; a grant opens the gallery
        // picker.
        PermissionsDispatcher.checkPermissions(this, requestCode, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                doImage();
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
            }
        }, permissions);
    }

    private void startGallery() {
        try {
            requestStoragePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 101 opens the camera when both reported permissions are granted, or the single one
        // when only one is reported; code 2 needs its one storage permission granted. Other codes
        // are left to super.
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
        } else if (requestCode == 2) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doImage();
            }
        }
    }

    /**
     * The more grid is closed by a handler message, and only the first picked image is sent, from
     * its imagePath.
     */
    private void doCamera() {
        mImagePicker.openCamera(false, new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                if (picInfoList != null && picInfoList.get(0) != null) {
                    try {
                        ImagePicker.ImageInfo imageInfo = picInfoList.get(0);
                        String path = imageInfo.imagePath;
                        CTChatMessage ctChatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.chat, mChatUID, path);
                        isScrollTolast = true;
                        sendMessage(ctChatMessage, isScrollTolast);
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

    private void doImage() {

        // Up to MAX_IMAGE_UPLOAD_COUNT images are picked; each is sent as its own message by
        // handlerPictures.
        mImagePicker.openImagePicker(MAX_IMAGE_UPLOAD_COUNT, DEFAULT_MAX_FILE_SIZE, false, false, "", new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                handlerPictures(picInfoList);
            }

            @Override
            public void onPickCancel() {
            }
        });
    }

    /**
     * Each picked image is sent from its originImagePath, unlike the camera path which uses
     * imagePath; entries with an empty path are skipped and a failure on one image does not stop
     * the rest.
     */
    private void handlerPictures(List<ImagePicker.ImageInfo> picData) {
        if (picData != null) {
            for (ImagePicker.ImageInfo imageInfo : picData) {
                try {
                    String originPath = imageInfo.originImagePath;
                    if (!TextUtils.isEmpty(originPath)) {
                        CTChatMessage ctChatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.chat, mChatUID, originPath);
                        isScrollTolast = true;
                        sendMessage(ctChatMessage, isScrollTolast);
                    }
                } catch (Exception e) {
                    LogUtil.d("handlerPictures:" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagePicker != null) {
            mImagePicker.cleanUp();
        }

    }

    // 有顾问卡片信息时追加卡片消息后刷新列表
    private void counselorMsgInfo(List<CTChatMessage> messageList) {
        if (messageList == null)
            messageList = new ArrayList<CTChatMessage>();
        try {
            if (!TextUtils.isEmpty(textTitle) && !TextUtils.isEmpty(jumpUrl)) {
                // The builder's content is replaced by a new card object carrying title,
                // description, jump url and image, and the "counselor" extend and local id mark it
                // as a local card.
                CTChatMessage ctChatMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, mChatUID, textTitle, textDesc, urlAvatar, jumpUrl);
                final String flag = "counselor";
                ctChatMessage.setExtend(flag);

                LogUtil.e(TAG, "textTitle=" + textTitle + ",textDesc=" + textDesc + ",jumpUrl=" + jumpUrl + ",urlAvatar" + urlAvatar);
                CTChatCardMessage cardMessage = new CTChatCardMessage();
                cardMessage.setTitle(textTitle);
                cardMessage.setContent(textDesc);
                cardMessage.setClickUrl(jumpUrl);
                cardMessage.setImageUrl(urlAvatar);
                ctChatMessage.setContent(cardMessage);
                ctChatMessage.setLocalId(flag);
                messageList.add(ctChatMessage);
            }

            updateListData(messageList, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counter of typed questions sent to VisaRobotSender during this screen; it is incremented
     * before each request, so the first question is sent with 1.
     */
    private int coutVisa = 0;


    @Override
    public boolean onContextItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
            // Item id 0 copies CopyString as plain text; it falls through to default, which only
            // breaks, and the item is then passed to super.
            case 0:
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("",CopyString);
                clip.setPrimaryClip(myClip);
            default:
                break;

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Asks the client to create a message thread whose native, H5 and hybrid links all carry biz
     * type, login uid, partner uid and comefrom. On success the returned id goes into mThreadId
     * and into aCache under partner uid plus login uid; for partner "p1" and login "me" the key is
     * "p1me".
     */
    public void createThreadInfo() {

        try {
            JSONObject jObject = new JSONObject();
            CTChatThreadInfo ctChatthreadUser = new CTChatThreadInfo();
            jObject.put("code", "");
            ctChatthreadUser.setExtend(jObject.toString());
            String nativeLink = "ctrip://wireless/tour_chat?bizType=" + mBizType + "&uid=" + ChatLoginUtil.getLoginUid() + "&uidbak=" + mChatUID + "&comefrom=" + mComeFrom;
            ctChatthreadUser.setNativeLink(nativeLink);
            ctChatthreadUser.setH5Link(nativeLink);
            ctChatthreadUser.setHybridLink(nativeLink);
            ctChatthreadUser.setThreadId("");
            ctChatthreadUser.setSubject("");
            CTChatClientProxy.getInstance("TL01").createMessageThread(ctChatthreadUser,new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        try {
                            mThreadId = ctChatThreadInfo.getThreadId();
                            // A null or empty id from the client is stored as "", so sendMessage
                            // will call this method again on its next send.
                            if (TextUtils.isEmpty(mThreadId))
                                mThreadId = "";
                            aCache.put(mChatUID + ChatLoginUtil.getLoginUid(), mThreadId);
                        } catch (Exception e1) {
                            LogUtil.d("chatdev requestMessageThreadInfo--e1:" + e1.getMessage());
                        }

                    } else {
                        LogUtil.d("chatdev createMessageThread--e:" + (e != null ? e.getMessage() : errorCode));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d("chatdev createMessageThread-22-e:" + e.getMessage());
        }

    }


    private void requestAudioPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Request code 103: the grant callback toggles the record button only when both audio and
        // storage are reported together, in either order.
        PermissionsDispatcher.checkPermissions(this, 103, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                if (null != permissions && 2 == permissions.length) {
                    if ((permissions[0] == Manifest.permission.RECORD_AUDIO && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && permissions[1] == Manifest.permission.RECORD_AUDIO)) {
                        recordAudioBtnClick();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                if ((null != permissions) && (permissions.length > 0)) {
                    PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
            }
        }, permissions);
    }

    /**
     * Flips between voice and text input: the record button and edit text swap visibility and the
     * icon switches between keyboard and microphone.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // Short-cut text replaces the input and the cursor moves to its end, so the user
                // can keep typing after it.
                String result = data.getExtras().getString("result");
                if (StringUtil.isNotEmpty(result)) {
                    mEditText.setText(result);
                    Editable etext = mEditText.getText();
                    if (etext instanceof Spannable) {
                        Spannable spanText = (Spannable) etext;
                        //设置光标的位置
                        Selection.setSelection(spanText, etext.length());
                    }
                }

            } else if (requestCode == GROUP_SPARE_ACTIVITY) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int spareType = bundle.getInt("spareType");
                    int spare = bundle.getInt("spare");
                    int RankingIndex = bundle.getInt("RankingIndex");
                    String NickName = bundle.getString("NickName");
                    // A missing nickname from SpareActivity falls back to the login user's nick
                    // from CommonUtils.getUserInfo; if that is also missing, the text starts with
                    // "null".
                    if (TextUtils.isEmpty(NickName)) {
                        CTChatUserInfo ctChatUerInfoModel = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());//获取用户信息
                        if (ctChatUerInfoModel != null) {
                            NickName = ctChatUerInfoModel.getNick();
                        }
                    }
                    String nameMesStr = "";
                    // spareType 1 with spare 0 gives the zero-points text. spareType 2 mentions
                    // the rise only when RiseOrder is above 0 and RankingIndex is 30 or lower. Any
                    // other combination leaves the text empty, and then nothing is sent.
                    if (spareType == 1 && spare == 0) {
                        nameMesStr = NickName + "打赏给微领队0积分，领队排名原地踏步";
                    } else if (spareType == 2) {
                        int RiseOrder = bundle.getInt("RiseOrder");
                        if (RiseOrder > 0 && RankingIndex <= 30) {
                            // Worked example: spareType 2, spare 50, RiseOrder 2 and RankingIndex
                            // 10 give "<nick>打赏给微领队50积分,领队排名上升2名"; with RiseOrder 0 the text ends
                            // after "50积分".
                            nameMesStr = NickName + "打赏给微领队" + spare + "积分,领队排名上升" + RiseOrder + "名";
                        } else {
                            nameMesStr = NickName + "打赏给微领队" + spare + "积分";
                        }
                    }
                    if (!TextUtils.isEmpty(nameMesStr)) {
                        sendSysMessage(nameMesStr);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    //删除数据的回调方法（重写）
    @Override
    protected void onDeleteMessageSuccessful(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != ChatActivity.this.mListAdapter) {
                    if ((position > 0) && (position < (mListData.size() - 1))) {
                        if ((ChatActivity.this.mListAdapter.getItemViewType(position - 1) == 0)
                                && (ChatActivity.this.mListAdapter.getItemViewType(position + 1) == 0)
                                ) {
                            mListData.remove(position - 1);
                            mListData.remove(position - 1);
                        } else {
                            mListData.remove(position);
                        }
                    } else if (position == (mListData.size() - 1)) {
                        if ((ChatActivity.this.mListAdapter.getItemViewType(position - 1) == 0)
                                ) {
                            mListData.remove(position - 1);
                            mListData.remove(position - 1);
                        } else {
                            mListData.remove(position);
                        }
                        CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID,null);
                    } else {
                        mListData.remove(position);
                    }
                    if("1".equals(mComeFrom)){
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("ChannelCode", ChannelCode);
                        params.put("UID", ChatLoginUtil.getLoginUid());
                        params.put("Status", "true");
                        CtripActionLogUtil.logCode("im_api_deleteprivatechat", params);
                    }
                    ChatActivity.this.mListAdapter.setDataSource(mListData);
                }
            }
        });
    }


    /**
     * Asks whether the partner and the login user are in the same group and who leads it. A failed
     * request retries while leaderCount is below 3, so at most three requests are made; a parse
     * error does not retry.
     */
    private void getVtmImGetUserIdentitySender() {
        leaderCount++;
        VtmImGetUserIdentitySender vtmImGetUserIdentitySender = VtmImGetUserIdentitySender.getInstance(mChatUID);
        vtmImGetUserIdentitySender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, final Object objectCallback) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isSuccess) {
                                JSONObject jsonObject = new JSONObject(objectCallback.toString());
                                Boolean isSystem = jsonObject.getBoolean("IsInSameGroup");
                                if (isSystem) {
                                    userIdentityDTOArrayList = CommonUtils.parseResponseData(objectCallback.toString());
                                    if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                        // Only a two-entry answer sets leader state: both identity
                                        // types non-zero set isSelfLead1; exactly one non-zero,
                                        // for the login user, sets isSelfLead and adds the "打赏领队"
                                        // item; for the partner, the adapter gets that entry and
                                        // the item is added. Other combinations only pass the list
                                        // to the adapter.
                                        if (userIdentityDTOArrayList.size() == 2) {
                                            String userid = ChatLoginUtil.getLoginUid().toLowerCase();
                                            String Uid1 = userIdentityDTOArrayList.get(0).getUid();
                                            if (TextUtils.isEmpty(Uid1)) {
                                                Uid1 = "";
                                            } else {
                                                Uid1 = Uid1.toLowerCase();
                                            }
                                            int IdentityType1 = userIdentityDTOArrayList.get(0).getIdentityType();
                                            String Uid2 = userIdentityDTOArrayList.get(1).getUid();
                                            if (TextUtils.isEmpty(Uid2)) {
                                                Uid2 = "";
                                            } else {
                                                Uid2 = Uid2.toLowerCase();
                                            }
                                            int IdentityType2 = userIdentityDTOArrayList.get(1).getIdentityType();

                                            if (IdentityType1 != 0 || IdentityType2 != 0) {
                                                if (IdentityType1 != 0 && IdentityType2 != 0) {
                                                    isSelfLead1 = true;
                                                    judgeUserLeader = true;
                                                } else if (IdentityType1 != 0 && IdentityType2 == 0) {
                                                    if (Uid1.equals(userid) && Uid2.toLowerCase().equals(mChatUID)) {
                                                        isSelfLead = true;
                                                        judgeUserLeader = true;
                                                        ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon,
                                                                "打赏领队");
                                                        // Index 3 places the tip item right after picture,
                                                        // photo and location; if the two advisor items were
                                                        // already appended, it goes in before them.
                                                        listChatMsg.add(3, chatMsgModel4);
                                                        chatMsgGridAdapter.notifyDataSetChanged();
                                                    } else if ((Uid1.equals(mChatUID) && Uid2.equals(userid))) {
                                                        mListAdapter.setUserIdentityDTO(userIdentityDTOArrayList.get(0));
                                                        ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon,
                                                                "打赏领队");
                                                        listChatMsg.add(3, chatMsgModel4);
                                                        chatMsgGridAdapter.notifyDataSetChanged();
                                                    }
                                                } else if (IdentityType1 == 0 && IdentityType2 != 0) {
                                                    if (Uid2.equals(userid) && Uid1.equals(mChatUID)) {
                                                        isSelfLead = true;
                                                        judgeUserLeader = true;
                                                        ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon,
                                                                "打赏领队");
                                                        listChatMsg.add(3, chatMsgModel4);
                                                        chatMsgGridAdapter.notifyDataSetChanged();
                                                    } else if ((Uid2.equals(mChatUID) && Uid1.equals(userid))) {
                                                        mListAdapter.setUserIdentityDTO(userIdentityDTOArrayList.get(1));
                                                        ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon,
                                                                "打赏领队");
                                                        listChatMsg.add(3, chatMsgModel4);
                                                        chatMsgGridAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }

                                        }
                                        mListAdapter.setUserIdentityDTOArrayList(userIdentityDTOArrayList);
                                    }
                                }
                            } else {
                                if (leaderCount < 3 && !leaderFlag) {
                                    getVtmImGetUserIdentitySender();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


}
