/*
 * Carries one connection status value from the listener's enum, stored unchanged by the
 * constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;

public class ConnectStatusChangeEvent {
    public OnConnectionStatusChangedListener.ConnectionStatus connectionStatus;

    public ConnectStatusChangeEvent(OnConnectionStatusChangedListener.ConnectionStatus connectionStatus){
        this.connectionStatus = connectionStatus;
    }
}
