package ctrip.android.tour;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.database.CTStorage;
import ctrip.business.viewmodel.UserInfoViewModel;
import host.Servers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourExploreTest {
    @BeforeClass public static void s() { Servers.get(); }

    static void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
    }
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String n = "-"; try { if (v.getId() > 0) n = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + "[" + n + "] " + ((TextView) v).getText());
        else if (!n.equals("-")) System.out.println(ind + v.getClass().getSimpleName() + "[" + n + "]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    static void signIn() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CtripLoginManager.goLogin(null, caller, 1);
        Intent li = shadowOf(caller).getNextStartedActivityForResult().intent;
        ctrip.android.login.view.LoginActivity login = Robolectric.buildActivity(ctrip.android.login.view.LoginActivity.class, li).setup().get();
        ((ctrip.base.logical.component.widget.CtripEditText) login.findViewById(ctrip.android.login.R.id.login_account_infoBar)).getmEditText().setText("traveler");
        ((ctrip.base.logical.component.widget.CtripEditText) login.findViewById(ctrip.android.login.R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
        login.findViewById(ctrip.android.login.R.id.login_btn).performClick();
        for (int k = 0; k < 100 && !login.isFinishing(); k++) settle(100);
        System.out.println("LOGGED=" + CtripLoginManager.isMemberLogin() + " " + CtripLoginManager.getLoginTicket());
        Robolectric.getForegroundThreadScheduler();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        System.setProperty("xmpp.proxyHost", "127.0.0.1");
        System.setProperty("xmpp.proxyPort", String.valueOf(Servers.get().chatPort()));
        ctrip.android.imlib.ChatService service = Robolectric.buildService(ctrip.android.imlib.ChatService.class).create().get();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, ctrip.android.imlib.ChatService.class), service.onBind(null));
        ctrip.android.imkit.manager.LoginInOrOutManager.getInstance().doLoginIn(null);
        for (int k = 0; k < 100 && ctrip.android.imkit.manager.LoginInOrOutManager.getInstance().getCurrentLoginStatus() != ctrip.android.imkit.manager.CtripChatStatusManager.UserLoginStatus.loginsuccess; k++) settle(100);
        System.out.println("IMLOGIN=" + ctrip.android.imkit.manager.LoginInOrOutManager.getInstance().getCurrentLoginStatus());
    }

    @Test
    public void tab() throws Exception {
        Servers.pointAppAtStandIns();
        settle(500);
        stubserver.ChatService.store(Servers.get().data(), "chat", "A1001", "M2008001", "0", "您好，我是顾问小周", "0", "", "seed-t1");
        signIn();
        settle(2000);
        Intent launch = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ctrip.link.ctlocal.activity.MainActivity.class);
        ctrip.link.ctlocal.activity.MainActivity main = Robolectric.buildActivity(ctrip.link.ctlocal.activity.MainActivity.class, launch).setup().get();
        settle(500);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ctrip.link.ctlocal.activity.MainActivity.TAB_MSG);
        settle(3000);
        System.out.println("=== tab"); dump(main.getWindow().getDecorView(), "");
        android.support.v7.widget.RecyclerView rv = main.findViewById(ctrip.android.imkit.R.id.chat_list_view);
        rv.measure(1080, 1920); rv.layout(0,0,1080,1920);
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) System.out.println("SKIP " + next);
        rv.getChildAt(0).findViewById(ctrip.android.imkit.R.id.chat_layout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT=" + next + " " + (next == null ? "" : next.getExtras()));
        Activity chat = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(3000);
        EditText in = chat.findViewById(ctrip.android.imkit.R.id.chat_input);
        in.setText("请问门票多少钱？");
        settle(300);
        chat.findViewById(ctrip.android.imkit.R.id.chat_chat_send_button).performClick();
        settle(3000);
        System.out.println("STORED=" + Servers.get().data().part("im").getJSONArray("messages"));
        System.out.println("=== chat"); dump(chat.getWindow().getDecorView(), "");
    }

    static Activity open(Activity from) throws Exception {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null && next.getComponent() == null) {}
        System.out.println("NEXT=" + next + " " + (next == null ? "" : next.getExtras()));
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(3000);
        System.out.println("=== " + a.getClass().getSimpleName()); dump(a.getWindow().getDecorView(), "");
        return a;
    }

    @Test
    public void group() throws Exception {
        Servers.pointAppAtStandIns();
        settle(500);
        signIn();
        settle(2000);
        ctrip.android.tour.im.utils.abtest.TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2");
        for (int k = 0; k < 50 && !"B".equals(ctrip.android.tour.im.utils.abtest.TourABTestUtil.getABTestResultByExpCode("x")); k++) settle(100);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("BUS=" + Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_groupchat?gid=g1001&bizType=1001")));
        Activity g = open(from);
        g.findViewById(ctrip.android.imkit.R.id.setting).performClick();
        settle(300);
        Activity set = open(g);
        View exit = set.findViewById(ctrip.android.imkit.R.id.btn_exit_group);
        exit.performClick();
        settle(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG=" + d);
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(3000);
        System.out.println("FINISH=" + set.isFinishing() + " result=" + shadowOf(set).getResultCode());
        System.out.println("TOURGROUPS=" + Servers.get().data().part("tour").getJSONArray("groups").getJSONObject(0).get("members"));
        System.out.println("IMGROUPS=" + Servers.get().data().part("im").getJSONArray("groups").getJSONObject(0).get("members"));
        Activity latestFrom = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.callData(latestFrom, "tour/handleURL", Uri.parse("ctrip://wireless/tour_message_tab"));
        open(latestFrom);
    }

    @Test
    public void leader() throws Exception {
        Servers.pointAppAtStandIns();
        settle(500);
        signIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ctrip.android.tour.im.ui.VLeaderChatListActivity.class);
        intent.putExtra("gid", "g1001");
        intent.putExtra("vleaderUid", "M2008003");
        intent.putExtra("userName", "领队老张");
        Activity leader = Robolectric.buildActivity(ctrip.android.tour.im.ui.VLeaderChatListActivity.class, intent).setup().get();
        settle(4000);
        android.support.v7.widget.RecyclerView list = leader.findViewById(ctrip.android.tour.R.id.vleader_chatlist);
        System.out.println("COUNT=" + list.getAdapter().getItemCount() + " lm=" + list.getLayoutManager());
        View root = leader.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== leader"); dump(root, "");
    }

    @Test
    public void robot() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { public void uncaughtException(Thread t, Throwable e) { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); } });
        Servers.pointAppAtStandIns();
        settle(500);
        signIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CTStorage.getInstance().set("tour", "TOUR_CHAT_ROBOT", "{\"productId\":30001,\"productLine\":1,\"scene\":1,\"destinationIdList\":[2]}", -1);
        Object r = Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat_robot"));
        System.out.println("BUS=" + r);
        Intent i = shadowOf(from).getNextStartedActivity();
        System.out.println("INTENT=" + i);
        Activity chat = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        settle(3000);
        System.out.println("=== after open"); dump(chat.getWindow().getDecorView(), "");
        ListView lv = chat.findViewById(ctrip.android.tour.R.id.chat_listview1);
        System.out.println("ROWS=" + lv.getAdapter().getCount());
        EditText in = chat.findViewById(ctrip.android.tour.R.id.robot_chat_input);
        in.setText("转人工");
        chat.findViewById(ctrip.android.tour.R.id.robot_chat_send_button).performClick();
        settle(5000);
        System.out.println("=== after handoff"); dump(chat.getWindow().getDecorView(), "");
    }
}
