package ctrip.base.logical.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ctrip.base.core.util.WeixinAuthConstant;

/** Holds the app's WeChat API object, registered with the app's WeChat id. */
public class ShareUtil {
    private static ShareUtil instance;
    private final IWXAPI iwxapi;

    private ShareUtil(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WeixinAuthConstant.APP_ID, true);
        iwxapi.registerApp(WeixinAuthConstant.APP_ID);
    }

    public static synchronized ShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtil(context);
        }
        return instance;
    }

    public IWXAPI getIWXAPI() {
        return iwxapi;
    }
}
