/*
 * Static helpers that a React Native host screen calls. They configure the debug host, decide
 * whether debugging is allowed, list the React packages, launch the host activity, install image
 * resolvers and the common bundle, and report errors. Error paths feed CRNLogUtil metrics or an
 * in-process local broadcast, and app lifecycle changes reach JavaScript as device events. The
 * methods share no state except the default SharedPreferences entry for the debug host and the
 * static resolvers set on the image helpers. setLocalImageHandler has to run before images are
 * resolved for its handlers to take effect.
 */
package ctrip.crn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.imagehelper.CRNAssetResourceHandler;
import com.facebook.react.views.imagehelper.CRNResourceUriHelper;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.base.core.util.BitmapUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.CRNBaseReactPackage;
import ctrip.crn.log.CRNLogUtil;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CRNHelp {
    public static final String RCTBridgeExecuteErrorNotification = "RCTBridgeExecuteErrorNotification";

    /**
     * 配置CRN DEV HOST
     *
     * @param host
     */
    public static void setCRNDevHost(String host) {
        // A null host leaves any stored value unchanged. apply() writes the value to disk
        // asynchronously.
        if (host != null) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance().getBaseContext());
            mPreferences.edit().putString("debug_http_host", host).apply();
        }
    }

    /**
     * 判断CRN 是否可以调试
     *
     * @param url
     * @return
     */
    public static boolean isCRNCanDebug(CRNURL url, Context activity) {
        // Debugging needs an online source, plus a non-production build or enabled xlg logging.
        // When these hold, the dev host is stored before the permission check, so it is saved even
        // if the method then returns false.
        if (url != null && activity != null && url.getRnSourceType() == CRNURL.SourceType.Online
                && (!CtripConfig.isProductEnv() || LogUtil.xlgEnabled())) {
            setCRNDevHost(url.getHostInfo());

            // From Android 6.0 (API 23) on, drawing overlays needs a runtime grant. Without that
            // grant the method reports that the page cannot be debugged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(activity);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 注册组件
     */
    public static List<ReactPackage> getPackages() {
        // Arrays.asList returns a fixed-size list, so callers that try to add or remove packages
        // get UnsupportedOperationException.
        return Arrays.asList(
                new MainReactPackage(),
                new CRNBaseReactPackage());
    }


    public static final String INTENT_COMPONENT_NAME = "ComponentName";

    /**
     * 启动ReactNative
     */
    public static boolean startReactNativeActivity(CRNURL componentName, Context context) {
        Intent intent = new Intent(context, CRNBaseActivity.class);
        intent.putExtra(INTENT_COMPONENT_NAME, componentName);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application. Without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }


    /**
     * Installs the image resolvers on the static helpers, so the last call decides which handlers
     * are active for every later image lookup.
     */
    public static void setLocalImageHandler(CRNURL crnurl) {
        // 非调试模式下采用遍历代码加载本地图片
        if (!AppInfoUtil.isApkDebugable()) {
            // In debuggable builds this handler is not installed, so local image names go through
            // the helper's own default lookup.
            CRNLocalSourceHandlerImpl localSourceHandler = new CRNLocalSourceHandlerImpl();
            ResourceDrawableIdHelper.setCRNLocalSourceHandler(localSourceHandler);
        }

        if (crnurl != null && crnurl.isUnbundleURL()) { // 业务bundle图片加载
            CRNAssetResourceHandler assetResourceHandler = new CRNAssetResourceHandler() {
                @Override
                public Uri resolveResource(Context context, Uri assetUri) {
                    String fileName = assetUri.getPath();
                    if (fileName != null && new File(fileName).exists()) {
                        return Uri.parse("file://" + fileName);
                    }
                    return null;
                }
            };
            CRNResourceUriHelper.setCRNAssetResourceHandler(assetResourceHandler);
        }
    }

    /**
     * 对bundle 进行默认安装
     */
    public static void installCommonBundleIfNeed(Context ctx) {
        // Installs the package named "rn_common" that the bundles rely on.
        H5InstallManager.installPackagesForPackageName(ctx, "rn_common");  // 安装RN基础bundle
    }

    //RN错误统计
    public static synchronized void uploadRNErrorStatistic(Exception exception, CRNURL url, String error, boolean runOnHighFreqThread) {
        if (exception != null && url != null) {
            try {
                String error_str = "";
                if (exception.getMessage() != null) {
                    error_str = exception.getMessage();
                } else {
                    error_str = "unknown error";
                }

                HashMap<String, Object> userInfo = new HashMap<>();
                userInfo.put("message", error_str);
                userInfo.put("errorFrom", error);
                String str = runOnHighFreqThread ? "true" : "false";
                userInfo.put("isErrorInBackground", str);
                // The failure is logged under the module name as the product, with 0 as the metric
                // value. The caller's error string becomes errorFrom, and the thread flag becomes
                // "true" or "false".
                CRNLogUtil.logCRNMetrics(url.getModuleName(), CRNLogUtil.kCRNLogLoadFailed, 0, userInfo);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until a React context exists. This lets calls made before the bridge is up, or
     * after it is torn down, pass without effect.
     */
    public static void emmitSwitchGroundMsg(ReactInstanceManager reactInstanceManager, boolean isEnterBackground) {
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            try {
                ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                DeviceEventManagerModule.RCTDeviceEventEmitter rctDeviceEventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                String event = isEnterBackground ? "AppEnterBackground" : "AppEnterForeground";
                // The event has no payload, so JavaScript listeners learn only the event name,
                // AppEnterBackground or AppEnterForeground.
                rctDeviceEventEmitter.emit(event, (Object) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String captureScreenShot(Activity activity) {
        // Walks up to the root activity so that the screenshot covers the whole window rather than
        // an embedded child activity.
        activity = getTopActivity(activity);
        View v = activity.getWindow().getDecorView();
        if (v != null) {
            String result;
            try {
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();
                Bitmap b = v.getDrawingCache();
                int statusBarHeight = AppInfoUtil.getStatusBarHeight(activity);
                // Crops the status bar off the top. For example, a 1080x1920 cache with a 72-pixel
                // bar gives a 1080x1848 bitmap starting at row 72, which is then encoded as
                // Base64.
                result = BitmapUtil.bitmapToBase64(Bitmap.createBitmap(b, 0, statusBarHeight, b.getWidth(), b.getHeight() - statusBarHeight));
            } catch (Throwable e) {
                // Any failure, including out-of-memory while copying the bitmap, yields null
                // instead of propagating.
                e.printStackTrace();
                return null;
            } finally {
                if (v != null) {
                    // Runs on success and on failure alike, so the drawing cache bitmap is
                    // released in both cases.
                    v.destroyDrawingCache();
                }
            }

            return result;
        } else {
            return null;
        }
    }

    private static Activity getTopActivity(Activity activity) {
        // Follows getParent until it reaches an activity without a parent. An activity with no
        // parent is returned as is.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        return activity;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        Resources resources = CtripBaseApplication.getInstance().getResources();
        if (resources != null) {
            // Looks up the system dimension by name. A missing resource gives id 0, and the height
            // then stays 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            float density = displayMetrics.density;
            if (statusBarHeight > 0 && density > 0.0F) {
                // Converts pixels to density-independent units. For example, 72 pixels at density
                // 3.0 gives 24.
                statusBarHeight = (int) ((float) statusBarHeight / density);
            }
        }

        return statusBarHeight;
    }

    public static String getFontDownloadPath() {
        // getDir creates the private directory if it is absent. The trailing slash lets callers
        // append a file name directly.
        String path = CtripBaseApplication.getInstance().getDir("fontDownload", Context.MODE_PRIVATE).getPath();
        return path + "/";
    }

    public static void notifyBridgeExecuteError(Context context, ReactInstanceManager instanceManager, int errCode) {
        if (instanceManager == null || context == null) {
            return;
        }
        try {
            // A local broadcast reaches only receivers registered in this process through
            // LocalBroadcastManager, using this action string.
            Intent intent = new Intent(RCTBridgeExecuteErrorNotification);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", "" + errCode);
            jsonObject.put("businessURL", instanceManager.getCRNInfo().businessURL);
            jsonObject.put("usedTimestamp", "" + instanceManager.getCRNInfo().usedTimestamp);

            if (jsonObject != null) {
                // The error code and timestamp are sent as strings, so receivers must read them
                // with getStringExtra.
                intent.putExtra("errorCode", "" + errCode);
                intent.putExtra("businessURL", instanceManager.getCRNInfo().businessURL);
                intent.putExtra("usedTimestamp", "" + instanceManager.getCRNInfo().usedTimestamp);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            // Failures, for example a null CRN info on the instance manager, are printed and
            // swallowed, so no broadcast is sent.
            e.printStackTrace();
        }
    }
}
