package ctrip.android.tour.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ctrip.android.imkit.ImkitScreensTest;
import ctrip.android.tour.fragment.CTGroupChatFragment;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImHomeApplyJoinGroupSend;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

/** The group chat from its link, its settings (members, leaving) and joining again, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // icons are decoded for real, as the start command draws
public class CTGroupChatActivityTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    private static JSONArray imGroupMembers() {
        return data().part("im").getJSONArray("groups").getJSONObject(0).getJSONArray("members");
    }

    private static boolean inGroup(String uid) {
        for (Object m : imGroupMembers()) {
            if (uid.equalsIgnoreCase(((JSONObject) m).getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    private static int rewardNotices() {
        int n = 0;
        synchronized (data()) { // the chat stand-in stores messages meanwhile
            for (Object m : data().array("im", "messages")) {
                if ("g1001".equals(((JSONObject) m).getString("to")) && ((JSONObject) m).getString("body").contains("NTL03")) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * A group link opens the group chat, where a reward result becomes a group notice; its settings list the members;
     * leaving the group removes the user on the server, and the join request (as a group card sends it) puts them back.
     */
    @Test
    public void groupLinkSettingsExitAndJoin() throws Exception {
        signInWithChat();
        TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2"); // fetches the white list (M2008001 is on it)
        assertTrue(until(() -> "B".equals(TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2"))));
        CTGroupChatActivity group = openLink("ctrip://wireless/tour_groupchat?gid=g1001&bizType=1001", CTGroupChatActivity.class);
        TextView title = group.findViewById(ctrip.android.imkit.R.id.chat_title);
        assertTrue(title.getText().toString(), until(() -> "上海周末游".contentEquals(title.getText())));
        group.findViewById(ctrip.android.imkit.R.id.chat_btn_more).performClick(); // the group has a leader to reward
        assertTrue(until(() -> ImkitScreensTest.texts(group, "button_text").contains("打赏领队")));
        // a reward result without a text of its own (type 1 with points) tells the group nothing; a chat reward does
        CTGroupChatFragment chat = (CTGroupChatFragment) group.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CTGroupChatFragment).findFirst().get();
        int notices = rewardNotices();
        chat.onActivityResult(CTConstants.GROUP_SPARE_ACTIVITY, Activity.RESULT_OK,
                new Intent().putExtra("spareType", 1).putExtra("spare", 50).putExtra("NickName", "traveler"));
        chat.onActivityResult(CTConstants.GROUP_SPARE_ACTIVITY, Activity.RESULT_OK,
                new Intent().putExtra("spareType", 2).putExtra("spare", 50).putExtra("NickName", "traveler"));
        assertTrue(until(() -> rewardNotices() > notices));
        settle(1000);
        assertEquals(notices + 1, rewardNotices());

        group.findViewById(ctrip.android.imkit.R.id.setting).performClick();
        CTGroupDetailSetActivity settings = open(group, CTGroupDetailSetActivity.class);
        TextView members = settings.findViewById(ctrip.android.imkit.R.id.group_setting_title);
        assertTrue(until(() -> "聊天信息(3)".contentEquals(members.getText())));
        assertEquals(3, ((RecyclerView) settings.findViewById(ctrip.android.imkit.R.id.rv_user_info)).getAdapter().getItemCount());

        settings.findViewById(ctrip.android.imkit.R.id.btn_exit_group).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(settings::isFinishing));
        assertEquals(1002, shadowOf(settings).getResultCode());
        assertFalse(inGroup("M2008001"));

        final Boolean[] joined = new Boolean[1];
        new VtmImHomeApplyJoinGroupSend("M2008001", "g1001").Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {
                joined[0] = success;
            }
        });
        assertTrue(until(() -> joined[0] != null));
        assertTrue(joined[0]);
        assertTrue(inGroup("M2008001"));
    }
}
