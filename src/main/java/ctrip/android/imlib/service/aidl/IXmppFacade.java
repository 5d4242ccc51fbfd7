package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ctrip.android.imlib.service.CTChatMessage;

/**
 * Binder interface IXmppFacade, written out by hand in the form the AIDL tool produces.
 */
public interface IXmppFacade extends IInterface {

    IXmppConnection createConnection() throws RemoteException;

    void checkConnection() throws RemoteException;

    void resetConnection() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isConnectionInited() throws RemoteException;

    boolean loginSync(String username, String password, String resource, boolean isTcpToHttpAB) throws RemoteException;

    void disconnect() throws RemoteException;

    void sendMessage(CTChatMessage message) throws RemoteException;

    void sendTypingMessageToUserId(String jid, int typingMisType) throws RemoteException;

    void addConnectionListener(IConnectionListener listener) throws RemoteException;

    void removeConnectionListener(IConnectionListener listener) throws RemoteException;

    void addDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException;

    void removeDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException;

    void setChatInputStatusListener(IChatInputStatus listener) throws RemoteException;

    void removeChatInputStatusListener(IChatInputStatus listener) throws RemoteException;

    void addCTChatSyncListner(ICTChatSyncListener listener) throws RemoteException;

    void removeCTChatSyncListener(ICTChatSyncListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IXmppFacade {
        private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.IXmppFacade";

        static final int TRANSACTION_createConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_checkConnection = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resetConnection = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isConnectionInited = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_loginSync = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendTypingMessageToUserId = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_addConnectionListener = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_removeConnectionListener = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_addDeliveryReceiptListener = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_removeDeliveryReceiptListener = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setChatInputStatusListener = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_removeChatInputStatusListener = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_addCTChatSyncListner = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_removeCTChatSyncListener = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXmppFacade asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IXmppFacade) {
                return (IXmppFacade) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_createConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    IXmppConnection _result = createConnection();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_checkConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    checkConnection();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    resetConnection();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnectionInited: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isConnectionInited();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_loginSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String username = data.readString();
                    String password = data.readString();
                    String resource = data.readString();
                    boolean isTcpToHttpAB = data.readInt() != 0;
                    boolean _result = loginSync(username, password, resource, isTcpToHttpAB);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    CTChatMessage message = data.readInt() != 0 ? CTChatMessage.CREATOR.createFromParcel(data) : null;
                    sendMessage(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendTypingMessageToUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String jid = data.readString();
                    int typingMisType = data.readInt();
                    sendTypingMessageToUserId(jid, typingMisType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addConnectionListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    addConnectionListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeConnectionListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IConnectionListener listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
                    removeConnectionListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addDeliveryReceiptListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeliveryReceipt listener = IDeliveryReceipt.Stub.asInterface(data.readStrongBinder());
                    addDeliveryReceiptListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeDeliveryReceiptListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeliveryReceipt listener = IDeliveryReceipt.Stub.asInterface(data.readStrongBinder());
                    removeDeliveryReceiptListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setChatInputStatusListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IChatInputStatus listener = IChatInputStatus.Stub.asInterface(data.readStrongBinder());
                    setChatInputStatusListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeChatInputStatusListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IChatInputStatus listener = IChatInputStatus.Stub.asInterface(data.readStrongBinder());
                    removeChatInputStatusListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCTChatSyncListner: {
                    data.enforceInterface(DESCRIPTOR);
                    ICTChatSyncListener listener = ICTChatSyncListener.Stub.asInterface(data.readStrongBinder());
                    addCTChatSyncListner(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCTChatSyncListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ICTChatSyncListener listener = ICTChatSyncListener.Stub.asInterface(data.readStrongBinder());
                    removeCTChatSyncListener(listener);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXmppFacade {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IXmppConnection createConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_createConnection, _data, _reply, 0);
                    _reply.readException();
                    return IXmppConnection.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_checkConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnectionInited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnectionInited, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean loginSync(String username, String password, String resource, boolean isTcpToHttpAB) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(username);
                    _data.writeString(password);
                    _data.writeString(resource);
                    _data.writeInt(isTcpToHttpAB ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_loginSync, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(CTChatMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (message != null) {
                    _data.writeInt(1);
                    message.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendTypingMessageToUserId(String jid, int typingMisType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jid);
                    _data.writeInt(typingMisType);
                    mRemote.transact(Stub.TRANSACTION_sendTypingMessageToUserId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addConnectionListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeConnectionListener(IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeConnectionListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addDeliveryReceiptListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeDeliveryReceiptListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setChatInputStatusListener(IChatInputStatus listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setChatInputStatusListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeChatInputStatusListener(IChatInputStatus listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeChatInputStatusListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCTChatSyncListner(ICTChatSyncListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addCTChatSyncListner, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeCTChatSyncListener(ICTChatSyncListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeCTChatSyncListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
