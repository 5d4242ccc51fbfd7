/*
 * Posts a multi-language data request for one POI to product_get_multi_language and hands the raw
 * response text to the callback without parsing it. buildRequest wraps the POI id in a one-element
 * PoiIds list and adds the other request fields from their field values. It nests the common
 * request head under head. The HTTP client and the tag returned by the asynchronous post are kept
 * so that cancelSender can cancel a request that send has started.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 详情页根据FFP获取多语言数据
 */

public class DetailNavigationGetMultiLanguageSender extends BaseSend {
    /**
     * @const TAG
     */
    private static final String TAG = "hsq";
    /**
     * 网络数据请求对象
     */
    private CtripHTTPClient mHttpClient;

    private Context mContext;

    /**
     * 请求应答回调函数标识
     */
    private String mRetTag = "";

    /**
     * Holds 0 until the constructor stores the POI id.
     */
    private int PoiId = 0;
    /**
     * These request fields are sent as initialized. Nothing in this class assigns them later, so
     * every request carries empty lists and empty strings.
     */
    private ArrayList<Integer> BusinessIds = new ArrayList<Integer>();
    private String PoiType = "";
    private String Channel = "";
    private ArrayList<String> MarkAnchorFields = new ArrayList<String>();
    private ArrayList<String> BusinessCodes = new ArrayList<>();

    /**
     * 必填参数通过构造方法传递
     */
    public DetailNavigationGetMultiLanguageSender(int poiId) {
        super();
        this.PoiId = poiId;
    }

    /**
     * 封装请求数据
     *
     * @return String
     */
    private String buildRequest() {
        // Built as a fastjson object, so toString yields its JSON text directly.
        JSONObject result = new JSONObject();

        try {

            ArrayList<Integer> PoiIds = new ArrayList<Integer>();
            PoiIds.add(PoiId);

            result.put("PoiIds", PoiIds);
            result.put("BusinessIds", BusinessIds);
            result.put("PoiType", PoiType);
            result.put("Channel", Channel);
            result.put("MarkAnchorFields", MarkAnchorFields);
            result.put("BusinessCodes", BusinessCodes);

            JSONObject params = new JSONObject();
            // A failure while building or converting the head is caught here. head is then sent as
            // an empty object while the other fields stay in the body.
            try {
                org.json.JSONObject head = CtripHTTPClient.buildRequestHead(null);
                // The org.json head is converted to a map so it can be merged into the fastjson
                // object.
                Map<String, Object> map = AndroidUtil.jsonToMap(head);
                params.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.put("head", params);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 发起请求
     */
    public void send(final CallBackObject callBack) {
        final String url = LocalConfig.getInstance().GetEnvURL("product_get_multi_language");

        // buildRequest runs once for this log line and again for the post.
        DdtLogUtil.e("中英泰数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("中英泰数据接口请求url：" + url);

        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(url,
                buildRequest(), new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request req, IOException e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response res) throws IOException {
                        ResponseBody myResBody = res.body();
                        byte include[] = myResBody.bytes();
                        String response = new String(include, "utf-8");

                        DdtLogUtil.e("中英泰数据接口请求返回的数据：" + response);

                        // Any body that reaches onResponse is passed on as success, without
                        // checking its content, as decoded UTF-8 text.
                        try {
                            if (callBack != null) {
                                callBack.CallbackFunction(true, response);
                            }
                        } catch (Exception e) {
                            // If the callback itself throws, it is invoked again reporting
                            // failure.
                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }
                            e.printStackTrace();
                        }
                    }
                }, DEFAULT_TIMEOUT);
    }

    /**
     * 取消请求对象
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // Cancellation runs on a new thread and reads the tag field at the time the thread
            // runs.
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
