/*
 * Runs a one-to-one IM chat screen that can first show a question-and-answer robot and then pass
 * the user to a human advisor. onCreate checks the login, then init picks a route from the "robot"
 * extra. With no robot value the chat fragment opens at once; "robot" uses the older advisor
 * lookup, and "robot2" uses the V2 lookup plus a single-thread executor for polling. Each lookup
 * ends in one of three ways: it builds the robot menu (initRobotData, getRobotData and the click
 * callbacks all feed menuInfoDTOList), it explains why no advisor is available, or it calls
 * initChat once a ProcessorUID arrives. Transfers poll every 2 s while the shared flags
 * serviceFlag and QueueFlag stay set; dialogs and onDestroy clear them.
 */
package ctrip.android.tour.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.BaseActivity;
import ctrip.android.imkit.fragment.BaseFragment;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.fragment.CTSingleChatFragment;
import ctrip.android.tour.im.adapter.RobotChatAdapter;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.model.ProductInfo;
import ctrip.android.tour.im.model.SummaryInfo;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.tour.im.utils.cache.TourSharedPreferencesUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.EventOperateSend;
import ctrip.android.tour.sender.im.GetAdvisorEventSender;
import ctrip.android.tour.sender.im.GetAdvisorEventV2Send;
import ctrip.android.tour.sender.im.QueryIMAutomaticMenuSender;
import ctrip.android.tour.sender.im.QueryMenuAnswerSender;
import ctrip.android.tour.sender.im.VisaRobotSender;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @description:IM单聊页面
 */
public class CTSingleChatActivity extends BaseActivity implements CTChatSendCardCallBack {
    protected BaseFragment currentFragment;
    private Stack<BaseFragment> fragmentsStacks = new Stack<BaseFragment>();
    /**
     * Reused for each transaction. The add in goToCTSingleChatFragment and the remove in onDestroy
     * each begin a fresh one.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The chat fragment. It stays null while the robot page or a loading dialog is in front, so
     * onBackPressed then skips it and onDestroy has nothing to remove.
     */
    private BaseFragment ctSingleChatFragment;
    /**
     * Defaults that init and initData overwrite with getStringExtra, which gives null for a
     * missing extra. After initData only mComeFrom is normalized back to "".
     */
    private String mComeFrom = "", back = "", from = "", nickname = "", uid = "",
            homeUrl = "", gid = "", textTitle = "", textDesc = "",
            style_2 = "", urlAvatar = "", jumpUrl = "", isCounselor = "", banner = "",
            mateListUrl = "", UriStr = "", robot = "";
    /**
     * Business type handed to the fragment. initData turns both a missing extra and an explicit 0
     * into 4.
     */
    private int bizType;
    /**
     * Raw DestinationInfoList JSON text from the V2 response, forwarded unparsed to the
     * automatic-menu query. Only initNewJudgeData sets it, so on the "robot" route it stays null.
     */
    private  String  DestinationInfoList;
    /**
     * firstLoading covers the lookup and robot-thinking phases, and peopleServiceLoading is the
     * full-screen transfer dialog. Both exist only on robot routes, and the transfer dialog only
     * when the robot page itself is built, which is why later code null-checks them.
     */
    private Dialog firstLoading, peopleServiceLoading;
    private RobotChatAdapter robotChatAdapter;
    /**
     * Time the robot menu page was entered, passed to the working-hours dialogs of the older
     * route. It stays 0 when the screen goes straight to a transfer.
     */
    private  long        enterdt;
    /**
     * On the "robot" route all three values come from the Uri JSON. On "robot2" only productId
     * does, and ProductLine and scene are filled from the server's SummaryInfo. ProductLine 3, 4
     * and any other value select different working-hours messages, and together with scene 1 it
     * also drives the visa layout.
     */
    private int productId, ProductLine, scene;
    /**
     * isVisaFlag means the exit trace is still owed when leaving; isRobotPage makes onDestroy call
     * robotBack.
     */
    private boolean isVisaFlag = false, isRobotPage = false;
    private TextView cttour_chat_loading_txt, cttour_chat_service_txt, cttour_chat_servicebtn;
    /**
     * Advisor UID from the latest lookup. Empty, or the text "null" (what org.json getString
     * returns for a JSON null), means no advisor is assigned yet. Any other value opens the chat
     * with this UID through initData.
     */
    private String ProcessorUID;
    private ListView chat_listview1;
    private EditText robot_chat_input;
    private LinearLayout robot_title_linear;
    private Button robot_chat_send_button;
    private RelativeLayout robot_chat_send_rl,relativeLayout;
    /**
     * Whether the server's SummaryInfo allows free-text questions. Only initSuProData sets it, so
     * on the "robot" route it stays false.
     */
    private boolean isRobot;
    /**
     * The last free-text question that got a robot answer. The trace logs reuse it as the question
     * when a menu item carries an aid or asks for a human.
     */
    private String robot_chat_inputStrTrue;
    /**
     * QueueTips holds the queue text from the latest V2 response and also marks that a queued
     * event is open. cancleEventOperate sends its request only while QueueTips is non-empty, so
     * the paths that leave the queue reset it to "".
     */
    private String QueueTips,destinationIdList;
    /**
     * Cleared in onDestroy to stop the V2 loops. initNewJudgeData, iniNewPeopelChat and
     * serviceNewPeopleTime each check it before sending.
     */
    private boolean QueueFlag = true;
    /**
     * Counts failed first lookups. Attempts that fail while the count is still below 3 are
     * retried, and the third failure shows the network-error dialog instead.
     */
    private int  initJudgeDataCount = 0;
    /**
     * Event id from the V2 response, kept so cancleEventOperate can send the event operation for
     * it.
     */
    private long EventID;
    /**
     * Created only on the "robot2" route. Its single worker runs the 2-second queue waits one at a
     * time. onDestroy shuts it down and nulls it, so later scheduling guarded by a null check is
     * skipped.
     */
    private ExecutorService singleThreadExecutor;
    private ProductInfo productInfo;
    /**
     * syncTag is a random UUID made once per screen in onCreate and logged as dialogid, so all
     * menu-click traces of one visit share it.
     */
    private String mThreadId, event_id,syncTag;
    /**
     * Backing list of robotChatAdapter. Each addition is followed by notifyDataSetChanged and a
     * scroll to the end, and additions from network callbacks are first posted to the UI thread.
     */
    private List<MenuInfoDTO> menuInfoDTOList = new ArrayList<>();
    /**
     * Running count of free-text questions. It is raised before each VisaRobotSender request and
     * sent with it.
     */
    private int coutVisa = 0;
    /**
     * Counts getRobotData calls. A failed menu query on the first call falls back to a human
     * lookup; on the second it shows the network-error dialog.
     */
    private int judgeCount = 0;
    /**
     * Both senders are created on the first transfer request and reused by the polling loops, so
     * the dialog's cancel button and the countdown call cancelSender on the same instance.
     * initNewJudgeData and iniNewPeopelChat use their own local instances, not these fields.
     */
    private GetAdvisorEventSender getAdvisorEventSenderService;
    private GetAdvisorEventV2Send getAdvisorEventV2Send;
    /**
     * Seconds left for a transfer on the "robot" route. sendPeopleService resets it to 30, and the
     * countdown thread lowers it once per second.
     */
    private int timeService = 30;
    /**
     * Keeps the transfer polling and the countdown loop alive. sendPeopleService sets it true; a
     * result, a timeout, a cancel or onDestroy sets it false. The UI steps that open the chat
     * check it, so a response that arrives after cancelling opens nothing.
     */
    private boolean serviceFlag = true;
    /**
     * The countdown thread. Interrupting it only cuts the current one-second sleep short; the loop
     * ends when serviceFlag is false.
     */
    private Thread serviceThread;
    /**
     * Message shared into the chat, read from the "chat_message_share" extra and passed on to the
     * fragment.
     */
    private CTChatMessage sendMessage;

