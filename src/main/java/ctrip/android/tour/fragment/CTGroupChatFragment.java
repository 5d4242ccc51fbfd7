/*
 * Adapts the library group chat screen to tour groups: it reads the group id, business type and
 * entry source from the fragment arguments, then asks the chat client for a message thread. Each
 * outgoing message is stamped with that thread id and type, and send results are logged when the
 * entry source is "1". Server lookups run on callback threads and post their results to the UI
 * thread. They decide whether a reward-the-leader button appears, set the shared leader flag in
 * CTConstants, and fill a rotating bulletin bar and a guide strip that hides and returns as the
 * keyboard opens and closes. Avatar taps open a role-based popup, and results from the reward and
 * member-picker screens become a group system message or an @ mention.
 */
package ctrip.android.tour.fragment;

import ctrip.android.imlib.utils.StringUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.contract.OnChooseCallback;
import ctrip.android.imkit.extend.ChatExtendViewListener;
import ctrip.android.imkit.fragment.GroupChatFragment;
import ctrip.android.imkit.utils.NoDoubleClickListener;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.LoadGroupInfoEvent;
import ctrip.android.imkit.viewmodel.events.SystemCustomMessageClickEvent;
import ctrip.android.imkit.widget.chat.ChatMessageHolderFactory;
import ctrip.android.imkit.widget.chat.ChatMessageInputBar;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.tour.R;
import ctrip.android.tour.activity.CTGroupDetailSetActivity;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.holder.GroupGuideRecycleAdapter;
import ctrip.android.tour.im.callback.MoveGuideImg;
import ctrip.android.tour.im.model.BulletinInfo;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.model.ToolBarDTO;
import ctrip.android.tour.im.ui.GroupChooseActivity;
import ctrip.android.tour.im.ui.SpareActivity;
import ctrip.android.tour.im.ui.VLeaderChatListActivity;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.viewmodel.CTSystemChatExtendHolderFactory;
import ctrip.android.tour.im.viewmodel.CTSystemChatExtendMessage;
import ctrip.android.tour.im.widget.AutoVerticalScrollTextView;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.GetAdvisorSummaryListByUidsSend;
import ctrip.android.tour.sender.im.VtmImGetBulletinInfosSend;
import ctrip.android.tour.sender.im.VtmImGetGroupToolBarSend;
import ctrip.android.tour.sender.im.VtmImGetLeaderInfoSender;
import ctrip.android.tour.sender.im.VtmImHomeGetGroupDetailInfoSend;
import ctrip.android.tour.sender.im.VtmImIsShowCustomerServiceSend;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.UserInfoViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组聊天
 */
@SuppressWarnings({"unused", "ThrowableResultOfMethodCallIgnored", "deprecation"})
public class CTGroupChatFragment extends GroupChatFragment {

    // Holds the last message passed through setMessageParams, after its thread id and biz type
    // have been set; sendSysMessage and sendCTChatCustomSysMessage use their own local variable of
    // the same name instead.
    private CTChatMessage ctChatMessage;

    // Group id from the "gid" argument; it keys every server request, the member and picker
    // screens, and is the partner JID of the local messages built here. If the argument is
    // missing, initData replaces the "" default with null.
    private String mGroupID = "";
    // Business type string from the "bizType" argument; it goes into the thread link, is set as
    // the biz type on outgoing messages, and is parsed to an int (0 if not numeric) for the member
    // picker.
    private String mGType;
    // Entry source from the "comefrom" argument; only the value "1" turns on the action logging in
    // this class.
    private String comefrom = "";
    // Filled asynchronously by the createThreadInfo callback; until that callback succeeds it
    // stays "", and messages stamped before then carry the empty id.
    private String mThreadId = "";
    // Once true, setMessageParams skips the profile check. It is set after the first check, or
    // earlier by onMessageFirstLoad when the user's own message is found in the first batch.
    private boolean judgeUser = false;
    private LayoutInflater inflater;
    private ViewGroup container;
    private RecyclerView recycler_guide;
    private ViewSwitcher viewswitch;
    // True while the input bar reports it is popped up; while set, the keyboard-closed branch of
    // the layout listener does not bring the guide strip back.
    private boolean guideFlag = false;
    // Makes the guide strip come back only once per keyboard close: set on every keyboard-open
    // pass, cleared after the first restore, because global layout callbacks fire many times.
    private boolean treeFlag = true;
    private LinearLayout cttour_chat_viewswitch_layout;
    // Mirrors the last popped-up state from the input bar; it decides whether the guide image is
    // moved on keyboard changes.
    private boolean hideflag = false;
    // Number of leader-info requests made so far; a failed request is retried only while this is
    // below 3.
    private int leaderCount = 0;
    // Set by the first successful leader-info response; it stops any further retries.
    private boolean leaderFlag = false;
    // Leader list from the leader-info response, replaced wholesale by that response (it may
    // become null). It is passed to the reward screen only when non-empty.
    private ArrayList<ChatMsgModel> chatMsgModelArrayList = new ArrayList<>();
    private PopupWindow popupWindow;
    private View popupWindowView;
    // 0 by default, 1 after the customer-service request succeeds; it is forwarded to the member
    // picker.
    private int bTravelGroup = 0;
    // Inflated bulletin bar, kept so onDestroy can take it out of llExtendNotice.
    private View notifyView;
    // Kept as a field so onDestroy can cancel a bulletin request still pending.
    private VtmImGetBulletinInfosSend vtmImGetBulletinInfosSend;
    // Gates the rotation thread's title updates. It is cleared when the bulletin is tapped, closed
    // or the fragment is destroyed, and set again when the bulletin dialog is closed or cancelled.
    private boolean isRunning = true;
    // Rotation counter advanced by the bulletin thread; number % count is the index of the title
    // currently shown, so a tap opens that same bulletin.
    private int number = 0;
    // Bulletin rotation thread; it exists only when there are at least two bulletins.
    private Thread notifyThread;
    // Destination city read from the first entry of the group detail response.
    private int DestinationCityId;

