package ctrip.android.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import ctrip.android.login.view.LoginActivity;
import ctrip.base.logical.component.widget.CtripEditText;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.call.business.CallBusinessHelper;
import ctrip.android.call.ui.CallActivity;
import ctrip.android.call.ui.CtripVoipActivity;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.base.core.bus.Bus;
import ctrip.business.viewmodel.UserInfoViewModel;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer-service calls: call/handleURL to the call screen or the dialler, and a VoIP call on the stand-in stack. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @BeforeClass
    public static void servers() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Servers.get();
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void handleUrlOpensCallScreenForServiceNumberAndDiallerForOthers() {
        Servers.pointAppAtStandIns();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        String service = CallBusinessHelper.getCallNumber(page);
        Bus.callData(page, "call/handleURL", Uri.parse("ctrip://wireless/call_show_ivr?call_number=" + service));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(service, started.getStringExtra("phone_number"));

        Bus.callData(page, "call/handleURL", Uri.parse("ctrip://wireless/call_show_ivr?call_number=02161234567"));
        started = shadowOf(page).getNextStartedActivity();
        System.out.println("STARTED " + started);
        assertNotNull(started);
        assertTrue(started.getData().toString(), started.getData().toString().endsWith("02161234567"));
    }

    @Test
    public void voipCallDialsConnectsMutesSendsDtmfAndHangsUp() throws Exception {
        Servers.pointAppAtStandIns();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CtripEditText) login.findViewById(R.id.login_account_infoBar)).getmEditText().setText("traveler");
        ((CtripEditText) login.findViewById(R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(await(login::isFinishing));
        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        Bus.callData(page, "call/handleURL",
                Uri.parse("ctrip://wireless/call_show_ivr?call_number=" + CallBusinessHelper.getCallNumber(page)));
        final CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        callScreen.getSupportFragmentManager().executePendingTransactions();
        System.out.println("FRAGS " + callScreen.getSupportFragmentManager().getFragments());
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) callScreen.getSupportFragmentManager().findFragmentByTag("voip common dialog");
        System.out.println("DIALOG " + dialog.getDialog() + " " + dialog.getView());
        View voip = (dialog.getDialog() != null ? dialog.getDialog().getWindow().getDecorView() : dialog.getView()).findViewById(R.id.dialog_itme1);
        assertEquals(View.VISIBLE, voip.getVisibility());
        voip.performClick();
        Intent voipIntent = shadowOf(callScreen).getNextStartedActivity();
        System.out.println("VOIPINTENT " + voipIntent);
        final CtripVoipActivity inCall = Robolectric.buildActivity(CtripVoipActivity.class, voipIntent).setup().get();
        final TextView prompt = (TextView) inCall.findViewById(R.id.voip_prompt);
        System.out.println("PROMPT0 " + prompt.getText() + " " + VoIPSipManager.getCalltatus());
        assertTrue(await(() -> VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("PROMPT1 " + prompt.getText() + " " + VoIPSipManager.getCalltatus());
        inCall.findViewById(R.id.turnoff_btn).performClick();
        assertTrue(await(() -> VoIPSipManager.instance().isCallMute()));
        inCall.findViewById(R.id.dial_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inCall.findViewById(R.id.num_5).performClick();
        inCall.findViewById(R.id.num_0).performClick();
        await(() -> "50".equals(((org.pjsip.pjsua2.Call) VoIPSipManager.instance().getCurrentCall()).getDialedDtmf()));
        assertEquals("50", VoIPSipManager.instance().getCurrentCall().getDialedDtmf());
        inCall.findViewById(R.id.hungup_btn).performClick();
        assertTrue(await(() -> VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.FINISHED));
        System.out.println("PROMPT2 " + prompt.getText() + " " + VoIPSipManager.getCalltatus() + " " + inCall.isFinishing());
    }
}
