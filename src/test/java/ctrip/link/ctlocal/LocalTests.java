package ctrip.link.ctlocal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.R;
import ctrip.android.login.view.LoginActivity;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.util.SAVE;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the local part's tests: waiting, a phone's location fix, finding views, signing in. */
public final class LocalTests {
    private LocalTests() {
    }

    /** Runs the main looper (background HTTP answers meanwhile) until done holds, 26 s at most. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return done.getAsBoolean();
    }

    /** Each test is a new app process: drops what the part keeps in statics (location singleton and caches, file cache). */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field single = CTLocationManager.class.getDeclaredField("mLocationManager");
        single.setAccessible(true);
        single.set(null, null);
        CTLocationUtil.setCachedCoordinate(null);
        CTLocationUtil.setCachedGeoAddress(null);
        CTLocationUtil.setCachedCtripCity(null);
        SAVE.getmMemoryLruCache().evictAll();
        SAVE.getmObjMemoryLruCache().evictAll();
    }

    /** The user allowed location and storage, and the phone has a GPS fix at (lat, lon). */
    public static void phoneAt(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Lays the window out on a phone-sized screen, so lists bind their rows. */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in as the test traveller on the login screen a caller opened. */
    public static void signIn(Intent loginScreen) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        ((CtripEditText) login.findViewById(R.id.login_account_infoBar)).getmEditText().setText("traveler");
        ((CtripEditText) login.findViewById(R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(await(login::isFinishing) && CtripLoginManager.isMemberLogin());
    }
}
