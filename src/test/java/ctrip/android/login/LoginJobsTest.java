package ctrip.android.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.squareup.okhttp.ConnectionPool;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.LoginActivity;
import ctrip.android.login.view.commonlogin.CopyOfLoginFragmentForMember;
import ctrip.android.login.view.commonlogin.CopyOfPersonalizedLoginFragment;
import ctrip.android.tour.TourScreens;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.CtripConfig;
import ctrip.business.viewmodel.GetCountryCode;
import ctrip.business.viewmodel.UserInfoViewModel;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member login from CtripLoginManager.goLogin through the login screen to the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void point() throws InterruptedException {
        Servers.pointAppAtStandIns();
        TourScreens.startupLoginChecked(); // the start-up's own sign-in check, 3 s in, is over before a test signs in or out
    }

    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<LoginActivity> c : opened) {
            c.pause().stop().destroy();
        }
        LoginUtil.logOut();
    }

    /** Opens the login screen the way the app's callers do (goLogin with a request code). */
    private ActivityController<LoginActivity> openLogin(Activity caller, int requestCode) {
        CtripLoginManager.goLogin(null, caller, requestCode);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
        opened.add(c);
        return c;
    }

    private static void submit(LoginActivity login, String account, String password) {
        ((CtripEditText) login.findViewById(R.id.login_account_infoBar)).getmEditText().setText(account);
        ((CtripEditText) login.findViewById(R.id.login_password_infoBar)).getmEditText().setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Idles the main looper until the condition holds (or 10 s pass). */
    private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void knownAccountLogsInAndLogoutClears() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION"));
        Activity caller = Robolectric.setupActivity(Activity.class);
        final LoginActivity login = openLogin(caller, 4711).get();
        submit(login, "traveler", "Passw0rd!");
        assertTrue(await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(CtripLoginManager.isMemberLogin());
        assertEquals("M2008001", CtripLoginManager.getUserModel().userID);
        assertFalse(broadcasts.isEmpty());

        final String ticket = CtripLoginManager.getLoginTicket();
        assertTrue(Servers.get().data().part("call").getJSONArray("sessions").toString().contains(ticket));
        LoginUtil.logOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> !Servers.get().data().part("call").getJSONArray("sessions").toString().contains(ticket)));
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals("", CtripLoginManager.getLoginTicket());

        // the remembered account logs in again with its password only
        final LoginActivity again = openLogin(caller, 4712).get();
        assertEquals("tr****er", ((TextView) again.findViewById(R.id.personalized_login_username)).getText().toString());
        ((CtripEditText) again.findViewById(R.id.personalized_login_password_infoBar)).getmEditText().setText("Passw0rd!");
        again.findViewById(R.id.personalized_login_btn).performClick();
        assertTrue(await(again::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(CtripLoginManager.isMemberLogin());
    }

    /** The remembered-account login opened with only the user name: 切换其它帐号 brings up the member login. */
    @Test
    public void changeAccountWithoutLoginModelOpensMemberLogin() throws Exception {
        final LoginActivity login = openLogin(Robolectric.setupActivity(Activity.class), 6).get();
        Bundle args = new Bundle();
        args.putString("username", "traveler");
        CopyOfPersonalizedLoginFragment personalized = CopyOfPersonalizedLoginFragment.getNewInstance(args);
        login.getSupportFragmentManager().beginTransaction().add(android.R.id.content, personalized, "personalized").commitNow();
        final int before = memberLogins(login);
        personalized.getView().findViewById(R.id.personalized_login_change_account).performClick();
        assertTrue(await(() -> memberLogins(login) > before));
    }

    private static int memberLogins(LoginActivity login) {
        int n = 0;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof CopyOfLoginFragmentForMember) n++;
        }
        return n;
    }

    /** The ticket check's messages to its handler (4: kept, 4100: signed out), once it has ended (256). */
    private static List<Integer> checkTicket(UserInfoViewModel user) throws InterruptedException {
        final List<Integer> what = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        };
        Bus.callData(RuntimeEnvironment.getApplication(), "login/sendCheckLoginStatusByTicket", user, handler);
        assertTrue(await(() -> what.contains(256)));
        return what;
    }

    /** A ticket check the network cuts off keeps the user signed in, also after an earlier check found an old ticket gone. */
    @Test
    public void ticketCheckCutOffKeepsTheUserSignedIn() throws Exception {
        UserInfoViewModel gone = new UserInfoViewModel();
        gone.authentication = "T-gone";
        assertTrue(checkTicket(gone).contains(4100));
        final LoginActivity login = openLogin(Robolectric.setupActivity(Activity.class), 5).get();
        if (login.findViewById(R.id.login_account_infoBar) != null) {
            submit(login, "traveler", "Passw0rd!");
        } else { // an earlier sign-in is remembered: the screen asks only for its password
            ((CtripEditText) login.findViewById(R.id.personalized_login_password_infoBar)).getmEditText().setText("Passw0rd!");
            login.findViewById(R.id.personalized_login_btn).performClick();
        }
        assertTrue(await(login::isFinishing));
        int port = CtripConfig.PORT_TEST;
        try {
            CtripConfig.PORT_TEST = 1; // nothing listens: the check fails
            KeepAliveManager.getInstance().closeAll();
            assertTrue(checkTicket(CtripLoginManager.getUserModel()).contains(4));
        } finally {
            CtripConfig.PORT_TEST = port;
        }
        assertTrue(CtripLoginManager.isMemberLogin());
    }

    /** Requests build their heads on other threads while logout clears the ticket: none may bring the old one back. */
    @Test
    public void ticketClearedWhileRequestsReadItStaysCleared() throws Exception {
        int revived = 0;
        for (int i = 0; i < 100; i++) {
            CtripLoginManager.updateLoginSession("auth_ticket", "T" + i);
            final boolean[] done = {false};
            Thread request = new Thread(() -> {
                while (!done[0]) CtripLoginManager.getLoginSessionForKey("auth_ticket");
            });
            request.start();
            Thread.sleep(1);
            CtripLoginManager.updateLoginSession("auth_ticket", "");
            done[0] = true;
            request.join();
            if (!CtripLoginManager.getLoginTicket().isEmpty()) revived++;
        }
        assertEquals(0, revived);
    }

    @Test
    public void wrongPasswordIsRefusedAndBackCancels() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        final LoginActivity login = openLogin(caller, 1).get();
        submit(login, "traveler", "wrong");
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(CtripLoginManager.isMemberLogin());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    /** Mobile login with a one-time code: the code the stand-in "texts" to the phone is read from its data. */
    @Test
    public void oneTimeCodeLogin() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        final LoginActivity login = openLogin(caller, 2).get();
        login.findViewById(R.id.login_mobile_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CtripEditText) login.findViewById(R.id.overseas_login_mobile_infoBar)).getmEditText().setText("13800000001");
        login.findViewById(R.id.overseas_login_verify_code_btn).performClick();
        final JSONArray codes = Servers.get().data().part("call").getJSONArray("codes");
        assertTrue(await(() -> codes.toString().contains("13800000001")));
        String code = codes.getJSONObject(codes.size() - 1).getString("code");
        ((CtripEditText) login.findViewById(R.id.overseas_login_verify_code_infoBar)).getmEditText().setText(code);
        login.findViewById(R.id.overseas_login_btn).performClick();
        assertTrue(await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("M2008001", CtripLoginManager.getUserModel().userID);
    }

    /** The names the country picker lists, once its list is shown. */
    private static List<String> pickerNames(LoginActivity login) throws InterruptedException {
        assertTrue(await(() -> {
            ExpandableListView list = (ExpandableListView) login.findViewById(R.id.country_amazing_list_view);
            return list != null && list.getExpandableListAdapter().getGroupCount() > 0 && list.getChildCount() > 0;
        }));
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = ((ExpandableListView) login.findViewById(R.id.country_amazing_list_view)).getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(((GetCountryCode.CountryCodeInfoModel) adapter.getGroup(i)).cn);
        }
        return names;
    }

    /** The area-code picker of the mobile login: the bundled list while the request fails, else the server's; a pick goes back to the login. */
    @Test
    public void countryPickerListsCodesAndHandsThePickBack() throws Exception {
        final LoginActivity login = openLogin(Robolectric.setupActivity(Activity.class), 3).get();
        login.findViewById(R.id.login_mobile_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String port = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyPort", "1"); // nothing listens: the request fails
            ConnectionPool.getDefault().evictAll(); // no open connection to the gateway is reused
            login.findViewById(R.id.overseas_login_countries_sel).performClick();
            List<String> bundled = pickerNames(login);
            assertTrue(bundled.contains("马来西亚"));
            assertFalse(bundled.contains("巴西")); // closed for mobile sign-in
            login.onBackPressed();
            assertTrue(await(() -> login.findViewById(R.id.country_amazing_list_view) == null));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        login.findViewById(R.id.overseas_login_countries_sel).performClick();
        List<String> served = pickerNames(login);
        assertFalse(served.contains("马来西亚"));
        assertTrue(Servers.get().data().part("business").getJSONArray("countryCodes").toString().contains(served.get(0)));
        ExpandableListView list = (ExpandableListView) login.findViewById(R.id.country_amazing_list_view);
        GetCountryCode.CountryCodeInfoModel first = (GetCountryCode.CountryCodeInfoModel) list.getExpandableListAdapter().getGroup(0);
        list.getChildAt(0).findViewById(R.id.country_select_item).performClick();
        assertTrue(await(() -> login.findViewById(R.id.country_amazing_list_view) == null));
        assertEquals(first.cn + "  " + first.code, ((TextView) login.findViewById(R.id.overseas_code_name)).getText().toString());
    }
}
