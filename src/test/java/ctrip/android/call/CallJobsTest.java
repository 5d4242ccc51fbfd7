package ctrip.android.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.call.business.CallBusinessHelper;
import ctrip.android.call.ui.CallActivity;
import ctrip.android.call.ui.CtripVoipActivity;
import ctrip.android.call.util.VoIPThreadUtils;
import ctrip.android.call.voip.VoIPRing;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.LoginActivity;
import ctrip.android.tour.TourScreens;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.widget.CtripEditText;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer-service calls: call/handleURL to the call screen or the dialler, and a VoIP call on the stand-in stack. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void phone() {
        Servers.pointAppAtStandIns();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Leaves no session behind for the next test's app start to restore. */
    @After
    public void logOut() throws InterruptedException {
        LoginUtil.logOut();
        TourScreens.startupAnswered();
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static Uri callUri(String number) {
        return Uri.parse("ctrip://wireless/call_show_ivr?call_number=" + number);
    }

    /** A call link of a business page (its name from the cti package's table: "Order" is 90). */
    private static Uri orderCallUri(String number) {
        return Uri.parse(callUri(number) + "&business_name=Order");
    }

    /** The call screen's choice of VoIP / mainland phone / overseas phone (a dialog). */
    private static View callOptions(CallActivity callScreen) {
        DialogFragment dialog = (DialogFragment) callScreen.getSupportFragmentManager().findFragmentByTag("voip common dialog");
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void handleUrlOpensCallScreenForServiceNumberAndDiallerForOthers() {
        LoginUtil.logOut();
        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        String service = CallBusinessHelper.getCallNumber(page);
        Bus.callData(page, "call/handleURL", orderCallUri(service));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(service, started.getStringExtra("phone_number"));
        // logged out: the call screen offers the phone only, and the phone goes to Android's dialler
        CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View options = callOptions(callScreen);
        assertEquals(View.GONE, options.findViewById(R.id.dialog_itme1).getVisibility());
        options.findViewById(R.id.dialog_itme2).performClick();
        Intent dial = shadowOf(callScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // the white-listed number dials in the test environment's line, with business 90 and channel 001 as extension
        assertEquals("tel:02151610486,90001", dial.getDataString());
        assertTrue(callScreen.isFinishing());

        Bus.callData(page, "call/handleURL", callUri("02161234567"));
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:02161234567", started.getDataString());

        Bus.callData(page, "call/handleURL", Uri.parse("ctrip://wireless/call_other?call_number=02161234567"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Backing out of the call screen's options closes it and logs the cancel. */
    @Test
    public void backOnCallOptionsLogsCancel() {
        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        Bus.callData(page, "call/handleURL", orderCallUri(CallBusinessHelper.getCallNumber(page)));
        CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) callScreen.getSupportFragmentManager().findFragmentByTag("voip common dialog")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callScreen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("UBT").stream().anyMatch(l -> l.msg.startsWith("trace o_voip_callcancel ")));
    }

    /** Signed in: the user is registered for P2P calls, then a VoIP call on the stand-in stack. */
    @Test
    public void voipCallDialsConnectsMutesSendsDtmfAndHangsUp() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = screen.get();
        ((CtripEditText) login.findViewById(R.id.login_account_infoBar)).getmEditText().setText("traveler");
        ((CtripEditText) login.findViewById(R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(await(login::isFinishing));
        screen.pause().stop().destroy();
        // on the sign-in broadcast the call part registers the user for P2P calls (setP2PData, https)
        String uid = CtripLoginManager.getUserModel().userID;
        assertTrue(await(() -> Servers.get().data().array("call", "p2pUsers").toJSONString().contains("\"" + uid + "\"")));

        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        Bus.callData(page, "call/handleURL", orderCallUri(CallBusinessHelper.getCallNumber(page)));
        CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View voip = callOptions(callScreen).findViewById(R.id.dialog_itme1);
        assertEquals(View.VISIBLE, voip.getVisibility());
        voip.performClick();

        final CtripVoipActivity inCall = Robolectric.buildActivity(CtripVoipActivity.class,
                shadowOf(callScreen).getNextStartedActivity()).setup().get();
        TextView prompt = (TextView) inCall.findViewById(R.id.voip_prompt);
        assertEquals(VoIPSipManager.CallStatus.CALLING, VoIPSipManager.getCalltatus());
        assertTrue(await(() -> VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING));
        assertTrue(await(() -> prompt.getText().toString().endsWith("00:01")));

        // while calling, the call bus reports it and another call request only brings the call screen back
        assertEquals(Boolean.TRUE, Bus.callData(page, "call/isCalling"));
        Bus.callData(page, "call/handleURL", callUri("02161234567"));
        assertEquals(CtripVoipActivity.class.getName(), shadowOf(inCall).getNextStartedActivity().getComponent().getClassName());

        inCall.findViewById(R.id.turnoff_btn).performClick();
        assertTrue(await(() -> VoIPSipManager.instance().isCallMute()));
        inCall.findViewById(R.id.dial_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inCall.findViewById(R.id.num_5).performClick();
        inCall.findViewById(R.id.num_0).performClick();
        // business 90 and channel 001 went out on connecting, then the keypad's digits
        assertTrue(await(() -> "9000150".equals(VoIPSipManager.instance().getCurrentCall().getDialedDtmf())));

        inCall.findViewById(R.id.hungup_btn).performClick();
        assertTrue(await(inCall::isFinishing));
        assertEquals(VoIPSipManager.CallStatus.FINISHED, VoIPSipManager.getCalltatus());
    }

    /** A VoIP task that throws leaves the worker running: the next task still runs. */
    @Test
    public void voipTaskAfterAFailingOneStillRuns() throws Exception {
        final boolean[] ran = {false};
        VoIPThreadUtils.runOnSipThread(() -> { throw new IllegalStateException("no call"); });
        VoIPThreadUtils.runOnSipThread(() -> ran[0] = true);
        assertTrue(await(() -> ran[0]));
    }

    /** The white-listed service number opens the business-line menu; a business row calls with its biz and channel codes. */
    @Test
    public void handleUrlForWhiteListedNumberOpensBusinessMenu() {
        CtripBaseActivityV2 page = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        Bus.callData(page, "call/handleURL", callUri(CallBusinessHelper.getCallNumber(page)));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("view_type", 0));
        CallActivity menu = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.custom_container).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.call_train_or_bus).getVisibility());
        menu.findViewById(R.id.call_order).performClick();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("view_type", 0));
        assertEquals("90", call.getStringExtra("biz_code"));
        assertEquals("001", call.getStringExtra("channel_code"));
    }

    /** The ringback plays at full call volume; once it stops, the call goes on at the volume the user had before. */
    @Test
    public void callVolumeIsTheUsersAgainWhenTheRingbackStops() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.voip_voice_calling)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        VoIPRing.instance().startCallRing();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        VoIPRing.instance().stopRing();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
