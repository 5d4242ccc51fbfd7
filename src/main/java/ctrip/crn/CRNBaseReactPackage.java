/*
 * Supplies a React instance's native modules and view managers by asking the bus for each under
 * its own key. A null or non-List answer contributes nothing, and the package declares no
 * JavaScript modules.
 */
package ctrip.crn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import ctrip.base.core.bus.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CRNBaseReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        Object data = Bus.callData(reactContext, "reactnative/crn_core_modules");
        if (data != null && data instanceof List) {
            modules.addAll((List<NativeModule>) data);
        }
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // This package registers no JavaScript modules.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> modules = new ArrayList<>();
        Object data = Bus.callData(reactContext, "reactnative/crn_core_views");
        if (data != null && data instanceof List) {
            modules.addAll((List<ViewManager>) data);
        }
        return modules;
    }

}
