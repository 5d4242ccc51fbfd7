/*
 * Callbacks for network type changes and screen-on events raised by CTChatSyncManager.
 */
package ctrip.android.imlib.service;

public interface LocalNetWorkListener {

    void onNetWorkChange(String netType);

    void onScreenOn();
}
