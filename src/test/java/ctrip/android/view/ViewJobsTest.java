package ctrip.android.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import ctrip.android.tour.TourScreens;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5DownloadManager;
import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.android.view.h5.pkg.H5Error;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.plugin.H5PageObject;
import ctrip.android.view.h5.plugin.H5PagePlugin;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.url.H5HomeURL;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5DiffUtil;
import ctrip.android.view.h5.view.H5Container;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.pluginload.loader.LoaderBaseListener;
import ctrip.android.view.pluginload.loader.PluginLoaderManager;
import ctrip.android.view.scan.CTScanParamsModel;
import ctrip.android.view.scan.CTScanner;
import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.android.view.urihandle.IntentUriHandlerActivity;
import ctrip.android.view.utils.IdentifyFragmentDialog;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.bus.BusObject;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.R;
import ctrip.business.advs.CtripSplashAdsManager;
import ctrip.business.other.model.AdURLModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.crn.CRNMyCtripBusObject;
import ctrip.foundation.util.FileUtil;
import ctrip.link.ctlocal.activity.MainActivity;
import host.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the view part run through the app's own classes: H5 packages, an H5 bridge call, link routing. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    /** The start-up package job: list from the socket stand-in, download, signature check, install or refusal. */
    @Test
    public void packagesAreDownloadedCheckedAndInstalledOrRefused() throws Exception {
        StubServer server = Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // start-up has set up the databases once its boot request went out (the boot time is stored then)
        for (int i = 0; i < 300 && app.getSharedPreferences("H5SettingConfig", 0).getLong("kBootAppTimestampKey", 0) == 0; i++) {
            Thread.sleep(50);
        }
        // the call the boot thread makes
        H5PackageManager.requestAndDownloadH5PackageListForAppStart();

        JSONArray reports = server.data().array("view", "downloadReports");
        JSONObject installed = null;
        JSONObject refused = null;
        for (int i = 0; i < 600 && (installed == null || refused == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            synchronized (reports) {
                for (Object o : reports) {
                    JSONObject r = (JSONObject) o;
                    if ("rn_local_home".equals(r.getString("productCode")) && !r.containsKey("errorCode")) {
                        installed = r;
                    }
                    if ("local_tampered".equals(r.getString("productCode")) && r.containsKey("errorCode")) {
                        refused = r;
                    }
                }
            }
        }
        assertNotNull("the signed package was installed and reported", installed);
        assertNotNull("the package with a bad signature was refused", refused);
        assertEquals(H5Error.Check_Signature.code, refused.getIntValue("errorCode"));
        boolean recorded = false;
        for (H5DownloadedPackageModel m : H5DBUtil.getAllDownloadedHistoryModelList()) {
            recorded |= "rn_local_home".equals(m.productName);
            assertTrue("a refused package is not recorded", !"local_tampered".equals(m.productName));
        }
        assertTrue("the installed package is recorded", recorded);
        // opening its page unpacks the downloaded archive into the app's package folder
        H5InstallManager.installPackagesForPackageName(app, "rn_local_home");
        assertEquals("__crn_module('LocalHome');",
                FileUtil.readFile(H5URL.getHybridModuleDirectoryPath("rn_local_home") + "main.js"));
    }

    /** A plugin download from a server that takes the connection but then sends nothing ends as a failure. */
    @Test
    public void stalledPluginDownloadFails() throws Exception {
        for (int i = 0; i < 400 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(25);
        }
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            H5PackageModel plugin = new H5PackageModel();
            plugin.productName = "plugin_stalled";
            plugin.pkgURL = "http://127.0.0.1:" + silent.getLocalPort() + "/plugin_stalled.zip";
            plugin.pkgSize = 100;
            plugin.pkgType = H5PackageModel.pkgType_Plugin;
            plugin.signCode = "sign";
            ArrayList<H5PackageModel> list = new ArrayList<H5PackageModel>();
            list.add(plugin);
            assertTrue(H5DBUtil.saveToDownloadHybridPackageModelList(list));
            final boolean[] failed = {false};
            PluginLoaderManager.getInstance().downLoadPlugin(RuntimeEnvironment.getApplication(), "plugin_stalled",
                    PluginLoaderManager.LOAD_TYPE_BACKGROUND, new LoaderBaseListener() {
                        public void onDownloadSize(int size, int totalSize) {
                        }

                        public void onDownloadSucess() {
                        }

                        public void onDownLoadFail() {
                            failed[0] = true;
                        }
                    });
            for (int i = 0; i < 600 && !failed[0]; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue("the download gave up", failed[0]);
        }
    }

    /** A batch whose first package came through on its third try still skips a later package that keeps breaking off, and empties. */
    @Test
    public void packageBatchGoesOnAfterAnEarlierPackageNeededRetries() throws Exception {
        Servers.pointAppAtStandIns();
        final AtomicInteger firstTries = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            boolean whole = exchange.getRequestURI().getPath().startsWith("/first") && firstTries.incrementAndGet() > 2;
            exchange.sendResponseHeaders(200, 100);
            try {
                exchange.getResponseBody().write(new byte[whole ? 100 : 10]); // else the body breaks off
            } finally {
                exchange.close();
            }
        });
        http.start();
        try {
            ArrayList<H5PackageModel> batch = new ArrayList<H5PackageModel>();
            for (String name : Arrays.asList("first", "second")) {
                H5PackageModel model = new H5PackageModel();
                model.productName = "batch_" + name;
                model.pkgURL = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name + ".pkg";
                model.pkgType = "Bundle";
                model.signCode = "rst";
                batch.add(model);
            }
            new H5DownloadManager().startDownloadHybridPackages(batch);
            for (int i = 0; i < 400 && !batch.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
            assertTrue("the batch ended", batch.isEmpty());
        } finally {
            http.stop(0);
        }
    }

    /** A splash video ad that stops with a playback error opens the next screen once. */
    @Test
    public void splashVideoErrorStartsTheNextScreenOnce() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        AdURLModel ad = new AdURLModel();
        ad.idForUBT = "video_ad";
        ad.imageURL = "http://ads.example/splash.mp4";
        ad.materialType = 1;
        File video = File.createTempFile("splash", ".mp4");
        app.getSharedPreferences("CtripSplashAds", 0).edit().putString("adModel", JSON.toJSONString(ad)).commit();
        app.getSharedPreferences(CtripSplashAdsManager.VIDEO_FILE_LIST, 0).edit().putString(ad.imageURL, video.getPath()).commit();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 0);
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), media);

        CtripSplashActivity splash = Robolectric.buildActivity(CtripSplashActivity.class).setup().get();
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull("no second start", shadowOf(splash).getNextStartedActivity());
    }

    private H5WebView page;

    /** The hybrid container as CtripH5Manager opens it, and the bridge plugin of the given class in it. */
    private <T extends H5Plugin> T openPageWith(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        CtripH5Manager.goToH5Container(app, "about:blank", "test");
        H5Container container = Robolectric.buildActivity(H5Container.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page = container.h5Fragment.mWebView;
        for (H5Plugin p : container.h5Fragment.getPlugins()) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The answer the page got last: the decoded argument of the bridge callback script. */
    private org.json.JSONObject lastAnswer() throws JSONException {
        String script = shadowOf(page).getLastLoadedUrl();
        String arg = script.substring(script.indexOf("(\"") + 2, script.indexOf("\")"));
        return new org.json.JSONObject(new String(Base64.decode(arg, Base64.NO_WRAP)));
    }

    /** Page_a.setPageName names the page in the page stack and answers the page's callback tag. */
    @Test
    public void pagePluginNamesThePage() throws JSONException {
        H5PagePlugin pagePlugin = openPageWith(H5PagePlugin.class);
        pagePlugin.setPageName("{\"pageName\":\"order_list\",\"callback_tagname\":\"tag_1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        boolean named = false;
        for (H5PageObject page : H5PageManager.getH5PageList()) {
            named |= "order_list".equals(page.pageName);
        }
        assertTrue(named);
        assertEquals("tag_1", lastAnswer().getString("tagname"));
    }

    /** Network_a.sotpSendHttpRequest: the page's HTTP call goes over the socket and its answer body comes back. */
    @Test
    public void networkPluginRelaysThePageRequest() throws Exception {
        Servers.pointAppAtStandIns();
        H5NetworkPlugin network = openPageWith(H5NetworkPlugin.class);
        network.sotpSendHttpRequest("{\"sequenceId\":\"s1\",\"callback_tagname\":\"net_1\",\"method\":\"POST\","
                + "\"url\":\"http://m.fat.qa.example/restapi/soa2/10000/checkOutsiteChannel\",\"body\":\"{\\\"channel\\\":1}\"}");
        org.json.JSONObject answer = null;
        for (int i = 0; i < 200 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String last = shadowOf(page).getLastLoadedUrl();
            if (last != null && last.contains("__bridge_callback")) {
                answer = lastAnswer();
            }
        }
        assertNotNull("the page got an answer", answer);
        assertEquals("net_1", answer.getString("tagname"));
        assertEquals("", answer.getString("error_code"));
        org.json.JSONObject param = answer.getJSONObject("param");
        assertEquals("s1", param.getString("sequenceId"));
        assertEquals("返回合作方", new org.json.JSONObject(param.getString("body")).getString("floatname"));
    }

    /** A ctrip://wireless/tour_chat link opens the tour chat for the signed-in member; one naming another user does not. */
    @Test
    public void tourChatLinkOpensTheTourChat() {
        UserInfoViewModel user = new UserInfoViewModel();
        user.userID = "u001";
        CtripLoginManager.updateUserModel(user);
        BusinessController.setAttribute(CacheKeyEnum.user_id, user.userID);
        CtripLoginManager.updateLoginStatus(1);
        try {
            follow("ctrip://wireless/tour_chat?uid=u100&bizType=1&UserID=u999");
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("已登录的用户验证失败，请重新登录", ShadowToast.getTextOfLatestToast());

            follow("ctrip://wireless/tour_chat?uid=u100&bizType=1&UserID=u001");
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(CTSingleChatActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            CtripLoginManager.updateLoginStatus(0);
        }
    }

    /** A link whose page name nothing here handles, opened from a running screen, brings up the home screen. */
    @Test
    public void unknownPageLinkFallsBackToHome() {
        Servers.pointAppAtStandIns();
        CtripBaseActivityV2 screen = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        assertTrue(IntentHandlerUtil.isJumpByUrl("ctrip://wireless/some_unknown_page"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A downloaded package waiting beside the installed one takes its place and is reported as swapped in. */
    @Test
    public void pendingPackageReplacesTheInstalledOne() {
        File work = new File(H5Package.webappWorkDir, "swap_test");
        new File(work, "old").mkdirs();
        new File(H5Package.toBeRenamedBackPathForPackage("swap_test"), "new").mkdirs();
        assertTrue(H5InstallManager.optHybridPackageForProductIfNeed("swap_test"));
        assertTrue(new File(work, "new").exists());
    }

    /** A damaged zip package is reported as not unpacked. */
    @Test
    public void damagedZipIsNotUnpacked() throws Exception {
        File zip = File.createTempFile("pkg", ".zip");
        Files.write(zip.toPath(), "PK damaged".getBytes(StandardCharsets.US_ASCII));
        assertFalse(H5DiffUtil.unzipFile(zip.getPath(), zip.getParent() + File.separator + "unpacked"));
    }

    /** The car page opened from a flight carries the flight's number and airports. */
    @Test
    public void carUrlFromFlightCarriesTheFlight() {
        HashMap<String, Object> flight = new HashMap<>();
        String[][] values = {{"fno", "MU5101"}, {"dcity", "SHA"}, {"dcityname", "Hongqiao"}, {"acity", "PEK"},
                {"acityname", "Capital"}, {"dterminal", "T2"}, {"aterminal", "T3"}, {"dtime", "0800"}, {"atime", "1015"}};
        for (String[] v : values) {
            flight.put(v[0], v[1]);
        }
        String url = H5HomeURL.makeUseCarUrl(H5HomeURL.eH5CarType.H5CarType_FromFlight,
                H5HomeURL.eH5CarURLType.H5CarURLType_Flight, flight);
        assertTrue(url, url.endsWith("car/index.html#?biztype=5&fno=MU5101&dcity=SHA&dcityname=Hongqiao"
                + "&acity=PEK&acityname=Capital&dterminal=T2&aterminal=T3&dtime=0800&atime=1015"));
    }

    /** An h5 link that names nothing to open brings up the home screen instead of nothing. */
    @Test
    public void emptyH5LinkFallsBackToHome() {
        CtripBaseActivityV2 screen = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        assertTrue(IntentHandlerUtil.isJumpByUrl("ctrip://wireless/h5"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The splash as the launcher shortcut starts it goes on to the home screen once the app is ready. */
    @Test
    public void shortcutSplashReachesHome() throws InterruptedException {
        Servers.pointAppAtStandIns();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION); // the user allowed them
        Intent shortcut = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CtripSplashActivity.class.getCanonicalName()));
        CtripSplashActivity splash = Robolectric.buildActivity(CtripSplashActivity.class, shortcut).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The splash's rotating tip line stops once the splash is gone. */
    @Test
    public void goneSplashStopsItsTips() throws InterruptedException {
        Servers.pointAppAtStandIns();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<CtripSplashActivity> controller = Robolectric.buildActivity(CtripSplashActivity.class).setup();
        CtripSplashActivity splash = controller.get();
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        TextView tip = (TextView) splash.findViewById(R.id.splash_loading_service);
        String shown = tip.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, tip.getText().toString());
    }

    /** A cruise scan of a chosen image opens the library screen with that image's path. */
    @Test
    public void cruiseScanOfAnImageHandsOverItsPath() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.callData(screen, "myctrip/myctrip_crn_plugins"); // the modules' own entries are in place
        Bus.register(new BusObject("myctrip") {
            public Object doDataJob(Context context, String bizName, Object... param) {
                return "myctrip/getActivityFromLibrary".equals(bizName) ? Activity.class : null;
            }

            public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object... params) {
            }

            public Object doURLJob(Context context, String url) {
                return null;
            }

            public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {
            }
        });
        try {
            CTScanParamsModel params = new CTScanParamsModel();
            params.setScannerUI(CTScanParamsModel.CTScannerUI.FOR_CRUISE);
            params.setImagePath("/sdcard/passport.jpg");
            new CTScanner(screen).scanFromCamera(params, null);
            assertEquals("/sdcard/passport.jpg",
                    shadowOf(screen).getNextStartedActivity().getStringExtra(CTScanner.EXTRA_IMAGE_PATH));
        } finally {
            Bus.register(new CRNMyCtripBusObject("myctrip"));
        }
    }

    /** Closing the captcha dialog goes back on the screen that showed it. */
    @Test
    public void closingCaptchaGoesBack() {
        CtripBaseActivityV2 screen = Robolectric.buildActivity(CtripBaseActivityV2.class).setup().get();
        IdentifyFragmentDialog.getInstance().buildDialog(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.identify_close_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void follow(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setClass(RuntimeEnvironment.getApplication(), IntentUriHandlerActivity.class);
        Robolectric.buildActivity(IntentUriHandlerActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
