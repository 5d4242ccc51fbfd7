/*
 * Routes URL strings and incoming Intents to the app's pages. isJumpByUrl and jumpByUrl take a raw
 * string: web links go to the H5 container, and the app's scheme links go either to handleUri on
 * the current activity or to IntentUriHandlerActivity. handleUri parses the Uri with the
 * schema-URL parser, then starts login, shows a mismatch toast, or picks a module by page-name
 * prefix and calls it over the Bus. When no module reports success, the home page opens. H5 pages
 * that the container refuses fall back to openCtripEncodedUri, which decodes a Base64 url
 * parameter and acts on a numeric type code.
 */
package ctrip.android.view.urihandle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 此类是Intent分发处理类
 *
 */
public class IntentHandlerUtil {


    /**
     *
     * 判断URL是否跳转到其他页面
     */
    public static boolean isJumpByUrl(final String url) {

        // Returns false only for empty input, non-scheme links and the final fallthrough; every
        // routed case returns true.
        if (TextUtils.isEmpty(url)){
            return false;
        }

        // CRN URLs open at once on the current activity, before any decoding.
        if(CRNURL.isCRNURL(url)){
            CtripH5Manager.openUrl(CtripBaseApplication.getInstance().getCurrentActivity(),url, null);
            return true;
        }

        // The decoded form is used only for the tests below; the dispatch further down still uses
        // the raw url.
        Uri data = Uri.parse(Uri.decode(url));
        if (data == null) {
            return false;
        }

        boolean isSchemeUrl = false;
        // 内部schme跳转
        if ("ctrip".equals(data.getScheme()) && "wireless".equals(data.getHost())) {
            isSchemeUrl = true;
        }
        
        // 目的地跳转
        final String urlL = data.toString();
        String des = GS_START_URL;
        if (!StringUtil.emptyOrNull(urlL)&&!StringUtil.emptyOrNull(des)&&urlL.startsWith(des)) {
            isSchemeUrl = true;
        }
        
        if (isSchemeUrl){
        	final Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            if(activity instanceof CtripBaseActivityV2){
            	// 目地地
				if((!StringUtil.emptyOrNull(url)) && url.startsWith(des)){
					// The prefix test is repeated on the raw url; a destination link is handed to
					// that module as a string, and any other link is wrapped in a VIEW intent for
					// handleUri.
					Bus.callData(activity, "destination/h5_to_native_action", url);
					return true;
				}
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                handleUri((CtripBaseActivityV2)activity, intent, false);
                return true;
            }else{
                // Without a base activity to handle the link in place, a dedicated activity
                // receives the Uri. The method returns true even when there is no current activity
                // to start it from.
                final Intent intent = new Intent(CtripBaseApplication.getInstance(), IntentUriHandlerActivity.class);
                intent.setData(Uri.parse(url));
                Activity currentActivity = CtripBaseApplication.getInstance().getCurrentActivity();
				if(currentActivity != null){
					currentActivity.startActivity(intent);
				}
                return true;
            }
        }
        return false;
    }
    
    public static final String VERSION_UPDATE = "ctrip://wireless/main_app_version_update";

    private static final String GS_START_URL = "ctrip://wireless/destination";
    
    public static void jumpByUrl(String url) {

        if (TextUtils.isEmpty(url))
            return;

        // Any string starting with "http", https included, goes to the H5 container using the
        // application context; the boolean from isJumpByUrl is discarded.
        if (url.startsWith("http")) {
            Context context = CtripBaseApplication.getInstance();
            CtripH5Manager.goToH5Container(context, url, "");
        } else {
            isJumpByUrl(url);
        }
    }

    private static void doUserLogin(CtripBaseActivityV2 ctripServerActivity,
			Uri uri) {
		// The first builder is replaced at once, so the login runs with type 1, an extra task, and
		// the original Uri rather than the rewritten URL.
		CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(2, "");
		builder = new CtripLoginModel.LoginModelBuilder(1, "");
		builder.setBWithExtraTask(true).setUri(uri);
		CtripLoginManager.goLogin(builder.creat(), ctripServerActivity);
	}

