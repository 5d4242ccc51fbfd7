/*
 * Fetches the destination countries and their cities: send posts an empty JSON object to the
 * destination_country_cities URL, decodes the body as UTF-8 and parses its destinationCountries
 * array into DestinationCountry objects. A network failure or any parse failure ends in
 * setCityListError; otherwise requestCityListRes receives the list, which the presenter caches as
 * the supported-city list.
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
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.sender.BaseSend;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MultiDestinationSender extends BaseSend {
    private String buildRequest() {
        JSONObject request = new JSONObject();
        return request.toString();
    }

    public void send(OnMultiDestinationDataCallbackListener listener) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("destination_country_cities");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String request = buildRequest();
        // Returns immediately; the anonymous callback reports to the listener later, with 20 *
        // 1000 as the timeout.
        httpClient.asyncPostWithTimeout(baseURL, request, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.setCityListError();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                List<DestinationCountry> result = parseResponseString(responseString);
                if (result == null) {
                    listener.setCityListError();
                } else {
                    listener.requestCityListRes(result);
                }
            }
        }, 20 * 1000);
    }

    /**
     * Any exception, including the null array from a missing destinationCountries key, is caught
     * and leaves result null, which send turns into an error; an empty array parses to an empty
     * list and counts as success.
     */
    private List<DestinationCountry> parseResponseString(String responseString) {
        List<DestinationCountry> result = null;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseString);
            JSONArray jsonArray = jsonObject.getJSONArray("destinationCountries");

            result = JSON.parseArray(jsonArray.toString(), DestinationCountry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
