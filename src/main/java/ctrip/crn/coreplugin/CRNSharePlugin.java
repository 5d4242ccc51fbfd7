/*
 * Bridges three share calls to CTShare, each running on the UI thread. systemShare reads the first
 * dataList entry, turns its image path into a local file and shares a decoded bitmap with a title,
 * text and link. customShare hands the whole dataList to H5SharePlugin helpers through
 * callShareAction. oneShare shares straight to one channel named by shareType, using an image URL.
 * All three report the outcome through getShareListener, and errors raised while preparing a share
 * come back as status -1 with an empty errorDesc.
 */
package ctrip.crn.coreplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNSharePlugin extends CRNPlugin {
    /**
     * dataList and meta are JSON strings that this class parses itself; systemShare ignores meta
     * and businessCode.
     */
    public static class ShareParams {
        public String businessCode;
        public String dataList;
        public String meta;
    }

    @Override
    public String getPluginName() {
        return "Share";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "customShare")) {
            customShare(param, callback);
        } else if (isFunctionMatch(function, "oneShare")) {
            oneShare(param, callback);
        } else if (isFunctionMatch(function, "systemShare")) {
            systemShare(param, callback);
        }
    }

    private void systemShare(final ReadableMap param, final Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A parse error, an empty array or a missing imageRelativePath, text, title or
                    // linkUrl throws and lands in the catch below.
                    JSONArray jsonArray = new JSONArray(shareParams.dataList);

                    //dataList Json取到的字段
                    JSONObject params = jsonArray.getJSONObject(0);
                    String picPath = params.getString("imageRelativePath");
                    int firstPosition = picPath.indexOf("/");

                    //相对路径转为 hybrid 模块目录下的路径
                    if (firstPosition >= 0) {
                        // Everything up to and including the first slash is replaced by the hybrid
                        // module folder, so "pkg/images/a.png" becomes that folder followed by
                        // "images/a.png"; a path with no slash is kept as it is.
                        picPath = H5URL.getHybridModleFolderPath() + picPath.substring(firstPosition + 1);
                    }

                    String shareContent = params.getString("text");
                    String title = params.getString("title");
                    String linkUrl = params.getString("linkUrl");
                    String miniProgramPath = params.optString("miniProgramPath", "");

                    int index = picPath.indexOf("file://");

                    if (index >= 0) {
                        picPath = picPath.substring("file://".length() + index);
                    }

                    Context context = CtripBaseApplication.getInstance().getCurrentActivity();

                    // With no current activity, nothing is shared and the callback is never
                    // invoked.
                    if (context != null) {

                        CTShare share = new CTShare(context, null);

                        // decodeFile returns null when the file is missing or unreadable, and the
                        // model then carries a null bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                        CTShareModel shareModel = new CTShareModel(title, shareContent, linkUrl, bitmap);

                        if (!StringUtil.emptyOrNull(miniProgramPath)) {
                            shareModel.setMiniProgramPath(miniProgramPath);
                        }
                        share.doCommonShare(shareModel, getShareListener(callback));
                    }
                } catch (Exception e) {
                    invokeCallback(callback, buildFailedMap("systemShare", ""));
                }
            }
        });
    }

    private void customShare(final ReadableMap param, final Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);

        final JSONArray dataList;
        try {
            // The JSON is parsed on the calling thread, so a malformed dataList fails at once and
            // never reaches the UI thread.
            dataList = new JSONArray(shareParams.dataList);

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callShareAction(CtripBaseApplication.getInstance().getCurrentActivity(), dataList, shareParams.meta, shareParams.businessCode, callback);
                }
            });
        } catch (JSONException e) {
            invokeCallback(callback, buildFailedMap("customShare", ""));
        }
    }

    private void oneShare(final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading the map may throw, for example when param is null; any such
                    // exception becomes a oneShare failure.
                    String shareType = param.getString("shareType");
                    String imageUrl = param.getString("imageUrl");
                    String title = param.getString("title");
                    String text = param.getString("text");
                    String linkUrl = param.getString("linkUrl");
                    String businessCode = param.getString("businessCode");

                    String miniProgramPath = "";

                    if (param.hasKey("miniProgramPath")) {
                        miniProgramPath = param.getString("miniProgramPath");
                    }

                    boolean isDisableShareResultToast = false;
                    if (param.hasKey("meta")) {
                        // meta must be a map, and its isDisableShareResultToast flag turns the
                        // result toast off.
                        isDisableShareResultToast = param.getMap("meta").getBoolean("isDisableShareResultToast");
                    }

                    CTShareModel shareModel = new CTShareModel(title, text, linkUrl, imageUrl);

                    if (!StringUtil.emptyOrNull(miniProgramPath)) {
                        shareModel.setMiniProgramPath(miniProgramPath);
                    }

                    shareModel.setShowResultToast(!isDisableShareResultToast);

                    // shareType is resolved by name into a CTShare channel.
                    CTShare.CTShareType eType = CTShare.CTShareType.getShareTypeByName(shareType);
                    Context context = CtripBaseApplication.getInstance().getCurrentActivity();

                    if (context != null) {
                        CTShare share = new CTShare(context, businessCode);
                        share.doOneShare(shareModel, eType, getShareListener(callback));
                    }
                } catch (Exception e) {
                    invokeCallback(callback, buildFailedMap("oneShare", ""));
                }
            }
        });
    }

    /**
     * Public entry that customShare reaches on the UI thread; a null context or dataList returns
     * without invoking the callback.
     */
    public void callShareAction(Context context, JSONArray dataList, String metaStr, String businessCode,
                                Callback callback) {

        if (context == null || dataList == null) {
            return;
        }

        int shareType = H5SharePlugin.getShareTypeFromShareDataList(dataList);
        boolean isDisableShareResultToast = false;

        // If meta fails to parse, only the stack trace is printed and the result toast stays
        // enabled.
        if (!StringUtil.isEmpty(metaStr)) {
            try {
                JSONObject metaJsonObject = new JSONObject(metaStr);

                isDisableShareResultToast = metaJsonObject.optBoolean("isDisableShareResultToast");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CTShare share = new CTShare(context, businessCode);

        // H5SharePlugin derives the share type from dataList, and the same dataList feeds the
        // data-source listener.
        share.doCustomShare(H5SharePlugin.getShareDataSourceListener(dataList, isDisableShareResultToast),
                getShareListener(callback), shareType);
    }

    /**
     * Every outcome answers the callback once, with an empty function name. Success gives status
     * 0; cancel and parameter errors give status -1 with their own errorDesc; any other result
     * gives a general failure text.
     */
    private CTShare.CTShareResultListener getShareListener(final Callback callback) {
        return new CTShare.CTShareResultListener() {

            @Override
            public void onShareResultBlock(CTShare.CTShareResult ctShareResult, CTShare.CTShareType ctShareType, String errorInfo) {

                switch (ctShareResult) {
                    case CTShareResultSuccess:
                        invokeCallback(callback, buildSuccessMap(""));
                        break;

                    case CTShareResultCancel:
                        invokeCallback(callback, buildFailedMap("", "分享被取消"));
                        break;

                    case CTShareResultParamError:
                        invokeCallback(callback, buildFailedMap("", "分享参数有错误"));
                        break;

                    default:
                        invokeCallback(callback, buildFailedMap("", "分享失败"));
                        break;
                }
            }
        };
    }
}
