/*
 * Fetches the around-cities mapping: send posts an empty JSON object to the configured
 * destination_around_cities URL and reads the response body as UTF-8. parseResponseString then
 * turns its aroundCitys array into AroundCity objects. Each outcome reaches the listener as
 * requestAroundCitiesRes or setAroundCitiesError, with the caller's cityId and canBeCachedFile
 * passed back unchanged so the receiver can match the result to its request.
 */
package ctrip.link.ctlocal.multipleDestinations.sender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.multipleDestinations.interfaces.OnMultiDestinationDataCallbackListener;
import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.sender.BaseSend;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AroundCitiesSender extends BaseSend {

    /**
     * Error type passed to setAroundCitiesError for both network failure and unparsable responses.
     */
    private static final int AROUND_CITIES = 1;
    private String buildRequest() {
        JSONObject request = new JSONObject();
        return request.toString();
    }

    public void send(int cityId, boolean canBeCachedFile, OnMultiDestinationDataCallbackListener listener) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("destination_around_cities");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String request = buildRequest();
        // Asynchronous; send returns at once and the listener is invoked later from the callback,
        // with 20 * 1000 given as the timeout.
        httpClient.asyncPostWithTimeout(baseURL, request, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.setAroundCitiesError(cityId, canBeCachedFile, AROUND_CITIES);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                List<AroundCity> result = parseResponseString(responseString);
                if (result == null) {
                    listener.setAroundCitiesError(cityId, canBeCachedFile, AROUND_CITIES);
                } else {
                    listener.requestAroundCitiesRes(cityId, canBeCachedFile, result);
                }
            }
        }, 20 * 1000);
    }

    /**
     * Returns null, not an empty list, on any failure: a missing aroundCitys key makes
     * getJSONArray return null and the toString call throw, which is caught here. An empty array
     * yields an empty list, which the caller treats as success.
     */
    private List<AroundCity> parseResponseString(String responseString) {
        List<AroundCity> result = null;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseString);
            JSONArray jsonArray = jsonObject.getJSONArray("aroundCitys");

            result = JSON.parseArray(jsonArray.toString(), AroundCity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
