package ctrip.sender.system;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.Map;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Start-up requests: the server time (stored as the boot time and announced to the application's
 * handler) and the device's extended info; also the time the login ticket was last checked.
 */
public class LoadSender extends Sender {
    /** Handler message: the boot time is stored, set the app clock from it. */
    public static final int MSG_INIT_SYS_DATE = 19;
    /** Handler message: the start-up service answered (obj = token). */
    public static final int MSG_BOOT_SUCCESS = 5;
    /** Handler message: the start-up service failed (obj = token). */
    public static final int MSG_BOOT_FAIL = 4101;

    private static LoadSender instance;
    private static Calendar localTicketTime;

    private LoadSender() {
    }

    public static synchronized LoadSender getInstance() {
        if (instance == null) {
            instance = new LoadSender();
        }
        return instance;
    }

    /** When the login ticket was last checked (null: not checked in this run). */
    public static void setLocalTicketTime(Calendar time) {
        localTicketTime = time;
    }

    public static Calendar getLocalTicketTime() {
        return localTicketTime;
    }

    /** Screen density class sent to the server: 1 (mdpi or less), 2 (hdpi), 3 (xhdpi), 4 (higher). */
    public static int getDisplayMetricRela() {
        DisplayMetrics metrics = FoundationContextHolder.context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (density <= 1.0f) {
            return 1;
        } else if (density <= 1.5f) {
            return 2;
        } else if (density <= 2.0f) {
            return 3;
        }
        return 4;
    }

    /**
     * Asks the server for its time. The answer is stored in the boot data (localDateTime), then the
     * handler gets message 19 and message 5 with the token; a failure sends 4101 with the token.
     */
    public SenderResultModel getServerTime(final Handler handler) {
        final SenderResultModel resultModel = createSenderResult("getServerTime", 1);
        resultModel.setCanSender(true);
        SOAHTTPHelper.getInstance().sendRequest(new ServerTimeRequest(), ServerTimeResponse.class,
                new SOAHTTPHelper.HttpCallback<ServerTimeResponse>() {
                    @Override
                    public void onSuccess(ServerTimeResponse response) {
                        if (!StringUtil.emptyOrNull(response.serverTime)) {
                            ApplicationCache.getInstance().getBootServiceDataModel().localDateTime = response.serverTime;
                            send(handler, MSG_INIT_SYS_DATE, null);
                            send(handler, MSG_BOOT_SUCCESS, resultModel.getToken());
                        } else {
                            send(handler, MSG_BOOT_FAIL, resultModel.getToken());
                        }
                    }

                    @Override
                    public void onFailed(BaseHTTPRequest request, Exception e) {
                        LogUtil.d("getServerTime failed: " + e);
                        send(handler, MSG_BOOT_FAIL, resultModel.getToken());
                    }
                });
        return resultModel;
    }

    private static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /** Sends the device's build facts once a client id exists; the answer is not used. */
    public static void sendDeviceExtInfoByHttpPipe() {
        String clientID = BusinessController.getAttribute(CacheKeyEnum.client_id);
        if (StringUtil.emptyOrNull(clientID) || FoundationContextHolder.context == null) {
            return;
        }
        DeviceExtInfoRequest request = new DeviceExtInfoRequest();
        request.clientID = clientID;
        request.appVersion = AppInfoUtil.getVersionName(FoundationContextHolder.context);
        request.sourceID = BusinessCommonParameter.SOURCEID;
        request.deviceModel = DeviceInfoUtil.getDeviceModel();
        request.buildInfo = DeviceInfoUtil.getBuildExtInfo();
        SOAHTTPHelper.getInstance().sendRequest(request, BaseHTTPResponse.class, null);
    }

    public static class ServerTimeRequest extends BaseHTTPRequest {
        @Override
        public String getPath() {
            return "12538/getServerTime.json";
        }
    }

    public static class ServerTimeResponse extends BaseHTTPResponse {
        /** yyyyMMddHHmmss */
        public String serverTime;
    }

    public static class DeviceExtInfoRequest extends BaseHTTPRequest {
        public String clientID;
        public String appVersion;
        public String sourceID;
        public String deviceModel;
        public Map<String, String> buildInfo;

        @Override
        public String getPath() {
            return "12538/uploadDeviceExtInfo.json";
        }
    }
}
