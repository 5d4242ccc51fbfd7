package ctrip.android.tour;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.login.view.LoginActivity;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.widget.CtripEditText;
import host.Servers;
import stubserver.StubData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's and the phone's part in the tour tests. The chat client keeps its login in statics, so a test that
 * needs synced chat data is alone in its class (each test class runs in a JVM of its own).
 */
public final class TourScreens {
    private TourScreens() {
    }

    public static StubData data() {
        return Servers.get().data();
    }

    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, at most 30 s of wall-clock time (the servers run for real). */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle(100);
        }
        return done.getAsBoolean();
    }

    /** Signs traveler in on the login screen; the app's login receiver then logs the chat client in. */
    public static void signIn() throws Exception {
        // as the system would, the chat service's binder goes to whoever binds it
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(null));
        // the app first checks (and here clears) the stored sign-in; signing in before that ends would be undone
        startupLoginChecked();
        Activity caller = blank();
        CtripLoginManager.goLogin(null, caller, 1);
        Intent toLogin = shadowOf(caller).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        CtripEditText account = login.findViewById(ctrip.android.login.R.id.login_account_infoBar);
        if (account != null) {
            account.getmEditText().setText("traveler");
            ((CtripEditText) login.findViewById(ctrip.android.login.R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
            login.findViewById(ctrip.android.login.R.id.login_btn).performClick();
        } else { // the screen remembers the last account and asks only for its password
            ((CtripEditText) login.findViewById(ctrip.android.login.R.id.personalized_login_password_infoBar)).getmEditText().setText("Passw0rd!");
            login.findViewById(ctrip.android.login.R.id.personalized_login_btn).performClick();
        }
        assertTrue(until(login::isFinishing));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen opened above is done with
        }
    }

    /**
     * Waits until the app's start-up checks of the stored sign-in have ended (they may sign the member in again): the
     * restore at start, which reports only when it finds no sign-in, then the boot thread's check 3 s later, which
     * clears the session while it signs in again.
     */
    public static void startupLoginChecked() throws InterruptedException {
        assertTrue(until(() -> {
            boolean restored = false;
            int checks = 0;
            // a copy: the app's threads broadcast meanwhile
            for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                restored |= "GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION".equals(sent.getAction());
                if ("LOGINTICKT_CHECK_FINISH".equals(sent.getAction()) && (restored || ++checks == 2)) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Waits until the app's start-up has had its answers (the sign-in checks, then the home ads). Each test makes a new
     * app; an answer that came later would reach the old app's handler while the next test's app is still being made.
     */
    public static void startupAnswered() throws InterruptedException {
        startupLoginChecked();
        assertTrue(until(() -> {
            for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if ("CTRIP_AD_UPDATE".equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Signs in and waits until the chat client's login has synced traveler's conversations (the chat data has the
     * group g1001 with an unread welcome message), as screens read them once when they open.
     */
    public static void signInWithChat() throws Exception {
        signIn();
        assertTrue(until(() -> {
            try {
                return CTChatClient.getInstance("TL01").getConversation(ConversationType.group_chat, "g1001", null) != null
                        && CTChatClient.getInstance(null).getAllUnreadMessageCount() > 0;
            } catch (RuntimeException storeNotOpenYet) {
                return false;
            }
        }));
    }

    /** Builds the next activity the given one started (skipping permission requests) and lets it load. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        settle(1500);
        return screen;
    }

    /** Follows a tour link (tour/handleURL) from a blank screen and opens the screen it starts. */
    public static <T extends Activity> T openLink(String link, Class<T> expected) throws Exception {
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse(link));
        return open(from, expected);
    }

    public static Activity blank() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Measures and lays out a window as a 1080x1920 screen, so lists create their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
