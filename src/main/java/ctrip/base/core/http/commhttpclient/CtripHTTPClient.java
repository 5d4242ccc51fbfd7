package ctrip.base.core.http.commhttpclient;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

/**
 * The app's HTTP client over OkHttp 2. Requests are sent asynchronously; each returns a tag that
 * cancelRequest takes. JSON bodies carry the common request head built by buildRequestHead.
 */
public class CtripHTTPClient {
    private static final String TAG = "CtripHTTPClient";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** Tags of requests cancelled by the caller: their callbacks are dropped. */
    private static final Set<String> CANCELLED = Collections.synchronizedSet(new HashSet<String>());

    private final OkHttpClient okHttpClient;

    private CtripHTTPClient() {
        okHttpClient = BASE_CLIENT.clone();
        okHttpClient.setConnectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        if (CtripConfig.isTestEnv()) {
            trustTestServers(okHttpClient);
        }
    }

    /** Test builds talk to test servers whatever their certificates, as SOAHTTPHelper does (also the chat SDK's client). */
    public static void trustTestServers(OkHttpClient client) {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, null);
            client.setSslSocketFactory(sslContext.getSocketFactory());
            client.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "trustTestServers", e);
        }
    }

    public static CtripHTTPClient getNewClient() {
        return new CtripHTTPClient();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * The common request head: syscode, lang, auth, cid, ctok, cver, sid and extension. A given
     * auth ticket replaces the logged-in user's one.
     */
    public static JSONObject buildRequestHead(String authTicket) {
        JSONObject head = new JSONObject();
        try {
            head.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            head.put("lang", "01");
            head.put("auth", authTicket != null ? authTicket : CtripLoginManager.getLoginSessionForKey("auth_ticket"));
            head.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            head.put("ctok", BusinessController.getAttribute(CacheKeyEnum.token));
            head.put("cver", BusinessCommonParameter.VERSION);
            head.put("sid", BusinessCommonParameter.SOURCEID);
            head.put("extension", new JSONArray());
        } catch (JSONException e) {
            LogUtil.e(TAG, "buildRequestHead", e);
        }
        return head;
    }

    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(String authTicket) {
        return JSON.parseObject(buildRequestHead(authTicket).toString());
    }

    public String asyncPost(String url, String body, CtripHTTPCallback callback) {
        return asyncPostWithTimeout(url, body, callback, DEFAULT_TIMEOUT);
    }

    public String asyncPost(String url, Map<String, ?> params, CtripHTTPCallback callback, int timeout) {
        return asyncPostWithTimeout(url, params == null ? "{}" : JSON.toJSONString(params), callback, timeout);
    }

    public String asyncPostWithTimeout(String url, String body, CtripHTTPCallback callback, int timeout) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, body == null ? "" : body));
        return enqueue(builder, callback, timeout);
    }

    public String asyncGet(String url, Map<String, ?> params, CtripHTTPCallback callback, int timeout) {
        return asyncGetWithTimeout(url, params, callback, timeout);
    }

    public String asyncGetWithTimeout(String url, Map<String, ?> params, CtripHTTPCallback callback, int timeout) {
        Request.Builder builder = new Request.Builder().url(appendQuery(url, params)).get();
        return enqueue(builder, callback, timeout);
    }

    /** Sends on the calling thread and returns the response, or null when the request failed. */
    public com.squareup.okhttp.Response syncPostWithTimeout(String url, String body, int timeout) {
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON_TYPE, body == null ? "" : body)).build();
            return clientWithTimeout(timeout).newCall(request).execute();
        } catch (Exception e) {
            LogUtil.e(TAG, "syncPost " + url, e);
            return null;
        }
    }

    public void cancelRequest(String tag) {
        if (tag != null) {
            CANCELLED.add(tag);
            okHttpClient.cancel(tag);
        }
    }

    private String enqueue(Request.Builder builder, CtripHTTPCallback callback, int timeout) {
        String tag = "http_" + SEQUENCE.incrementAndGet() + "_" + System.currentTimeMillis();
        Request request = builder.tag(tag).build();
        LogUtil.d(TAG, request.method() + " " + request.urlString());
        Call call = clientWithTimeout(timeout).newCall(request);
        final String callTag = tag;
        final CtripHTTPCallback target = callback;
        call.enqueue(new CtripHTTPCallback() {
            @Override
            public void onFailure(Request r, java.io.IOException e) {
                if (CANCELLED.remove(callTag)) {
                    return;
                }
                LogUtil.e(TAG, "request failed " + r.urlString() + ": " + e);
                if (target != null) {
                    try {
                        target.onFailure(r, e);
                    } catch (RuntimeException callbackError) {
                        LogUtil.e(TAG, "failure callback of " + r.urlString() + " threw", callbackError);
                    }
                }
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws java.io.IOException {
                if (CANCELLED.remove(callTag) || target == null) {
                    response.body().close();
                    return;
                }
                try {
                    target.onResponse(response);
                } catch (RuntimeException callbackError) {
                    // A callback bug must not kill the HTTP worker thread (and with it the app).
                    LogUtil.e(TAG, "response callback of " + response.request().urlString() + " threw", callbackError);
                }
            }
        });
        return tag;
    }

    private OkHttpClient clientWithTimeout(int timeout) {
        if (timeout <= 0) {
            return okHttpClient;
        }
        OkHttpClient c = okHttpClient.clone();
        c.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        c.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        c.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        return c;
    }

    private static String appendQuery(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }
}
