/*
 * Asks the server for the status of the booking coupon and returns it to a callback as a
 * HomeGetCouponStatusInfo. send builds a JSON body holding the request head and a fixed windowKey,
 * then posts it asynchronously to the "home_guide_pre_coupon" URL from LocalConfig.
 * parseResponseData reads the "coupon" entry of the reply into the info object. The tag returned
 * by the post is kept so that cancelSender can cancel the request while it is still pending.
 */
package ctrip.link.ctlocal.sender;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.HomeGetCouponStatusInfo;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：拿预订优惠券请求
 */
public class HomeGetCouponStatusSender extends BaseSend {

    private static final String TAG = "hsq";
    /**
     * Empty until send runs, which keeps cancelSender a no-op before any post.
     */
    private String mRetTag = "";
    private CtripHTTPClient mHttpClient;


    private String buildRequest() {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        try {
            // The head is turned into a HashMap so it serializes as a nested JSON object; if this
            // throws, the body is still serialized below, without the head.
            rootMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            rootMap.put("windowKey", "DDTong");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonHelper.toJson(rootMap);
    }


    /**
     * The "coupon" value is read as text and parsed again into the info class. Any exception along
     * the way, such as a body that is not JSON, gives null. The object created on the first line
     * is replaced in every path.
     */
    private HomeGetCouponStatusInfo parseResponseData(String responseStr) {
        HomeGetCouponStatusInfo data = new HomeGetCouponStatusInfo();
        try {
            JSONObject jsonObject = JSON.parseObject(responseStr);
            String couponStr = jsonObject.getString("coupon");
            data = JSON.parseObject(couponStr, HomeGetCouponStatusInfo.class);
        } catch (Exception e) {
            data = null;
            DdtLogUtil.e("HomeGetCouponStatusSender()中，解析失败---->" + e.toString());
        }
        return data;
    }

    public void send(final CallBackObject callBack) {
        final String requestStr = buildRequest();
        CtripHTTPCallback _ctripHTTPCallback = new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                }

            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                // The whole body is read and decoded as UTF-8; an IOException from reading it
                // leaves onResponse without calling the callback.
                String responseString = new String(bytes, "utf-8");
                DdtLogUtil.e("优惠券状态请求返回的数据：" + responseString);
                try {
                    HomeGetCouponStatusInfo data = parseResponseData(responseString);
                    // A null parse result reports failure. The catch below runs only if the
                    // success callback itself throws, and the callback then gets a second call
                    // with false.
                    if (callBack != null) {
                        callBack.CallbackFunction(data != null, data);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        };
        LocalConfig localConfig = LocalConfig.getInstance();
        String url = localConfig.GetEnvURL("home_guide_pre_coupon");
        DdtLogUtil.e("优惠券状态buildRequest：" + requestStr);
        DdtLogUtil.e("优惠券状态请求url：" + url);
        // A new client per send, so mHttpClient and mRetTag always refer to the latest post.
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(
                url, requestStr, _ctripHTTPCallback, 20000);
    }


    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            final String mRetTagFinal = mRetTag;
            // Cancellation runs on its own thread so the caller does not wait on it, and any
            // exception from it is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHttpClient.cancelRequest(mRetTagFinal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
