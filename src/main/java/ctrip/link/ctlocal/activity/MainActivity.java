/*
 * Hosts the app's main screen: a three-tab FragmentTabHost (home, message center, orders), a
 * floating customer-service button and a guide overlay that is shown until it has been displayed
 * once. onCreate forces the default time zone, registers the device token, starts push, then
 * builds the tabs and popups. onResume acts on any push payload in the current Intent, refreshes
 * the unread badge and returns to the home tab when no member is logged in. The service button
 * either starts login (request code 300), opens a chat with the cached ProcessorUID, or asks the
 * server for one with bounded retries. Back returns to home first, then needs a second press
 * within two seconds to shut the app down.
 */
package ctrip.link.ctlocal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.tour.fragment.CTChatListFragment;
import ctrip.android.view.notification.CtripLocalNotifyManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.init.PushServiceInit;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.clientinfo.CTClientIDManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.orm.DbManage;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.component.TabIndicatorView;
import android.support.v4.app.FragmentTabHost;
import ctrip.link.ctlocal.fragment.LocalHomeFragment;
import ctrip.link.ctlocal.fragment.LocalOrderFragment;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.HomeRegisterDeviceTokenSender;
import ctrip.link.ctlocal.sender.RequestImSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import ctrip.link.ctlocal.util.StringUtil;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * 主页面的切换框架页面
 * 1、切换底部tab标签。
 * 2、返回键双击退出应用。
 */
public class MainActivity extends DdtBaseActivity implements TabHost.OnTabChangeListener {

    public static final String TAG = "hsq";
    private boolean isSetTab = false;//判断是否设置过当前fragment
    public static final String TAB_HOME = "首页";// 首页
    public static final String TAB_MSG = "消息中心";// 消息中心
    public static final String TAB_ORDER = "我的订单";// 我的订单
    /**
     * Created in initTabHost; onTabChanged, setMsgTabTipShow and the unread-count callback use
     * them without null checks, so initTabHost must run before any of those.
     */
    private TabIndicatorView homeIndicatorView, msgIndicatorView, orderIndicatorView;
    private FragmentTabHost tabHost;
    /**
     * Built lazily by refreshDialog the first time it is shown and reused for every later show and
     * dismiss.
     */
    private LoadingDialogFragment loadingDialog;
    private RequestImSender requestImSender;//分配客服请求
    /**
     * Empty until requestImData succeeds; once set, later button taps and login results open the
     * chat directly without a new request, and nothing in this class clears it.
     */
    private String ProcessorUID = "";//客服处理人UID
    /**
     * Failure counter for requestImData; it is reset to 0 only when the retry limit is reached,
     * not on success.
     */
    private int countRequestIm = 0;//分配客服请求次数
    /**
     * Rebuilt each time initConsultButton runs, which includes every switch back to the home tab;
     * the field refers to the most recently created window.
     */
    private PopupWindow consultPopupWindow;//浮游显示“客服”弹窗
    private PopupWindow guidePopupWindow;//浮游显示“客服”辅助说明弹窗

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdtLogUtil.e("MainActivity执行onCreate");
        setContentView(R.layout.main_activity);

        //设置本地时区
        TimeZone curr = TimeZone.getDefault();
        String dera = curr.getID();
        // From here on, any code in this process that uses the default time zone works in
        // Asia/Shanghai time, whatever the device setting.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));

        String deviceToken = CTClientIDManager.getClientID(this);
        // Registration and push start run only when a client ID is present and differs from the
        // fixed string compared here.
        if (!TextUtils.isEmpty(deviceToken) && !"00000000000000000000".equals(deviceToken)) {
            HomeRegisterDeviceTokenSender homeRegisterDeviceTokenSender = new HomeRegisterDeviceTokenSender();
            homeRegisterDeviceTokenSender.Send("A");
            //启动Push服务
            PushServiceInit.startPushService(deviceToken);
        }

        PushClient.Instance.init(this);

        // Application-wide flags that toastTwiceToExit sets back to false before the process
        // exits.
        CtripBaseApplication.getInstance().isHomeCreated = true;
        CtripBaseApplication.getInstance().isHomeAlive = true;

