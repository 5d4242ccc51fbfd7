package ctrip.link.ctlocal.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.activity.OpenH5Activity;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab of a signed-in traveller: the orders, the comment button of a finished one, and the order page. */
@RunWith(RobolectricTestRunner.class)
public class LocalOrderFragmentTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Test
    public void signedInUserSeesOwnOrdersThatOpenTheirPages() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.setupActivity(Activity.class);
        CtripLoginManager.goLogin(null, caller, 1);
        LocalTests.signIn(shadowOf(caller).getNextStartedActivityForResult().intent);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_ORDER);
        assertTrue(await(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount() == 2));
        final ListView orders = (ListView) main.findViewById(R.id.list_view);
        View later = orders.getAdapter().getView(0, null, orders);
        assertEquals("湄南河公主号游船自助晚餐", ((TextView) later.findViewById(R.id.item_name_tv)).getText().toString());
        assertTrue(await(() -> orders.getAdapter().getView(1, null, orders).findViewById(R.id.comment_tv).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, later.findViewById(R.id.comment_tv).getVisibility());

        later.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenH5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("order_detail?orderid=880002"));
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.comment_tv).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("comment?orderid=880001&from_native_page=1"));
    }
}
