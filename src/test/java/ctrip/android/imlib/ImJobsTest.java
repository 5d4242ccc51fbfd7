package ctrip.android.imlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.ChatActivity;
import ctrip.android.imkit.ImkitScreensTest;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.listener.CTSingleChatMessageListener;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.ConnectManager;
import ctrip.android.imlib.service.XmppConnectionAdapter;
import ctrip.android.imlib.service.aidl.IChatInputStatus;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.LoginActivity;
import ctrip.android.tour.TourScreens;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.business.viewmodel.UserInfoViewModel;
import host.Phone;
import host.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat SDK's jobs as the program runs them: traveler signs in on the login screen, the sign-in broadcast starts
 * the chat login (LoginInOrOutReceiver → LoginInOrOutManager → CTChatClient), and CTChatClient works against the
 * stand-in chat service. The other users are plain connections of the SDK's own adapter, as on other phones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded for real, as the start command draws
public class ImJobsTest {
    private static UserInfoViewModel session;
    private static ChatService service; // as on a phone, one chat service lives on
    private Partner partner;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void setUp() throws Exception {
        signInTraveler();
        partner = new Partner("M2008002", "Guide#2026");
    }

    @After
    public void tearDown() throws InterruptedException {
        partner.connection.disconnect();
        TourScreens.startupAnswered();
    }

