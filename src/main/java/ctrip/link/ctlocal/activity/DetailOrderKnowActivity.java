/*
 * Screen that shows booking notes for the current product. onCreate loads the layout and icon
 * font, reads the cached coordinates, then wires the back button and starts the request. The
 * request goes through DetailOrderKnowSender with those coordinates and StaticData's product id.
 * Its callback moves to the UI thread and inflates one row per returned item: a title plus a
 * WebView rendering the item's HTML description. The sender is cancelled before a new request and
 * in onDestroy, and setWebView holds a separate full WebView setup for a MyWebView.
 */
package ctrip.link.ctlocal.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.component.MyWebView;
import ctrip.link.ctlocal.info.DetailOrderKnowInfo;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.DetailOrderKnowSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailOrderKnowActivity extends DdtBaseActivity {
    public static final String TAG = "dev";
    /**
     * Hides the inherited mContext; both end up pointing at this activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DetailOrderKnowInfo> orderKnowInfos = new ArrayList<>();
    private MyWebView homeWebView;
    private String url = "https://www.baidu.com/index.php";
    private String h5UserSign = "_ctrip_local_wireless_android_";
    private DetailOrderKnowSender detailOrderKnowSender;
    private Typeface mTypeface;
    /**
     * Fallback values, kept when reading the cached ones throws.
     */
    private double mLatitude = 31.221875D;
    private double mLongitude = 121.351682D;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detali_order_know);
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        try {
            // Each stored object is cast and unboxed. A null or non-Double value throws and is
            // caught below. If only the second read fails, latitude holds the cached value and
            // longitude keeps its default.
            mLatitude = (Double)SAVE.readObjectFromFile(mContext, "LOCATE_LAT");
            mLongitude = (Double)SAVE.readObjectFromFile(mContext, "LOCATE_LON");
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("DetailOrderKnowActivity中从缓存取经纬度异常");
        }

        // Runs after the coordinates are settled, because initIndex starts the request that sends
        // them.
        initIndex();
    }

    private void initIndex() {
        LinearLayout order_know_back_btn_ll = (LinearLayout) findViewById(R.id.order_know_back_btn_ll);
        order_know_back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView back_btn_tv = (TextView) findViewById(R.id.back_btn_tv);
        setIconfont(back_btn_tv);
        requestOrderKnowData();
    }

    private void requestOrderKnowData() {
        // Cancels any earlier request, so only the newest one is left running.
        if (detailOrderKnowSender != null) {
            detailOrderKnowSender.cancelSender();
        }
        detailOrderKnowSender = new DetailOrderKnowSender(mContext, mLatitude, mLongitude, StaticData.getProductId());
        detailOrderKnowSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean status, final Object data) {
                // View changes are posted through runOnUiThread so they run on the main thread,
                // whichever thread delivers the callback.
                if (status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unchecked cast to a list of DetailOrderKnowInfo. A null or empty
                            // list returns before removeAllViews, so rows from an earlier response
                            // stay on screen.
                            orderKnowInfos = (ArrayList<DetailOrderKnowInfo>) data;
                            if (orderKnowInfos == null) {
                                return;
                            }
                            int size = orderKnowInfos.size();
                            if (size <= 0) {
                                return;
                            }
                            LinearLayout order_know_content_ll = (LinearLayout) findViewById(R.id.order_know_content_ll);
                            // Clears earlier rows so that a repeated response replaces the rows
                            // instead of appending to them.
                            order_know_content_ll.removeAllViews();
                            for (int i = 0; i < size; i++) {
                                View view = mInflater.inflate(R.layout.detail_order_know_item, null);
                                TextView order_native_tv = (TextView) view.findViewById(R.id.order_native_tv);
                                WebView web_view = (WebView) view.findViewById(R.id.web_view);
                                DetailOrderKnowInfo info = orderKnowInfos.get(i);
                                // A null item still gets its blank row added below. An empty title
                                // or description leaves that part of the row as inflated.
                                if (info != null) {
                                    if (!TextUtils.isEmpty(info.getTitle())) {
                                        order_native_tv.setText(info.getTitle());
                                    }
                                    if (!TextUtils.isEmpty(info.getDesc())) {
                                        // SINGLE_COLUMN layout with overview mode fits the HTML to
                                        // the row width. The markup is loaded inline with an
                                        // about:blank base, so relative URLs in it resolve against
                                        // about:blank.
                                        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                        web_view.getSettings().setLoadWithOverviewMode(true);
                                        web_view.loadDataWithBaseURL ("about:blank", info.getDesc(), "text/html", "utf-8", null);
                                    }
                                }
                                order_know_content_ll.addView(view);
                            }
                        }
                    });
                } else {
                    DdtLogUtil.e("requestOrderKnowData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }


    /**
     * Configures a MyWebView and loads url. A null view or empty url returns before any setting
     * changes.
     */
    private void setWebView(MyWebView webView, String url) {
        if (webView == null)
            return;
        if (TextUtils.isEmpty(url))
            return;

        DdtLogUtil.e("url : " + url);

        WebSettings set = webView.getSettings();

        if (Build.VERSION.SDK_INT >= 16) {//解决js url 跨域问题
            Log.e("devuser", "==============yuyuyu");
            webView.enablecrossdomain41();
            set.setAllowUniversalAccessFromFileURLs(false);
            set.setAllowFileAccessFromFileURLs(false);
        } else {
            webView.enablecrossdomain();
        }

        set.setJavaScriptEnabled(true);
        set.setBlockNetworkImage(false);
        set.setJavaScriptCanOpenWindowsAutomatically(true);//允许webview在单独的window中打开windowOpen事件
        set.setDomStorageEnabled(true);// 设置 dom storage 可用
        // Mixed-content mode exists from API 21, hence the > 20 check; this value lets HTTP
        // resources load inside HTTPS pages.
        if (Build.VERSION.SDK_INT > 20) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        set.setAllowContentAccess(true);// 默认是true
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // Default agent A becomes A + _ctrip_local_wireless_android_ + the app's version name, so
        // pages can tell this app's WebView apart.
        String userAgentNew = defaultUserAgent + h5UserSign + AndroidUtil.getStringVersionName(this);
        set.setUserAgentString(userAgentNew);// 设置自定义的 UserAgent
        // Online, normal HTTP caching applies. Offline, the cache is preferred and the network is
        // the fallback.
        if (AndroidUtil.isNetworkAvailable(this)) {// 设置缓存模式
            set.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        set.setAllowFileAccess(false);// 不允许访问文件
        set.setSavePassword(false);// 不保存密码
        // 移除系统默认注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Offline, nothing is loaded at all, even though the cache mode above was set to prefer
        // cached pages.
        if (AndroidUtil.isNetworkAvailable(this)) {//有网络链接的时候加载链接的方式
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // These headers are sent with the page request itself.
            extraHeaders.put("Access-Control-Allow-Origin", "*");
            extraHeaders.put("Access-Control-Allow-Headers", "Content-Type");
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Uses the icon font loaded in onCreate, so it has to run after mTypeface is set.
     */
    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request and empties and drops the list when the screen is destroyed.
        if (detailOrderKnowSender != null) {
            detailOrderKnowSender.cancelSender();
            detailOrderKnowSender = null;
        }
        if (orderKnowInfos != null) {
            orderKnowInfos.clear();
        }
        orderKnowInfos = null;
    }
}
