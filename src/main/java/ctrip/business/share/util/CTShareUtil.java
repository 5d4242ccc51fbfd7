package ctrip.business.share.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import ctrip.business.share.CTShare;
import ctrip.business.share.wxapi.WXBaseEntryActivity;

/** Turns a WeChat share response into the share result of the waiting listener. */
public class CTShareUtil {
    private static CTShareUtil instance;
    private final Context context;

    private CTShareUtil(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized CTShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CTShareUtil(context);
        }
        return instance;
    }

    public void weixinShareCallBackHandle(CTShare.CTShareResultListener listener, CTShare.CTShareType shareType, BaseResp resp) {
        CTShare.CTShareResult result;
        String message;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            result = CTShare.CTShareResult.CTShareResultSuccess;
            message = "分享成功";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result = CTShare.CTShareResult.CTShareResultCancel;
            message = "分享已取消";
        } else {
            result = CTShare.CTShareResult.CTShareResultFail;
            message = "分享失败";
        }
        WXBaseEntryActivity.shareResultListener = null;
        WXBaseEntryActivity.shareTypeEnum = null;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onShareResultBlock(result, shareType, resp.errStr);
        }
    }
}
