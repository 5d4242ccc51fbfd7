package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.tour.R;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recent-conversation list from the tour message-tab link, against the stand-in chat service. */
@RunWith(RobolectricTestRunner.class)
public class LatestActivityTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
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

    /**
     * A row's swipe delete takes that conversation out of the list; the other rows, the message-less group g1002
     * among them, still show their own title, last text and time.
     */
    @Test
    public void swipeDeleteLeavesTheOtherRows() throws Exception {
        for (String advisor : new String[]{"A1001", "A1002", "A1003"}) {
            stubserver.ChatService.store(data(), "chat", advisor, "M2008001", "0", "您好", "0", "", "seed-" + advisor);
        }
        signInWithChat();
        final LatestActivity latest = openLink("ctrip://wireless/tour_message_tab", LatestActivity.class);
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 4 + list.getFooterViewsCount()));
        List<String> rows = shownRows(latest, list);
        assertTrue(rows.toString(), rows.contains("杭州一日游||"));
        rows.remove(0);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.chat_delete).performClick();
        assertTrue(until(() -> shownRows(latest, list).size() == rows.size()));
        assertEquals(rows, shownRows(latest, list));
    }

    /** The visible conversation rows, top to bottom, once laid out: each row's title|last text|time. */
    private static List<String> shownRows(Activity latest, ListView list) {
        layout(latest.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.contact_name);
            if (name != null && name.isShown()) {
                names.add(name.getText() + "|" + ((TextView) row.findViewById(R.id.contact_last_msg)).getText()
                        + "|" + ((TextView) row.findViewById(R.id.chat_contact_timestamp)).getText());
            }
        }
        return names;
    }
}
