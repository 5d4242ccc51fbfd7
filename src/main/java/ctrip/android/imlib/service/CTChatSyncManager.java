/*
 * Watches screen-on and connectivity broadcasts for the chat service and turns them into sync
 * requests for one remote listener. It sends code 5 for screen on and 4 for a usable network. The
 * same events also reach a single static LocalNetWorkListener, which every instance shares and
 * which is cleared on unregistration. The constructor registers the receiver right away, so
 * destory must be called to unregister it.
 */
package ctrip.android.imlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.utils.LogUtils;

public class CTChatSyncManager {

    /**
     * Static, so setNetWorkChangeListener replaces the listener for all managers at once; null
     * means no local callbacks.
     */
    private static LocalNetWorkListener netWorkListeners;

    private ConnectivityManager connectivityManager;

    private ICTChatSyncListener mRemoteSyncListener;

    /**
     * Guards both registration methods so the receiver is registered at most once and only
     * unregistered while registered; Android throws when unregistering a receiver that is not
     * registered.
     */
    private boolean isRegisterReceiver = false;
    private SyncReceiver syncReceiver;

    // Skips the connectivity broadcast delivered right after registration
    private static boolean isRealNetWorkChange = false;

    public static void setNetWorkChangeListener(LocalNetWorkListener localNetWorkListener) {
        netWorkListeners = localNetWorkListener;
    }

    public CTChatSyncManager(ChatService s) {
        mService = s;
        LogUtils.d("sync CTChatSyncManager; s");
        syncReceiver = new SyncReceiver();
        registerSyncReceiver(mService);
    }
    
    
    
    public void setCTChatSyncListener(ICTChatSyncListener observer) {
        this.mRemoteSyncListener = observer;
    }

    /**
     * Ignores the argument and clears whichever listener is set.
     */
    public void removeCTChatSyncListener(ICTChatSyncListener observer) {
        this.mRemoteSyncListener = null;
    }

    private final ChatService mService;

    public void destory() {
        LogUtils.d("sync CTChatSyncManager; destory");
        unRegisterSyncReceiver(mService);
    }

    public void registerSyncReceiver(Context mContext) {
        if (!isRegisterReceiver) {
            isRegisterReceiver = true;
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            LogUtils.d("sync \u6ce8\u518c\u5c4f\u5e55\u89e3\u9501\u3001\u52a0\u9501\u5e7f\u64ad\u63a5\u6536\u8005...");
            LogUtils.d("sync \u6ce8\u518c\u7f51\u7edc\u8fde\u63a5\u5207\u6362...");
            mContext.registerReceiver(syncReceiver, localIntentFilter);
        }
    }

    /**
     * Also clears the static local listener and resets isRealNetWorkChange. After a new
     * registration, the first connectivity broadcast is again not forwarded to onNetWorkChange.
     */
    public void unRegisterSyncReceiver(Context mContext) {
        if (isRegisterReceiver) {
            isRegisterReceiver = false;

            LogUtils.d("sync \u6ce8\u9500\u5c4f\u5e55\u89e3\u9501\u3001\u52a0\u9501\u5e7f\u64ad\u63a5\u6536\u8005...");
            LogUtils.d("sync \u7f51\u7edc\u8fde\u63a5\u5207\u6362\u6ce8\u9500...");
            netWorkListeners = null;
            isRealNetWorkChange = false;
            mContext.unregisterReceiver(syncReceiver);
        }
    }


    class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LogUtils.d("sync \u5c4f\u5e55\u89e3\u9501\u5e7f\u64ad...");
                if (netWorkListeners != null) {
                    netWorkListeners.onScreenOn();
                }
                // The remote listener is asked to sync on every screen-on, whether or not a local
                // listener is set.
                notifySync(5);

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtils.d("sync \u7f51\u7edc\u72b6\u6001\u5df2\u7ecf\u6539\u53d8");

                connectivityManager = (ConnectivityManager) mService.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

                NetworkInfo localNetworkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // Only an available active network triggers onNetWorkChange and a sync with code
                // 4; with no network nothing is notified.
                if (localNetworkInfo != null && localNetworkInfo.isAvailable()) {
                    String typeName = localNetworkInfo.getTypeName();
                    // The first broadcast after registration skips the local listener, but the
                    // notifySync below still runs for it.
                    if (netWorkListeners != null && isRealNetWorkChange) {
                        netWorkListeners.onNetWorkChange(typeName);
                    }
                    LogUtils.d("sync \u5f53\u524d\u7f51\u7edc\u540d\u79f0\uff1a" + typeName);
                    notifySync(4);

                } else {
                    LogUtils.d("sync \u6ca1\u6709\u53ef\u7528\u7f51\u7edc");
                }

                // Set after the first connectivity broadcast whether or not a network was found,
                // so every later one counts as a real change.
                isRealNetWorkChange = true;
            }
        }
    }

    /**
     * @param type 5: screen on, 4: network available
     */
    private void notifySync(final int type) {
        // A RemoteException means the listener's process could not be reached. It and any other
        // exception are only logged, so the receiver keeps running.
        try {
            if (mRemoteSyncListener != null) {
                mRemoteSyncListener.notifySync(type);
            }

        } catch (RemoteException e) {
            LogUtils.e("processPacket RemoteException");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
