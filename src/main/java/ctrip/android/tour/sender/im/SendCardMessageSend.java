/*
 * Sends a card message into an IM conversation. getInstance stores the card's uriStr, order id,
 * conversation code, advisor id and product id on a shared instance, and Send posts them with
 * fixed Version and PlatformId fields. ExtendJson is built from values read out of uriStr. The
 * callback receives true only when the response's ResponseStatus has Ack equal to "Success", and
 * false in every other case, with no data either way. No request tag is kept, so a send cannot be
 * cancelled through this class.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

public class SendCardMessageSend extends BaseSend {

    private static SendCardMessageSend instance = null;

    /*消息内容，卡片消息*/
    private String uriStr;

    /*订单id*/
    private String OrderId;

    /*会话id*/
    private String IMCode;

    /*专家id*/
    private String AdvisorId;

    /*产品id*/
    private long ProductId;

    private SendCardMessageSend() {
    }

    /**
     * All five fields are overwritten on each call, so values never carry over from an earlier
     * card.
     */
    public static SendCardMessageSend getInstance(String uriStr,String OrderId,String IMCode,String AdvisorId,long ProductId) {
        if (instance == null) {
            if (instance == null) {
                instance = new SendCardMessageSend();
            }
        }

        instance.uriStr = uriStr;
        instance.OrderId = OrderId;
        instance.IMCode = IMCode;
        instance.AdvisorId = AdvisorId;
        instance.ProductId = ProductId;
        return instance;
    }

    private String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            // An empty or null OrderId is sent as 0. A non-numeric one throws, and the silent
            // catch below then returns a body holding only the head.
            if(!TextUtils.isEmpty(OrderId)) {
                request.put("OrderId", Long.valueOf(OrderId));
            }else{
                request.put("OrderId", 0);
            }
            request.put("ProductId",ProductId);
            request.put("IMCode",IMCode);
            request.put("AdvisorId",AdvisorId);
            request.put("Version", CommonUtil.Version);
            request.put("PlatformId","0");
            // The object parsed from uriStr's ExtendJson value gets saleCityId and departureCityId
            // added, then goes into the request as a JSON string rather than a nested object. Any
            // failure here is swallowed, so ExtendJson is simply left out.
            JSONObject ExtendJson = new JSONObject(CommonUtils.getJsonStr(uriStr,"ExtendJson"));
            ExtendJson.put("saleCityId",CommonUtils.getJsonLong(uriStr,"saleCityId"));
            ExtendJson.put("departureCityId",CommonUtils.getJsonLong(uriStr,"departureCityId"));
            request.put("ExtendJson",ExtendJson.toString());
        } catch (Exception e) {
        }

        return request.toString();
    }



    @Override
    public void Send(final CallBackObject callBack) {
        String baseURL = TourConfig.getInstance().GetEnvURL("index_SendCardMessage");

        // A local client is used, so nothing is kept for cancelling this request.
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResponseBody body = response.body();
                        byte[] bytes = body.bytes();
                        String responseString = new String(bytes, "utf-8");

                        try {
                            // ResponseStatus is read as text and parsed again to reach Ack; a
                            // missing key throws, and the catch reports false.
                            String ResponseStatus = new JSONObject(responseString).getString("ResponseStatus");
                            if(!TextUtils.isEmpty(ResponseStatus)){
                                String Ack = new JSONObject(ResponseStatus).getString("Ack");
                                // The match is exact and case-sensitive, so any other Ack value
                                // counts as failure.
                                if("Success".equals(Ack)){
                                    if (callBack != null) {
                                        callBack.CallbackFunction(true, null);
                                    }
                                }else{
                                    if (callBack != null) {
                                        callBack.CallbackFunction(false, null);
                                    }
                                }
                            }else{
                                if (callBack != null) {
                                    callBack.CallbackFunction(false, null);
                                }
                            }

                        } catch (Exception e) {

                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }

                            e.printStackTrace();
                        }
                    }
                }, 20 * 1000);



    }

}
