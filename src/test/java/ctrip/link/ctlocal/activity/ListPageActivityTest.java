package ctrip.link.ctlocal.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.layout;
import static ctrip.link.ctlocal.LocalTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list page of one home-grid navigation: search, the sort popup, the category popup, and on to a detail. */
@RunWith(RobolectricTestRunner.class)
public class ListPageActivityTest {
    private Application app;
    private ListPageActivity page;
    private RecyclerView list;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void open() throws Exception {
        Servers.pointAppAtStandIns();
        app = RuntimeEnvironment.getApplication();
        SAVE.saveStringToFile(app, "CITY_ID", "725");
        Intent intent = new Intent(app, ListPageActivity.class).putExtra("navigationId", "11").putExtra("navicationName", "热门玩乐");
        page = Robolectric.buildActivity(ListPageActivity.class, intent).setup().get();
        list = (RecyclerView) page.findViewById(R.id.page_list_recycle_view);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        assertEquals("热门玩乐", ((TextView) page.findViewById(R.id.top_theme_name)).getText().toString());
    }

    private String firstTitle() {
        layout(page);
        return ((TextView) list.getChildAt(0).findViewById(R.id.pagelist_item_title)).getText().toString();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Sorting by lowest price puts the massage first; the category "SPA" leaves it alone; its row opens the detail. */
    @Test
    public void sortAndCategoryNarrowTheListAndARowOpensTheDetail() throws Exception {
        assertEquals("皮皮岛快艇一日游（含午餐）", firstTitle());
        page.findViewById(R.id.sort_select_ll).performClick();
        popup().findViewById(R.id.rl_4).performClick();
        assertTrue(await(() -> firstTitle().startsWith("普吉泰式古法按摩")));
        assertEquals(3, list.getAdapter().getItemCount());

        page.findViewById(R.id.tags_select_ll).performClick();
        View tags = popup();
        ((View) withText(tags, "SPA").getParent()).performClick();
        tags.findViewById(R.id.confirm).performClick();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));

        layout(page);
        list.getChildAt(0).performClick();
        assertEquals(DetailPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1003L, StaticData.getProductId());
        assertEquals(3, StaticData.getSortType());
    }

    /** "Nearest" with the GPS off is refused with a dialog that leads to the location settings. */
    @Test
    public void nearestWithoutGpsAsksToTurnLocationOn() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.findViewById(R.id.sort_select_ll).performClick();
        popup().findViewById(R.id.rl_2).performClick();
        assertEquals("当前位置无法获取", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, StaticData.getSortTypeListPage());
    }

    /** Share: the sheet offers the channels; "copy link" puts the list's link (navigation and city) on the clipboard. */
    @Test
    public void shareCopiesTheListLink() throws Exception {
        page.findViewById(R.id.share_btn_ll).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View root = sheet.getWindow().getDecorView();
        assertTrue(withText(root, "短信") != null);
        withText(root, "复制链接").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("/webapp/vacations/localtone/list?type=1&key=11&cityid=725"));
    }
}
