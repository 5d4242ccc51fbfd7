/*
 * Loads the guide data for an IM group and passes it on only when the user should see a guide.
 * getInstance sets the group id on the one shared instance. Send posts it asynchronously and keeps
 * the client and the request tag so that cancelSender can abort the call. Only a transport failure
 * reports false. An identity type of 0, a null parse result or a parse error gives no callback.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.GroupGuide;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VtmImGetGroupGuideSend extends BaseSend {
    private static VtmImGetGroupGuideSend instance = null;
    private String gid;
    /**
     * Set on each Send and used by cancelSender, so only the latest request can be cancelled.
     */
    private CtripHTTPClient mHttpClient;
    private String mRetTag;

    private VtmImGetGroupGuideSend() {

    }

    public static VtmImGetGroupGuideSend getInstance(String gid) {
        if (instance == null) {
            if (instance == null) {
                instance = new VtmImGetGroupGuideSend();
            }
        }
        instance.gid = gid;

        return instance;
    }

    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            // The group id is sent under "IMGroupId", which is a different key from the bulletin
            // request.
            jsonObject.put("IMGroupId", gid);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {
        String webServiceUrl = TourConfig.getInstance().GetEnvURL(
                "index_VtmImGetGroupGuide");
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(webServiceUrl,
                buildRequest(), new CtripHTTPCallback() {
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
                            // The whole body maps straight onto GroupGuide; a malformed body
                            // throws into the catch, where it is only logged.
                            GroupGuide groupGuide = JSON.parseObject(jsonString,
                                    GroupGuide.class);
                            if (groupGuide != null) {
                                int identityType = groupGuide
                                        .getIdentityType();
                                // 如果是 0 不显示引导
                                if (identityType == 0) {

                                } else {
                                    callBack.CallbackFunction(true, groupGuide);
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.e("TAG", "解析失败---------->" + e.toString());

                        }

                    }
                }, 20 * 1000);
    }

    /**
     * This has an effect only after Send has produced a non-empty tag; cancelRequest runs on its
     * own thread and any exception is printed.
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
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
