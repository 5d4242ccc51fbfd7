/*
 * Turns system connectivity broadcasts into NetworkEvent posts on CtripEventBus. onReceive checks
 * the action, classifies the active network with getNetworkStatus and posts the result to
 * subscribers. getNetworkStatus is static, so other code can query the current state without a
 * receiver.
 */
package ctrip.base.core.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.foundation.util.LogUtil;

public class NetworkConnectReceiver extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;

    public static class NetworkEvent {
        public NetworkStatus networkStatus;

        public NetworkEvent(NetworkStatus networkStatus) {
            this.networkStatus = networkStatus;
        }
    }

    public enum NetworkStatus {
        CONNECTED_WIFI,
        CONNECTED_NOT_WIFI,
        NOT_CONNECTED
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkStatus networkStatus = NetworkStatus.NOT_CONNECTED;
        // A missing or unavailable active network counts as NOT_CONNECTED. Otherwise the type name
        // decides: exactly "WIFI" maps to CONNECTED_WIFI, and any other name, such as a mobile
        // type, maps to CONNECTED_NOT_WIFI.
        if(info != null && info.isAvailable()) {
            String name = info.getTypeName();
            if(name.equals("WIFI")) {
                networkStatus = NetworkStatus.CONNECTED_WIFI;
            } else {
                networkStatus = NetworkStatus.CONNECTED_NOT_WIFI;
            }
        } else {
            networkStatus = NetworkStatus.NOT_CONNECTED;
        }
        return networkStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored and post nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkStatus networkStatus = getNetworkStatus(context);
            LogUtil.d("netwrok change : " + networkStatus);
            CtripEventBus.post(new NetworkEvent(networkStatus));
        }
    }

}
