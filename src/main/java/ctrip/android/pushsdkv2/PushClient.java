package ctrip.android.pushsdkv2;

import android.content.Context;

import ctrip.foundation.util.LogUtil;

/** Push client of the home screen (stand-in: no push channel on this host; it records the start). */
public enum PushClient {
    Instance;

    private Context context;

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        LogUtil.d("PushClient", "init");
    }
}
