/*
 * Requests advisor event data for a product context and returns the raw reply text to the caller.
 * getInstance parses a JSON string into fields on a single shared instance, and buildRequest turns
 * those fields into the request body. Send posts that body to the index_GetAdvisorEvent endpoint
 * and keeps the client and request tag so that cancelSender can cancel it. Calls must run
 * getInstance, then Send, then optionally cancelSender.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 获取行事件
 */

public class GetAdvisorEventSender extends BaseSend {

    private static GetAdvisorEventSender instance = null;

    private CtripHTTPClient mHttpClient;

    /**
     * Empty until a Send has posted, which makes an earlier cancelSender do nothing.
     */
    private String mRetTag = "";

    private String ProductId;
    private Object DestinationIdList;
    private int EventTypeCode;
    private int Scene;
    private int PlatformId;
    private int ProductLine;
    private boolean IsOnlyManual;
    private String buType;
    private String jsonStr;

    private GetAdvisorEventSender(){
    }

    public static GetAdvisorEventSender getInstance(String json, boolean isOnlyManual){
        if(instance == null) {
            instance = new GetAdvisorEventSender();
        }
        // Every field is reset on each call, so Send uses the values from the most recent
        // getInstance.
        instance.IsOnlyManual = isOnlyManual;

        JSONObject object = null;
        // If the JSON does not parse, object stays null, so every read below throws and is caught,
        // leaving all fields at their defaults of empty strings and zeros.
        try {
            object = new JSONObject(json);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            instance.ProductId = object.getString("productId");
        }catch (Exception e) {
            e.printStackTrace();
            instance.ProductId = "";
        }
        // The destination list is read from destinationIdList and falls back to the key
        // destnationIdList; if neither is present it becomes an empty string. It is stored as an
        // Object, so an array or a plain value passes into the request unchanged.
        try {
            instance.DestinationIdList = object.get("destinationIdList");
            if(instance.DestinationIdList == null) {
                instance.DestinationIdList = object.get("destnationIdList");
            }
        }catch (Exception e) {
            e.printStackTrace();
            instance.DestinationIdList = "";
            try {
                instance.DestinationIdList = object.get("destnationIdList");
            }catch (Exception e1) {
                e1.printStackTrace();
                instance.DestinationIdList = "";
            }
        }
        try {
            // A missing or non-numeric code becomes 0, as do scene, platform id and product line
            // below.
            instance.EventTypeCode = object.getInt("eventTypeCode");
        }catch (Exception e) {
            e.printStackTrace();
            instance.EventTypeCode = 0;
        }
        try {
            instance.Scene = object.getInt("scene");
        }catch (Exception e) {
            e.printStackTrace();
            instance.Scene = 0;
        }
        try {
            instance.PlatformId = object.getInt("platformId");
        }catch (Exception e) {
            e.printStackTrace();
            instance.PlatformId = 0;
        }
        try {
            instance.ProductLine = object.getInt("productLine");
        }catch (Exception e) {
            e.printStackTrace();
            instance.ProductLine = 0;
        }
        try {
            instance.buType = object.getString("buType");
        }catch (Exception e) {
            e.printStackTrace();
            instance.buType = "";
        }

        return instance;
    }

    private String buildRequest(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("head", CtripHTTPClient.buildRequestHead(null));
            // The parsed productLine is sent under the name ProductType.
            jsonObj.put("ProductType", ProductLine);
            jsonObj.put("ProductId", ProductId);
            jsonObj.put("DestinationIdList", DestinationIdList);

            jsonObj.put("EventTypeCode", EventTypeCode);
            jsonObj.put("Scene", Scene);
            jsonObj.put("PlatformId", PlatformId);

            jsonObj.put("Version", CommonUtil.Version);
            // IsOnlyManual comes from the getInstance argument, not from the JSON.
            jsonObj.put("IsOnlyManual", IsOnlyManual);
            jsonObj.put("BUType", buType);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public void Send(final CallBackObject callBack){
        String baseURL = TourConfig.getInstance().GetEnvURL("index_GetAdvisorEvent");
        // A new client is made for each Send and kept in the field, so cancelSender acts only on
        // the latest request.
        mHttpClient = CtripHTTPClient.getNewClient();
        String build = buildRequest();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, build, new CtripHTTPCallback() {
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

                try {
                    // With no callback, this returns without reporting anything. An empty body is reported as a failure.
                    if(callBack == null){
                        return;
                    }
                    if(TextUtils.isEmpty(responseString)){
                        callBack.CallbackFunction(false, null);
                        return;
                    }
                    // The reply is passed on as unparsed JSON text, and parsing is left to the
                    // caller.
                    callBack.CallbackFunction(true, responseString);
                }catch (Exception e){
                    if(callBack != null){
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Cancels the latest request by its tag on a background thread; any exception from the cancel
     * is printed and ignored.
     */
    public void cancelSender(){
        if(mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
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
