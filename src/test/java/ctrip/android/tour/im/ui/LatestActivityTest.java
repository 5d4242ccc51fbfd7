package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.tour.R;
import ctrip.base.core.bus.Bus;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recent-conversation list from the tour message-tab link, against the stand-in chat service. */
@RunWith(RobolectricTestRunner.class)
public class LatestActivityTest {

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    /** The message-tab link opens the recent list, with its tab bar, listing the user's conversations. */
    @Test
    public void messageTabLinkShowsRecentList() throws Exception {
        signInWithChat();
        Activity from = blank();
        Bus.callData(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_message_tab"));
        final LatestActivity latest = open(from, LatestActivity.class);
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tab).getVisibility());
        ListView list = latest.findViewById(R.id.chat_latest_listview);
        assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
    }
}
