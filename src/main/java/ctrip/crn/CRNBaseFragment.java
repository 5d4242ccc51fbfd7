/*
 * Hosts a React Native page inside an Android fragment. The URL given to setCRNURL names the
 * module, and onCreateView asks the cache manager for a React instance through a callback. Once an
 * instance loads, the root view is attached and the module is started with launch options built
 * from the URL. Resume, pause and destroy are forwarded to the instance, along with appear,
 * disappear and release events to JavaScript, while onTrimMemory and onResume report background
 * and foreground switches. Any load failure replaces the content with a logo image and notifies
 * the error callback, and EventBus events drive a permission-gated contact picker and a screenshot
 * capture.
 */
package ctrip.crn;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CRNLoadScriptExceptionHandler;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.init.CRNInitManager;
import ctrip.business.R;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.event.CaptureScreenEvent;
import ctrip.crn.event.ScreenShotEvent;
import ctrip.crn.log.CRNLogUtil;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.manager.CRNReactCacheManager;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CRNBaseFragment extends CtripBaseFragmentV2
        implements CRNLoadScriptExceptionHandler, DefaultHardwareBackBtnHandler, ComponentCallbacks2 {
    /**
     * Null until setCRNURL gets a non-empty string; onCreateView shows the error view if it is
     * still null, so setCRNURL must be called before the view is created.
     */
    private CRNURL mCRNURL;
    /**
     * Instance returned by the cache manager; this fragment raises its retain count on load and
     * lowers it in onDestroy.
     */
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Container returned as the fragment's view; it holds either the React root view or the error
     * logo.
     */
    private FrameLayout mLayout;
    /**
     * Set when onTrimMemory sees the UI hidden and cleared on the next resume, so each background
     * switch produces one foreground message.
     */
    private boolean mBackground;
    /**
     * Last host state seen, so an instance that finishes loading after onResume still receives
     * onHostResume.
     */
    private LifecycleState mLifecycleState;
    /**
     * Time of the last accepted onTrimMemory call, used to drop repeats within 300 ms.
     */
    private long mActionMills;

    /**
     * Runs CRN preparation when the fragment is constructed; the log lines only record whether the
     * bundle was already loaded.
     */
    public CRNBaseFragment() {
        this.mActionMills = 0;
        LogUtil.e("crn-hot", "fixed crn bundle load");
        CRNInitManager.doCRNPrepare();
        if (CRNInitManager.isCRNBundleOpted()) {
            LogUtil.e("crn-hot", "already load crn bundle");
        } else {
            LogUtil.e("crn-hot", "didn't load crn bundle");
        }
    }

    /**
     * Event names sent to JavaScript through the device event emitter on resume, pause and
     * destroy.
     */
    private static final String kContainerViewDidAppearMessageName = "containerViewDidAppear";
    private static final String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
    private static final String kContainerViewReleaseMessageName = "containerViewDidReleased";

    /**
     * A null or empty string leaves any earlier URL in place.
     */
    public void setCRNURL(String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            mCRNURL = new CRNURL(urlString);
        }
    }

    /**
     * Run by brokeError after the error view has been shown.
     */
    private OnErrorBrokeCallback mBrokeCallback;

    public void setErrorBrokeCallback(OnErrorBrokeCallback callback) {
        mBrokeCallback = callback;
    }

    public interface OnErrorBrokeCallback {
        void onErrorBrokeCallback();
    }

    /**
     * Invoked when the React root view reports that its page has been displayed.
     */
    private OnReactViewDisplayCallback mDisplayCallback;

    public void setReactViewDisplayCallback(OnReactViewDisplayCallback callback) {
        mDisplayCallback = callback;
    }

    public interface OnReactViewDisplayCallback {
        void onReactViewDisplay();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // These registrations are undone in onDestroyView, so events and component callbacks
        // arrive only while the view exists.
        CtripEventBus.register(this);
        mBackground = false;
        getActivity().registerComponentCallbacks(this);
        mLayout = new FrameLayout(getActivity());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCRNURL == null) {
            brokeError();
        } else {
            // 预安装新生包，如果需要的话
            H5InstallManager.installPackagesForCRNURLIfNeed(getActivity(), mCRNURL);
            // 读取unbundle标记
            mCRNURL.readUnbundleFlagIfNeed();

            CRNLogUtil.logCRNMetrics(mCRNURL.getModuleName(), "o_crn_start_load", 0, null);
            mReactRootView = new ReactRootView(getActivity());
            boolean canDebug = CRNHelp.isCRNCanDebug(mCRNURL, getActivity());
            // The instance arrives through this callback, possibly after onCreateView has
            // returned, which is why onReactInstanceCreated consults mLifecycleState.
            CRNReactCacheManager.getReactInstance(getActivity().getApplication(), mCRNURL, canDebug, this, new CRNReactCacheManager.InitReactNativeCallBack() {
                @Override
                public void complete(ReactInstanceManager reactInstanceManager, boolean loadStatus) {
                    if ((reactInstanceManager != null) && loadStatus) {
                        // The new instance is retained before any previous one is released, so if
                        // the same instance comes back its count never drops in between.
                        CRNReactCacheManager.increaseCachedReactInstanceRetainCount(reactInstanceManager);
                        if (mReactInstanceManager != null) {
                            CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
                        }
                        mReactInstanceManager = reactInstanceManager;
                        onReactInstanceCreated(mReactInstanceManager);
                    } else {
                        // A null instance or a failed load shows the error view.
                        brokeError();
                    }
                }
            });
            // Set on the root view now, before onReactInstanceCreated adds it to the layout.
            mReactRootView.setReactRootViewDisplayCallback(new ReactRootView.OnReactRootViewDisplayCallback() {
                @Override
                public void reactRootViewPageDisplay() {
                    if (mDisplayCallback != null) {
                        mDisplayCallback.onReactViewDisplay();
                    }
                }
            });
        }
        return mLayout;
    }

    /**
     * Does nothing if the root view or the manager is missing; otherwise it attaches the root view
     * and starts the JavaScript module.
     */
    private void onReactInstanceCreated(final ReactInstanceManager manager) {
        if (mReactRootView == null || manager == null) {
            return;
        }
        // If onResume ran before the instance loaded, the host is resumed here; otherwise onResume
        // does it later.
        if (mLifecycleState == LifecycleState.RESUMED) {
            manager.onHostResume(getActivity(), this);
        }
        // On the first layout pass with a live React context, it installs a UI manager listener
        // that removes itself after the first view hierarchy update finishes, and then removes
        // this layout listener. While the context is null, the listener stays and retries on the
        // next pass.
        mReactRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (manager.getCurrentReactContext() != null) {
                    final UIManagerModule managerModule = manager.getCurrentReactContext().getCatalystInstance().getNativeModule(UIManagerModule.class);
                    managerModule.setViewHierarchyUpdateDebugListener(new NotThreadSafeViewHierarchyUpdateDebugListener() {
                        @Override
                        public void onViewHierarchyUpdateEnqueued() {

                        }

                        @Override
                        public void onViewHierarchyUpdateFinished() {
                            managerModule.setViewHierarchyUpdateDebugListener(null);
                        }
                    });

                    mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Clears whatever the container held before, such as the error logo, before adding the
        // root view.
        mLayout.removeAllViews();
        mLayout.addView(mReactRootView);
        mReactRootView.startReactApplication(manager, mCRNURL.getModuleName(), getLaunchOptions());
    }

    /**
     * Launch props are "urlQuery" (the URL's query map as a Bundle), "url" (the full URL string)
     * and "initialProperties" (the URL's initParams string).
     */
    private Bundle getLaunchOptions() {
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("urlQuery", ReactNativeJson.bundleFromMap(mCRNURL.getUrlQuery()));
        launchOptions.putString("url", mCRNURL.getUrl());
        launchOptions.putString("initialProperties", mCRNURL.initParams);
        return launchOptions;
    }

    /**
     * 前台切后台的处理
     */
    @Override
    public void onTrimMemory(int level) {
        // Calls less than 300 ms after the last accepted one are dropped. For example, with calls
        // at 1000 and 1200 ms only the first counts, while a call at 1300 ms is accepted and moves
        // the mark.
        if ((System.currentTimeMillis() - mActionMills) >= 300) {
            mActionMills = System.currentTimeMillis();
        } else {
            return;
        }

        // Only TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded; other levels are ignored once
        // past the debounce.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mBackground = true;
            CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理后台切前台
        if (mBackground) {
            mBackground = false;
            CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, false);
        }
        // Recorded even when no instance exists yet, so a late load can still resume the host in
        // onReactInstanceCreated.
        mLifecycleState = LifecycleState.RESUMED;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
            emitMessageToJS(kContainerViewDidAppearMessageName, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // BEFORE_RESUME makes an instance that loads later skip onHostResume until the next
        // onResume.
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
            emitMessageToJS(kContainerViewDidDisappearMessageName, null);
        }
    }

    /**
     * Runs on the main thread and stores the requesting id so onActivityResult can attach it to
     * the chosen contact.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CRNAddressBookPlugin.DoChooseContactEvent event) {
        if (event != null) {
            this.mRequestContactId = event.id;
            requestContanct();
        }
    }

    /**
     * Events without a callback id are ignored; the screenshot is posted back as a ScreenShotEvent
     * carrying the same callback id and function.
     */
    @Subscribe
    public void onEvent(CaptureScreenEvent event) {
        if (event != null && !TextUtils.isEmpty(event.mCallbackId)) {
            ScreenShotEvent screenEvent = new ScreenShotEvent();
            screenEvent.mCallbackId = event.mCallbackId;
            screenEvent.mImageData = CRNHelp.captureScreenShot(getActivity());
            screenEvent.mFunction = event.mFunction;
            CtripEventBus.post(screenEvent);
        }
    }

    /**
     * Id of the latest contact request; a newer request overwrites it before an earlier picker
     * result returns.
     */
    private String mRequestContactId;
    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CONTACT = 1000;

    private void requestContanct() {
        requestPermissions(Manifest.permission.READ_CONTACTS);
    }

    private void gotoContacts() {
        // Opens a picker for a phone contact item; the result returns through onActivityResult
        // with REQUEST_CONTACT.
        Intent getContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContactIntent.setType("vnd.android.cursor.item/phone_v2");
        startActivityForResult(getContactIntent, REQUEST_CONTACT);
    }

    /**
     * Checks the single permission with request code 1. Only a grant that includes READ_CONTACTS,
     * compared case-insensitively, opens the picker; denial and error do nothing, so no result
     * event is posted then.
     */
    private void requestPermissions(String permission) {
        String permisssions[] = {permission};
        PermissionsDispatcher.checkPermissions(getActivity(), 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... grantedPermissions) {
                for (String name : grantedPermissions) {
                    if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(name)) {
                        gotoContacts();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... deniedPermissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isPositive, String... permissions) {
                // When a rationale is due, the same permissions are requested again under the same
                // code, provided the list is non-empty.
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(getActivity(), requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorHint, String... permissions) {
            }
        }, false, permisssions);
    }

    /**
     * 向js发送具体消息，比如页面发生生命周期变化时，是否显示或者消失等
     *
     * @param messageName 消息名
     * @param info        消息携带的参数信息
     */
    private void emitMessageToJS(String messageName, WritableNativeMap info) {
        // Does nothing when no instance has loaded or the name is empty; info may be null and is
        // passed to the emitter as given.
        if (mReactInstanceManager != null && !TextUtils.isEmpty(messageName)) {
            DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = mReactInstanceManager.getCatalystInstance().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            jsModule.emit(messageName, info);
        }
    }

    /**
     * Replaces the layout's content with a white background and a centered logo, then notifies the
     * error callback, both run through ThreadUtils.runOnUiThread. If mLayout is null, only the
     * callback runs.
     */
    private void brokeError() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLayout != null) {
                    mLayout.removeAllViews();
                    mLayout.setBackgroundColor(Color.WHITE);
                    ImageView logo = new ImageView(getActivity());
                    logo.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Drawable drawable = getResources().getDrawable(R.drawable.common_slogan_ctip);
                    logo.setImageDrawable(drawable);
                    mLayout.addView(logo);
                }
                if (mBrokeCallback != null) {
                    mBrokeCallback.onErrorBrokeCallback();
                }
            }
        });
    }

    /**
     * Called when the script fails to load; the exception message, if any, is logged and the error
     * view is shown.
     */
    @Override
    public void handleLoadScriptException(Exception exception) {
        if (exception != null) {
            LogUtil.e("react", ">>>>>>" + exception.getMessage());
        }
        brokeError();
    }

    /**
     * Left empty, so a request from React to fall back to the default back action has no effect
     * here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CtripEventBus.unregister(this);
        mBackground = false;
        getActivity().unregisterComponentCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the root view from its parent and unmounts the application; any Throwable is
        // printed and swallowed so the instance cleanup below still runs.
        if (mReactRootView != null) {
            try {
                ViewParent viewParent = mReactRootView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(mReactRootView);
                }
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
        }

        // The release event is emitted after onHostDestroy while the instance is still referenced,
        // and then this fragment's retain count on it is lowered.
        emitMessageToJS(kContainerViewReleaseMessageName, null);
        CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the React instance first, so its native modules
        // see it as well.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        // For the contact picker, success means RESULT_OK, the contact URI is filled only when
        // data is non-null, and the stored request id is attached before posting.
        if (requestCode == REQUEST_CONTACT) {
            CRNAddressBookPlugin.OnChooseContactEvent dataChangedEvent = new CRNAddressBookPlugin.OnChooseContactEvent();
            if (data != null) {
                dataChangedEvent.contactUri = data.getData();
            }
            dataChangedEvent.success = (resultCode == Activity.RESULT_OK);
            dataChangedEvent.id = mRequestContactId;

            CtripEventBus.post(dataChangedEvent);
        }
    }
}
