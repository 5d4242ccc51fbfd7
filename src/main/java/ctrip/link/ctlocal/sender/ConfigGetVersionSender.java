/*
 * Fetches one configuration value, requested under the key H5Version, from the environment URL
 * registered as get_version_code_int. send builds a JSON body from the common request head plus
 * that key. It posts the body asynchronously through a new CtripHTTPClient and delivers the
 * configValue string from the response to the callback. The client and the returned request tag
 * are kept in fields so that cancelSender can cancel the request; before send has run,
 * cancelSender does nothing.
 */
package ctrip.link.ctlocal.sender;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;

/**
 * 主App版本号信息查询
 */

public class ConfigGetVersionSender extends BaseSend{
    private static final String TAG = "hsq";
    private CtripHTTPClient mHttpClient;
    private String mRetTag = "";

    /**
     * 组装数据
     *
     * @return
     */
    private String buildRequest() {
        // Stays null if building the head or serializing fails, and the post body is then null.
        String result = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            org.json.JSONObject head = CtripHTTPClient.buildRequestHead(null);
            // The head arrives as an org.json object. It is round-tripped through its string form
            // into a HashMap so it can be serialized together with the other parameters.
            params.put("head", JsonHelper.parseObject(head.toString(),HashMap.class));
            params.put("configKey", "H5Version");
            result = JsonHelper.toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String parseResponseData(String data){
        String version = null;
        try{
            JSONObject jsonObject = JSONObject.parseObject(data);
            // A body such as {"configValue":"812"} yields "812". A missing key yields null, and
            // text that fails to parse is logged and also yields null.
            version = jsonObject.getString("configValue");
        }catch (Exception e){
            DdtLogUtil.e("ConfigGetVersionSender parseResponseData()中，解析失败---->" + e.toString());
        }
        return version;
    }

    /**
     * 开始请求
     *
     * */
    public void send(final CallBackObject callBack) {
        String url = LocalConfig.getInstance().GetEnvURL("get_version_code_int");
        // buildRequest runs once for this log line and again for the actual post, so the body is
        // built twice.
        DdtLogUtil.e("主app版本号int类型接口buildRequest：" + buildRequest());
        DdtLogUtil.e("主app版本号int类型接口请求url：" + url);
        mHttpClient = CtripHTTPClient.getNewClient();
        // The tag returned here identifies this request when cancelSender is called.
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
                        DdtLogUtil.e("主app版本号int类型请求返回的数据：" + response);
                        try {
                            String version = parseResponseData(response);
                            // A null version is reported as a failure.
                            if (callBack != null ) {
                                callBack.CallbackFunction(version != null, version);
                            }
                        } catch (Exception e) {
                            // If the callback itself throws, it is invoked a second time, this
                            // time reporting failure.
                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }
                            e.printStackTrace();
                        }
                    }
                }, DEFAULT_TIMEOUT);
    }

    /**
     * 取消
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // Cancellation runs on a new thread, so this method returns without waiting. The
            // thread reads the tag from the field only when it runs.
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
