/*
 * Binder implementation of IXmppFacade in ChatService; every connection call goes through one
 * XmppConnectionAdapter that the service creates on first use. connection() creates that adapter
 * with double-checked locking. resetConnection drops it, so the next call builds a new one. Sync
 * listeners go to a CTChatSyncManager that the service also creates, the first time a listener is
 * added.
 */
package ctrip.android.imlib.service;

import android.os.RemoteException;

import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.service.aidl.IChatInputStatus;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppConnection;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.LogUtils;

public class XmppFacade extends IXmppFacade.Stub {

    public XmppFacade(ChatService s) {
        mService = s;
    }

    private final ChatService mService;
    /**
     * Volatile so a connection published by one binder thread is seen by the others;
     * resetConnection may clear it at any time.
     */
    private volatile XmppConnectionAdapter mConnection;
    private CTChatSyncManager chatSyncManager;

    private void initConnection() {
        if (mConnection == null) {
            synchronized (XmppFacade.class) {
                if (mConnection == null) {
                    mConnection = mService.createConnection();
                }
            }
        }
    }

    private XmppConnectionAdapter connection() {
        // Reads the field into a local, so a reset between the check and the return cannot hand
        // back null; it keeps creating until a connection exists.
        XmppConnectionAdapter c = mConnection;
        while (c == null) {
            initConnection();
            c = mConnection;
        }
        return c;
    }

    @Override
    public IXmppConnection createConnection() {
        return connection();
    }

    @Override
    public void checkConnection() {
        connection().checkConnection();
    }

    @Override
    public void resetConnection() {
        // Cleared before the service resets, so calls arriving afterwards create a fresh
        // connection rather than reuse the old one.
        mConnection = null;
        mService.resetConnection();
    }

    @Override
    public boolean isConnected() {
        // Connected here means authenticated, which is what ConnectManager checks before deciding
        // to log in.
        return connection().isAuthentificated();
    }

    @Override
    public boolean isConnectionInited() {
        // Reports that the connection has been set up, separately from authentication;
        // ConnectManager uses it for isServiceConnected.
        return connection().isInited();
    }

    @Override
    public boolean loginSync(String username, String password, String resource, boolean isTcpToHttpAB) {
        LogUtils.d("enter loginSync method; username = " + username);
        return connection().loginSync(username, password, resource, isTcpToHttpAB);
    }

    @Override
    public void disconnect() {
        connection().disconnect();
    }

    @Override
    public void sendMessage(CTChatMessage message) throws RemoteException {
        connection().sendMessage(message);
    }

    @Override
    public void sendTypingMessageToUserId(String jid, int typingMisType) throws RemoteException {
        connection().sendTypingMessageToUserId(jid, typingMisType);
    }
    
    @Override
    public void addConnectionListener(IConnectionListener listener) throws RemoteException {
        // Creates the connection if no earlier call has done so.
        connection().addConnectionListener(listener);
    }

    @Override
    public void removeConnectionListener(IConnectionListener listener) throws RemoteException {
        connection().removeConnectionListener(listener);
    }

    /**
     * 增加同步消息 监听。
     *
     * @param listener
     * @throws RemoteException
     */
    @Override
    public void addCTChatSyncListner(ICTChatSyncListener listener) throws RemoteException {
        // Created on the first add and reused afterwards; the manager holds a single listener, so
        // each add replaces the previous one.
        if (chatSyncManager == null)
            chatSyncManager = mService.createChatSyncManager();

        chatSyncManager.setCTChatSyncListener(listener);
    }

    @Override
    public void removeCTChatSyncListener(ICTChatSyncListener listener) throws RemoteException {
        // Without an earlier addCTChatSyncListner there is no sync manager and nothing to remove.
        if (chatSyncManager != null)
            chatSyncManager.removeCTChatSyncListener(listener);
    }
    
    /**
     * 消息发送送达回执
     */
    @Override
    public void addDeliveryReceiptListener(IDeliveryReceipt listener) {
        // Delegates to the connection's setter, so each add here replaces the earlier receipt
        // listener rather than adding another.
        connection().setDeliveryReceiptListener(listener);
    }

    @Override
    public void removeDeliveryReceiptListener(IDeliveryReceipt listener) {
        connection().removeDeliveryReceiptListener(listener);
    }
    
    @Override
    public void setChatInputStatusListener(IChatInputStatus listener) {
        connection().setChatInputStatusListener(listener);
    }
    @Override
    public void removeChatInputStatusListener(IChatInputStatus listener) {
        connection().removeChatInputStatusListener(listener);
    }
}
