/*
 * Shows the share panel for an H5 page and reports the user's choice and the share outcome back to
 * the page through an H5Plugin. callShareAction builds a data source, a click listener and a
 * result listener from the page's JSON, then calls doCustomShare. That method runs the parent's
 * version and opens the share window; each button pressed there goes to startToShare with the
 * model the data source returns for that type. When no callback tag or plugin is given, both
 * listeners do nothing, so the share still works but the page hears nothing back.
 */
package ctrip.link.ctlocal.share;

import android.content.Context;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareView;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：详情页分享按钮实现
 */

public class DetailPageLocalShare extends CTShare {

    public DetailPageLocalShare(Context context, String businessCode) {
        super(context, businessCode);
    }

    public static void callShareAction(final Context context, final H5Plugin plugin,
                                       final JSONArray dataList, final String currentBusinessName,
                                       boolean disableShareResultToast, final String callbackTagName) {
        // Without a context or share data, nothing is shown and no callback is sent.
        if (context == null || dataList == null) return;
        // The allowed share types are read from the data list itself, not from a caller argument.
        int shareType = H5SharePlugin.getShareTypeFromShareDataList(dataList);
        DetailPageLocalShare share = new DetailPageLocalShare(context, currentBusinessName);
        share.setShareClickListener(getShareClickListener(plugin, callbackTagName));
        // The data source, result listener and type value all come from the same dataList and tag,
        // so the window and the callbacks describe one share request.
        share.doCustomShare(H5SharePlugin.getShareDataSourceListener(dataList, disableShareResultToast),
                getShareResultListener(plugin, callbackTagName),
                shareType);
    }

    @Override
    public void doCustomShare(final CTShareDataSourceListener dataSourceListener,
                              final CTShareResultListener resultListener, int shareTypes) {
        // The parent's doCustomShare runs first with the same three arguments, before the window
        // is opened.
        super.doCustomShare(dataSourceListener, resultListener, shareTypes);
        // The model for the system "more" type is passed to the window as its extra model, next to
        // the per-button listener.
        openShareWindow(new CTShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(CTShareType itemShareType) {
                // Each press asks the data source again for the model of the chosen type, so every
                // channel can get its own content.
                startToShare(itemShareType, dataSourceListener.getShareModel(itemShareType), resultListener);
            }
        }, dataSourceListener.getShareModel(CTShare.CTShareType.CTShareTypeOSMore), resultListener);
    }

    /**
     * 分享类型对应的名称
     */
    private String getShareTypeName(int type) {
        // Maps one share type value to its label. The known values are the powers of two from 1 to
        // 512; anything else, including a combination such as 3, returns the empty string.
        String shareTypeName = "";
        switch (type) {
            case 1:
                shareTypeName = "微信好友";
                break;
            case 2:
                shareTypeName = "微信朋友圈";
                break;
            case 4:
                shareTypeName = "新浪微博";
                break;
            case 8:
                shareTypeName = "QQ";
                break;
            case 16:
                shareTypeName = "QQ空间";
                break;
            case 32:
                shareTypeName = "短信";
                break;
            case 64:
                shareTypeName = "邮件分享";
                break;
            case 128:
                shareTypeName = "复制到剪切板";
                break;
            case 256:
                shareTypeName = "系统更多分享";
                break;
            case 512:
                shareTypeName = "取消";
                break;
            default:
                break;
        }

        return shareTypeName;
    }

    private static CTShareClickListener getShareClickListener(final H5Plugin plugin, final String callbackTagName) {
        CTShareClickListener shareClickListener;
        // An empty tag or a null plugin gives a listener that ignores clicks, so the code below
        // never needs to check for either.
        if (StringUtil.emptyOrNull(callbackTagName) || plugin == null) {
            shareClickListener = new CTShareClickListener() {
                @Override
                public void doClick(CTShareType shareType) {
                }
            };
        } else {
            shareClickListener = new CTShareClickListener() {
                @Override
                public void doClick(CTShareType shareType) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // A JSONException is only logged; the callback then carries an empty
                        // object.
                        jsonObj.put("shareType", shareType.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clicks go to a separate callback derived from the tag, e.g. tag shareDone
                    // becomes shareDone_clicked, so the page can tell a click from a finished
                    // share.
                    String clickCallBack = callbackTagName + "_clicked";
                    plugin.callBackToH5(clickCallBack, jsonObj);
                }
            };
        }

        return shareClickListener;
    }

    private static CTShareResultListener getShareResultListener(final H5Plugin plugin, final String callbackTagName) {
        CTShareResultListener shareResultListener;
        // Same rule as the click listener: without a tag or plugin, results are dropped.
        if (StringUtil.emptyOrNull(callbackTagName) || plugin == null) {
            shareResultListener = new CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShareResult iEShareResult, CTShareType shareType, String error) {

                }
            };
        } else {
            shareResultListener = new CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShareResult shareResult,
                                               CTShareType shareType, String error) {

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("shareType", shareType.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success calls the tag with only the type object; every other result adds an
                    // error string as the second argument.
                    if (shareResult == CTShare.CTShareResult.CTShareResultSuccess) {
                        plugin.callBackToH5(callbackTagName, jsonObj);
                    } else {
                        String errorCode;
                        if (shareResult == CTShare.CTShareResult.CTShareResultCancel) {
                            // Fixed texts carry the codes -202 for cancel, -201 for failure and
                            // -203 for bad parameters.
                            errorCode = "(-202)分享被取消";
                        } else if (shareResult == CTShare.CTShareResult.CTShareResultFail) {
                            errorCode = "(-201)分享失败";
                        } else if (shareResult == CTShare.CTShareResult.CTShareResultParamError) {
                            errorCode = "(-203)分享参数有错误";
                        } else {
                            // Any other result passes the share layer's own error text through
                            // unchanged.
                            errorCode = error;
                        }

                        plugin.callBackToH5(callbackTagName, errorCode, jsonObj);
                    }
                }
            };
        }

        return shareResultListener;
    }
}
