/*
 * Configures the push SDK singleton for a client code and starts it, choosing the push server by
 * build environment. In the test environment the address is fixed for FAT, or read from the
 * "test_push_config" preferences with the class constants as defaults, and the server env is 1.
 * Otherwise the production constants are used with server env 0. After registering the app and
 * analytics and starting push, it schedules a report of the cached location on the main looper.
 */
package ctrip.base.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ctrip.ubt.mobile.Environment;

import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.pushsdk.PushSDK;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

public class PushServiceInit {
    private static final String TEST_PUSH_IP = "10.2.25.125";
    private static final int TEST_PUSH_PORT = 8080;
    private static final String PRODUCT_PUSH_IP = "push-gateway.example";
    private static final int PRODUCT_PUSH_PORT = 80;

    public static void startPushService(String clientCode) {
        final Context context = CtripBaseApplication.getInstance().getApplicationContext();
        PushSDK push = PushSDK.getInstance(context);
        // In the test environment this setting is replaced a few lines below by the stored
        // preference.
        push.enableLog(CtripConfig.isTestEnv());
        if (CtripConfig.isTestEnv()) {
            SharedPreferences sp = context.getSharedPreferences("test_push_config", Context.MODE_PRIVATE);
            String testPushIP;
            String testPushPort;
            if (CtripConfig.getEnv() == ConfigSettingUtil.EnvType.FAT) {
                Log.e("push_debug", "-----------fat");
                testPushIP = "10.2.9.158";
                testPushPort = "8080";
            } else {
                testPushIP = sp.getString("test_push_ip", TEST_PUSH_IP);
                // The port is stored as a string. A non-numeric value leaves the server config
                // unset, as the debug screen does when it is saved.
                testPushPort = sp.getString("test_push_port", String.valueOf(TEST_PUSH_PORT));
            }
            // The stored flag defaults to true and overrides the enableLog call made above.
            boolean enableLog = sp.getBoolean("test_push_EnableLog", true);
            push.enableLog(enableLog);
            try {
                push.setServerConfig(testPushIP, Integer.parseInt(testPushPort));
            } catch (NumberFormatException e) {
                // The stack trace is printed and setup goes on, so the server env, registration
                // and start still happen.
                e.printStackTrace();
            }
            // The first argument separates the environments: 1 in the test branch here, 0 in the
            // production branch.
            push.setServerEnv(1, BusinessCommonParameter.VERSION, BusinessCommonParameter.SOURCEID);
        } else {
            push.setServerConfig(PRODUCT_PUSH_IP, PRODUCT_PUSH_PORT);
            push.setServerEnv(0, BusinessCommonParameter.VERSION, BusinessCommonParameter.SOURCEID);
        }
        LogUtil.d("clientID = " + clientCode);
        push.registerApp(clientCode);
        push.registerUBT("YOUR_UBT_APP_ID", clientCode, CtripConfig.isTestEnv() ? Environment.DEV : Environment.PRD);
        push.startPush();
        // Runs 6000 ms later on the main thread, looking the SDK up again from the application
        // context. Without a cached coordinate, empty strings are sent. Note the call order:
        // longitude, then latitude. Any exception is only logged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String latitude = "";
                    String longitude = "";
                    CTCoordinate2D coordinate2d = CTLocationUtil.getCachedCoordinate();
                    if (coordinate2d != null) {
                        latitude = String.valueOf(coordinate2d.latitude);
                        longitude = String.valueOf(coordinate2d.longitude);
                    }
                    PushSDK push = PushSDK.getInstance(CtripBaseApplication.getInstance().getApplicationContext());
                    push.reportApp(longitude, latitude);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, 6000);
    }
}
