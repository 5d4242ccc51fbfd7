package ctrip.link.ctlocal.map;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.MainActivity;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.layout;
import static ctrip.link.ctlocal.LocalTests.phoneAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's location row opens the map; a drag picks a new point whose address the home then shows. */
@RunWith(RobolectricTestRunner.class)
public class LocalMapActivityTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingTheMapPicksAnAddressForTheHome() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        phoneAt(13.7563, 100.5018);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        final TextView row = (TextView) main.findViewById(R.id.location_tv);
        assertTrue(await(() -> row != null && row.getText().toString().contains("暹罗区")));

        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, open.requestCode);
        final LocalMapActivity map = Robolectric.buildActivity(LocalMapActivity.class, open.intent).setup().get();
        layout(map);
        View mapView = ((LocalMapView) map.findViewById(R.id.mGlobalMapView)).getBaiDuMapView();
        touch(mapView, MotionEvent.ACTION_DOWN, 540, 900);
        touch(mapView, MotionEvent.ACTION_MOVE, 500, 860);
        touch(mapView, MotionEvent.ACTION_MOVE, 440, 800);
        touch(mapView, MotionEvent.ACTION_UP, 440, 800);
        final TextView desc = (TextView) map.findViewById(R.id.map_location_desc_tv);
        assertTrue(await(() -> desc.getText().length() > 0));

        map.findViewById(R.id.map_confirm_rl).performClick();
        assertTrue(map.isFinishing());
        assertEquals(201, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals(desc.getText().toString(), picked.getStringExtra("detailAddress"));
        assertEquals(open.intent.getDoubleExtra("lat", 0) + 40.0 / 256 / Math.pow(2, 14.5) * 360, picked.getDoubleExtra("lat", 0), 0.01);

        shadowOf(main).receiveResult(open.intent, 201, picked);
        assertTrue(await(() -> row.getText().toString().equals("当前位置: " + picked.getStringExtra("detailAddress"))));
    }
}
