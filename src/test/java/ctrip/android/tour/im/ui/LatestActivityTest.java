package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.ImJobsTest;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.utils.ThreadUtils;
import ctrip.android.tour.R;
import ctrip.android.tour.TourScreens;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recent-conversation list from the tour message-tab link, against the stand-in chat service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured for real, as the start command draws
public class LatestActivityTest {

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

    /** The message-tab link opens the recent list, with its tab bar, listing the user's conversations. */
    @Test
    public void messageTabLinkShowsRecentList() throws Exception {
        signInWithChat();
        final LatestActivity latest = openLink("ctrip://wireless/tour_message_tab", LatestActivity.class);
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tab).getVisibility());
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
    }

    /** Messages of two chats arriving together while the list shows: the new chat gets its row. */
    @Test
    public void messagesArrivingTogetherShowTheNewChatsRow() throws Exception {
        signInWithChat();
        final LatestActivity latest = openLink("ctrip://wireless/tour_message_tab", LatestActivity.class);
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
        ImJobsTest.Partner partner = new ImJobsTest.Partner("M2008002", "Guide#2026");
        partner.send(ConversationType.group_chat, "M2008002", "g1001", "集合改到九点");
        partner.send(ConversationType.chat, "M2008002", "M2008001", "明天见");
        assertTrue(until(() -> shownRows(latest, list).toString().contains("|明天见|")));
        partner.connection.disconnect();
    }

    /**
     * A row's swipe delete takes that conversation out of the list; the other rows, the message-less group g1002
     * among them, still show their own title, last text, time and subject line, whole, with a thread's subject
     * (A1001's) or without: the row A1001's subject showed in, handed to g1002 by the delete, shows none.
     */
    @Test
    public void swipeDeleteLeavesTheOtherRows() throws Exception {
        data().array("im", "threads").add(JSONObject.parseObject("{\"threadId\":\"t-seed\",\"subject\":\"普吉岛包车\"}"));
        for (String advisor : new String[]{"A1001", "A1002", "A1003"}) {
            stubserver.ChatService.store(data(), "chat", advisor, "M2008001", "0", "您好", "0",
                    advisor.equals("A1001") ? "t-seed" : "", "seed-" + advisor);
        }
        JSONArray seeded = data().array("im", "messages"); // A1001's a second older: its row lies below the other two
        seeded.getJSONObject(seeded.size() - 3).put("createTime", System.currentTimeMillis() - 1000);
        signInWithChat();
        CTChatClient.requestMessageThreadInfo("t-seed", (code, thread, e) -> { }); // as opening the thread would
        assertTrue(until(() -> CTChatThreadDbStore.instance().threadForId("t-seed") != null));
        final LatestActivity latest = openLink("ctrip://wireless/tour_message_tab", LatestActivity.class);
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 4 + list.getFooterViewsCount()));
        List<String> rows = shownRows(latest, list);
        assertTrue(rows.toString(), rows.contains("杭州一日游|||") && !rows.toString().contains("(cut)"));
        ArrayList<View> subject = new ArrayList<>();
        list.findViewsWithText(subject, "普吉岛包车", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, subject.size());
        assertEquals("普吉岛包车", whole((TextView) subject.get(0)));
        rows.remove(0);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.chat_delete).performClick();
        assertTrue(until(() -> shownRows(latest, list).size() == rows.size()));
        assertEquals(rows, shownRows(latest, list));
    }

    /** "查看更多" tapped before the first page of conversations has come: the load ends, the screen stays and the page still comes. */
    @Test
    public void loadMoreBeforeTheFirstPageEnds() throws Exception {
        signInWithChat();
        CountDownLatch slowLoad = new CountDownLatch(1);
        ThreadUtils.getCovWork(() -> {
            try {
                slowLoad.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ListView list;
        try {
            LatestActivity latest = openLink("ctrip://wireless/tour_message_tab", LatestActivity.class);
            list = latest.findViewById(R.id.chat_latest_listview);
            TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            more.performClick();
            settle(1500);
            assertEquals("查看更多", more.getText().toString());
        } finally {
            slowLoad.countDown();
        }
        assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1)); // the first page comes after all
    }

    /** The visible conversation rows, top to bottom, once laid out: each row's title|last text|time|subject, as whole gives them. */
    private static List<String> shownRows(Activity latest, ListView list) {
        layout(latest.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.contact_name);
            if (name != null && name.isShown()) {
                names.add(whole(name) + "|" + whole(row.findViewById(R.id.contact_last_msg))
                        + "|" + whole(row.findViewById(R.id.chat_contact_timestamp))
                        + "|" + whole(row.findViewById(R.id.sub_title)));
            }
        }
        return names;
    }

    /** A row's text, marked (cut) where it does not lie within its row or is shorter than its line. */
    private static String whole(TextView text) {
        View row = text;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        Rect at = new Rect(0, 0, text.getWidth(), text.getHeight());
        ((ViewGroup) row).offsetDescendantRectToMyCoords(text, at);
        boolean whole = at.top >= 0 && at.bottom <= row.getHeight() && text.getHeight() >= text.getLineHeight();
        return text.getText() + (whole ? "" : "(cut)");
    }
}
