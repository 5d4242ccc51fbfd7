package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.tour.R;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip leader's posts in a group, from the chat service's group messages. */
@RunWith(RobolectricTestRunner.class)
public class VLeaderChatListActivityTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    /** The leader's messages screen (from a leader's avatar in the group) lists what that leader posted there. */
    @Test
    public void leaderMessagesListShowsLeadersPosts() throws Exception {
        signInWithChat();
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
}
