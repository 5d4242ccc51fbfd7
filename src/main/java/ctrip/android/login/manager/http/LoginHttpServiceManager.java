/*
 * Sends a third-party authentication request and records its outcome. thirdPartAuthenticate builds
 * a ThirdPartAuthenticateHttpRequest, whose constructor collects device info pairs, the cached
 * OpenID and an access code into a Key/Value context list, and hands it to SOAHTTPHelper with a
 * callback. On a zero returnCode the callback writes uid, result, accessToken and openID into the
 * shared OtherThirdAccountCacheBean singleton before reporting success. Any other code, or a
 * transport failure, reports failure without touching the cache. Because the request reads openID
 * from that same singleton, each later request sends whatever the last success stored.
 */
package ctrip.android.login.manager.http;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description:登陆http请求管理器
 */

public class LoginHttpServiceManager {

    public interface LoginHttpServiceCallback {
        /**
         * ok is true only for a zero returnCode. response is null when the transport itself
         * failed.
         */
        void finish(boolean ok, BaseHTTPResponse response);
    }

    private static class ThirdPartAuthenticateHttpRequest extends BaseHTTPRequest {
        public ThirdPartAuthenticateHttpRequest(String thirdType, String requestToken) {
            this.requestToken = requestToken;
            this.thirdType = thirdType;
            // Device pairs are added first, then the OpenID entry, then the access code entry, so
            // the context list keeps that order.
            context.addAll(getDeviceMap());
            Map<String, String> chanelMap = new HashMap<>();
            chanelMap.put("Key", "OpenID");
            // Read from the cache singleton when the request is built, so before any successful
            // authentication this may hold a null value.
            chanelMap.put("Value", OtherThirdAccountCacheBean.getInstance().openID);
            context.add(chanelMap);
            Map<String, String> accessmap = new HashMap<>();
            accessmap.put("Key", "accesscode");
            accessmap.put("Value", "YOUR_ACCESS_CODE");
            context.add(accessmap);
            tokenType = "AuthCode";
            setHttps(true);// 采用https方式
            // The timeout is in milliseconds: 15000 ms is 15 seconds.
            setTimeout(15000);//15 seconds
        }

        private String requestToken;
        private String tokenType;
        private String thirdType;
        private List<Map<String, String>> context = new ArrayList<>();

        @Override
        public String getPath() {
            return "10209/json/ThirdPartAuthenticate";
        }
    }

    public static class ThirdPartAuthenticateHttpResponse extends BaseHTTPResponse {
        public String uID;
        public String message;
        public long returnCode;
        public String accessToken;
        public JSONArray extension;
        public String openID;
    }


    /**
     * Collects each device info pair as its own Key/Value map.
     */
    private static List<Map<String, String>> getDeviceMap() {
        // Pairs with an empty key or an empty value are never added. If no pair qualifies, the
        // returned list is empty, not null.
        List<Map<String, String>> deviceInfo = new ArrayList<>();
        // getDeviceInfo() is called once here for the key iterator and again for each key when its
        // value is read.
        for (Iterator<?> it = DeviceInfoUtil.getDeviceInfo().keys(); it
                .hasNext(); ) {
            String key = it.next().toString();
            if (!StringUtil.emptyOrNull(key)) {
                String value = DeviceInfoUtil.getDeviceInfo().optString(key);
                if (!StringUtil.emptyOrNull(value)) {
                    Map<String, String> pair = new HashMap<>();
                    pair.put("Key", key);
                    pair.put("Value", value);
                    deviceInfo.add(pair);
                }
            }
        }

        return deviceInfo;
    }

    public static void thirdPartAuthenticate(String thirdType, String RequestToken,
                                             final LoginHttpServiceCallback loginCallBack) {
        ThirdPartAuthenticateHttpRequest request = new ThirdPartAuthenticateHttpRequest(thirdType, RequestToken);
        SOAHTTPHelper.getInstance().sendRequest(request, ThirdPartAuthenticateHttpResponse.class, new SOAHTTPHelper.HttpCallback<ThirdPartAuthenticateHttpResponse>() {
            @Override
            public void onSuccess(ThirdPartAuthenticateHttpResponse response) {
                //先判断是否成功
                if (response.returnCode != 0) {
                    if (loginCallBack != null)
                        loginCallBack.finish(false, response);
                } else {
                    OtherThirdAccountCacheBean cacheBean = OtherThirdAccountCacheBean.getInstance();
                    cacheBean.uid = response.uID;
                    // result becomes 1 when uID is empty or null and 0 otherwise. For example, uID
                    // "" with returnCode 0 gives result 1 while success is still reported.
                    if (StringUtil.emptyOrNull(response.uID)) {
                        cacheBean.result = 1;
                    } else
                        cacheBean.result = 0;
                    cacheBean.accessToken = response.accessToken;
                    cacheBean.openID = response.openID;
                    if (loginCallBack != null)
                        loginCallBack.finish(true, response);
                }
            }

            @Override
            public void onFailed(BaseHTTPRequest requst, Exception exception) {
                if (loginCallBack != null)
                    loginCallBack.finish(false, null);
            }
        });
    }


}
