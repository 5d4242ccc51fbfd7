package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import com.alibaba.fastjson.JSONObject;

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
import static org.junit.Assert.assertTrue;

/** The times of a trip leader's posts, from the chat service's group messages (alone: it needs its own synced data). */
@RunWith(RobolectricTestRunner.class)
public class VLeaderChatListDateTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    /** The leader's post of this day a year ago shows with its date, not as a time of today. */
    @Test
    public void leaderPostOfLastYearShowsItsDate() throws Exception {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.DAY_OF_YEAR, Math.min(dayOfYear, day.getActualMaximum(Calendar.DAY_OF_YEAR)));
        day.set(Calendar.HOUR_OF_DAY, 12);
        JSONObject welcome = data().array("im", "messages").getJSONObject(0); // the leader's welcome in g1001
        welcome.put("createTime", day.getTimeInMillis());
        signInWithChat();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLeaderChatListActivity.class);
        intent.putExtra("gid", "g1001");
        intent.putExtra("vleaderUid", "M2008003");
        intent.putExtra("userName", "领队老张");
        final VLeaderChatListActivity leader = Robolectric.buildActivity(VLeaderChatListActivity.class, intent).setup().get();
        final String shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(day.getTime());
        assertTrue(until(() -> {
            layout(leader.getWindow().getDecorView());
            TextView time = leader.findViewById(R.id.cttour_vleader_time);
            return time != null && shown.contentEquals(time.getText());
        }));
    }
}
