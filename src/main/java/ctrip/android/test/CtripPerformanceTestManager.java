/*
 * Singleton that posts performance reports as JSON to the system-test service. sendPerformanceData
 * picks a base path from the build type and stored environment, and adds a request head built by
 * CtripHTTPClient. It then posts asynchronously to the "raw-data" endpoint, and only logs the
 * response or the failure.
 */
package ctrip.android.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripPerformanceTestManager {

    private static CtripPerformanceTestManager performanceManager;

    /**
     * Lazy creation with a second null check inside the class lock, so concurrent first calls
     * still produce one manager.
     */
    public static CtripPerformanceTestManager getInstance () {
        if (performanceManager == null) {
            synchronized (CtripPerformanceTestManager.class) {
                if (performanceManager == null ) {
                    performanceManager = new CtripPerformanceTestManager();
                }
            }
        }
        return performanceManager;
    }

    /**
     * Posts the object's string form without waiting, so callers see neither the result nor any
     * error. A null object sends nothing. The head is written into the caller's own object, which
     * therefore gains a "head" key.
     */
    public void sendPerformanceData ( JSONObject jsonObject ) {
        String path = "";
        // In a test build, the stored envType, UAT when unset, selects the path. A value other
        // than FAT or UAT leaves the path empty, so the request goes to "raw-data" alone.
        if(CtripConfig.isTestEnv()){
            SharedPreferences sp = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String mEnv = sp.getString("envType","UAT");
            if(mEnv.equals("FAT")){
                path = "http://203.0.113.10:5388/portal/service/system-test/";
            } else if (mEnv.equals("UAT")){
                path = "http://203.0.113.10:5388/portal/service/system-test/";
            }
        } else {
            path = "http://203.0.113.10:5388/portal/service/system-test/";

        }
        String method = "raw-data";
        if (jsonObject != null ) {
            try {
                // If this put throws, the trace is printed and the post still goes out without a
                // head.
                jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CtripHTTPClient client = CtripHTTPClient.getNewClient();
            client.asyncPost(path + method, jsonObject.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    LogUtil.d("buge_test" + request);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    LogUtil.d( "buge_test" +  response);
                }
            });
        }
    }

    X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            throw new CertificateException("Client certificate is not trusted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            throw new CertificateException("Server certificate is not trusted");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

}
