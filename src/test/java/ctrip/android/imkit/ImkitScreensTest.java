package ctrip.android.imkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.utils.TimeUtil;
import ctrip.android.imkit.widget.ChatNickSettingLayout;
import ctrip.android.imlib.CTChatGlobalDefs;
import ctrip.android.imlib.ImJobsTest;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.login.manager.LoginSessionCache;
import ctrip.android.tour.TourScreens;
import ctrip.android.tour.im.utils.ACache;
import ctrip.android.view.view.CtripBootActivity;
import ctrip.base.core.bus.Bus;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.util.CTShareConfig;
import ctrip.link.ctlocal.util.ab.WhiteListSender;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;
import host.Phone;
import host.Servers;
import stubserver.ChatService;

import static ctrip.android.imlib.ImJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens as the program opens them, signed in as traveler, against the stand-in chat service. */
@RunWith(RobolectricTestRunner.class)
public class ImkitScreensTest {
    private ImJobsTest.Partner partner;
    private Activity caller;

    /**
     * The stand-in, with two chats traveler has had since before the others (their messages older than any other
     * chat's): three messages from 门店顾问阿静, and 25 in the group 杭州一日游.
     */
    @BeforeClass
    public static void servers() {
        Servers.get();
        seed("chat", "A1002", "M2008001", 3);
        seed("groupchat", "M2008003", "g1002", 25);
    }

    private static final long SEEDED = 1765800000000L; // 2025-12-15 12:00 UTC, before the stand-in's own messages

    /** Stores "第1条" to "第n条" on the stand-in, two minutes apart. */
    private static void seed(String type, String from, String to, int n) {
        for (int i = 1; i <= n; i++) {
            JSONObject m = (JSONObject) ChatService.store(Servers.get().data(), type, from, to, "0", "第" + i + "条", "0", "", "seed-" + to + i);
            m.put("createTime", SEEDED + i * 120000L);
        }
    }

    @Before
    public void setUp() throws Exception {
        ImJobsTest.signInTraveler();
        partner = new ImJobsTest.Partner("M2008002", "Guide#2026");
        caller = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        partner.connection.disconnect();
        TourScreens.startupAnswered();
    }

