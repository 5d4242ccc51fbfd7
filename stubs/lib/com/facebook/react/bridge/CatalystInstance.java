// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the native modules of one instance. JS modules are proxies that record each call
 * (module, method, arguments) in {@link #getJSCalls()}, as there is no JS side to run them.
 */
public class CatalystInstance {
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<Object[]> jsCalls = new ArrayList<>();

    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getClass(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (Map.Entry<Class<?>, NativeModule> e : nativeModules.entrySet()) {
            if (nativeModuleInterface.isAssignableFrom(e.getKey())) {
                return nativeModuleInterface.cast(e.getValue());
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("toString") ? jsInterface.getName() : null;
                        }
                        synchronized (jsCalls) {
                            jsCalls.add(new Object[]{jsInterface.getSimpleName(), method.getName(),
                                    args == null ? new Object[0] : Arrays.copyOf(args, args.length)});
                        }
                        return null;
                    }
                }));
    }

    /** Each entry: {module simple name, method name, Object[] arguments}. */
    public List<Object[]> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }
}
