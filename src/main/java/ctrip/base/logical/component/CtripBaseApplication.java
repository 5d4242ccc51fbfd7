/*
 * Application subclass that holds the process-wide instance and installs MultiDex and Tinker in
 * attachBaseContext. In onCreate it sets up Bugly in the main process, then creates the shadow
 * object that most public methods forward to, then the event bus. Crash reporting starts two
 * seconds later in the main process. It also tracks activities by weak reference and runs a timer
 * that reports memory and broadcasts a warning. Helpers install bundles stored as ".so" entries
 * under "assets/baseres/" and register receivers when the chat or tour bundle loads lazily.
 */
package ctrip.base.logical.component;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.framework.BundleException;
import ctrip.android.bundle.runtime.BundleInstalledListener;
import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.eventbus.CtripEventCenter;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.crash.CtripCrashConfig;
import ctrip.base.crash.CtripCrashManager;
import ctrip.base.init.AutoTestConfigManager;
import ctrip.base.init.CrashToolInit;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CtripBaseApplication extends Application {
  /**
   * Set in attachBaseContext and again in onCreate, so getInstance works from attachBaseContext
   * on. It is null before that.
   */
  private static CtripBaseApplication sAppInstance;
  public static final int STARTUP_FROM_HOME = 0;
  public static final int STARTUP_FROM_SERVICE = 1;
  public static final String KEY_END_TIME = "spEndTime";
  public static final String SP_HOME_TIME = "keyHomeTime";
  /**
   * Rises by one per bundle entry processed, whether or not the install succeeded. Nothing here
   * resets it.
   */
  public static int loadProcessValue = 0;
  private CtripBaseApplicationShadow appShadow;
  private Timer timer;
  private TimerTask task;
  public static String bundleKey;
  public boolean isDexInstalled = true;
  public boolean isDexRunInTaskCompleted = true;
  public boolean isCreatedDB = false;
  public boolean isHomeCreated = false;
  public boolean isHomeAlive = false;
  public boolean isUpgradeDBFinish = false;
  public boolean isPreInstall = false;
  public long appStartTimeForUBT = 0;
  public boolean appStartTimeLoged = false;
  public boolean mUpdateServiceFailed = false;

  /**
   * Weak references let finished activities be collected. Entries are not removed here; cleared
   * ones are skipped when finishing.
   */
  private ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

  public void addActivity(Activity activity) {
    WeakReference<Activity> ref = new WeakReference<>(activity);
    activities.add(ref);
  }

  public void killAllActivity() {
    for (WeakReference<Activity> activity : activities) {
      if (activity != null && activity.get() != null) {
        activity.get().finish();
      }
    }
  }
  private int mRamThreshold = 700; //默认阀值为700M
  /**
   * Captured when the object is built. The value -1 marks that the first splash time has been
   * recorded.
   */
  private long appStartTime = System.currentTimeMillis();

  /**
   * Records only the first call. E.g. a start of 1000 and a splash at 3500 records 2500, then -1
   * makes later calls do nothing.
   */
  public void onFirstSplashShown() {
    if (appStartTime != -1) {
      appShadow.recordFirstSplashShown(System.currentTimeMillis() - appStartTime);
      appStartTime = -1;
    }
  }

  public static CtripBaseApplication getInstance() {
    return sAppInstance;
  }



  /**
   * Runs before onCreate. MultiDex must be installed before classes in secondary dex files are
   * loaded, and Tinker is installed after it.
   */
  @Override
  protected void attachBaseContext(Context base) {
    LogUtil.d("JTIME_Dev", "application attachBaseContext start Time : " + System.currentTimeMillis());
    super.attachBaseContext(base);
    sAppInstance = this;
    MultiDex.install(this);
    Beta.installTinker();
  }

  /**
   * Returns every entry whose name has the given prefix and suffix, in zip order. If enumeration
   * throws, it logs and returns the names collected so far.
   */
  private List<String> getBundleEntryNames(ZipFile zipFile, String apkPathPrefix, String mavenArtifact) {
    List<String> bundleAssetNames = new ArrayList<String>();
    try {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String assetName = entry.getName();
        if (assetName.startsWith(apkPathPrefix) && assetName.endsWith(mavenArtifact)) {
          bundleAssetNames.add(assetName);
        }
      }
    } catch (Throwable e) {
      LogUtil.e("", "Exception while get bundles in assets or lib", e);
    }

    return bundleAssetNames;
  }

  private void processLibsBundles(ZipFile apkFile, List<String> bundleLibNames) {
    for ( String entryName : bundleLibNames ) {
      processLibsBundle(apkFile, entryName);
      loadProcessValue++;
    }
  }

  /**
   * Returns true only when a bundle not yet installed is installed now. It returns false if the
   * bundle already exists, or after a failure reported as "o_processLib_err" with the package, the
   * message and any nested message.
   */
  private boolean processLibsBundle(ZipFile apkFile, String path) {
    String packageName = getPackageNameFromEntryName(path);
    if (BundleCore.getInstance().getBundle(packageName) == null) {
      try {
        ZipEntry bundleEntry = apkFile.getEntry(path);
        BundleCore.getInstance().installVerifyBundle(packageName, apkFile.getInputStream(bundleEntry));
        LogUtil.e("Succeed install", "Succeed to install bundle " + packageName);
        return true;
      } catch (BundleException bundleException) {
        LogUtil.e("Fail install", "Could not install bundle.", bundleException);
        Map<String ,String> dic = new HashMap<String, String>();
        dic.put("packageName", packageName);
        dic.put("error", bundleException.getMessage());
        if(bundleException.getNestedException()!=null){
          dic.put("nesterror", bundleException.getNestedException().getMessage());
        }
        CtripActionLogUtil.logTrace("o_processLib_err",dic);
      } catch (IOException iex) {
        Map<String ,String> dic = new HashMap<String, String>();
        dic.put("packageName", packageName);
        dic.put("error", iex.getMessage());
        CtripActionLogUtil.logTrace("o_processLib_err",dic);
      }
    }
    return false;
  }

  /**
   * Reverses the entry naming, e.g. "assets/baseres/ctrip_android_chat.so" gives
   * "ctrip.android.chat". This assumes the name contains ".so" after the prefix. Every underscore
   * becomes a dot.
   */
  private String getPackageNameFromEntryName(String entryName) {
    int startPosition = entryName.indexOf("assets/baseres/") + "assets/baseres/".length();
    int endPosition = entryName.indexOf(".so");
    String fileNameInEntry = entryName.substring(startPosition, endPosition);
    String packageNameOfBundle = fileNameInEntry.replace("_", ".");
    return packageNameOfBundle;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sAppInstance = this;

    // 初始化bugly啊
    if(AppInfoUtil.isMainProcess(sAppInstance)){
      if (AppInfoUtil.isApkDebugable()) {
        Bugly.init(this, "YOUR_BUGLY_DEBUG_APP_ID", false);
      }else{
        Bugly.init(this, "YOUR_BUGLY_RELEASE_APP_ID", false);
      }
    }

    // The shadow is created here, and the forwarding methods below read it. Calling them before
    // onCreate would use a null field.
    appShadow = new CtripBaseApplicationShadow(this);
    appShadow.onCreate();
   if (AppInfoUtil.isMainProcess(this)) {
      // Crash reporting starts 2000 ms later on the UI thread, only in the main process.
      ThreadUtils.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                    CtripCrashManager.init(CtripBaseApplication.this, new CtripCrashConfig(30, true));
                                  }
                                }, 2000);
    }
    CtripEventBus.init();
    CtripEventCenter.getInstance();
    if(!AppEnvTypeUtil.isProductEnv(this)){
    }
    // Only test builds read the auto-test configuration.
    if (CtripConfig.isTestEnv()) {
      AutoTestConfigManager.readAutoTestConfig();
    }
  }

  /**
   * First run after 5000 ms, then every 1000 ms. Each main-process tick writes memory figures to
   * the crash user data. It broadcasts "APP_LOW_MEMORY_WARNING" on every tick while the running
   * memory stays above mRamThreshold.
   */
  public void startMemoryProcess() {

    timer = new Timer();
    task = new TimerTask() {

      @Override
      public void run() {
        if (AppInfoUtil.isMainProcess(sAppInstance)) {
          double mm = DeviceInfoUtil.getRunningMemory(sAppInstance);
          CrashToolInit.putUserData(sAppInstance, "OtherPrivateDirty", "" + mm);
          CrashToolInit.putUserData(sAppInstance, "MemoryInfo", "" + DeviceInfoUtil.getAvailMemory(sAppInstance));
          if (mm > mRamThreshold) {
            Intent intent = new Intent();
            intent.setAction("APP_LOW_MEMORY_WARNING");
            sendBroadcast(intent);
          }

        }
      }
    };
    timer.schedule(task, 5000, 1000);
    H5MemMonitorState.setState(H5MemMonitorState.RUNNING);
  }

  /**
   * Clears both fields, so a repeated call only rechecks the monitor state. The state changes to
   * STOPED only if it was RUNNING.
   */
  public void stopMemoryProcess() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
      LogUtil.d("ZZ", "timer.cancel()");
    }
    if (task != null) {
      task.cancel();
      LogUtil.d("ZZ", "task.cancel()");
      task = null;
    }
    if (H5MemMonitorState.getState() == H5MemMonitorState.RUNNING) {
      H5MemMonitorState.setState(H5MemMonitorState.STOPED);
    }
  }

  public void initApp() {
    appShadow.initApp();
  }
  

  public void initH5AndTrain() {
    appShadow.initH5AndTrain();
  }

  public static void resetBootTimestamp() {
    CtripBaseApplicationShadow.resetBootTimestamp();
  }

  public void forceSendBootAppRequest() {
    appShadow.bootAppRequest();
  }

  public Handler getHandler() {
    return appShadow.getHandler();
  }

  public CtripBaseActivityV2 getCurrentActivity() {
    return appShadow.getCurrentActivity();
  }

  public boolean isThirdLoginSuccess() {
    return appShadow.isThirdLoginSuccess();
  }

  public void setThirdLoginSuccess(boolean isThirdLoginSuccess) {
    appShadow.setThirdLoginSuccess(isThirdLoginSuccess);
  }

  public void setCurrentActivity(CtripBaseActivityV2 currentActivity) {
    appShadow.setCurrentActivity(currentActivity);
  }

  public void sendCheckAppUpdate() {
    appShadow.sendCheckAppUpdate();
  }

  /**
   * Reads the "CTRIP_BUILD_TIMESTAMP" manifest meta-data. An empty value is logged and still
   * returned.
   */
  private String buildBundleKey() throws PackageManager.NameNotFoundException {
    ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
    String bundleMark = appInfo.metaData.getString("CTRIP_BUILD_TIMESTAMP");

    if(TextUtils.isEmpty(bundleMark)) {
      LogUtil.e("bundleKey", "bundleKey is empty");
    }
    return bundleMark;
  }

  /**
   * The listener fires on lazy bundle installs. The chat bundle registers the login and logout
   * receiver, except on Huawei devices at Lollipop. The tour bundle triggers a bus call.
   */
  private void initBundleListeners(final Context baseContext) {
    BundleInstalledListener bundleInstalledListener = new BundleInstalledListener() {
      @Override
      public void onBundleInstalled(String packageName) {
        if("ctrip.android.chat".equals(packageName)) {
          if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP) {
            return;
          }
          initChatReceiver(baseContext);
        } else if("ctrip.android.tour".equals(packageName)) {
          LogUtil.d("TourReceiver","Lazy Load Listener CallBack");
          initTourReceiver(baseContext);
        }

      }
    };
    BundleCore.getInstance().addBundleLazyLoadListener(bundleInstalledListener);
  }

  private void initChatReceiver(Context baseContext) {
    try {
      // The receiver class is resolved by name at runtime, once the chat bundle reports that it is
      // installed. Any failure in loading, creating or registering it is only logged.
      Class<?> cls = Class.forName("ctrip.android.imkit.receiver.LoginInOrOutReceiver");
      BroadcastReceiver receiver = (BroadcastReceiver) cls.newInstance();
      IntentFilter filter = new IntentFilter();
      filter.addAction("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION");
      filter.addAction("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
      baseContext.registerReceiver(receiver, filter);
      LogUtil.d("chatReceiver", "ChatReceiver install success");
    } catch (Exception e) {
      LogUtil.d("chatReceiver","ChatReceiver install failed");
      e.printStackTrace();
    }
  }

  private void initTourReceiver(Context baseContext) {
    // Routes through the bus by the "tour/initLocationObserver" path, and no return value is used.
    Bus.callData(baseContext, "tour/initLocationObserver");
    LogUtil.d("TourReceiver","TourReceiver Bus Called");
  }

  public void startupServer(int source) {
    appShadow.startUpServer(source);
  }



}
