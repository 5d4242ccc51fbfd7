package ctrip.android.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.LoginActivity;
import ctrip.base.logical.component.widget.CtripEditText;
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
    public void point() {
        Servers.pointAppAtStandIns();
    }

    /** Opens the login screen the way the app's callers do; returns the caller and the started login screen. */
    private static ActivityController<LoginActivity> openLogin(Activity caller, int requestCode) {
        CtripLoginManager.goLogin(null, caller, requestCode);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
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
                broadcasts.add(intent.getAction()); new Exception("BCAST").printStackTrace();
            }
        }, new IntentFilter("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION"));
        Activity caller = Robolectric.setupActivity(Activity.class);
        final LoginActivity login = openLogin(caller, 4711).get();
        submit(login, "traveler", "Passw0rd!");
        assertTrue(await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(CtripLoginManager.isMemberLogin());
        assertEquals("M2008001", CtripLoginManager.getUserModel().userID);
        assertFalse(CtripLoginManager.getLoginTicket().isEmpty());
        assertEquals(1, broadcasts.size());

        LoginUtil.logOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals("", CtripLoginManager.getLoginTicket());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        final LoginActivity login = openLogin(caller, 1).get();
        submit(login, "traveler", "wrong");
        await(() -> login.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(CtripLoginManager.isMemberLogin());
    }
}