    // Receives guide-image movement requests from the guide strip listeners. It must be set
    // through setMoveGuideImg before those listeners fire, because they call it directly.
    private MoveGuideImg moveGuideImg;

    public void setMoveGuideImg(MoveGuideImg moveGuideImg) {
        this.moveGuideImg = moveGuideImg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Uses the inherited chatId as is, so the conversation id comes from the base fragment.
    @Override
    public String generateChatId() {
        //群组
        return chatId;
    }

    // Logs the group-enter event with uid, group id, current time and channel code each time it is
    // called with comefrom "1"; the page id returned is the same either way.
    @Override
    protected String generatePageId() {
        if ("1".equals(comefrom)) {
            Map<String, Object> params = new HashMap<>();
            params.put("UID", ChatLoginUtil.getLoginUid());
            params.put("GroupID", mGroupID);
            params.put("Timestamp", System.currentTimeMillis());
            params.put("ChannelCode", CTConstants.ChannelCode);
            CtripActionLogUtil.logCode("im_groupchat_enter", params);
        }
        return "wxg_im_grp_chat";
    }

    @Override
    public ConversationType generateConversationType() {
        return ConversationType.group_chat;
    }

    // initData must run before createThreadInfo, because the thread link is built from the group
    // id, type and entry source that initData reads.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        createThreadInfo();
        // CTConstants.judgeUserLeader is static and shared, so it is reset here so a value from an
        // earlier group does not carry over; only the leader-info response sets it true again.
        CTConstants.judgeUserLeader = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so displayGuide and setupNoticeBar can inflate their layouts later, against the
        // same parent, without their own inflater.
        this.inflater = inflater;
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base class has built its views by this point, so the input hint, tools view,
        // settings view and notice switcher can be set up here.
        super.onActivityCreated(savedInstanceState);
        //去掉工具框
        chat_input.setHint("输入消息:");
        toolsView.setVisibility(View.GONE);
        // The settings button opens the group detail screen. That screen can report, through the
        // result code GROUP_DETAIL_ACTIVITY, that the user left or dissolved the group, and
        // onActivityResult then closes this screen.
        settingView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("ChannelCode", CTConstants.ChannelCode);
                    CtripActionLogUtil.logCode("im_groupchat_clicksetting", params);
                }
                Intent intent = new Intent(getActivity(), CTGroupDetailSetActivity.class);
                intent.putExtra("GID", mGroupID);
                startActivityForResult(intent, CTConstants.GROUP_DETAIL_ACTIVITY);
            }
        });
        // The library notice switcher stays hidden; bulletins are shown in llExtendNotice by
        // setupNoticeBar instead.
        vsChatNotice.setVisibility(View.GONE);
        // Starts the leader lookup chain, which may add the reward button and set the leader flag.
        getVtmImGetLeaderInfoSender();
    }


    // Requests the group's toolbar entries. The callback may run off the UI thread, so it posts to
    // the UI thread, and it does nothing once the fragment has no activity. Only a successful,
    // non-empty list shows the guide strip; a failed cast is caught and printed.
    private void getVtmImGetGroupToolBar() {
        final VtmImGetGroupToolBarSend vtmImGetGroupToolBarSend = VtmImGetGroupToolBarSend.getInstance(mGroupID);
        vtmImGetGroupToolBarSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean bool, final Object object) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bool) {
                                try {
                                    @SuppressWarnings("unchecked") final ArrayList<ToolBarDTO> toolBarDTOs = (ArrayList<ToolBarDTO>) object;
                                    if (toolBarDTOs.size() > 0) {
                                        displayGuide(toolBarDTOs);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    // Builds the guide strip: a horizontal list of toolbar entries inside a view switcher, with a
    // header that collapses and expands it. The chat frame is scrolled down by 40dp while the
    // switcher layout is shown and back to 0 when it is collapsed or hidden. Two listeners hide
    // the strip whenever the keyboard or input panel opens and bring it back when they close.
    private void displayGuide(final ArrayList<ToolBarDTO> toolBarDTOs) {
        try {
            // The chat frame offset starts at 40dp because the strip begins expanded;
            // setRecycleLayout and the header click keep the offset in step with the strip state.
            chat_recycler_frame.scrollTo(0, CommonUtil.dp2px(getActivity(), 40));
            //导游指引信息
            chat_extend_guide.setVisibility(View.VISIBLE);
            View guideView = inflater.inflate(R.layout.cttour_chat_groupchat_guide, container, false);
            chat_extend_guide.addView(guideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            cttour_chat_viewswitch_layout = (LinearLayout) guideView.findViewById(R.id.cttour_chat_viewswitch_layout);
            LinearLayout cttour_chat_guideimg_linear = (LinearLayout) guideView.findViewById(R.id.cttour_chat_guideimg_linear);
            viewswitch = (ViewSwitcher) guideView.findViewById(R.id.cttour_chat_viewswitch);
            //RecyclerView
            recycler_guide = (RecyclerView) guideView.findViewById(R.id.cttour_chat_recycler_guide);
            GroupGuideRecycleAdapter groupGuideRecycleAdapter = new GroupGuideRecycleAdapter(getActivity(), toolBarDTOs);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler_guide.setLayoutManager(linearLayoutManager);
            recycler_guide.setAdapter(groupGuideRecycleAdapter);
            final ImageView cttour_chat_ad_arrow_down = (ImageView) guideView.findViewById(R.id.cttour_chat_ad_arrow_downimg);

            //模块点击事件
            cttour_chat_guideimg_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch follows the recycler's own visibility flag: visible means
                    // expanded, so the strip is collapsed; anything else expands it again, showing
                    // child 0.
                    if (recycler_guide.getVisibility() == View.VISIBLE) {
                        cttour_chat_ad_arrow_down.setBackgroundResource(R.drawable.cttour_chat_ad_arrow_up);
                        viewswitch.showNext();
                        // The switcher layout is hidden 600 ms later, from a background thread
                        // that posts to the UI thread, so the switch to the next child is shown
                        // before the layout goes away.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(600);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cttour_chat_viewswitch_layout.setVisibility(View.GONE);
                                            }
                                        });
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // The strip is collapsed, so the 40dp offset is removed at once rather
                        // than after the delay.
                        chat_recycler_frame.scrollTo(0, 0);
                    } else {
                        cttour_chat_ad_arrow_down.setBackgroundResource(R.drawable.cttour_chat_ad_arrow_down);
                        viewswitch.setVisibility(View.VISIBLE);
                        viewswitch.setDisplayedChild(0);
                        cttour_chat_viewswitch_layout.setVisibility(View.VISIBLE);
                        chat_recycler_frame.scrollTo(0, CommonUtil.dp2px(getActivity(), 40));

                    }
                }
            });
            // Detects the keyboard from layout passes: the root height minus the bottom of the
            // visible frame. For example, a 1920 px root with a visible bottom of 1200 gives 720,
            // taken as keyboard open; 0 is taken as closed; a negative value changes nothing.
            chat_extend_guide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                    int heightDifference = screenHeight - r.bottom;
                    if (heightDifference > 0) {//键盘弹起
                        treeFlag = true;
                        chat_extend_guide.setVisibility(View.GONE);
                        chat_recycler_frame.scrollTo(0, 0);
                        // On keyboard open, the guide image is moved with the second argument
                        // false, unless the input panel has popped up and hideflag is still false.
                        if (hideflag || !guideFlag) {
                            moveGuideImg.onMoveImg(true, false);
                        }
                    } else if (heightDifference == 0) {//键盘收起
                        // The restore runs only on the first closed pass after an open (treeFlag),
                        // and only when the input panel is not popped up (guideFlag false), so
                        // repeated layout passes do not re-show the strip.
                        if (!guideFlag && treeFlag) {
                            treeFlag = false;
                            //放出导游模块
                            setRecycleLayout();
                        }
                        if (hideflag) {
                            moveGuideImg.onMoveImg(true, true);
                        }
                    }
                }
            });
            // The input panel popping up hides the strip just as the keyboard does, and sets
            // guideFlag so the layout listener leaves it hidden. Closing the panel clears both
            // flags and restores the strip directly.
            chatMessageInputBar.setOnPansPopListener(new ChatMessageInputBar.OnPansPopListener() {
                @Override
                public void onPopUp(boolean isPopUp) {
                    if (isPopUp) {//输入框弹起
                        hideflag = isPopUp;
                        chat_extend_guide.setVisibility(View.GONE);
                        //把聊天记录列表滚动回原位
                        chat_recycler_frame.scrollTo(0, 0);
                        moveGuideImg.onMoveImg(true, true);
                        guideFlag = true;
                    } else {
                        guideFlag = false;
                        hideflag = false;
                        setRecycleLayout();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放出导游模块
     */
    private void setRecycleLayout() {
        try {
            chat_extend_guide.setVisibility(View.VISIBLE);
            moveGuideImg.onMoveImg(false, true);
            int viewLayOutVisitiy = cttour_chat_viewswitch_layout.getVisibility();
            if (viewLayOutVisitiy == View.GONE) {
                chat_recycler_frame.scrollTo(0, 0);
            } else {
                chat_recycler_frame.scrollTo(0, CommonUtil.dp2px(getActivity(), 40));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean back() {
        return super.back();
    }

    // Needs the fragment arguments to be set; a missing key leaves its field null. For example, a
    // missing "comefrom" turns off logging, because the checks compare against "1".
    private void initData() {
        Bundle bundle = getArguments();
        mGroupID = bundle.getString("gid");
        mGType = bundle.getString("bizType");
        comefrom = bundle.getString("comefrom");
    }

    @Override
    public void setMessageParams(CTChatMessage message) {
        super.setMessageParams(message);
        //判断此用户是否补充头像或昵称
        if (!judgeUser) {
            CTChatUserInfo myUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
            String systemStr = "";
            if (myUserInfo != null) {
                String portraitUrl = myUserInfo.getPortraitUrl();
                UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
                String nick = userInfoViewModel.nickName;
                // The later checks override the earlier ones. A missing nickname alone picks the
                // nickname prompt, a missing portrait alone picks the portrait prompt, and both
                // missing picks the combined prompt; if both are present the text stays "" and
                // nothing is inserted.
                if (TextUtils.isEmpty(nick)) {
                    systemStr = "您当前尚未补充昵称，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (TextUtils.isEmpty(portraitUrl)) {
                    systemStr = "您当前尚未补充头像，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (TextUtils.isEmpty(nick) && TextUtils.isEmpty(portraitUrl)) {
                    systemStr = "您当前尚未补充头像和昵称，有头有脸才更容易获得旅友回复哦~去设置";
                }
                if (!TextUtils.isEmpty(systemStr)) {
                    sendSysMessage(systemStr);
                }
            }
            // Set even when the cached user info is null, so the check runs at most once per
            // fragment whether or not a prompt was shown.
            judgeUser = true;
        }
        // Thread creation is asynchronous, so this retry does not help the current message: it
        // still gets the current mThreadId, which may be "". Only later messages can pick up the
        // new id.
        if (TextUtils.isEmpty(mThreadId)) {
            createThreadInfo();
        }
        message.setThreadId(mThreadId);
        // The concatenation means a null mGType is stored as the text "null".
        message.setBizType("" + mGType);
        ctChatMessage = message;
    }

    // Fetches the group's leaders. The counter is raised before each request, so failures retry
    // until three requests in total have been made: after the third failure, leaderCount is 3 and
    // the check 3 < 3 stops. Retries also stop as soon as a success sets leaderFlag.
    private void getVtmImGetLeaderInfoSender() {
        leaderCount++;
        final VtmImGetLeaderInfoSender vtmImGetLeaderInfoSender = VtmImGetLeaderInfoSender.getInstance(ChatLoginUtil.getLoginUid(), mGroupID);
        vtmImGetLeaderInfoSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean bool, final Object object) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bool) {
                                    leaderFlag = true;
                                    @SuppressWarnings("unchecked") ArrayList<ChatMsgModel> chatMsgModels = (ArrayList<ChatMsgModel>) object;
                                    chatMsgModelArrayList = chatMsgModels;
                                    ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.cttour_chat_chat_spare_icon, "打赏领队");
                                    // With a non-empty list, any entry whose identity type is
                                    // non-zero and whose uid matches the login uid, ignoring case,
                                    // sets the shared leader flag. The single-leader and
                                    // multi-leader branches apply the same test. The reward button
                                    // is added in both cases; an empty or null list adds no
                                    // button.
                                    if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0) {
                                        int leadCount = chatMsgModelArrayList.size();
                                        Bitmap cttour_chat_chat_spare_icon;
                                        if (leadCount == 1) {//一个领队
                                            ChatMsgModel chatMsgModel = chatMsgModelArrayList.get(0);
                                            String uid = chatMsgModel.getUid();
                                            int IdentityType = chatMsgModel.getIdentityType();
                                            if (IdentityType == 0) {
                                                //1:领队 2: 微领队
                                            } else {
                                                if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                                                    CTConstants.judgeUserLeader = true;
                                                }
                                            }
                                        } else {
                                            //多个领队
                                            for (ChatMsgModel chatMsgModel : chatMsgModelArrayList) {
                                                String uid = chatMsgModel.getUid();
                                                int IdentityType = chatMsgModel.getIdentityType();
                                                if (IdentityType == 0) {
                                                    //1:领队 2: 微领队
                                                } else {
                                                    if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                                                        CTConstants.judgeUserLeader = true;
                                                    }
                                                }
                                            }
                                        }
                                        cttour_chat_chat_spare_icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.cttour_chat_chat_spare_icon);
                                        // The button's listener opens the reward screen; its
                                        // result returns through onActivityResult with
                                        // GROUP_SPARE_ACTIVITY.
                                        addExtendButton(new SpareClickListener(), cttour_chat_chat_spare_icon, "打赏领队");
                                    } else {//没有领队
                                        chatMsgModel4.setFlag(true);
                                    }
                                } else {
                                    if (leaderCount < 3 && !leaderFlag) {
                                        getVtmImGetLeaderInfoSender();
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

    // Asks whether the group shows customer service. Success sets bTravelGroup to 1 on the UI
    // thread, and chooseMember forwards it; a failure leaves it at 0.
    private void setViewForGTypeAndBuType() {
        final VtmImIsShowCustomerServiceSend vtmImIsShowCustomerServiceSend = VtmImIsShowCustomerServiceSend.getInstance(mGroupID);
        vtmImIsShowCustomerServiceSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean bool, final Object object) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bool) {
                                bTravelGroup = 1;
                            }
                        }
                    });
                }
            }
        });
    }

    // Parses the response text as a JSON array and reads DestinationCityId from the first element.
    // An empty array changes nothing, and a missing key or bad JSON throws inside the try and is
    // printed. The parsing runs on the callback thread, not the UI thread.
    private void getVtmImHomeGetGroupDetailInfo() {
        VtmImHomeGetGroupDetailInfoSend vtmImHomeGetGroupDetailInfoSend = VtmImHomeGetGroupDetailInfoSend.getInstance(mGroupID);
        vtmImHomeGetGroupDetailInfoSend.Send(new BaseSend.CallBackObject() {

            @Override
            public void CallbackFunction(boolean bool, Object object) {
                if (getActivity() != null) {
                    if (bool) {
                        try {
                            JSONArray jsonArray = new JSONArray(object.toString());
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                DestinationCityId = jsonObject.getInt("DestinationCityId");
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DestinationCityId > 0) {
                                            }
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建群组的ThreadInfo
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
            // The thread id is left blank in the request; the id to use comes from the callback.
            threadInfo.setThreadId("");
            threadInfo.setSubject("");
            CTChatClient.getInstance("TL01").createMessageThread(threadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        try {
                            mThreadId = ctChatThreadInfo.getThreadId();
                            if (TextUtils.isEmpty(mThreadId)) {
                                mThreadId = "";
                            }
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

    @Override
    public void messageSent(CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus) {
        super.messageSent(ctChatMessage, messageSendStatus);
        //发送成功
        if (messageSendStatus == MessageSendStatus.SENT) {
            if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                CTChatMessageContent messageContent = ctChatMessage.getContent();
                Map<String, Object> params1 = new HashMap<>();
                params1.put("sendType ", "2");
                params1.put("size", "");
                params1.put("countryType", "");
                params1.put("url", "");
                params1.put("isRetry", "");
                if (messageContent instanceof CTChatTextMessage) {
                    //文本
                    params1.put("sendType ", "0");
                } else if (messageContent instanceof CTChatImageMessage) {
                    //图片
                    params1.put("sendType ", "1");

                } else if (messageContent instanceof CTChatLocationMessage) {
                    //地址
                    params1.put("sendType ", "6");
                } else if (messageContent instanceof CTChatAudioMessage) {
                    //语音
                    params1.put("sendType ", "4");
                } else if (messageContent instanceof CTChatCardMessage) {
                    //卡片
                    params1.put("sendType ", "2");
                } else if (messageContent instanceof CTChatCustomMessage) {
                    //定制
                    params1.put("sendType ", "7");
                }
                CtripActionLogUtil.logCode("o_im_send_success", params1);
            }
        } else if (messageSendStatus == MessageSendStatus.ERROR) {
            //发送失败
            if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                CTChatMessageContent messageContent = ctChatMessage.getContent();
                Map<String, Object> params1 = new HashMap<>();
                params1.put("sendType ", "2");
                params1.put("size", "");
                params1.put("countryType", "");
                params1.put("url", "");
                params1.put("isRetry", "");
                if (messageContent instanceof CTChatTextMessage) {
                    //文本
                    params1.put("sendType ", "0");
                } else if (messageContent instanceof CTChatImageMessage) {
                    //图片
                    params1.put("sendType ", "1");
                } else if (messageContent instanceof CTChatLocationMessage) {
                    //地址
                    params1.put("sendType ", "6");
                } else if (messageContent instanceof CTChatAudioMessage) {
                    //语音
                    params1.put("sendType ", "4");
                } else if (messageContent instanceof CTChatCardMessage) {
                    //卡片
                    params1.put("sendType ", "2");
                } else if (messageContent instanceof CTChatCustomMessage) {
                    //定制
                    params1.put("sendType ", "7");
                }
                CtripActionLogUtil.logCode("o_im_send_fail", params1);
            }
        }

    }


    /**
     * 在聊天界面插入一条本地系统消息
     */
    private void sendSysMessage(String title) {
        try {
            //插入系统消息
            CTSystemChatExtendMessage ctSystemChatExtendMessage = new CTSystemChatExtendMessage();
            ctSystemChatExtendMessage.setContent(title);
            CTChatMessage ctChatMessage = templateCTChatMessage(ConversationType.chat, mGroupID, ctSystemChatExtendMessage);
            ctChatMessage.setSentTime(System.currentTimeMillis());
            ctChatMessage.setReceivedTime(System.currentTimeMillis());

            Class<CTSystemChatExtendMessage> c = CTSystemChatExtendMessage.class;
            CTSystemChatExtendHolderFactory ctSystemChatExtendHolderFactory = new CTSystemChatExtendHolderFactory(getActivity(), mGroupID);
            // The holder factory is registered before the message is added, so the list has a
            // renderer for this message type when it draws the new entry; registration repeats on
            // every call.
            ChatMessageHolderFactory.registerMessageType(c, ctSystemChatExtendHolderFactory);
            List<CTChatMessage> ctChatMessageList = new ArrayList<>();
            ctChatMessageList.add(ctChatMessage);
            //显示聊天内容
            addExtendMessages(ctChatMessageList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Loads the group bulletins and posts the result to the UI thread. Success builds the bulletin
    // bar; failure keeps the notice switcher hidden. A successful but empty list throws at get(0)
    // in setupNoticeBar, and the exception is caught and printed here after the bar has already
    // been added.
    private void getVtmImGetBulletinInfos() {
        vtmImGetBulletinInfosSend = VtmImGetBulletinInfosSend.getInstance(mGroupID);
        vtmImGetBulletinInfosSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean bool, final Object object) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bool) {
                                    @SuppressWarnings("unchecked") ArrayList<BulletinInfo> bulletinInfos = (ArrayList<BulletinInfo>) object;
                                    setupNoticeBar(bulletinInfos);
                                } else {//无公告
                                    vsChatNotice.setVisibility(View.GONE);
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

    /**
     * 显示群公告
     */
    private void setupNoticeBar(final ArrayList<BulletinInfo> bulletinInfos) {
        vsChatNotice.setVisibility(View.GONE);
        notifyView = inflater.inflate(R.layout.cttour_chat_item_chat_notice, container, false);
        llExtendNotice.addView(notifyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(getActivity(), 35)));
        llExtendNotice.setVisibility(View.VISIBLE);
        final AutoVerticalScrollTextView autoVerticalScrollTextView = (AutoVerticalScrollTextView) notifyView.findViewById(R.id.cttour_chat_notice_text);
        ImageView closeImg = (ImageView) notifyView.findViewById(R.id.cttour_chat_group_notice_close);
        final RelativeLayout cttou_chat_group_notice = (RelativeLayout) notifyView.findViewById(R.id.cttou_chat_group_notice);
        autoVerticalScrollTextView.setText(bulletinInfos.get(0).getTitle());
        autoVerticalScrollTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRunning = false;
                // number is read at tap time, so the dialog matches the title last shown; for
                // example, after four rotations with 3 bulletins, 4 % 3 = 1 opens the second
                // bulletin.
                showNoticeDialog(bulletinInfos.get(number % bulletinInfos.size()));
            }
        });

        //群公告关闭按钮
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRunning = false;
                cttou_chat_group_notice.setVisibility(View.GONE);
                try {
                    if (notifyThread != null) {
                        // Setting isRunning to false above stops the title updates; the
                        // interrupt ends the rotation thread.
                        notifyThread.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (bulletinInfos.size() > 1) {
            notifyThread = new Thread() {
                @Override
                public void run() {
                    // This loop only runs when there are at least two bulletins. number is
                    // incremented after the 5 s sleep, and each update shows the title at number
                    // % size. For example, with 3 bulletins the shown indexes go 1, 2, 0, 1, and
                    // so on. The title updates stop while isRunning is false; an interrupt ends
                    // the loop.
                    while (!isInterrupted()) {
                        if (isRunning) {
                            // The sleep comes before the increment, so the first title change
                            // appears 5 s after the thread starts.
                            SystemClock.sleep(5000);
                            number++;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable reads number when it runs on the UI thread,
                                        // not when it is posted.
                                        autoVerticalScrollTextView.setText(bulletinInfos.get(number % bulletinInfos.size()).getTitle());
                                    }
                                });
                            }
                        }
                    }
                }
            };
            notifyThread.start();
        }
    }

    @Override
    public void onDestroy() {
        // Stops rotation and interrupts the bulletin thread, cancels a pending bulletin request,
        // then removes the bar so the view is not left in llExtendNotice.
        super.onDestroy();
        isRunning = false;
        if (notifyThread != null) {
            notifyThread.interrupt();
        }
        if (vtmImGetBulletinInfosSend != null) {
            vtmImGetBulletinInfosSend.cancelSender();
        }
        if (notifyView != null) {
            llExtendNotice.removeView(notifyView);
        }
    }

    /**
     * 显示群公告弹框
     */
    public void showNoticeDialog(final BulletinInfo bulletinInfo) {
        AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.getWindow().setContentView(R.layout.cttour_chat_chat_group_bulletin);
        TextView cttour_chat_notice_time_text = (TextView) myDialog.getWindow().findViewById(R.id.cttour_chat_notice_time_text);
        cttour_chat_notice_time_text.setText(bulletinInfo.getTitle());
        TextView mTextView = (TextView) myDialog.getWindow().findViewById(R.id.cttour_chat_group_notice_rl_text);
        String Url = bulletinInfo.getUrl();
        if (!TextUtils.isEmpty(Url)) {
            // With a URL, the prompt is appended and coloured blue. For example, content of length
            // 3 gives a span from 3 to 10, since the appended text is 7 characters. The click
            // listener covers the whole text view, not just the span.
            String finalContent = "点击查看详情。";
            SpannableStringBuilder builder = new SpannableStringBuilder(bulletinInfo.getContent() + finalContent);
            int bstart = bulletinInfo.getContent().length();
            int bend = bstart + finalContent.length();
            builder.setSpan(new ForegroundColorSpan(Color.BLUE), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(builder);
            mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtripH5Manager.openUrl(getActivity(), bulletinInfo.getUrl(), null);
                }
            });
        } else {
            mTextView.setText(bulletinInfo.getContent());

        }
        ImageView closeImg = (ImageView) myDialog.getWindow().findViewById(R.id.cttour_chat_group_notice_rl_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                isRunning = true;
            }
        });
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                isRunning = true;
            }
        });

    }

    /**
     * 发送群系统消息
     */
    private void sendCTChatCustomSysMessage(String title) {
        try {
            JSONObject object = new JSONObject();
            object.put("title", title);
            object.put("action", "NTL03");
            object.put("ext", "");
            object.put("isPresent", true);
            CTChatMessageContent ctChatMessageContent = CTChatMessageUtil.toCTChatMessageBody(object.toString(), "1007");
            CTChatMessage ctChatMessage = templateCTChatMessage(ConversationType.group_chat, mGroupID, ctChatMessageContent);
            // As in setMessageParams, a new thread request here is asynchronous, so this message
            // still carries the current mThreadId, possibly "".
            if (TextUtils.isEmpty(mThreadId)) {
                createThreadInfo();
            }
            ctChatMessage.setThreadId(mThreadId);
            ctChatMessage.setBizType(mGType);
            mPresenter.sendMessage(ctChatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于生成CTChatMessage模板
     *
     * @param partnerJId 对方jid
     * @param content    消息体
     * @return CTChatMessage
     */
    private CTChatMessage templateCTChatMessage(ConversationType conversationType, String partnerJId, CTChatMessageContent content) {
        CTChatMessage message = new CTChatMessage();
        message.setPartnerJId(partnerJId);
        message.setMessageId("-1");
        message.setMessageDirection(MessageDirection.SEND);//当前用户发送消息标记SEND
        message.setConversationType(conversationType);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReceivedStatus(MessageReceivedStatus.READ);//默认
        message.setContent(content);
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CTConstants.GROUP_SPARE_ACTIVITY) {//打赏领队
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // getInt returns 0 for a missing key, so an absent "spare" counts as a reward
                    // of 0.
                    int spareType = bundle.getInt("spareType");
                    int spare = bundle.getInt("spare");
                    int RankingIndex = bundle.getInt("RankingIndex");
                    String NickName = bundle.getString("NickName");
                    // When the reward screen gives no nickname, the cached profile nick for the
                    // login uid is used instead; if that is unavailable too, NickName stays null.
                    if (TextUtils.isEmpty(NickName)) {
                        CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
                        if (ctUserInfo != null) {
                            NickName = ctUserInfo.getNick();
                        }
                    }
                    String nameMesStr = "";
                    // spareType 1 produces a message only for a reward of 0; any other spare value
                    // under type 1 leaves the text empty, and nothing is sent.
                    if (spareType == 1) {//评价之后打赏
                        if (spare == 0) {
                            nameMesStr = NickName + "打赏给微领队0积分，领队排名原地踏步";
                        }
                    } else if (spareType == 2) {//聊天页面打赏
                        int RiseOrder = bundle.getInt("RiseOrder");
                        // The ranking-rise wording needs both a positive rise and a rank of 30 or
                        // better. For example, spare 50, RiseOrder 3 and RankingIndex 10 give the
                        // rise text ending "上升3名"; RankingIndex 31 falls back to the plain reward
                        // text.
                        if (RiseOrder > 0 && RankingIndex <= 30) {
                            nameMesStr = NickName + "打赏给微领队" + spare + "积分,领队排名上升" + RiseOrder + "名";
                        } else {
                            nameMesStr = NickName + "打赏给微领队" + spare + "积分";
                        }
                    }
                    if (!TextUtils.isEmpty(nameMesStr)) {
                        sendCTChatCustomSysMessage(nameMesStr);//发送群系统消息
                    }
                }
            } else if (requestCode == CTConstants.SELECT_REMIND_REQ) {//群成员@
                String textContent = data.getStringExtra("SELECT_TEXT_CONTENT");
                String remindUid = data.getStringExtra("SELECT_REMIND_ID");
                // The picker returns the chosen display text and uid, and the input bar inserts
                // them as an @ mention.
                chatMessageInputBar.chooseSuccess(textContent, remindUid);
            }

        } else if (resultCode == CTConstants.GROUP_DETAIL_ACTIVITY) {//退出群组或者解散群组操作
            getActivity().finish();
        }
    }

    // Logs a service click under the literal channel "TL01" when comefrom is "1", then opens the
    // customer-service H5 page for this group under the environment's H5 base URL.
    private class ServiceClickListener implements ChatExtendViewListener {

        @Override
        public void onClick(View v) {

            if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                Map<String, Object> params2 = new HashMap<>();
                params2.put("ChannelCode", "TL01");
                CtripActionLogUtil.logCode("im_groupchat_clickservice", params2);
            }
            String url = TourConfig.getInstance().GetEnvH5URL() + "customerservice/ServiceSelect?groupid=" + mGroupID;
            CtripH5Manager.openUrl(getActivity(), url, null);
        }
    }

    // Opens the reward screen in type 2 with the group id, plus the leader list when it is
    // non-empty; its result comes back to onActivityResult under GROUP_SPARE_ACTIVITY.
    private class SpareClickListener implements ChatExtendViewListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SpareActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("gid", mGroupID);
            if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0) {
                intent.putExtra("chatMsgModelArrayList", chatMsgModelArrayList);
            }
            startActivityForResult(intent, CTConstants.GROUP_SPARE_ACTIVITY);
        }
    }

    // Inserts an @ mention for the given uid, focuses the input and shows the keyboard. It does
    // nothing if chat_input is null, and any exception is printed.
    private void onRemindTextChanged(String remindText, String remindUid) {
        try {
            if (chat_input != null) {
                chatMessageInputBar.addAtText(remindUid, remindText);
                chat_input.requestFocus();
                //显示输入法
                InputMethodManager inputManager = (InputMethodManager)
                        chat_input.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(chat_input, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarClick(ImkitChatMessage message, boolean isSelf, ImageView avatar) {
        CTChatGroupMember ctChatGroupMember = CTChatClient.getInstance("TL01").getGroupMember(chatId, message.getSenderJId());
        if (ctChatGroupMember != null) {
            int userRole = ctChatGroupMember.getUserRole();
            if (userRole == 0 || isSelf) {// 普通成员或自己，走系统逻辑
                goOnAvatarClick(message);
            } else {
                // 这里是微领队或者领队
                showPopupWindow(getActivity(), userRole, avatar, message);
            }
        } else {
            // 没有在群里面，走系统逻辑
            goOnAvatarClick(message);
        }
    }


    /**
     * 头像点击  微领队，领队 对应的弹出框
     */
    private void showPopupWindow(Context context, int userRole, View parentView, final ImkitChatMessage message) {

        // measure(0, 0) passes unspecified specs, so the popup is sized to the layout's own
        // measured width and height.
        popupWindowView = View.inflate(context, R.layout.cttour_chat_chat_vleader_operation_window, null);

        popupWindowView.measure(0, 0);

        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        //点击弹框外部消失弹框
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);

        // The x offset is half the avatar's screen x minus 5 px; for example, an avatar at x = 200
        // gives an offset of 95.
        popupWindow.showAsDropDown(parentView, location[0] / 2 - 5, 0);


        final TextView btn_vleader = (TextView) popupWindowView.findViewById(R.id.btn_chat_search_vleader_usermessage);
        btn_vleader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only role 2 asks the server for a profile URL: a non-null response is opened as
                // an H5 page on the UI thread, and a null response falls back to the personal
                // page. Every other role goes straight to the personal page.
                if (userRole == 2) {
                    GetAdvisorSummaryListByUidsSend getAdvisorSummaryListByUidsSend = GetAdvisorSummaryListByUidsSend.getInstance(message.getSenderJId());//微领队的uid
                    getAdvisorSummaryListByUidsSend.Send(new BaseSend.CallBackObject() {
                        @Override
                        public void CallbackFunction(boolean bool, Object object) {
                            if (getActivity() != null) {
                                if (object != null) {
                                    // 跳转到微领队H5
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CtripH5Manager.openUrl(getActivity(), object.toString(), null);
                                        }
                                    });
                                } else {
                                    //跳转到个人
                                    goOnAvatarClick(message);
                                }
                            }
                        }
                    });

                } else {
                    // 跳转到个人
                    goOnAvatarClick(message);
                }
            }
        });
        final TextView btnVleaderChat = (TextView) popupWindowView.findViewById(R.id.btn_chat_search_vleader_chat);
        btnVleaderChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leader chat list with the group id and sender uid, and with the avatar
                // and name only when the message carries user info.
                Intent intent = new Intent(getActivity(), VLeaderChatListActivity.class);
                if (message.getUserInfo() != null) {
                    intent.putExtra("avatar", message.getUserInfo().avatar);
                    intent.putExtra("userName", message.getUserInfo().userName);
                }
                intent.putExtra("gid", mGroupID);
                intent.putExtra("vleaderUid", message.getSenderJId());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 头像点击 到个人
     */
    private void goOnAvatarClick(final CTChatMessage message) {
        // Nothing happens when the sender id is empty. A sender matching the login uid, ignoring
        // case, opens the self page with no ids; anyone else opens the other-user page with
        // sender, group and type.
        String senderJId = message.getSenderJId();
        if (!TextUtils.isEmpty(senderJId)) {
            if (senderJId.equalsIgnoreCase(ChatLoginUtil.getLoginUid())) {//自己
                ChatJumpToH5Util.jumpUserChatPage(getActivity(), null, null, "self");
            } else {
                ChatJumpToH5Util.jumpUserChatPage(getActivity(), senderJId, mGroupID, mGType, "other");
            }
        }
    }


    //首次加载消息时，判断其中是否有自己发送的消息
    @Override
    public void onMessageFirstLoad(List<CTChatMessage> messageList) {
        super.onMessageFirstLoad(messageList);
        // Only batches of 20 or fewer messages are scanned; a larger first batch leaves judgeUser
        // unchanged. Finding one of the user's own messages, matched ignoring case, suppresses the
        // profile prompt in setMessageParams.
        if (messageList.size() <= 20) {
            for (CTChatMessage ctChatMessage : messageList) {
                String senderJId = ctChatMessage.getSenderJId();
                if (!TextUtils.isEmpty(senderJId) && senderJId.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())) {
                    judgeUser = true;
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadGroupInfoEvent event) {
        return;
    }

    @Override
    public boolean chooseMember(OnChooseCallback callback) {
        hideKeyboard();
        Intent intent = new Intent(getActivity(), GroupChooseActivity.class);
        intent.putExtra("groupname", mGroupID);
        intent.putExtra("remind_oldtext", chat_input.getText().toString());
        intent.putExtra("GROUP_CHAT_TYPE", StringUtils.toInt(mGType, 0));
        intent.putExtra("bTravelGroup", bTravelGroup);
        intent.putExtra("comefrom", comefrom);//是否从推荐发起入口进来
        startActivityForResult(intent, CTConstants.SELECT_REMIND_REQ);
        return true;
    }


    // Posts to the UI thread and hides the keyboard only when the window's soft input mode is not
    // SOFT_INPUT_STATE_HIDDEN and some view has focus, since hiding needs that view's window
    // token.
    private void hideKeyboard() {
        if (getActivity() != null) {
            final InputMethodManager mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                        View currentFocus = getActivity().getCurrentFocus();
                        if (currentFocus != null) {
                            mInputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            });
        }
    }

    // Public entry for other components to put an @ mention into the input; it only forwards to
    // onRemindTextChanged.
    public void setGuideAtEdit(String guideAtName, String remindUid) {
        onRemindTextChanged(guideAtName, remindUid);
    }

    @Subscribe
    public void onEventMessage(SystemCustomMessageClickEvent event) {
        if (event != null) {
            ImkitChatMessage message = event.message;
            CTChatMessageContent ctChatMessageContent = null;
            String action = "";
            if (message != null) {
                ctChatMessageContent = message.getContent();
            }
            if (ctChatMessageContent instanceof CTChatCustomSysMessage) {
                CTChatCustomSysMessage ctChatCustomSysMessage = (CTChatCustomSysMessage) ctChatMessageContent;
                action = ctChatCustomSysMessage.getAction();
            }
            if ("NTL03".equals(action)) {

                Intent intent = new Intent(getActivity(), SpareActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("gid", mGroupID);
                if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0) {
                    intent.putExtra("chatMsgModelArrayList", chatMsgModelArrayList);
                }
                startActivityForResult(intent, CTConstants.GROUP_SPARE_ACTIVITY);
            }
        }

    }
}
