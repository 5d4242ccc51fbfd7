// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

public class UIManagerModule implements NativeModule {
    private NotThreadSafeViewHierarchyUpdateDebugListener viewHierarchyUpdateDebugListener;

    @Override
    public String getName() {
        return "UIManager";
    }

    public void setViewHierarchyUpdateDebugListener(NotThreadSafeViewHierarchyUpdateDebugListener listener) {
        viewHierarchyUpdateDebugListener = listener;
    }

    public NotThreadSafeViewHierarchyUpdateDebugListener getViewHierarchyUpdateDebugListener() {
        return viewHierarchyUpdateDebugListener;
    }
}
