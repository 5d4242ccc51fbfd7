package ctrip.android.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.tour.TourScreens;
import ctrip.android.view.h5.debug.H5LogActivity;
import ctrip.android.view.h5.debug.H5TestActivity;
import ctrip.base.core.bus.Bus;
import ctrip.base.init.PushServiceInit;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.business.controller.CtripConfig;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import host.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug menu as the bus hands it out: the server-IP screen and the performance switch. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private Activity openDebugMenu() {
        Class<?> screen = (Class<?>) Bus.callData(RuntimeEnvironment.getApplication(), "debug/getSettingActivity");
        @SuppressWarnings("unchecked")
        Activity menu = Robolectric.buildActivity((Class<Activity>) screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** Server IP config: the typed loopback host and port become the socket settings the app reads. */
    @Test
    public void serverIpScreenSavesTheSocketHost() {
        int port = Servers.get().socketPort();
        Activity menu = openDebugMenu();
        menu.findViewById(R.id.show_serveripset_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.show_testIP_content)).setText(" 127.0.0.1 ");
        ((EditText) menu.findViewById(R.id.show_testport_content)).setText(String.valueOf(port));
        menu.findViewById(R.id.save_serverIPAndPort).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.content.SharedPreferences sys = menu.getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", sys.getString(CtripConfig.SERVERIPPARAMNAME, null));
        assertEquals(port, sys.getInt("androidPhoneEnvPort", 0));
        assertEquals("127.0.0.1", CtripConfig.SERVER_IP_TEST);
        assertEquals(port, CtripConfig.PORT_TEST);
    }

    /** A push port saved mistyped on the IP-config screen (kept as typed, "80a") does not stop the next start. */
    @Test
    public void mistypedPushPortDoesNotStopTheStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("test_push_config", Context.MODE_PRIVATE).edit()
                .putString("test_push_ip", "127.0.0.1").putString("test_push_port", "80a").commit();
        PushServiceInit.startPushService("32001101510000000001"); // as MainActivity starts push in the test environment (UAT)
    }

    /** Opening the menu keeps the cached HTTP-to-TCP setting on; the switch shows it and turns it off. */
    @Test
    public void openingTheMenuKeepsHttpToTcpOn() {
        Object cached = CtripMobileConfigV2Manager.cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
        try {
            CtripMobileConfigV2Manager.CtripMobileConfigV2Model tcp = new CtripMobileConfigV2Manager.CtripMobileConfigV2Model();
            tcp.configCategory = CtripMobileConfigV2Manager.KMobileHttpToTcpSW;
            tcp.configContent = "{\"IsHttpToTcpEnable\":\"1\"}";
            List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model> list = new ArrayList<>();
            list.add(tcp);
            CtripMobileConfigV2Manager.cachedMobileConfigModel.put(CtripMobileConfigV2Manager.KCachedData, list);
            CtripSettingSwitchBar tcpSwitch = (CtripSettingSwitchBar) openDebugMenu().findViewById(R.id.sotp_abtest_setting);
            assertTrue(CtripMobileConfigV2Manager.isHttpToTcpEnabled());
            assertTrue(tcpSwitch.isSwitchChecked());
            tcpSwitch.setSwitchChecked(false);
            assertFalse(CtripMobileConfigV2Manager.isHttpToTcpEnabled());
        } finally {
            CtripMobileConfigV2Manager.cachedMobileConfigModel.put(CtripMobileConfigV2Manager.KCachedData, cached);
        }
    }

    /** Before any mobile config is cached, flipping the HTTP-to-TCP switch leaves the menu open. */
    @Test
    public void httpToTcpSwitchWithoutCachedConfig() {
        Object cached = CtripMobileConfigV2Manager.cachedMobileConfigModel.remove(CtripMobileConfigV2Manager.KCachedData);
        try {
            Activity menu = openDebugMenu();
            ((CtripSettingSwitchBar) menu.findViewById(R.id.sotp_abtest_setting)).setSwitchChecked(true);
            assertFalse(menu.isFinishing());
        } finally {
            CtripMobileConfigV2Manager.cachedMobileConfigModel.put(CtripMobileConfigV2Manager.KCachedData, cached);
        }
    }

    /** Performance switch on, a page load reported through the bus, switch off: the reports reach the server. */
    @Test
    public void performanceSessionIsPostedWhenSwitchedOff() throws Exception {
        StubServer server = Servers.pointAppAtStandIns();
        Activity menu = openDebugMenu();
        CtripSettingSwitchBar collect = (CtripSettingSwitchBar) menu.findViewById(R.id.consume_test);
        collect.setSwitchChecked(true);
        Bus.callData(menu, "debug/setPageLoadTime", 1234);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        collect.setSwitchChecked(false);

        JSONArray reports = server.data().array("view", "performanceReports");
        JSONObject pageLoad = null;
        for (int i = 0; i < 200 && pageLoad == null; i++) {
            Thread.sleep(50);
            synchronized (reports) {
                for (Object o : reports) {
                    JSONArray data = ((JSONObject) o).getJSONArray("data");
                    if (data != null && data.getJSONObject(0).containsKey("loadTime")) {
                        pageLoad = data.getJSONObject(0);
                    }
                }
            }
        }
        assertNotNull("the page-load report reached the server", pageLoad);
        assertEquals(1234, pageLoad.getIntValue("loadTime"));
    }

    /** After start-up's package downloads, the H5 screen's 更新日志 lists them. */
    @Test
    public void h5UpdateLogListsTheStartUpDownloads() throws Exception {
        JSONArray reports = Servers.pointAppAtStandIns().data().array("view", "downloadReports");
        for (int i = 0; i < 400 && reports.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Activity menu = openDebugMenu();
        menu.findViewById(R.id.h5_debug).performClick();
        H5TestActivity h5 = Robolectric.buildActivity(H5TestActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        h5.findViewById(R.id.updateLog).performClick();
        H5LogActivity log = Robolectric.buildActivity(H5LogActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        TextView text = (TextView) log.findViewById(R.id.logTextView);
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("开始下载[") && shown.contains("结束下载["));
    }
}
