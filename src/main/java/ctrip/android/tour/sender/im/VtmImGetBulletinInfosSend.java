/*
 * Fetches the notice board entries for a group chat and passes a non-empty list to a callback.
 * getInstance sets the group id on the one shared instance, and Send posts it asynchronously. Send
 * also keeps the client and the request tag so that cancelSender can abort the call later. Only a
 * transport failure reports false. An empty list, a "[]" string or a parse error produces no
 * callback at all and is only logged.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.BulletinInfo;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VtmImGetBulletinInfosSend extends BaseSend {
    private static VtmImGetBulletinInfosSend instance = null;
    private String gid;
    /**
     * Both are set by Send and read by cancelSender; a later Send replaces them, so cancelSender
     * targets the most recent request.
     */
    private CtripHTTPClient mHttpClient;
    private String mRetTag;

    private VtmImGetBulletinInfosSend() {
    }

    public static VtmImGetBulletinInfosSend getInstance(String gid) {
        if (instance == null) {
            if (instance == null) {
                instance = new VtmImGetBulletinInfosSend();
            }
        }
        instance.gid = gid;
        return instance;
    }

    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            // The group id goes out under the key "GroupId"; a JSONException leaves the body with
            // just the head.
            jsonObject.put("GroupId", gid);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {

        String webServiceUrl = TourConfig.getInstance().GetEnvURL(
                "index_VtmImGetBulletinInfos");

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
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // The bulletins arrive as a JSON array string, and a missing key
                            // throws into the catch below.
                            String bulletinInfos = jsonObject.getString("BulletinInfos");
                            // Both an empty value and the literal "[]" are skipped before parsing,
                            // so no callback fires for them.
                            if (!TextUtils.isEmpty(bulletinInfos) && !bulletinInfos.equals("[]")) {
                                ArrayList<BulletinInfo> list = parseResponseData(bulletinInfos);
                                if (list != null && list.size() > 0) {
                                    if (callBack != null) {
                                        callBack.CallbackFunction(true, list);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.e("TAG", "解析失败---------->" + e.toString());
                        }
                    }
                }, 20 * 1000);
    }

    /**
     * Returns null if fastjson throws or the result can't be cast to ArrayList, and the caller
     * treats null like an empty list.
     */
    public ArrayList<BulletinInfo> parseResponseData(String responseStr) {
        ArrayList<BulletinInfo> list = null;
        try {
            list = (ArrayList<BulletinInfo>) JSON.parseArray(responseStr,
                    BulletinInfo.class);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * This does nothing until Send has run and returned a non-empty tag. The cancel runs on a new
     * thread, and any error from it is only printed.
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
