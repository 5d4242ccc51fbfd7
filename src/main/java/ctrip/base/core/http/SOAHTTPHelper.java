/*
 * Sends BaseHTTPRequest objects asynchronously through one shared CtripHTTPClient and returns
 * typed responses through HttpCallback. doRequest logs the parameters in test builds, builds the
 * URL, configures the client, and dispatches a GET or POST with the request's fields as
 * parameters. The okhttp callback decodes the body with the request's encoding and parses the JSON
 * into the response class. An SOA Ack of "Failure" becomes SOAACKException. Results and failures
 * are handed to the UI thread unless the code is already on it.
 */
package ctrip.base.core.http;

import android.os.Looper;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.core.util.JsonUtils;
import ctrip.base.core.util.ThreadUtils;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SOAHTTPHelper {

  private static final String HTTPS_PREFIX = "https://";
  private static final String HTTP_PREFIX = "http://";
  private static final String URL_FAT_PREFIX = "m.fat.qa.example/restapi/soa2/";
  private static final String URL_UAT_PREFIX = "m.uat.qa.example/restapi/soa2/";
  private static final String URL_PRO_PREFIX = "m.api.example/restapi/soa2/";
  private static final String URL_PRO_PREFIX_HTTPS = "sec-m.api.example/restapi/soa2/";

  private static SOAHTTPHelper instance;

  /**
   * Created once in the private constructor and shared by all requests, so the changes
   * configClient makes apply to every later send.
   */
  private CtripHTTPClient httpClient;

  X509TrustManager mTrustManager =
      new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {}

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      };

  public static SOAHTTPHelper getInstance() {
    if (instance == null) {
      instance = new SOAHTTPHelper();
    }
    return instance;
  }

  private SOAHTTPHelper() {
    httpClient = CtripHTTPClient.getNewClient();
  }

  public interface HttpCallback<T> {

    void onSuccess(T response);

    void onFailed(BaseHTTPRequest request, Exception e);
  }

  /**
   * Never throws to the caller. A null request, or any exception raised while building or
   * dispatching, is reported through onFailed, and a null request is passed on as is.
   */
  public <T extends BaseHTTPRequest, V extends BaseHTTPResponse> void sendRequest(
      final T request, final Class<V> responseClass, final HttpCallback<V> callback) {
    try {
      if (request != null) {
        doRequest(request, responseClass, callback);
      } else {
        invokeFailedCallback(callback, request, new NullPointerException("request is null!"));
      }
    } catch (Exception e) {
      invokeFailedCallback(callback, request, e);
    }
  }

  private <T extends BaseHTTPRequest, V extends BaseHTTPResponse> void doRequest(
      final T request, final Class<V> responseClass, final HttpCallback<V> callback)
      throws NoSuchAlgorithmException, KeyManagementException {
    CtripHTTPCallback ctripHTTPCallback =
        new CtripHTTPCallback() {

          @Override
          public void onFailure(Request okRequest, IOException e) {
            invokeFailedCallback(callback, request, e);
          }

          @Override
          public void onResponse(Response response) {
            if (callback != null) {
              try {
                // Parse errors, including a body that does not fit responseClass, go to onFailed
                // through the catch below instead of reaching onSuccess.
                final V v = parseResponse(response);
                if (isAckFailed(v)) {
                  invokeFailedCallback(
                      callback, request, new SOAACKException("soa http ACK is failed"));
                } else {
                  invokeSuccessCallback(callback, v);
                }
              } catch (Exception e) {
                invokeFailedCallback(callback, request, e);
              }
            }
          }

          private V parseResponse(Response response) throws IOException {
            // Reads the whole body into memory and decodes it with the request's encoding, which
            // is utf-8 unless a subclass set another.
            String responseStr = new String(response.body().bytes(), request.getEncoding());
            LogUtil.v(
                "SOAHTTPHelper response:"
                    + response.request().urlString()
                    + ", "
                    + responseStr); // 需要限制输出长度
            return JsonUtils.parse(responseStr, responseClass);
          }
        };
    String url = null;
    if (CtripConfig.isTestEnv()) {
      LogUtil.d("Http Request Params : " + JsonUtils.toJson(request.getParams()));
    }
    url = generateUrl(request);
    configClient(request);
    // For MULTIPART_POST only an error is logged; no request is sent and neither callback runs.
    switch (request.getMethod()) {
      case POST:
        httpClient.asyncPost(url, request.getParams(), ctripHTTPCallback, request.getTimeout());
        break;
      case GET:
        httpClient.asyncGet(url, request.getParams(), ctripHTTPCallback, request.getTimeout());
        break;
      case MULTIPART_POST:
        LogUtil.e("multipart post not supported yet!");
        break;
    }
  }

  private String generateUrl(BaseHTTPRequest request) {
    // A nonempty getUrl is used as is, and getPath is ignored. Otherwise the URL is the scheme,
    // then an environment host prefix, then the path. In a test build FAT and UAT pick their own
    // hosts and any other environment uses the production host; a release build always uses
    // production, with the HTTPS host when isHttps is set. For example, a release build with HTTPS
    // off and path "x/y" gives HTTP_PREFIX + URL_PRO_PREFIX + "x/y".
    String totalUrl = request.getUrl();
    if (StringUtil.isEmpty(totalUrl)) {
      StringBuilder urlBuilder = new StringBuilder();
      boolean isHttps = request.isHttps();
      urlBuilder.append(isHttps ? HTTPS_PREFIX : HTTP_PREFIX);
      if (CtripConfig.isTestEnv()) {
        switch (ConfigSettingUtil.getEnvironment()) {
          case FAT:
            urlBuilder.append(URL_FAT_PREFIX);
            break;
          case UAT:
            urlBuilder.append(URL_UAT_PREFIX);
            break;
          default:
            urlBuilder.append(isHttps ? URL_PRO_PREFIX_HTTPS : URL_PRO_PREFIX);
            break;
        }
      } else {
        urlBuilder.append(isHttps ? URL_PRO_PREFIX_HTTPS : URL_PRO_PREFIX);
      }
      urlBuilder.append(request.getPath());
      totalUrl = urlBuilder.toString();
    }
    return totalUrl;
  }

  private void invokeFailedCallback(
      final HttpCallback httpCallback, final BaseHTTPRequest request, final Exception e) {
    if (httpCallback != null) {
      // Off the main thread the call goes to ThreadUtils.runOnUiThread; on the main thread it runs
      // at once. A failure raised synchronously inside sendRequest on the main thread therefore
      // reaches onFailed before sendRequest returns.
      if (Looper.myLooper() != Looper.getMainLooper()) {
        ThreadUtils.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                httpCallback.onFailed(request, e);
              }
            });
      } else {
        httpCallback.onFailed(request, e);
      }
    }
  }

  private void invokeSuccessCallback(final HttpCallback httpCallback, final Object response) {
    if (httpCallback != null) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        ThreadUtils.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                httpCallback.onSuccess(response);
              }
            });
      } else {
        httpCallback.onSuccess(response);
      }
    }
  }

  private void configClient(BaseHTTPRequest baseHTTPRequest)
      throws KeyManagementException, NoSuchAlgorithmException {
    // Plain HTTP requests clear the shared client's SSL socket factory. For HTTPS in a release
    // build, this method changes nothing.
    if (!baseHTTPRequest.isHttps()) {
      httpClient.getOkHttpClient().setSslSocketFactory(null);
    } else {
      if (CtripConfig.isTestEnv()) {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {mTrustManager}, null);
        httpClient.getOkHttpClient().setSslSocketFactory(sslContext.getSocketFactory());
        httpClient
            .getOkHttpClient()
            .setHostnameVerifier(
                new HostnameVerifier() {
                  @Override
                  public boolean verify(String hostname, SSLSession session) {
                    return true;
                  }
                });
      }
    }
  }

  private boolean isAckFailed(BaseHTTPResponse response) {
    // Only responses with a ResponseStatus are treated as SOA. A missing status, or any Ack other
    // than exactly "Failure", counts as success. A null parse result throws here and reaches
    // onFailed through the caller's catch.
    if (response.ResponseStatus != null) {
      // 有ResponseStatus字段表示Soa请求接口
      return StringUtil.equals(response.ResponseStatus.Ack, "Failure");
    }
    return false;
  }
}
