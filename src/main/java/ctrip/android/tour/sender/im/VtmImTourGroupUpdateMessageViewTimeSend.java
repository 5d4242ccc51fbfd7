/*
 * Reports a view event to the server, made of three integers: business type, destination city id
 * and view type. getInstance writes the three values onto one shared instance. buildRequest puts
 * them with the common request head into a JSON body. Send posts that body asynchronously with a
 * 20-second timeout. Only a transport failure reaches the callback, with false; a successful
 * response is read and decoded, but nothing is passed to the caller.
 */
package ctrip.android.tour.sender.im;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报热闻查看时间
 */
public class VtmImTourGroupUpdateMessageViewTimeSend extends BaseSend {

    private static VtmImTourGroupUpdateMessageViewTimeSend instance=null;
    private int BusinessType;
    private int DestCityId;
    private int ViewType;

    private VtmImTourGroupUpdateMessageViewTimeSend(){

    }

    /**
     * All three fields are overwritten on every call, so Send always posts the values from the
     * latest getInstance.
     */
    public static VtmImTourGroupUpdateMessageViewTimeSend getInstance(   int businessType,int destCityId,int viewType){
        if (instance==null){
            if (instance==null){
                instance=new VtmImTourGroupUpdateMessageViewTimeSend();
            }
        }
        instance.BusinessType=businessType;
        instance.DestCityId=destCityId;
        instance.ViewType=viewType;
        return instance;
    }

    /**
     * The keys match the field names exactly. The head is the standard one built by
     * CtripHTTPClient.
     */
    private String buildRequest(){
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("head",CtripHTTPClient.buildRequestHead(null));
            jsonObject.put("BusinessType",BusinessType);
            jsonObject.put("DestCityId",DestCityId);
            jsonObject.put("ViewType",ViewType);

        }catch(JSONException e){

        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {

        final String url = TourConfig.getInstance().GetEnvURL("index_VtmImTourGroupUpdateMessageViewTime");
        CtripHTTPClient client = CtripHTTPClient.getNewClient();
        client.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failure or timeout reports false with no data. This is the only path on which
                // the callback is invoked.
                if(callBack!=null){
                    callBack.CallbackFunction(false,null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and decoded as UTF-8, but the resulting string is not used.
                ResponseBody responseBody = response.body();
                byte[] bodyByteArray = responseBody.bytes();
                String bodyString = new String(bodyByteArray, "utf-8");

            }
        }, 1000 * 20);


    }
}
