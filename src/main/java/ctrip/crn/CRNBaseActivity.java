/*
 * Hosts one React Native page, described by a CRNURL read from the intent extra "ComponentName".
 * onCreate shows an initial loading view and then asks CRNReactCacheManager for a
 * ReactInstanceManager; its callback builds a fresh ReactRootView, hooks load detection and starts
 * the module. Activity lifecycle, back and activity-result calls are forwarded to the instance
 * manager. Appear, disappear and release events are emitted to JS, and the cached instance's
 * retain count is balanced across reloads and onDestroy. The activity also serves plugins: contact
 * picking behind a permission check, screenshots over the event bus, and a configurable loading
 * overlay, plus a floating debug menu outside production.
 */
package ctrip.crn;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CRNLoadScriptExceptionHandler;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.iconfont.IconFontView;
import ctrip.android.view.view.CtripFloatDebugView;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.R;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.coreplugin.CRNLoadingPlugin;
import ctrip.crn.coreplugin.CRNURLPlugin;
import ctrip.crn.event.CaptureScreenEvent;
import ctrip.crn.event.ScreenShotEvent;
import ctrip.crn.log.CRNLogUtil;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.manager.CRNReactCacheManager;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import org.greenrobot.eventbus.Subscribe;

public class CRNBaseActivity extends CtripBaseActivityV2 implements DefaultHardwareBackBtnHandler, ReactRootView.OnReactRootViewDisplayCallback {
    private CtripLoadingLayout mCtripLoadingLayout;
    /**
     * Counts handler ticks of 1000 ms. The first message is sent at once, so the count runs 0 to 5
     * and the loading view is hidden about 5 seconds after it was shown, unless the page displays
     * earlier.
     */
    private static final int MAX_LOADING_TIME = 5;
    /**
     * These three event names are emitted to JS from onResume, onPause and onDestroy respectively.
     */
    private static final String kContainerViewDidAppearMessageName = "containerViewDidAppear";
    private static final String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
    private static final String kContainerViewReleaseMessageName = "containerViewDidReleased";
    /**
     * Set to RESUMED in onResume and back to BEFORE_RESUME in onPause; startReactReader reads it
     * to decide whether a late-arriving instance must be resumed at once.
     */
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;
    private int mLoadingTime = 0;
    /**
     * Set only when a UI_HIDDEN trim is handled and cleared in onResume, so a foreground message
     * is sent only after a background message was.
     */
    private boolean mBackground = false;
    /**
     * Reset to false at each load in setupInitLoading and set true once the first view hierarchy
     * update finishes; isJSLoaded exposes it.
     */
    private boolean isLoaded;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: the counter goes 0→1 at once, then +1 each second; on the tick where it reads
            // 5 it is reset and the view hidden, ending the loop because no new message is queued.
            if (msg.what == 0) {
                if (mLoadingTime >= MAX_LOADING_TIME) {
                    mLoadingTime = 0;
                    hideIntialLoadingView();
                } else {
                    mLoadingTime++;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * The script may fail off the UI thread, so showError, which toasts and finishes, is posted to
     * the UI thread; the RESUMED flag passed to statistics records whether the page was in front.
     */
    private CRNLoadScriptExceptionHandler mLoadScriptExceptionHandler = new CRNLoadScriptExceptionHandler() {
        @Override
        public void handleLoadScriptException(Exception e) {
            CRNHelp.uploadRNErrorStatistic(e, crnURL, "loadJSBundle", mLifecycleState == LifecycleState.RESUMED);
            LogUtil.e("CRN ERROR", e);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            });
        }
    };

	/* 功能相关的View */

    //标题栏
    private View titleView;
    private IconFontView backView;
    //react相关
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private View mLoadingView;


