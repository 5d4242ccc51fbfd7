package ctrip.business.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.logical.util.ShareUtil;
import ctrip.business.share.wxapi.WXBaseEntryActivity;

/**
 * Sharing: a share sheet with the channels a page allows (a bit mask of CTShareType values), then the
 * chosen channel: WeChat through its SDK, SMS, e-mail and the system sheet through intents, or the
 * clipboard. Results go to a CTShareResultListener.
 */
public class CTShare {

    public enum CTShareType {
        CTShareTypeWeixinFriend(1, "WeixinFriend", "微信好友"),
        CTShareTypeWeixinCircle(2, "WeixinCircle", "微信朋友圈"),
        CTShareTypeSinaWeibo(4, "SinaWeibo", "新浪微博"),
        CTShareTypeQQ(8, "QQ", "QQ"),
        CTShareTypeQQZone(16, "QQZone", "QQ空间"),
        CTShareTypeSMS(32, "SMS", "短信"),
        CTShareTypeEmail(64, "Email", "邮件"),
        CTShareTypeCopy(128, "Copy", "复制链接"),
        CTShareTypeOSMore(256, "OSMore", "更多");

        private final int value;
        private final String name;
        private final String title;

        CTShareType(int value, String name, String title) {
            this.value = value;
            this.name = name;
            this.title = title;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        /** The type with this name (case ignored), null for an unknown name. */
        public static CTShareType getShareTypeByName(String name) {
            for (CTShareType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum CTShareResult {
        CTShareResultSuccess, CTShareResultCancel, CTShareResultFail, CTShareResultParamError
    }

    public interface CTShareResultListener {
        void onShareResultBlock(CTShareResult shareResult, CTShareType shareType, String error);
    }

    public interface CTShareDataSourceListener {
        CTShareModel getShareModel(CTShareType shareType);
    }

    public interface CTShareClickListener {
        void doClick(CTShareType shareType);
    }

    protected final Context context;
    protected final String businessCode;
    private CTShareClickListener shareClickListener;
    private CTShareDataSourceListener dataSourceListener;
    private CTShareResultListener resultListener;
    private int shareTypes;
    private CTShareView shareView;

    public CTShare(Context context, String businessCode) {
        this.context = context;
        this.businessCode = businessCode;
    }

    public void setShareClickListener(CTShareClickListener listener) {
        this.shareClickListener = listener;
    }

    /** Shares one model through the sheet with every channel. */
    public void doCommonShare(final CTShareModel shareModel, CTShareResultListener listener) {
        int all = 0;
        for (CTShareType type : CTShareType.values()) {
            all |= type.getValue();
        }
        doCustomShare(new CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShareType shareType) {
                return shareModel;
            }
        }, listener, all);
    }

    /** Opens the sheet with the channels in shareTypes; the data source gives the model per channel. */
    public void doCustomShare(final CTShareDataSourceListener dataSourceListener, final CTShareResultListener listener, int shareTypes) {
        this.dataSourceListener = dataSourceListener;
        this.resultListener = listener;
        this.shareTypes = shareTypes;
        openShareWindow(new CTShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(CTShareType shareType) {
                startToShare(shareType, dataSourceListener == null ? null : dataSourceListener.getShareModel(shareType), listener);
            }
        }, dataSourceListener == null ? null : dataSourceListener.getShareModel(CTShareType.CTShareTypeOSMore), listener);
    }

    /** Shares straight through one channel, without the sheet. */
    public void doOneShare(CTShareModel shareModel, CTShareType shareType, CTShareResultListener listener) {
        startToShare(shareType, shareModel, listener);
    }

    /**
     * Shows the sheet (replacing one this share already shows). Cancelling it reports
     * CTShareResultCancel; osMoreModel is what the system sheet entry shares.
     */
    protected void openShareWindow(CTShareView.ShareItemButtonSelectedListener itemListener, CTShareModel osMoreModel,
                                   final CTShareResultListener listener) {
        if (shareView != null) {
            shareView.dismiss();
        }
        List<CTShareType> types = new ArrayList<CTShareType>();
        for (CTShareType type : CTShareType.values()) {
            if ((shareTypes & type.getValue()) != 0 && (type != CTShareType.CTShareTypeOSMore || osMoreModel != null)) {
                types.add(type);
            }
        }
        shareView = new CTShareView(context, types, itemListener, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShareResultBlock(CTShareResult.CTShareResultCancel, null, "cancel");
                }
            }
        });
        shareView.show();
    }

    protected void startToShare(CTShareType shareType, CTShareModel shareModel, CTShareResultListener listener) {
        if (shareClickListener != null) {
            shareClickListener.doClick(shareType);
        }
        if (shareType == null || shareModel == null) {
            report(listener, CTShareResult.CTShareResultParamError, shareType, "no share data", shareModel);
            return;
        }
        try {
            switch (shareType) {
                case CTShareTypeWeixinFriend:
                case CTShareTypeWeixinCircle:
                    shareToWeixin(shareType, shareModel, listener);
                    return;
                case CTShareTypeSMS: {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", shareModel.getShareText());
                    start(intent);
                    break;
                }
                case CTShareTypeEmail: {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, shareModel.getShareText());
                    start(Intent.createChooser(intent, shareType.getTitle()));
                    break;
                }
                case CTShareTypeCopy: {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(shareModel.getTitle(), shareModel.getShareText()));
                    if (shareModel.isShowResultToast()) {
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CTShareTypeOSMore: {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, shareModel.getShareText());
                    start(Intent.createChooser(intent, shareType.getTitle()));
                    break;
                }
                default:
                    report(listener, CTShareResult.CTShareResultFail, shareType, "channel not available", shareModel);
                    return;
            }
            listener(listener, CTShareResult.CTShareResultSuccess, shareType, "");
        } catch (Exception e) {
            report(listener, CTShareResult.CTShareResultFail, shareType, e.getMessage(), shareModel);
        }
    }

    private void start(Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The WeChat result arrives later in the WeChat callback activity (see WXBaseEntryActivity). */
    private void shareToWeixin(CTShareType shareType, CTShareModel shareModel, CTShareResultListener listener) {
        IWXAPI api = ShareUtil.getInstance(context).getIWXAPI();
        if (api == null || !api.isWXAppInstalled()) {
            report(listener, CTShareResult.CTShareResultFail, shareType, "未安装微信", shareModel);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareModel.getWebpageUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareModel.getTitle();
        msg.description = shareModel.getMessage();
        if (shareModel.getBitmap() != null) {
            msg.setThumbImage(shareModel.getBitmap());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == CTShareType.CTShareTypeWeixinCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        WXBaseEntryActivity.shareResultListener = listener;
        WXBaseEntryActivity.shareTypeEnum = shareType;
        if (!api.sendReq(req)) {
            WXBaseEntryActivity.shareResultListener = null;
            report(listener, CTShareResult.CTShareResultFail, shareType, "send failed", shareModel);
        }
    }

    private void report(CTShareResultListener listener, CTShareResult result, CTShareType type, String error, CTShareModel model) {
        if (model != null && model.isShowResultToast() && result == CTShareResult.CTShareResultFail) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
        listener(listener, result, type, error);
    }

    private static void listener(CTShareResultListener listener, CTShareResult result, CTShareType type, String error) {
        if (listener != null) {
            listener.onShareResultBlock(result, type, error);
        }
    }

    public CTShareDataSourceListener getDataSourceListener() {
        return dataSourceListener;
    }

    public CTShareResultListener getResultListener() {
        return resultListener;
    }

    public int getShareTypes() {
        return shareTypes;
    }
}
