/*
 * Forwards share requests to the share plugins. One method decodes an H5 command string; the other
 * three pass a ready data list from a page with fixed settings.
 */
package ctrip.link.ctlocal.util;

import android.content.Context;

import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.link.ctlocal.share.DetailPageLocalShare;
import ctrip.link.ctlocal.share.HomeLocalShare;
import ctrip.link.ctlocal.share.ListPageLocalShare;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUtil {

    public static void callCustomShare(String jsonStr, Context context) {
        H5URLCommand cmd = new H5URLCommand(jsonStr);
        // From the arguments it takes "dataList", "businessCode" (empty if absent) and an optional
        // "meta" object. "isDisableShareResultToast" stays false when either meta or the flag is
        // missing, and the command's callback tag name is passed along.
        JSONObject obj = cmd.getArgumentsDict();
        JSONArray dataList = obj.optJSONArray("dataList");
        String businessCode = obj.optString("businessCode", "");
        JSONObject metaJsonObj = cmd.getArgumentsDict().optJSONObject("meta");
        boolean isDisableShareResultToast = false;
        if (metaJsonObj != null) {
            isDisableShareResultToast = metaJsonObj.optBoolean("isDisableShareResultToast");
        }
        H5SharePlugin.callShareAction(context, null, dataList, businessCode, isDisableShareResultToast, cmd.getCallbackTagName());
    }

    public static void homeCallCustomShare(JSONArray dataList, Context context) {
        // Uses the fixed business code "ctlocal", leaves the result toast on, and passes no
        // callback tag.
        HomeLocalShare.callShareAction(context, null, dataList, "ctlocal", false, null);
    }

    public static void listPageCallCustomShare(JSONArray dataList, Context context) {
        ListPageLocalShare.callShareAction(context, null, dataList, "ctlocal", false, null);
    }

    public static void detailPageCallCustomShare(JSONArray dataList, Context context) {
        DetailPageLocalShare.callShareAction(context, null, dataList, "ctlocal", false, null);
    }
}
