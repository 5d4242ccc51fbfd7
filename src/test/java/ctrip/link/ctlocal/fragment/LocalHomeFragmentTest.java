package ctrip.link.ctlocal.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import ctrip.android.tour.TourScreens;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.map.LocalMapActivity;
import ctrip.link.ctlocal.map.LocalMapView;
import ctrip.link.ctlocal.service.DownApkService;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;
import stubserver.HttpGateway;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.layout;
import static ctrip.link.ctlocal.LocalTests.phoneAt;
import static ctrip.link.ctlocal.LocalTests.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab as the main screen opens it, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class LocalHomeFragmentTest {
    private Application app;
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void point() throws Exception {
        Servers.pointAppAtStandIns();
        LocalTests.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    private String text(int id) {
        View v = main.findViewById(id);
        return v == null ? "" : String.valueOf(((TextView) v).getText());
    }

    private static void drag(View v, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
        }
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** Located in Phuket: address, weather, the city's grid, recommendation tags and album, each leading on; then a switch to Bangkok. */
    @Test
    public void locatedHomeShowsCityModulesThatOpenListAndDetail() throws Exception {
        phoneAt(7.8804, 98.3923);
        openMain();
        assertTrue(await(() -> text(R.id.location_tv).contains("拉差达路") && text(R.id.today_weather_temperature).equals("26-32°C")
                && main.findViewById(R.id.grid_8_gridview) != null && main.findViewById(R.id.album_recyclerview_1) != null));
        assertEquals("普吉岛", text(R.id.place_name_cn));
        layout(main);

        GridView grid = (GridView) main.findViewById(R.id.grid_8_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("11", shadowOf(main).getNextStartedActivity().getStringExtra("navigationId"));

        ViewGroup todayTags = (ViewGroup) main.findViewById(R.id.recommend_1_tag_ll);
        assertEquals("海岛", ((TextView) todayTags.getChildAt(0).findViewById(R.id.tag_above_tv)).getText().toString());
        todayTags.getChildAt(0).performClick();
        assertEquals(DetailPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", StaticData.getSearchKey());

        RecyclerView album = (RecyclerView) main.findViewById(R.id.album_recyclerview_1);
        assertEquals(3, album.getAdapter().getItemCount());
        album.getChildAt(0).performClick();
        assertEquals(DetailPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001L, StaticData.getProductId());

        main.findViewById(R.id.destination_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View cities = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        cities.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cities.layout(0, 0, 1080, cities.getMeasuredHeight());
        withText(cities, "曼谷").performClick();
        assertTrue(await(() -> text(R.id.place_name_cn).equals("曼谷") && text(R.id.today_weather_temperature).equals("27-34°C")
                && ((GridView) main.findViewById(R.id.grid_8_gridview)).getAdapter().getCount() == 2));
    }

    /** No location allowed: the failure banner and the default city. */
    @Test
    public void withoutLocationHomeShowsLocateFailure() throws Exception {
        openMain();
        assertTrue(await(() -> main.findViewById(R.id.location_fail_rl).getVisibility() == View.VISIBLE));
        assertTrue(text(R.id.location_fail_text).contains("定位失败"));
        assertEquals("普吉岛", text(R.id.place_name_cn));
    }

    /** Runs the main looper until the app ends its process (host.Servers makes that an exception). */
    private static boolean endsProcess() throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (SecurityException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server has a newer version: the update dialog, and confirming downloads the file (over the stand-in's TLS)
     * and hands it to the installer; an update signed with another key than the installed app's is refused.
     */
    @Test
    public void newerVersionOffersUpdateThatDownloadsTheFile() throws Exception {
        phoneAt(7.8804, 98.3923);
        openMain();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.queren) != null));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.content)).getText().toString().contains("修复已知问题"));
        update.findViewById(R.id.queren).performClick();
        assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownApkService.class.getName() + " https://download.example/local/app-1.0.1.apk",
                download.getComponent().getClassName() + " " + download.getStringExtra("apkUrl"));
        Robolectric.buildService(DownApkService.class, download).create().startCommand(0, 1);
        byte[] served;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("data/local/app-1.0.1.apk")) {
            served = in.readAllBytes();
        }
        File apk = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : app.getFilesDir(), "vbk/app-1.0.1.apk");
        assertTrue(endsProcess());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk) + " application/vnd.android.package-archive",
                install.getAction() + " " + install.getData() + " " + install.getType());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(HttpGateway.ca().getEncoded())};
        Robolectric.buildService(DownApkService.class, download).create().startCommand(0, 1);
        assertTrue(endsProcess());
        assertEquals("app更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A guest's tap on the floating consult button asks for sign-in; signed in, the advisor's chat opens. */
    @Test
    public void floatingConsultSignsInThenOpensTheChat() throws Exception {
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Field consult = MainActivity.class.getDeclaredField("consultPopupWindow");
        consult.setAccessible(true);
        ((PopupWindow) consult.get(main)).getContentView().performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        LocalTests.signIn(login);
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(CTSingleChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The location row opens the map; a drag picks a point, whose address the home then shows. */
    @Test
    public void draggingTheMapPicksTheHomeAddress() throws Exception {
        phoneAt(7.8804, 98.3923);
        openMain();
        final TextView row = (TextView) main.findViewById(R.id.location_tv);
        assertTrue(await(() -> row.getText().toString().contains("拉差达路")));
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, open.requestCode);
        LocalMapActivity map = Robolectric.buildActivity(LocalMapActivity.class, open.intent).setup().get();
        layout(map);
        drag(((LocalMapView) map.findViewById(R.id.mGlobalMapView)).getBaiDuMapView(), 540, 900, 500, 860, 440, 800, 440, 800);
        final TextView desc = (TextView) map.findViewById(R.id.map_location_desc_tv);
        assertTrue(await(() -> desc.getText().length() > 0));

        map.findViewById(R.id.map_confirm_rl).performClick();
        assertEquals(201, shadowOf(map).getResultCode());
        final Intent picked = shadowOf(map).getResultIntent();
        assertEquals(desc.getText().toString(), picked.getStringExtra("detailAddress"));
        assertNotEquals(open.intent.getDoubleExtra("lon", 0), picked.getDoubleExtra("lon", 0), 1e-6);
        shadowOf(main).receiveResult(open.intent, 201, picked);
        assertTrue(await(() -> row.getText().toString().equals("当前位置: " + picked.getStringExtra("detailAddress"))));
    }
}
