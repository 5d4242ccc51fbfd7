package ctrip.base.core.bus;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.LogUtil;

/**
 * Routes "host/action" calls to the BusObject registered for the host. Every module's BusObject
 * is registered here by class name, so a module that is not in the build is simply absent.
 * A name nothing handles returns null.
 */
public class Bus {
    private static final String TAG = "Bus";
    private static final Map<String, BusObject> BUS_OBJECTS = new HashMap<String, BusObject>();
    private static boolean registered = false;

    /** host → BusObject class of each module. */
    private static final String[][] MODULES = {
            {"common", "ctrip.base.core.bus.busmanager.CommonBusinessBusObject"},
            {"call", "ctrip.android.call.CallBusObject"},
            {"debug", "ctrip.android.debug.DebugBusObject"},
            {"imkit", "ctrip.android.imkit.IMKitBusObject"},
            {"local", "ctrip.link.ctlocal.bus.LocalBus"},
            {"home", "ctrip.link.ctlocal.bus.LocalBus"},
            {"tour", "ctrip.android.tour.bus.TourBusObject"},
            {"reactnative", "ctrip.crn.CRNBusObject"},
            {"myctrip", "ctrip.crn.CRNMyCtripBusObject"},
            {"login", "ctrip.android.login.LoginBusObject"},
            {"payment", "ctrip.android.pay.bus.PaymentBusObject"},
    };

    /** The chat module handles its calls in a static method instead of a BusObject. */
    private static final String CHAT_HOST = "chat";
    private static final String CHAT_PROXY = "ctrip.android.chat.ChatBusObjectProxy";
    private static Method chatMethod;

    private static synchronized void ensureRegistered() {
        if (registered) {
            return;
        }
        registered = true;
        for (String[] module : MODULES) {
            try {
                Class<?> clazz = Class.forName(module[1]);
                BusObject busObject;
                try {
                    Constructor<?> c = clazz.getConstructor(String.class);
                    busObject = (BusObject) c.newInstance(module[0]);
                } catch (NoSuchMethodException e) {
                    // A module whose bus object names its own host.
                    busObject = (BusObject) clazz.getConstructor().newInstance();
                }
                register(busObject);
            } catch (Throwable e) {
                LogUtil.d(TAG, "module not available: " + module[0] + " (" + e + ")");
            }
        }
        try {
            chatMethod = Class.forName(CHAT_PROXY).getMethod("doBusJob", Context.class, String.class, Object[].class);
        } catch (Throwable e) {
            LogUtil.d(TAG, "module not available: chat (" + e + ")");
        }
    }

    public static synchronized void register(BusObject busObject) {
        if (busObject != null && busObject.getHost() != null) {
            BUS_OBJECTS.put(hostOf(busObject.getHost()), busObject);
        }
    }

    private static String hostOf(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.indexOf('/');
        return (slash < 0 ? name : name.substring(0, slash)).toLowerCase();
    }

    private static BusObject find(String bizName) {
        ensureRegistered();
        synchronized (Bus.class) {
            return BUS_OBJECTS.get(hostOf(bizName));
        }
    }

    public static Object callData(Context context, String bizName, Object... params) {
        if (bizName == null) {
            return null;
        }
        if (CHAT_HOST.equals(hostOf(bizName))) {
            ensureRegistered();
            if (chatMethod == null) {
                return null;
            }
            try {
                return chatMethod.invoke(null, context, bizName, params);
            } catch (Exception e) {
                LogUtil.e(TAG, "chat call failed: " + bizName, e);
                return null;
            }
        }
        BusObject busObject = find(bizName);
        if (busObject == null) {
            LogUtil.d(TAG, "no bus object for " + bizName);
            return null;
        }
        return busObject.doDataJob(context, bizName, params);
    }

    public static void asyncCallData(Context context, String bizName,
                                     BusObject.AsyncCallResultListener resultListener, Object... params) {
        BusObject busObject = bizName == null ? null : find(bizName);
        if (busObject == null) {
            LogUtil.d(TAG, "no bus object for " + bizName);
            return;
        }
        busObject.doAsyncDataJob(context, bizName, resultListener, params);
    }
}