    /** Opens what the caller started last. */
    private Activity started() {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    /** The texts of the visible views with this id name, in order. */
    private static String texts(View v, String idName) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && v.getId() > 0 && idName.equals(v.getResources().getResourceEntryName(v.getId()))) {
                sb.append(((TextView) v).getText()).append('|');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) v).getChildAt(i), idName));
                }
            }
        }
        return sb.toString();
    }

    public static String texts(Activity a, String idName) {
        return texts(a.getWindow().getDecorView(), idName);
    }

    @Test
    public void messageCenterOpensTheListWithNamesLastMessagesAndUnreadCounts() throws Exception {
        ImJobsTest.Partner leader = new ImJobsTest.Partner("M2008003", "Leader#2026");
        try {
            leader.send(ConversationType.chat, "M2008003", "M2008001", "今晚7点酒店大堂碰头");
        } finally {
            leader.connection.disconnect();
        }
        CtripMessageCenterManager.getInstance().gotoIMMessage(caller);
        Activity list = started();
        assertTrue(await(() -> texts(list, "contact_last_msg").contains("今晚7点酒店大堂碰头")));
        assertTrue(texts(list, "contact_name").contains("领队老张"));
        assertTrue(texts(list, "contact_name").contains("上海周末游"));
        assertTrue(texts(list, "contact_unread_cnt").matches(".*\\d.*"));
    }

    @Test
    public void singleChatScreenSendsWhatIsTyped() throws Exception {
        ChatActivity.startChatDetail(caller, "M2008002", 0, ConversationType.chat);
        Activity chat = started();
        ((TextView) chat.findViewById(R.id.chat_input)).setText("周六上午见");
        chat.findViewById(R.id.chat_chat_send_button).performClick();
        CTChatMessage got = partner.next();
        assertNotNull(got);
        assertEquals("周六上午见", ((CTChatTextMessage) got.getContent()).getContent());
        assertTrue(await(() -> texts(chat, "chat_text").contains("周六上午见")));
    }

    /**
     * The single chat's title shows the partner typing only while it types; the open chat answers the partner's first
     * message with status 1, and the user's typing reaches the partner.
     */
    @Test
    public void singleChatShowsThePartnersTypingAndSendsTheUsers() throws Exception {
        ChatActivity.startChatDetail(caller, "M2008002", 0, ConversationType.chat);
        Activity chat = started();
        TextView title = chat.findViewById(R.id.chat_title);
        assertTrue(await(() -> "芳芳".contentEquals(title.getText())));
        partner.send(ConversationType.chat, "M2008002", "M2008001", "明天几点出发？");
        assertTrue(await(() -> texts(chat, "chat_text").contains("明天几点出发？")));
        assertEquals("芳芳", title.getText().toString());
        assertEquals("the open chat answers its message with status 1", Integer.valueOf(1), partner.typing.poll(20, TimeUnit.SECONDS));

        partner.connection.sendTypingMessageToUserId("M2008001", CTChatGlobalDefs.TYPING);
        assertTrue(await(() -> "对方正在输入...".contentEquals(title.getText())));
        partner.connection.sendTypingMessageToUserId("M2008001", CTChatGlobalDefs.PAUSED);
        assertTrue(await(() -> "芳芳".contentEquals(title.getText())));
        partner.connection.sendTypingMessageToUserId("M2008001", CTChatGlobalDefs.TYPING);
        assertTrue(await(() -> "对方正在输入...".contentEquals(title.getText())));
        partner.send(ConversationType.chat, "M2008002", "M2008001", "早点好");
        assertTrue(await(() -> "芳芳".contentEquals(title.getText())));

        TextView input = chat.findViewById(R.id.chat_input);
        input.setText("七点");
        assertEquals(Integer.valueOf(CTChatGlobalDefs.TYPING), partner.typing.poll(20, TimeUnit.SECONDS));
        input.setText("");
        assertEquals(Integer.valueOf(CTChatGlobalDefs.PAUSED), partner.typing.poll(20, TimeUnit.SECONDS));
    }

    /** A chat opened over another leaves the title of the one under it to its own partner. */
    @Test
    public void aChatOpenedOverAnotherLeavesItsTitle() throws Exception {
        ChatActivity.startChatDetail(caller, "M2008002", 0, ConversationType.chat);
        TextView title = started().findViewById(R.id.chat_title);
        assertTrue(await(() -> "芳芳".contentEquals(title.getText())));
        ChatActivity.startChatDetail(caller, "A1002", 0, ConversationType.chat);
        TextView over = started().findViewById(R.id.chat_title);
        assertTrue(await(() -> "门店顾问阿静".contentEquals(over.getText())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("芳芳", title.getText().toString());
    }

    /** The voice button's hint shows while it is held, changes as the finger goes to cancel and back, and goes when it is let go. */
    @Test
    public void theRecordingHintGoesWhenTheVoiceButtonIsLetGo() throws Exception {
        ChatActivity.startChatDetail(caller, "M2008002", 0, ConversationType.chat);
        Activity chat = started();
        chat.findViewById(R.id.chat_voice_input).performClick();
        View button = chat.findViewById(R.id.recordButton);
        TourScreens.layout(chat.getWindow().getDecorView());
        button.performLongClick();
        for (float y : new float[]{button.getHeight() / 2f, -200f, button.getHeight() / 2f}) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, button.getWidth() / 2f, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /** A voice recording whose touch a parent takes away (a cancel instead of a release) is dropped: hint gone, button back, screen-off watch ended. */
    @Test
    public void aRecordingWhoseTouchIsTakenAwayIsDropped() throws Exception {
        ChatActivity.startChatDetail(caller, "M2008002", 0, ConversationType.chat);
        Activity chat = started();
        chat.findViewById(R.id.chat_voice_input).performClick();
        TextView button = chat.findViewById(R.id.recordButton);
        TourScreens.layout(chat.getWindow().getDecorView());
        button.performLongClick();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chat.getString(R.string.chat_record_normal), button.getText().toString());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getName().contains("AudioRecordButton")));
    }

    @Test
    public void groupSettingsShowMembersAndANicknameChangeSticks() throws Exception {
        ChatActivity.startChatDetail(caller, "g1001", 0, ConversationType.group_chat);
        Activity chat = started();
        assertTrue(await(() -> texts(chat, "chat_title").contains("上海周末游")));
        chat.findViewById(R.id.setting).performClick();
        // the member names come with the members' user info, which may follow the list
        assertTrue(await(() -> texts(chat, "tv_group_chat_setting_name").split("\\|").length == 3
                && texts(chat, "tv_group_chat_setting_name").contains("老张")));

        chat.findViewById(R.id.group_setting_nick_name_layout).performClick();
        assertTrue(await(() -> chat.findViewById(R.id.et_nickname) != null));
        ((TextView) chat.findViewById(R.id.et_nickname)).setText("小李子");
        chat.findViewById(R.id.tv_save).performClick();
        assertTrue(await(() -> "小李子".equals(nickOnServer("g1001", "M2008001"))));
        assertTrue(await(() -> texts(chat, "tv_my_group_nickname").contains("小李子")));
    }

    /** The rows of a chat of n seeded messages, top to bottom: each message under its time. */
    private static List<String> seeded(int n) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            rows.add(TimeUtil.buildSimpleTimeStringForChat(RuntimeEnvironment.getApplication(), SEEDED + i * 120000L));
            rows.add("第" + i + "条");
        }
        return rows;
    }

    /** The texts of the chat rows shown (messages and times), top to bottom on a laid-out screen. */
    private static List<String> rows(View root) {
        TourScreens.layout(root);
        List<View> shown = views(root, R.id.chat_text);
        shown.removeIf(v -> !v.isShown());
        shown.sort(Comparator.comparingInt(v -> {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            return xy[1];
        }));
        List<String> texts = new ArrayList<>();
        for (View v : shown) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /** Whether the lowest chat row shown has this text. */
    private static boolean atTheBottom(View root, String text) {
        List<String> shown = rows(root);
        return !shown.isEmpty() && shown.get(shown.size() - 1).equals(text);
    }

    /** A chat shows its messages oldest at the top, each under its time; a message sent shows at the bottom. */
    @Test
    public void aChatShowsItsMessagesInOrderEachUnderItsTime() throws Exception {
        ChatActivity.startChatDetail(caller, "A1002", 0, ConversationType.chat);
        View root = started().getWindow().getDecorView();
        assertTrue(await(() -> rows(root).equals(seeded(3))));
        ((TextView) root.findViewById(R.id.chat_input)).setText("周日还有位子吗？");
        root.findViewById(R.id.chat_chat_send_button).performClick();
        assertTrue(await(() -> atTheBottom(root, "周日还有位子吗？")));
    }

    /**
     * A chat of more than a page opens at its newest messages; scrolled up to the top, it shows the older page above,
     * in order. A message sent takes the list back to the bottom, where it and the answer show.
     */
    @Test
    public void aLongChatOpensAtItsNewestAndLoadsOlderAbove() throws Exception {
        Phone.taskAndWifi(RuntimeEnvironment.getApplication()); // the network the app checks before loading more
        assertTrue("synced", await(() -> {
            List<CTChatMessage> stored = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit("g1002", 100);
            return stored != null && stored.size() == 25;
        }));
        ChatActivity.startChatDetail(caller, "g1002", 0, ConversationType.group_chat);
        View root = started().getWindow().getDecorView();
        List<String> all = seeded(25);
        assertTrue("the newest at the bottom", await(() -> {
            List<String> shown = rows(root);
            return shown.size() > 1 && shown.equals(all.subList(all.size() - shown.size(), all.size()));
        }));
        RecyclerView list = root.findViewById(R.id.chat_recycler);
        assertTrue("the oldest at the top", await(() -> {
            list.scrollBy(0, -500);
            List<String> shown = rows(root);
            return !shown.isEmpty() && shown.equals(all.subList(0, shown.size()));
        }));
        ((TextView) root.findViewById(R.id.chat_input)).setText("几点集合？");
        root.findViewById(R.id.chat_chat_send_button).performClick();
        assertTrue(await(() -> atTheBottom(root, "几点集合？")));
        partner.send(ConversationType.group_chat, "M2008002", "g1002", "八点");
        assertTrue(await(() -> atTheBottom(root, "八点")));
    }

    /** A message comes in while another app is on top; tapping its notification opens that chat. */
    @Test
    public void tappingAChatNotificationOpensThatChat() throws Exception {
        CtripMessageCenterManager.getInstance().gotoIMMessage(caller);
        Activity list = started(); // the app's last screen
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        partner.send(ConversationType.chat, "M2008002", "M2008001", "到酒店了吗？");
        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = CTChatClientProxy.getInstance("TL01").getNotificationIDFromPartnerID("M2008002");
        assertTrue(await(() -> shadowOf(nm).getNotification(id) != null));

        Robolectric.buildActivity(CtripBootActivity.class, shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent()).setup();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("the chat was opened", next);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertTrue(await(() -> texts(chat, "chat_text").contains("到酒店了吗？")));
        assertNotNull("the open chat's read mark reaches the partner", partner.next());
    }

    /** The tour's group chat link, in its AB version "A", opens the group chat screen. */
    @Test
    public void tourGroupChatLinkOpensTheGroupChat() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put(WhiteListSender.IS_IN_WHITE_LIST, "false"); // AB "A"
        CtripMessageCenterManager.getInstance().gotoIMMessage(caller);
        Activity list = started();
        Bus.callData(list, "tour/handleURL", Uri.parse("ctrip://wireless/tour_groupchat?gid=g1001&bizType=1000"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("the group chat was opened", next);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertTrue(await(() -> texts(chat, "chat_title").contains("上海周末游")));
    }

    /** The share sheet offers IM to a user with conversations; sharing there goes into the chosen chat. */
    @Test
    public void shareSheetSharesIntoAChat() throws Exception {
        CTChatRequestAPI.judgeAndCacheIMUser(RuntimeEnvironment.getApplication()); // as the sign-in sync does
        CTShareConfig.IShareConfigSource app = CTShareConfig.getInstance().getShareConfigSource();
        assertTrue(app.isIMUser());
        app.doIMOnClick(caller, new CTShareModel("普吉岛一日游", "皮皮岛浮潜", "https://m.example/p/1", ""), null);
        Activity share = started();
        assertTrue(await(() -> texts(share, "chat_share_contactid").contains("上海周末游")));
    }

    /** A voice message that comes in plays when tapped: its animation runs, and the still icon is back when it ends. */
    @Test
    public void aVoiceMessageThatComesInPlaysWhenTapped() throws Exception {
        Phone.playsAudio();
        byte[] clip = new byte[6 + 50 * 32]; // a second of AMR, as the recorder writes it: header, 12.2 kbit/s frames
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, clip, 0, 6);
        for (int i = 6; i < clip.length; i += 32) clip[i] = 0x3C;
        JSONObject file = new JSONObject(); // the advisor's recording, uploaded from its phone
        file.put("url", "http://files.example/voice/v1/files/a1001.aac");
        file.put("bytes", clip);
        synchronized (Servers.get().data()) {
            Servers.get().data().array("im", "files").add(file);
        }
        CTChatAudioMessage voice = CTChatAudioMessage.obtain("语音", "", 1, "", "");
        voice.setUrl(file.getString("url"));
        ImJobsTest.Partner advisor = new ImJobsTest.Partner("A1001", "Advisor#2026");
        try {
            advisor.send(ConversationType.chat, "A1001", "M2008001", voice);
        } finally {
            advisor.connection.disconnect();
        }
        ChatActivity.startChatDetail(caller, "A1001", 0, ConversationType.chat);
        View root = started().getWindow().getDecorView();
        assertTrue(await(() -> views(root, R.id.recorder_length).size() == 1));
        View icon = root.findViewById(R.id.id_recorder_anim);
        root.findViewById(R.id.recorder_length).performClick();
        assertTrue("the animation runs", await(() -> icon.getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) icon.getBackground()).isRunning()));
        assertTrue("the still icon is back", await(() -> icon.getBackground() != null && !(icon.getBackground() instanceof AnimationDrawable)));
    }

    /** The nickname guide's check, for a chat user signed in whose user model is not at hand, answers without failing. */
    @Test
    public void theNicknameGuideCheckGoesWithoutAUserModel() throws Exception {
        CTChatRequestAPI.saveIMUserToSP(RuntimeEnvironment.getApplication(), true);
        LoginSessionCache.getInstance(RuntimeEnvironment.getApplication()).remove("OPTION_USERMODEL_CACHE");
        assertTrue(CtripLoginManager.getUserModel() == null && !CtripLoginManager.isLoginOut());
        assertTrue("no model reads as no nickname yet", ChatNickSettingLayout.needShow());
    }

    /** The views with this id, in order. */
    public static List<View> views(View v, int id) {
        List<View> found = new ArrayList<>();
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) v).getChildAt(i), id));
        }
        return found;
    }

    private static String nickOnServer(String gid, String uid) {
        synchronized (Servers.get().data()) {
            for (Object g : Servers.get().data().array("im", "groups")) {
                if (gid.equals(((JSONObject) g).getString("gid"))) {
                    for (Object m : ((JSONObject) g).getJSONArray("members")) {
                        if (uid.equals(((JSONObject) m).getString("uid"))) {
                            return ((JSONObject) m).getString("nickName");
                        }
                    }
                }
            }
        }
        return null;
    }
}
