/*
 * Fetches weather for the district id from MultiDestinationUtils with an asynchronous GET to the
 * URL configured under "local_home_weather". The first entry of the reply's "Result" array is
 * delivered as a HomeWeatherInfo to a CallBackObject. send issues the request with a 20000 timeout
 * and stores the client and tag, parseResponseData turns the text into the object, and
 * cancelSender cancels the stored request on a new thread.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.HomeWeatherInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.io.IOException;
import java.util.HashMap;

public class WeatherSender extends BaseSend {
    private final static String TAG = "hsq";
    private String mRetTag = "";
    private Context context;
    private CtripHTTPClient mHttpClient;

    public WeatherSender(Context context) {
        this.context = context;
    }

    /**
     * Only element 0 is used, so for {"Result":[a,b]} only a is mapped; a missing "Result", an
     * empty array or non-JSON text throws inside the try, and the method returns null.
     */
    private HomeWeatherInfo parseResponseData(String data) {
        HomeWeatherInfo homeWeatherInfo = new HomeWeatherInfo();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("Result");
            Object result = jsonArray.get(0);
            homeWeatherInfo = JSON.parseObject(result.toString(), HomeWeatherInfo.class);
        } catch (Exception e) {
            homeWeatherInfo = null;
            DdtLogUtil.e("WeatherSender parseResponseData()中，解析失败---->"+e.toString());
        }
        return homeWeatherInfo;
    }

    @SuppressWarnings("deprecation")
    public void send(final CallBackObject callBack) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("local_home_weather");
        mHttpClient = CtripHTTPClient.getNewClient();
        HashMap<String, String> requestParams = new HashMap<>();
        // The district id goes in the parameter map under "districtid", the only parameter sent.
        requestParams.put("districtid", MultiDestinationUtils.getDistrictId(context));
        DdtLogUtil.e("请求url：" + baseURL);
        mRetTag = mHttpClient.asyncGetWithTimeout(baseURL, requestParams, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (null != callBack) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(Response response) throws IOException {
                // Reading the body is outside the try, so an IOException here ends onResponse with
                // no callback.
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String data = new String(bytes, "utf-8");
                DdtLogUtil.e("天气请求返回的数据：" + data);
                try {
                    HomeWeatherInfo homeWeatherInfo = parseResponseData(data);
                    // When parsing yields null the callback reports failure with no data.
                    if (null != callBack) {
                        callBack.CallbackFunction(null != homeWeatherInfo, homeWeatherInfo);
                    }
                } catch (Exception e) {
                    if (null != callBack) {
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    /**
     * Does nothing until send has stored a tag; the cancel runs on a new thread, so this method
     * does not wait for it.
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
