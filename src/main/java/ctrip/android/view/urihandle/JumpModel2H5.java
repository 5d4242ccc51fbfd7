package ctrip.android.view.urihandle;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The H5 page that stands for a native page: its address, and the link parameters (by link
 * name) it takes over.
 */
public class JumpModel2H5 {
    public String h5Url;
    public HashMap<String, ParamModelUri> paramOfUriMap = new LinkedHashMap<>();

    public JumpModel2H5(String h5Url) {
        this.h5Url = h5Url;
    }

    /** The address with each parameter that has a value appended to its query. */
    public String getUrl() {
        StringBuilder url = new StringBuilder(h5Url == null ? "" : h5Url);
        boolean hasQuery = url.indexOf("?") >= 0;
        for (Map.Entry<String, ParamModelUri> e : paramOfUriMap.entrySet()) {
            ParamModelUri p = e.getValue();
            if (p.paramValue == null || p.paramValue.length() == 0) {
                continue;
            }
            url.append(hasQuery ? '&' : '?').append(p.paramName).append('=').append(Uri.encode(p.paramValue));
            hasQuery = true;
        }
        return url.toString();
    }
}
