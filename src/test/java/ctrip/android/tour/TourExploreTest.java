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

    @Test
    public void robot() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { public void uncaughtException(Thread t, Throwable e) { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); } });
        Servers.pointAppAtStandIns();
        settle(500);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CtripLoginManager.goLogin(null, caller, 1);
        Intent li = shadowOf(caller).getNextStartedActivityForResult().intent;
        ctrip.android.login.view.LoginActivity login = Robolectric.buildActivity(ctrip.android.login.view.LoginActivity.class, li).setup().get();
        ((ctrip.base.logical.component.widget.CtripEditText) login.findViewById(ctrip.android.login.R.id.login_account_infoBar)).getmEditText().setText("traveler");
        ((ctrip.base.logical.component.widget.CtripEditText) login.findViewById(ctrip.android.login.R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
        login.findViewById(ctrip.android.login.R.id.login_btn).performClick();
        for (int k = 0; k < 100 && !login.isFinishing(); k++) settle(100);
        System.out.println("LOGGED=" + CtripLoginManager.isMemberLogin() + " " + CtripLoginManager.getLoginTicket());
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
