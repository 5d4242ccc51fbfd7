package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ctrip.android.imlib.service.CTChatMessage;

/**
 * Binder interface IDeliveryReceipt, written out by hand in the form the AIDL tool produces.
 */
public interface IDeliveryReceipt extends IInterface {

    void sendMessageAck(CTChatMessage message) throws RemoteException;

    void receviceMessage(CTChatMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IDeliveryReceipt {
        private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.IDeliveryReceipt";

        static final int TRANSACTION_sendMessageAck = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_receviceMessage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeliveryReceipt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeliveryReceipt) {
                return (IDeliveryReceipt) local;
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
                case TRANSACTION_sendMessageAck: {
                    data.enforceInterface(DESCRIPTOR);
                    CTChatMessage message = data.readInt() != 0 ? CTChatMessage.CREATOR.createFromParcel(data) : null;
                    sendMessageAck(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_receviceMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    CTChatMessage message = data.readInt() != 0 ? CTChatMessage.CREATOR.createFromParcel(data) : null;
                    receviceMessage(message);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDeliveryReceipt {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMessageAck(CTChatMessage message) throws RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_sendMessageAck, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void receviceMessage(CTChatMessage message) throws RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_receviceMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
