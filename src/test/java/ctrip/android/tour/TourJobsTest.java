package ctrip.android.tour;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imkit.manager.LoginInOrOutManager;
import ctrip.android.imlib.ChatService;
import ctrip.android.login.view.LoginActivity;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.activity.CTGroupDetailSetActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.bus.TourBusObject;
import ctrip.android.tour.fragment.CTSingleChatFragment;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.ui.SpareActivity;
import ctrip.android.tour.im.ui.VLeaderChatListActivity;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImHomeApplyJoinGroupSend;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.business.database.CTStorage;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.util.AndroidUtil;
import host.Servers;
import stubserver.StubData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour chat jobs from the app's own entries (links, screens, buttons) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TourJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    private static StubData data() {
        return Servers.get().data();
    }

    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, at most 30 s of wall-clock time (the servers run for real). */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Signs traveler in on the login screen, then logs the chat client in the way the app's login receiver does
     * (with the chat service bound in process).
     */
    private static void signIn() throws Exception {
        // the app first checks (and here clears) the stored sign-in; signing in before that ends would be undone
        assertTrue(until(() -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("LOGINTICKT_CHECK_FINISH".equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        }));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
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
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(null));
        LoginInOrOutManager.getInstance().doLoginIn(null);
        assertTrue(until(() -> { // the chat client's store is open once its login has run
            try {
                CTChatClient.getInstance(null).getAllUnreadMessageCount();
                return true;
            } catch (RuntimeException notYet) {
                return false;
            }
        }));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen opened above is done with
        }
    }

    /** Builds the next activity the given one started (skipping permission requests) and lets it load. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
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

    private static Activity blank() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static JSONArray imGroupMembers() {
        return data().part("im").getJSONArray("groups").getJSONObject(0).getJSONArray("members");
    }

    private static boolean inGroup(String uid) {
        for (Object m : imGroupMembers()) {
            if (uid.equalsIgnoreCase(((JSONObject) m).getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    /** The messages tab of the main screen lists the conversations with unread counts; a tap opens the chat. */
    @Test
    public void messageTabListsUnreadConversationsAndOpensTheChat() throws Exception {
        stubserver.ChatService.store(data(), "chat", "A1002", "M2008001", "0", "您好，我是门店顾问阿静", "0", "", "seed-tab");
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_MSG);
        final View[] row = new View[1];
        assertTrue(until(() -> (row[0] = row(main, "门店顾问阿静", "1")) != null));
        row[0].findViewById(ctrip.android.imkit.R.id.chat_layout).performClick();
        CTSingleChatActivity chat = open(main, CTSingleChatActivity.class);
        assertTrue("A1002".equalsIgnoreCase(chat.getIntent().getStringExtra("uid")));
    }

    /** The row of the conversation list with that name and unread count, once laid out. */
    private static View row(Activity main, String name, String unread) {
        RecyclerView list = main.findViewById(ctrip.android.imkit.R.id.chat_list_view);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        layout(main.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shownName = row.findViewById(ctrip.android.imkit.R.id.contact_name);
            TextView count = row.findViewById(ctrip.android.imkit.R.id.contact_unread_cnt);
            if (shownName != null && name.contentEquals(shownName.getText()) && count.getVisibility() == View.VISIBLE
                    && unread.contentEquals(count.getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * The local app's consult entry asks the stand-in for an advisor, opens the advisor chat through tour/handleURL,
     * and a typed message reaches the chat server.
     */
    @Test
    public void consultOpensAdvisorChatAndSendsMessage() throws Exception {
        signIn();
        Activity home = blank();
        AndroidUtil.nativeOpenImPage(home, 3, "0102000900", 0L, "", "", "", "", "");
        assertTrue(until(() -> shadowOf(home).peekNextStartedActivity() != null));
        CTSingleChatActivity chat = open(home, CTSingleChatActivity.class);
        String advisor = chat.getIntent().getStringExtra("uid");
        assertTrue(advisor, advisor.startsWith("advisor_"));

        ((EditText) chat.findViewById(ctrip.android.imkit.R.id.chat_input)).setText("请问普吉岛一日游几点出发？");
        chat.findViewById(ctrip.android.imkit.R.id.chat_chat_send_button).performClick();
        assertTrue(until(() -> {
            for (Object o : data().part("im").getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if (advisor.equalsIgnoreCase(m.getString("to")) && "请问普吉岛一日游几点出发？".equals(m.getString("body"))) {
                    return "M2008001".equals(m.getString("from"));
                }
            }
            return false;
        }));
    }

    /** Robot Q&A from the robot link: the automatic menu, a menu item's answer, then "转人工" hands off to an advisor. */
    @Test
    public void robotAnswersMenuItemAndHandsOffOnTransferKeyword() throws Exception {
        signIn();
        CTStorage.getInstance().set("tour", "TOUR_CHAT_ROBOT",
                "{\"productId\":30001,\"productLine\":1,\"scene\":1,\"destinationIdList\":[2]}", -1);
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat_robot"));
        final CTSingleChatActivity chat = open(from, CTSingleChatActivity.class);
        final ListView rows = chat.findViewById(R.id.chat_listview1);
        assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        MenuInfoDTO menu = (MenuInfoDTO) rows.getAdapter().getItem(2);
        assertEquals(4, menu.getSubMenuList().size());

        layout(chat.getWindow().getDecorView());
        ListView items = chat.findViewById(R.id.chat_listview);
        items.performItemClick(items.getChildAt(0), 0, 0); // "门票包含哪些项目？"
        assertTrue(until(() -> rows.getAdapter().getCount() == 5));
        assertTrue(((MenuInfoDTO) rows.getAdapter().getItem(4)).getTitle().contains("不含餐饮"));

        ((EditText) chat.findViewById(R.id.robot_chat_input)).setText("转人工");
        chat.findViewById(R.id.robot_chat_send_button).performClick();
        assertTrue(until(() -> chat.getSupportFragmentManager().findFragmentById(R.id.cttour_chat_single_fragment)
                instanceof CTSingleChatFragment));
        assertEquals(View.GONE, chat.findViewById(R.id.relative2).getVisibility());
        Fragment single = chat.getSupportFragmentManager().findFragmentById(R.id.cttour_chat_single_fragment);
        assertEquals("A1001", single.getArguments().getString("uid"));
    }

    /**
     * Robot2 link for a product whose only advisor is busy: the user waits in the queue (the loading dialog shows
     * the queue text while it polls), and leaving the screen withdraws the queued event.
     */
    @Test
    public void queuedConsultationIsWithdrawnOnLeaving() throws Exception {
        signIn();
        JSONArray events = data().part("tour").getJSONArray("events");
        JSONObject busy = new JSONObject();
        busy.put("eventID", 1L);
        busy.put("uid", "M2008002");
        busy.put("processorUid", "A1002");
        busy.put("status", "assigned");
        busy.put("productLine", 4);
        busy.put("assignedAt", System.currentTimeMillis());
        events.add(busy); // the advisor of product line 4 takes one session at a time
        CTStorage.getInstance().set("tour", "TOUR_CHAT_ROBOT_V2", "{\"productId\":30002}", -1);
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat_robot_v2"));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals("robot2", started.getStringExtra("robot"));
        ActivityController<CTSingleChatActivity> chat = Robolectric.buildActivity(CTSingleChatActivity.class, started).setup();
        assertTrue(until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView tip = d.findViewById(R.id.cttour_chat_loading_txt);
                if (tip != null && "顾问即将为您服务，请稍候...".contentEquals(tip.getText())) {
                    return true;
                }
            }
            return false;
        }));
        JSONObject mine = events.getJSONObject(events.size() - 1);
        assertEquals("M2008001", mine.getString("uid"));
        assertEquals("queued", mine.getString("status"));

        chat.pause().stop().destroy();
        assertTrue(until(() -> "withdrawn".equals(mine.getString("status"))));
        events.remove(busy);
    }

    /**
     * A group link opens the group chat; its settings list the members; leaving the group removes the user on the
     * server, and the join request (as a group card sends it) puts them back.
     */
    @Test
    public void groupLinkSettingsExitAndJoin() throws Exception {
        signIn();
        TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2"); // fetches the white list (M2008001 is on it)
        assertTrue(until(() -> "B".equals(TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2"))));
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_groupchat?gid=g1001&bizType=1001"));
        CTGroupChatActivity group = open(from, CTGroupChatActivity.class);
        assertEquals("上海周末游", ((TextView) group.findViewById(ctrip.android.imkit.R.id.chat_title)).getText().toString());

        group.findViewById(ctrip.android.imkit.R.id.setting).performClick();
        CTGroupDetailSetActivity settings = open(group, CTGroupDetailSetActivity.class);
        assertEquals("聊天信息(3)", ((TextView) settings.findViewById(ctrip.android.imkit.R.id.group_setting_title)).getText().toString());
        assertEquals(3, ((RecyclerView) settings.findViewById(ctrip.android.imkit.R.id.rv_user_info)).getAdapter().getItemCount());

        settings.findViewById(ctrip.android.imkit.R.id.btn_exit_group).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(settings::isFinishing));
        assertEquals(1002, shadowOf(settings).getResultCode());
        assertFalse(inGroup("M2008001"));

        final Boolean[] joined = new Boolean[1];
        new VtmImHomeApplyJoinGroupSend("M2008001", "g1001").Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {
                joined[0] = success;
            }
        });
        assertTrue(until(() -> joined[0] != null));
        assertTrue(joined[0]);
        assertTrue(inGroup("M2008001"));
    }

    /** The reward screen as a group opens it: the group's leader is looked up, and a preset reward moves points. */
    @Test
    public void rewardLeaderMovesPoints() throws Exception {
        signIn();
        JSONObject tour = data().part("tour");
        int before = tour.getJSONObject("integrals").getIntValue("M2008001");
        int leaderBefore = tour.getJSONObject("leaderPoints").getIntValue("M2008003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpareActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("gid", "g1001");
        final SpareActivity spare = Robolectric.buildActivity(SpareActivity.class, intent).setup().get();
        final TextView leader = spare.findViewById(R.id.chat_text_lead);
        assertTrue(until(() -> "领队老张".contentEquals(leader.getText())));
        spare.findViewById(R.id.btn_money1).performClick();
        spare.findViewById(R.id.btn_spare).performClick();
        assertTrue(until(() -> shadowOf(spare).getResultIntent() != null));
        assertEquals(Activity.RESULT_OK, shadowOf(spare).getResultCode());
        assertEquals(2, shadowOf(spare).getResultIntent().getIntExtra("spareType", 0));
        assertEquals(before - 100, tour.getJSONObject("integrals").getIntValue("M2008001"));
        assertEquals(leaderBefore + 100, tour.getJSONObject("leaderPoints").getIntValue("M2008003"));
    }

    /** The leader's messages screen (from a leader's avatar in the group) lists what that leader posted there. */
    @Test
    public void leaderMessagesListShowsLeadersPosts() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLeaderChatListActivity.class);
        intent.putExtra("gid", "g1001");
        intent.putExtra("vleaderUid", "M2008003");
        intent.putExtra("userName", "领队老张");
        final VLeaderChatListActivity leader = Robolectric.buildActivity(VLeaderChatListActivity.class, intent).setup().get();
        assertTrue(until(() -> {
            layout(leader.getWindow().getDecorView());
            TextView text = leader.findViewById(R.id.cttour_vleader_text);
            return text != null && "欢迎大家加入上海周末游！".contentEquals(text.getText());
        }));
    }

    /** The message-tab link opens the recent list, with its tab bar, listing the user's conversations. */
    @Test
    public void messageTabLinkShowsRecentListAndUnreadDot() throws Exception {
        signIn();
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_message_tab"));
        final LatestActivity latest = open(from, LatestActivity.class);
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tab).getVisibility());
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
    }

    /**
     * Tour links of a signed-in member: tour_chat opens the advisor chat with its uid and bizType; a chat with
     * oneself and an unknown path open nothing.
     */
    @Test
    public void tourChatLinkOpensSingleChatAndUnknownPathNothing() throws Exception {
        signIn();
        Activity from = blank();
        TourBusObject bus = new TourBusObject("tour");

        assertEquals(true, bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat?uid=M2008001")));
        assertNull(shadowOf(from).getNextStartedActivity());

        Object unknown = bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_unknown?uid=A1001"));
        assertEquals(false, unknown);
        assertNull(shadowOf(from).getNextStartedActivity());

        bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat?uid=A1001&bizType=4"));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CTSingleChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A1001", started.getStringExtra("uid"));
        assertEquals(4, started.getIntExtra("bizType", 0));
    }
}
