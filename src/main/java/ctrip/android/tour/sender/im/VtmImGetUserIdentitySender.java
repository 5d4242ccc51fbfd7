/*
 * Looks up the identity of the user a reward is aimed at and hands the raw reply text to the
 * CallBackObject. getInstance stores RewardTo on a shared singleton, and Send posts it together
 * with the logged-in uid as From. cancelSender can cancel the last request through the client and
 * tag that Send keeps. No parsing is done here, so interpreting the text is left to the callback.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 获取打赏对象的用户身份
 *
 */
public class VtmImGetUserIdentitySender extends BaseSend {

    /**
     * Starts empty so cancelSender does nothing before the first Send.
     */
    private String mRetTag = "";
    private static VtmImGetUserIdentitySender instance = null;
    private CtripHTTPClient mHttpClient;
    private String RewardTo;


    private VtmImGetUserIdentitySender() {
    }

    /**
     * RewardTo is overwritten on every call. The value sent is the one set last before Send builds
     * the body.
     */
    public static VtmImGetUserIdentitySender getInstance(String RewardTo) {
        if (instance == null) {
            instance = new VtmImGetUserIdentitySender();
        }
        instance.RewardTo = RewardTo;
        return instance;
    }


    /**
     * The body is {"head": ..., "From": login uid, "RewardTo": RewardTo}. An exception while
     * filling it is printed and the partial body is still sent.
     */
    private String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("head", CtripHTTPClient.buildRequestHead(null));
            json.put("From", ChatLoginUtil.getLoginUid());
            json.put("RewardTo", RewardTo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImGetRewardUserIdentity");
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null)
                    callBack.CallbackFunction(false, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    System.out.println("VtmImGetUserIdentitySender------>" + responseString);
                    // Any reply body, even an empty one or an error payload, is reported as
                    // success with its text.
                    if (callBack != null) {
                        callBack.CallbackFunction(true, responseString);
                    }
                } catch (Exception e) {
                    // Only the print or the callback can throw here, and the callback is then
                    // called a second time with false.
                    if (callBack != null)
                        callBack.CallbackFunction(false, null);
                    e.printStackTrace();
                }
            }
        }, 1000 * 20);
    }


    /**
     * The cancel call runs on a new thread and its errors are only printed.
     */
    public void cancelSender() {
        if (mHttpClient == null || TextUtils.isEmpty(mRetTag))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpClient.cancelRequest(mRetTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
