/*
 * Startup screen that waits for app initialization, may show an image or video ad, and then opens
 * the home page, the guide page or a deep-link target. onCreate lays out a rotating tip line and a
 * progress bar. The first onResume asks for runtime permissions, reads the ad model and starts a
 * background thread that polls until the database and dex are ready, then decides whether an ad
 * may be shown today. Every later step runs as a message on mHandler on the main thread: the
 * progress animation, showing or downloading the ad, and MSG_NEXT_STEP. MSG_NEXT_STEP waits until
 * the bar has finished and the permission request has returned before nextStep launches the next
 * screen. The countdown, the skip control and video completion or error all end in MSG_NEXT_STEP,
 * while a click on the ad detail opens home directly.
 */
package ctrip.android.view.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.task.TaskController;
import ctrip.android.activity.task.UiHandler;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.base.init.AutoTestConfigManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.business.advs.CtripSplashAdsManager;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.orm.DbManage;
import ctrip.business.other.model.AdURLModel;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the skip container, the detail text and the custom
 * image button all reach onClick, which tells them apart by view id.
 */
public class CtripSplashActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Set by the polling thread in onResume once the database and dex are ready. It ends that
     * thread's 100 ms loop and is never reset, so the ad decision is made once per activity.
     */
    private boolean bStart = false;
    /**
     * Chosen in nextStep: true when the stored splash version differs from the current version,
     * which sends the user to the guide page instead of home. Auto-test config can override it.
     */
    private boolean bShowGreenHand = false;
    /**
     * Makes onResume run permissions, ad model loading and the polling thread only on the first
     * resume. Later resumes take the branch that may quit the process.
     */
    private boolean bIsStarting = false;
    private ImageView mSplashScreenImage ;
    private SurfaceView mSplashScreenVideo;
    /**
     * Shared params object; initKeepActivitiesDiglog sets its margins and uses it to add the text
     * view to the dialog layout.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout mMemoryInfoLayout, mAlertLayout, mActivityLayout;
    private TextView mSkipCount;
    /**
     * Makes initDisImage do its work once, even if it is called again.
     */
    private boolean isShowDis = false;
    /**
     * nextStep launches the next screen only while this is false, and it resets the flag to false
     * on both branches.
     */
    private boolean isFromOutApp = false;
    /**
     * Read from the START_HOME extra in onNewIntent. When true, a later onResume does not quit and
     * startLocate does nothing.
     */
    private boolean isStartHome = false;
    /**
     * Incoming push or deep-link intent, kept whole so nextStep can retarget it to the home class
     * with its data and extras. While it is non-null, showSplashAd shows no ad.
     */
    private Intent startIntent = null;

    private ImageView mHotel, mTrain, mTicket, mTravel, mPlane;
    private ImageView mDefaultPlane;
    private FrameLayout mRootLoading;
    private LinearLayout mIconsLayout;
    private FrameLayout.LayoutParams mLoadingParams;
    /**
     * Smallest width of the progress bar, 30 dp in pixels. The bar grows from this width to
     * mTotalLoadingLength as progress goes from 0 to 100.
     */
    private int mDefaultLength;
    private AnimationSet mHotelScale, mTrainScale, mTicketScale, mTravelScale;
    /**
     * Milliseconds between MSG_LOADING_APP ticks. accelerateLoading lowers it to 16 so the bar
     * finishes quickly once loading is done.
     */
    private int mRevolutionStepTime = 35;
    /**
     * Percent added per tick. At 0.5 every 35 ms the bar needs 196 ticks, about 6.9 s, to reach
     * 98. accelerateLoading raises the step to 2.
     */
    private double mDistanceStep = 0.5;
    private int mDefaultAnimationTime = 400;
    private int mServiceChangeTime = 2000;
    /**
     * Percent shown right now. It is a double, so the text and the width are truncated to int when
     * drawn.
     */
    private double mShowProgress = 0;
    private int mFinalProgress = 100;
    /**
     * The bar creeps up to just past this value and then holds until accelerateLoading raises it
     * to mFinalProgress. MSG_NEXT_STEP also reads it to tell whether acceleration has already
     * happened.
     */
    private int mStopProgress = 98;
    /**
     * With mBasicProgress 20, the hotel, train, ticket and travel icons pop in at 20, 45, 70 and
     * 95 percent.
     */
    private int mProgressGradient = 25;
    private boolean mHotelShown, mTrainShown, mTicketShown, mTravelShown;
    private int mBasicProgress = 20;
    private TextView mLoadingText, mSplashDetailAd, mSplashService;
    private ImageView mDiyDetailButton;
    private RelativeLayout mSkipContainer;
    /**
     * Grows by one each tip change and is never reset. MSG_CHANGE_SERVICE wraps it with a modulo.
     */
    private int mSplashTipIndex = 0;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog. Only their distinctness
     * matters.
     */
    private static final int ALERT = 1118481;
    private static final int ALERT_MEMORY = 1118482;
    private static final int ALERT_KEEPACTIVITES = 1118483;
    private final static String LAST_SPLASH_AD_SHOW_TIME = "last_splash_ad_show_time";
    /**
     * Extra key under which clickAdUrl passes the ad's action URL to the home activity.
     */
    public final static String SPLASH_AD_DETAIL_URL = "ctrip_splash_ad_detail_url";
    /**
     * Ad chosen by CtripSplashAdsManager in initDisImage. It stays null when dex is not installed
     * or the manager has no ad, and every ad path checks for that first.
     */
    private AdURLModel mAdURLModel;
    /**
     * Message codes for mHandler. Only their distinctness within the switch matters.
     */
    private static final int MSG_SHOW_DISPLAY = 65537;
    private static final int MSG_DOWN_DISPLAY = 65538;
    private static final int MSG_DEFAULT_DISPLAY = 65539;
    private static final int MSG_DEBUG_DISPLAY = 65540;
    private static final int MSG_NEXT_STEP = 65541;
    private static final int MSG_LOADING_APP = 65542;
    private static final int MSG_CHANGE_SERVICE = 65543;
    private static final int MSG_SHOW_DISPLAY_VIDEO = 65553;
    private static final int MSG_DOWN_DISPLAY_VIDEO = 65554;
    /**
     * Taken in the first onResume as "dex not yet installed". metricsStartTime uses it to report
     * the startup time as a first-install metric instead of a cold-start metric.
     */
    private boolean isFirstInstall;
    /**
     * Set on the main thread by permissionFinished, whether or not the user granted anything.
     * MSG_NEXT_STEP re-posts itself every 50 ms until this is true.
     */
    private boolean mPermissionFinished = false;
    private boolean mSplashFinished = false;
    /**
     * Snapshot of isDexInstalled taken in onCreate. It chooses between the animated and the static
     * progress bar, decides whether MSG_NEXT_STEP must first accelerate the bar, and gates the ad
     * in onResume.
     */
    private boolean mBundleLoaded = false;


    /**
     * Built on the thread that creates the activity, the main thread, so each case below may touch
     * views. The background polling thread and the image-loader callbacks reach the UI only by
     * sending messages here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DISPLAY:
                    // An image ad needs the loader set up in initDisImage, which only happens once
                    // dex is installed, so without dex the case only logs. The flow then goes on
                    // through whoever sent MSG_NEXT_STEP.
                    if (!CtripBaseApplication.getInstance().isDexInstalled) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("reason", "dex not installed in MSG_SHOW_DISPLAY");
                        CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                        break;
                    }
                    hideLoadingCover();
                    mSplashScreenVideo.setVisibility(View.GONE);

                    // Disk cache only, so the ad file fetched on an earlier launch is reused
                    // without keeping the bitmap in the memory cache. RGB_565 uses 2 bytes per
                    // pixel instead of 4. A failed load shows the bundled default splash image.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .showImageOnFail(R.drawable.common_ctrip_slashscreen)
                            .cacheOnDisk(true)
                            .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                            .build();

                    // A successful load does not send MSG_NEXT_STEP itself: showAdJump starts the
                    // countdown, whose onFinish moves on. A failed or cancelled load moves on at
                    // once.
                    ImageLoader.getInstance().displayImage(mAdURLModel.imageURL,
                            mSplashScreenImage, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {


                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("reason", "image load failed MSG_SHOW_DISPLAY");
                                    CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                                    LogUtil.d("buge_test", "ctripsplash --> 11");
                                    mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // showAdJump finds and changes views and starts the timer, so
                                    // it is forced onto the main thread whichever thread delivers
                                    // the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAdJump();
                                            hideSlogan();
                                        }
                                    });

                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("reason", "image load cancelled in MSG_SHOW_DISPLAY");
                                    CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                                    LogUtil.d("buge_test", "ctripsplash --> 12");
                                    mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                }
                            }
                    );

                    // Reported as soon as the load is requested, before the image has finished
                    // loading.
                    CtripBaseApplication.getInstance().onFirstSplashShown();
                    break;

                // Reached when the cached image is missing. The file is fetched for a later
                // launch. This launch has already moved on, because showSplashAd returned false.
                case MSG_DOWN_DISPLAY:
                    if (bSplashManager == null) {
                        bSplashManager = new CtripSplashAdsManager();
                    }

                    bSplashManager.loadSplashAdImage(-1, CtripSplashActivity.this.mAdURLModel);

                    break;
                // No ad data: only tells the application that the first splash has been shown.
                case MSG_DEFAULT_DISPLAY:
                    CtripBaseApplication.getInstance().onFirstSplashShown();
                    break;
                case MSG_DEBUG_DISPLAY:
                    break;
                // Two phases. Before dex is loaded, the first arrival only speeds the bar up; the
                // bar's own 100 % branch sends this message again 400 ms later. Once mStopProgress
                // is 100 or the bundle was loaded, the message waits for permissions and then runs
                // nextStep.
                case MSG_NEXT_STEP:
                    // For example, with dex not loaded and mStopProgress still 98, the first
                    // arrival calls accelerateLoading, which sets mStopProgress to 100, so the
                    // next arrival skips this branch.
                    if (!mBundleLoaded && mStopProgress < mFinalProgress) {

                        accelerateLoading();
                    } else {
                        // The permission dialog may still be on screen, so the step re-posts
                        // itself every 50 ms instead of leaving the splash early.
                        if (!mPermissionFinished) {
                            LogUtil.d("buge_test", "ctripsplash --> 13");
                            sendEmptyMessageDelayed(MSG_NEXT_STEP, 50);
                        } else {

                            LogUtil.d("buge_test", "mBundleLoaded == " + mBundleLoaded + "  mStopProgress = " + mStopProgress + "  ");
                            LogUtil.d("SplashActivity", "nextStep");
                            nextStep();
                        }
                    }
                    break;
                // One tick of the bar animation. Progress grows only while it is at or below
                // mStopProgress; otherwise the tick just re-posts and waits.
                case MSG_LOADING_APP:
                    if (mShowProgress <= mStopProgress) {
                        mShowProgress += mDistanceStep;

                        // The width is scaled between the default and full lengths. With full 330
                        // px, default 60 px and 50 % shown: 270 * 50 / 100 + 60 = 195 px.
                        int showLength = (int) ((mTotalLoadingLength - mDefaultLength) * mShowProgress / mFinalProgress + mDefaultLength);
                        mLoadingParams.width = showLength;
                        mRootLoading.setLayoutParams(mLoadingParams);
                        if (mShowProgress < mFinalProgress) {
                            // Checked from the highest threshold down, with else-if, so at most
                            // one icon starts per tick. With the larger accelerated step, icons
                            // passed over in one tick start on the following ticks.
                            if (!mTravelShown && mShowProgress >= mBasicProgress + mProgressGradient * 3) {
                                mTravelShown = true;
                                mTravel.startAnimation(mTravelScale);
                            } else if (!mTicketShown && mShowProgress >= mBasicProgress + mProgressGradient * 2) {
                                mTicketShown = true;
                                mTicket.startAnimation(mTicketScale);
                            } else if (!mTrainShown && mShowProgress >= mBasicProgress + mProgressGradient * 1) {
                                mTrainShown = true;
                                mTrain.startAnimation(mTrainScale);
                            } else if (!mHotelShown && mShowProgress >= mBasicProgress) {
                                mHotelShown = true;
                                mHotel.startAnimation(mHotelScale);
                            }
                            // The percent text fades in once, at 15 %. After that the visibility
                            // check keeps the fade from restarting.
                            if (mLoadingText.getVisibility() == View.GONE && mShowProgress >= 15) {
                                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                                alpha.setDuration(mDefaultAnimationTime);
                                alpha.setFillAfter(true);

                                mLoadingText.setVisibility(View.VISIBLE);
                                mLoadingText.startAnimation(alpha);

                            }
                            mLoadingText.setText(((int) mShowProgress) + "%");
                        } else if (mShowProgress >= mFinalProgress) {
                            RotateAnimation rotate = new RotateAnimation(0, -42,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(mDefaultAnimationTime);
                            rotate.setFillAfter(true);
                            mPlane.startAnimation(rotate);
                            mLoadingText.setText("100%");
                            AlphaAnimation alpha = new AlphaAnimation(1, 0);
                            alpha.setDuration(mDefaultAnimationTime);
                            alpha.setFillAfter(true);
                            mLoadingText.startAnimation(alpha);
                            this.removeMessages(MSG_LOADING_APP);
                            this.removeMessages(MSG_CHANGE_SERVICE);
                            LogUtil.d("buge_test", "ctripsplash --> 14");
                            this.sendEmptyMessageDelayed(MSG_NEXT_STEP, mDefaultAnimationTime);
                            // This break leaves the switch before the re-post below, so the tick
                            // loop ends here.
                            break;
                        }
                    }
                    // Re-posted even while progress is held above mStopProgress, so the loop keeps
                    // polling until accelerateLoading lets it finish.
                    this.sendEmptyMessageDelayed(MSG_LOADING_APP, mRevolutionStepTime);
                    break;
                case MSG_CHANGE_SERVICE:
                    if (mSplashService != null) {
                        // The modulo wraps the index over the tips, so mSplashTips must be
                        // non-empty. Each tip stays for 2000 ms. The loop stops when the message
                        // is removed, which happens at 100 % progress or when the splash is destroyed.
                        int tipIndex = mSplashTipIndex % CtripSplashStatus.mSplashTips.length;
                        String tip = CtripSplashStatus.mSplashTips[tipIndex];
                        mSplashService.setText(tip);
                        mSplashTipIndex++;
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_SERVICE, mServiceChangeTime);
                    }
                     break;
                case MSG_SHOW_DISPLAY_VIDEO:
                    // The video plays on the SurfaceView, so the image view is hidden to keep it
                    // from covering the video area.
                    mSplashScreenImage.setVisibility(View.GONE);
                    playAdVideo(0);
                    break;
                case MSG_DOWN_DISPLAY_VIDEO:
                    // The video is fetched only on Wi-Fi, and only when
                    // CtripAppController.isSDCardAvailaleSize allows it. Either way the response
                    // is logged with the ad id and the video URL.
                    if (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")) {
                        LogUtil.d("splash_test", "downLoad wifi");
                        if (CtripAppController.isSDCardAvailaleSize()) {
                            if (bSplashManager == null) {
                                bSplashManager = new CtripSplashAdsManager();
                            }

                            LogUtil.d("splash_test", "downLoad");
                            bSplashManager.loadSplashAdVideo(-1, CtripSplashActivity.this.mAdURLModel);
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        if (CtripSplashActivity.this.mAdURLModel != null) {
                            map.put("AID", CtripSplashActivity.this.mAdURLModel.idForUBT);
                            map.put("videourl", CtripSplashActivity.this.mAdURLModel.imageURL);
                        }
                        CtripActionLogUtil.logTrace("o_ad_respond_video", map);
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        if (CtripSplashActivity.this.mAdURLModel != null) {
                            map.put("AID", CtripSplashActivity.this.mAdURLModel.idForUBT);
                            map.put("videourl", CtripSplashActivity.this.mAdURLModel.imageURL);
                        }
                        CtripActionLogUtil.logTrace("o_delay_ad_video", map);
                        LogUtil.d("splash_test", "not wifi");
                        // Not on Wi-Fi: the model is handed to
                        // NetWorkConnectChangeReceiver.registerReceiver for a later attempt, and
                        // this launch moves on without an ad.
                        NetWorkConnectChangeReceiver.registerReceiver(CtripSplashActivity.this.mAdURLModel);
                    }
                     break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private CtripSplashAdsManager bSplashManager;
    private SplashSkipDialog dialog;

    /**
     * Runs only outside the production environment. It writes the package build id as JSON
     * {"version": id} to CRNAPPVersion in the external cache directory, then stores the decoded
     * RN_PRIVATE_URL extra when it is a CRN URL. The crn_* flags written here make nextStep go
     * straight to home.
     */
    private void execCodeForRNTest() {
        FileWriter fileWriter = null;
        try {
            String version = AppEnvTypeUtil.getPackageBuildID();
            if (!StringUtil.emptyOrNull(version)) {
                File appRootDir = CtripBaseApplication.getInstance().getExternalCacheDir();
                if (appRootDir != null && appRootDir.exists()) {
                    // The file is written only when a build id exists and the external cache
                    // directory exists. A missing directory skips the write silently.
                    String filePath = appRootDir.getPath() + File.separator + "CRNAPPVersion";
                    File crnAppVersionFile = new File(filePath);
                    if (!crnAppVersionFile.exists()) {
                        crnAppVersionFile.createNewFile();
                    } else {
                        crnAppVersionFile.delete();
                    }

                    Map<String, String> versionMap = new HashMap<String, String>();
                    versionMap.put("version", version);
                    // FileWriter creates or truncates the file, so each launch leaves exactly one
                    // JSON object in it. The finally block closes the writer if an exception
                    // skipped the close.
                    fileWriter = new FileWriter(crnAppVersionFile);
                    fileWriter.write(JSON.toJSONString(versionMap));
                    fileWriter.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Any RN_PRIVATE_URL extra clears crn_is_app_entry. crn_is_from_cli becomes true only when
        // the decoded text passes CRNURL.isCRNURL, and false when decoding fails or there is no
        // extra.
        String urlStr = getIntent().getStringExtra("RN_PRIVATE_URL");
        if (!StringUtil.isEmpty(urlStr)) {
            try {
                urlStr = URLDecoder.decode(urlStr, "utf-8");
                boolean isCRNURL = CRNURL.isCRNURL(urlStr);
                if (isCRNURL) {
                    SharePrefrencesUtil.putString("crn_private_url", urlStr);
                    SharePrefrencesUtil.putBoolean("crn_is_from_cli", true);
                }
            } catch (UnsupportedEncodingException e) {
                SharePrefrencesUtil.putBoolean("crn_is_from_cli", false);
            }
            SharePrefrencesUtil.putBoolean("crn_is_app_entry", false);
        } else {
            SharePrefrencesUtil.putBoolean("crn_is_from_cli", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tick.start("splash_onCreate");
        LogUtil.d("JTIME_Alex", "splash onCreate start Time : " + System.currentTimeMillis());
        // requestWindowFeature has to be called before content is set, so it runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (!CtripConfig.isProductEnv()) {
            execCodeForRNTest();
        }
        // When the task already holds other activities and this start came from the launcher's
        // main action, the splash finishes at once, so the launcher icon brings back the running
        // task instead of restarting it.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        DeviceInfoUtil.getPhoneUserAgent();

        Tick.start("initVersionInfo");
        CtripAppController
                .setFirstRunningAfterUpdate(CtripBaseApplication.getInstance());
        Tick.end();

        final boolean isInstantApp = CtripBaseApplication.getInstance().isPreInstall;

        // Builds the application on this path when the isPreInstall flag is set.
        if (isInstantApp) {
            CtripBaseApplication.getInstance().initApp();
        }

        Tick.start("splash_setContentView");
        this.setContentView(R.layout.common_activity_splash);
        Tick.end();

        Tick.start("splash_loading");
        mSplashScreenVideo = (SurfaceView) this.findViewById(R.id.splashscreen_video);
        // Draws the video surface above the window. The transparent pixel format keeps the surface
        // see-through until video frames arrive.
        mSplashScreenVideo.setZOrderOnTop(true);
        mSplashScreenVideo.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSplashScreenImage = (ImageView) this
                .findViewById(R.id.splashscreen_image);

        Tick.end();

        Tick.start("commandInIntent");
        final Intent intent = this.getIntent();
        if (intent != null) {
            // Auto-test mode is on only when the intent data string equals "autotest", ignoring
            // case. Empty data turns it off.
            CtripConfig.IS_AUTO_TEST = StringUtil.isEmpty(intent.getDataString()) ? false : "autotest".equalsIgnoreCase(intent.getDataString());

            if (intent.getExtras() != null) {
                boolean exit = intent.getExtras().getBoolean("EXIT_APP", false);
                // quit ends with killProcess, so nothing after it runs in practice.
                if (exit) {
                    quit();
                }
            }

            boolean pushFromURL = intent.getBooleanExtra("PushFromURL", false);
            String action = intent.getAction();
            // && binds tighter than ||, so this means (pushFromURL and an action) or any data URI.
            // Either case keeps the intent for nextStep and turns off the ad.
            if (pushFromURL && action != null || intent.getData() != null) {
                startIntent = intent;
            }
        } else {
            isFromOutApp = false;
        }
        Tick.end();

        Tick.end();
        int screenWidth = AppInfoUtil.getScreenWidth();
        int viewHeight = AppInfoUtil.getScreenHeight() - AppInfoUtil.getStatusBarHeight(this);
        mBundleLoaded = CtripBaseApplication.getInstance().isDexInstalled;

        initSplashSlogan(viewHeight);
        initSplashLoading(screenWidth, viewHeight);
        LogUtil.d("JTIME_Alex", "splash onCreate end Time : " + System.currentTimeMillis());
    }

    /**
     * Puts the tip text 420/1280 of the way down the view. For a 1230 px view: 1230 * 420 / 1280 =
     * 403 px, multiplying first so integer division loses less.
     */
    private void initSplashSlogan(int viewHeight) {
        mSplashService = (TextView) findViewById(R.id.splash_loading_service);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSplashService.getLayoutParams();
        params.topMargin = viewHeight * 420 / 1280;
        mSplashService.setLayoutParams(params);
        mSplashService.setVisibility(View.VISIBLE);
        // Starts the tip loop at once. It continues every 2000 ms until the 100 % branch or
        // onDestroy removes the message.
        mHandler.sendEmptyMessage(MSG_CHANGE_SERVICE);
    }

    /**
     * Builds the bar in one of two modes: animated from 0 when dex is not loaded, or shown full
     * with all icons when it is.
     */
    private void initSplashLoading(int screenWidth, int viewHeight) {

        mRootLoading = (FrameLayout) findViewById(R.id.splash_loading_layout);
        // Without the layout there is no bar to animate, so the flow moves on after 1 s.
        // mLoadingParams stays null, and MSG_LOADING_APP is never posted.
        if (mRootLoading == null) {

            LogUtil.d("buge_test", "ctripsplash --> 4");
            mHandler.sendEmptyMessageDelayed(MSG_NEXT_STEP, 1000);
            LogUtil.d("splash_loading", "mRootLoading is null");
        } else {
            // Positions scale from a 720 x 1280 reference. On a 1080 px wide screen the left
            // margin is 1080 * 195 / 720 = 292 px.
            int marginLeft = screenWidth * 195 / 720;
            int marginTop = viewHeight * 350 / 1280;

            mDefaultLength = AppInfoUtil.dip2px(this, 30);
            // The full bar length is 330/720 of the screen width, for example 495 px on a 1080 px
            // screen. The icon row gets the same width so the icons line up with the bar.
            mTotalLoadingLength = screenWidth * 330 / 720;
            mLoadingParams = (FrameLayout.LayoutParams) mRootLoading.getLayoutParams();
            mLoadingParams.topMargin = marginTop;
            mLoadingParams.leftMargin = marginLeft;
            // Loaded: the bar is set to full width at once. Not loaded: it starts at the layout's
            // own width and MSG_LOADING_APP grows it from mDefaultLength.
            if (mBundleLoaded) {
                mLoadingParams.width = mTotalLoadingLength;
            } else {
                mRootLoading.setVisibility(View.VISIBLE);
            }


            mRootLoading.setLayoutParams(mLoadingParams);
            mIconsLayout = (LinearLayout) findViewById(R.id.splash_icons_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIconsLayout.getLayoutParams();
            params.width = mTotalLoadingLength;
            mIconsLayout.setLayoutParams(params);
            mHotel = (ImageView) findViewById(R.id.splash_hotel);
            mTrain = (ImageView) findViewById(R.id.splash_train);
            mTicket = (ImageView) findViewById(R.id.splash_ticket);
            mTravel = (ImageView) findViewById(R.id.splash_travel);
            mPlane = (ImageView) findViewById(R.id.splash_plane);
            mDefaultPlane = (ImageView) findViewById(R.id.splash_default_plane);
            mLoadingText = (TextView) findViewById(R.id.splash_text);
            if (!mBundleLoaded) {
                // The first tick comes 100 ms after layout. Each icon gets its own scale
                // AnimationSet, and fill-after keeps the icons at their end state after they pop
                // in.
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_APP, 100);
                mHotelScale = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.home_splash_icon_scale);
                mHotelScale.setFillAfter(true);
                mTrainScale = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.home_splash_icon_scale);
                mTrainScale.setFillAfter(true);
                mTicketScale = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.home_splash_icon_scale);
                mTicketScale.setFillAfter(true);
                mTravelScale = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.home_splash_icon_scale);
                mTravelScale.setFillAfter(true);

                mPlane.setVisibility(View.VISIBLE);
            } else {
                mHotel.setVisibility(View.VISIBLE);
                mTrain.setVisibility(View.VISIBLE);
                mTicket.setVisibility(View.VISIBLE);
                mTravel.setVisibility(View.VISIBLE);
                mPlane.setVisibility(View.VISIBLE);
                mDefaultPlane.setVisibility(View.VISIBLE);
                mPlane.setRotation(0);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(mDefaultAnimationTime);
                alpha.setFillAfter(true);
                mRootLoading.startAnimation(alpha);
            }
        }
    }

    /**
     * Called once loading is really done. It lets the bar run to 100 at four times the step, about
     * every 16 ms. From 98.5 a single tick of 2 reaches 100.5 and triggers the finish branch.
     */
    private void accelerateLoading() {
        // The int cast drops the fraction, so 98.5 still counts as 98 and gets the faster
        // settings.
        if ((int) mShowProgress <= mStopProgress) {

            mDistanceStep = 2;
            mRevolutionStepTime = 16;
        }
        // Raising the stop to 100 lets the bar finish. It also makes MSG_NEXT_STEP's test fail
        // next time, so the following arrival goes on to the permission check.
        mStopProgress = mFinalProgress;
    }

    /**
     * Builds the view that onCreateDialog reads for ALERT_KEEPACTIVITES, so it must run before
     * showDialog with that id, as showSplashDialog does.
     */
    public void initKeepActivitiesDiglog() {
        mActivityLayout = new LinearLayout(this);
        mActivityLayout.setOrientation(LinearLayout.VERTICAL);
        mLayoutParams.setMargins(10, 0, 10, 0);

        TextView textView1 = new TextView(this);
        textView1.setTextAppearance(this, R.style.text_16_white);
        textView1.setText(R.string.app_activity_tip);

        mActivityLayout.setBackgroundColor(getResources().getColor(R.color.black));
        mActivityLayout.addView(textView1, mLayoutParams);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;
        switch (id) {
            case ALERT:
                if (Build.VERSION.SDK_INT >= 14) {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mAlertLayout)
                            .setPositiveButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            quit();
                                        }
                                    })
                            .setNegativeButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        // Continue: dismisses the dialog, forces the boot request
                                        // again and moves the flow on.
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            CtripBaseApplication.getInstance()
                                                    .forceSendBootAppRequest();
                                            LogUtil.d("buge_test", "ctripsplash --> 6");
                                            mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                        }
                                    }).setCancelable(false).create();
                } else {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mAlertLayout)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            CtripBaseApplication.getInstance()
                                                    .forceSendBootAppRequest();
                                            LogUtil.d("buge_test", "ctripsplash --> 7");
                                            mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                        }
                                    })
                            .setNegativeButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            quit();
                                        }
                                    }).setCancelable(false).create();
                }
                break;
            case ALERT_MEMORY:
                if (Build.VERSION.SDK_INT >= 14) {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mMemoryInfoLayout)
                            .setPositiveButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {

                                            quit();
                                        }
                                    }).setCancelable(false).create();
                } else {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mMemoryInfoLayout)
                            .setNegativeButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            quit();
                                        }
                                    }).setCancelable(false).create();
                }
                break;
            case ALERT_KEEPACTIVITES:
                // Neither button advances the splash. "Setting" opens developer settings so the
                // option can be turned off, and "quit" kills the process.
                if (Build.VERSION.SDK_INT >= 14) {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mActivityLayout)
                            .setNegativeButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();

                                            startActivity(new Intent(
                                                    Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                        }
                                    })
                            .setPositiveButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {

                                            quit();
                                        }
                                    }).setCancelable(false).create();
                } else {
                    ret = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.system_tip)
                            .setView(mActivityLayout)
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();

                                            startActivity(new Intent(
                                                    Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                        }
                                    })
                            .setNegativeButton(R.string.quit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            quit();
                                        }
                                    }).setCancelable(false).create();
                }

                break;
            default:
                ret = super.onCreateDialog(id);
                break;
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            boolean exit = intent.getExtras().getBoolean("EXIT_APP", false);
            isStartHome = intent.getExtras().getBoolean("START_HOME", false);
            if (exit) {
                LogUtil.e("alex, onNewIntent..quit");
                quit();
            } else if (isStartHome) {
                Intent inti = new Intent(getApplicationContext(),
                        (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                startActivity(inti);
                finish();
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Tick.start("Splash_onResume");
        LogUtil.d("JTIME_Alex", "splash onResume start Time : " + System.currentTimeMillis());

        super.onResume();
        if (!bIsStarting) {
            bIsStarting = true;
            // Permissions are asked before the polling thread starts, and initDisImage sets
            // mAdURLModel and defaultAdShowTimes, which canShowAdToday reads on that thread.
            requestAllPermissions();
            initDisImage();
            isFirstInstall = !CtripBaseApplication.getInstance().isDexInstalled;
            // Polls off the main thread so waiting for the database and dex does not block the UI.
            // Views are reached only through mHandler.
            TaskController.get().executeRunnableOnThread(new Runnable() {

                @Override
                public void run() {
                    LogUtil.e("**CtripSplashActivity start**==" + System.currentTimeMillis());
                    // Checks every 100 ms. When both flags are set it makes exactly one decision
                    // and stops: the don't-keep-activities dialog, the ad, or straight to
                    // MSG_NEXT_STEP.
                    while (!bStart) {
                        if (
CtripBaseApplication.getInstance().isCreatedDB
                                && CtripBaseApplication.getInstance()
                                .isDexInstalled) {
                            metricsStartTime();
                            Bus.callData(CtripSplashActivity.this, "home/preload_home_layout");
                            LogUtil.d("Splash Loading", "goNext " + System.currentTimeMillis());
                            bStart = true;

                            // When the dialog is shown, no MSG_NEXT_STEP is sent, so the splash
                            // stays until the user picks a dialog button.
                            if (!showSplashDialog()) {
                                // An ad needs dex loaded at onCreate and a show count still under
                                // today's limit. canShowAdToday already records the show here,
                                // before showSplashAd checks whether the file is cached.
                                if (mBundleLoaded && canShowAdToday()) {
                                    if (!showSplashAd()) {
                                        LogUtil.d("buge_test", "ctripsplash --> 9");
                                        mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                    }
                                } else {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("reason", "first launch or can not show today!");
                                    CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                                    LogUtil.d("buge_test", "ctripsplash --> 8");
                                    mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                                }
                            }
                        }
                        if (!bStart) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }

                    }
                    LogUtil.e("**CtripSplashActivity end**==" + System.currentTimeMillis());
                }

            });
        } else {
            // Quits only when START_HOME was not requested and the application has a current
            // activity.
            if (!isStartHome
                    && CtripBaseApplication.getInstance()
                    .getCurrentActivity() != null) {
                quit();
            }
        }
        Tick.end();
        LogUtil.d("JTIME_Alex", "splash onResume end Time : " + System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_CHANGE_SERVICE);
        super.onDestroy();
    }

    /**
     * Reports startup time once per process, guarded by appStartTimeLoged. The time is measured
     * from appStartTimeForUBT to the moment the database and dex are ready.
     */
    private void metricsStartTime() {
        if (!CtripBaseApplication.getInstance().appStartTimeLoged) {

            CtripBaseApplication.getInstance().appStartTimeLoged = true;
            if (CtripBaseApplication.getInstance().appStartTimeForUBT > 0) {
                // For example, 3400 ms since the recorded start gives 3.4 s. A non-positive
                // difference, or a start time of zero or less, reports nothing.
                long coldBootTime = System.currentTimeMillis()
                        - CtripBaseApplication.getInstance().appStartTimeForUBT;
                if (coldBootTime > 0) {
                    double startTimeValue = coldBootTime / 1000.0;
                    HashMap<String, String> userInfoMedrics = new HashMap<String, String>();
                    userInfoMedrics.put("network", NetworkStateUtil.getNetworkTypeInfo());
                    userInfoMedrics.put("device", Build.BRAND + "-" + Build.MODEL);
                    userInfoMedrics.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                    if (CtripConfig.isTestEnv() ) {
                        LogUtil.d("o_cold_start_time", "StartTime:" + coldBootTime);
                    }
                    // A first install is reported under its own name with no upper limit. A normal
                    // cold start is reported only when it lies strictly between 0 and 10 s, with
                    // version and build id added.
                    if (isFirstInstall) {
                        CtripActionLogUtil.logMetrics("o_first_install_time",
                                startTimeValue, userInfoMedrics);
                        LogUtil.f("o_first_install_time", startTimeValue + "");
                    } else if (startTimeValue > 0 && startTimeValue < 10) {

                        userInfoMedrics.put("displayVersion", H5UtilPlugin.getAppVersion(CtripBaseApplication.getInstance()));
                        userInfoMedrics.put("buildId", AppEnvTypeUtil.getPackageBuildID());
                        CtripActionLogUtil.logMetrics("o_cold_start_time",
                                startTimeValue, userInfoMedrics);
                    }
                }
            }
        }

    }

    /**
     * Returns true when the don't-keep-activities developer option is on. The caller then stops
     * and sends no MSG_NEXT_STEP, leaving the dialog to decide.
     */
    private boolean showSplashDialog() {
        boolean result = false;

        if (CtripAppController.isDontKeepActivities(getApplication())) {
            result = true;
            // The caller is the background polling thread, so the dialog is posted to the
            // main-thread handler, 100 ms later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initKeepActivitiesDiglog();
                    showDialog(ALERT_KEEPACTIVITES);
                }
            }, 100);
        }

        return result;
    }

    /**
     * Runs once the ad image has loaded. It logs the show and the ad page view, shows the skip
     * control, starts the countdown that ends the ad, and shows the detail control when the ad has
     * an action URL.
     */
    private void showAdJump() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("AID", mAdURLModel.idForUBT);
        map.put("imageurl", mAdURLModel.imageURL);
        map.put("ClickURL", mAdURLModel.actionURL);
        map.put("cus_button", mAdURLModel.showDiyButton);
        if (mAdURLModel.showDiyButton) {
            map.put("cus_button_img", mAdURLModel.buttonImgUrl);
        }
        CtripActionLogUtil.logCode("c_launch_show", map);

        HashMap<String, Object> marketingconfig = new HashMap<String, Object>();
        marketingconfig.put("UserId", BusinessController.getAttribute(CacheKeyEnum.client_id));
        marketingconfig.put("PageId", "startpage");
        marketingconfig.put("src", mAdURLModel.imageURL);
        marketingconfig.put("PositionId", mAdURLModel.positionID);
        marketingconfig.put("AdId", mAdURLModel.idForUBT);
        CtripActionLogUtil.logTrace("AdPV", marketingconfig);

        mSkipContainer = (RelativeLayout) findViewById(R.id.splash_skip_container);
        mSkipContainer.setVisibility(View.VISIBLE);
        mSkipContainer.setOnClickListener(this);
        mCountDownTimer.start();

        // With an action URL, the plain detail text is used unless showDiyButton asks for the
        // custom image button. Without an action URL, neither is shown.
        if (!StringUtil.emptyOrNull(mAdURLModel.actionURL)) {
            if (!mAdURLModel.showDiyButton) {
                mSplashDetailAd = (TextView) findViewById(R.id.splash_detail_ad);
                mSplashDetailAd.setVisibility(View.VISIBLE);
                mSplashDetailAd.setOnClickListener(this);
            } else {
                showDiyEnterButton();
            }
        }
    }

    /**
     * Loads the custom button image and places it only after a non-null bitmap arrives. A failed
     * or cancelled load is logged and the ad goes on without a detail button.
     */
    private void showDiyEnterButton() {
        if (mAdURLModel == null || StringUtil.emptyOrNull(mAdURLModel.buttonImgUrl)) {
            return;
        }
        mDiyDetailButton = (ImageView) findViewById(R.id.splash_diy_detail);
        ImageLoader.getInstance().displayImage(mAdURLModel.buttonImgUrl, mDiyDetailButton, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                sendLogDiyButtonLoadFailed();
            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                if (bitmap == null || mDiyDetailButton == null) {
                    return;
                }
                // Sizing and showing the button must happen on the main thread, so the work is
                // posted through UiHandler.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDiyDetailButton.setOnClickListener(CtripSplashActivity.this);

                        int screenWidth = AppInfoUtil.getScreenWidth();
                        int viewHeight = AppInfoUtil.getScreenHeight() - AppInfoUtil.getStatusBarHeight(CtripSplashActivity.this);
                        // The button size is the bitmap size clipped to the screen, so a very
                        // large image fills the view at most.
                        int buttonWidth = Math.min(bitmap.getWidth(), screenWidth);
                        int buttonHeight = Math.min(bitmap.getHeight(), viewHeight);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDiyDetailButton.getLayoutParams();
                        params.height = buttonHeight;
                        params.width = buttonWidth;

                        // offsetX and offsetY place the button's centre as fractions of the view.
                        // With offsetY 0.8, a 1230 px view and a 200 px tall button, the top
                        // margin is 984 - 100 = 884 px. With offsetX 0.5, a 720 px width and a 300
                        // px button, the left margin is 360 - 150 = 210 px.
                        int marginTop = (int) (viewHeight * mAdURLModel.offsetY) - buttonHeight / 2;
                        int marginBottom = (int) (screenWidth * mAdURLModel.offsetX) - buttonWidth / 2;

                        params.topMargin = marginTop;
                        params.leftMargin = marginBottom;
                        mDiyDetailButton.setLayoutParams(params);
                        mDiyDetailButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                sendLogDiyButtonLoadFailed();
            }
        });
    }

    private void sendLogDiyButtonLoadFailed() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("AID", mAdURLModel.idForUBT);
        map.put("cus_button_img", mAdURLModel.buttonImgUrl);
        CtripActionLogUtil.logTrace("o_start_ad_buttonimg_fail", map);
    }

    /**
     * Works out the destination and launches it from the main thread. Location parameters are set
     * up first so the locating started by checkPermissionAndStartLocate has them.
     */
    private void nextStep() {
        SharedPreferences defaultPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String currentVersion = defaultPreferences.getString(
                "Splash_CurrentVersion", "");
        Tick.start("initLocationParmas");
        initLocationParmas();
        Tick.end();
        // Any difference from the stored Splash_CurrentVersion, including a missing value, which
        // reads as the empty default, selects the guide page.
        if (!currentVersion.equals(BusinessCommonParameter.VERSION)) {
            bShowGreenHand = true;
        }

        // In the test environment with auto-test config, the guide page is shown only when the
        // config does not ask to skip it.
        if (CtripConfig.isTestEnv() && AutoTestConfigManager.isAutoTestConfig()) {
            bShowGreenHand = !AutoTestConfigManager.needJumpUserGuidPage();
        }

        if (!isFromOutApp) {
            isFromOutApp = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndStartLocate();
                    Tick.start("nextStep2Home");
                    Intent intent = null;
                    // Priority: a kept push or deep-link intent goes to home with its data, then
                    // home or the guide page by bShowGreenHand. The CRN flags below override all
                    // of these with a plain home intent.
                    if (startIntent != null) {
                        intent = startIntent;
                        intent.setClass(CtripSplashActivity.this,
                                (Class<?>) Bus.callData(null,
                                        "home/GET_HOME_CLASSNAME"));
                    } else if (!bShowGreenHand) {
                        intent = new Intent(
                                CtripSplashActivity.this.getApplicationContext(),
                                (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                    } else {
                        intent = new Intent(
                                CtripSplashActivity.this.getApplicationContext(),
                                (Class<?>) Bus.callData(null, "home/NEW_GUIDE_PAGE"));
                    }

                    if (SharePrefrencesUtil.getBoolean("crn_is_from_cli", false) ||
                            SharePrefrencesUtil.getBoolean("crn_is_app_entry", false)) {
                        intent = new Intent(
                                CtripSplashActivity.this.getApplicationContext(),
                                (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                    }

                    CtripSplashActivity.this.startActivity(intent);
                    CtripSplashActivity.this.overridePendingTransition(R.anim.common_anim_splash_in, R.anim.common_anim_splash_out);
                    Tick.end();
                    // The splash finishes right after starting the next screen, so back from there
                    // does not return here.
                    CtripSplashActivity.this.finish();
                }
            });
        } else {
            isFromOutApp = false;
        }
    }

    /**
     * On API 23 and later, asks only for those of storage, phone state and fine location not yet
     * granted. When none is missing, or on older APIs, the permission step is marked finished at
     * once.
     */
    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.READ_PHONE_STATE);

            permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionList.size() > 0) {
                String[] denying = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    denying[i] = permissionList.get(i);
                }
                requestPermissions(denying, REQUEST_CODE_LOCATE);
            } else {
                permissionFinished();
            }
        } else {
            permissionFinished();
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_LOCATE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATE: {
                LogUtil.d("permission block");
                permissionFinished();
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void permissionFinished() {
        mPermissionFinished = true;
    }

    /**
     * Below API 23, permissions are granted at install, so locating starts directly. On newer APIs
     * it starts only with fine location granted.
     */
    private void checkPermissionAndStartLocate() {

        if (Build.VERSION.SDK_INT < 23) {
            startLocate();
        } else if (PermissionUtils.hasSelfPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocate();
        }
    }

    /**
     * Starts locating only when START_HOME was not requested and the system reports at least one
     * enabled location provider.
     */
    private void startLocate() {
        if (!isStartHome) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (providers != null && providers.size() > 0) {
                CTLocationManager.getInstance(getApplicationContext()).startLocating();
            }
        }
    }

    /**
     * Prepares the ad while the polling thread waits: sets up the image loader, fetches the model
     * and builds the countdown timer. Nothing is prepared when dex is not installed, so
     * mAdURLModel stays null.
     */
    public void initDisImage() {
        if (!isShowDis) {
            isShowDis = true;

            if (CtripBaseApplication.getInstance().isDexInstalled) {
                AppInfoUtil.checkAndInitImageLoader();

                if (bSplashManager == null) {
                    bSplashManager = new CtripSplashAdsManager();
                }
                mAdURLModel = bSplashManager.getAdModel();

                if (mAdURLModel == null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("reason", "Exception : model is null in initDisImage");
                    CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                    LogUtil.d("SplashAd_B", "mAdURLModel is null");
                    return;
                } else {
                    LogUtil.d("SplashAD_B", "mAdURLModel = " + mAdURLModel.materialType + " " + mAdURLModel.imageURL);
                }

                // The ad's displayTime is clamped to 1 to 2.5 s. The seconds label is 1 or 2, and
                // the show limit is taken from displayCount for canShowAdToday.
                double showTime = calculateCountDown();
                LogUtil.d("SplashAd_B", "showTime : " + showTime);

                final int defaultDisplayTime = calculateDisplayTime(showTime);
                defaultAdShowTimes = mAdURLModel.displayCount;
                LogUtil.d("SplashAd_B", "defaultDisplayTime : " + defaultDisplayTime);

                mSkipCount = (TextView) findViewById(R.id.splash_count);
                if (mSkipCount != null) {
                    mSkipCount.setText(defaultDisplayTime + "s");
                    // Ticks every 100 ms. The 300 ms mPreJumpTime is taken off the duration so the
                    // next screen starts loading just before the ad's nominal end, and onFinish
                    // moves the flow on.
                    mCountDownTimer = new CountDownTimer(((long) showTime * 1000) - mPreJumpTime, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The label counts down in two steps. With a display time of 2, the
                            // threshold is 1000 ms: "2s" shows until the remaining time plus 300
                            // ms is 1000 or less, then "1s". With a display time of 1, the label
                            // stays "1s".
                            int leftShowTime = millisUntilFinished + mPreJumpTime > defaultDisplayTime * 1000 / 2 ? defaultDisplayTime : 1;
                            mSkipCount.setText(leftShowTime + "s");
                        }

                        @Override
                        public void onFinish() {
                            LogUtil.d("buge_test", "ctripsplash --> 2");
                            mHandler.sendEmptyMessage(MSG_NEXT_STEP);
                        }
                    };
                } else if (mSkipCount == null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("reason", "Exception : mSkipCount is null");
                    CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                    LogUtil.d("buge_test", "ctripsplash --> 3");
                    mHandler.sendEmptyMessageDelayed(MSG_NEXT_STEP, 1000);
                }

            }
        }
    }

    /**
     * Bounds for calculateCountDown, in seconds.
     */
    private double mMinAdDisplayTime = 1, mMaxAdDisplayTime = 2.5;
    /**
     * Milliseconds taken off the countdown so MSG_NEXT_STEP fires slightly before the shown time
     * runs out. The onTick label adds it back.
     */
    private long mPreJumpTime = 300;
    /**
     * Show times up to this value display as 1 s, longer ones as 2 s.
     */
    private double mTagTime = 1.5;
    /**
     * Per-day limit for the current ad, from displayCount. Zero or less makes canShowAdToday
     * refuse.
     */
    private int defaultAdShowTimes = 0;

    /**
     * Clamps the ad's requested time: 0.5 gives 1, 4 gives 2.5, 2 stays 2.
     */
    private double calculateCountDown() {
        double needShowtime = mAdURLModel.displayTime;
        if (needShowtime < mMinAdDisplayTime) {
            needShowtime = mMinAdDisplayTime;
        } else if (needShowtime > mMaxAdDisplayTime) {
            needShowtime = mMaxAdDisplayTime;
        }
        return needShowtime;
    }

    /**
     * Example: 1.5 gives 1, 1.6 gives 2.
     */
    private int calculateDisplayTime(double showTime) {
        return showTime <= mTagTime ? 1 : 2;
    }

    /**
     * Returns true only when a display message was scheduled. On false, the caller sends
     * MSG_NEXT_STEP itself. A missing file only starts a download for a later launch.
     */
    private boolean showSplashAd() {
        boolean isAdShow = false;
        if (startIntent != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("reason", "Exception : startIntent is null!");
            CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
        } else {
            LogUtil.d("splash_test", "model == " + mAdURLModel.imageURL);

            if (mAdURLModel != null && !StringUtil.emptyOrNull(mAdURLModel.imageURL)) {
                // Type 0 is handled as an image kept in the image loader's disk cache. Any other
                // type is handled as a video file whose local path is stored under its URL.
                if (mAdURLModel.materialType == 0) {
                    if (ImageLoader.getInstance().getDiskCache().get(mAdURLModel.imageURL).exists()) {

                        // The 800 ms delay gives the loading bar a moment on screen before the ad
                        // covers it.
                        mHandler.sendEmptyMessageDelayed(MSG_SHOW_DISPLAY, 800);
                        isAdShow = true;
                    } else {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("reason", "file not exist , start download");
                        CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                        mHandler.sendEmptyMessage(MSG_DOWN_DISPLAY);
                    }
                } else {
                    boolean isExistViedio = false;
                    // The video's local path is read from the VIDEO_FILE_LIST preferences, keyed
                    // by its URL. A missing entry gives an empty path, which fails the exists
                    // check.
                    String name = CtripBaseApplication.getInstance().getSharedPreferences(CtripSplashAdsManager.VIDEO_FILE_LIST, MODE_PRIVATE).getString(mAdURLModel.imageURL, "");
                    File file = new File(name);
                    if (file.exists()) {
                        isExistViedio = true;
                    }
                    LogUtil.d("splash_test", "isExistViedio == " + isExistViedio);
                    if (isExistViedio) {
                        playVideoPath = name;
                        mHandler.sendEmptyMessageDelayed(MSG_SHOW_DISPLAY_VIDEO, 800);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("reason", "show video , video exist");
                        CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                        isAdShow = true;
                    } else {
                        LogUtil.d("splash_test", "download");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("reason", "show video , video not exist");
                        CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                        mHandler.sendEmptyMessage(MSG_DOWN_DISPLAY_VIDEO);
                    }
                }

            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", "model is null or imageurl is null");
                CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                mHandler.sendEmptyMessage(MSG_DEFAULT_DISPLAY);
            }
        }
        return isAdShow;
    }

    private String playVideoPath = "";

    /**
     * Counts shows per ad per day in default preferences: a JSON object from ad id to count, plus
     * the date it was last written. Returns true and records the show when the count is below the
     * limit. A parse or write error returns false.
     */
    private boolean canShowAdToday() {

        if (mAdURLModel == null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("reason", "model is null in canshowAdToday");
            CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
        } else if (defaultAdShowTimes <= 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("reason", "can show times = " + defaultAdShowTimes);
            CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
        } else {
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = defaultPreferences.edit();
            String timeString = defaultPreferences.getString(CtripSplashAdsManager.mSplashAdsShowTime, null);
            String dateString = defaultPreferences.getString(CtripSplashAdsManager.mSplashAdsShowDate, null);
            String currentDate = DateUtil.getCurrentDate();
            try {
                // A missing or different stored date resets the manager's shown count and treats
                // this ad's count as 0 without reading the stored JSON.
                boolean resetFlag = (dateString == null || !dateString.equals(currentDate));
                if (resetFlag) {
                    CtripSplashAdsManager.resetShownCount();
                }
                if (timeString == null) {
                    timeString = (new JSONObject()).toString();
                }
                if (!StringUtil.emptyOrNull(timeString)) {

                    JSONObject timeJsonObject = new JSONObject(timeString);

                    int time = 0;
                    if (!resetFlag) {
                        time = timeJsonObject.optInt(mAdURLModel.idForUBT);
                    }

                    // For example, with a limit of 3 and {"A":2} stored for today, 2 < 3 stores 3
                    // and returns true. The next launch finds 3 < 3 false and shows no ad.
                    if (time < defaultAdShowTimes) {
                        timeJsonObject.put(mAdURLModel.idForUBT, time + 1);
                        editor.putString(CtripSplashAdsManager.mSplashAdsShowTime, timeJsonObject.toString()).commit();
                        editor.putString(CtripSplashAdsManager.mSplashAdsShowDate, currentDate).commit();
                        return true;
                    }
                } else {
                    JSONObject newTimeJsonObject = new JSONObject();
                    newTimeJsonObject.put(mAdURLModel.idForUBT, 1);
                    editor.putString(CtripSplashAdsManager.mSplashAdsShowTime, newTimeJsonObject.toString()).commit();
                    editor.putString(CtripSplashAdsManager.mSplashAdsShowDate, currentDate).commit();
                    return true;
                }
            } catch (Exception e) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", "Exception : " + e.getCause());
                CtripActionLogUtil.logMetrics("o_start_page_not_show", 0, map);
                LogUtil.d("splash_test", e.getCause());
            }
        }
        return false;
    }

    /**
     * Tears down shared state: image memory cache, logging environment, cached IPs, temp files and
     * databases. Then it finishes the activity and kills its own process, so nothing resumes
     * afterwards.
     */
    public void quit() {
        try {
            ImageLoader.getInstance().clearMemoryCache();

            CtripActionLogUtil.freeUBTEnv();

            CtripBaseApplication.getInstance().isHomeCreated = false;
            BusinessController.setAttribute(CacheKeyEnum.ip, "");
            BusinessController.setAttribute(CacheKeyEnum.ipForPayment, "");

            FileUtil.deleteTmpFile();

            DbManage.closeAllDB();

            CtripBaseApplication.resetBootTimestamp();

            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave the splash midway. Every other key goes to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Configures the location library before locating starts: environment "UAT" outside
     * production, empty in production, with the request header from getParamsJson. Logging is
     * turned on in the test environment.
     */
    private void initLocationParmas() {
        CTLocationManager.getInstance(this);
        String envType = "UAT";
        if (CtripConfig.isProductEnv()) {
            envType = "";
        }

        String paramJson = getParamsJson(null).toString();
        LogUtil.d("initLocationParmas envType:" + envType + " paramJson:" + paramJson);

        CTLocationUtil.setCtripCityParams(envType, paramJson);
        if (CtripConfig.isTestEnv()) {
            CTLocationUtil.setLogEnable(true);
        }
    }

    /**
     * Builds the request header of system code, language, auth ticket, client id, token, version
     * and source id. Any extension entries go into an "extension" array of name/value objects. An
     * exception stops filling and returns what was built so far.
     */
    private JSONObject getParamsJson(HashMap<String, Object> extension) {
        JSONObject headObject = new JSONObject();
        try {
            headObject.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            headObject.put("lang", "01");

            String auth = CtripLoginManager.getLoginSessionForKey("auth_ticket");

            headObject.put("auth", auth);

            headObject.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            headObject.put("ctok", BusinessController.getAttribute(CacheKeyEnum.token));
            headObject.put("cver", BusinessCommonParameter.VERSION);
            headObject.put("sid", BusinessCommonParameter.SOURCEID);

            if (extension != null && extension.keySet().size() > 0) {
                JSONArray extArray = new JSONArray();
                for (String key : extension.keySet()) {
                    JSONObject extObj = new JSONObject();
                    extObj.put("name", key);
                    extObj.put("value", extension.get(key));
                    extArray.put(extObj);
                }
                headObject.put("extension", extArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headObject;
    }

    private void hideLoadingCover() {
    }

    private void hideSlogan() {
    }

    private CountDownTimer mCountDownTimer;
    private int mTotalLoadingLength;

    @Override
    public void onClick(View view) {
        if (view == null || CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.splash_detail_ad || id == R.id.splash_diy_detail) {
            clickAdUrl();
        } else if (id == R.id.splash_skip_container) {
            mCountDownTimer.cancel();
            LogUtil.d("buge_test", "ctripsplash --> 5");
            mHandler.sendEmptyMessage(MSG_NEXT_STEP);
            HashMap<String, Object> map = new HashMap<>();
            map.put("AID", mAdURLModel.idForUBT);
            map.put("imageurl", mAdURLModel.imageURL);
            CtripActionLogUtil.logCode("c_launch_skip", map);
        }

    }

    /**
     * Opens home with the ad's action URL as an extra and finishes. It skips nextStep, so no
     * guide-page check or locating happens on this path.
     */
    public void clickAdUrl() {
        mCountDownTimer.cancel();
        Intent intent = new Intent(getApplicationContext(), (Class<?>) Bus.callData(null,
                "home/GET_HOME_CLASSNAME"));
        if (mAdURLModel != null && !StringUtil.emptyOrNull(mAdURLModel.actionURL)) {
            intent.putExtra(SPLASH_AD_DETAIL_URL, mAdURLModel.actionURL);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.common_anim_splash_in, R.anim.common_anim_splash_out);
        HashMap<String, Object> map = new HashMap<>();
        map.put("AID", mAdURLModel.idForUBT);
        map.put("linkurl", mAdURLModel.actionURL);
        map.put("click_button", mAdURLModel.showDiyButton);
        CtripActionLogUtil.logCode("c_launch_detail", map);

        HashMap<String, Object> marketingconfig = new HashMap<String, Object>();
        marketingconfig.put("UserId", BusinessController.getAttribute(CacheKeyEnum.client_id));
        marketingconfig.put("PageId", "startpage");
        marketingconfig.put("src", mAdURLModel.imageURL);
        marketingconfig.put("PositionId", mAdURLModel.positionID);
        marketingconfig.put("AdId", mAdURLModel.idForUBT);
        CtripActionLogUtil.logTrace("AdClick", marketingconfig);

        finish();
    }

    private int currentPosition;
    private MediaPlayer mediaPlayer;
    private long startTime = 0;

    /**
     * Plays the cached video from position, in milliseconds. The skip container is hidden because
     * SplashSkipDialog takes over skipping. A missing file moves on at once, and any failure to
     * set up the player goes through clickSkipDialog.
     */
    public void playAdVideo(final int position) {
        if (mSkipContainer != null) {
            mSkipContainer.setVisibility(View.GONE);
        }
        File file = new File(playVideoPath);
        if (!file.exists()) {
            LogUtil.d("buge_test", "ctripsplash --> 10");
            mHandler.sendEmptyMessage(MSG_NEXT_STEP);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("AID", mAdURLModel.idForUBT);
            map.put("imageurl", mAdURLModel.imageURL);
            map.put("ClickURL", mAdURLModel.actionURL);
            map.put("cus_button", mAdURLModel.showDiyButton);
            if (mAdURLModel.showDiyButton) {
                map.put("cus_button_img", mAdURLModel.buttonImgUrl);
            }
            CtripActionLogUtil.logCode("c_launch_show", map);

            HashMap<String, Object> marketingconfig = new HashMap<String, Object>();
            marketingconfig.put("UserId", BusinessController.getAttribute(CacheKeyEnum.client_id));
            marketingconfig.put("PageId", "startpage");
            marketingconfig.put("src", mAdURLModel.imageURL);
            marketingconfig.put("PositionId", mAdURLModel.positionID);
            marketingconfig.put("AdId", mAdURLModel.idForUBT);
            CtripActionLogUtil.logTrace("AdPV", marketingconfig);

            try {
                // The surface callback calls this method again with the saved position whenever
                // the surface is created, so playback can resume after surfaceDestroyed.
                mSplashScreenVideo.getHolder().addCallback(callback);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(playVideoPath);
                mediaPlayer.setDisplay(mSplashScreenVideo.getHolder());
                LogUtil.d("splash_video", "start loading");
                // Preparation is asynchronous. Playback, seeking and the skip dialog all wait for
                // onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.d("splash_video", "load success");
                        mediaPlayer.start();
                        if (position != 0) {
                            mediaPlayer.seekTo(position);
                        }
                        LogUtil.d("splash_test", mediaPlayer.getDuration() + "   ");
                        startTime = System.currentTimeMillis();
                        // The first preparation creates the dialog with the full duration. A later
                        // one resumes it with the time left, for example 5000 - 1800 = 3200 ms.
                        if (dialog == null) {
                            dialog = new SplashSkipDialog(CtripSplashActivity.this, mAdURLModel);
                            dialog.setShowTime(mediaPlayer.getDuration());
                            dialog.show();

                        } else {
                            int totalDuration = mediaPlayer.getDuration();
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            int leftTime = totalDuration - currentPosition;
                            LogUtil.d("splash_test", totalDuration + "   " + currentPosition + "  " + leftTime + "  ");
                            dialog.onDialogResume(leftTime);
                            dialog.show();
                        }
                    }
                });
                // The end of playback goes through clickSkipDialog, the same path as skipping.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtil.d("splash_test", "CostTime = " + (System.currentTimeMillis() - startTime));
                        clickSkipDialog();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        clickSkipDialog();
                        LogUtil.d("splash_test", "load failed");
                        // Handled: returning false would also fire the completion listener.
                        return true;
                    }
                });
            } catch (Exception e) {
                clickSkipDialog();
                LogUtil.d("splash_test", "load failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases the player only while it is playing, and clears the field so later calls
     * do nothing.
     */
    public void stopAdVideo() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Keeps playback tied to the surface's life: a created surface starts playAdVideo at
     * currentPosition, and a destroyed one saves the position, releases the player and pauses and
     * dismisses the skip dialog.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            playAdVideo(currentPosition);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d("", "SurfaceHolder 被销毁");
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // The position is saved before release so surfaceCreated can resume from it.
                    currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            if (dialog != null) {
                if (dialog.isViewVisiable()) {
                    dialog.onDialogPause();
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * Shared exit for the video ad: moves the flow on and then stops the player. MSG_NEXT_STEP
     * still waits for permissions before nextStep runs.
     */
    public void clickSkipDialog() {
        LogUtil.d("buge_test", "ctripsplash --> 1");
        mHandler.sendEmptyMessage(MSG_NEXT_STEP);
        stopAdVideo();
    }

}
