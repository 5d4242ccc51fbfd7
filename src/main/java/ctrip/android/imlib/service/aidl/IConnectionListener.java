package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface IConnectionListener, written out by hand in the form the AIDL tool produces.
 */
public interface IConnectionListener extends IInterface {

    void connectionClosed() throws RemoteException;

    void connectionClosedOnError() throws RemoteException;

    void connectionFailed(String errorMsg) throws RemoteException;

    void connectionSuccessful() throws RemoteException;

    void reconnectingIn(int seconds) throws RemoteException;

    void reconnectionFailed() throws RemoteException;

    void reconnectionSuccessful() throws RemoteException;

    abstract class Stub extends Binder implements IConnectionListener {
        private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.IConnectionListener";

        static final int TRANSACTION_connectionClosed = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_connectionClosedOnError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_connectionFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_connectionSuccessful = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reconnectingIn = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_reconnectionFailed = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_reconnectionSuccessful = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConnectionListener) {
                return (IConnectionListener) local;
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
                case TRANSACTION_connectionClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    connectionClosed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectionClosedOnError: {
                    data.enforceInterface(DESCRIPTOR);
                    connectionClosedOnError();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectionFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String errorMsg = data.readString();
                    connectionFailed(errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectionSuccessful: {
                    data.enforceInterface(DESCRIPTOR);
                    connectionSuccessful();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnectingIn: {
                    data.enforceInterface(DESCRIPTOR);
                    int seconds = data.readInt();
                    reconnectingIn(seconds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnectionFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    reconnectionFailed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnectionSuccessful: {
                    data.enforceInterface(DESCRIPTOR);
                    reconnectionSuccessful();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnectionListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void connectionClosed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_connectionClosed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectionClosedOnError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_connectionClosedOnError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectionFailed(String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_connectionFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectionSuccessful() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_connectionSuccessful, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnectingIn(int seconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seconds);
                    mRemote.transact(Stub.TRANSACTION_reconnectingIn, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnectionFailed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reconnectionFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnectionSuccessful() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reconnectionSuccessful, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
