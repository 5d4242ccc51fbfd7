package ctrip.android.tour.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.link.ctlocal.activity.MainActivity;
import host.Servers;

import static ctrip.android.tour.TourScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list as the main screen's messages tab, against the stand-in chat service. */
@RunWith(RobolectricTestRunner.class)
public class CTChatListFragmentTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void pointAtStandIns() {
        Servers.pointAppAtStandIns();
    }

    /**
     * The messages tab of the main screen lists the conversations with unread counts; a tap opens the advisor chat,
     * and a typed message reaches the chat server.
     */
    @Test
    public void messageTabListsUnreadConversationsAndOpensTheChat() throws Exception {
        stubserver.ChatService.store(data(), "chat", "A1002", "M2008001", "0", "您好，我是门店顾问阿静", "0", "", "seed-tab");
        signInWithChat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_MSG);
        final View[] row = new View[1];
        assertTrue(until(() -> (row[0] = row(main, "门店顾问阿静", "1")) != null));
        row[0].findViewById(ctrip.android.imkit.R.id.chat_layout).performClick();
        CTSingleChatActivity chat = open(main, CTSingleChatActivity.class);
        assertTrue("A1002".equalsIgnoreCase(chat.getIntent().getStringExtra("uid")));

        ((EditText) chat.findViewById(ctrip.android.imkit.R.id.chat_input)).setText("请问故宫半日游几点集合？");
        chat.findViewById(ctrip.android.imkit.R.id.chat_chat_send_button).performClick();
        assertTrue(until(() -> {
            for (Object o : data().part("im").getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if ("A1002".equalsIgnoreCase(m.getString("to")) && "请问故宫半日游几点集合？".equals(m.getString("body"))) {
                    return "M2008001".equals(m.getString("from"));
                }
            }
            return false;
        }));
    }

    /** The row of the conversation list with that name and unread count, once laid out. */
    private static View row(Activity main, String name, String unread) {
        RecyclerView list = main.findViewById(ctrip.android.imkit.R.id.chat_list_view);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        layout(main.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shownName = row.findViewById(ctrip.android.imkit.R.id.contact_name);
            TextView count = row.findViewById(ctrip.android.imkit.R.id.contact_unread_cnt);
            if (shownName != null && name.contentEquals(shownName.getText()) && count.getVisibility() == View.VISIBLE
                    && unread.contentEquals(count.getText())) {
                return row;
            }
        }
        return null;
    }
}
