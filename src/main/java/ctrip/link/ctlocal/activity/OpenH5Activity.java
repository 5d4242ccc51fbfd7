/*
 * Hosts a web page in a MyWebView and links its script to native features. Startup reads a URL
 * from the launching intent, writes session cookies for recognised hosts, configures the view and
 * loads the page. MyWebViewClient then answers named calls from page script, covering login state,
 * client ID, sharing, logging, opening other screens and picking a contact. Two of these finish
 * later in onActivityResult: a contact pick is answered through the stored contactCallback, and a
 * file choice through uploadMessage or mUploadMessage. The loadFailed flag is shared between the
 * error callback and the reload button, and it decides whether the failure panel or the page is
 * shown.
 */
package ctrip.link.ctlocal.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.clientinfo.CTClientIDManager;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.component.MyWebView;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.ShareUtil;
import ctrip.link.ctlocal.util.StaticData;
import ctrip.link.ctlocal.util.StringUtil;
import ctrip.link.ctlocal.webclient.WVJBWebViewClient;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenH5Activity extends DdtBaseActivity {

    public static final String TAG = "hsq";
    private DdtBaseActivity mContext;
    private Typeface mTypeface;
    private MyWebView myWebView;
    /**
     * Page address taken from the intent's "url" extra; when it is null or empty, initIndex loads
     * nothing.
     */
    private String url = "";
    private MyWebViewClient myWebViewClient;
    private LinearLayout load_fail_whole_ll;
    /**
     * Set to true by onReceivedError and cleared by the reload button, so the delayed check after
     * a reload can tell whether that reload failed.
     */
    private boolean loadFailed;

    /**
     * Request code for the older openFileChooser path, whose result goes to mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 23;
    /**
     * Request code for onShowFileChooser on API 21 and above, whose result goes to uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 101 ;
    /**
     * Pending file-chooser callback for API 21 and above; it is held until onActivityResult
     * answers it and is then reset to null.
     */
    public ValueCallback<Uri[]> uploadMessage;



    private H5UtilPlugin h5UtilPlugin;
    /**
     * Filled from the most recent contact pick in onActivityResult and reused to build the JSON
     * reply.
     */
    private String username = "", phonenumber = "" ,email = "" ;
    /**
     * Bridge callback saved by the callAddressBook handler and answered only after the contact
     * picker returns with request code 10.
     */
    private WVJBWebViewClient.WVJBResponseCallback contactCallback ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_h5_test_activity);
        mContext = this;
        // The icon font must be loaded before initIndex, because initView applies mTypeface to the
        // refresh icon.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        initIndex();
    }

    private void initIndex() {
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        if (!TextUtils.isEmpty(url)) {
            // Cookies are written before setWebView so that the first loadUrl request already
            // carries them.
            setCookie(myWebView, url);
            setWebView(mContext, myWebView, url);

        }

    }

    private void initView() {
        myWebView = (MyWebView) findViewById(R.id.web_view);

        load_fail_whole_ll = (LinearLayout) findViewById(R.id.load_fail_whole_ll);
        load_fail_whole_ll.setVisibility(View.GONE);

        TextView refesh_tv = (TextView) findViewById(R.id.refesh_tv);
        setIconfont(refesh_tv);

        /* 刷新按钮 */
        LinearLayout reload_in_ll = (LinearLayout) findViewById(R.id.reload_in_ll);

        // Offline, the click keeps the failure panel up and shows a toast. Online, it clears
        // loadFailed and reloads, then checks again after 500 ms. The page is shown at that point
        // only if onReceivedError has not set loadFailed again in the meantime.
        reload_in_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AndroidUtil.isNetworkAvailable(mContext)) {
                    loadFailed = false;
                    myWebView.reload();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!loadFailed) {
                                load_fail_whole_ll.setVisibility(View.GONE);
                                myWebView.setVisibility(View.VISIBLE);
                            }

                        }
                    }, 500);

                } else {
                    load_fail_whole_ll.setVisibility(View.VISIBLE);
                    myWebView.setVisibility(View.GONE);
                    AndroidUtil.showToast(mContext, "网络不给力，请重试~");
                }
            }
        });

    }

    /**
     * 设置字体图标
     */
    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

    /**
     * 模拟setCookie
     */
    private void setCookie(MyWebView webview, String urlString) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();

            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above, third-party cookies are off by default per WebView and must
                // be enabled on this view explicitly.
                cookieManager.setAcceptThirdPartyCookies(webview, true);
            }
            cookieManager.setAcceptCookie(true);

            URI uri = new URI(urlString);

            String domain = "";
            String urlHost = uri.getHost().toLowerCase();
            // The first matching suffix decides the Domain attribute. Because that attribute
            // begins with a dot, the cookie also covers every subdomain of the suffix.
            if (isHostInDomain(urlHost, "corpsite.example")) {
                domain = ".corpsite.example";
            } else if (isHostInDomain(urlHost, "mainsite.example")) {
                domain = ".mainsite.example";
            } else if (isHostInDomain(urlHost, "qasite.example")) {
                domain = ".qasite.example";
            }
            // An unrecognised host leaves domain empty, which returns before any cookie is built.
            if (TextUtils.isEmpty(domain)) {
                return;
            }
            StringBuilder builderCticket = new StringBuilder();
            StringBuilder builderGuid = new StringBuilder();
            StringBuilder builderDuid = new StringBuilder();
            StringBuilder builderSIDAndSoOn = new StringBuilder();

            builderCticket.append("cticket=" + CtripLoginManager.getLoginSessionForKey("auth_ticket")).append(";")
                    .append("Domain=" + domain).append(";").append("Path=/");

            builderGuid.append("GUID=" + CTClientIDManager.getClientID(this)).append(";").append("Domain=" + domain)
                    .append(";").append("Path=/");

            builderDuid.append("DUID=" + CtripLoginManager.getUserModel().userID).append(";").append("Domain=" + domain)
                    .append(";").append("Path=/");

            builderSIDAndSoOn.append("Union=SID=" + BusinessCommonParameter.SID + "&AllianceID="
                    + BusinessCommonParameter.AllianceID + "&SourceID=" + BusinessCommonParameter.SOURCEID)
                    .append(";").append("Domain=" + domain).append(";").append("Path=/");

            cookieManager.setCookie(uri.getHost(), builderCticket.toString());
            cookieManager.setCookie(uri.getHost(), builderGuid.toString());
            cookieManager.setCookie(uri.getHost(), builderDuid.toString());
            cookieManager.setCookie(uri.getHost(), builderSIDAndSoOn.toString());

        } catch (Exception e) {
        }

    }

    private static boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or any subdomain. With domain "d", the host "shop.d" ends with
        // ".d" and matches, while "notd" neither equals "d" nor ends with ".d" and is rejected.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Whether the page now shown is on the host of the first page opened in this web view; a page
     * reached by following a link to another site gets no signed-in user from the bridge.
     */
    public static boolean isOwnPage(WebView webView) {
        // Item 0 of the copied history is the first page loaded in this view. An empty history
        // returns false before that item is read.
        WebBackForwardList history = webView.copyBackForwardList();
        return history.getSize() > 0 && TextUtils.equals(Uri.parse(history.getItemAtIndex(0).getUrl()).getHost(),
                Uri.parse(String.valueOf(webView.getUrl())).getHost());
    }

    private void setWebView(final DdtBaseActivity context, MyWebView myWebView, String url) {

        // With a non-null view and an empty URL the method returns at once, so nothing is
        // configured or loaded.
        if (null != myWebView && TextUtils.isEmpty(url))
            return;
        DdtLogUtil.e("url : " + url);
        /* 测试wbview是否可调试 */
        if (Build.VERSION.SDK_INT >= 19) {
            // This switch is process-wide and applies to every WebView in the app, not only this
            // one.
            WebView.setWebContentsDebuggingEnabled(true);
        }


        WebSettings mWebSettings;
        // The openFileChooser overloads have no @Override because they are not public API; older
        // WebView versions look them up by signature. All of them store the callback in
        // mUploadMessage and start an image picker with FILECHOOSER_RESULTCODE. From API 21,
        // onShowFileChooser is the public callback and uses uploadMessage instead.
        myWebView.setWebChromeClient(new WebChromeClient() {
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // For Lollipop 5.0+ Devices
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null before it is replaced, so the
                // earlier request is not left unanswered.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    AndroidUtil.showToast(context,"上传图片失败");
                    // Returning false tells the WebView that no chooser was shown; uploadMessage
                    // is cleared first so onActivityResult has nothing to answer.
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

        });

        // The bridge client registers its JavaScript handlers in its constructor, so it must exist
        // before the page loads and calls them.
        myWebViewClient = new MyWebViewClient(myWebView, context);
        myWebViewClient.enableLogging();
        myWebView.setWebViewClient(myWebViewClient);

        mWebSettings = myWebView.getSettings();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DdtLogUtil.e("SDK大于4.1");
            // On 4.1 and above, the view's own cross-domain method is paired with letting file
            // URLs reach other file and universal origins; older versions use only the other
            // MyWebView method.
            myWebView.enablecrossdomain41();
            mWebSettings.setAllowUniversalAccessFromFileURLs(true);
            mWebSettings.setAllowFileAccessFromFileURLs(true);
        } else {
            myWebView.enablecrossdomain();
        }

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹窗

        mWebSettings.setDomStorageEnabled(true);// 设置适应HTML5的一些方法
        // 混合内容采用兼容模式
        if (Build.VERSION.SDK_INT > 20) {
            // From API 21 the default can block HTTP resources on HTTPS pages; compatibility mode
            // lets some of them load.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setAllowContentAccess(true);

        // 设置useragent
        String ua = myWebView.getSettings().getUserAgentString();
        // Pages served to this view see the default user agent followed by a fixed marker and the
        // app's version name.
        String ua_n = ua + "_ctrip_local_wireless_android_" + AndroidUtil.getStringVersionName(context);
        mWebSettings.setUserAgentString(ua_n);

        // 设置网络优先；这个优先只要在网络不给力的时候，有效果哦 （有网显示WebView；没网显示开启的缓存数据）
        if (AndroidUtil.isNetworkAvailable(context)) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            load_fail_whole_ll.setVisibility(View.GONE);
            myWebView.setVisibility(View.VISIBLE);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            load_fail_whole_ll.setVisibility(View.VISIBLE);
            myWebView.setVisibility(View.GONE);
            AndroidUtil.showToast(context, "网络不给力，请重试~");
        }

        mWebSettings.setAllowFileAccess(true);

        /* 关闭密码保存提醒 */
        mWebSettings.setSavePassword(false);

        // Removes three JavaScript interface names so page script cannot reach objects registered
        // under those names.
        myWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        myWebView.removeJavascriptInterface("accessibility");
        myWebView.removeJavascriptInterface("accessibilityTraversal");

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // 应对跨域请求的问题
        extraHeaders.put("Access-Control-Allow-Origin", "*");
        extraHeaders.put("Access-Control-Allow-Headers", "Content-Type");

        // The extra headers are sent only with this first request; later navigations and resource
        // loads do not carry them.
        myWebView.loadUrl(url, extraHeaders);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != myWebViewClient) {
            // Tells the page through the bridge each time the activity comes to the foreground,
            // including the first time after onCreate; a null client means no page was set up.
            myWebViewClient.callHandler("pageWillAppear");
        }
    }

    /**
     * Bridge client: each registerHandler name is a call the page's script can make, and data
     * arrives as an Object that most handlers cast to String. Several handlers expect
     * Base64-encoded JSON, decode it and read one field. Exceptions inside a handler are caught
     * there, so a malformed payload does nothing beyond a printed stack trace or silence.
     */
    private class MyWebViewClient extends WVJBWebViewClient {

        private String tel = "tel:";
        public DdtBaseActivity activity;

        public MyWebViewClient(WebView webView, DdtBaseActivity activity) {
            // Default handler passed to the base class; it does nothing and sends no reply.
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {

                }
            });
            this.activity = activity;
            enableLogging();

            /***************** JS调native *********************/
            registerHandler("getClientId", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("clientId", CTClientIDManager.getClientID(activity));
                        // The reply is the JSON {"clientId": ...} passed through
                        // StringUtil.encodeString before it goes back to script.
                        jsCallback.callback(StringUtil.encodeString(root.toString()));
                    } catch (Exception e) {
                    }

                }
            });

            registerHandler("memberlogin", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    // Opens the login flow with builder type 3 and the member option hidden; the
                    // page gets no reply and must ask isLogin afterwards.
                    CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
                    builder.setShowMemberOrNot(false);
                    CtripLoginModel loginModel = builder.creat();
                    CtripLoginManager.goLogin(loginModel, activity);
                }
            });
            registerHandler("isLogin", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    try {
                        boolean islogin = CtripLoginManager.isMemberLogin();
                        JSONObject root = new JSONObject();
                        root.put("isLogin", islogin);
                        jsCallback.callback(StringUtil.encodeString(root.toString()));
                    } catch (Exception e) {
                    }
                }
            });
            registerHandler("callCloseUrl", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    // Each of the three paths, valid payload, bad payload or empty data, ends by
                    // finishing the activity.
                    String url = (String) data;
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            url = new String(Base64.decode(url, Base64.DEFAULT));
                            JSONObject root = new JSONObject(url);
                            url = root.optString("back");
                            activity.finish();
                        } catch (Exception e) {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }
                }
            });

            registerHandler("callOrderListSetAction", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                }
            });

            registerHandler("openWebView", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    // Payload is Base64 of JSON such as {"url": "..."}; the decoded URL is handed
                    // to AndroidUtil.openUrl. Decoding or parsing errors only print a stack trace.
                    String url = (String) data;
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            url = new String(Base64.decode(url, Base64.DEFAULT));
                            JSONObject root = new JSONObject(url);
                            url = root.optString("url");
                            AndroidUtil.openUrl(activity, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            registerHandler("CallIM", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    AndroidUtil.h5CallIm(mContext,data);
                }
            });

            registerHandler("callAddressBook", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    // The callback is kept because the answer comes later in onActivityResult. A
                    // second call before the first pick finishes replaces it, so only the latest
                    // caller is answered.
                    contactCallback = callback ;
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(mContext,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                        // When permission is still missing, onRequestPermissionsResult starts the
                        // same picker once the grant arrives.
                        requestPermission();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 10);
                    }
                }
            });
            registerHandler("callProductDetailAction", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    String result = (String) data;

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // Payload is Base64 of JSON such as {"id": "42"}, which becomes a
                            // one-element list [42] in StaticData before the detail screen opens.
                            // A missing or non-numeric id makes Long.parseLong throw, and then
                            // nothing opens.
                            String param = new String(Base64.decode(result, Base64.DEFAULT));
                            JSONObject rootObj = new JSONObject(param);
                            result = rootObj.optString("id");
                            long id = Long.parseLong(result);
                            ArrayList<Long> productIdList = new ArrayList<Long>();
                            productIdList.add(id);
                            StaticData.setProductIdsList(productIdList);
                            StaticData.setSearchKey("-1");
                            StaticData.setPageHeadName("产品详情");
                            Intent intent = new Intent(activity, DetailPageActivity.class);
                            intent.putExtra("fromH5", "1");
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });

            registerHandler("closeWebView", new WVJBHandler() {

                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    activity.finish();
                }
            });

            registerHandler("getUser", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback PCallback) {
                    // Pages whose host differs from the first page in this view's history get no
                    // reply at all; own pages receive the user model serialised by fastjson.
                    if (isOwnPage(webView)) {
                        PCallback.callback(JSON.toJSONString(CtripLoginManager.getUserModel()));
                    }
                }
            });
            registerHandler("customShare", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback JsCallback) {
                    String result = (String) data;

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            String param = new String(Base64.decode(result, Base64.DEFAULT));
                            ShareUtil.callCustomShare(param, activity);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            registerHandler("trackJSLog", new WVJBHandler() {

                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    String result = (String) data;

                    if( !TextUtils.isEmpty(result) ){
                        try{

                            // Unlike the Base64 handlers, this payload is URL-encoded JSON with a
                            // "code" string and a "tags" object, and the tags are flattened into a
                            // map for the action log.
                            result = URLDecoder.decode(result, "utf-8");
                            JSONObject json  = new JSONObject(result);
                            String key = json.optString("code");
                            JSONObject value = json.optJSONObject("tags");

                            HashMap<String, String> map = JsonHelper.JSONObjectToHashMap(value);
                            CtripActionLogUtil.trackJSLog(key, map );

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            });

            registerHandler("backToCtripLocalHome", new WVJBHandler() {

                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    // Starts MainActivity on top without finishing this activity, so it stays in
                    // the back stack.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                }
            });


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnVal = true;

            // URLs beginning with this custom prefix are consumed here with true and never reach
            // the base class.
            if (url.startsWith("ctrip:")) {

                returnVal = true;
            } else {

                Uri uri = Uri.parse(url);
                // The scheme is compared without case. For "tel:123", the prefix is stripped to
                // "123" and rebuilt as "tel:123" for the dialer; the method returns true even if
                // the dialer cannot be started.
                if (tel.equalsIgnoreCase(uri.getScheme() + ":")) {// 启动拨号动作
                    try {
                        url = url.replaceAll(tel, "");
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel + url));
                        activity.startActivity(intent);
                        returnVal = true;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    returnVal = super.shouldOverrideUrlLoading(view, url);
                }

            }
            return returnVal;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load, and the page never proceeds past it.
            handler.cancel();// 证书无效时不加载
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Sets the flag the reload button's delayed check reads, then shows the failure panel
            // in place of the page.
            loadFailed = true;
            AndroidUtil.showToast(mContext, "网络不给力，请重试~");
            load_fail_whole_ll.setVisibility(View.VISIBLE);
            myWebView.setVisibility(View.GONE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsList = new ArrayList<>();
            addPermission(permissionsList, "android.permission.READ_CONTACTS");
            if (permissionsList.size() > 0) {
                // Request code 100 is the code onRequestPermissionsResult waits for before it
                // opens the contact picker.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
            }
        }
    }

    /**
     * Adds the permission only when it is not yet granted. Returns true when it is already
     * granted, but requestPermission ignores the return value and only checks the list size.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, because requestPermission asks for a single permission.
        // A denial leaves contactCallback unanswered.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 10);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Contact pick: reads the display name and ID of the chosen contact, then the first phone
        // row and the first email row found for that ID. Either value stays empty when there are
        // no rows. Any exception, including one from a pick that returned no data, is printed, and
        // the page gets no reply. All three cursors are closed in finally whether or not a reply
        // was sent.
        if (requestCode == 10) {
            @SuppressWarnings("deprecation")
            Cursor cursor = null;
            Cursor phone = null;
            Cursor emails = null;
            try {
                String PhoneNumber = "";
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                cursor = mContext.getContentResolver().query(contactData, null, null, null, null);
                cursor.moveToFirst();
                // 获取联系人姓名
                username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // 获取联系人ID
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // 获取联系人电话号码
                phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (phone.getCount() > 0) {
                    // The break keeps only the first phone row even when the contact has several
                    // numbers.
                    while (phone.moveToNext()) {
                        PhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        break;
                    }
                }
                phonenumber =  PhoneNumber;
                // 获取联系人邮箱
                emails = reContentResolverol.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                String emailAddress = "";
                if (emails.getCount() > 0) {
                    while (emails.moveToNext()) {
                        emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        break;
                    }
                }
                email = emailAddress;

                // 获取完该联系人的信息 开始拼json
                JSONObject mNameObject = new JSONObject();
                JSONObject mPhoneObject = new JSONObject();
                JSONArray mPhoneArray = new JSONArray();
                JSONObject mEmailObject = new JSONObject();
                JSONArray mEmailArray = new JSONArray();

                mNameObject.put("name", username);

                // The reply is shaped like
                // {"name":"N","phoneList":[{"1":"555"}],"emailList":[{"1":""}]}. Each list always
                // holds exactly one object keyed "1", even when the value is empty.
                mPhoneObject.put("1", phonenumber);
                mPhoneArray.put(mPhoneObject);
                mNameObject.put("phoneList", mPhoneArray);

                mEmailObject.put("1", emailAddress);
                mEmailArray.put(mEmailObject);
                mNameObject.put("emailList", mEmailArray);

                contactCallback.callback(StringUtil.encodeString(mNameObject.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (phone != null) {
                    phone.close();
                }
                if (emails != null) {
                    emails.close();
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            if(requestCode==REQUEST_SELECT_FILE)
            {
                if (uploadMessage == null)
                    return;
                // parseResult turns a cancelled or empty result into null, which still answers the
                // pending request.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled choice or missing data sends null, so the page's pending request is
            // still answered.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else {
            AndroidUtil.showToast(mContext, "上传图片失败");
        }

    }

    /**
     * Pending callback for the older openFileChooser path; it is answered and cleared in
     * onActivityResult on versions below API 21.
     */
    private ValueCallback<Uri> mUploadMessage;


}