    /**
     * Without a member login, the screen requests login through the bus and finishes straight
     * away, so no chat state is built. An exception anywhere in init is only printed, and the
     * screen stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_activity_ctsingle_chat);
        if (!CtripLoginManager.isMemberLogin()) {
            // Login is requested through the bus by route name, and the screen closes without
            // waiting for the result.
            Bus.callData(this, "login/setLoginEntranceForLogin");
            Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, this, false, 1);
            finish();
        }else{
            try {
                syncTag = UUID.randomUUID().toString();
                // Keeps the soft keyboard closed when the window gains focus, even if an input
                // view has focus.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On API 19 and later, makes the status bar translucent so the layout can draw beneath it.
     */
    private void initStatusBarState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Reads the route from the "robot" extra and the JSON parameters from "Uri". Both are kept in
     * fields because later requests, traces and initData reuse them.
     */
    private void init() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relative2);
        UriStr = getIntent().getStringExtra("Uri");
        robot = getIntent().getStringExtra("robot");
        String click_maidian = getIntent().getStringExtra("click_maidian");
        if("click_maidian".equals(click_maidian)){
        }

        // The title back button leaves through robotBack, which also writes the visa exit trace
        // when one is due.
        findViewById(R.id.chat_back_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                robotBack();
            }
        });

        //机器人
        if(!TextUtils.isEmpty(robot)&&robot.equals("robot")) {
            productId = CommonUtils.getJsonInt(UriStr,"productId");
            ProductLine = CommonUtils.getJsonInt(UriStr,"productLine");
            scene = CommonUtils.getJsonInt(UriStr,"scene");
            relativeLayout.setVisibility(View.VISIBLE);
            // Within one hour of the last successful transfer to a human (the time is stored per
            // login UID), the robot is skipped and the transfer starts at once. Example: a
            // transfer stored 40 minutes ago gives 2,400,000 ms, which is not over 3,600,000, so
            // the direct transfer runs. A missing entry reads as 0 and counts as expired.
            boolean peopletimeFlag = true;
            try {
                long peopletime = (long) TourSharedPreferencesUtil.get(this, ChatLoginUtil.getLoginUid() + "_cttour_chat_peopletime", 0L);
                if((System.currentTimeMillis()-peopletime)> 60L*60*1000){
                    peopletimeFlag = true;
                }else{
                    peopletimeFlag = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Robot page: the loading dialog shows first, the transfer dialog is prepared for
            // later, and the first lookup runs with IsOnlyManual false so the server may answer
            // with the self-service menu.
            if(peopletimeFlag) {
                isRobotPage = true;
                setLoadingDialogView();
                setPeopleDialogView();
                initJudgeData(false);
            }else{
                // Direct transfer: there is no robot page and no transfer dialog, so only the
                // loading dialog shows progress, and sendPeopleService gets saveTimeFlag false.
                setLoadingDialogView();
                sendPeopleService(false);
            }
        }else if(!TextUtils.isEmpty(robot) && robot.equals("robot2")){
            // Only this route has the executor that V2 polling needs. It is created before any
            // request can schedule work on it.
            singleThreadExecutor =  Executors.newSingleThreadExecutor();
            // Only productId is read here. ProductLine and scene arrive later in the SummaryInfo
            // of the V2 response.
            productId = CommonUtils.getJsonInt(UriStr,"productId");
            relativeLayout.setVisibility(View.VISIBLE);
            boolean peopletimeFlag = true;
            try {
                long peopletime = (long) TourSharedPreferencesUtil.get(this, ChatLoginUtil.getLoginUid() + "_cttour_chat_peopletime", 0L);
                if((System.currentTimeMillis()-peopletime)> 60L*60*1000){
                    peopletimeFlag = true;
                }else{
                    peopletimeFlag = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(peopletimeFlag) {
                isRobotPage = true;
                setLoadingDialogView();
                setPeopleDialogView();
                initNewJudgeData(false);
            }else{
                setLoadingDialogView();
                sendPeopleService(false);
            }

        } else {
            // No robot value: the chat fragment opens straight away with the uid from the intent.
            initChat();
        }

    }

    /**
     * Switches from the robot layout to the chat fragment. initData must run before
     * goToCTSingleChatFragment because the fragment arguments are built from the fields it fills.
     * Clearing isRobotPage stops onDestroy from calling robotBack.
     */
    private void initChat() {
        relativeLayout.setVisibility(View.GONE);
        isRobotPage = false;
        updateUserInfo();
        initData();
        goToCTSingleChatFragment();
    }


   /**
    * First V2 lookup for the "robot2" route. The response leads to one of four outcomes: the
    * self-service menu, a queue wait, an out-of-service message, or the chat with an assigned
    * advisor. Network failures are retried while initJudgeDataCount stays below 3, and
    * IsOnlyManual is carried unchanged into each retry and re-poll.
    */
   private void  initNewJudgeData(final boolean IsOnlyManual){
        if (QueueFlag) {
            // A local instance, separate from the getAdvisorEventV2Send field used by the transfer
            // polling.
            GetAdvisorEventV2Send getAdvisorEventV2Send = GetAdvisorEventV2Send.getInstance(UriStr, IsOnlyManual);
            getAdvisorEventV2Send.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(final boolean success, final Object data) {
                    // Handling is posted to the UI thread because every branch touches dialogs or
                    // views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                if (success) {
                                    try {
                                        // Data is read as text and parsed again, so this works
                                        // whether the server sends it as a nested object or as an
                                        // encoded string.
                                        JSONObject object = new JSONObject(data.toString());
                                        String Data = object.getString("Data");
                                        if (!TextUtils.isEmpty(Data)) {
                                            JSONObject dataJson = new JSONObject(Data);
                                            //获取消息摘要
                                            String summaryInfoStr = CommonUtils.getJsonStr(Data,"SummaryInfo");
                                            // SummaryInfo and ProductInfo are optional. When they
                                            // are absent, summaryInfo stays null and productInfo
                                            // keeps its previous value.
                                            SummaryInfo summaryInfo = null;
                                            if(!TextUtils.isEmpty(summaryInfoStr)){
                                                summaryInfo = JSON.parseObject(summaryInfoStr, SummaryInfo.class);
                                            }

                                            String productStr = CommonUtils.getJsonStr(Data,"ProductInfo");
                                            if(!TextUtils.isEmpty(productStr)){
                                                productInfo = JSON.parseObject(productStr, ProductInfo.class);
                                            }

                                            DestinationInfoList = CommonUtils.getJsonStr(Data,"DestinationInfoList");
                                            // Must run before the IsSelfMenu branch, because
                                            // initRobotData reads ProductLine, scene and isRobot.
                                            initSuProData(summaryInfo,productInfo);

                                            // Self-service menu available: show the robot page
                                            // with flag 2, so the visa layout never applies on
                                            // this route.
                                            if (dataJson.getBoolean("IsSelfMenu")) {
                                                initRobotData(2);
                                            } else {
                                                ProcessorUID = dataJson.getString("ProcessorUID");
                                                if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                                    // OutServiceInfo is parsed before QueueTips is
                                                    // checked, so a missing OutServiceInfo throws into
                                                    // the catch below and shows the network-error
                                                    // dialog.
                                                    JSONObject outJSON = new JSONObject(dataJson.getString("OutServiceInfo"));
                                                    QueueTips = CommonUtils.getJsonStr(dataJson.getString("OutServiceInfo"),"QueueTips");
                                                    EventID = CommonUtils.getJsonLong(Data, "EventID");
                                                    // No queue text means no wait. The user is told why
                                                    // no advisor is available, and the reason is traced
                                                    // through unsupApp.
                                                    if (TextUtils.isEmpty(QueueTips) || QueueTips.equals("null")) {
                                                        QueueTips ="";
                                                        firstLoading.dismiss();
                                                        boolean IsInService = outJSON.getBoolean("IsInService");
                                                        String Tip = outJSON.getString("Tips");
                                                        // In service but nobody assigned: the retail phone
                                                        // is offered when productInfo has one, otherwise
                                                        // only the server's tip is shown. Both cases are
                                                        // traced as no advisor found (unsupApp 1).
                                                        if (IsInService) {
                                                            if(productInfo != null) {
                                                                String RetailPhone = productInfo.getRetailPhone();
                                                                if (!TextUtils.isEmpty(RetailPhone)) {
                                                                    CommonUtils.callNotTimeService(CTSingleChatActivity.this, Tip, RetailPhone, 1, 0L, productId);
                                                                } else {
                                                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                                }
                                                            }else {
                                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                            }
                                                            unsupApp(1);
                                                        } else {
                                                            // Out of service hours is traced with unsupApp(0)
                                                            // before the tip is shown.
                                                            unsupApp(0);
                                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);

                                                        }
                                                    } else {
                                                        // While queued, the loading dialog shows the
                                                        // server's queue text, and the same lookup runs
                                                        // again 2 s later on the single-thread executor.
                                                        // That executor exists only on the "robot2" path,
                                                        // which is the only path that calls this method,
                                                        // until onDestroy clears it.
                                                        cttour_chat_loading_txt.setText(QueueTips);
                                                        if (singleThreadExecutor != null) singleThreadExecutor.execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Thread.sleep(2000);
                                                                    if(QueueFlag){
                                                                        initNewJudgeData(IsOnlyManual);
                                                                    }
                                                                }catch (Exception e){
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }

                                                } else {
                                                    // Advisor assigned. QueueTips is cleared so
                                                    // onDestroy sends no event operation, the exit trace
                                                    // is logged, and the chat opens with ProcessorUID as
                                                    // the chat uid.
                                                    firstLoading.dismiss();
                                                    QueueTips = "";
                                                    Map<String, Object> params = new HashMap<>();
                                                    params.put("productid", productId);
                                                    params.put("time", System.currentTimeMillis() / 1000);
                                                    CtripActionLogUtil.logCode("c_pkg_taim_exit_app", params);
                                                    initChat();
                                                }
                                            }
                                        } else {
                                            // Empty Data closes the loading dialog if it is still
                                            // up and shows the retry message without retrying.
                                            if (firstLoading.isShowing()) {
                                                firstLoading.dismiss();
                                            }
                                            String title = "网络异常，请重试！";
                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                        }
                                    } catch (Exception e) {
                                        // Any parse error or missing key lands here and ends the
                                        // same way as empty Data.
                                        e.printStackTrace();
                                        if (firstLoading.isShowing()) {
                                            firstLoading.dismiss();
                                        }
                                        String title = "网络异常，请重试！";
                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                    }
                                } else {
                                    try {
                                        // Example: the first two failures raise the count to 1 and
                                        // 2 and retry; the third makes it 3 and shows the
                                        // network-error dialog.
                                        initJudgeDataCount++;
                                        if(initJudgeDataCount<3){
                                            initNewJudgeData(IsOnlyManual);
                                        }else {
                                            if (firstLoading.isShowing()) {
                                                firstLoading.dismiss();
                                            }
                                            String title = "网络异常，请重试！";
                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }


                        }
                    });
                }
            });
        }
    }



    /**
     * Copies the product line, scene and free-text switch from the summary. A null summary leaves
     * the earlier values, so on "robot2" they stay 0, 0 and false.
     */
    private void initSuProData(SummaryInfo summaryInfo ,ProductInfo productInfo){
        if(summaryInfo!= null){
            ProductLine = summaryInfo.getProductLine();
            scene = summaryInfo.getScene();
            isRobot = summaryInfo.isRobot();
        }
    }


    /**
     * First lookup for the "robot" route, using the older sender. Unlike the V2 flow there is no
     * queue: the response gives the self-service menu (flag 1), an immediate working-hours or
     * phone prompt, or an assigned advisor. Empty or unparsable Data opens the call-service prompt
     * with an empty phone, and network failures retry while initJudgeDataCount stays below 3.
     */
    private void initJudgeData(final boolean IsOnlyManual) {
        GetAdvisorEventSender getAdvisorEventSender = GetAdvisorEventSender.getInstance(UriStr, IsOnlyManual);
        getAdvisorEventSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            try {
                                JSONObject object = new JSONObject(data.toString());
                                String Data = object.getString("Data");
                                if (!TextUtils.isEmpty(Data)) {
                                    JSONObject dataJson = new JSONObject(Data);
                                    if (dataJson.getBoolean("IsSelfMenu")) {
                                        initRobotData(1);
                                    } else {
                                        // Every non-menu answer ends the loading phase, so the
                                        // dialog is closed before branching.
                                        firstLoading.dismiss();
                                        ProcessorUID = dataJson.getString("ProcessorUID");
                                        if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                            boolean IsInService = dataJson.getBoolean("IsInService");
                                            // In service but unassigned: the retail phone comes
                                            // straight from this response rather than from
                                            // productInfo.
                                            if (IsInService) {
                                                String RetailPhone = dataJson.getString("RetailPhone");
                                                CommonUtils.callService(CTSingleChatActivity.this, UriStr, RetailPhone, 1, true);

                                            }else{
                                                String title;
                                                if (ProductLine == 3) {
                                                    title = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至studytour@support.example并留下手机号。紧急事件可直接致电4001234567，谢谢。";
                                                    String phone = "4001234567";
                                                    CommonUtils.callNotTimeService(CTSingleChatActivity.this, title, phone, 1, 0l, productId);
                                                } else if (ProductLine == 4) {
                                                    title = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, 0l, productId);
                                                } else {
                                                    title = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, 0l, productId);
                                                }
                                            }
                                        } else {
                                            // Advisor assigned: log the exit trace and open the
                                            // chat. initData then takes ProcessorUID as the chat
                                            // uid because robot is non-empty.
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("productid", productId);
                                            params.put("time", System.currentTimeMillis() / 1000);
                                            CtripActionLogUtil.logCode("c_pkg_taim_exit_app", params);
                                            initChat();
                                        }
                                    }
                                } else {
                                    // Missing Data is not retried; it goes to the call-service
                                    // prompt without a phone.
                                    firstLoading.dismiss();
                                    CommonUtils.callService(CTSingleChatActivity.this, UriStr, "", 1, true);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                firstLoading.dismiss();
                                CommonUtils.callService(CTSingleChatActivity.this, UriStr, "", 1, true);
                            }
                        }else{
                            initJudgeDataCount++;
                            if(initJudgeDataCount<3){
                                initJudgeData(IsOnlyManual);
                            }else {
                                firstLoading.dismiss();
                                String title = "网络异常，请重试！";
                                CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                            }
                        }

                    }
                });

            }
        });
    }



    /**
     * Builds the robot page. It decides whether the free-text bar shows, wires the input box, list
     * and send button to menuInfoDTOList, then loads the first menu through getRobotData. flag is
     * 1 from the "robot" route and 2 from "robot2", and enterdt is stamped here for the later
     * working-hours dialogs.
     */
    private void initRobotData( int flag) {
        enterdt = System.currentTimeMillis();
        robot_title_linear = (LinearLayout) findViewById(R.id.robot_title_linear);
        robot_chat_send_rl = (RelativeLayout) findViewById(R.id.robot_chat_send_rl);
        if (flag == 1 && (ProductLine == 4 || ProductLine == 1|| ProductLine == 2) && scene == 1) {
            isVisaFlag = true;
             String abResult = TourABTestUtil.getABTestResultByExpCode("170111_vav_jqrhf");
            if("A".equals(abResult)){
                robot_chat_send_rl.setVisibility(View.GONE);
            }else{
                robot_chat_send_rl.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside the visa case, the bar follows the server's isRobot switch.
            if(isRobot){
                robot_chat_send_rl.setVisibility(View.VISIBLE);
            }else {
                robot_chat_send_rl.setVisibility(View.GONE);
            }
        }

        robot_chat_input = (EditText) findViewById(R.id.robot_chat_input);
        robot_chat_send_button = (Button) findViewById(R.id.robot_chat_send_button);
        // Keeps the list scrolled to the end while typing, and shows the send button only when the
        // box holds text.
        robot_chat_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selecting position size(), one past the last row, is how this class
                        // scrolls the list to its newest row.
                        chat_listview1.setSelection(menuInfoDTOList.size());
                    }
                });
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(s.toString())){
                            robot_chat_send_button.setVisibility(View.GONE);
                        }else {
                            robot_chat_send_button.setVisibility(View.VISIBLE);
                        }
                        // At 300 characters or more a too-long toast appears. The text itself is
                        // not shortened here.
                        if (s.toString().length() >= 300) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(CTSingleChatActivity.this,R.string.cttour_chat_input_text_to_long,Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                });


            }
        });

        chat_listview1 = (ListView) findViewById(R.id.chat_listview1);
        robotChatAdapter = new RobotChatAdapter(CTSingleChatActivity.this,menuInfoDTOList,CTSingleChatActivity.this);
        chat_listview1.setAdapter(robotChatAdapter);
        chat_listview1.setSelection(menuInfoDTOList.size());
        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling and item clicks still work.
        chat_listview1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        robot_chat_send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets checked and sent, so leading and trailing spaces
                // never reach the robot.
                final String robot_chat_inputStr = robot_chat_input.getText().toString().trim();
                if (!TextUtils.isEmpty(robot_chat_inputStr)) {
                    // The human-transfer phrase, in simplified or traditional characters, starts a
                    // transfer instead of asking the robot. saveTimeFlag true means a successful
                    // transfer is remembered for the next hour.
                    if (robot_chat_inputStr.equals("转人工")|| robot_chat_inputStr.equals("轉人工")) {
                        robot_chat_input.setText("");
                        robot_chat_input.setHint("对答案不满意可以重新提问哦");
                        sendPeopleService(true);
                    }else{
                        // Free text: the user's bubble is added first, then the thinking dialog
                        // shows while VisaRobotSender asks for an answer.
                        MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                        menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                        menuInfoDTO2.setQuestion(robot_chat_inputStr);
                        menuInfoDTO2.setTime(System.currentTimeMillis());
                        menuInfoDTOList.add(menuInfoDTO2);
                        robotChatAdapter.notifyDataSetChanged();
                        chat_listview1.setSelection(menuInfoDTOList.size());
                        robot_chat_input.setText("");
                        robot_chat_input.setHint("对答案不满意可以重新提问哦");
                        cttour_chat_loading_txt.setText("游游正在努力思考哦");
                        firstLoading.show();
                        coutVisa++;
                        VisaRobotSender visaRobotSender = VisaRobotSender.getInstance(robot_chat_inputStr, coutVisa, UriStr, robot, ProductLine,scene);
                        visaRobotSender.Send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(boolean success, final Object data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog closes on every reply. A null reply adds
                                        // nothing; a non-null one is recorded as the last answered
                                        // question and appended.
                                        firstLoading.dismiss();
                                        if (data != null) {
                                            robot_chat_inputStrTrue = robot_chat_inputStr;
                                            MenuInfoDTO menuInfoDTO2 = (MenuInfoDTO) data;
                                            menuInfoDTOList.add(menuInfoDTO2);
                                            chat_listview1.setSelection(menuInfoDTOList.size());
                                            robotChatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    Toast.makeText(CTSingleChatActivity.this, "请输入您的问题！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs last, after the adapter exists, because its callback appends to the list and
        // refreshes the adapter.
        getRobotData();
    }


    /**
     * Fetches the opening menu for the product line, scene and destinations. On success it shows
     * the title and appends three rows: a time row, a greeting and the menu. A null menu sends the
     * user to the human lookup for the current route. A failed request does the same on the first
     * call and shows the network-error dialog on the second.
     */
    private void getRobotData() {
        // The page view is logged on each call, before the result is known.
        CtripActionLogUtil.logPage("vac_im_robot_qa",null);
        judgeCount++;
        QueryIMAutomaticMenuSender queryIMAutomaticMenuSender = QueryIMAutomaticMenuSender.getInstance(UriStr,ProductLine,scene,DestinationInfoList);
        queryIMAutomaticMenuSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(success){
                                MenuInfoDTO menuInfoDTO = (MenuInfoDTO) data;
                                if(menuInfoDTO!=null){
                                    firstLoading.dismiss();

                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productid",productId);
                                    params.put("time",System.currentTimeMillis()/1000);
                                    CtripActionLogUtil.logTrace("c_pkg_taim_loading_app", params);
                                    robot_title_linear.setVisibility(View.VISIBLE);
                                    // The time row and greeting are added before the menu, so the
                                    // menu appears beneath them.
                                    MenuInfoDTO menuInfoDTO1 = new MenuInfoDTO();
                                    menuInfoDTO1.setType(ViewType.ROBOT_TIME);
                                    menuInfoDTO1.setTime(System.currentTimeMillis());
                                    menuInfoDTOList.add(menuInfoDTO1);
                                    MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                                    menuInfoDTO2.setType(ViewType.ROBOT_TEXT_OTHER);
                                    menuInfoDTO2.setTitle("论优惠途悦最实惠，丰富旅游产品总有一款适合您，客服游游竭诚为您服务！");
                                    menuInfoDTO2.setTime(System.currentTimeMillis());
                                    menuInfoDTOList.add(menuInfoDTO2);
                                    menuInfoDTOList.add(menuInfoDTO);
                                    robotChatAdapter.notifyDataSetChanged();
                                    chat_listview1.setSelection(menuInfoDTOList.size());
                                }else{
                                    // The human lookup matches the route: the V2 loop for
                                    // "robot2", the older one-shot lookup otherwise.
                                    if("robot2".equals(robot)){
                                        iniNewPeopelChat();
                                    }else{
                                        iniPeopelChat(false, "", true);
                                    }
                                }
                            }else{
                                if(judgeCount==1){
                                    if("robot2".equals(robot)){
                                        iniNewPeopelChat();
                                    }else{
                                        iniPeopelChat(false, "", true);
                                    }
                                }

                                if(judgeCount==2){
                                    firstLoading.dismiss();
                                    String title = "网络异常，请重试！";
                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }


    /**
     * One-shot, manual-only advisor lookup for the "robot" route after the menu could not be
     * loaded. It mirrors initJudgeData without the menu branch and passes enterdt to the
     * working-hours dialogs. A failed request becomes a working-hours toast when
     * judgeVisaPeopleService is true, and otherwise a call-service prompt of type 2.
     */
    private void iniPeopelChat(final boolean judgeVisaPeopleService, String aid, final boolean robotFlag) {
        GetAdvisorEventSender getAdvisorEventSender = GetAdvisorEventSender.getInstance(UriStr, true);
        getAdvisorEventSender.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog closes before any branch, so whatever follows
                        // replaces it.
                        firstLoading.dismiss();
                        if(success){
                            try {
                                JSONObject object = new JSONObject(data.toString());
                                String Data = object.getString("Data");
                                // Empty Data ends here with only the loading dialog closed.
                                if (!TextUtils.isEmpty(Data)) {
                                    JSONObject dataJson = new JSONObject(Data);
                                    ProcessorUID = dataJson.getString("ProcessorUID");
                                    if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                        boolean IsInService = dataJson.getBoolean("IsInService");
                                        if (IsInService) {
                                            String RetailPhone = dataJson.getString("RetailPhone");
                                            CommonUtils.callService(CTSingleChatActivity.this, UriStr, RetailPhone, 3, robotFlag);
                                        } else {
                                            String title;
                                            if (ProductLine == 3) {
                                                title = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至studytour@support.example并留下手机号。紧急事件可直接致电4001234567，谢谢。";
                                                String phone = "4001234567";
                                                CommonUtils.callNotTimeService(CTSingleChatActivity.this, title, phone, 1, enterdt, productId);
                                            } else if (ProductLine == 4) {
                                                title = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                            } else {
                                                title = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                            }
                                        }

                                    } else {
                                        // Advisor assigned: log the exit trace and open the chat
                                        // with ProcessorUID.
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("productid", productId);
                                        params.put("time", System.currentTimeMillis() / 1000);
                                        CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                                        initChat();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                String title = "网络异常，请重试！";
                                CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                            }
                        } else {
                            if (judgeVisaPeopleService) {
                                Toast.makeText(CTSingleChatActivity.this, "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。", Toast.LENGTH_SHORT).show();
                            } else {
                                CommonUtils.callService(CTSingleChatActivity.this, UriStr, "", 2, robotFlag);
                            }
                        }
                    }
                });

            }
        });
    }


    /**
     * Manual-only V2 lookup, used when the "robot2" menu cannot be shown. It refreshes
     * productInfo, then does one of three things: reports why no advisor is available, keeps
     * polling every 2 s on the executor while the server returns queue text, or opens the chat
     * once ProcessorUID arrives. A failed request or a parse error shows the network-error dialog
     * without retrying.
     */
    private void    iniNewPeopelChat(){
        if(QueueFlag) {
            GetAdvisorEventV2Send getAdvisorEventV2Send = GetAdvisorEventV2Send.getInstance(UriStr, true);
            getAdvisorEventV2Send.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(final boolean success, final Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (success) {
                                    try {
                                        JSONObject object = new JSONObject(data.toString());
                                        String Data = object.getString("Data");
                                        if (!TextUtils.isEmpty(Data)) {
                                            JSONObject dataJson = new JSONObject(Data);
                                            String productStr = CommonUtils.getJsonStr(Data, "ProductInfo");
                                            if (!TextUtils.isEmpty(productStr)) {
                                                productInfo = JSON.parseObject(productStr, ProductInfo.class);
                                            }
                                            ProcessorUID = dataJson.getString("ProcessorUID");
                                            if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                                String OutServiceInfo = dataJson.getString("OutServiceInfo");
                                                JSONObject outJSON = new JSONObject(OutServiceInfo);
                                                // EventID and QueueTips are stored before the queue
                                                // check, so leaving the screen mid-queue can send
                                                // the event operation for this event.
                                                EventID = CommonUtils.getJsonLong(Data, "EventID");
                                                QueueTips = CommonUtils.getJsonStr(OutServiceInfo, "QueueTips");
                                                if (TextUtils.isEmpty(QueueTips) || QueueTips.equals("null")) {
                                                    QueueTips = "";
                                                    firstLoading.dismiss();
                                                    boolean IsInService = outJSON.getBoolean("IsInService");
                                                    String Tip = outJSON.getString("Tips");
                                                    if (IsInService) {
                                                        if(productInfo != null){
                                                            String RetailPhone = productInfo.getRetailPhone();
                                                            if (!TextUtils.isEmpty(RetailPhone)) {
                                                                CommonUtils.callNotTimeService(CTSingleChatActivity.this, Tip, RetailPhone, 1, 0L, productId);
                                                            } else {
                                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                            }
                                                        }else {
                                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                        }
                                                        unsupApp(1);
                                                    } else {
                                                        unsupApp(0);
                                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                    }
                                                } else {
                                                    // The same queue wait as in the first V2 lookup,
                                                    // except that the re-poll repeats this manual-only
                                                    // lookup.
                                                    cttour_chat_loading_txt.setText(QueueTips);
                                                    if (singleThreadExecutor != null) singleThreadExecutor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Thread.sleep(2000);
                                                                if(QueueFlag){
                                                                    iniNewPeopelChat();
                                                                }
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {
                                                // Advisor assigned: QueueTips is cleared so
                                                // onDestroy sends no event operation, then the chat
                                                // opens.
                                                firstLoading.dismiss();
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("productid", productId);
                                                params.put("time", System.currentTimeMillis() / 1000);
                                                CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                                                QueueTips = "";
                                                initChat();
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        firstLoading.dismiss();
                                        String title = "网络异常，请重试！";
                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                    }
                                } else {
                                    firstLoading.dismiss();
                                    String title = "网络异常，请重试！";
                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                }
            });
        }
    }



    /**
     * Collects the chat parameters from the intent into the fields that goToCTSingleChatFragment
     * packs. On robot routes the uid comes from ProcessorUID instead of the intent. The banner and
     * product card come from the Uri JSON ("robot") or from productInfo ("robot2"), replacing the
     * intent values.
     */
    private void initData() {
        Intent intent = getIntent();
        mComeFrom = intent.getStringExtra("comefrom");
        if (TextUtils.isEmpty(mComeFrom)) {
            mComeFrom = "";
        }
        back = intent.getStringExtra("back");
        from = intent.getStringExtra("chat_from_offline_push");
        nickname = intent.getStringExtra("nickname");
        // Example: no extra gives the default 4, and an extra of 0 also becomes 4; any other value
        // passes through unchanged.
        bizType = intent.getIntExtra("bizType", 4);
        if (bizType == 0) {
            bizType = 4;
        }
        if (TextUtils.isEmpty(robot)) {
            uid = intent.getStringExtra("uid");
        }else {
            // If ProcessorUID is empty, uid keeps its initial empty string.
            if(!TextUtils.isEmpty( ProcessorUID)) {
                uid = ProcessorUID;
            }
        }

        homeUrl = intent.getStringExtra("homeUrl");
        isCounselor = intent.getStringExtra("isCounselor");

        textTitle = intent.getStringExtra("textTitle");
        textDesc = intent.getStringExtra("textDesc");
        style_2 = intent.getStringExtra("style");

        urlAvatar = intent.getStringExtra("urlAvatar");
        jumpUrl = intent.getStringExtra("jumpUrl");
        banner = intent.getStringExtra("banner");
        mateListUrl = intent.getStringExtra("mateListUrl");

        gid = intent.getStringExtra("gid");
        event_id = intent.getStringExtra("event_id");
        mThreadId = intent.getStringExtra("mThreadId");
        sendMessage = (CTChatMessage) intent.getParcelableExtra("chat_message_share");
        if("robot".equals(robot)){
            banner = CommonUtils.getJsonStr(UriStr,"banner");
        }else if("robot2".equals(robot)){
            if(productInfo!=null){
                banner = productInfo.getBanner();
                textTitle =  productInfo.getTitle();
                textDesc =  productInfo.getDesc();
                urlAvatar = productInfo.getAvatar();
                if(!TextUtils.isEmpty(productInfo.getJumpUrl())){
                    // A non-empty product jumpUrl is appended to the H5 base URL of the current
                    // environment. An empty one keeps the intent's jumpUrl.
                    jumpUrl = TourConfig.getInstance().GetBaseEnvH5URL() + productInfo.getJumpUrl();
                }

           }
        }

    }

    /**
     * Packs the fields into the fragment arguments and adds the fragment to its container; chatId
     * and uid carry the same value. commitAllowingStateLoss lets the add proceed even when it runs
     * from a late network callback after the activity state was saved.
     */
    private void goToCTSingleChatFragment() {
        try {
            ctSingleChatFragment = new CTSingleChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("chatId", uid);
            // No initial chat message is passed; a shared message travels separately under
            // chat_message_share.
            bundle.putParcelable("chatMessage", null);
            bundle.putString("chatFrom", "back");
            bundle.putInt("chatBizType", bizType);
            bundle.putString("chatHomeURL", homeUrl);
            bundle.putParcelable("chat_message_share", sendMessage);

            bundle.putString("comefrom", mComeFrom);
            bundle.putString("back", back);
            bundle.putString("uid", uid);
            bundle.putString("nickname", nickname);
            bundle.putString("isCounselor", isCounselor);
            bundle.putString("textTitle", textTitle);
            bundle.putString("textDesc", textDesc);
            bundle.putString("style", style_2);
            bundle.putString("urlAvatar", urlAvatar);
            bundle.putString("jumpUrl", jumpUrl);
            bundle.putString("banner", banner);
            bundle.putString("mateListUrl", mateListUrl);

            bundle.putString("robot", robot);
            bundle.putString("Uri", UriStr);
            bundle.putString("event_id", event_id);
            bundle.putString("mThreadId", mThreadId);
            ctSingleChatFragment.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.cttour_chat_single_fragment, ctSingleChatFragment).commitAllowingStateLoss();
        } catch (Exception e){
               e.printStackTrace();
        }

    }

    /**
     * Refreshes the logged-in user's profile in the IM user manager before the chat opens.
     */
    private void updateUserInfo() {
        ChatUserManager.instance().updateLoginUserInfo();
    }

    /**
     * On robot pages ctSingleChatFragment is null, so back goes straight to the base class.
     */
    @Override
    public void onBackPressed() {
        // The chat fragment handles back first (back "home" opens the home screen).
        if (ctSingleChatFragment == null || !ctSingleChatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Tears down in order: remove the chat fragment, run the base teardown, write the robot exit
     * trace, stop the executor, clear both loop flags so pending polls and the countdown end, then
     * send the event operation if the user was still queued. An exception is printed and skips the
     * remaining steps.
     */
    @Override
    protected void onDestroy() {
        try {
            if (ctSingleChatFragment != null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(ctSingleChatFragment).commitAllowingStateLoss();
                ctSingleChatFragment = null;
            }
            super.onDestroy();
            // robotBack writes the visa exit trace unless the back button already did so and reset
            // isVisaFlag.
            if (isRobotPage) {
                robotBack();
            }
            if(singleThreadExecutor != null){
                singleThreadExecutor.shutdown();
                singleThreadExecutor = null;
            }
            QueueFlag = false;
            serviceFlag = false;
            cancleEventOperate();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Sends the event operation for EventID only while QueueTips is non-empty, that is, while the
     * last V2 response left the user queued. QueueTips is cleared first, so a second call (from
     * the dialog and then from onDestroy) sends nothing. The response is ignored.
     */
    private void cancleEventOperate(){
        if(!TextUtils.isEmpty(QueueTips)){
            QueueTips ="";
            EventOperateSend eventOperateSend =  EventOperateSend.getInstance(EventID);
            eventOperateSend.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean success, Object data) {

                }
            });
        }
    }


    /**
     * These card callbacks take no action on this screen.
     */
    @Override
    public void myOnClick(CTChatMessage sendMessage) {

    }

    @Override
    public void orderOnClick(String uri, ImkitChatMessage message) {

    }

    /**
     * Handles a tap on a top-level menu entry. The question is echoed as the user's bubble and the
     * click is traced with syncTag as dialogid. Then either the answer for the menu ID is fetched
     * and appended, or, when artificialFlag is 1, a transfer to a human starts with saveTimeFlag
     * true.
     */
    @Override
    public void menuOnClick(MenuInfoDTO menuInfoDTO) {
        MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
        menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
        menuInfoDTO2.setQuestion(menuInfoDTO.getQuestion());
        menuInfoDTO2.setTime(System.currentTimeMillis());
        menuInfoDTOList.add(menuInfoDTO2);
        robotChatAdapter.notifyDataSetChanged();
        chat_listview1.setSelection(menuInfoDTOList.size());
        Map<String, Object> params = new HashMap<>();
       int  artificialFlag = menuInfoDTO.getArtificialFlag();
        // Normal entry: traced as a menu answer (yn_ai 0, yn_rep 0) with its own question and menu
        // ID.
        if(artificialFlag!=1){
            params.put("yn_ai","0");
            params.put("question",menuInfoDTO.getQuestion());
            params.put("menuid",menuInfoDTO.getMenuID());
            params.put("yn_rep","0");
            params.put("sceneid",scene);
            params.put("productid",productId);
            params.put("time",System.currentTimeMillis()/1000);
            params.put("dialogid", syncTag);
            CtripActionLogUtil.logTrace("c_pkg_taim_menupage_app",params);
            long menuId =  menuInfoDTO.getMenuID();
            QueryMenuAnswerSender queryMenuAnswerSender = QueryMenuAnswerSender.getInstance(UriStr,menuId);
            queryMenuAnswerSender.Send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean success, final Object data) {
                    // A null answer adds nothing. Only the data is checked, not the success flag.
                    if(data!= null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MenuInfoDTO menuInfoDTO2 = (MenuInfoDTO) data;
                                menuInfoDTOList.add(menuInfoDTO2);
                                chat_listview1.setSelection(menuInfoDTOList.size());
                                robotChatAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }else{
            // Human entry: traced with yn_rep 1 and menuid -1. The question is the last free-text
            // question the robot answered, which is null if none was asked yet.
            params.put("yn_ai","1");
            params.put("question",robot_chat_inputStrTrue);
            params.put("menuid","-1");
            params.put("yn_rep","1");
            params.put("sceneid",scene);
            params.put("productid",productId);
            params.put("time",System.currentTimeMillis()/1000);
            params.put("dialogid", syncTag);
            CtripActionLogUtil.logTrace("c_pkg_taim_menupage_app",params);
            sendPeopleService(true);
        }
    }

    /**
     * Handles a tap on an item of a sub-menu list; a null or empty list does nothing. Items
     * without the human flag echo the question, then half a second later add either another list
     * (when the item has sub-items) or the item's answer. Items with the flag echo the question
     * and start a transfer. Every tap is traced, with yn_ai 1 when the item carries an aid.
     */
    @Override
    public void robotOnClick(final int id, final List<MenuInfoDTO> subMenuList) {
        if(subMenuList!= null && subMenuList.size() > 0 ){
            // id is the item's index in subMenuList. The list check above guards only null and
            // empty, not the range.
            final MenuInfoDTO menuInfoDTO = subMenuList.get(id);
            String aid = menuInfoDTO.getAid();
            Map<String, Object> params = new HashMap<>();
            // destinationIdList is read under two key spellings; the second is used only when the
            // first gives nothing.
            destinationIdList = CommonUtils.getJsonStr(UriStr, "destinationIdList");
            if(TextUtils.isEmpty(destinationIdList)){
               destinationIdList = CommonUtils.getJsonStr(UriStr, "destnationIdList");
            }
            // artificialFlag 1 sends the user to a human instead of showing an answer.
            if(menuInfoDTO.getArtificialFlag()!=1){
                if (!TextUtils.isEmpty(aid)) {
                    params.put("yn_ai","1");
                    params.put("question", robot_chat_inputStrTrue );
                    params.put("menuid", aid);
                }else{
                    params.put("yn_ai","0");
                    params.put("question",menuInfoDTO.getQuestion());
                    params.put("menuid", menuInfoDTO.getMenuID());
                }
                params.put("yn_rep","0");
                params.put("sceneid",scene);
                params.put("productid",productId);
                params.put("time",System.currentTimeMillis()/1000);
                params.put("dialogid", syncTag);
                CtripActionLogUtil.logTrace("c_pkg_taim_menupage_app",params);
                menuInfoDTO.getMenuLevel();
                final MenuInfoDTO menuInfoDTO1 = new MenuInfoDTO();
                MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                menuInfoDTO2.setQuestion(menuInfoDTO.getQuestion());
                menuInfoDTO2.setTime(System.currentTimeMillis());
                menuInfoDTOList.add(menuInfoDTO2);
                final List<MenuInfoDTO>  subMenuList1 = menuInfoDTO.getSubMenuList();
                robotChatAdapter.notifyDataSetChanged();
                chat_listview1.setSelection(menuInfoDTOList.size());

                // The reply is added from a new thread after a 500 ms pause and posted back to the
                // UI thread, so the user's bubble appears first. An interrupted pause still adds
                // the reply.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(subMenuList1!= null && subMenuList1.size()>0){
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
                                }else {
                                    // A non-null but empty sub-menu list adds no reply; only a
                                    // null list shows the answer text.
                                    if(subMenuList1 == null){
                                        menuInfoDTO1.setType(ViewType.ROBOT_TEXT_OTHER);
                                        menuInfoDTO1.setTitle(menuInfoDTO.getAnswer());
                                        menuInfoDTO1.setTime(System.currentTimeMillis());
                                        menuInfoDTOList.add(menuInfoDTO1);
                                        robotChatAdapter.notifyDataSetChanged();
                                        chat_listview1.setSelection(menuInfoDTOList.size());
                                    }

                                }

                            }
                        });
                    }
                }).start();
            }else{
                if (TextUtils.isEmpty(aid)) {
                    params.put("yn_ai","0");
                    params.put("question",menuInfoDTO.getQuestion());
                    params.put("menuid", menuInfoDTO.getMenuID());
                    params.put("yn_rep","1");
                    params.put("sceneid",scene);
                    params.put("productid",productId);
                    params.put("time",System.currentTimeMillis()/1000);
                    params.put("dialogid", syncTag);
                    CtripActionLogUtil.logTrace("c_pkg_taim_menupage_app",params);
                }else{
                    params.put("yn_ai","1");
                    params.put("question",robot_chat_inputStrTrue);
                    params.put("menuid","-1");
                    params.put("yn_rep","1");
                    params.put("sceneid",scene);
                    params.put("productid",productId);
                    params.put("time",System.currentTimeMillis()/1000);
                    params.put("dialogid", syncTag);
                    CtripActionLogUtil.logTrace("c_pkg_taim_menupage_app",params);
                }

                MenuInfoDTO menuInfoDTO2 = new MenuInfoDTO();
                menuInfoDTO2.setType(ViewType.ROBOT_TEXT_SELF);
                menuInfoDTO2.setQuestion(menuInfoDTO.getQuestion());
                menuInfoDTO2.setTime(System.currentTimeMillis());
                menuInfoDTOList.add(menuInfoDTO2);
                robotChatAdapter.notifyDataSetChanged();
                chat_listview1.setSelection(menuInfoDTOList.size());
                sendPeopleService(true);
            }
        }
    }

    /**
     * Starts a transfer to a human advisor. saveTimeFlag is true when the user asks from the robot
     * page and false when init skips the robot. With true, a successful transfer stores the time
     * so the next hour skips the robot; with false, the loading dialog shows progress and errors.
     * "robot2" polls with the V2 sender on the executor without a countdown; the other route also
     * starts a 30-second countdown.
     */
    private void  sendPeopleService(boolean saveTimeFlag){
        // The transfer dialog exists only when the robot page was built, so on a direct transfer
        // only the loading dialog is visible.
        if(peopleServiceLoading!= null) {
            peopleServiceLoading.show();
            if(cttour_chat_service_txt != null){
                cttour_chat_service_txt.setText("正在为您转人工服务!");
            }
        }
        // Must be set before polling starts, because the polls and the countdown loop check it.
        serviceFlag = true;
        hideKeyboard();
        if("robot2".equals(robot)) {
            if(getAdvisorEventV2Send == null){
                getAdvisorEventV2Send = GetAdvisorEventV2Send.getInstance(UriStr, true);
            }
            serviceNewPeopleTime(saveTimeFlag);
        }else {
            // Reset before the countdown thread starts, so a later transfer gets the full 30
            // seconds again.
            timeService = 30;
            stopThreadRequest(saveTimeFlag);
            if (getAdvisorEventSenderService == null) {
                getAdvisorEventSenderService = GetAdvisorEventSender.getInstance(UriStr, true);
            }
            servicePeopleTime(saveTimeFlag);
        }
    }


    /**
     * Starts the countdown for the "robot" route. The thread wakes each second and lowers
     * timeService. When it reaches 0, about 30 s after sendPeopleService, it stops polling, shows
     * the network error in the transfer dialog, and cancels the sender. The loop runs while
     * serviceFlag is true. An interrupt ends the current sleep early before the decrement; the
     * exception is printed and the flag is read again.
     */
    private void stopThreadRequest(final boolean saveTimeFlag){
       serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                        while (serviceFlag) {
                        try {
                            Thread.sleep(1000);
                            timeService--;
                            if (timeService == 0) {
                                serviceFlag = false;
                                CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            if(cttour_chat_service_txt != null){
                                                cttour_chat_service_txt.setText("网络异常，请重试！");
                                            }
                                            // The error prompt replaces the loading dialog only on
                                            // a direct transfer. A transfer started from the robot
                                            // page keeps the robot page and shows the error text
                                            // in the transfer dialog.
                                            if(firstLoading != null && !saveTimeFlag){
                                                firstLoading.dismiss();
                                                String title = "网络异常，请重试！";
                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                                            }
                                    }
                                });
                                if("robot2".equals(robot)){
                                    if(getAdvisorEventV2Send != null){
                                        getAdvisorEventV2Send.cancelSender();
                                    }
                                }else{
                                    if (getAdvisorEventSenderService != null) {
                                        getAdvisorEventSenderService.cancelSender();
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
            }
        });
        serviceThread.start();
    }


    /**
     * One polling round for the "robot" route: a new thread waits 2 s, then asks again. While the
     * server reports in service and unassigned, a transfer started from the robot page keeps
     * polling, with the countdown as its limit. A direct transfer stops at once with the
     * working-hours message, as does an out-of-service answer. Empty Data polls again, a failed or
     * unparsable answer goes to cancleCallService, and an assigned advisor opens the chat.
     */
    private void  servicePeopleTime(final boolean saveTimeFlag){
        if(serviceFlag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        // The callback is not assumed to run on the UI thread, so each branch
                        // posts its view work with runOnUiThread.
                        getAdvisorEventSenderService.Send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(final boolean success, Object data) {

                                    if (success) {
                                        try {
                                            JSONObject object = new JSONObject(data.toString());
                                            String Data = object.getString("Data");
                                            if (!TextUtils.isEmpty(Data)) {
                                                JSONObject dataJson = new JSONObject(Data);
                                                ProcessorUID = dataJson.getString("ProcessorUID");
                                                if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                                    boolean IsInService = dataJson.getBoolean("IsInService");
                                                    if (IsInService) {
                                                        // Each round re-enters servicePeopleTime, which
                                                        // first checks serviceFlag, so a cancel or a timeout
                                                        // ends the chain.
                                                        if (saveTimeFlag) {
                                                            servicePeopleTime(saveTimeFlag);
                                                        } else{
                                                            CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        if (firstLoading != null) {
                                                                            firstLoading.dismiss();
                                                                        }
                                                                        if (peopleServiceLoading != null) {
                                                                            peopleServiceLoading.dismiss();
                                                                        }
                                                                        if (serviceThread != null) {
                                                                            serviceThread.interrupt();
                                                                        }
                                                                        serviceFlag = false;
                                                                        String title;
                                                                        if (ProductLine == 3) {
                                                                            title = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至studytour@support.example并留下手机号。紧急事件可直接致电4001234567，谢谢。";
                                                                            String phone = "4001234567";
                                                                            CommonUtils.callNotTimeService(CTSingleChatActivity.this, title, phone, 1, enterdt, productId);
                                                                        } else if (ProductLine == 4) {
                                                                            title = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                                                        } else {
                                                                            title = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                                            CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                                                        }
                                                                    }catch (Exception e){
                                                                        e.printStackTrace();
                                                                    }

                                                                }

                                                            });
                                                        }
                                                    } else {
                                                        serviceFlag = false;
                                                        CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    if (firstLoading != null) {
                                                                        firstLoading.dismiss();
                                                                    }
                                                                    if (peopleServiceLoading != null) {
                                                                        peopleServiceLoading.dismiss();
                                                                    }
                                                                    if (serviceThread != null) {
                                                                        serviceThread.interrupt();
                                                                    }
                                                                    String title;
                                                                    if (ProductLine == 3) {
                                                                        title = "您好，游学客服工作时间是9:00-18:00， 相关咨询可邮件至studytour@support.example并留下手机号。紧急事件可直接致电4001234567，谢谢。";
                                                                        String phone = "4001234567";
                                                                        CommonUtils.callNotTimeService(CTSingleChatActivity.this, title, phone, 1, enterdt, productId);
                                                                    } else if (ProductLine == 4) {
                                                                        title = "旅游顾问的服务时间是09:00-18:00,请您于服务时间登录咨询，谢谢。";
                                                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                                                    } else {
                                                                        title = "旅游顾问的服务时间是08:00-23:00,请您于服务时间登录咨询，谢谢。";
                                                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 1, enterdt, productId);
                                                                    }
                                                                }catch (Exception e){
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });
                                                    }

                                                } else {
                                                    Map<String, Object> params = new HashMap<>();
                                                    params.put("productid", productId);
                                                    params.put("time", System.currentTimeMillis() / 1000);
                                                    CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                                                    // The time is saved and the chat opened only while
                                                    // serviceFlag is still set, so an answer arriving
                                                    // after a cancel or timeout is dropped. serviceFlag
                                                    // is cleared first, so a duplicate answer cannot
                                                    // open the chat twice. The saved time is what init
                                                    // compares against its one-hour window.
                                                    CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (saveTimeFlag) {
                                                                if (serviceFlag) {
                                                                    TourSharedPreferencesUtil.put(CTSingleChatActivity.this, ChatLoginUtil.getLoginUid() + "_cttour_chat_peopletime", System.currentTimeMillis());
                                                                }
                                                            } else {
                                                                if (firstLoading!= null){
                                                                    firstLoading.dismiss();
                                                                    // On a direct transfer firstLoading is also nulled
                                                                    // here; the code after this null-checks it before
                                                                    // use.
                                                                    firstLoading = null;
                                                                }

                                                            }
                                                            if (peopleServiceLoading != null) {
                                                                peopleServiceLoading.dismiss();
                                                            }
                                                            if (serviceFlag) {
                                                                serviceFlag = false;
                                                                initChat();
                                                            }

                                                        }
                                                    });
                                                }
                                            } else {
                                                servicePeopleTime(saveTimeFlag);
                                            }

                                        } catch (Exception e) {
                                            // A parse error ends the same way as a failed request.
                                            cancleCallService();
                                            e.printStackTrace();
                                        }
                                    } else {
                                        cancleCallService();
                                    }


                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }



    /**
     * Common failure ending for the transfer polls. It posts to the UI thread, stops polling,
     * closes both dialogs, interrupts the countdown and shows the network-error prompt through
     * CommonUtils.cancleCallService.
     */
    private  void cancleCallService(){
        CTSingleChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    serviceFlag = false;
                    if(firstLoading != null) {
                        firstLoading.dismiss();
                    }
                    if (peopleServiceLoading != null) {
                        peopleServiceLoading.dismiss();
                    }
                    if (serviceThread != null) {
                        serviceThread.interrupt();
                    }
                    String title = "网络异常，请重试！";
                    CommonUtils.cancleCallService(CTSingleChatActivity.this, title, 0, 0l, productId);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * One polling round for the "robot2" route, run as a task on the single-thread executor: wait
     * 2 s, then, if serviceFlag and QueueFlag still hold, ask the V2 sender. Queue text updates
     * the visible dialog and schedules another round. No queue text ends the transfer with the
     * server's tip. An assigned advisor opens the chat, and empty Data schedules another round.
     */
    private  void  serviceNewPeopleTime(final boolean saveTimeFlag){
        // Needs the executor, which exists only on the "robot2" route; sendPeopleService calls
        // this method only for that route.
        singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            if (serviceFlag && QueueFlag) {
                                getAdvisorEventV2Send.Send(new BaseSend.CallBackObject() {
                                    @Override
                                    public void CallbackFunction(boolean success, Object data) {
                                        if (success) {
                                            try {
                                                JSONObject object = new JSONObject(data.toString());
                                                String Data = object.getString("Data");
                                                if (!TextUtils.isEmpty(Data)) {
                                                    JSONObject dataJson = new JSONObject(Data);
                                                    String productStr = CommonUtils.getJsonStr(Data, "ProductInfo");
                                                    if (!TextUtils.isEmpty(productStr)) {
                                                        productInfo = JSON.parseObject(productStr, ProductInfo.class);
                                                    }
                                                    ProcessorUID = dataJson.getString("ProcessorUID");
                                                    if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                                                        String OutServiceInfo = dataJson.getString("OutServiceInfo");
                                                        final JSONObject outJSON = new JSONObject(OutServiceInfo);
                                                        EventID = CommonUtils.getJsonLong(Data, "EventID");
                                                        QueueTips = CommonUtils.getJsonStr(OutServiceInfo, "QueueTips");
                                                        if (TextUtils.isEmpty(QueueTips) || QueueTips.equals("null")) {
                                                            QueueTips = "";
                                                            boolean IsInService = outJSON.getBoolean("IsInService");
                                                            // In service but unassigned. The prompt arguments
                                                            // differ by mode: a direct transfer passes 1 with a
                                                            // phone and 0 without, a transfer from the robot
                                                            // page passes 0 with a phone and 2 without. The
                                                            // phone comes from the latest productInfo; if
                                                            // productInfo or its phone is missing, only the tip
                                                            // is shown.
                                                            if (IsInService) {
                                                                CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            if (firstLoading != null) {
                                                                                firstLoading.dismiss();
                                                                            }
                                                                            if (peopleServiceLoading != null) {
                                                                                peopleServiceLoading.dismiss();
                                                                            }
                                                                            String Tip = outJSON.getString("Tips");

                                                                            if(!saveTimeFlag){
                                                                                if(productInfo != null){
                                                                                    String RetailPhone = productInfo.getRetailPhone();
                                                                                    if (!TextUtils.isEmpty(RetailPhone)) {
                                                                                        CommonUtils.callNotTimeService(CTSingleChatActivity.this, Tip, RetailPhone, 1, 0L, productId);
                                                                                    } else {
                                                                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                                                    }
                                                                                }else {
                                                                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                                                }

                                                                            }else {
                                                                                if(productInfo != null){
                                                                                    String RetailPhone = productInfo.getRetailPhone();
                                                                                    if (!TextUtils.isEmpty(RetailPhone)) {
                                                                                        CommonUtils.callNotTimeService(CTSingleChatActivity.this, Tip, RetailPhone, 0, 0L, productId);
                                                                                    } else {
                                                                                        CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 2, 0L, productId);
                                                                                    }
                                                                                }else {
                                                                                    CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 2, 0L, productId);
                                                                                }
                                                                            }
                                                                            serviceFlag = false;
                                                                        }catch (Exception e){
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                                // Traced as no advisor found while the dialog work
                                                                // is still waiting on the UI thread.
                                                                unsupApp(1);
                                                            } else {
                                                                // Out of service hours: polling stops at once, then
                                                                // the tip is shown with 0 for a direct transfer or 2
                                                                // for one started from the robot page.
                                                                unsupApp(0);
                                                                serviceFlag = false;
                                                                CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            if (firstLoading != null) {
                                                                                firstLoading.dismiss();
                                                                            }
                                                                            if (peopleServiceLoading != null) {
                                                                                peopleServiceLoading.dismiss();
                                                                            }
                                                                            String Tip = outJSON.getString("Tips");
                                                                            if(!saveTimeFlag){
                                                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 0, 0L, productId);
                                                                            }else {
                                                                                CommonUtils.cancleCallService(CTSingleChatActivity.this, Tip, 2, 0L, productId);
                                                                            }

                                                                        }catch (Exception e){
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            // Queue text goes to the transfer dialog when the
                                                            // user asked from the robot page, and to the loading
                                                            // dialog on a direct transfer. The next round is
                                                            // scheduled only while serviceFlag holds, so the
                                                            // dialog's cancel stops the chain.
                                                            CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(saveTimeFlag){
                                                                        cttour_chat_service_txt.setText(QueueTips);
                                                                    }else {
                                                                        if (cttour_chat_loading_txt != null) {
                                                                            cttour_chat_loading_txt.setText(QueueTips);
                                                                        }

                                                                    }
                                                                    if (serviceFlag) {
                                                                        serviceNewPeopleTime(saveTimeFlag);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                    } else {
                                                        // Advisor assigned: as on the older route, saving
                                                        // the time and opening the chat depend on
                                                        // serviceFlag still being set. QueueTips is cleared
                                                        // so onDestroy sends no event operation.
                                                        QueueTips = "";
                                                        Map<String, Object> params = new HashMap<>();
                                                        params.put("productid", productId);
                                                        params.put("time", System.currentTimeMillis() / 1000);
                                                        CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                                                        CTSingleChatActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (saveTimeFlag) {
                                                                    if (serviceFlag) {
                                                                        TourSharedPreferencesUtil.put(CTSingleChatActivity.this, ChatLoginUtil.getLoginUid() + "_cttour_chat_peopletime", System.currentTimeMillis());
                                                                    }
                                                                } else {
                                                                    if (firstLoading != null) {
                                                                        firstLoading.dismiss();
                                                                    }
                                                                }
                                                                if (peopleServiceLoading != null) {
                                                                    peopleServiceLoading.dismiss();
                                                                }
                                                                if (serviceFlag) {
                                                                    serviceFlag = false;
                                                                    initChat();
                                                                }
                                                            }
                                                        });
                                                    }


                                                } else {
                                                    // Empty Data counts as no answer yet and schedules
                                                    // another 2-second round.
                                                    serviceNewPeopleTime(saveTimeFlag);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                cancleCallService();
                                            }
                                        } else {
                                            cancleCallService();
                                        }


                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            cancleCallService();
                        }
                    }
                });
    }




    /**
     * Hides the soft keyboard from whichever view has focus. It posts to the UI thread, so it can
     * be called from any thread. Nothing happens when no view has focus or when the window's whole
     * soft input mode value equals SOFT_INPUT_STATE_HIDDEN.
     */
    private void hideKeyboard() {
        final InputMethodManager mInputManager;
        mInputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        runOnUiThread(new Runnable() {
            public void run() {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        mInputManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        });
    }



    /**
     * Builds and shows the loading dialog, whose text view the lookups reuse for queue and
     * thinking messages. Its close icon and the back key both leave the screen through robotBack,
     * and a tap outside does not dismiss it.
     */
    private void setLoadingDialogView() {
        try {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater对象
            View layout1 = inflater.inflate(R.layout.cttour_chat_loading, null);
            firstLoading = new Dialog(this, R.style.mystyle);
            firstLoading.addContentView(layout1, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cttour_chat_loading_txt = (TextView) layout1.findViewById(R.id.cttour_chat_loading_txt);
            ImageView cttour_chat_dialog_btn_cancel = (ImageView) layout1.findViewById(R.id.cttour_chat_dialogbtn_cancel);
            cttour_chat_dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstLoading.dismiss();
                    robotBack();
                }
            });
            firstLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    robotBack();
                }
            });
            firstLoading.setCanceledOnTouchOutside(false);

            // Shown immediately; the lookup that follows closes it or changes its text.
            firstLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prepares the full-screen transfer dialog without showing it. Its button and the back key
     * both abort the transfer the same way: clear serviceFlag, cancel whichever advisor senders
     * exist, close the dialog, interrupt the countdown, and send the event operation if the user
     * is queued. Unlike the loading dialog, aborting here keeps the user on the robot page.
     */
    private void setPeopleDialogView() {
        try {
            peopleServiceLoading = new Dialog(this, R.style.mystyle);
            peopleServiceLoading
                    .setContentView(R.layout.cttour_chat_people_service_loading);
            WindowManager.LayoutParams params = peopleServiceLoading.getWindow()
                    .getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            peopleServiceLoading.getWindow().setAttributes(params);
            cttour_chat_service_txt = (TextView) peopleServiceLoading.findViewById(R.id.cttour_chat_service_txt);
            cttour_chat_servicebtn = (TextView) peopleServiceLoading.findViewById(R.id.cttour_chat_servicebtn);
            cttour_chat_servicebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    serviceFlag = false;
                    if(getAdvisorEventSenderService != null) {
                        getAdvisorEventSenderService.cancelSender();
                    }
                    if(getAdvisorEventV2Send != null) {
                        getAdvisorEventV2Send.cancelSender();
                    }
                    peopleServiceLoading.dismiss();
                    if (serviceThread != null) {
                        serviceThread.interrupt();
                    }
                    cancleEventOperate();
                }
            });
            peopleServiceLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    peopleServiceLoading.dismiss();
                    serviceFlag = false;
                    if(getAdvisorEventSenderService != null) {
                        getAdvisorEventSenderService.cancelSender();
                    }
                    if(getAdvisorEventV2Send != null) {
                        getAdvisorEventV2Send.cancelSender();
                    }
                    peopleServiceLoading.dismiss();
                    if (serviceThread != null) {
                        serviceThread.interrupt();
                    }
                    cancleEventOperate();
                }
            });
            peopleServiceLoading.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves the screen. The visa exit trace is written at most once because isVisaFlag is cleared
     * as it is logged, so a later call from onDestroy skips it.
     */
    private void robotBack() {
        if (isVisaFlag) {
            isVisaFlag = false;
            Map<String, Object> params = new HashMap<>();
            params.put("productid", productId);
            params.put("time", System.currentTimeMillis() / 1000);
            CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
        }
        hideKeyboard();
        finish();
    }


    /**
     * Traces why no advisor could be used. flag 0 logs the out-of-hours type label and any other
     * value the no-advisor label, together with the IMCode taken from the Uri JSON.
     */
    private void unsupApp(int flag) {
        Map<String, Object> params = new HashMap<>();
            params.put("yn_ctriplocal","n");
            if(flag == 0){
                params.put("type","非工作时间");
            }else{
                params.put("type","分配不到顾问");
            }
            params.put("imcode",CommonUtils.getJsonStr(UriStr, "IMCode"));
            CtripActionLogUtil.logCode("c_pkg_taim_unsub_app",params);
    }
}
