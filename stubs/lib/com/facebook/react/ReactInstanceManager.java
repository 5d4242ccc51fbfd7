// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

/**
 * One React instance: its context holds the native modules the packages create. The bundle is
 * recorded, never run.
 */
public class ReactInstanceManager {
    /** The fork's record of which business URL uses the instance. */
    public static class CRNInfo {
        public String businessURL;
        public long usedTimestamp;
    }

    private final ReactApplicationContext reactContext;
    private final String bundleFile;
    private final CRNInfo crnInfo = new CRNInfo();
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private Activity currentActivity;

    public ReactInstanceManager(Context context, String bundleFile, List<ReactPackage> packages) {
        this.bundleFile = bundleFile;
        this.reactContext = new ReactApplicationContext(context);
        if (packages != null) {
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.getCatalystInstance().registerNativeModule(module);
                }
            }
        }
    }

    public String getBundleFile() {
        return bundleFile;
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public CatalystInstance getCatalystInstance() {
        return reactContext.getCatalystInstance();
    }

    public CRNInfo getCRNInfo() {
        return crnInfo;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backBtnHandler = handler;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        currentActivity = null;
        backBtnHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** No JS handles back, so the host's default back runs. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
