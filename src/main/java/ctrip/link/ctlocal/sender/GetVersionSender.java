/*
 * Fetches app-update information for Android over HTTP and hands the result to a caller's
 * callback. A single shared instance is created lazily through getInstance. Send builds a JSON
 * body with buildRequest and posts it asynchronously to the URL that LocalConfig gives for
 * "verUpdater". When the response arrives, parseX turns the body into a versionModel. The callback
 * then gets the model with true, or false and null on network failure.
 */
package ctrip.link.ctlocal.sender;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.model.versionModel;

import java.io.IOException;

import org.json.JSONObject;

public class GetVersionSender extends BaseSend {
    /**
     * volatile makes the instance published by one thread fully visible to others that read it
     * outside the synchronized block.
     */
    private static volatile GetVersionSender instance = null;

    public static GetVersionSender getInstance() {
        // Double-checked locking: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GetVersionSender.class) {
                if (instance == null) {
                    instance = new GetVersionSender();
                }
            }
        }
        return instance;
    }

    //构建请求
    private String buildRequest(String pId, String v) {
        JSONObject request = new JSONObject();
        try {

            // org.json's put declares a checked JSONException, hence the catch; on failure the
            // body is still sent with whatever keys were put before the throw.
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("Version", v);
            request.put("configKey", "appupdate");
            // The platform id is fixed at 1 whatever pId is passed.
            request.put("PlatformId", 1);


        } catch (Exception ex) {

        }
        return request.toString();
    }

    //解析数据
    private versionModel parseX(String responseStr) {
        versionModel res = null;
        try {
            //处理返回的数据
            String config = JSON.parseObject(responseStr).getString("configValue");
            String android = JSON.parseObject(config).getString("android");
            com.alibaba.fastjson.JSONObject updateData = JSON.parseObject(android);
            //把JOSN数据转换成java对象数据
            versionModel model = new versionModel();

            model.displayImageUrl = updateData.getString("displayImageUrl");
            model.description = updateData.getString("description");
            model.updateUrl = updateData.getString("updateUrl");
            model.forceUpdateMaxVersion = updateData.getString("forceUpdateMaxVersion");
            model.force = updateData.getBoolean("force");
            model.version = updateData.getString("version");
            // res is assigned only after every field is read, so any exception along the way
            // leaves the method returning null rather than a half-filled model.
            res = model;
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return res;
    }

    public void Send(final String pId, final String v, final CallBackObject callBack)
    {
        // 构建版本更新请求
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        //获取到接口的URL
        String url = LocalConfig.getInstance().GetEnvURL("verUpdater");
        // The 20000 passed last is the timeout for this post; the callback runs once the post
        // completes or fails.
        httpClient.asyncPostWithTimeout(url, buildRequest(pId, v), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(callBack != null)
                    callBack.CallbackFunction(false,null);
            }

            @Override
            public void onResponse(Response response) throws IOException {


                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                // The whole body is read into memory and decoded as UTF-8 before parsing.
                String responseString = new String(bytes, "utf-8");
                //解析需要的数据

                try {
                    versionModel data=parseX(responseString);

                    // A null parse result is reported to the callback as a failure.
                    if(callBack != null)
                        callBack.CallbackFunction(data != null, data);
                }catch (Exception ex){
                    // parseX catches its own exceptions, so this branch runs only when the success
                    // callback throws, and the callback is then called a second time with false.
                    if(callBack != null)
                        callBack.CallbackFunction(false,null);
                    ex.printStackTrace();
                }
            }
        }, 20000);
    }

}
