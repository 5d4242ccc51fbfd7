package ctrip.link.ctlocal.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import ctrip.android.tour.TourScreens;
import ctrip.business.controller.MyApp;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.fragment.LocalHomeFragment;
import host.Phone;
import host.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: the manifest's Application, the launcher splash, then the main screen's home tab. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    /** The app's socket settings name the stand-in before its boot thread sends anything; the phone is on Wi-Fi. */
    @Before
    public void pointApp() {
        Servers.pointAppAtStandIns();
        Phone.taskAndWifi(RuntimeEnvironment.getApplication());
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    @Test
    public void splashSkipOpensMainOnTheHomeTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        splash.get().findViewById(R.id.skip_ll).performClick();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_HOME);
        assertNotNull(home);
        assertTrue(home instanceof LocalHomeFragment);
    }

    /** On Wi-Fi the boot thread fetches every package the list names, not only the hot fix. */
    @Test
    public void startUpOnWifiFetchesEveryListedPackage() throws Exception {
        StubServer server = Servers.get();
        Set<String> listed = new HashSet<>();
        for (Object o : server.data().array("view", "h5Packages")) {
            listed.add(((JSONObject) o).getString("productName"));
        }
        JSONArray reports = server.data().array("view", "downloadReports");
        Set<String> fetched = new HashSet<>();
        for (int i = 0; i < 300 && !fetched.containsAll(listed); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            synchronized (reports) {
                for (Object o : reports) {
                    fetched.add(((JSONObject) o).getString("productCode"));
                }
            }
        }
        assertEquals(listed, fetched);
    }
}
