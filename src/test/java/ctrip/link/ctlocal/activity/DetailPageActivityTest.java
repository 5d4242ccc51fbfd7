package ctrip.link.ctlocal.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static ctrip.link.ctlocal.LocalTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail page as the list page opens it: product, package sheet, date, count, then sign-in and the order page, and a consult chat with the product's advisor. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageActivityTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    /** Clicks as a person does: the page ignores a second tap within 800 ms. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(850);
        v.performClick();
    }

    @Test
    public void bookingAsksForAPackageThenSignInThenOpensTheOrderPage() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        SAVE.saveStringToFile(app, "CITY_ID", "725");
        StaticData.setSearchType(1);
        StaticData.setSearchKey("11");
        StaticData.setSortType(0);
        StaticData.setTagIds(new ArrayList<Integer>());
        StaticData.setPageHeadName("热门玩乐");
        StaticData.setProductId(1001);
        StaticData.setFromRecommand(0);
        final DetailPageActivity detail = Robolectric.buildActivity(DetailPageActivity.class, new Intent(app, DetailPageActivity.class)).setup().get();
        assertTrue(await(() -> detail.order_tv.getVisibility() == View.VISIBLE));

        tap(detail.order_tv);
        final View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(await(() -> withText(sheet, "标准快艇 成人") != null));
        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        assertEquals("请选择套餐类型", ShadowToast.getTextOfLatestToast());

        View pkg = withText(sheet, "标准快艇 成人");
        (pkg.hasOnClickListeners() ? pkg : (View) pkg.getParent()).performClick();
        final TextView firstDay = (TextView) sheet.findViewById(R.id.date_tag_1_top_tv);
        assertTrue(await(() -> firstDay.isShown() && "今天".equals(firstDay.getText().toString())));
        sheet.findViewById(R.id.select_date_tag_1).performClick();
        for (String f : new String[]{"inventoryCount", "maxCount", "minCount", "calendarDate7", "productXPriceCalendarsItemInfos"}) {
            java.lang.reflect.Field fl = DetailPageActivity.class.getDeclaredField(f); fl.setAccessible(true);
            Object v = fl.get(detail);
            System.out.println("DBG " + f + " = " + (v instanceof java.util.List ? com.alibaba.fastjson.JSON.toJSONString(((java.util.List) v).subList(0, Math.min(2, ((java.util.List) v).size()))) : v));
        }
        sheet.findViewById(R.id.detail_popup_plus_tv).performClick();
        sheet.findViewById(R.id.detail_popup_plus_tv).performClick();
        assertEquals(ShadowToast.getTextOfLatestToast(), "2", ((TextView) sheet.findViewById(R.id.detail_popup_num)).getText().toString());

        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        LocalTests.signIn(shadowOf(detail).getNextStartedActivityForResult().intent);

        tap(sheet.findViewById(R.id.detail_popup_order_now_tv));
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OpenH5Activity.class.getName(), order.getComponent().getClassName());
        String url = order.getStringExtra("url");
        assertTrue(url, url.contains("/webapp/vacations/pguider/order?advisorId=7001&shoppingId=") && url.contains("channel=ctriplocal"));

        tap(detail.findViewById(R.id.consult_ll));
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(CTSingleChatActivity.class.getName(), chat.getComponent().getClassName());
    }
}
