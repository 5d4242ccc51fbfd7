/*
 * Asks a remote JSON service whether an external channel and partner link are valid, and reports
 * the answer on the main thread. sendGetTouTiaoData picks a base URL from the environment settings
 * and builds a JSON body with the request head, user id, device id, channel and link. It then logs
 * an action code and starts an asynchronous POST with a 5-second timeout, keeping the client and
 * the returned tag so cancelService can cancel the request. The shared mCallBack parses channel,
 * partnerlink and floatname into fields, and notifyResult posts the caller's callback and a result
 * log to the main looper.
 */
package ctrip.android.activity.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeTouTiaoManager {

    private final String TAG = "HomeTouTiaoManager";
    /**
     * Timeout in milliseconds given to asyncPostWithTimeout, so 5000 means 5 seconds.
     */
    private final int DEFAULT_TIMEOUT = 5000;
    private HomeToutiaoCallBack mTouTiaoCallBack;
    private CtripHTTPClient mHttpClient;
    private String mServiceTag;
    private int mChannelApp;
    private String mPartnerLink;
    private String mFloatName;
    /**
     * Bound to the main looper, so notifyResult runs the caller's callback on the UI thread even
     * when the HTTP response arrives on another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    public void sendGetTouTiaoData(int channelApp,String partnerLink,HomeToutiaoCallBack callBack) {
        LogUtil.e("toutiao sendGetTouTiaoData");
        String api = "";
        String baseUrl = "";
        // In test builds the "ConfigSetting" preferences choose the endpoint: FAT and UAT use the
        // internal service, but UAT with recEnvType "PRO" uses the production URL. Any other
        // envType leaves baseUrl as the empty string.
        if (CtripConfig.isTestEnv()) {
            SharedPreferences settings = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String envType = settings.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "http://10.2.42.39:8110/universal-link-service/api/";//FAT
            } else if (envType.equals("UAT")) {
                String recPro = settings.getString("recEnvType", "UAT");
                baseUrl = "http://10.2.42.39:8110/universal-link-service/api/";//FAT
                if (recPro.equals("PRO")) {
                    baseUrl = "https://m.service.example/restapi/soa2/11867/json/";
                }
            }
        } else {
            baseUrl = "https://m.service.example/restapi/soa2/11867/json/";
        }
        api = "checkOutsiteChannel";
        JSONObject request = new JSONObject();
        // A failing put is only printed, and the request is still sent with whatever fields were
        // added before the failure.
        try {
                request.put("head", CtripHTTPClient.buildRequestHead(null));
                request.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
                request.put("DeviceId", DeviceInfoUtil.getTelePhoneIMEI());
                request.put("channel", channelApp);
                request.put("partnerlink",partnerLink);
        }catch (Exception e){e.printStackTrace();}

        // Payload for the action log; the channel is stored as text, so channelApp 3 becomes "3".
        HashMap<String, Object> mMap = new HashMap<String, Object>();
        mMap.put("channel_app",""+channelApp);
        mMap.put("partner_link",partnerLink);
        LogUtil.e("toutiao req :" + mMap.toString());
        CtripActionLogUtil.logCode("o_wake_check_valid",mMap);


        // Stored so the shared mCallBack can reach this caller and cancelService can find the
        // client and tag; a second call replaces all three.
        mTouTiaoCallBack = callBack;
        mHttpClient = CtripHTTPClient.getNewClient();
        mServiceTag = mHttpClient.asyncPostWithTimeout(baseUrl + api, request.toString(), mCallBack, DEFAULT_TIMEOUT);
    }

    /**
     * Cancels on a new background thread. Does nothing before any request was sent, or when the
     * tag is null or empty.
     */
    public void cancelService() {
        if (mHttpClient != null && !StringUtil.emptyOrNull(mServiceTag)) {
            Thread cancel = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHttpClient.cancelRequest(mServiceTag);
                }
            });
            cancel.start();
        }
    }

    /**
     * Shared by every request: a transport failure reports false, and a response body is decoded
     * as UTF-8 JSON.
     */
    CtripHTTPCallback mCallBack = new CtripHTTPCallback() {
        @Override
        public void onFailure(Request request, IOException e) {
            notifyResult(false);
        }

        @Override
        public void onResponse(Response response) throws IOException {

            ResponseBody body = response.body();
            String respStr = new String(body.bytes(), "utf-8");
            LogUtil.e(TAG + " : " + respStr);
            try {
                JSONObject object = new JSONObject(respStr);
                // optInt and optString give 0 and "" for absent keys, so a missing field leads to
                // the failure branch.
                mChannelApp = object.optInt("channel");
                mPartnerLink = object.optString("partnerlink");
                mFloatName = object.optString("floatname");
                // Success needs a non-zero channel, a non-empty partner link and a non-empty float
                // name; for example channel 2, link "x" and floatname "" reports false.
                if (mChannelApp != 0&& !TextUtils.isEmpty(mPartnerLink)&& !TextUtils.isEmpty(mFloatName)) {
                    notifyResult(true);
                } else {
                    notifyResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(false);
            }
        }
    };

    /**
     * Skipped when no callback was given. Otherwise the callback and the result log both read the
     * current field values on the main thread.
     */
    private void notifyResult(final boolean isSuccess) {
        if (mTouTiaoCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTouTiaoCallBack.toutiaoManagerCallBack(isSuccess,mChannelApp,mPartnerLink,mFloatName);
                    HashMap<String, Object> mMap = new HashMap<String, Object>();
                    mMap.put("channel_app",""+mChannelApp);
                    mMap.put("partner_link",mPartnerLink);
                    mMap.put("result",""+isSuccess);
                    mMap.put("text",mFloatName);
                    CtripActionLogUtil.logCode("o_wake_check_valid_res", mMap);
                }
            });
        }
    }

    /**
     * Receives the result of the check, always on the main thread.
     */
    public interface HomeToutiaoCallBack {

        void toutiaoManagerCallBack(boolean isSuccess, int channelApp, String partnerlink, String floatName);
    }


}
