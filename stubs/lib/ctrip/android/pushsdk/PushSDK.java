// Stand-in for the maker's push SDK (the push channel client): there is no push channel here.
package ctrip.android.pushsdk;

import android.content.Context;

import java.util.UUID;

import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Push service client (stand-in: this host has no push channel). It keeps the server settings
 * and registration, gives the client a device token on registerApp and logs what it would send.
 */
public class PushSDK {
    private static PushSDK instance;
    private final Context context;
    private boolean enableLog;
    private String serverIp;
    private int serverPort;
    private int serverEnv;
    private String appVersion;
    private String sourceId;
    private String clientId;
    private boolean started;

    private PushSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushSDK getInstance(Context context) {
        if (instance == null) {
            instance = new PushSDK(context);
        }
        return instance;
    }

    public void enableLog(boolean enable) {
        this.enableLog = enable;
    }

    public boolean getEnableLog() {
        return enableLog;
    }

    public void setServerConfig(String ip, int port) {
        this.serverIp = ip;
        this.serverPort = port;
    }

    public void setServerEnv(int env, String version, String sourceId) {
        this.serverEnv = env;
        this.appVersion = version;
        this.sourceId = sourceId;
    }

    public void registerApp(String clientId) {
        this.clientId = clientId;
        if (StorageUtil.getPushToken(context).length() == 0) {
            StorageUtil.savePushToken(context, UUID.randomUUID().toString().replace("-", ""));
        }
        log("registerApp " + clientId);
    }

    public void registerUBT(String appId, String clientId, com.ctrip.ubt.mobile.Environment environment) {
        log("registerUBT " + appId + " " + environment);
    }

    public void stopPush() {
        started = false;
        log("stopPush");
    }

    public void startPush() {
        started = true;
        log("startPush " + serverIp + ":" + serverPort + " env=" + serverEnv);
    }

    public boolean isStarted() {
        return started;
    }

    public void reportApp(String longitude, String latitude) {
        log("reportApp " + clientId + " lng=" + longitude + " lat=" + latitude);
    }

    private void log(String msg) {
        if (enableLog) {
            LogUtil.d("PushSDK", msg);
        }
    }
}
