// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;

public class DeviceEventManagerModule implements NativeModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }
}