    /** Signs traveler in once, on the login screen; a later test (a new app) gets the session back. */
    public static void signInTraveler() throws Exception {
        // a new app process starts with no event bus; the last test's main looper may have dropped its pending delivery
        ReflectionHelpers.setStaticField(CtripEventBus.class, "eventBus", null);
        Servers.pointAppAtStandIns();
        TourScreens.startupLoginChecked(); // its start-up thread is done before this test goes on (or ends)
        Application app = RuntimeEnvironment.getApplication(); // the system's part: binding the running service
        if (service == null) {
            service = Robolectric.buildService(ChatService.class).create().get();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(null));
        if (session != null) {
            CtripLoginManager.updateUserModel(session);
            CtripLoginManager.updateLoginStatus(1);
            assertTrue("chats synced", await(ImJobsTest::synced));
            return;
        }
        LoginUtil.logOut(); // whoever an earlier test left signed in
        assertTrue(await(() -> !connected()));
        Activity caller = Robolectric.setupActivity(Activity.class);
        CtripLoginManager.goLogin(null, caller, 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        CtripEditText account = login.findViewById(ctrip.android.login.R.id.login_account_infoBar);
        if (account != null) {
            account.getmEditText().setText("traveler");
            ((CtripEditText) login.findViewById(ctrip.android.login.R.id.login_password_infoBar)).getmEditText().setText("Passw0rd!");
            login.findViewById(ctrip.android.login.R.id.login_btn).performClick();
        } else { // after a sign-out the screen remembers the account and asks only for its password
            ((CtripEditText) login.findViewById(ctrip.android.login.R.id.personalized_login_password_infoBar)).getmEditText().setText("Passw0rd!");
            login.findViewById(ctrip.android.login.R.id.personalized_login_btn).performClick();
        }
        assertTrue("chat connected", await(ImJobsTest::connected));
        session = CtripLoginManager.getUserModel();
        assertTrue("chats synced", await(ImJobsTest::synced));
    }

    /** Whether this app's chat store holds traveler's chats again (each test's app syncs them anew; screens read them once). */
    static boolean synced() {
        try {
            CTConversationInfo group = CTChatClient.getInstance(null).getConversation(ConversationType.group_chat, "g1001", null);
            return group != null && !TextUtils.isEmpty(group.getTitle());
        } catch (RuntimeException storeNotOpenYet) {
            return false;
        }
    }

    /** Whether the SDK's chat socket is logged in. */
    static boolean connected() {
        try {
            return ConnectManager.getInstance().isServiceConnected() && ConnectManager.getInstance().getXmppServiceManager(false).isConnected();
        } catch (android.os.RemoteException e) {
            return false;
        }
    }

    /** Idles the main looper until done holds (at most 30 s of wall-clock time, as the servers run for real). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    /** Another user's phone: the SDK's connection adapter, logged in, keeping what it receives. */
    public static class Partner extends IDeliveryReceipt.Stub {
        public final BlockingQueue<CTChatMessage> received = new LinkedBlockingQueue<>();
        public final BlockingQueue<Integer> typing = new LinkedBlockingQueue<>();
        public final XmppConnectionAdapter connection;

        public Partner(String uid, String password) {
            connection = Robolectric.buildService(ChatService.class).create().get().createConnection();
            connection.setDeliveryReceiptListener(this);
            connection.setChatInputStatusListener(new IChatInputStatus.Stub() {
                @Override
                public void receiveTypingMessage(int status, String partnerJId) {
                    typing.add(status);
                }
            });
            assertTrue(connection.loginSync(uid, password, "", false));
        }

        @Override
        public void sendMessageAck(CTChatMessage message) {
        }

        @Override
        public void receviceMessage(CTChatMessage message) {
            received.add(message);
        }

        public void send(ConversationType type, String from, String to, String text) throws Exception {
            send(from, CTChatMessageBuilder.createTextMessage(type, to, text));
        }

        /** Sends an image or a voice message whose file is on the server already. */
        public void send(ConversationType type, String from, String to, CTChatMessageContent content) throws Exception {
            CTChatMessage m = CTChatMessageBuilder.createTextMessage(type, to, "-");
            m.setContent(content);
            send(from, m);
        }

        private void send(String from, CTChatMessage m) throws Exception {
            m.setSenderJId(from);
            m.setLocalId("p" + System.nanoTime());
            connection.sendMessage(m);
        }

        public CTChatMessage next() throws InterruptedException {
            return received.poll(20, TimeUnit.SECONDS);
        }
    }

    private static CTChatClient client() {
        return CTChatClient.getInstance(null);
    }

    private static String error;

    /** Sends through the SDK and returns the final status (SENDING is only a step on the way). */
    private static CTChatMessage send(CTChatMessage message) throws Exception {
        final BlockingQueue<CTChatMessage> done = new LinkedBlockingQueue<>();
        client().sendMessage(message, false, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage m, MessageSendStatus status, String errorMsg) {
                if (status != MessageSendStatus.SENDING) {
                    error = errorMsg;
                    done.add(m);
                }
            }
        });
        Object[] box = new Object[1];
        assertTrue(await(() -> (box[0] = done.peek()) != null));
        return (CTChatMessage) box[0];
    }

    /** Calls an asynchronous SDK method and waits for its first result: {errorCode, data}. */
    public static Object[] call(java.util.function.Consumer<CTChatResultCallBack> method) throws Exception {
        final Object[] answer = new Object[2];
        method.accept(new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object data, Exception exception) {
                if (data != null || answer[1] == null) {
                    answer[1] = data; // a synced answer may be followed by a bare FINISHED
                }
                answer[0] = errorCode;
            }
        });
        assertTrue(await(() -> answer[0] != null));
        return answer;
    }

    private static String text(CTChatMessage m) {
        return ((CTChatTextMessage) m.getContent()).getContent();
    }

    @Test
    public void signInSyncsConversationsAndHistory() throws Exception {
        Object[] list = call(cb -> client().getConversations(true, false, cb));
        boolean group = false;
        for (Object o : (List<?>) list[1]) {
            group |= "g1001".equalsIgnoreCase(((CTConversationInfo) o).getPartnerId());
        }
        assertTrue("the group from the server is listed", group);
        Object[] history = call(cb -> client().getMessages(ConversationType.group_chat, "g1001", 20, null, cb));
        boolean welcome = false;
        for (Object o : (List<?>) history[1]) {
            welcome |= "欢迎大家加入上海周末游！".equals(text((CTChatMessage) o));
        }
        assertTrue("the group's history is there", welcome);
    }

    @Test
    public void singleChatTextGoesOutWithAckAndRepliesComeIn() throws Exception {
        CTChatMessage sent = send(CTChatMessageBuilder.createTextMessage(ConversationType.chat, "M2008002", "你好，周六一起去外滩吗？"));
        assertEquals(error, MessageSendStatus.SENT, sent.getSendStatus());
        assertFalse(sent.getMessageId().isEmpty());
        CTChatMessage got = partner.next();
        assertEquals("M2008001", got.getPartnerJId());
        assertEquals("你好，周六一起去外滩吗？", text(got));

        final BlockingQueue<CTChatMessage> inbox = new LinkedBlockingQueue<>();
        client().setOnReceiveMessageListener("M2008002", messages -> inbox.addAll(messages));
        partner.send(ConversationType.chat, "M2008002", "M2008001", "好呀，几点？");
        assertTrue(await(() -> !inbox.isEmpty()));
        assertEquals("好呀，几点？", text(inbox.peek()));
        client().removeOnReceiveMessageListener("M2008002");
    }

    @Test
    public void imageIsUploadedAndShowsOnTheChatScreensOfBoth() throws Exception {
        Partner advisor = new Partner("A1001", "Advisor#2026"); // a chat of its own: its two images fill the screen
        try {
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bund.png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            CTChatMessage sent = send(CTChatMessageBuilder.creatImageMessage(ConversationType.chat, "A1001", png.getPath()));
            assertEquals(error, MessageSendStatus.SENT, sent.getSendStatus());
            CTChatMessage got = advisor.next();
            assertTrue(((CTChatImageMessage) got.getContent()).getImageUrl().startsWith("http://files.example/image/"));
            // sent back, it shows as a received image (from its thumbnail address) beside the sent one; the screen draws both under their overlay
            advisor.send(ConversationType.chat, "A1001", "M2008001", got.getContent());
            Activity caller = Robolectric.setupActivity(Activity.class);
            ChatActivity.startChatDetail(caller, "A1001", 0, ConversationType.chat);
            View root = Robolectric.buildActivity(ChatActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get().getWindow().getDecorView();
            assertTrue(await(() -> ImkitScreensTest.views(root, ctrip.android.imkit.R.id.chat_message_image).stream()
                    .filter(v -> ((ImageView) v).getDrawable() instanceof BitmapDrawable).count() == 2));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            advisor.connection.disconnect();
        }
    }

    /** An image to a chat the user already has is told to the chat's listeners once it is stored, before its upload. */
    @Test
    public void anImageToAKnownChatIsToldToItsListeners() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        final CTChatMessage image = CTChatMessageBuilder.creatImageMessage(ConversationType.group_chat, "g1001", png.getPath());
        final boolean[] told = new boolean[1]; // told with the image stored (other news of the group may come too)
        final BlockingQueue<Boolean> toldWhenSending = new LinkedBlockingQueue<>();
        client().setOnConversationChangedListener("g1001", list -> told[0] |= image.getLocalId() != null
                && CTChatMessageDbStore.instance().messageForLocalId(image.getLocalId()) != null);
        try {
            client().sendMessage(image, false, new CTChatSendMessageCallBack() {
                @Override
                public void onSent(CTChatMessage m, MessageSendStatus status, String errorMsg) {
                    if (status == MessageSendStatus.SENDING) toldWhenSending.add(told[0]);
                }
            });
            assertEquals(Boolean.TRUE, toldWhenSending.poll(20, TimeUnit.SECONDS));
        } finally {
            client().removeOnConversationChangedListener("g1001");
        }
    }

    @Test
    public void aVoiceMessageWhoseRecordingIsGoneEndsInError() throws Exception {
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice_gone.amr");
        CTChatMessage voice = CTChatMessageBuilder.creatAudioMessage(ConversationType.chat, "M2008002", "语音", gone.getPath(), 3, "", "");
        assertEquals(MessageSendStatus.ERROR, send(voice).getSendStatus());
    }

    @Test
    public void signingOutUnregistersTheChatUser() throws Exception {
        assertTrue(registered());
        LoginUtil.logOut();
        session = null; // the next test signs in again
        assertTrue(await(() -> !registered()));
    }

    private static boolean registered() {
        synchronized (Servers.get().data()) {
            for (Object o : Servers.get().data().array("im", "users")) {
                if ("M2008001".equals(((JSONObject) o).getString("uid"))) {
                    return ((JSONObject) o).getBooleanValue("registered");
                }
            }
        }
        return false;
    }

    @Test
    public void groupTextReachesTheOtherMembers() throws Exception {
        assertEquals(MessageSendStatus.SENT, send(CTChatMessageBuilder.createTextMessage(ConversationType.group_chat, "g1001", "人民广场见")).getSendStatus());
        CTChatMessage got = partner.next();
        assertEquals("g1001", got.getPartnerJId());
        assertEquals("M2008001", got.getSenderJId());
        assertEquals(ConversationType.group_chat, got.getConversationType());
    }

    @Test
    public void aGroupTheUserIsNotInRefusesTheMessage() throws Exception {
        assertEquals(MessageSendStatus.ERROR, send(CTChatMessageBuilder.createTextMessage(ConversationType.group_chat, "g1003", "我也来")).getSendStatus());
        assertEquals(null, partner.received.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void typingStateGoesBothWays() throws Exception {
        client().sendTypingMessageToUserId("M2008002", CTChatGlobalDefs.TYPING);
        assertEquals(Integer.valueOf(CTChatGlobalDefs.TYPING), partner.typing.poll(20, TimeUnit.SECONDS));
        final BlockingQueue<Integer> seen = new LinkedBlockingQueue<>();
        client().setSingleChatMessageListener("M2008002", new CTSingleChatMessageListener() {
            @Override
            public void onReceiveTypingMessage(int status, String userId) {
                seen.add(status);
            }

            @Override
            public void onReceivedReceiptsMessage(String chatId, String fromUser, long timeStamp) {
            }
        });
        partner.connection.sendTypingMessageToUserId("M2008001", CTChatGlobalDefs.PAUSED);
        assertTrue(await(() -> !seen.isEmpty()));
        assertEquals(Integer.valueOf(CTChatGlobalDefs.PAUSED), seen.peek());
        client().removeSingleChatMessageListener("M2008002");
    }

    @Test
    public void unreadCountsReadMarksAndDelete() throws Exception {
        Partner leader = new Partner("M2008003", "Leader#2026");
        try {
            int before = client().getAllUnreadMessageCount();
            leader.send(ConversationType.chat, "M2008003", "M2008001", "明早8点酒店大堂集合");
            assertTrue(await(() -> client().getAllUnreadMessageCount() == before + 1));
            assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> client().markMessageAsRead(ConversationType.chat, "M2008003", cb, true))[0]);
            assertEquals(before, client().getAllUnreadMessageCount());
            client().doMessageReadReceipt(ConversationType.chat, "M2008001", "M2008003", null);
            assertTrue("the server has it read", await(() -> readBy("明早8点酒店大堂集合").contains("M2008001")));

            assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> client().deleteConversation("M2008003", cb))[0]);
            for (Object o : (List<?>) call(cb -> client().getConversations(true, false, cb))[1]) {
                assertFalse("deleted", "m2008003".equalsIgnoreCase(((CTConversationInfo) o).getPartnerId()));
            }
        } finally {
            leader.connection.disconnect();
        }
    }

    /** The imkit rules: no notification while the app is in front; once the user has gone to the home screen, one. */
    @Test
    public void aMessageIsNotifiedOnlyWhileTheAppIsAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo appTask = Phone.taskAndWifi(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        BlockingQueue<Intent> box = new LinkedBlockingQueue<>(); // the message box's broadcast, sent before the rules run
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                box.add(intent);
            }
        }, new IntentFilter("com.ctrip.im.message.rec"), Context.RECEIVER_NOT_EXPORTED);
        partner.send(ConversationType.chat, "M2008002", "M2008001", "我在酒店门口");
        assertTrue(await(() -> !box.isEmpty()));
        assertEquals(0, shadowOf(notifications).size());

        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo(); // a phone lists the launcher's task first then
        home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home, appTask));
        partner.send(ConversationType.chat, "M2008002", "M2008001", "车到了，下来吧");
        assertTrue(await(() -> shadowOf(notifications).size() == 1));
        assertEquals("车到了，下来吧", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("the large icon", shadowOf(notifications).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void aReadReceiptTheServerTakesIsReportedAsSuccess() throws Exception {
        int before = client().getAllUnreadMessageCount();
        partner.send(ConversationType.chat, "M2008002", "M2008001", "我到酒店了");
        assertTrue(await(() -> client().getAllUnreadMessageCount() == before + 1));
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> client().doMessageReadReceipt(ConversationType.chat, "M2008001", "M2008002", cb))[0]);
    }

    @Test
    public void groupMembersArePagedInTheSizeAskedFor() throws Exception {
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> CTChatRequestAPI.getGroupMembersSOA("g1003", 1, 1, cb))[0]);
        assertNotNull("the second page's member", client().getGroupMember("g1003", "M2008002"));
    }

    @Test
    public void releaseBuildsCallTheRestBaseOverHttps() {
        boolean debug = ChatSDKSettings.isDebugMode();
        ChatSDKSettings.setDebugMode(false);
        try {
            assertTrue(ChatRestConfig.getRestKickURL("g1002").startsWith("https://"));
        } finally {
            ChatSDKSettings.setDebugMode(debug);
        }
    }

    private static String readBy(String body) {
        StubServer server = Servers.get();
        synchronized (server.data()) {
            for (Object o : server.data().array("im", "messages")) {
                if (body.equals(((JSONObject) o).getString("body"))) {
                    return ((JSONObject) o).getJSONArray("readBy").toString();
                }
            }
        }
        return "";
    }

    @Test
    public void groupInfoMembersMuteAndQuit() throws Exception {
        CTChatGroupInfo info = (CTChatGroupInfo) call(cb -> client().getGroupInfo("g1002", cb))[1];
        assertEquals("杭州一日游", info.getGroupName());
        assertEquals(3, info.getMemberCount());
        assertEquals("老张", client().getGroupMember("g1002", "M2008003").getNick()); // the members came along

        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> client().muteGroup("g1002", true, cb))[0]);
        assertTrue(await(() -> CTChatConversationDbStore.instance().conversationForId("g1002").getIsBlock()));

        assertTrue(client().isInGroup("g1002", "M2008001"));
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, call(cb -> client().quitGroup("g1002", cb))[0]);
        assertTrue(await(() -> !client().isInGroup("g1002", "M2008001")));
    }

    @Test
    public void sendingWhileTheChatSocketIsDownFallsBackToHttp() throws Exception {
        String port = System.getProperty("xmpp.proxyPort");
        try {
            System.setProperty("xmpp.proxyPort", "1"); // nothing listens: reconnecting fails
            ConnectManager.getInstance().getXmppServiceManager(false).disconnect(); // the socket goes down
            assertFalse(connected());
            CTChatMessage sent = send(CTChatMessageBuilder.createTextMessage(ConversationType.chat, "M2008002", "网络不好，走HTTP"));
            assertEquals(MessageSendStatus.SENT, sent.getSendStatus());
            assertEquals("网络不好，走HTTP", text(partner.next()));
        } finally {
            System.setProperty("xmpp.proxyPort", port);
            CTChatClient.mayBeInitConnnect(null);
            await(ImJobsTest::connected);
        }
    }

    /** A client may take its listeners off the chat service after a reset, before the service has a connection again. */
    @Test
    public void listenersComeOffTheChatServiceAfterAReset() throws Exception {
        IXmppFacade facade = IXmppFacade.Stub.asInterface(Robolectric.buildService(ChatService.class).create().get().onBind(null));
        facade.resetConnection();
        facade.removeChatInputStatusListener(new IChatInputStatus.Stub() {
            @Override
            public void receiveTypingMessage(int status, String partnerJId) {
            }
        });
        facade.removeConnectionListener(null);
        facade.removeCTChatSyncListener(null);
    }
}
