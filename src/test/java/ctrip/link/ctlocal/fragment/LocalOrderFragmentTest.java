package ctrip.link.ctlocal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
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

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.tour.TourScreens;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.ListPageActivity;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.activity.OpenH5Activity;
import ctrip.link.ctlocal.activity.SettingsActivity;
import ctrip.link.ctlocal.info.OrderListWholeInfo;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.OrderListSender;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ab.ABTestManager;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in: the orders tab and the settings it leads to, and searches over the socket; signed out: no orders. */
@RunWith(RobolectricTestRunner.class)
public class LocalOrderFragmentTest {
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

    private void signIn() throws Exception {
        if (!CtripLoginManager.isMemberLogin()) {
            Activity caller = Robolectric.setupActivity(Activity.class);
            CtripLoginManager.goLogin(null, caller, 1);
            LocalTests.signIn(shadowOf(caller).getNextStartedActivityForResult().intent);
        }
    }

    private ListView signedInOrdersTab() throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_ORDER);
        assertTrue(await(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() == 2));
        return (ListView) main.findViewById(R.id.list_view);
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** Own orders, latest trip first, with status and date; a finished one can be commented; a row opens its page. */
    @Test
    public void signedInUserSeesOwnOrdersThatOpenTheirPages() throws Exception {
        final ListView orders = signedInOrdersTab();
        View later = orders.getAdapter().getView(0, null, orders);
        assertEquals("湄南河公主号游船自助晚餐", ((TextView) later.findViewById(R.id.item_name_tv)).getText().toString());
        assertEquals("处理中", ((TextView) later.findViewById(R.id.below_price_tv)).getText().toString());
        assertTrue(((TextView) later.findViewById(R.id.use_date_tv)).getText().toString().endsWith("使用"));
        assertEquals(View.INVISIBLE, later.findViewById(R.id.comment_tv).getVisibility());
        assertTrue(await(() -> orders.getAdapter().getView(1, null, orders).findViewById(R.id.comment_tv).getVisibility() == View.VISIBLE));

        later.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenH5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("order_detail?orderid=880002"));
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.comment_tv).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("comment?orderid=880001&from_native_page=1"));
    }

    /** Settings from the orders tab: clearing the cache empties it but keeps the city; signing out ends the session. */
    @Test
    public void settingsClearTheCacheAndSignOut() throws Exception {
        SAVE.saveStringToFile(app, "CITY_ID", "359");
        signedInOrdersTab();
        main.findViewById(R.id.set_btn_ll).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.cache_size);
        assertNotEquals(SettingsActivity.CACHE_TEXT, size.getText().toString());

        settings.findViewById(R.id.clear_cache_rl).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("将删除"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.CACHE_TEXT, size.getText().toString());
        assertEquals("359", SAVE.readStringFromFile(app, "CITY_ID"));

        settings.findViewById(R.id.login_out_rl).performClick();
        assertFalse(CtripLoginManager.isMemberLogin());
        assertTrue(settings.isFinishing());
    }

    /** The harmless mistake: the order list asked for signed out is empty, not an error. */
    @Test
    public void orderListSignedOutIsEmpty() throws Exception {
        LoginUtil.logOut();
        final Object[] answer = new Object[2];
        new OrderListSender(app, 1).send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {
                answer[1] = data;
                answer[0] = success;
            }
        });
        assertTrue(await(() -> answer[0] != null));
        assertEquals(Boolean.TRUE, answer[0]);
        assertEquals(0, ((OrderListWholeInfo) answer[1]).getOrderList().size());
    }

    /** A white-listed user's product search goes over the socket service through the "local" bus module. */
    @Test
    public void whiteListedUserSearchesOverTheSocket() throws Exception {
        signIn();
        ABTestManager.tcpService();
        assertTrue(await(ABTestManager::tcpService));
        Intent intent = new Intent(app, ListPageActivity.class).putExtra("navigationId", "12").putExtra("navicationName", "门票演出");
        ListPageActivity page = Robolectric.buildActivity(ListPageActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.page_list_recycle_view);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }
}
