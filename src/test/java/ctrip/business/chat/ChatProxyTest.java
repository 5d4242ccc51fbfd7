package ctrip.business.chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ctrip.android.imlib.ImJobsTest;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTConversationInfo;

import static ctrip.android.imlib.ImJobsTest.await;
import static ctrip.android.imlib.ImJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Other parts (tour "TL01", the local screens) reach the chat SDK by name: CTChatClientProxy → bus "chat/*". */
@RunWith(RobolectricTestRunner.class)
public class ChatProxyTest {

    @Before
    public void setUp() throws Exception {
        ImJobsTest.signInTraveler();
    }

    @Test
    public void unreadCountsAndConversationsWithTheirLastMessages() throws Exception {
        ImJobsTest.Partner leader = new ImJobsTest.Partner("M2008003", "Leader#2026");
        try {
            leader.send(ConversationType.chat, "M2008003", "M2008001", "明天记得带护照");
        } finally {
            leader.connection.disconnect();
        }
        CTChatClientProxy proxy = CTChatClientProxy.getInstance("TL01");
        assertTrue(await(() -> ctrip.android.imlib.CTChatClient.getInstance(null).getAllUnreadMessageCount() >= 1));
        // the sign-in sync may still be storing messages: read the counts once the store has settled
        int settled = -1;
        for (int i = 0; i < 50; i++) {
            int now = ctrip.android.imlib.CTChatClient.getInstance(null).getAllUnreadMessageCount();
            if (now == settled) {
                break;
            }
            settled = now;
            Thread.sleep(300);
        }
        Object all = call(proxy::getAllUnreadMessageCount)[1];
        assertTrue((Integer) all >= 1);
        assertEquals(all, call(proxy::getAllUnreadMessageForUnblockConversation)[1]); // no muted one has unread

        // asked with their messages, the conversations carry the last one
        boolean withMessage = false;
        for (Object o : (List<?>) call(cb -> proxy.getConversations(true, cb))[1]) {
            CTConversationInfo c = (CTConversationInfo) o;
            withMessage |= "m2008003".equalsIgnoreCase(c.getPartnerId()) && c.getChatMessage() != null;
        }
        assertTrue(withMessage);
    }
}
