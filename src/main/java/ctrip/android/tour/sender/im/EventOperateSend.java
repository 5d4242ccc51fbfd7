/*
 * Posts an operation of the fixed type 5 on one event id to the index_EventOperateSend endpoint.
 * getInstance stores the id on a single shared instance and Send builds the body from it, so they
 * must be called in that order. Only a network failure reaches the callback, as false and null.
 */
package ctrip.android.tour.sender.im;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件状态
 */

public class EventOperateSend extends BaseSend {
    private static EventOperateSend instance = null;

    private long eventID;

    private EventOperateSend(){
    }

    public static EventOperateSend getInstance(long eventID){
        if(instance == null) {
            if (instance == null) {
                instance = new EventOperateSend();
            }
        }
        // Overwritten on each call; Send reads whatever id the most recent getInstance stored.
        instance.eventID = eventID;
        return instance;
    }

    private String buildRequest(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("head", CtripHTTPClient.buildRequestHead(null));
            // eventID goes in as a JSON number; remark is empty and eID is a fixed string.
            jsonObj.put("eventID", this.eventID);
            jsonObj.put("operateType", 5);
            jsonObj.put("remark", "");
            jsonObj.put("eID","ctripandroid");

        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    public void Send(final CallBackObject callBack){
        String baseURL = TourConfig.getInstance().GetEnvURL("index_EventOperateSend");

        CtripHTTPClient mHttpClient = CtripHTTPClient.getNewClient();
        mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(callBack != null){
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody responseBody = response.body();
                byte[] bytes = responseBody.bytes();
                // The body is decoded but not passed on, so a success is silent to the caller.
                String responseString = new String(bytes, "utf-8");
            }
        }, DEFAULT_TIMEOUT);
    }
}
