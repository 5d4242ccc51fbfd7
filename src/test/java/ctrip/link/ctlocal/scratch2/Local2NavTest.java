package ctrip.link.ctlocal.scratch2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.link.ctlocal.LocalTests;
import host.Servers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Local2NavTest {
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            System.out.println("DBG " + ind + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " '" + ((android.widget.TextView) v).getText() + "'");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void nav() throws Exception {
        Servers.get();
        Servers.pointAppAtStandIns();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t); e.printStackTrace(System.out); });
        Application app = RuntimeEnvironment.getApplication();
        Intent nav = new Intent(app, ctrip.link.ctlocal.map.DetailNavigationMapActivity.class).putExtra("baiDuLat", "7.7407").putExtra("baiDuLon", "98.7784")
            .putExtra("gaoDeLat", "7.7407").putExtra("gaoDeLon", "98.7784").putExtra("googleLat", "7.7407").putExtra("googleLon", "98.7784")
            .putExtra("poiId", 9001).putExtra("productId", 1001L).putExtra("poiLocationInOrOut", "2");
        Activity a = Robolectric.buildActivity(ctrip.link.ctlocal.map.DetailNavigationMapActivity.class, nav).setup().get();
        LocalTests.layout(a);
        LocalTests.await(() -> a.findViewById(ctrip.link.ctlocal.R.id.navigation_button_ll) != null);
        LocalTests.layout(a);
        for (String f : new String[]{"multiLanguageInfo", "layoutView", "markerBaiduLatLng", "infoWindow"}) {
            java.lang.reflect.Field fl; try { fl = a.getClass().getDeclaredField(f); } catch (NoSuchFieldException e) { fl = a.getClass().getSuperclass().getDeclaredField(f); }
            fl.setAccessible(true); System.out.println("DBG field " + f + " = " + fl.get(a));
        }
        System.out.println("DBG ===== navmap"); dump(a.getWindow().getDecorView(), "");
        View y = a.findViewById(ctrip.link.ctlocal.R.id.ying_ll);
        if (y != null) { y.performClick(); LocalTests.layout(a); System.out.println("DBG after ying"); dump(a.getWindow().getDecorView(), ""); }
        View b = a.findViewById(ctrip.link.ctlocal.R.id.navigation_button_ll);
        if (b != null) { b.performClick(); shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("DBG dialog " + d); if (d != null) dump(d.getWindow().getDecorView(), "");
            System.out.println("DBG next " + shadowOf(a).getNextStartedActivity()); }
    }
}
