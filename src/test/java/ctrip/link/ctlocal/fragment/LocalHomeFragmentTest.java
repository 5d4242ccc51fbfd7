package ctrip.link.ctlocal.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.activity.ListPageActivity;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.service.DownApkService;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.layout;
import static ctrip.link.ctlocal.LocalTests.phoneAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab as the main screen opens it, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class LocalHomeFragmentTest {
    private Application app;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void point() {
        Servers.pointAppAtStandIns();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v == null ? "" : String.valueOf(((TextView) v).getText());
    }

    /** Located in Phuket: address row, weather, the city's grid, recommendation tags and album, each leading on. */
    @Test
    public void locatedHomeShowsCityModulesThatOpenListAndDetail() throws Exception {
        phoneAt(7.8804, 98.3923);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(await(() -> text(main, R.id.location_tv).contains("拉差达路")
                && ((GridView) main.findViewById(R.id.grid_8_gridview)) != null
                && main.findViewById(R.id.album_recyclerview_1) != null));
        assertEquals("普吉岛", text(main, R.id.place_name_cn));
        assertTrue(await(() -> text(main, R.id.today_weather_temperature).equals("26-32°C")));
        layout(main);

        GridView grid = (GridView) main.findViewById(R.id.grid_8_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ListPageActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("navigationId"));

        ViewGroup todayTags = (ViewGroup) main.findViewById(R.id.recommend_1_tag_ll);
        assertEquals("海岛", ((TextView) todayTags.getChildAt(0).findViewById(R.id.tag_above_tv)).getText().toString());
        todayTags.getChildAt(0).performClick();
        assertEquals(DetailPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", StaticData.getSearchKey());
        assertEquals(2, StaticData.getSearchType());

        RecyclerView album = (RecyclerView) main.findViewById(R.id.album_recyclerview_1);
        assertEquals(3, album.getAdapter().getItemCount());
        album.getChildAt(0).performClick();
        assertEquals(DetailPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001L, StaticData.getProductId());
    }

    /** No fix (location not allowed): the failure banner, the default city and no recommendations. */
    @Test
    public void withoutLocationHomeShowsLocateFailure() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(await(() -> main.findViewById(R.id.location_fail_rl).getVisibility() == View.VISIBLE));
        assertTrue(text(main, R.id.location_fail_text).contains("定位失败"));
        assertEquals("普吉岛", text(main, R.id.place_name_cn));
    }

    /** The server has a newer version: the update dialog, and confirming starts the download service. */
    @Test
    public void newerVersionOffersUpdateThatStartsTheDownload() throws Exception {
        phoneAt(7.8804, 98.3923);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.queren) != null));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.content)).getText().toString().contains("修复已知问题"));
        update.findViewById(R.id.queren).performClick();
        assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownApkService.class.getName(), download.getComponent().getClassName());
        assertNotNull(download.getStringExtra("apkUrl"));
    }
}
