/*
 * Shows a web page in a WebView and lets the page's JavaScript call back into the app. start opens
 * it for a result, passing the title, URL and title-bar flag as extras. onCreate reads those
 * extras, configures JavaScript, DOM storage, caching and cookies, and loads the URL. The page can
 * call back() to close the screen and sendLocation() to publish a location to event bus
 * subscribers on the UI thread.
 */
package ctrip.android.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.ActivityResultCodes;
import ctrip.android.imkit.viewmodel.IMLocationParams;
import ctrip.android.imkit.viewmodel.events.SendLocationParamsEvent;
import ctrip.android.imlib.utils.JsonUtils;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

public class IMH5Activity extends BaseActivity {

    public static final String URL_EXTRA = "url_extra";
    public static final String TITLE_EXTRA = "title_extra";
    public static final String NEED_TITLE_EXTRA = "need_title_extra";
    public static final String SEND_LOCATION_EXTRA = "send_location_extra";

    private String title;
    private String url;
    /**
     * Defaults to true, so the title bar shows when this extra or all extras are absent.
     */
    private boolean needTitle = true;
    protected WebView webView;
    protected ProgressBar loadingStatusLayout;
    protected View titleLayout;

    /**
     * Started for a result with ActivityResultCodes.H5_CODE, so the caller can tell this screen's
     * result apart in onActivityResult.
     */
    public static void start(BaseActivity activity, String title, String url, boolean needTitle) {
        Intent intent = new Intent(activity, IMH5Activity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(NEED_TITLE_EXTRA, needTitle);
        activity.startActivityForResult(intent, ActivityResultCodes.H5_CODE);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imkit_fragment_h5_layout);
        loadingStatusLayout = (ProgressBar) findViewById(R.id.loading_layout);
        webView = (WebView) findViewById(R.id.webview);
        titleLayout = findViewById(R.id.title_layout);

        // Without extras, title and url stay null and needTitle keeps its default.
        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra(TITLE_EXTRA);
            url = getIntent().getStringExtra(URL_EXTRA);
            needTitle = getIntent().getBooleanExtra(NEED_TITLE_EXTRA, true);
        }

        titleLayout.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        WebSettings webSetting = webView.getSettings();
        // setAllowContentAccess is only called from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSetting.setAllowContentAccess(true);
        }
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // The same private app directory serves as both the web database path and the app cache
        // path.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dbPath);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCacheMaxSize(1050625 * 10);
        webSetting.setAppCachePath(dbPath);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Forwards each JavaScript console message to the debug log, then keeps the default
        // handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                int lineNumber = consoleMessage.lineNumber();// 正在执行的行号
                String sourceId = consoleMessage.sourceId();// JS文件URl
                String content = "日志:" + msg;
                LogUtil.d("----" + content);
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden once a page finishes, and nothing in this activity
                // shows it again on later loads.
                loadingStatusLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel(); // Android默认的处理方式
            }
        });
        // Exposes this activity to page scripts as the global CtripIM; from API 17 on, only
        // methods annotated with @JavascriptInterface are callable, which here are back and
        // sendLocation.
        webView.addJavascriptInterface(this, "CtripIM");
        webView.loadUrl(url);
    }

    /**
     * Script calls arrive on a WebView background thread, so the back navigation is posted to the
     * UI thread.
     */
    @JavascriptInterface
    public void back() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * Expects a JSON string whose location field holds the location data; a missing field gives an
     * empty string from optString. Malformed input is only logged, and no event is posted.
     */
    @JavascriptInterface
    public void sendLocation(String paramsObj) {
        try {
            IMLocationParams imLocationParams = JsonUtils.parse(new JSONObject(paramsObj).optString("location"), IMLocationParams.class);
            EventBusManager.postOnUiThread(new SendLocationParamsEvent(imLocationParams));
        } catch (Exception e) {
            LogUtil.e("error when receive params from H5", e);
        }
    }
}
