/*
 * Android Service that owns the chat connection and sync manager and exposes them to bound clients
 * through an XmppFacade binder made in onCreate. onCreate also hands the application Context to
 * CommonUtil and ChatConfig, so their static helpers work once the service exists. The connection
 * and the sync manager are built lazily on request and torn down in onDestroy.
 */
package ctrip.android.imlib;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ctrip.android.imlib.service.CTChatSyncManager;
import ctrip.android.imlib.service.XmppConnectionAdapter;
import ctrip.android.imlib.service.XmppFacade;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.ConnectivityUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Service for XmppConnections!
 *
 */
public class ChatService extends Service {

    private CTChatSyncManager chatSyncManager;
    private XmppConnectionAdapter mConnection;
    private NotificationManager mNotificationManager;

    /**
     * Created in onCreate and returned from onBind; the Service lifecycle runs onCreate before any
     * bind.
     */
    private IXmppFacade.Stub mBind;

    public void onCreate() {
        super.onCreate();
        mBind = new XmppFacade(this);
        mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        CommonUtil.setContext(getApplicationContext());
        ChatConfig.setContext(getApplicationContext());
        LogUtil.e("imlib ChatService on Create ");

    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("imlib ChatService on onDestroy ");
        mNotificationManager.cancelAll();
        if (mConnection != null) {
            // Disconnects only an authenticated connection, and only when the network is
            // available; otherwise the adapter is left as it is.
            if (mConnection.isAuthentificated()) {
                // stop receiving with this one!
                if (ConnectivityUtil.isNetworkAvailable(this))
                    mConnection.disconnect();
            }
        }
        if (chatSyncManager != null) {
            chatSyncManager.destory();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming flags are replaced by Service.START_STICKY before reaching the base method,
        // and the base class's return value is passed back.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBind;
    }

    /**
     * Lazily builds one adapter and returns that same one until resetConnection clears it.
     */
    public XmppConnectionAdapter createConnection() {
        if (mConnection == null) {
            mConnection = new XmppConnectionAdapter(this);
        }
        return mConnection;
    }

    /**
     * Synchronized so that concurrent callers share one manager instance.
     */
    public synchronized CTChatSyncManager createChatSyncManager() {
        if (chatSyncManager == null) {
            chatSyncManager = new CTChatSyncManager(this);
        }
        return chatSyncManager;
    }

    /**
     * Only drops the reference; the old adapter is not disconnected here, and the next
     * createConnection builds a new one.
     */
    public void resetConnection() {
        mConnection = null;
    }

    public void deleteNotification(int id) {
        mNotificationManager.cancel(id);
    }
}
