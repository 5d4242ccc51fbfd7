package ctrip.business.share.util;

import android.content.Context;

import org.json.JSONObject;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

/** What the share module asks of the app (CtripSDKManager supplies it). */
public class CTShareConfig {

    public interface CTIMShareResultListener {
        void onShareResult(CTShare.CTShareResult result, String message);
    }

    public interface IShareConfigSource {
        boolean isIMUser();

        void doIMOnClick(Context context, CTShareModel shareModel, CTIMShareResultListener shareResultListener);

        JSONObject getPromoFromMobileConfig();
    }

    private static final CTShareConfig instance = new CTShareConfig();
    private IShareConfigSource shareConfigSource;

    public static CTShareConfig getInstance() {
        return instance;
    }

    public IShareConfigSource getShareConfigSource() {
        return shareConfigSource;
    }

    public void setShareConfigSource(IShareConfigSource source) {
        this.shareConfigSource = source;
    }
}
