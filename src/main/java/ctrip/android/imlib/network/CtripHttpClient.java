package ctrip.android.imlib.network;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.CtripConfig;

/**
 * HTTP client of the chat SDK (okhttp 2): JSON posts with the SOA request head, gets, chunk
 * uploads and downloads. Asynchronous calls are tagged so they can be cancelled.
 */
public class CtripHttpClient {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MULTIPART_DATA_AUDIO = MediaType.parse("audio/aac");

    private static OkHttpClient client = newClient(15000, 15000, 15000);

    private static OkHttpClient newClient(int connect, int read, int write) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(connect, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(read, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(write, TimeUnit.MILLISECONDS);
        if (CtripConfig.isTestEnv()) {
            CtripHTTPClient.trustTestServers(okHttpClient);
        }
        return okHttpClient;
    }

    /** Timeouts in milliseconds. */
    public static void setTimeout(int connect, int read, int write) {
        client = newClient(connect, read, write);
    }

    /** The SOA request head built from the chat login. */
    public static JSONObject buildRequestHead() {
        return buildRequestHead(null);
    }

    public static JSONObject buildRequestHead(Map<String, String> extension) {
        JSONObject head = new JSONObject();
        try {
            CTLoginInfo info = CommonUtil.getCTLoginInfo();
            if (info != null) {
                head.put("cid", info.getCid());
                head.put("ctok", info.getCtok());
                head.put("cver", info.getCver());
                head.put("lang", info.getLang());
                head.put("sid", info.getSid());
                head.put("syscode", info.getSyscode());
                head.put("auth", info.getAuth());
                head.put("sauth", info.getSauth());
            }
            JSONArray ext = new JSONArray();
            if (info != null && info.getUserID() != null) {
                ext.put(new JSONObject().put("name", "uid").put("value", info.getUserID()));
            }
            if (extension != null) {
                for (Map.Entry<String, String> entry : extension.entrySet()) {
                    ext.put(new JSONObject().put("name", entry.getKey()).put("value", entry.getValue()));
                }
            }
            head.put("extension", ext);
        } catch (Exception e) {
            LogUtils.e("buildRequestHead error: " + e.getMessage());
        }
        return head;
    }

    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(Map<String, String> extension) {
        return com.alibaba.fastjson.JSONObject.parseObject(buildRequestHead(extension).toString());
    }

    public static JSONObject mapToJsonObject(HashMap<String, Object> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /** Posts JSON; returns the tag that {@link #cancelRequest(String)} takes. */
    public static String asyncPostJson(String url, String json, CtripHTTPCallback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "{}" : json)).tag(newTag()).build();
        return enqueue(request, callback);
    }

    public static String asyncGet(String url, Map<String, String> headers, CtripHTTPCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).get().tag(newTag());
        addHeaders(builder, headers);
        return enqueue(builder.build(), callback);
    }

    /** Posts byteCount bytes of content from offset (one upload chunk); timeout in milliseconds. */
    public static String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int offset, int byteCount,
                                                   HashMap<String, String> headers, CtripHTTPCallback callback, int timeout) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(mediaType, content, offset, byteCount)).tag(newTag());
        addHeaders(builder, headers);
        OkHttpClient timed = client.clone();
        timed.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        timed.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        return enqueue(timed, builder.build(), callback);
    }

    public static String excuteDownload(String url, CtripHTTPCallback callback) {
        return asyncGet(url, null, callback);
    }

    /** Blocking post; null when the request fails. */
    public static Response syncPostJsonWithTimeout(String url, String json, int timeoutMillis) {
        OkHttpClient timed = client.clone();
        timed.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        timed.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        timed.setWriteTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "{}" : json)).build();
        try {
            return timed.newCall(request).execute();
        } catch (IOException e) {
            LogUtils.e("syncPostJsonWithTimeout " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    public static void cancelRequest(String tag) {
        if (tag != null) {
            client.cancel(tag);
        }
    }

    private static String newTag() {
        return UUID.randomUUID().toString();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static String enqueue(Request request, CtripHTTPCallback callback) {
        return enqueue(client, request, callback);
    }

    private static String enqueue(OkHttpClient okHttpClient, Request request, final CtripHTTPCallback callback) {
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
        return (String) request.tag();
    }
}
