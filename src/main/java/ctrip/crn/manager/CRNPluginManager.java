/*
 * Routes calls that JavaScript makes by plugin and method name to native plugin objects. A lazily
 * created singleton collects the core plugins first, then the myctrip plugins, both obtained
 * through the Bus. It indexes them by plugin name for dispatch and forwards bridge teardown to
 * every indexed plugin.
 */
package ctrip.crn.manager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.base.core.bus.Bus;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRNPluginManager {
    private Map<String, CRNPlugin> pluginMap = new HashMap<>();
    private List<CRNPlugin> plugins = new ArrayList<>();

    public CRNPluginManager() {
        initPlugins();
    }

    /**
     * The list keeps every plugin added. The map keeps only the last plugin for each name, so a
     * later duplicate name takes over dispatch.
     */
    public void addPlugin(CRNPlugin plugin) {
        plugins.add(plugin);
        pluginMap.put(plugin.getPluginName(), plugin);
    }

    public void initPlugins() {
        // core plugins
        List<CRNPlugin> corePlugins = (List) Bus.callData(null, "reactnative/crn_core_plugins");
        for (CRNPlugin plugin : corePlugins) {
            addPlugin(plugin);
        }
        // own plugins
        List<CRNPlugin> myctripPlugins = (List) Bus.callData(null, "myctrip/myctrip_crn_plugins");
        for (CRNPlugin plugin : myctripPlugins) {
            addPlugin(plugin);
        }
    }

    private static class CRNPluginHolder {
        /**
         * The holder class is loaded on the first call to get(), so plugins are collected then,
         * once, with JVM class-init locking.
         */
        private static final CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    public void invokeNativeClassMethod(String className, String methodName, ReadableMap argumentsArray, final Callback callback) {
        CRNPlugin plugin = pluginMap.get(className);
        if (plugin != null) {
            try {
                plugin.callFunction(methodName, argumentsArray, callback);
            } catch (Exception e) {
                LogUtil.e("invokeNativeClassMethod error", e);
                // The caller is told of the failure through its callback, with a failure map
                // naming the method.
                CRNPlugin.invokeCallback(callback, CRNPlugin.buildFailedMap(methodName, "invokeNativeClassMethod error"));
            }
        } else {
            // An unknown plugin name is only logged, and the callback is never invoked.
            LogUtil.e("invokeNativeClassMethod error : plugin " + className + "not found");
        }
    }

    public void onCatalystInstanceDestroy() {
        if (pluginMap != null && !pluginMap.isEmpty()) {
            // Only plugins present in the map are notified, so a plugin displaced by a later one
            // with the same name is skipped.
            for (CRNPlugin crnPlugin : pluginMap.values()) {
                crnPlugin.onCatalystInstanceDestroy();
            }
        }
    }

    public void getReactContext() {
    }
}
