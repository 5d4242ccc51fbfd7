package ctrip.android.tour;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.LoginActivity;
import ctrip.android.tour.activity.CTChatListActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.bus.TourBusObject;
import ctrip.android.tour.fragment.CTChatListFragment;
import ctrip.android.tour.fragment.CTSingleChatFragment;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.touradd.BizType;
import ctrip.android.tour.im.ui.SpareActivity;
import ctrip.base.core.bus.Bus;
import ctrip.business.database.CTStorage;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.util.AndroidUtil;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour jobs that need the member signed in but not the synced chat data (those screens have their own classes). */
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

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /**
     * The local app's consult entry asks the stand-in for an advisor and opens the chat with them through
     * tour/handleURL.
     */
    @Test
    public void consultOpensChatWithAssignedAdvisor() throws Exception {
        signIn();
        Activity home = blank();
        AndroidUtil.nativeOpenImPage(home, 3, "0102000900", 0L, "", "", "", "", "");
        assertTrue(until(() -> shadowOf(home).peekNextStartedActivity() != null));
        CTSingleChatActivity chat = open(home, CTSingleChatActivity.class);
        String advisor = chat.getIntent().getStringExtra("uid");
        assertTrue(advisor, advisor.startsWith("advisor_"));

    }

    /** The home page's floating consult button asks for the home code's advisor and opens the chat with them. */
    @Test
    public void homeConsultButtonOpensAdvisorChat() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> ReflectionHelpers.getField(main, "consultPopupWindow") != null));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened on its own (permission requests)
        }
        ((PopupWindow) ReflectionHelpers.getField(main, "consultPopupWindow")).getContentView().performClick();
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("advisor_phuket", open(main, CTSingleChatActivity.class).getIntent().getStringExtra("uid"));
    }

    /** A chat link while logged out reaches the chat screen, which sends the user to login and closes. */
    @Test
    public void tourChatLinkLoggedOutReachesLoginGate() throws Exception {
        startupLoginChecked();
        LoginUtil.logOut();
        CTSingleChatActivity chat = openLink("ctrip://wireless/tour_chat?uid=A1001&bizType=4", CTSingleChatActivity.class);
        assertTrue(chat.isFinishing());
        Intent login = shadowOf(chat).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** A trip mate's chat (comefrom=1) shows the session-source bar: the source, its text and the detail link. */
    @Test
    public void mateChatShowsSessionSourceBar() throws Exception {
        signIn();
        CTSingleChatActivity chat = openLink("ctrip://wireless/tour_chat?uid=M2008003&bizType=4&comefrom=1", CTSingleChatActivity.class);
        assertTrue(until(() -> chat.findViewById(R.id.cttour_chat_conversation_origintext) != null));
        TextView origin = chat.findViewById(R.id.cttour_chat_conversation_origintext);
        assertEquals("旅友圈", origin.getText().toString());
        assertTrue(origin.isShown());
        assertTrue(chat.findViewById(R.id.chat_chat_conversation_timetext).isShown());
        assertTrue(chat.findViewById(R.id.cttour_chat_conversation_detailtext).isShown());
    }

    /** Robot Q&A from the robot link: the automatic menu, a menu item's answer, then "转人工" hands off to an advisor. */
    @Test
    public void robotAnswersMenuItemAndHandsOffOnTransferKeyword() throws Exception {
        signIn();
        CTStorage.getInstance().set("tour", "TOUR_CHAT_ROBOT",
                "{\"productId\":30001,\"productLine\":1,\"scene\":1,\"destinationIdList\":[2]}", -1);
        final CTSingleChatActivity chat = openLink("ctrip://wireless/tour_chat_robot", CTSingleChatActivity.class);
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

    /** The reward screen as group g1001 opens it, once it shows the group's leader. */
    private static SpareActivity openReward() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpareActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("gid", "g1001");
        SpareActivity spare = Robolectric.buildActivity(SpareActivity.class, intent).setup().get();
        TextView leader = spare.findViewById(R.id.chat_text_lead);
        assertTrue(until(() -> "领队老张".contentEquals(leader.getText())));
        return spare;
    }

    /** The reward screen as a group opens it: the group's leader is looked up, and a preset reward moves points. */
    @Test
    public void rewardLeaderMovesPoints() throws Exception {
        signIn();
        JSONObject tour = data().part("tour");
        int before = tour.getJSONObject("integrals").getIntValue("M2008001");
        int leaderBefore = tour.getJSONObject("leaderPoints").getIntValue("M2008003");
        final SpareActivity spare = openReward();
        spare.findViewById(R.id.btn_money1).performClick();
        spare.findViewById(R.id.btn_spare).performClick();
        assertTrue(until(() -> shadowOf(spare).getResultIntent() != null));
        assertEquals(Activity.RESULT_OK, shadowOf(spare).getResultCode());
        assertEquals(2, shadowOf(spare).getResultIntent().getIntExtra("spareType", 0));
        assertEquals(before - 100, tour.getJSONObject("integrals").getIntValue("M2008001"));
        assertEquals(leaderBefore + 100, tour.getJSONObject("leaderPoints").getIntValue("M2008003"));
        View done = spare.findViewById(R.id.cttour_img_close1); // the success panel's button
        assertTrue(done.isShown());
        done.performClick();
        assertTrue(spare.isFinishing());
    }

    /**
     * With fewer than 100 points the reward screen opens on the custom amount field under the balance alone; an amount
     * over the balance shows 积分不足, 8dp before the balance, and greys the button, and a typed amount within it is
     * rewarded.
     */
    @Test
    public void typedRewardUnderHundredPointsMovesPoints() throws Exception {
        signIn();
        JSONObject tour = data().part("tour");
        JSONObject integrals = tour.getJSONObject("integrals");
        int before = integrals.getIntValue("M2008001");
        integrals.put("M2008001", 50);
        int leaderBefore = tour.getJSONObject("leaderPoints").getIntValue("M2008003");
        final SpareActivity spare = openReward();
        final EditText amount = spare.findViewById(R.id.edit_jifen);
        assertTrue(until(amount::isShown));
        TextView tooFew = spare.findViewById(R.id.text_jifen);
        assertEquals("当前积分:50", ((TextView) spare.findViewById(R.id.text_jifen_count)).getText().toString());
        assertFalse(tooFew.isShown());
        amount.setText("60");
        assertTrue(tooFew.isShown());
        assertEquals("积分不足", tooFew.getText().toString());
        layout(spare.getWindow().getDecorView()); // the hint, then 8dp, then the balance
        assertTrue(tooFew.getRight() + 8 * spare.getResources().getDisplayMetrics().density
                <= spare.findViewById(R.id.text_jifen_count).getLeft());
        assertFalse(spare.findViewById(R.id.btn_spare).isClickable());
        amount.setText("30");
        assertFalse(tooFew.isShown());
        spare.findViewById(R.id.btn_spare).performClick();
        assertTrue(until(() -> shadowOf(spare).getResultIntent() != null));
        assertEquals(30, shadowOf(spare).getResultIntent().getIntExtra("spare", 0));
        assertEquals(20, integrals.getIntValue("M2008001"));
        assertEquals(leaderBefore + 30, tour.getJSONObject("leaderPoints").getIntValue("M2008003"));
        assertTrue(spare.findViewById(R.id.cttour_img_close1).isShown()); // the success panel's button
        integrals.put("M2008001", before);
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

    /** The message list from its link keeps one list when the system recreates the screen (as on turning the phone). */
    @Test
    public void messageListKeepsOneListWhenRecreated() throws Exception {
        signIn();
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_message"));
        ActivityController<CTChatListActivity> list =
                Robolectric.buildActivity(CTChatListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        list.recreate();
        int lists = 0;
        for (Fragment f : list.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof CTChatListFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        list.pause().stop().destroy(); // left, so its list's late unread count goes to no screen
    }

    /** A tour_chat link with back=home: leaving the chat by its back button brings up the home screen. */
    @Test
    public void tourChatWithBackHomeReturnsHome() throws Exception {
        signIn();
        CTSingleChatActivity chat = openLink("ctrip://wireless/tour_chat?uid=A1001&back=home", CTSingleChatActivity.class);
        chat.findViewById(R.id.chat_title_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only the GS type counts as a GS user; group tour, free travel and hotel upgrade do not. */
    @Test
    public void onlyGsTypeIsGsUser() {
        assertTrue(BizType.isGSUser(BizType.GS));
        assertFalse(BizType.isGSUser(BizType.TOUR));
        assertFalse(BizType.isGSUser(BizType.MAIKOL));
        assertFalse(BizType.isGSUser(BizType.FightHOTEL));
    }

    /** Set to production, the chat config sends read receipts to the endpoint the chat library and the other environments use. */
    @Test
    public void productionConfigKeepsReadAdviceEndpoint() {
        ctrip.android.tour.im.utils.ChatRestConfig.changeCTChatConfig("PROD");
        String library = ctrip.android.imlib.network.request.ChatRestConfig.getAdviceOfReadUrl();
        String tour = ctrip.android.tour.im.utils.ChatRestConfig.ADVICE_OF_READ_URL;
        assertEquals(library.substring(library.lastIndexOf('/')), tour.substring(tour.lastIndexOf('/')));
    }
}
