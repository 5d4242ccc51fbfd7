package ctrip.foundation.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;

public class CtripURLUtil {

    /** The query parameters of the URI (last value wins). */
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (uri == null || uri.isOpaque()) {
            return map;
        }
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /** True for a web address (http/https), as opposed to a local package or app URL. */
    public static boolean isOnlineHTTPURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
