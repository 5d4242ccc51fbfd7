package ctrip.base;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.time.Duration;

import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleInfoDialogFragmentV2;
import ctrip.base.core.bus.Bus;
import ctrip.base.crash.CrashCache;
import ctrip.base.crash.CtripUncaughtExceptionHandler;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.business.clientinfo.CTClientIDManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.MyApp;
import ctrip.business.database.CommonDataBaseHandler;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Framework jobs run through the app's own classes against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    /** The app's socket settings name the stand-in before its boot thread sends anything. */
    @Before
    public void pointApp() {
        Servers.pointAppAtStandIns();
    }

    /** The boot thread runs 3 s after the app starts and answers on the main thread: it ends within each test. */
    @After
    public void letStartUpFinish() throws InterruptedException {
        settle(5000);
    }

    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /**
     * Start-up: the Application's start chain runs (client-made id, process-wide context), and its
     * client-id and AB-test requests reach the stand-in and their answers are kept. The SDK
     * manager is a process singleton that sends the client-id request once per test JVM, so the
     * test sends that step again through the same class.
     */
    @Test
    public void startUpCreatesClientIdAndCachesAbTests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        assertEquals(app, FoundationContextHolder.context);
        String made = BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
        assertEquals(20, made.length());

        CTClientIDManager.sendCreateClientID(app, "5001", null);
        String serverId = null;
        for (int i = 0; i < 200 && serverId == null; i++) {
            settle(50);
            serverId = app.getSharedPreferences("CLIENT_ID_SP", Context.MODE_PRIVATE).getString("clientId", null);
        }
        assertNotNull("client id from the server", serverId);
        assertEquals(serverId, BusinessController.getAttribute(CacheKeyEnum.client_id));

        String ab = "";
        for (int i = 0; i < 200 && ab.isEmpty(); i++) {
            settle(50);
            ab = SharePrefrencesUtil.getString("cachedABTestExpModel", "");
        }
        assertFalse("AB tests cached", ab.isEmpty());
    }

    /**
     * Bus: host/action reaches the module registered for the host (bus objects and the chat module's
     * static handler); a host nothing registers gives null, as the callers expect.
     */
    @Test
    public void busRoutesToModules() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(Bus.callData(app, "common/db/getDatabaseHandler") instanceof CommonDataBaseHandler);
        assertEquals("SettingCtripIpFragment", Bus.callData(app, "debug/getSettingFragmentTag"));
        assertEquals(Boolean.FALSE, Bus.callData(app, "chat/is_in_group", "TL01", null, null));
        assertNull(Bus.callData(app, "flight/readFlightPageInfo"));
        assertEquals(MainActivity.class, Bus.callData(app, "home/GET_HOME_CLASSNAME"));
    }

    /** HTTP: a POST through the client reaches the gateway and its answer comes back. */
    @Test
    public void httpClientPostsThroughGateway() throws Exception {
        final Object[] got = new Object[1];
        String body = "{\"head\":" + CtripHTTPClient.buildRequestHead(null) + ",\"appId\":\"5001\",\"deviceId\":\"test\"}";
        CtripHTTPClient.getNewClient().asyncPostWithTimeout(
                "http://m.fat.qa.example/restapi/soa2/12538/createclientid.json", body, new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        got[0] = e;
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        got[0] = response.body().string();
                    }
                }, 10000);
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(25);
        }
        assertTrue(String.valueOf(got[0]), got[0] instanceof String && ((String) got[0]).contains("clientId"));
    }

    /** Payload encoding: Decode undoes Encode. */
    @Test
    public void encodeIsReversible() {
        byte[] plain = "{\"crash\":\"x\"}".getBytes();
        byte[] coded = EncodeUtil.Encode(plain);
        assertFalse(new String(coded).equals(new String(plain)));
        assertEquals(new String(plain), new String(EncodeUtil.Decode(coded)));
    }

    /** Dialogs: a SINGLE model shows a one-button dialog under its tag. */
    @Test
    public void dialogManagerShowsDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.SINGLE, "tag_info").setDialogContext("网络连接失败").setSingleText("知道了").creat();
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(
                activity.getSupportFragmentManager(), model, null, activity);
        settle(200);
        assertTrue(dialog instanceof CtripSingleInfoDialogFragmentV2);
        assertTrue(dialog.isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag_info"));
        dialog.dismissSelf();
        settle(200);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_info"));
    }

    /**
     * Business requests on a screen: the callbacks hear the start, then the answer the sender task
     * stores under the request's token.
     */
    @Test
    public void serverManagerDeliversTheAnswer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SenderResultModel sent = Sender.createSenderResult("sendTest", 1);
        sent.setCanSender(true);
        final StringBuilder events = new StringBuilder();
        CtripBussinessExchangeModel model = new CtripBussinessExchangeModel.BussinessSendModelBuilder(sent)
                .setbShowCover(true).setProcessText("加载中").create();
        model.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
                events.append("start;");
            }

            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLocalData) {
                events.append("success:").append(token).append(';');
            }
        });
        CtripServerManager.getTargetNow(model, null, activity);
        settle(200);
        assertEquals("start;", events.toString());
        assertNotNull("progress cover shown", activity.getSupportFragmentManager().findFragmentByTag(sent.getToken()));
        ResponseModel answer = new ResponseModel();
        answer.setSuccess(true);
        BusinessController.putResponseModel(sent.getToken(), answer);
        for (int i = 0; i < 100 && !events.toString().contains("success"); i++) {
            settle(50);
        }
        assertEquals("start;success:" + sent.getToken() + ";", events.toString());
        assertNull("progress cover gone", activity.getSupportFragmentManager().findFragmentByTag(sent.getToken()));
    }

    /**
     * Crash handling: the app's handler caches the crash as an upload file whose "key" is the report,
     * coded with EncodeUtil, gzipped and Base64'd (the stand-in's reader gets the crash back from it),
     * then hands the crash on to the handler it replaced.
     */
    @Test
    public void crashIsCachedForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Throwable[] handedOn = new Throwable[1];
        new CtripUncaughtExceptionHandler(app, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        }).uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        assertTrue(handedOn[0] instanceof IllegalStateException);
        List<File> files = CrashCache.getAllUploadFile(app);
        assertEquals(1, files.size());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8");
        com.alibaba.fastjson.JSONObject upload = com.alibaba.fastjson.JSON.parseObject(text);
        byte[] gz = Base64.getDecoder().decode(upload.getString("key"));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                plain.write(buf, 0, n);
            }
        }
        String report = new String(EncodeUtil.Decode(plain.toByteArray()), "UTF-8");
        assertTrue(report, report.contains("test crash") && report.contains("crashInfo"));
    }

    /** Speaker toggle: switching on raises the call volume to max; switching off puts it back. */
    @Test
    public void toggleSpeakerRaisesAndRestoresCallVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(false);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        CtripAppController.toggleSpeaker();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        CtripAppController.toggleSpeaker();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /** Image picker: of the images picked in the gallery, at most the asked count comes back. */
    @Test
    public void imagePickerReturnsAtMostMaxCount() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        final List<ImagePicker.ImageInfo> got = new ArrayList<ImagePicker.ImageInfo>();
        new ImagePicker(activity).openImagePicker(2, 0, false, false, "", new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                got.addAll(picInfoList);
            }

            @Override
            public void onPickCancel() {
            }
        });
        settle(200);
        ClipData clip = null;
        for (int i = 0; i < 3; i++) {
            File f = new File(activity.getCacheDir(), "p" + i + ".jpg");
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(f));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(f)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(2, got.size());
    }

    /** Image picker: the camera app writes its photo through the address the picker gives it, and the photo comes back. */
    @Test
    public void imagePickerCameraPhotoComesBack() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        final List<ImagePicker.ImageInfo> got = new ArrayList<ImagePicker.ImageInfo>();
        // as a phone does for an app targeting Android 7 or later: a file: address handed to another app is refused
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            new ImagePicker(activity).openCamera(false, new ImagePickerCallback() {
                @Override
                public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                    got.addAll(picInfoList);
                }

                @Override
                public void onPickCancel() {
                }
            });
            settle(200);
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream photo = activity.getContentResolver().openOutputStream(out);
        photo.write(new byte[]{1, 2, 3});
        photo.close();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(1, got.size());
        assertEquals(3, new File(got.get(0).imagePath).length());
    }

    /** Image picker: a gallery pick that returns after the screen was recreated (rotated) still reaches the caller. */
    @Test
    public void imagePickerResultAfterRotationReachesCaller() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(screen.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        final List<ImagePicker.ImageInfo> got = new ArrayList<ImagePicker.ImageInfo>();
        new ImagePicker(screen.get()).openImagePicker(1, 0, false, false, "", new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                got.addAll(picInfoList);
            }

            @Override
            public void onPickCancel() {
            }
        });
        settle(200);
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.recreate();
        File f = new File(screen.get().getCacheDir(), "rotated.jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(1, got.size());
    }
}
