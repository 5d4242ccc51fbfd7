package ctrip.android.view.h5.plugin;

import android.content.Context;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share helpers for a page's dataList: each entry {shareType, title, text, linkUrl, imageUrl,
 * miniProgramPath} describes the content for one channel; an entry with shareType "Default"
 * serves every channel without its own entry.
 */
public class H5SharePlugin extends H5Plugin {
    public static final String TAG = "Share_a";
    private static final String kDefaultShareType = "Default";

    /** The channels named in the list, as the CTShareType bit mask; with only a default entry, all. */
    public static int getShareTypeFromShareDataList(JSONArray dataList) {
        int shareType = 0;
        boolean hasDefault = false;
        if (dataList != null) {
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject item = dataList.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String name = item.optString("shareType", "");
                if (kDefaultShareType.equalsIgnoreCase(name)) {
                    hasDefault = true;
                    continue;
                }
                CTShare.CTShareType type = CTShare.CTShareType.getShareTypeByName(name);
                if (type != null) {
                    shareType |= type.getValue();
                }
            }
        }
        if (shareType == 0 && hasDefault) {
            for (CTShare.CTShareType type : CTShare.CTShareType.values()) {
                shareType |= type.getValue();
            }
        }
        return shareType;
    }

    public static CTShare.CTShareDataSourceListener getShareDataSourceListener(final JSONArray dataList,
                                                                              final boolean disableShareResultToast) {
        return new CTShare.CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                JSONObject found = null;
                JSONObject fallback = null;
                for (int i = 0; dataList != null && i < dataList.length(); i++) {
                    JSONObject item = dataList.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String name = item.optString("shareType", "");
                    if (shareType != null && name.equalsIgnoreCase(shareType.getName())) {
                        found = item;
                        break;
                    }
                    if (kDefaultShareType.equalsIgnoreCase(name)) {
                        fallback = item;
                    }
                }
                JSONObject item = found != null ? found : fallback;
                if (item == null) {
                    return null;
                }
                CTShareModel model = new CTShareModel(item.optString("title", ""), item.optString("text", ""),
                        item.optString("linkUrl", ""), item.optString("imageUrl", ""));
                String miniProgramPath = item.optString("miniProgramPath", "");
                if (!StringUtil.emptyOrNull(miniProgramPath)) {
                    model.setMiniProgramPath(miniProgramPath);
                }
                model.setShowResultToast(!disableShareResultToast);
                return model;
            }
        };
    }

    /**
     * Shares the list through the share sheet; with a plugin and a callback tag the result goes
     * back to the page ({shareType} or an error text).
     */
    public static void callShareAction(Context context, final H5Plugin plugin, JSONArray dataList,
                                       String businessCode, boolean disableShareResultToast,
                                       final String callbackTagName) {
        if (context == null || dataList == null) {
            return;
        }
        CTShare share = new CTShare(context, businessCode);
        share.doCustomShare(getShareDataSourceListener(dataList, disableShareResultToast),
                new CTShare.CTShareResultListener() {
                    @Override
                    public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType shareType, String error) {
                        if (plugin == null || StringUtil.emptyOrNull(callbackTagName)) {
                            return;
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("shareType", shareType == null ? "" : shareType.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == CTShare.CTShareResult.CTShareResultSuccess) {
                            plugin.callBackToH5(callbackTagName, json);
                        } else if (result == CTShare.CTShareResult.CTShareResultCancel) {
                            plugin.callBackToH5(callbackTagName, "(-202)分享被取消", json);
                        } else if (result == CTShare.CTShareResult.CTShareResultParamError) {
                            plugin.callBackToH5(callbackTagName, "(-203)分享参数错误", json);
                        } else {
                            plugin.callBackToH5(callbackTagName, "(-201)分享失败", json);
                        }
                    }
                }, getShareTypeFromShareDataList(dataList));
    }
}
