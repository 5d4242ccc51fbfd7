/*
 * Fetches whether the current user is white-listed and caches the answer. Send posts a body
 * holding only the standard request head to the white-list endpoint, and parseResponseData reads
 * Data.IsAB from the reply. The success handler then stores "true" or "false" in the given ACache
 * under IS_IN_WHITE_LIST, the key TourABTestUtil reads. Send ignores its callback, so callers see
 * the result only through the cache.
 */
package ctrip.android.tour.im.utils.abtest;

import com.squareup.okhttp.Request;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.ACache;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.BaseSender_;
import ctrip.android.tour.sender.HttpCallBack;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListSender extends BaseSender_<Boolean> {


    /**
     * The cache passed here is where the success handler later writes the flag.
     */
    public WhiteListSender(ACache aCache) {
        this.aCache = aCache;
    }

    public static final String IS_IN_WHITE_LIST = "isInWhiteList";

    private ACache aCache;

    @Override
    public String buildRequest() {
        // If building or converting the head throws, the error is logged and null is returned as
        // the body.
        String json = null;
        try {
            Map<String, Object> rootMap = new HashMap<String, Object>();
            rootMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            json = JsonHelper.toJson(rootMap);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e.getCause());
        }
        return json;
    }
    
    @Override
    public Boolean parseResponseData(String responseStr) {
        LogUtil.d("白名单接口：" + responseStr);
        boolean isInWhiteList = false;
        try {
            JSONObject out = new JSONObject(responseStr);
            isInWhiteList = out.getJSONObject("Data").getBoolean("IsAB");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isInWhiteList;
    }

    @Override
    public void Send(BaseSend.CallBackObject_<Boolean> callBack) {
        String baseURL = TourConfig.getInstance().GetEnvURL("home_get_white_list");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(baseURL, buildRequest(), new HttpCallBack() {

            @Override
            public void onSuccess(String response) {
                // A reply that fails to parse still stores "false", so the user stays cached as
                // not white-listed.
                try {
                    boolean isInWhiteList = parseResponseData(response);
                    if(isInWhiteList){
                        aCache.put(IS_IN_WHITE_LIST,"true");
                    }else{
                        aCache.put(IS_IN_WHITE_LIST,"false");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        }, 20000);
    }

}
