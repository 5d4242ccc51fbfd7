package ctrip.crn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.tour.TourScreens;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.crn.coreplugin.CRNPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CRN plugin calls with the bridge stand-in's maps, dispatched by the plugin manager from the bus's plugin lists. */
@RunWith(RobolectricTestRunner.class)
public class CRNPluginCallTest {

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** A CRN link opens the CRN page, which runs the module the link names from its installed package. */
    @Test
    public void crnLinkOpensThePageWithItsModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File bundle = new File(H5URL.getHybridModuleDirectoryPath("rn_local_home"), "main.js");
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "__crn_module('LocalHome');".getBytes(StandardCharsets.UTF_8));
        assertTrue(CtripH5Manager.openUrl(app, "/rn_local_home/main.js?CRNModuleName=LocalHome&CRNType=1", ""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        CRNBaseActivity page = Robolectric.buildActivity(CRNBaseActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReactRootView root = find(page.getWindow().getDecorView());
        assertEquals("LocalHome", root.getJSModuleName());
    }

    private static ReactRootView find(View v) {
        if (v instanceof ReactRootView) {
            return (ReactRootView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ReactRootView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A login started from a CRN page answers its callback once, however many login results follow. */
    @Test
    public void loginResultAnswersTheLoginCallOnce() {
        final AtomicInteger answers = new AtomicInteger();
        CRNPlugin.callNative("User", "userLogin", new WritableNativeMap(), new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.incrementAndGet();
            }

            @Override
            public void invokeEvent(String eventName, WritableNativeMap nativeMap) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(false));
        CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.get());
    }

    @Test
    public void toastPluginShowsTheText() {
        WritableNativeMap param = new WritableNativeMap();
        param.putString("text", "已保存");
        param.putInt("duration", 0);
        CRNPlugin.callNative("Toast", "show", param);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePluginLoadsWhatItSaved() throws Exception {
        WritableNativeMap save = new WritableNativeMap();
        save.putString("domain", "crn_test");
        save.putString("key", "city");
        save.putString("value", "上海");
        CRNPlugin.callNative("Storage", "save", save);

        WritableNativeMap load = new WritableNativeMap();
        load.putString("domain", "crn_test");
        load.putString("key", "city");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        CRNPlugin.callNative("Storage", "load", load, new Callback() {
            @Override
            public void invoke(Object... args) {
                answer.set(args);
                done.countDown();
            }

            @Override
            public void invokeEvent(String eventName, WritableNativeMap nativeMap) {
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("load answered", done.getCount() == 0);
        ReadableMap status = (ReadableMap) answer.get()[0];
        assertEquals(0, status.getInt("status"));
        assertEquals("load", status.getString("function"));
        assertEquals("上海", answer.get()[1]);
    }
}
