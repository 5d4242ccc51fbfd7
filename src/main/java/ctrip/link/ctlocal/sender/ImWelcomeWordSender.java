/*
 * Posts a fixed IM event with the current user as sender and the given recipient uid, then passes
 * the raw response text to a CallBackObject. buildRequest() assembles the fixed fields and a
 * request head converted from org.json into fastjson through a map. send() calls buildRequest()
 * twice: once for the log line and again for the POST body. cancelSender() cancels through the
 * stored client and tag on a separate thread.
 */
package ctrip.link.ctlocal.sender;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.io.IOException;
import java.util.Map;

public class ImWelcomeWordSender extends BaseSend {

    private String mRetTag = "";
    private CtripHTTPClient mHttpClient;
    /**
     * Content, EventCategory, EventTypeCode and OrderType are fixed for every request this class
     * sends.
     */
    private String Content = "当地通详情页";
    private int EventCategory = 4;
    private int EventTypeCode = 4403;
    /**
     * Read once when the object is constructed, so an instance keeps whatever user id was cached
     * at that moment.
     */
    private String Sender = BusinessController.getAttribute(CacheKeyEnum.user_id);
    private String ProcessorUid = "";
    private int OrderType = 14;

    public ImWelcomeWordSender(String ProcessorUid) {
        this.ProcessorUid = ProcessorUid;
    }

    /**
     * If converting the head fails, head is sent as an empty object. An error in the outer block
     * keeps whatever fields were already added, so this method never returns null.
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("Content", Content);//String 消息内容（“当地通详情页”）
            request.put("EventCategory", EventCategory);//Int32 消息分类
            request.put("EventTypeCode", EventTypeCode);//Int32 消息类别
            request.put("Sender", Sender);//String 消息发送者
            request.put("ProcessorUid", ProcessorUid);//String 接收方的IM uid
            request.put("OrderType", OrderType);//OrderType 订单类型

            JSONObject jsonObject1 = new JSONObject();
            try {
                org.json.JSONObject json = CtripHTTPClient.buildRequestHead(null);
                Map<String, Object> map = AndroidUtil.jsonToMap(json);
                jsonObject1.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.put("head", jsonObject1);//RequestHead 请求Head
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    public void send(final CallBackObject callBack) {
        final String baseURL = LocalConfig.getInstance().GetEnvURL("im_welcome_word");
        DdtLogUtil.e("IM欢迎语buildRequest：" + buildRequest());
        DdtLogUtil.e("IM欢迎语请求url：" + baseURL);
        mHttpClient = CtripHTTPClient.getNewClient();
        // Builds the body a second time rather than reusing the logged one, and stores the tag for
        // cancelSender.
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bs = body.bytes();
                final String necessData = new String(bs, "utf-8");
                DdtLogUtil.e("IM欢迎语请求返回的数据：" + necessData);
                // delivered is set just before the success callback, so an exception thrown inside
                // that callback does not lead to a second call reporting failure.
                boolean delivered = false;
                try {
                    if (callBack != null) {
                        delivered = true;
                        // Any response is reported as success with its raw text; the content is
                        // not checked here.
                        callBack.CallbackFunction(true, necessData);
                    }
                } catch (Exception e) {
                    if (callBack != null && !delivered) {
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    public void cancelSender() {
        // Does nothing until send has stored a client and a non-empty tag; the cancel call runs on
        // a new thread, and its errors are only printed.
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
