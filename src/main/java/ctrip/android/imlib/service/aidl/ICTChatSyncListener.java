/*
 * Carries an int sync type from one process to another through a single Binder call. The receiving
 * side subclasses Stub and implements notifySync, and onTransact unpacks the int and calls it. A
 * caller holding only an IBinder passes it to asInterface. That returns the Stub itself when it
 * lives in this process, and otherwise a Proxy that writes the interface token and the int, then
 * blocks on transact until the reply comes back.
 */
package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICTChatSyncListener
  extends IInterface
{
  public abstract void notifySync(int type)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ICTChatSyncListener
  {
    private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.ICTChatSyncListener";
    /**
     * Code 1 is used both by Proxy.notifySync and by the matching case in onTransact. Changing it
     * on one side only sends calls to Binder's default handling instead.
     */
    static final int TRANSACTION_notifySync = 1;
    
    public Stub()
    {
      attachInterface(this, "ctrip.android.imlib.service.aidl.ICTChatSyncListener");
    }
    
    public static ICTChatSyncListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // This yields the object registered by attachInterface in the constructor only when obj is a
      // Stub in this process, so local calls skip parceling.
      IInterface localInterface = obj.queryLocalInterface("ctrip.android.imlib.service.aidl.ICTChatSyncListener");
      if ((localInterface != null) && ((localInterface instanceof ICTChatSyncListener))) {
        return (ICTChatSyncListener)localInterface;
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
      case TRANSACTION_notifySync: 
        // Throws if the caller's token names a different interface, so the int is read only from a
        // parcel written for this one.
        data.enforceInterface("ctrip.android.imlib.service.aidl.ICTChatSyncListener");
        notifySync(data.readInt());
        reply.writeNoException();
        return true;
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString("ctrip.android.imlib.service.aidl.ICTChatSyncListener");
        return true;
      }
    }
    
    private static class Proxy
      implements ICTChatSyncListener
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
        return "ctrip.android.imlib.service.aidl.ICTChatSyncListener";
      }
      
      public void notifySync(int type)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.ICTChatSyncListener");
          data.writeInt(type);
          this.mRemote.transact(Stub.TRANSACTION_notifySync, data, reply, 0);
          // Rethrows on this side any exception the Stub reported in place of writeNoException.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
