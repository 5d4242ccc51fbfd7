/*
 * Fetches one configuration value under the key getSensitiveWords and hands it to the caller as a
 * string. A single shared instance builds a JSON body from the request head and that key, posts it
 * asynchronously to the index_Config endpoint, and digs the value out of the reply.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息
 */

public class ConfigSend extends BaseSend{
    private static ConfigSend instance = null;

    private ConfigSend(){
    }

    public static ConfigSend getInstance(){
        if(instance == null) {
            if (instance == null) {
                instance = new ConfigSend();
            }
        }
        return instance;
    }

    private String buildRequest(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("head", CtripHTTPClient.buildRequestHead(null));
            jsonObj.put("ConfigKey", "getSensitiveWords");

        } catch (JSONException e) {
        }
        // A JSONException while filling the body is ignored, so the body sent then holds whatever
        // fields were set before it.
        return jsonObj.toString();
    }

    /**
     * The callback gets false and null on a network failure, and true only when a value is found;
     * an unparsable reply or an empty value produces no call.
     */
    public void Send(final CallBackObject callBack){
        String baseURL = TourConfig.getInstance().GetEnvURL("index_Config");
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
                String responseString = new String(bytes, "utf-8");
                try {
                    // The reply is walked in three steps: the Data field is parsed again as JSON,
                    // its AppSettingList field is parsed as an array, and the Value of the first
                    // entry is returned.
                    String Data = new JSONObject(responseString).getString("Data");
                    String AppSettingList = new JSONObject(Data).getString("AppSettingList");
                    if (!TextUtils.isEmpty(AppSettingList)) {
                        JSONArray array1 = new JSONArray(AppSettingList);
                        if (array1.length() > 0) {
                            String Value = array1.getJSONObject(0).getString("Value");
                            if (!TextUtils.isEmpty(Value)) {
                                callBack.CallbackFunction(true, Value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
