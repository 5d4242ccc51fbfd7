// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** An empty view that records which module it would run. */
public class ReactRootView extends FrameLayout {
    /** The fork's callback for a page that has drawn. */
    public interface OnReactRootViewDisplayCallback {
        void reactRootViewPageDisplay();
    }

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;
    private OnReactRootViewDisplayCallback displayCallback;

    public ReactRootView(Context context) {
        super(context);
    }

    public void setReactRootViewDisplayCallback(OnReactRootViewDisplayCallback callback) {
        displayCallback = callback;
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle options) {
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        launchOptions = options;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
