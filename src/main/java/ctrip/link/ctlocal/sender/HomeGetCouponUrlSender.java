/*
 * Fetches from the server the image URL for the home-screen coupon advert and passes it as a
 * String to a callback. send builds a JSON body from the request head and the fixed configKey
 * "HomeTakeCouponAdImgUrl". It posts that body asynchronously to the "home_get_coupon_url" URL
 * from LocalConfig. parseResponseData returns the reply's "configValue" text. The post's tag is
 * stored so that cancelSender can cancel the request while it is still pending.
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
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：获取领取优惠券广告图片的url
 */
public class HomeGetCouponUrlSender extends BaseSend {

    private static final String TAG = "hsq";
    private String mRetTag = "";
    private CtripHTTPClient mHttpClient;


    /**
     * The head goes in as a map so it nests as a JSON object; the body is serialized even if
     * adding it failed.
     */
    private String buildRequest() {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        try {
            rootMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            rootMap.put("configKey", "HomeTakeCouponAdImgUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonHelper.toJson(rootMap);
    }


    /**
     * Returns configValue as plain text without parsing it further. A body that is not JSON throws
     * and yields null, which the callback receives as failure. A reply without configValue also
     * gives null from getString.
     */
    private String parseResponseData(String responseStr) {
        String data = "";
        try {
            JSONObject jsonObject = JSON.parseObject(responseStr);
            data = jsonObject.getString("configValue");
        } catch (Exception e) {
            data = null;
            DdtLogUtil.e("HomeGetCouponUrlSender()中，解析失败---->" + e.toString());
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
                // Decoded as UTF-8 after the whole body is read into memory.
                String responseString = new String(bytes, "utf-8");
                DdtLogUtil.e("url-优惠券请求返回的数据：" + responseString);
                try {
                    String data = parseResponseData(responseString);
                    // A null result fires the callback with false. If the success callback throws,
                    // the catch calls it again with false.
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
        String url = localConfig.GetEnvURL("home_get_coupon_url");
        DdtLogUtil.e("url-优惠券buildRequest：" + requestStr);
        DdtLogUtil.e("url-优惠券请求url：" + url);
        // Each send replaces the stored client and tag, so cancelSender cancels only the most
        // recent post.
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(
                url, requestStr, _ctripHTTPCallback, 20000);
    }


    public void cancelSender() {
        // Skips cancelling when no post has produced a tag yet.
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // Copied to a final local so the thread cancels the tag that was current when
            // cancelSender was called.
            final String mRetTagFinal = mRetTag;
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
