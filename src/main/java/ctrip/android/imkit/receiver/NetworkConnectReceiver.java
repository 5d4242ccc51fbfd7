/*
 * Turns connectivity-change broadcasts into NetworkEvent posts on CtripEventBus, so subscribers
 * learn whether the device is on Wi-Fi, on another network or offline. getNetworkStatus is static
 * and can also be called directly to read the current state.
 */
package ctrip.android.imkit.receiver;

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

    /**
     * Event object carried on the bus; networkStatus holds the state computed when the broadcast
     * arrived.
     */
    public static class NetworkEvent {
        public NetworkStatus networkStatus;

        public NetworkEvent(NetworkStatus status) {
            networkStatus = status;
        }
    }


    public enum NetworkStatus {
        CONNECTED_WIFI,
        CONNECTED_NOT_WIFI,
        NOT_CONNECTED
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkStatus networkStatus;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which maps to
        // NOT_CONNECTED just like an unavailable network. Any type name other than WIFI, such as
        // MOBILE, counts as CONNECTED_NOT_WIFI.
        if (info != null && info.isAvailable()) {
            if (info.getTypeName().equals("WIFI")) {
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

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkStatus networkStatus = getNetworkStatus(context);
            LogUtil.d("netwrok change : " + networkStatus);
            CtripEventBus.post(new NetworkEvent(networkStatus));
        }

    }
}
