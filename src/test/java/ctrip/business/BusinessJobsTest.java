package ctrip.business;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import ctrip.android.tour.TourScreens;
import ctrip.base.core.http.CtripAppHttpSotpManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.database.CTStorage;
import ctrip.business.database.IDCardDBUtil;
import ctrip.business.database.NationDBUtil;
import ctrip.business.database.AddressDBUtil;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.other.CtripAppHttpResponse;
import ctrip.business.search.CtripSearchIntentionManager;
import ctrip.business.search.CtripSearchIntentionManager.CtripSearchIntentionItemModel;
import ctrip.sender.commonality.httpsender.system.CtripAppUpdateManager;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business layer's jobs (socket transport, databases, storage, remote config) through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    private static void waitFor(Object[] box) throws InterruptedException {
        for (int i = 0; i < 400 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Waits for the start-up thread ("initApp"), which reads the server settings and upgrades the databases. */
    private static void awaitStartUp() throws InterruptedException {
        for (int i = 0; i < 400 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(25);
        }
        assertTrue("start-up thread done", CtripBaseApplication.getInstance().isCreatedDB);
    }

    /** Sends a page's HTTP call through the socket service (95000000) as the H5 network plugin does. */
    private static Object[] relay(String url) throws InterruptedException {
        JSONObject call = new JSONObject();
        call.put("url", url);
        call.put("method", "POST");
        call.put("body", "{}");
        CtripAppHttpRequest request = new CtripAppHttpRequest();
        request.body = call.toJSONString();
        final Object[] got = new Object[2];
        CtripAppHttpSotpManager.sendAppHttpRequest(request, new CtripAppHttpSotpManager.CallBack() {
            @Override
            public void onAppHttpRequestResult(BusinessResponseEntity response, int errorCode) {
                got[1] = response;
                got[0] = errorCode;
            }
        });
        waitFor(got);
        return got;
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /**
     * Socket layer: Sender → CtripBusiness → common/ExecCommand → comm layer → the stand-in's socket
     * service, which answers with the same beans; a call the service can't answer comes back as a
     * failure with the server's error, not as an empty success.
     */
    @Test
    public void socketRequestsReachTheServiceAndErrorsComeBack() throws Exception {
        awaitStartUp();
        Servers.pointAppAtStandIns();
        Object[] ok = relay("http://m.fat.qa.example/restapi/soa2/12538/getServerTime.json");
        assertEquals(0, ok[0]);
        CtripAppHttpResponse answer = (CtripAppHttpResponse) ((BusinessResponseEntity) ok[1]).getResponseBean();
        JSONObject page = JSON.parseObject(JSON.parseObject(answer.body).getString("body"));
        assertNotNull(answer.body, page.getString("serverTime"));

        Object[] bad = relay("http://m.fat.qa.example/restapi/soa2/1/none.json");
        assertTrue("error code " + bad[0], (Integer) bad[0] != 0);
    }

    /**
     * Databases: start-up upgrades the common database from the shipped data file, so the address,
     * nation and ID-card lookups answer from it.
     */
    @Test
    public void startUpPreparesTheCommonDatabase() throws Exception {
        awaitStartUp();
        assertTrue("upgradeDB ran", CtripBaseApplication.getInstance().isUpgradeDBFinish);
        assertEquals("中国", NationDBUtil.getNationsModelByNationality("CN").nationName);
        assertEquals("护照", IDCardDBUtil.getIdCardModelById("2").idCardName);
        assertFalse(AddressDBUtil.getProvinceList().isEmpty());
    }

    /** Storage: a value is kept until its lifetime ends; an expired one gives the default. */
    @Test
    public void storageKeepsValuesUntilTheyExpire() {
        CTStorage storage = CTStorage.getInstance();
        assertTrue(storage.set("tour", "city", "上海", 3600));
        assertTrue(storage.set("tour", "draft", "old", 0));
        assertTrue(storage.set("local", "city", "北京", -1));
        assertEquals("上海", storage.get("tour", "city", null));
        assertEquals("北京", storage.get("local", "city", null));
        assertEquals("none", storage.get("tour", "draft", "none"));
        storage.remove("tour", "city");
        assertNull(storage.get("tour", "city", null));
    }

    /** Storage: a value saved again without a lifetime is kept when the earlier lifetime ends. */
    @Test
    public void storageValueSavedWithoutLifetimeDropsTheOldLifetime() {
        CTStorage storage = CTStorage.getInstance();
        assertTrue(storage.set("tour", "note", "old", 0));
        assertTrue(storage.set("tour", "note", "new", -1));
        assertEquals("new", storage.get("tour", "note", null));
    }

    /** Mobile config: the app-config answer is cached and its switches and entries are read from the cache. */
    @Test
    public void mobileConfigIsFetchedAndCached() throws Exception {
        final Object[] got = new Object[1];
        CtripMobileConfigV2Manager.sendGetMobileConfigs(new CtripMobileConfigV2Manager.CtripMobileConfigV2CallBack() {
            @Override
            public void mobileConfigCallback(boolean isOk) {
                got[0] = isOk;
            }

            @Override
            public boolean checkRefreshFlag(int s) {
                return true;
            }
        }, false);
        waitFor(got);
        assertEquals(Boolean.TRUE, got[0]);
        assertTrue(CtripMobileConfigV2Manager.getMobileConfigModelByCategory("CTShareActivity").configContent.contains("分享有礼"));
        assertFalse(CtripMobileConfigV2Manager.isWebPEnabled());
    }

    /** Search intention: start-up asks once the AB tests arrive; the answer's items are cached and read by business and channel. */
    @Test
    public void searchIntentionIsFetchedAndCachedAfterTheAbTests() throws Exception {
        Servers.pointAppAtStandIns();
        for (int i = 0; i < 600 && CtripSearchIntentionManager.getAllSearchIntentionDatas() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertNotNull("search intentions cached", CtripSearchIntentionManager.getAllSearchIntentionDatas());
        List<CtripSearchIntentionItemModel> hotel = CtripSearchIntentionManager.getSearchIntentionDatasWithBizType(
                CtripSearchIntentionManager.CTBusinessTypeEnum.CTBusinessTypeEnum_HOTEL,
                CtripSearchIntentionManager.CTChannelEnum.CTChannelEnum_INT);
        assertEquals(1, hotel.size());
        assertEquals("甲米", hotel.get(0).toCityName);
    }

    /** App update: the release notes lose their leading title line, also a title with brackets. */
    @Test
    public void appUpdateNotesDropTheirTitleLine() throws Exception {
        JSONObject release = Servers.pointAppAtStandIns().data().part("business").getJSONObject("appRelease");
        JSONObject saved = release.clone();
        release.put("remarkTitle", "新版本(7.1)");
        release.put("remarkBody", "新版本(7.1)\n体验优化");
        try {
            final Object[] got = new Object[1];
            CtripAppUpdateManager.getInstance().setAppUpdateCallBack(new CtripAppUpdateManager.AppUpdateCallBack() {
                @Override
                public void appUpdateDelegate(int returnCode, String message) {
                    got[0] = returnCode;
                }
            });
            CtripAppUpdateManager.getInstance().sendAppUpdateRequest("test");
            waitFor(got);
            assertEquals(0, got[0]);
            assertEquals("体验优化", ApplicationCache.getInstance().getBootServiceDataModel().updateRemark);
        } finally {
            release.putAll(saved);
        }
    }
}
