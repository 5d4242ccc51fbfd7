/*
 * Sends a reward request with four values (recipient, quantity, ranking index and group id) and
 * passes the raw response text to a callback. getInstance writes all four values onto one shared
 * instance. buildRequest serializes them with the common request head, and Send posts the JSON
 * asynchronously with a 20-second timeout. Send also keeps the client and the tag that the post
 * returns, so cancelSender can later cancel that same request. Calling cancelSender before any
 * Send, or when the stored tag is empty, does nothing.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 给团长奖励积分
 */
public class VtmImRewardLeaderIntegralSender extends BaseSend {

    private static VtmImRewardLeaderIntegralSender instance = null;

    private String RewardTo;

    private int Quantity;

    private int RankingIndex;

    private String GroupId;

    private VtmImRewardLeaderIntegralSender() {

    }

    /**
     * Reuses the single instance and overwrites all four request fields on each call, so no value
     * from an earlier call is carried into the next request.
     */
    public static VtmImRewardLeaderIntegralSender getInstance(String RewardTo,
                                                              int Quantity, int RankingIndex ,String GroupId){
        if (instance == null){
            instance = new VtmImRewardLeaderIntegralSender();
        }
        instance.RewardTo = RewardTo;
        instance.Quantity = Quantity;
        instance.RankingIndex = RankingIndex;
        instance.GroupId = GroupId;
        return instance;
    }

    /**
     * The head comes from CtripHTTPClient. UID is always sent as a constant. The other keys mirror
     * the fields that getInstance set.
     */
    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            jsonObject.put("UID","");
            jsonObject.put("RewardTo",RewardTo);
            jsonObject.put("Quantity",Quantity);
            jsonObject.put("RankingIndex",RankingIndex);
            jsonObject.put("GroupId",GroupId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {
        final String url = TourConfig.getInstance().GetEnvURL("index_VtmImRewardLeaderIntegral");
        mHttpClient = CtripHTTPClient.getNewClient();
        // The returned tag identifies this request to cancelRequest. Each Send replaces both
        // mHttpClient and mRetTag, so only the latest request can be cancelled.
        mRetTag = mHttpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure or the 20-second timeout reports false with no data.
                if (callBack != null){
                    callBack.CallbackFunction(false,null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody responseBody = response.body();
                byte[] bodyByteArray = responseBody.bytes();
                String bodyString = new String(bodyByteArray, "utf-8");
                try {
                    System.out.println("VtmImRewardLeaderIntegralSender------>" + bodyString);
                    if (callBack != null){
                        // Any delivered response counts as success. The body text is passed on
                        // without checking the HTTP status or the content.
                        callBack.CallbackFunction(true,bodyString);
                    }

                }catch (Exception e){
                    // Reached only if the success call into the callback throws. In that case the
                    // same callback is then called with false.
                    if (callBack != null){
                        callBack.CallbackFunction(false,null);
                    }
                    e.printStackTrace();
                }
            }
        }, 1000 * 20);
    }
    /**
     * Empty until the first Send. cancelSender treats an empty tag as nothing to cancel.
     */
    private String mRetTag = "";
    private CtripHTTPClient mHttpClient;

    /**
     * Both a client and a non-empty tag are required. Otherwise the call does nothing.
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // The cancel runs on a new background thread so the caller does not wait on
            // cancelRequest. The thread reads the fields when it runs, and it prints and swallows
            // any exception.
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
}
