/*
 * Fetches group detail info and passes the GroupDetailInfoList field, as unparsed text, to the
 * CallBackObject. getInstance stores the id on a shared singleton, and Send posts it under
 * GroupIds with a standard head. The callback fires with true only when the reply is non-empty and
 * that field is a non-empty string. A transport failure reports false with null, while an empty
 * reply, a missing field or malformed JSON produce no callback.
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
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取群信息
 */
public class VtmImHomeGetGroupDetailInfoSend extends BaseSend {
    /**
     * uid is overwritten by every getInstance call, and Send uses the value set most recently.
     */
    private static VtmImHomeGetGroupDetailInfoSend instance = null;
    private String uid;

    private VtmImHomeGetGroupDetailInfoSend() {
    }

    public static VtmImHomeGetGroupDetailInfoSend getInstance(String uid) {
        if (instance == null) {
            instance = new VtmImHomeGetGroupDetailInfoSend();
        }
        instance.uid = uid;
        return instance;
    }


    /**
     * The stored value is sent as-is under the key GroupIds. A JSONException is swallowed and the
     * partial body is sent.
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("GroupIds", uid);
        } catch (JSONException e1) {
        }
        return request.toString();
    }

    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImHomeGetGroupDetailInfo");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null)
                    callBack.CallbackFunction(false, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // getString throws when the key is absent, which lands in the inner
                            // catch and only prints the stack trace. A JSON null comes back as the
                            // text "null", which is non-empty and so is passed on.
                            String GroupDetailInfoList = json.getString("GroupDetailInfoList");
                            System.out.println("GroupDetailInfoList---------->" + GroupDetailInfoList);
                            if (!TextUtils.isEmpty(GroupDetailInfoList)) {
                                callBack.CallbackFunction(true, GroupDetailInfoList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                }
            }
        }, 1000 * 20);
    }
}