    /**
     * 处理url逻辑
     */
    public static boolean handleUri(final CtripBaseActivityV2 ctripServerActivity, Intent intent, boolean isFromOutSide) {
        // Ends true when login starts, the toast shows or a module claims the Uri; false for a
        // missing Uri or when the home page opens as fallback.
        boolean tempHandle = false;
        Uri uri = intent.getData();
        if (uri == null) {
            return tempHandle;
        }

        String realUrl = uri.toString();

        // A bare scheme with nothing after it counts as handled and opens nothing.
        if ("ctrip://".equalsIgnoreCase(realUrl)) {
            // 本处已经兼容
            tempHandle = true;
            return tempHandle;
        }
        
        // This map, with the raw URL added as adUrl, is read only by the flight page-info fallback
        // below.
        HashMap<String,String> paramsMap=CtripURLUtil.getValueMap(uri);
        paramsMap.put("adUrl", realUrl);
        
        // 兼容所有老的Schema格式 增加属性
        CtripSchemaURL schemaURL = new CtripSchemaURL(uri);
        // Marked before dispatch, so it is set even when the link ends in login or the toast.
        if (!CtripBaseApplication.getInstance().isHomeAlive) {
            CtripBaseApplication.getInstance().isHomeAlive = true;
        }

        String pageName = schemaURL.getFormatedPageName();
        String urlStr = schemaURL.getFormatedURL();
        
        // 需要登录
        if (schemaURL.isNeedLogin()) {
            // Login takes precedence over the UserID check, and both skip the home fallback.
            tempHandle = true;
            doUserLogin(ctripServerActivity, uri);
        }
        // 已登录的登录态验证失败
        else if (!schemaURL.isUidMatched()) {
            tempHandle = true;
            CommonUtil.showToast("已登录的用户验证失败，请重新登录");
        } else {
        	// 页面未识别或机票未处理时，交由页面信息兜底处理
        	boolean needFlightHandle = false;
            // Without a URL or page name nothing is dispatched, so tempHandle stays false and the
            // home page opens.
            if (!StringUtil.emptyOrNull(urlStr) && !StringUtil.emptyOrNull(pageName)) {
            	LogUtil.e("jump url=="+urlStr);
            	// Branches are tested in order and the first match wins. For example, "voice" maps
            	// to "home_jump_call" and takes the home_ branch. The hotel, myctrip, home and
            	// ctripar modules count only an explicit TRUE, so a null reply means not handled;
            	// call, livechat, chat, schedule and tour are marked handled regardless of the
            	// result.
            	if (urlStr.startsWith(GS_START_URL)) {
                    tempHandle = true;
                    Bus.callData(ctripServerActivity, "destination/h5_to_native_action", urlStr);
                } else if (pageName.startsWith("hotel_")) {
                	Boolean isHandleByHotel = (Boolean) Bus.callData(ctripServerActivity, "hotel/handleURL", uri);
                	if (Boolean.TRUE.equals(isHandleByHotel))
                		tempHandle = true;
                } else if (pageName.startsWith("call_")) {
                	Bus.callData(ctripServerActivity, "call/handleURL", uri);
                	tempHandle = true;
                } else if (pageName.startsWith("livechat_")) {
                    Bus.callData(ctripServerActivity, "customerservice/h5", uri);
                    tempHandle = true;
                } else if (pageName.startsWith("chat_")) {
                	Bus.callData(ctripServerActivity, "chat/handleURL", uri);
                	tempHandle = true;
                } else if ("h5".equalsIgnoreCase(pageName)) {
                    if (CtripH5Manager.goToH5PageContainer(ctripServerActivity, urlStr)) {
                        tempHandle = true;
                    } else {
                        tempHandle = openCtripEncodedUri(uri, ctripServerActivity);
                    }
                } else if (pageName.startsWith("myctrip_") || pageName.startsWith("widget_")) {
                	Boolean isHandleByMyctrip = (Boolean) Bus.callData(ctripServerActivity, "myctrip/handleURL", uri);
                	if (Boolean.TRUE.equals(isHandleByMyctrip))
                		tempHandle = true;
                } else if (pageName.startsWith("home_")) {
                	Boolean isHome = (Boolean) Bus.callData(ctripServerActivity, "home/handleURL", uri);
                	if (Boolean.TRUE.equals(isHome))
                		tempHandle = true;
                } else if (pageName.startsWith("ctripar_")) {
                	Boolean ctripHandle = (Boolean) Bus.callData(ctripServerActivity, "ctripar/handleURL", uri);
                	if (Boolean.TRUE.equals(ctripHandle))
                		tempHandle = true;
                } else if (urlStr.equals(VERSION_UPDATE)) {

                    // 版本升级，推送消息，手动记录日志
                    CtripActionLogUtil.logCode("c_push_update_msg");
                    // 跳首页和首页页面都通知更新信息
                    Intent mainAppVersionUpdateIntent = new Intent(ctripServerActivity.getApplicationContext(), (Class) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                    // The home activity class comes from the Bus, and the update URL travels as
                    // the intent action.
                    mainAppVersionUpdateIntent.setAction(urlStr);
                    ctripServerActivity.startActivity(mainAppVersionUpdateIntent);
                    tempHandle = true;
                } else if (pageName.startsWith("schedule_")) {
                	Bus.callData(ctripServerActivity, "schedule/handleURL", uri);
                	tempHandle = true;
                }else if(pageName.startsWith("train_")) {
                	// 火车票相关
                	if (Boolean.TRUE.equals(Bus.callData(ctripServerActivity, "train/handleURL", schemaURL, uri))) {
						tempHandle = true;
					}
                	// Train returns here, skipping both the page-info fallback and the home
                	// fallback even when the module declines.
                	return tempHandle;

                }else if(pageName.startsWith("flight_")) {
                     // A flight page the module declines gets a second try through the page-info
                     // handler.
                     tempHandle = Boolean.TRUE.equals(Bus.callData(ctripServerActivity, "flight/handleURL", pageName, uri));
                     needFlightHandle = !tempHandle;
                } else if(pageName.startsWith("tour_")) {
                	Bus.callData(ctripServerActivity, "tour/handleURL", uri);
                	tempHandle = true;
                } else if(pageName.startsWith("common_")){
                    // Other common_ pages set nothing and skip the page-info fallback, so they end
                    // at the home page.
                    if(pageName.equals("common_show_qrcode_scan_page")){
                    	Bus.callData(ctripServerActivity, "qrcode/handleUrl", uri);
                    	tempHandle = true;
                    }
                } else {
                    // Any unrecognised prefix goes to the page-info handler.
                    needFlightHandle = true;
                }
            }
			// 处理没有标准页面名称的跳转
			if (!StringUtil.emptyOrNull(pageName) && needFlightHandle) {
				// Its result replaces tempHandle, so false here leads to the home page.
				tempHandle = Boolean.TRUE.equals(Bus.callData(ctripServerActivity, "flight/handleSchemeUrlByPageInfo",
                        pageName, paramsMap, uri, isFromOutSide));
            }

            if (!tempHandle) {
                Intent intentHome = new Intent(ctripServerActivity.getApplicationContext(), (Class) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                ctripServerActivity.startActivity(intentHome);
            }
        }
		
        return tempHandle;
    }

    /**
     * Returns true only when both parameters are present, the url decodes, the type is all digits
     * and falls in 1 to 5, and a type 1 path passes the folder check. Types 3 to 5 return true
     * even when nothing opens.
     */
    private static boolean openCtripEncodedUri(Uri data, Activity activity) {
        if (data == null || activity == null) {
            return false;
        }

        // Values come back still percent-encoded, so characters such as '+' in Base64 text are
        // kept as they are rather than decoded.
        String encodeUri = getQueryParameter("url", data);
        String encodeType = getQueryParameter("type", data);

        Pair<String, String> parseEncodeResult = null;
        boolean isCorrectParam = true;

        if (!TextUtils.isEmpty(encodeUri) && !TextUtils.isEmpty(encodeType)) {

            try {

                // Bad Base64 or a failed decode is caught here, leaving parseEncodeResult null and
                // the result false.
                byte[] decodedBs64 = Base64.decode(encodeUri, Base64.DEFAULT);
                if (decodedBs64 != null) {
                    parseEncodeResult = new Pair<String, String>(new String(decodedBs64, "UTF-8"), encodeType);
                }

            } catch (Throwable t) {
                isCorrectParam = false;
            }
        }

        if (parseEncodeResult != null && TextUtils.isDigitsOnly(parseEncodeResult.second)) {
            switch (Integer.parseInt(parseEncodeResult.second)) {
                // 打开H5内置链接
                case 1:
                    String urlPath = parseEncodeResult.first;
                    // 去掉头部/,Ctrip的url不需要头部
                    if (urlPath != null && urlPath.startsWith("/")) {
                        urlPath = urlPath.substring(1);
                    }
                    // A path that climbs out of the folder opens nothing and makes the method
                    // return false.
                    if (urlPath != null && !isInsideHybridFolder(urlPath)) {
                        isCorrectParam = false;
                        break;
                    }
                    String url = H5URL.getHybridModleFolderPath() + urlPath;
                    CtripH5Manager.goToH5Container(activity, url, "");
                    break;
                // 打开H5 URL，非Ctrip链接先弹窗提示
                case 2:
                    // Links that StringUtil recognises as the app's own open directly; any other
                    // link asks the user first.
                    if (StringUtil.isCtripURL(parseEncodeResult.first)) {
                        CtripH5Manager.goToH5Container(activity, parseEncodeResult.first, "");
                    } else {
                        showDialog(parseEncodeResult.first, activity);
                    }
                    break;
                //打开内置schemeURL
                case 3:
                    // An encoded path of "h5" is ignored, because isJumpByUrl would route it back
                    // through handleUri into this method.
                    String path = Uri.parse(parseEncodeResult.first).getPath();
                    if (!"h5".equals(path) && !"/h5".equals(path)) {
                        isJumpByUrl(parseEncodeResult.first);
                    }
                    break;
                // 打开其他Schema连接
                case 4:
                    Intent inApp = new Intent();
                    inApp.setData(Uri.parse(parseEncodeResult.first));
                    // Started only when some activity resolves the Uri, since startActivity with
                    // no match throws ActivityNotFoundException.
                    List<ResolveInfo> activities = activity.getPackageManager()
                            .queryIntentActivities(inApp, PackageManager.GET_ACTIVITIES);
                    if (activities.size() != 0) {
                        activity.startActivity(inApp);
                    }
                    break;
                // Only CRN URLs are opened; anything else is dropped but still counts as a correct
                // parameter.
                case 5:
                        if(CRNURL.isCRNURL(parseEncodeResult.first))
                        {
                            CtripH5Manager.openUrl(activity, parseEncodeResult.first,"");
                        }
                        break;
                default:
                    isCorrectParam = false;
                    break;
            }
        }

        return isCorrectParam && parseEncodeResult != null && TextUtils.isDigitsOnly(parseEncodeResult.second);

    }

    /**
     * Cuts the path at the first '?' or '#', percent-decodes it, turns backslashes into slashes
     * and rejects any segment that is "..", even with spaces around it. For example
     * "a/%2e%2e/b.html" is rejected, while "a/b.html?x=../y" passes because the query is dropped
     * first.
     */
    private static boolean isInsideHybridFolder(String urlPath) {
        int end = urlPath.length();
        int queryIndex = urlPath.indexOf('?');
        if (queryIndex != -1 && queryIndex < end) {
            end = queryIndex;
        }
        int fragmentIndex = urlPath.indexOf('#');
        if (fragmentIndex != -1 && fragmentIndex < end) {
            end = fragmentIndex;
        }
        String path = Uri.decode(urlPath.substring(0, end)).replace('\\', '/');
        for (String segment : path.split("/")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    private static void showDialog(final String url, final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView below, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.common_bg_alert);

        View content = LayoutInflater.from(activity).inflate(R.layout.common_url_warning_layout, null);
        TextView textView = (TextView) content.findViewById(R.id.content_text);
        // The dialog shows the full target URL; the right button opens it, and the left button
        // only closes the dialog.
        textView.setText(url);

        content.findViewById(R.id.lef_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        content.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CtripH5Manager.goToH5Container(activity, url, "");
                dialog.dismiss();
            }
        });

        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * Returns the first value for the key, still encoded, or null when the key or query is absent;
     * a key with no '=' gives "". Trace for "type=2&url=ab%2B" and key "url": the first pair fails
     * the length test (4 vs 3), then start moves to 7, separator is 10, the lengths match, and
     * "ab%2B" is returned undecoded.
     */
    private static String getQueryParameter(String key, Uri mUri) {
        String encodedQuery = mUri.getEncodedQuery();
        if (encodedQuery == null) {
            return null;
        } else {
            String encodedKey = Uri.encode(key, (String) null);
            int length = encodedQuery.length();
            int start = 0;

            do {
                int nextAmpersand = encodedQuery.indexOf('&', start);
                int end = nextAmpersand != -1 ? nextAmpersand : length;
                int separator = encodedQuery.indexOf('=', start);
                // An '=' that belongs to a later pair, or no '=' at all, means this pair is a bare
                // key.
                if (separator > end || separator == -1) {
                    separator = end;
                }

                if (separator - start == encodedKey.length() &&
                        encodedQuery.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                    return separator == end ? "" : encodedQuery.substring(separator + 1, end);
                }

                if (nextAmpersand == -1) {
                    return null;
                }

                start = nextAmpersand + 1;
            } while (true);
        }
    }

}
