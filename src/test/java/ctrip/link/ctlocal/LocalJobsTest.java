package ctrip.link.ctlocal;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.link.ctlocal.info.OrderListWholeInfo;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.OrderListSender;
import ctrip.link.ctlocal.sender.PageListSender;
import ctrip.link.ctlocal.util.SAVE;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the local part run through the app's own senders against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

    /** Waits (running the main looper) until the sender's callback has answered. */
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

    /** The list job: a navigation's products in the chosen city, cheapest first, then narrowed to one tag. */
    @Test
    public void listSearchIsFilteredAndSortedByPrice() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        SAVE.saveStringToFile(app, "CITY_ID", "725");

        Object[] answer = await(sendList(app, 3, new ArrayList<Integer>()));
        assertEquals(Boolean.TRUE, answer[0]);
        JSONObject body = JSON.parseObject((String) answer[1]);
        JSONArray products = body.getJSONArray("products");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            ids.add(products.getJSONObject(i).getLong("productId"));
        }
        assertEquals(Arrays.asList(1003L, 1001L, 1002L), ids);
        assertTrue("the category tags of the navigation come back", body.getJSONArray("tags").size() >= 4);

        answer = await(sendList(app, 0, new ArrayList<>(Arrays.asList(105))));
        products = JSON.parseObject((String) answer[1]).getJSONArray("products");
        assertEquals(1, products.size());
        assertEquals(1003L, (long) products.getJSONObject(0).getLong("productId"));
    }

    private static Object[] sendList(Application app, int sortType, ArrayList<Integer> tags) {
        Object[] answer = new Object[2];
        new PageListSender(app, 7.8804, 98.3923, sortType, tags, "11").send(into(answer));
        return answer;
    }

    /** The harmless mistake: the order list asked for with nobody signed in is empty, not an error. */
    @Test
    public void orderListWhenLoggedOutIsEmpty() throws Exception {
        Servers.pointAppAtStandIns();
        Object[] answer = new Object[2];
        new OrderListSender(RuntimeEnvironment.getApplication(), 1).send(into(answer));
        await(answer);
        assertEquals(Boolean.TRUE, answer[0]);
        OrderListWholeInfo info = (OrderListWholeInfo) answer[1];
        assertEquals(0, info.getOrderList().size());
        assertEquals(0, info.getTotalPageNum());
    }
}