        /* 本地推送提醒设置 */
        CtripLocalNotifyManager.getInstance().setLocalNotifyRemind();

        // Must follow setContentView, because initTabHost looks up android.R.id.tabhost in the
        // inflated layout.
        initIndex();
        //更新服务器配置
        updateIPList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an Intent delivered through onNewIntent is handled when the
        // activity comes forward; parsePushData blanks the extras it reads so one payload is acted
        // on only once.
        parsePushData();
        //查询消息盒子未读数
        CTChatClientProxy.getInstance("TL01").getAllUnreadMessageCount(new CTChatResultCallBack<Integer>() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode errorCode, final Integer integer, Exception e) {
                // The result is posted to the UI thread before the badge view is touched; a null
                // or zero count hides the dot.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (integer != null && integer > 0) {
                            msgIndicatorView.setMsgTipShow(true);
                        } else {
                            msgIndicatorView.setMsgTipShow(false);
                        }
                    }
                });
            }
        });
        // 判断是否登陆, 如果未登陆, 切换到首页
        if (!CtripLoginManager.isMemberLogin()) {
            // A logged-out user cannot stay on the message or order tab after resuming.
            if (!TextUtils.equals(tabHost.getCurrentTabTag(), TAB_HOME)) {
                tabHost.setCurrentTabByTag(TAB_HOME);
            }
        }
    }

    // 处理推送过来的数据
    private void parsePushData() {
        Intent intent = getIntent();
        String nativeJsonPush = null;

        String prd = intent.getStringExtra("come_from");
        if (!TextUtils.isEmpty(prd) && prd.equals("prd_push")) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host != null && scheme != null && scheme.equals("local")
                    && host.equals("push")) {

                HashMap<String, String> valueMap = CtripURLUtil
                        .getValueMap(uri);
                if (valueMap.containsKey("push_payload_key")) {
                    nativeJsonPush = valueMap.get("push_payload_key");
                }

            }
            // Clearing the marker makes the next resume take the else branch instead of reading
            // this URI again.
            intent.putExtra("come_from", "");
        } else {
            nativeJsonPush = intent.getStringExtra("PARAM_PUSH_MSG_EXT");
            // Blanking the extra consumes the payload, so a later resume with the same Intent
            // finds nothing to do.
            intent.putExtra("PARAM_PUSH_MSG_EXT", "");
        }

        // Any parse failure or missing field stops push handling here with only a stack trace; the
        // rest of onResume still runs.
        try {
            if (!TextUtils.isEmpty(nativeJsonPush)) {
                JSONObject jsonObjectPUSh = JSON.parseObject(nativeJsonPush);
                String nativeJson = jsonObjectPUSh.getString("nativeJson");
                // type stays empty when nativeJson is absent, which sends the payload to the last
                // branch that opens its url field.
                String type = "";
                JSONObject nativeJsonObject = null;
                if (!TextUtils.isEmpty(nativeJson)) {
                    nativeJsonObject = JSON.parseObject(nativeJson);
                    type = nativeJsonObject.getString("type");
                }
                if (type.equals("chatmessage")) {
                    // Index 1 is the message-center tab, the second one added in initTabHost.
                    tabHost.setCurrentTab(1);
                } else if (type.equals("tour_chat")) {
                    //单人跳转
                    String v = nativeJsonObject.getString("v");
                    String uid = nativeJsonObject.getString("uid");
                    tabHost.setCurrentTab(1);
                    if (!TextUtils.isEmpty(uid)) {
                        String url = "ctrip://wireless/tour_chat?";
                        url = url + "uid=" + uid + "&bizType=" + 2;
                        if (!TextUtils.isEmpty(v)) {
                            url = url + "&ImChannel=" + v;
                        }
                        Uri uri = Uri.parse(url);
                        Bus.callData(mContext, "tour/handleURL", uri);
                    }
                } else if (type.equals("tour_groupchat")) {
                    //群聊跳转
                    String gid = nativeJsonObject.getString("gid");
                    tabHost.setCurrentTab(1);
                    if (!TextUtils.isEmpty(gid)) {
                        String url = "ctrip://wireless/chat_groupchat?";
                        url = url + "gid=" + gid;
                        Uri uri = Uri.parse(url);
                        Bus.callData(mContext, "tour/handleURL", uri);
                    }
                } else {
                    // The url is decoded with StringUtil.decodeString and opened in OpenH5Activity
                    // only if the result is non-empty.
                    String url = jsonObjectPUSh.getString("url");
                    final String openUrl = StringUtil.decodeString(url);
                    // 打开推送中的H5页面
                    if (!TextUtils.isEmpty(openUrl)) {
                        Intent desIntent = new Intent(mContext, OpenH5Activity.class);
                        desIntent.putExtra("url", openUrl);
                        startActivity(desIntent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent lets the next onResume call to parsePushData see the new
        // push extras; without it getIntent would keep returning the launch Intent.
        setIntent(intent);
    }

    /**
     * 初始化页面
     */
    private void initIndex() {
        initView();
        initTabHost();
        initConsultButton();//浮动客服按钮
        String isShowGuide = "";
        try {
            // initHomePageGuide writes "1" under this key once the guide has been shown, so it
            // appears only until then; a failed read leaves the value empty and the guide is shown
            // again.
            isShowGuide = (String) SAVE.readObjectFromSp(mContext, "homeGuide");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(isShowGuide)) {
            initHomePageGuide();//显示浮动客服提示辅助内容
        }
    }

    private void initView() {
    }

    /**
     * 正在加载
     */
    public void refreshDialog(boolean isRefresh) {
        // true shows the dialog and creates it on first use; false dismisses it only if it was
        // ever created. Errors from show or dismiss are only logged.
        try {
            if (isRefresh) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(MainActivity.this);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setShowTip(true);

                }
                loadingDialog.show();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //浮动客服按钮
    private void initConsultButton() {
        final View viewTmp = new View(mContext);
        Handler handler = new Handler();
        // The popup is built on a main-thread Handler after
        // DdtConst.POPUP_WINDOW_POST_DELAYED_TIME rather than straight away.
        handler.postDelayed(new Runnable() {
            public void run() {
                final ImageView consultButton = new ImageView(mContext);
                consultButton.setImageResource(R.drawable.pagelist_consult_icon);
                try {
                    consultPopupWindow = new PopupWindow(consultButton, AndroidUtil.dp2px(mContext, 55.0F), AndroidUtil.dp2px(mContext, 55.0F));
                    // A 55 dp square anchored to the bottom end, offset 0.33 dp from the end edge
                    // and 86 dp up from the bottom.
                    consultPopupWindow.showAtLocation(viewTmp, Gravity.END | Gravity.BOTTOM, AndroidUtil.dp2px(mContext, 0.33F), AndroidUtil.dp2px(mContext, 86.0F));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consultButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A logged-out user is sent to login with request code 300;
                        // onActivityResult then continues with the same chat flow.
                        if (!CtripLoginManager.isMemberLogin()) {
                            CtripLoginModel.LoginModelBuilder loginModelBuilder = new CtripLoginModel.LoginModelBuilder(3);
                            loginModelBuilder.setShowMemberOrNot(false);
                            CtripLoginModel loginModel = loginModelBuilder.creat();
                            CtripLoginManager.goLogin(loginModel, (Activity) mContext, 300);
                        } else {   //跳转客服对话
                            if (!TextUtils.isEmpty(ProcessorUID)) {  //处理人UID不为空
                                String url = "ctrip://wireless/tour_chat?";
                                Uri uri = Uri.parse(url + "uid=" + ProcessorUID);
                                Bus.callData(MainActivity.this, "tour/handleURL", uri);
                            } else {  //请求客服
                                // The loading dialog is shown first; requestImData dismisses it on
                                // success or after the last failed retry.
                                refreshDialog(true);
                                requestImData();
                            }
                        }
                    }
                });
            }
        }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
    }

    //浮动客服按钮提示窗口
    private void initHomePageGuide() {
        final View viewTmp = new View(mContext);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    View guideLayout = LayoutInflater.from(mContext).inflate(R.layout.home_page_guide_layout, null);
                    guidePopupWindow = new PopupWindow(guideLayout, AndroidUtil.getScreenWidth(mContext), AndroidUtil.getScreenHeight(mContext));
                    guidePopupWindow.showAtLocation(viewTmp, Gravity.CENTER, 0, 0);
                    ImageView buttonTmp = (ImageView) guideLayout.findViewById(R.id.home_page_guide_know_button);
                    buttonTmp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guidePopupWindow != null) {
                                guidePopupWindow.dismiss();
                            }
                        }
                    });
                    SAVE.saveObjectToSp(mContext, "homeGuide", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
    }

    //请求分配给我的消息中心的IM接口,并保存处理人UID到 ProcessorUID
    private void requestImData() {
        requestImSender = new RequestImSender(mContext, "0102000800");
        requestImSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object data) {
                // On success the returned data string becomes ProcessorUID and the chat opens at
                // once.
                if (isSuccess) {
                    ProcessorUID = data.toString();
                    String url = "ctrip://wireless/tour_chat?";
                    Uri uri = Uri.parse(url + "uid=" + ProcessorUID);
                    Bus.callData(MainActivity.this, "tour/handleURL", uri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDialog(false);
                        }
                    });
                } else {
                    // Each failure calls requestImData again with a new sender until the count
                    // reaches DdtConst.COUNT_REQUEST_IM. With a limit of 3, for example, the first
                    // request and two retries run, and the third failure resets the count and
                    // shows the toast.
                    countRequestIm++;
                    if (countRequestIm < DdtConst.COUNT_REQUEST_IM) {
                        requestImData();
                        DdtLogUtil.e("请求IM次数：" + countRequestIm);
                    } else {
                        countRequestIm = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshDialog(false);
                                // On failure data carries the error text; when it is null a fixed
                                // retry prompt is shown.
                                if (data != null) {
                                    AndroidUtil.showToast(mContext, data.toString());
                                } else {
                                    AndroidUtil.showToast(mContext, "分配客服失败，请重试~");
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * 负责底部TabBar的初始化
     */
    private void initTabHost() {
        // The chat SDK is initialised before CTChatListFragment is added as the message-center
        // tab.
        ChatUtil.initChatSDK(CtripBaseApplication.getInstance());
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost tags each tab's fragment with its tab id, which onActivityResult relies
        // on to find the home fragment by TAB_HOME.
        tabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_HOME);
        homeIndicatorView = new TabIndicatorView(this);
        homeIndicatorView.setTabName(TAB_HOME);
        homeIndicatorView.setIconfont(TAB_HOME);
        // Home starts in its selected look because it is the first tab added.
        homeIndicatorView.setDefulat(true);
        tabSpec.setIndicator(homeIndicatorView);
        tabHost.addTab(tabSpec, LocalHomeFragment.class, null);  //首页
        tabSpec = tabHost.newTabSpec(TAB_MSG);
        msgIndicatorView = new TabIndicatorView(this);
        msgIndicatorView.setTabName(TAB_MSG);
        msgIndicatorView.setIconfont(TAB_MSG);
        msgIndicatorView.setMsgTipShow(false);
        tabSpec.setIndicator(msgIndicatorView);
        tabHost.addTab(tabSpec, CTChatListFragment.class, null);  //消息中心
        tabSpec = tabHost.newTabSpec(TAB_ORDER);
        orderIndicatorView = new TabIndicatorView(this);
        orderIndicatorView.setTabName(TAB_ORDER);
        orderIndicatorView.setIconfont(TAB_ORDER);
        tabSpec.setIndicator(orderIndicatorView);
        tabHost.addTab(tabSpec, LocalOrderFragment.class, null);   //我的订单
        // Set after the tabs are added, so adding the first tab does not call onTabChanged while
        // the indicator fields are still being set up.
        tabHost.setOnTabChangedListener(this);
    }

    //显示消息中心未读消息小红点
    public void setMsgTabTipShow(boolean showTip) {
        // Public so hosted fragments can drive the same unread dot that onResume updates.
        msgIndicatorView.setMsgTipShow(showTip);
    }


    @Override
    public void onTabChanged(String tabId) {
        // All three indicators are cleared, then only the matching one is highlighted.
        homeIndicatorView.setTabSelected(false);
        msgIndicatorView.setTabSelected(false);
        orderIndicatorView.setTabSelected(false);
        if (TAB_HOME.equals(tabId)) {
            homeIndicatorView.setTabSelected(true);
            // Returning to home creates a new floating button after the usual delay; the other
            // tabs dismiss the current one.
            initConsultButton();//浮动客服按钮
        } else if (TAB_MSG.equals(tabId)) {
            msgIndicatorView.setTabSelected(true);
            if (consultPopupWindow != null) {
                consultPopupWindow.dismiss();
            }
        } else if (TAB_ORDER.equals(tabId)) {
            orderIndicatorView.setTabSelected(true);
            if (consultPopupWindow != null) {
                consultPopupWindow.dismiss();
            }
        }
    }


    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed: on another tab it switches to home, and on home it goes
        // through the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.equals(tabHost.getCurrentTabTag(), TAB_HOME)) {
                tabHost.setCurrentTabByTag(TAB_HOME);
            } else {
                //取消界面动画
                getWindow().getDecorView().clearAnimation();
                toastTwiceToExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
     * 两次退出
     */
    public void toastTwiceToExit() {
        // The last press time lives in StaticData. For example, presses 1500 ms apart exit, while
        // presses 2500 ms apart show the toast again and restart the two-second window.
        if (System.currentTimeMillis() - StaticData.getExitTime() > 2 * 1000) {
            AndroidUtil.showToast(getApplicationContext(), "再按一次退出携程当地通");
            StaticData.setExitTime(System.currentTimeMillis());
        } else {
            // Image cache, logging environment, cached server IPs, temp files and databases are
            // released before all activities are finished and System.exit(0) ends the process.
            ImageLoader.getInstance().clearMemoryCache();
            CtripActionLogUtil.freeUBTEnv();

            CtripBaseApplication.getInstance().isHomeCreated = false;
            CtripBaseApplication.getInstance().isHomeAlive = false;

            BusinessController.setAttribute(CacheKeyEnum.ip,"");
            BusinessController.setAttribute(CacheKeyEnum.ipForPayment,"");
            FileUtil.deleteTmpFile();
            DbManage.closeAllDB(); // 关闭所有的数据库
            CtripBaseApplication.resetBootTimestamp();
            CtripBaseApplication.getInstance().killAllActivity();// 关闭所有Acitivy
            System.exit(0);  // 关闭app
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DdtLogUtil.e("MainActivity执行onActivityResult");
        // Both cases need a non-null result Intent, so a login that returns no data does not
        // continue to the chat.
        if (data != null) {
            switch (requestCode) {
                case DdtConst.OPEN_MAP_REQUEST_CODE:   //回调首页查询条件
                    android.support.v4.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
                    // A null result or a fragment of another type is ignored.
                    Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(TAB_HOME);
                    if (fragmentByTag instanceof LocalHomeFragment) {
                        LocalHomeFragment localHomeFragment = (LocalHomeFragment) fragmentByTag;
                        localHomeFragment.setDataFromMap(data);
                    }
                    break;
                // 300 is the request code the floating button passes to goLogin; after a
                // successful login the button's action is run again.
                case 300:   //登录回调
                    if (CtripLoginManager.isMemberLogin()) {
                        if (!TextUtils.isEmpty(ProcessorUID)) {
                            String url = "ctrip://wireless/tour_chat?";
                            Uri uri = Uri.parse(url + "uid=" + ProcessorUID);
                            Bus.callData(MainActivity.this, "tour/handleURL", uri);
                        } else {
                            refreshDialog(true);
                            requestImData();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (consultPopupWindow != null) {
                consultPopupWindow.dismiss();
            }
            if (guidePopupWindow != null) {
                guidePopupWindow.dismiss();
            }
            // Destroying this activity also kills the whole process, after both popups are
            // dismissed.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateIPList() {
        // Asks the server for mobile configuration; onCreate calls this each time the activity is
        // created.
        CtripMobileConfigV2Manager.sendGetMobileConfigs(null, true);
    }
}