    //类关键变量
    private CRNURL crnURL;
    /**
     * Request code for the overlay-permission settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;
    private static final int REQUEST_CONTACT = 1000;
    /**
     * Saved by doGetContact and copied into the OnChooseContactEvent so the plugin can match the
     * picker result to its request.
     */
    private String requestContactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rn_activity_common);
        mBackground = false;
        registerComponentCallbacks(this);
        CtripEventBus.register(this);

        mLoadingView = findViewById(R.id.rnLoadingSlogan);
        titleView = findViewById(R.id.rnTitleview);
        backView = (IconFontView) findViewById(R.id.left_btn_back_arrow);
        mCtripLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);
        mCtripLoadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        crnURL = (CRNURL) getIntent().getSerializableExtra("ComponentName");
        if (crnURL != null) {
            // 在外面先安装
            H5InstallManager.installPackagesForCRNURLIfNeed(this, crnURL);
            crnURL.readUnbundleFlagIfNeed();
            CRNLogUtil.logCRNMetrics(crnURL.getModuleName(), "o_crn_start_load", 0, null);
        }
        // A missing URL ends the page through showError; returning keeps the styling, debug menu
        // and React setup from running without one.
        if (crnURL == null) {
            showError();
            return;
        }
        H5Global.globalVisiableCRNViewURL = crnURL.getUrl();
        if (crnURL.needShowWhiteNavBar()) {
            titleView.setBackgroundColor(0xffffffff);
            backView.setTextColor(getResources().getColor(R.color.main_blue));
        }

        if (!crnURL.needHideDefaultLoading()) {
            showInitialLoadingView();
        } else {
            hideIntialLoadingView();
        }

        // The same condition gates the overlay request and the toast in onActivityResult.
        if (!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) {
            addMenuEntry();
        }

        initReactNative();
        requestSystemAlertWindow();
        setDragBackEnable(true);

    }
    /* loading显示*/

    private void showInitialLoadingView() {
        // While the initial loading view shows, the title back arrow finishes the activity
        // directly instead of passing the press to React.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNBaseActivity.this.finishCurrentActivity();
            }
        });

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        showLoading(false);
        // Starts the timeout loop in mHandler with the counter as left by earlier ticks.
        mHandler.sendEmptyMessage(0);
    }

    private void hideIntialLoadingView() {
        if (titleView != null)
            titleView.setVisibility(View.GONE);
        hideLoading();
        // Dropping any queued tick stops the timeout loop, so a stale tick cannot fire after the
        // page has displayed.
        mHandler.removeMessages(0);
    }

    private void requestSystemAlertWindow() {
        if ((!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this)) {
            // Opens the system overlay-permission page for this package; onActivityResult shows a
            // toast if it is still not granted on return.
            Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(serviceIntent, REQUEST_CODE);
        }
    }

    /* 开发者模式添加菜单 */
    private void addMenuEntry() {
        ViewGroup parent = (ViewGroup) getWindow().findViewById(android.R.id.content);
        CtripFloatDebugView debugView = new CtripFloatDebugView(this, R.drawable.common_sym_keyboard_x);
        debugView.setImageBounds(DeviceInfoUtil.getPixelFromDip(40), DeviceInfoUtil.getPixelFromDip(30));
        debugView.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
            @Override
            public void onOpen() {
                showToolsMenu();
            }
        });
        // Added as the last child of the content root so it draws above the page layout.
        parent.addView(debugView, parent.getChildCount());
    }

    private void showToolsMenu() {
        boolean isAppEntryUrl = SharePrefrencesUtil.getBoolean("crn_is_app_entry", false);
        String appEntryUrl = SharePrefrencesUtil.getString("crn_private_url", "");
        // The entry counts as enabled only when the flag is set and a URL is stored;
        // clickOnSetAppEntry uses the same test.
        boolean appEntryEnabled = isAppEntryUrl && !StringUtil.isEmpty(appEntryUrl);
        String entryItemText = appEntryEnabled ? "恢复正常App入口" : "设置此页面为App入口";
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(
                new String[]{entryItemText, "页面信息", "返回"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Indexes follow the item array: 0 toggles the app entry, 1 page info, 2
                        // finishes the activity.
                        if (i == 0) {
                            clickOnSetAppEntry();
                        } else if (i == 1) {
                            clickOnPageInfo();
                        } else if (i == 2) {
                            clickOnBack();
                        }
                    }
                }
        ).create();
        dialog.show();
    }

    private void clickOnSetAppEntry() {
        boolean isAppEntry = SharePrefrencesUtil.getBoolean("crn_is_app_entry", false);
        String appEntryUrl = SharePrefrencesUtil.getString("crn_private_url", "");
        boolean appEntryEnabled = isAppEntry && !StringUtil.isEmpty(appEntryUrl);
        // Toggle: when enabled, URL and flag are cleared; otherwise this page's URL is stored and
        // the flag set. Example: flag true with an empty URL counts as disabled, so the current
        // URL is saved and the flag stays true.
        SharePrefrencesUtil.putString("crn_private_url", appEntryEnabled ? "" : crnURL.getUrl());
        SharePrefrencesUtil.putBoolean("crn_is_app_entry", appEntryEnabled ? false : true);
    }

    private void clickOnPageInfo() {
    }

    private void clickOnBack() {
        this.finish();
    }

    /* react-native  */
    private void initReactNative() {

        boolean canDebug = CRNHelp.isCRNCanDebug(this.crnURL, this);
        // The slogan view stays up during each load and is hidden in reactRootViewPageDisplay.
        setLoadingSloganVisibility(View.VISIBLE);
        // The callback may arrive after onResume has already run. Each success raises the cached
        // instance's retain count, which the next successful load or onDestroy lowers again. setupInitLoading must run before
        // startReactReader so the layout listener is in place before the root view is attached.
        CRNReactCacheManager.getReactInstance(getApplication(), this.crnURL, canDebug, mLoadScriptExceptionHandler, new CRNReactCacheManager.InitReactNativeCallBack() {
            @Override
            public void complete(ReactInstanceManager reactInstanceManager, boolean isSuccess) {
                // The new instance is retained before the old one is released, so if the cache
                // returns the same manager its count does not dip in between; the old root view is
                // unmounted before it is replaced.
                if (reactInstanceManager != null && isSuccess) {
                    CRNReactCacheManager.increaseCachedReactInstanceRetainCount(reactInstanceManager);
                    if (mReactRootView != null) {
                        mReactRootView.unmountReactApplication();
                    }
                    if (mReactInstanceManager != null) {
                        CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
                    }
                    mReactInstanceManager = reactInstanceManager;
                    mReactRootView = new ReactRootView(CRNBaseActivity.this);
                    mReactRootView.setReactRootViewDisplayCallback(CRNBaseActivity.this);
                    setupInitLoading();
                    // 启动
                    startReactReader();
                } else {
                    // A null manager or failed load ends the page through showError.
                    showError();
                }
            }
        });
    }

    private void setLoadingSloganVisibility(int status) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(status);
        }
    }

    /* 作为宿主的插件 */

    private PermissionResultListener permissionResultListener = null;

    /**
     * Only one listener is held; each call replaces the previous one, and results reach it after
     * the superclass handling.
     */
    public void setPermissionResultListener(PermissionResultListener permissionListener) {
        this.permissionResultListener = permissionListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestPermissions(String requestPermission) {
        final String[] requestPermissions = new String[]{requestPermission};
        PermissionsDispatcher.checkPermissions(this, 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                // 操作系统的回调
                for (String requestForPermission : permissions) {
                    // Only a granted READ_CONTACTS permission opens the contact picker; other
                    // granted permissions are ignored.
                    if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(requestForPermission)) {
                        gotoContacts();
                    }
                }
            }

            // On denial or error nothing runs, so no OnChooseContactEvent is posted and the plugin
            // gets no answer for that request.
            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
                // 第一次请求、该权限被拒绝、弹窗
                if (permissions != null && permissions.length > 0) {
                    // Asks the system again for the permissions named in the rationale callback,
                    // keeping its request code.
                    PermissionsDispatcher.requestPermissions(CRNBaseActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMessage, String... permissions) {

            }
        }, false, requestPermissions);
    }

    private void requestContanct() {
        requestPermissions(Manifest.permission.READ_CONTACTS);
    }

    private void gotoContacts() {
        // Picks one phone entry; the chosen row comes back as data.getData() in onActivityResult
        // under REQUEST_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    private void setupInitLoading() {
        isLoaded = false;
        if (mReactRootView == null || mReactInstanceManager == null) {
            LogUtil.e("error when setupInitLoading");
            return;
        }
        // Fires on each layout until the React context exists; it then installs a debug listener
        // that marks isLoaded on the first finished hierarchy update and removes itself. After
        // that the layout listener removes itself, so the hook runs once per root view.
        mReactRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mReactInstanceManager.getCurrentReactContext() != null) {
                    final UIManagerModule manager = mReactInstanceManager.getCurrentReactContext().getCatalystInstance()
                            .getNativeModule(UIManagerModule.class);
                    manager.setViewHierarchyUpdateDebugListener(new NotThreadSafeViewHierarchyUpdateDebugListener() {

                        @Override
                        public void onViewHierarchyUpdateEnqueued() {
                        }

                        @Override
                        public void onViewHierarchyUpdateFinished() {
                            isLoaded = true;
                            manager.setViewHierarchyUpdateDebugListener(null);
                        }
                    });
                    mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void startReactReader() {
        if (mReactRootView == null || mReactInstanceManager == null) {
            LogUtil.e("error when startReactReader");
            return;
        }

        FrameLayout rnFrameLayout = (FrameLayout) findViewById(R.id.rnRootContainer);
        // Clearing the container first ensures only the current root view is attached after a
        // reload.
        rnFrameLayout.removeAllViews();
        rnFrameLayout.addView(mReactRootView);
        mReactRootView.startReactApplication(mReactInstanceManager, crnURL.getModuleName(), getLaunchOptions());
        // If onResume already ran while the manager was still null, it skipped onHostResume, so
        // the manager is resumed here instead.
        if (mLifecycleState == LifecycleState.RESUMED && mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }


    public void reload() {
        initReactNative();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //路由会走到这里
        super.onNewIntent(intent);
        // Reloading replaces the current root view and instance through the initReactNative
        // callback.
        crnURL = (CRNURL) getIntent().getSerializableExtra("ComponentName");
        reload();
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    public Bundle getLaunchOptions() {
        // These become the initial properties of the started module: the URL query as a nested
        // Bundle, the full URL and the raw initParams string.
        Bundle bundle = new Bundle();
        bundle.putBundle("urlQuery", ReactNativeJson.bundleFromMap(getCrnURL().getUrlQuery()));
        bundle.putString("url", getCrnURL().getUrl());
        bundle.putString("initialProperties", getCrnURL().initParams);
        return bundle;
    }

    public CRNURL getCrnURL() {
        return crnURL;
    }

    private long mActionMills = 0L;

    @Override
    public void onTrimMemory(int level) {
        // Throttles to one handled call per 300 ms, for any level. Example: a call at t=1000 is
        // handled, one at t=1200 ignored and one at t=1300 handled. A non-UI_HIDDEN call also
        // restarts the window.
        if (System.currentTimeMillis() - mActionMills >= 300) {
            mActionMills = System.currentTimeMillis();
            if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                // 切换到后台 发送消息
                mBackground = true;
                CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, true);
            }
        }
    }

    @Subscribe
    public void onEvent(CaptureScreenEvent event) {
        // Events without a callback id are dropped; the reply carries the same id and function so
        // the requester can match it.
        if (event == null || TextUtils.isEmpty(event.mCallbackId)) {
            return;
        }

        ScreenShotEvent screenSHot = new ScreenShotEvent();
        screenSHot.mCallbackId = event.mCallbackId;
        screenSHot.mImageData = CRNHelp.captureScreenShot(this);
        screenSHot.mFunction = event.mFunction;
        CtripEventBus.post(screenSHot);
    }


    /*-----------------------------------生命周期方法------------------------------------*/

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving RESUMED here stops startReactReader from resuming an instance that arrives while
        // the page is paused.
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
            emitMessageToJS(kContainerViewDidDisappearMessageName, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent only if the background message was sent earlier.
        if (mBackground) {
            // 切换到前台 发送消息
            mBackground = false;
            CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, false);
        }

        mLifecycleState = LifecycleState.RESUMED;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
            emitMessageToJS(kContainerViewDidAppearMessageName, null);
        }

        CtripEventBus.post(new CRNURLPlugin.ToggleUrlCallbackEvent());
    }

    @Override
    protected void onDestroy() {
        // The root view is detached and unmounted inside a catch-all so a failure there still lets
        // the release event and retain-count decrement run.
        super.onDestroy();
        mBackground = false;
        unregisterComponentCallbacks(this);
        CtripEventBus.unregister(this);
        if (mReactRootView != null) {
            try {
                ViewParent vp = mReactRootView.getParent();
                if (vp != null) {
                    ((ViewGroup) vp).removeView(mReactRootView);
                }
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        emitMessageToJS(kContainerViewReleaseMessageName, null);
        CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request in non-production or logging builds shows the toast, and only
        // when permission is still missing.
        if ((!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) && requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.request_system_alert_window, Toast.LENGTH_SHORT).show();
            }
        }
        // Every result, including the contact pick, is also passed to React Native.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CONTACT) {
            CRNAddressBookPlugin.OnChooseContactEvent chooseContactEvent = new CRNAddressBookPlugin.OnChooseContactEvent();
            if (data != null) {
                chooseContactEvent.contactUri = data.getData();
            }
            // The event is always posted for the contact request; success is true only for
            // RESULT_OK, and contactUri stays unset when no data is returned.
            chooseContactEvent.success = resultCode == android.app.Activity.RESULT_OK;
            chooseContactEvent.id = requestContactId;
            CtripEventBus.post(chooseContactEvent);
        }
    }

    private void emitMessageToJS(String msg, WritableNativeMap body) {
        // Emitting requires a manager and a non-null name; a null body sends the event without
        // payload.
        if (mReactInstanceManager != null && msg != null) {
            mReactInstanceManager.getCatalystInstance()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(msg, body);
        }
    }

	/*-----------------------------------------react-native插件---------------------------------------*/

    public void doGetContact(String requestId) {
        // The id is stored before the asynchronous permission and picker flow so the final event
        // can carry it.
        this.requestContactId = requestId;
        requestContanct();
    }

    /* 是react的页面需要实现 */
    @Override
    public void reactRootViewPageDisplay() {
        // The first display hides the title, loading overlay and timeout loop before the 5-second
        // limit, and the slogan view with them.
        hideIntialLoadingView();
        setLoadingSloganVisibility(View.GONE);
    }

    /* react 的事件分发 */
    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not handle back, falling through to the default
        // activity behaviour.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through back(); other keys keep default
        // handling.
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {//返回上一个页面不销毁
            back();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void back() {
        getWindow().getDecorView().clearAnimation();
        // With a manager, JS gets the first chance to handle back and falls back to
        // invokeDefaultOnBackPressed; without one, for example while still loading, the default
        // back runs.
        if (null != mReactInstanceManager) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults);
    }

    // 自定义loading
    public void showLoading(boolean needBack) {
        mCtripLoadingLayout.setVisibility(View.VISIBLE);
        mCtripLoadingLayout.showProcess(needBack);
    }

    public void showLoading(CRNLoadingPlugin.LoadingParams loadingParams) {
        if (!StringUtil.isEmpty(loadingParams.tips)) {
            mCtripLoadingLayout.setTipsDescript(loadingParams.tips);
        }

        // Non-positive extOffset falls back to 50 dp. Example: needOffset true and extOffset 0
        // gives 50 dp in pixels; needOffset false gives 0 whatever extOffset is.
        float offset = loadingParams.extOffset <= 0 ? 50 : loadingParams.extOffset;
        int topMargin = loadingParams.needOffset ? DeviceInfoUtil.getPixelFromDip(offset) : 0;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCtripLoadingLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;

        showLoading(loadingParams.needBack);
    }

    public void hideLoading() {
        mCtripLoadingLayout.removeProcess();
        mCtripLoadingLayout.setVisibility(View.GONE);
    }

    public void showError() {
        // Used for a missing URL, a failed instance load and script errors; each ends the page
        // after the toast.
        CommonUtil.showToast("页面加载失败！");
        this.finish();
    }

    public boolean isJSLoaded() {
        return isLoaded;
    }

    public void setDragBackEnable(boolean enabled) {
        // onCreate turns this inherited drag-to-go-back flag on.
        isSlideSwitch = enabled;
    }

}
