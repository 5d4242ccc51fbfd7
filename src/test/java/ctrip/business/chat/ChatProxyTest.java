package ctrip.business.chat;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ctrip.android.chat.H5ChatBusinessJob;
import ctrip.android.imkit.ChatActivity;
import ctrip.android.imlib.ImJobsTest;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.tour.TourScreens;
import host.Servers;

import static ctrip.android.imlib.ImJobsTest.await;
import static ctrip.android.imlib.ImJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other parts (tour "TL01", the local screens) reach the chat SDK by name: CTChatClientProxy → bus "chat/*". */
@RunWith(RobolectricTestRunner.class)
public class ChatProxyTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void setUp() throws Exception {
        ImJobsTest.signInTraveler();
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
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

    /** A chat page's business call as the H5 bridge hands it to the chat module's job, and the job's answer. */
    private static JSONObject h5(String code, String params) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        new H5ChatBusinessJob().doBusinessJob(code, null, new JSONObject(params), (resultCode, result, error) -> answer[0] = result);
        assertTrue("answered", await(() -> answer[0] != null));
        return answer[0];
    }

    /** H5 80021, 80022, 80025: a chat page gets the signed-in user's conversations and a member's messages. */
    @Test
    public void chatPageGetsTheUsersConversationsAndMessages() throws Exception {
        assertTrue(await(() -> ctrip.android.imlib.CTChatClient.getInstance(null).getAllUnreadMessageCount() > 0)); // the sign-in sync is in
        JSONArray newest = h5("80021", "{}").getJSONArray("data");
        assertTrue(newest.toString(), newest.toString().contains("上海周末游") && newest.toString().contains("欢迎大家加入上海周末游！"));
        String ts = newest.getJSONObject(0).getString("lastActivityTime");
        JSONArray older = h5("80022", "{\"ts\":\"" + ts + "\",\"limitNum\":20}").getJSONArray("data");
        assertEquals(newest.length() - 1, older.length());
        assertEquals(newest.getJSONObject(1).getString("partnerId"), older.getJSONObject(0).getString("partnerId"));
        JSONObject fromLeader = h5("80025", "{\"conversationId\":\"g1001\",\"uid\":\"M2008003\",\"limitNum\":10}");
        assertTrue(fromLeader.toString(), fromLeader.getJSONObject("data").getJSONArray("messages").toString().contains("欢迎大家加入上海周末游！"));
    }

    /** H5 80026: starting counsel opens the user's new counsel group with the desk's agent. */
    @Test
    public void chatPageStartsACounsel() throws Exception {
        assertEquals("1", h5("80026", "{\"buType\":\"local\",\"orderId\":\"A1\",\"orderType\":\"2\"}").getString("result"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        String members = "";
        for (Object o : Servers.get().data().array("im", "groups")) {
            if (((com.alibaba.fastjson.JSONObject) o).getString("gid").equals(started.getStringExtra("chatId"))) {
                members = ((com.alibaba.fastjson.JSONObject) o).getJSONArray("members").toString();
            }
        }
        assertTrue(members, members.contains("M2008001") && members.contains("advisor_phuket"));
    }
}
