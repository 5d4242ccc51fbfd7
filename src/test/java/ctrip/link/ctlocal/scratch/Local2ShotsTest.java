package ctrip.link.ctlocal.scratch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.activity.*;
import ctrip.link.ctlocal.util.StaticData;
import host.Servers;

import static ctrip.link.ctlocal.LocalTests.await;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {Local2ShotsTest.RealTabHost.class, Local2ShotsTest.RealTabSpec.class})
public class Local2ShotsTest {
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @BeforeClass
    public static void servers() { Servers.get(); }

    static void shot(View root, String name) throws Exception {
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("/tmp/local2-screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/local2-screens/" + name + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void settle(int n) throws Exception { for (int i = 0; i < n; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(30); } }
    static void shot(Activity a, String name) throws Exception { shot(a.getWindow().getDecorView(), name); }

    @Test
    public void shots() throws Exception {
        Servers.pointAppAtStandIns();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t); e.printStackTrace(System.out); });
        Application app = RuntimeEnvironment.getApplication();
        LocalTests.phoneAt(7.8804, 98.3923);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle(60);
        shot(main, "01-home");
        ListPageActivity list = Robolectric.buildActivity(ListPageActivity.class, new Intent(app, ListPageActivity.class).putExtra("navigationId", "11").putExtra("navicationName", "热门玩乐")).setup().get();
        settle(30);
        shot(list, "02-list");
        list.findViewById(ctrip.link.ctlocal.R.id.sort_select_ll).performClick();
        settle(30);
        shot(shadowOf(app).getLatestPopupWindow().getContentView(), "03-list-sort");
        StaticData.setSearchType(1); StaticData.setSearchKey("11"); StaticData.setSortType(0); StaticData.setTagIds(new ArrayList<Integer>());
        StaticData.setPageHeadName("热门玩乐"); StaticData.setProductId(1001); StaticData.setFromRecommand(0);
        DetailPageActivity detail = Robolectric.buildActivity(DetailPageActivity.class, new Intent(app, DetailPageActivity.class)).setup().get();
        settle(30);
        shot(detail, "04-detail");
        Thread.sleep(900);
        detail.order_tv.performClick();
        settle(30);
        shot(shadowOf(app).getLatestPopupWindow().getContentView(), "05-detail-sheet");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        shot(settings, "06-settings");
        Activity caller = Robolectric.setupActivity(Activity.class);
        CtripLoginManager.goLogin(null, caller, 1);
        LocalTests.signIn(shadowOf(caller).getNextStartedActivityForResult().intent);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_ORDER);
        settle(30);
        shot(main, "07-orders");
        main.findViewById(ctrip.link.ctlocal.R.id.location_tv);
        Intent m = new Intent(app, ctrip.link.ctlocal.map.LocalMapActivity.class).putExtra("lat", 7.8804).putExtra("lon", 98.3923);
        Activity map = Robolectric.buildActivity(ctrip.link.ctlocal.map.LocalMapActivity.class, m).setup().get();
        settle(30);
        shot(map, "08-map");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot(splash, "00-splash");
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            System.out.println("DBG " + ind + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " '" + ((android.widget.TextView) v).getText() + "'");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void more() throws Exception {
        Servers.pointAppAtStandIns();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t); e.printStackTrace(System.out); });
        Application app = RuntimeEnvironment.getApplication();
        Intent nav = new Intent(app, ctrip.link.ctlocal.map.DetailNavigationMapActivity.class).putExtra("baiDuLat", 7.7407).putExtra("baiDuLon", 98.7784)
            .putExtra("gaoDeLat", 7.7407).putExtra("gaoDeLon", 98.7784).putExtra("googleLat", 7.7407).putExtra("googleLon", 98.7784)
            .putExtra("poiId", 9001).putExtra("productId", 1001L).putExtra("poiLocationInOrOut", 2);
        Activity a = Robolectric.buildActivity(ctrip.link.ctlocal.map.DetailNavigationMapActivity.class, nav).setup().get();
        settle(5); ctrip.link.ctlocal.LocalTests.layout(a); settle(30); ctrip.link.ctlocal.LocalTests.layout(a);
        System.out.println("DBG ===== navmap"); dump(a.getWindow().getDecorView(), "");
        shot(a, "09-navmap");
        View b = a.findViewById(ctrip.link.ctlocal.R.id.navigation_button_ll);
        System.out.println("DBG navbutton " + b);
        if (b != null) { b.performClick(); settle(5); System.out.println("DBG dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog()); }
        Activity h5 = Robolectric.buildActivity(OpenH5Activity.class, new Intent(app, OpenH5Activity.class).putExtra("url", "https://m.fat.travel.example/webapp/vacations/orderinfo/order_detail?orderid=1")).setup().get();
        settle(10);
        System.out.println("DBG ===== h5 finishing=" + h5.isFinishing()); dump(h5.getWindow().getDecorView(), "");
        Activity ml = Robolectric.buildActivity(MultiLanguageActivity.class).setup().get();
        ml.findViewById(ctrip.link.ctlocal.R.id.en_language_rl).performClick();
        ml.findViewById(ctrip.link.ctlocal.R.id.store_tv).performClick();
        settle(5);
        System.out.println("DBG ===== lang next=" + shadowOf(ml).getNextStartedActivity() + " saved=" + ctrip.link.ctlocal.util.SAVE.readObjectFromFile(app, "language"));
        Intent push = new Intent("x").putExtra("PARAM_PUSH_MSG_TITLE", "标题").putExtra("PARAM_PUSH_MSG_BODY", "内容").putExtra("PARAM_PUSH_MSG_EXT", "{}").putExtra("PARAM_PUSH_MSG_MID", "1");
        new ctrip.link.ctlocal.reciver.PushReceiver().onReceive(app, push);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("DBG ===== push notifications=" + shadowOf(nm).getAllNotifications());
        Activity boot = Robolectric.buildActivity(LocalBootActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("local://push?push_payload_key=abc"))).setup().get();
        System.out.println("DBG ===== boot next=" + shadowOf(boot).getNextStartedActivity() + " fin=" + boot.isFinishing());
    }
}
