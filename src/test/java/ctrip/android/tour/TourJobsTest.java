package ctrip.android.tour;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.bus.TourBusObject;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.GetAdvisorEventSender;
import ctrip.android.tour.sender.im.QueryIMAutomaticMenuSender;
import ctrip.android.tour.sender.im.QueryMenuAnswerSender;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour chat jobs run through the app's own classes against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class TourJobsTest {

    /** The robot link's JSON for the Disney day tour (product line 1, scene 1). */
    private static final String ROBOT_URI = "{\"productId\":30001,\"productLine\":1,\"scene\":1,\"destinationIdList\":[2]}";

    private static Object[] await(Object[] answer) throws Exception {
        for (int i = 0; i < 400 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return answer;
    }

    private static BaseSend.CallBackObject into(final Object[] answer) {
        return new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {
                answer[1] = data;
                answer[0] = success;
            }
        };
    }

    /** Robot Q&A: the automatic menu, a sub-menu's answer, then the hand-off to a human advisor. */
    @Test
    public void robotAnswersMenuAndHandsOffToAdvisor() throws Exception {
        Servers.pointAppAtStandIns();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { public void uncaughtException(Thread t, Throwable e) { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); } });

        Object[] menu = new Object[2];
        QueryIMAutomaticMenuSender.getInstance(ROBOT_URI, 1, 1, "").Send(into(menu));
        await(menu);
        assertEquals(Boolean.TRUE, menu[0]);
        MenuInfoDTO dto = (MenuInfoDTO) menu[1];
        assertEquals(53, dto.getType());
        assertEquals(4, dto.getSubMenuList().size());
        assertEquals("如何集合出发？", dto.getSubMenuList().get(1).getQuestion());
        assertEquals(1, dto.getSubMenuList().get(3).getArtificialFlag());

        Object[] answer = new Object[2];
        QueryMenuAnswerSender.getInstance(ROBOT_URI, dto.getSubMenuList().get(1).getSubMenuList().get(0).getMenuID())
                .Send(into(answer));
        await(answer);
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(((MenuInfoDTO) answer[1]).getTitle().contains("7:30"));

        Object[] advisor = new Object[2];
        GetAdvisorEventSender.getInstance(ROBOT_URI, true).Send(into(advisor));
        await(advisor);
        assertEquals(Boolean.TRUE, advisor[0]);
        JSONObject data = new JSONObject(new JSONObject(advisor[1].toString()).getString("Data"));
        assertEquals(false, data.getBoolean("IsSelfMenu"));
        assertEquals("A1001", data.getString("ProcessorUID"));
    }

    /**
     * Tour links of a signed-in member: tour_chat opens the advisor chat with its uid and bizType; a chat with
     * oneself and an unknown path open nothing.
     */
    @Test
    public void tourChatLinkOpensSingleChatAndUnknownPathNothing() {
        UserInfoViewModel user = new UserInfoViewModel();
        user.userID = "M2008001";
        CtripLoginManager.updateUserModel(user);
        BusinessController.setAttribute(CacheKeyEnum.user_id, user.userID);
        CtripLoginManager.updateLoginStatus(1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TourBusObject bus = new TourBusObject("tour");

        assertEquals(true, bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat?uid=M2008001")));
        assertNull(shadowOf(from).getNextStartedActivity());

        Object unknown = bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_unknown?uid=A1001"));
        assertEquals(false, unknown);
        assertNull(shadowOf(from).getNextStartedActivity());

        bus.doDataJob(from, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat?uid=A1001&bizType=4"));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CTSingleChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A1001", started.getStringExtra("uid"));
        assertEquals(4, started.getIntExtra("bizType", 0));
    }
}
