package ctrip.android.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.view.H5Container;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.model.exchangeModel.H5JumpModel;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Opens a URL the way the app does: a CRN page through the reactnative module, an app scheme
 * (ctrip://wireless/...) through the URL router, a web address in the H5 container.
 */
public class CtripH5Manager {

    public static boolean openUrl(Context context, String url, String title) {
        return openUrl(context, url, title, false);
    }

    /**
     * Returns true when a page was opened. With onlyAppPages, web addresses are not opened in the
     * H5 container (the caller has its own fallback).
     */
    public static boolean openUrl(Context context, String url, String title, boolean onlyAppPages) {
        if (StringUtil.emptyOrNull(url) || context == null) {
            return false;
        }
        try {
            if (CRNURL.isCRNURL(url)) {
                Object r = Bus.callData(context, "reactnative/START_CRN_ACTIVITY", new CRNURL(url));
                return Boolean.TRUE.equals(r);
            }
            Uri uri = Uri.parse(url);
            if ("ctrip".equalsIgnoreCase(uri.getScheme())) {
                return IntentHandlerUtil.isJumpByUrl(url);
            }
            if (CtripURLUtil.isOnlineHTTPURL(url)) {
                if (onlyAppPages) {
                    return false;
                }
                goToH5Container(context, url, title);
                return true;
            }
        } catch (Exception e) {
            LogUtil.e("CtripH5Manager", "openUrl " + url, e);
        }
        return false;
    }

    public static void goToH5Container(Context context, String url, String title) {
        if (context == null || StringUtil.emptyOrNull(url)) {
            return;
        }
        Intent intent = H5Container.makeIntent(context, url, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToH5Container(Activity activity, H5JumpModel model) {
        if (model == null) {
            return;
        }
        goToH5Container(activity, H5URL.getGateWayUrl(model.getRelativeUrl()), "");
    }

    /** Opens a page whose back key walks back through the web page history first. */
    public static void goToH5AdvContainerWithWebviewHistoryBack(Context context, String url, String title) {
        goToH5Container(context, url, title);
    }

    /**
     * Opens the page an app URL "ctrip://wireless/h5?url=<web address>" or "...?path=<module/page>"
     * names. Returns false when the URL names none (e.g. an encoded url with a type), so the
     * router can try its other forms.
     */
    public static boolean goToH5PageContainer(Activity activity, String appUrl) {
        if (activity == null || StringUtil.emptyOrNull(appUrl)) {
            return false;
        }
        Uri uri = Uri.parse(appUrl);
        if (uri.isOpaque() || !StringUtil.emptyOrNull(uri.getQueryParameter("type"))) {
            return false;
        }
        String url = uri.getQueryParameter("url");
        if (!CtripURLUtil.isOnlineHTTPURL(url)) {
            String path = uri.getQueryParameter("path");
            url = StringUtil.emptyOrNull(path) ? null : H5URL.getGateWayUrl(path);
        }
        if (url == null) {
            return false;
        }
        goToH5Container(activity, url, uri.getQueryParameter("title"));
        return true;
    }
}
