/*
 * Asks a server, by IM code and optional product id, for a processor to take a manual request, and
 * hands the outcome to a CallBackObject. send builds the JSON body, posts it asynchronously to the
 * URL configured under "local_im_code" and stores the client and returned tag. The response
 * callback reads nested "Data" and "OutServiceInfo" objects to choose the result. cancelSender
 * uses the client and tag stored by the latest send.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports through CallBackObject as (true, ProcessorUID), (false, Tips) or (false, null) on
 * transport failure or an unreadable response.
 */
public class RequestImSender extends BaseSend {
    private Context mContext;
    private String mRetTag = "";
    private final static String TAG = "hsq";
    private int platformId = 2;
    private String version = "1";
    private String IMCode = "";
    private ArrayList<String> RequestTypeList = new ArrayList<>();
    /**
     * Zero means no product: buildRequest leaves the "productId" key out, as it does for every
     * instance made with the two-argument constructor.
     */
    private long productId = 0;
    private CtripHTTPClient mHttpClient;

    public RequestImSender(Context context, String IMCode) {
        mContext = context;
        this.IMCode = IMCode;
    }

    public RequestImSender(Context context, String IMCode, long productId) {
        mContext = context;
        this.IMCode = IMCode;
        this.productId = productId;
    }

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            // This call runs before any put, so if it throws the catch returns "{}"; otherwise the
            // app's version name replaces the default "1".
            version = AndroidUtil.getStringVersionName(mContext);
            // buildRequest may run more than once per send; keep a single entry
            RequestTypeList.clear();
            RequestTypeList.add("Manual");
            request.put("platformId", platformId);
            request.put("version", version);
            request.put("IMCode", IMCode);
            request.put("RequestTypeList", RequestTypeList);
            if (productId != 0) {
                request.put("productId", productId);
            }
            request.put("head", CtripHTTPClient.buildRequestHead(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    public void send(final CallBackObject callBack) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("local_im_code");
        DdtLogUtil.e("IMCode buildRequest：" + buildRequest());
        DdtLogUtil.e("IMCode 请求url：" + baseURL);
        mHttpClient = CtripHTTPClient.getNewClient();
        // Keeping the returned tag lets cancelSender find this request; a second send overwrites
        // both client and tag, so only the latest request can be cancelled.
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (null != callBack) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String data = new String(bytes, "utf-8");
                DdtLogUtil.e("IMCode 请求返回的数据：" + data);
                try {
                    // getString returns a nested object's JSON text too, so re-parsing works
                    // whether "Data" arrives as an object or as a string holding one.
                    JSONObject jsonObject = new JSONObject(data);
                    String Data = jsonObject.getString("Data");
                    JSONObject jsonObject1 = new JSONObject(Data);
                    String ProcessorUID = jsonObject1.getString("ProcessorUID");

                    // A JSON null comes back from getString as the text "null", so that value
                    // counts as no processor, just like an empty string.
                    if (TextUtils.isEmpty(ProcessorUID) || ProcessorUID.equals("null")) {
                        String OutServiceInfo = jsonObject1.getString("OutServiceInfo");
                        JSONObject jsonObject2 = new JSONObject(OutServiceInfo);
                        String Tips = jsonObject2.getString("Tips");
                        // With empty Tips the caller still gets (false, Tips).
                        if (!TextUtils.isEmpty(Tips)) {
                            if (null != callBack) {
                                callBack.CallbackFunction(false, Tips);
                            }
                        } else if (null != callBack) {
                            callBack.CallbackFunction(false, Tips);
                        }
                    } else {
                        if (null != callBack) {
                            callBack.CallbackFunction(true, ProcessorUID);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != callBack) {
                        callBack.CallbackFunction(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    /**
     * Nothing happens before send has stored a tag, since mRetTag starts empty; the cancel runs on
     * a new thread, so this method returns without waiting for it.
     */
    public void cancelSender() {
        if (null != mHttpClient && !TextUtils.isEmpty(mRetTag)) {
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
