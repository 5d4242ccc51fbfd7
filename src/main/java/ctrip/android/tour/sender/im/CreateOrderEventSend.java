/*
 * Posts an order event for the processor uid held by the shared instance to the
 * index_CreateOrderEvent endpoint. getInstance must run before Send, because it stores the uid
 * that buildRequest places in ProcessorUid; the other fields are fixed values. The callback is
 * called only on network failure, with false and null; a response is read and decoded but not
 * reported.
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

public class CreateOrderEventSend extends BaseSend {
    private static CreateOrderEventSend instance = null;
    private String WithUid;

    private CreateOrderEventSend(){

    }

    public static CreateOrderEventSend getInstance(String WithUid){
        if(instance == null) {
            if (instance == null) {
                instance = new CreateOrderEventSend();
            }
        }
        // Each call overwrites WithUid on the single instance, so Send uses the uid from the most
        // recent getInstance.
        instance.WithUid = WithUid;
        return instance;
    }

    private String buildRequest(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("head", CtripHTTPClient.buildRequestHead(null));
            // Every field except ProcessorUid is constant, so requests differ only in the uid.
            jsonObj.put("Content","");
            jsonObj.put("OrderID",0);
            jsonObj.put("EventCategory",4);
            jsonObj.put("EventGrade",2);
            jsonObj.put("EventTypeCode",4207);
            jsonObj.put("InformType",0);
            jsonObj.put("OrderType",14);
            jsonObj.put("ProcessorUid",this.WithUid);

        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    public void Send(final CallBackObject callBack){
        String baseURL = TourConfig.getInstance().GetEnvURL("index_CreateOrderEvent");

        CtripHTTPClient mHttpClient = CtripHTTPClient.getNewClient();
        // A new client is taken for each call and the request tag it returns is not kept, so this
        // send cannot be cancelled through cancelSender.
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
                String responseString = new String(bytes, "utf-8");
            }
        }, DEFAULT_TIMEOUT);
    }
}
