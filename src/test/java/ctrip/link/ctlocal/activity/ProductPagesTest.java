package ctrip.link.ctlocal.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ctrip.android.tour.TourScreens;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.config.VbkEnv;
import ctrip.link.ctlocal.map.DetailNavigationMapActivity;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.layout;
import static ctrip.link.ctlocal.LocalTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list page of a home-grid navigation (search, sort, categories, share) and the detail page it opens (booking, consult). */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {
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
        LocalTests.freshProcess();
        app = RuntimeEnvironment.getApplication();
        SAVE.saveStringToFile(app, "CITY_ID", "725");
        Intent intent = new Intent(app, ListPageActivity.class).putExtra("navigationId", "11").putExtra("navicationName", "热门玩乐");
        page = Robolectric.buildActivity(ListPageActivity.class, intent).setup().get();
        list = (RecyclerView) page.findViewById(R.id.page_list_recycle_view);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
    }

    private String firstTitle() {
        layout(page);
        return ((TextView) list.getChildAt(0).findViewById(R.id.pagelist_item_title)).getText().toString();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Spaced as a person's taps: the page ignores a second tap within 800 ms. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(850);
        v.performClick();
    }

    /** The first row's detail page, once its product is shown. */
    private DetailPageActivity openDetail() throws Exception {
        layout(page);
        list.getChildAt(0).performClick();
        final DetailPageActivity detail = Robolectric.buildActivity(DetailPageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> detail.order_tv.getVisibility() == View.VISIBLE));
        return detail;
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** Lowest price first puts the massage first; the category "SPA" leaves only it; its row opens the detail. */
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

    /** Share: the sheet offers the channels; "copy link" puts the list's link on the clipboard. */
    @Test
    public void shareCopiesTheListLink() throws Exception {
        page.findViewById(R.id.share_btn_ll).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        assertTrue(sheet.isShowing() && withText(root, "短信") != null);
        withText(root, "复制链接").performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("/webapp/vacations/localtone/list?type=1&key=11&cityid=725"));
    }

    /** Booking: no package is refused; package, date and count, then sign-in, then the order page; consult opens a chat. */
    @Test
    public void bookingAsksForAPackageThenSignInThenOpensTheOrderPage() throws Exception {
        final DetailPageActivity detail = openDetail();
        tap(detail.order_tv);
        final View sheet = popup();
        assertTrue(await(() -> withText(sheet, "标准快艇 成人") != null));
        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        assertEquals("请选择套餐类型", ShadowToast.getTextOfLatestToast());

        ((View) withText(sheet, "标准快艇 成人").getParent()).performClick();
        final TextView price = (TextView) sheet.findViewById(R.id.detail_popup_price);
        assertTrue(await(() -> "¥458".equals(price.getText().toString())));
        assertEquals("今天", ((TextView) sheet.findViewById(R.id.date_tag_1_top_tv)).getText().toString());
        sheet.findViewById(R.id.select_date_tag_2).performClick();
        final PopupWindow loading = shadowOf(app).getLatestPopupWindow();
        assertTrue(await(() -> !loading.isShowing()));
        sheet.findViewById(R.id.detail_popup_plus_tv).performClick();
        sheet.findViewById(R.id.detail_popup_plus_tv).performClick();
        assertEquals("2", ((TextView) sheet.findViewById(R.id.detail_popup_num)).getText().toString());

        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        LocalTests.signIn(shadowOf(detail).getNextStartedActivity());
        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        String url = shadowOf(detail).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.contains("/webapp/vacations/pguider/order?advisorId=7001&shoppingId=") && url.contains("channel=ctriplocal"));

        tap(detail.findViewById(R.id.consult_ll));
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        assertEquals(CTSingleChatActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A product with a promotion shows the coupon row under its name. */
    @Test
    public void detailShowsThePromotionInTheCouponRow() throws Exception {
        final View root = openDetail().getWindow().getDecorView();
        assertTrue(await(() -> withText(root, "满500减50") != null && withText(root, "满500减50").isShown()));
    }

    /** The position row opens the product's map; its panel names the place in Chinese, English and Thai. */
    @Test
    public void positionRowOpensTheMapWithThePlaceInThreeLanguages() throws Exception {
        DetailPageActivity detail = openDetail();
        detail.findViewById(R.id.detail_position_rl).performClick();
        final DetailNavigationMapActivity map = Robolectric.buildActivity(DetailNavigationMapActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        layout(map);
        assertTrue(await(() -> map.findViewById(R.id.product_title) != null));
        assertEquals("皮皮岛", ((TextView) map.findViewById(R.id.product_title)).getText().toString());
        map.findViewById(R.id.ying_ll).performClick();
        assertEquals("Phi Phi Islands", ((TextView) map.findViewById(R.id.product_title)).getText().toString());
    }

    /** A web page asks the bridge for the signed-in user: the page the app opened gets it, another site's page reached from it does not. */
    @Test
    public void onlyTheAppsOwnWebPageGetsTheUser() throws Exception {
        OpenH5Activity h5 = Robolectric.buildActivity(OpenH5Activity.class, new Intent(app, OpenH5Activity.class)
                .putExtra("url", "https://m.travel.example/webapp/vacations/order")).setup().get();
        WebView web = (WebView) h5.findViewById(R.id.web_view);
        shadowOf(web).pushEntryToHistory(web.getUrl());
        assertTrue(userAnswered(web, "js_cb_1"));
        web.loadUrl("https://www.partner-site.example/promo");
        shadowOf(web).pushEntryToHistory(web.getUrl());
        assertFalse(userAnswered(web, "js_cb_2"));
    }

    private boolean userAnswered(WebView web, String callbackId) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_WVJBNative");
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"getUser\",\"callbackId\":\"" + callbackId + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js != null && js.contains(callbackId);
    }

    /** The partner-office addresses: a key with no path listed gives no address, as LocalConfig does, not the host with "null" after it. */
    @Test
    public void vbkAddressOfAnUnlistedKeyIsEmpty() {
        assertEquals("", VbkEnv.getUrl("order_list"));
        assertEquals("", VbkEnv.getGetWayUrl("order_list"));
    }
}
