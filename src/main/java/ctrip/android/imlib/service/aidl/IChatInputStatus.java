/*
 * Carries a typing status and a partner id string from one process to another through a single
 * Binder call. The receiving side subclasses Stub and implements receiveTypingMessage. Senders
 * wrap an IBinder with asInterface and get either that same-process Stub or a Proxy. The Proxy
 * writes the interface token, then the int, then the string, and onTransact reads them back in
 * that order before invoking the method and writing an empty success reply.
 */
package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatInputStatus
  extends IInterface
{
  public abstract void receiveTypingMessage(int status, String partnerJId)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IChatInputStatus
  {
    private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.IChatInputStatus";
    static final int TRANSACTION_receiveTypingMessage = 1;
    
    public Stub()
    {
      attachInterface(this, "ctrip.android.imlib.service.aidl.IChatInputStatus");
    }
    
    public static IChatInputStatus asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A Stub in this process was registered by attachInterface in the constructor, so it is
      // returned directly. Any other binder yields a new Proxy on each call.
      IInterface localInterface = obj.queryLocalInterface("ctrip.android.imlib.service.aidl.IChatInputStatus");
      if ((localInterface != null) && ((localInterface instanceof IChatInputStatus))) {
        return (IChatInputStatus)localInterface;
      }
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case TRANSACTION_receiveTypingMessage: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IChatInputStatus");
        // Reads must follow the Proxy's write order, int before string. Swapping either side would
        // misread the parcel.
        int status = data.readInt();
        // A null id written by the Proxy comes back as null here and is passed on unchanged.
        String partnerJId = data.readString();
        receiveTypingMessage(status, partnerJId);
        reply.writeNoException();
        return true;
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString("ctrip.android.imlib.service.aidl.IChatInputStatus");
        return true;
      }
    }
    
    private static class Proxy
      implements IChatInputStatus
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "ctrip.android.imlib.service.aidl.IChatInputStatus";
      }
      
      public void receiveTypingMessage(int status, String partnerJId)
        throws RemoteException
      {
        // Both parcels come from a shared pool, which is why the finally block hands them back.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IChatInputStatus");
          data.writeInt(status);
          data.writeString(partnerJId);
          // The code must match the case the Stub dispatches on. Flag 0 waits for the reply.
          this.mRemote.transact(Stub.TRANSACTION_receiveTypingMessage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Recycling runs even when transact or readException throws, so no pooled parcel is
          // leaked on failure.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
