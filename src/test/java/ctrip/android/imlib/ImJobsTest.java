package ctrip.android.imlib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.XmppConnectionAdapter;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import host.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat jobs through the SDK's own connection adapter (the code the chat service runs) against the stand-in chat
 * service: login, a single-chat text with its ack, a group text, and a send while the socket is down.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /** Collects what the adapter reports: acks of sent messages and received messages. */
    static class Receipts extends IDeliveryReceipt.Stub {
        final BlockingQueue<CTChatMessage> acks = new LinkedBlockingQueue<>();
        final BlockingQueue<CTChatMessage> received = new LinkedBlockingQueue<>();

        @Override
        public void sendMessageAck(CTChatMessage message) {
            acks.add(message);
        }

        @Override
        public void receviceMessage(CTChatMessage message) {
            received.add(message);
        }
    }

    private StubServer server;

    @Before
    public void setUp() {
        server = Servers.get();
        System.setProperty("xmpp.proxyHost", "127.0.0.1");
        System.setProperty("xmpp.proxyPort", String.valueOf(server.chatPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("xmpp.proxyHost");
        System.clearProperty("xmpp.proxyPort");
    }

    private static XmppConnectionAdapter login(String uid, String password, Receipts receipts) {
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        XmppConnectionAdapter adapter = service.createConnection();
        adapter.setDeliveryReceiptListener(receipts);
        assertTrue("login of " + uid, adapter.loginSync(uid, password, "", false));
        return adapter;
    }

    private static CTChatMessage text(ConversationType type, String from, String to, String text) throws Exception {
        CTChatMessage message = CTChatMessageBuilder.createTextMessage(type, to, text);
        message.setSenderJId(from);
        message.setLocalId("local-" + System.nanoTime());
        return message;
    }

    @Test
    public void twoUsersChatOverTheChatService() throws Exception {
        Receipts li = new Receipts();
        Receipts fang = new Receipts();
        XmppConnectionAdapter liConnection = login("M2008001", "Passw0rd!", li);
        XmppConnectionAdapter fangConnection = login("M2008002", "Guide#2026", fang);

        // single chat: the sender gets the ack with the server's id, the partner the message
        CTChatMessage hello = text(ConversationType.chat, "M2008001", "M2008002", "你好，周六一起去外滩吗？");
        liConnection.sendMessage(hello);
        CTChatMessage ack = li.acks.poll(10, TimeUnit.SECONDS);
        assertNotNull(ack);
        assertEquals(MessageSendStatus.SENT, ack.getSendStatus());
        assertFalse(ack.getMessageId().isEmpty());
        CTChatMessage got = fang.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("M2008001", got.getPartnerJId());
        assertEquals(ConversationType.chat, got.getConversationType());
        assertEquals("你好，周六一起去外滩吗？", ((CTChatTextMessage) got.getContent()).getContent());

        // group chat: the other member gets it from the group, with the sender named
        fangConnection.sendMessage(text(ConversationType.group_chat, "M2008002", "g1001", "好的，人民广场见"));
        assertEquals(MessageSendStatus.SENT, fang.acks.poll(10, TimeUnit.SECONDS).getSendStatus());
        CTChatMessage inGroup = li.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(inGroup);
        assertEquals("g1001", inGroup.getPartnerJId());
        assertEquals("M2008002", inGroup.getSenderJId());
        assertEquals(ConversationType.group_chat, inGroup.getConversationType());

        // socket down: the send is reported failed at once (the SDK then falls back to HTTP)
        liConnection.disconnect();
        liConnection.sendMessage(text(ConversationType.chat, "M2008001", "M2008002", "还在吗"));
        CTChatMessage failed = li.acks.poll(10, TimeUnit.SECONDS);
        assertNotNull(failed);
        assertEquals(MessageSendStatus.ERROR, failed.getSendStatus());
        fangConnection.disconnect();
    }

    /** Waits (letting the main looper run) for an asynchronous SDK result. */
    private static Object[] await(Object[] answer) throws Exception {
        for (int i = 0; i < 400 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return answer;
    }

    private static CTChatResultCallBack into(final Object[] answer) {
        return new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object result, Exception exception) {
                answer[1] = result;
                answer[0] = errorCode;
            }
        };
    }

    /**
     * The SDK core: login syncs the conversations and their messages from the server into the user's database,
     * the unread count shows the waiting message, marking read clears it, and the conversation can be deleted.
     */
    @Test
    public void loginSyncsConversationsUnreadCountsAndMarksRead() throws Exception {
        stubserver.ChatService.store(server.data(), "chat", "M2008001", "M2008002", "0", "周六几点集合？", "0", "", "seed-2");
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric hands a bound service's binder only when told which one: the SDK binds the chat service.
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatService.class), service.onBind(null));
        CTChatClient.register(app, "12001", "FAT");
        CTChatClient.init(app);
        CTLoginInfo info = new CTLoginInfo();
        info.setUserID("M2008002");
        info.setPassword("Guide#2026");
        info.setAuth("chat-test");
        info.setNickName("芳芳");
        CTChatClient.login(info, null);

        CTChatClient client = CTChatClient.getInstance(null);
        // waiting: the group's welcome message (im.json) and the message from M2008001
        int unread = 0;
        for (int i = 0; i < 400 && unread < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            try {
                unread = client.getAllUnreadMessageCount();
            } catch (RuntimeException notYetOpen) {
                unread = 0;
            }
        }
        assertEquals(2, unread);

        Object[] list = new Object[2];
        client.getConversations(true, false, into(list));
        await(list);
        boolean withLi = false;
        for (Object o : (List<?>) list[1]) {
            withLi |= "m2008001".equalsIgnoreCase(((CTConversationInfo) o).getPartnerId());
        }
        assertTrue("conversation with M2008001 listed", withLi);

        Object[] read = new Object[2];
        client.markMessageAsRead(ConversationType.chat, "M2008001", into(read), false);
        await(read);
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, read[0]);
        assertEquals(1, client.getAllUnreadMessageCount());

        Object[] deleted = new Object[2];
        client.deleteConversation("M2008001", into(deleted));
        await(deleted);
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, deleted[0]);
    }

    /** The chat screens: the conversation list and a single chat open with their views. */
    @Test
    public void chatScreensOpen() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the app restores its sign-in state first
        ctrip.business.viewmodel.UserInfoViewModel user = new ctrip.business.viewmodel.UserInfoViewModel();
        user.userID = "M2008001";
        user.nickName = "小李";
        user.authentication = "Passw0rd!";
        ctrip.android.activity.manager.CtripLoginManager.updateUserModel(user);
        ctrip.business.controller.BusinessController.setAttribute(ctrip.business.controller.CacheKeyEnum.user_id, "M2008001");
        ctrip.android.activity.manager.CtripLoginManager.updateLoginStatus(1);

        android.content.Intent list = new android.content.Intent(RuntimeEnvironment.getApplication(), ctrip.android.imkit.ChatActivity.class);
        android.app.Activity listScreen = Robolectric.buildActivity(ctrip.android.imkit.ChatActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(listScreen.findViewById(ctrip.android.imkit.R.id.chat_list_view));

        android.content.Intent chat = new android.content.Intent(RuntimeEnvironment.getApplication(), ctrip.android.imkit.ChatActivity.class);
        chat.putExtra("goto_page", 1);
        chat.putExtra("chatId", "M2008002");
        android.app.Activity chatScreen = Robolectric.buildActivity(ctrip.android.imkit.ChatActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(chatScreen.findViewById(ctrip.android.imkit.R.id.chat_input));
        assertNotNull(chatScreen.findViewById(ctrip.android.imkit.R.id.chat_recycler));
    }
}
