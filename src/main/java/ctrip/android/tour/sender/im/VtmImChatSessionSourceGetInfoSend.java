/*
 * Asks the server where an IM chat session with another user came from, and passes the parsed
 * details to a callback. getInstance stores the other party's uid on the one shared instance. Send
 * posts the request built from it and, in the async response, checks SourceType before mapping the
 * full body into VtmImChatSessionSourceGetInfo. Any failure, including a source type of -1 or 0,
 * is reported as false with null.
 */
package ctrip.android.tour.sender.im;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.VtmImChatSessionSourceGetInfo;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VtmImChatSessionSourceGetInfoSend extends BaseSend {
    /**
     * There is one shared instance; each getInstance call replaces WithUid, so call it right
     * before Send.
     */
    private static VtmImChatSessionSourceGetInfoSend instance = null;
    private String WithUid;// 对方Uid

    private VtmImChatSessionSourceGetInfoSend() {

    }

    public static VtmImChatSessionSourceGetInfoSend getInstance(String WithUid) {
        if (instance == null) {
            if (instance == null) {
                instance = new VtmImChatSessionSourceGetInfoSend();
            }
        }
        instance.WithUid = WithUid;

        return instance;
    }

    /**
     * The body holds only the standard request head and WithUid; a JSONException leaves whatever
     * was already added.
     */
    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            jsonObject.put("WithUid", WithUid);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {

        // The endpoint comes from TourConfig by key, and 20 * 1000 = 20000 is passed as the
        // timeout.
        String webServiceUrl = TourConfig.getInstance().GetEnvURL(
                "index_VtmImChatSessionSourceGetInfo");

        CtripHTTPClient mHttpClient = CtripHTTPClient.getNewClient();
        mHttpClient.asyncPostWithTimeout(webServiceUrl, buildRequest(),
                new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response response)
                            throws IOException {
                        ResponseBody responseBody = response.body();
                        byte[] bytes = responseBody.bytes();
                        String jsonString = new String(bytes, "utf-8");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // getInt throws if SourceType is missing or not numeric; the catch
                            // below then reports failure.
                            int sourceType = jsonObject.getInt("SourceType");

                            // The values -1 and 0 are treated as "no source" and reported as false
                            // without parsing the rest of the body.
                            if (callBack != null && sourceType != -1
                                    && sourceType != 0) {
                                VtmImChatSessionSourceGetInfo vtmImChatSessionSourceGetInfo = getVtmImChatSessionSourceGetInfo(jsonString);
                                if (vtmImChatSessionSourceGetInfo != null) {
                                    callBack.CallbackFunction(true,
                                            vtmImChatSessionSourceGetInfo);
                                } else {
                                    callBack.CallbackFunction(false, null);
                                }
                            } else {
                                callBack.CallbackFunction(false, null);
                            }

                        } catch (Exception e) {
                            callBack.CallbackFunction(false, null);
                        }

                    }
                }, 20 * 1000);
    }

    /**
     * Maps the whole body with fastjson, then sets the two flags again from "IsSameCity" and
     * "IsSameStar" using org.json. If either key is missing, the exception is swallowed and the
     * object mapped so far is still returned. Null is returned only when fastjson itself fails.
     */
    private VtmImChatSessionSourceGetInfo getVtmImChatSessionSourceGetInfo(
            String string) {
        VtmImChatSessionSourceGetInfo vtmImChatSessionSourceGetInfo = null;

        try {
            vtmImChatSessionSourceGetInfo = JSON.parseObject(string,
                    VtmImChatSessionSourceGetInfo.class);
            JSONObject jsonObject = new JSONObject(string);
            vtmImChatSessionSourceGetInfo.setSameCity(jsonObject
                    .getBoolean("IsSameCity"));
            vtmImChatSessionSourceGetInfo.setSameStar(jsonObject
                    .getBoolean("IsSameStar"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vtmImChatSessionSourceGetInfo;
    }

}
