/*
 * Asks a server through CtripHTTPClient whether the current user is on a white list, and stores
 * the answer in the ACache given to the constructor. Send builds the body with buildRequest, posts
 * it asynchronously with a 20000 timeout, and parses the reply with parseResponseData in the
 * callback. The answer is written as "true" or "false" under IS_IN_WHITE_LIST, the key ABTestUtil
 * reads; a failed request writes nothing.
 */
package ctrip.link.ctlocal.util.ab;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.util.ACache;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListSender {

    public static final String IS_IN_WHITE_LIST = "isInWhiteList";

    private ACache aCache;

    public WhiteListSender(ACache aCache) {
        this.aCache = aCache;
    }

    public String buildRequest() {
        String body = null;
        try {
            Map<String, Object> requestMap = new HashMap<>();
            // The request head is round-tripped through its JSON text into a HashMap so that it
            // serializes as a nested object under "head"; any failure is logged and null is
            // returned, and that null is what Send posts.
            Map<String, Object> header = JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class);
            requestMap.put("head", header);
            body = JsonHelper.toJson(requestMap);
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(), ex.getCause());
        }
        return body;
    }

    public Boolean parseResponseData(String res) {
        LogUtil.d("白名单接口：" + res);
        Boolean isInWhiteList = false;
        try {
            // Expects a reply shaped like {"Data":{"IsAB":true}}; malformed text, a missing Data
            // object or a missing IsAB key yields false.
            isInWhiteList = new JSONObject(res).getJSONObject("Data").getBoolean("IsAB");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isInWhiteList;
    }

    /**
     * 异步调用接口
     */
    public void Send(final BaseSend.CallBackObject_<Boolean> callBack) {
        // The URL comes from the environment config entry named get_white_list.
        String url = LocalConfig.getInstance().GetEnvURL("get_white_list");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(url, buildRequest(),
              new CtripHTTPCallback() {
                  @Override
                  public void onResponse(Response response) throws IOException {
                      final boolean isInWhiteList;
                      try {
                          // Reading the body and decoding UTF-8 happen inside the try, so an error
                          // there leaves the cache empty and the next ABTestUtil check sends
                          // another request.
                          ResponseBody body = response.body();
                          byte[] bytes = body.bytes();
                          String responseString = new String(bytes, "utf-8");
                          isInWhiteList = parseResponseData(responseString);
                          if (isInWhiteList) {
                              // Passes 600 as the ACache lifetime, so the stored answer is reused
                              // until that entry lapses; ABTestUtil then requests it again.
                              aCache.put(IS_IN_WHITE_LIST, "true", 600);
                          } else {
                              aCache.put(IS_IN_WHITE_LIST, "false", 600);
                          }
                      } catch (Exception e) {
                      }
                  }

                  // A transport failure writes nothing, so ABTestUtil keeps treating the user as
                  // not white-listed and sends another request on its next check.
                  @Override
                  public void onFailure(Request request, IOException e) {
                  }
              },
              20000);
    }

}
