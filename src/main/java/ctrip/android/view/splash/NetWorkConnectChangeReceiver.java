package ctrip.android.view.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.advs.CtripSplashAdsManager;
import ctrip.business.other.model.AdURLModel;
import ctrip.foundation.util.NetworkStateUtil;

/**
 * Waits for Wi-Fi to fetch a splash video ad that was skipped on a mobile network; stops
 * listening once the download has started.
 */
public class NetWorkConnectChangeReceiver extends BroadcastReceiver {
    private static NetWorkConnectChangeReceiver registered;
    private final AdURLModel adURLModel;

    private NetWorkConnectChangeReceiver(AdURLModel adURLModel) {
        this.adURLModel = adURLModel;
    }

    public static synchronized void registerReceiver(AdURLModel adURLModel) {
        if (adURLModel == null || registered != null) {
            return;
        }
        registered = new NetWorkConnectChangeReceiver(adURLModel);
        CtripBaseApplication.getInstance().registerReceiver(registered,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("WIFI".equals(NetworkStateUtil.getNetworkTypeInfo())) {
            synchronized (NetWorkConnectChangeReceiver.class) {
                if (registered == this) {
                    registered = null;
                    CtripBaseApplication.getInstance().unregisterReceiver(this);
                }
            }
            new CtripSplashAdsManager().loadSplashAdVideo(-1, adURLModel);
        }
    }
}
