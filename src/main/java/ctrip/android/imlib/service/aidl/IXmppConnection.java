/*
 * Defines a Binder interface for a connection service: login, disconnect, state checks, sending
 * messages and typing statuses, and adding or removing three kinds of listener. Clients wrap the
 * service's IBinder with asInterface and call a Proxy. The Proxy packs each call into a Parcel
 * behind the interface token, blocks on transact, and reads back an exception header and any
 * result. On the service side, Stub.onTransact matches the code, checks the token, reads arguments
 * in the Proxy's write order and calls the subclass's method. Listeners cross as binders and are
 * rewrapped through their own interface's Stub.
 */
package ctrip.android.imlib.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ctrip.android.imlib.service.CTChatMessage;

public abstract interface IXmppConnection
  extends IInterface
{
  public abstract void addConnectionListener(IConnectionListener listener)
    throws RemoteException;
  
  public abstract void checkConnection()
    throws RemoteException;
  
  public abstract boolean disconnect()
    throws RemoteException;
  
  public abstract boolean isAuthentificated()
    throws RemoteException;
  
  public abstract boolean isInited()
    throws RemoteException;
  
  public abstract boolean loginSync(String username, String password, String reason, boolean isExp)
    throws RemoteException;
  
  public abstract void removeChatInputStatusListener(IChatInputStatus listener)
    throws RemoteException;
  
  public abstract void removeConnectionListener(IConnectionListener listener)
    throws RemoteException;
  
  public abstract void removeDeliveryReceiptListener(IDeliveryReceipt listener)
    throws RemoteException;
  
  public abstract void sendMessage(CTChatMessage message)
    throws RemoteException;
  
  public abstract void sendTypingMessageToUserId(String jid, int status)
    throws RemoteException;
  
  public abstract void setChatInputStatusListener(IChatInputStatus listener)
    throws RemoteException;
  
  public abstract void setDeliveryReceiptListener(IDeliveryReceipt listener)
    throws RemoteException;
  
  /**
   * Service implementations extend this class. The constructor registers the object under the
   * descriptor, so asInterface in the same process finds it without a Proxy.
   */
  public static abstract class Stub
    extends Binder
    implements IXmppConnection
  {
    private static final String DESCRIPTOR = "ctrip.android.imlib.service.aidl.IXmppConnection";
    /**
     * Codes 1 through 13 each name one method and are shared by the Proxy and onTransact. They
     * must stay distinct and identical on both ends. Because they are explicit constants,
     * reordering the interface's methods does not change them.
     */
    static final int TRANSACTION_addConnectionListener = 4;
    static final int TRANSACTION_checkConnection = 3;
    static final int TRANSACTION_disconnect = 2;
    static final int TRANSACTION_isAuthentificated = 6;
    static final int TRANSACTION_isInited = 7;
    static final int TRANSACTION_loginSync = 1;
    static final int TRANSACTION_removeChatInputStatusListener = 13;
    static final int TRANSACTION_removeConnectionListener = 5;
    static final int TRANSACTION_removeDeliveryReceiptListener = 11;
    static final int TRANSACTION_sendMessage = 8;
    static final int TRANSACTION_sendTypingMessageToUserId = 9;
    static final int TRANSACTION_setChatInputStatusListener = 12;
    static final int TRANSACTION_setDeliveryReceiptListener = 10;
    
    public Stub()
    {
      attachInterface(this, "ctrip.android.imlib.service.aidl.IXmppConnection");
    }
    
    public static IXmppConnection asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // Only a Stub living in this process answers queryLocalInterface. A binder from another
      // process gets a new Proxy on every call, so callers cannot compare the returned objects by
      // identity.
      IInterface localInterface = obj.queryLocalInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
      if ((localInterface != null) && ((localInterface instanceof IXmppConnection))) {
        return (IXmppConnection)localInterface;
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
      // Each case starts with enforceInterface, which throws if the token names another interface.
      // A parcel built for a different interface is therefore never read as arguments here.
      switch (code)
      {
      default: 
        // Codes not listed, including one changed on only one side, go to Binder's default
        // handling.
        return super.onTransact(code, data, reply, flags);
      case TRANSACTION_loginSync: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        // The three strings are read as username, password, reason, the order loginSync in the
        // Proxy writes them.
        String username = data.readString();
        String password = data.readString();
        String reason = data.readString();
        // The boolean arrives as an int after the strings, and any nonzero value counts as true.
        boolean loggedIn = loginSync(username, password, reason, data.readInt() != 0);
        reply.writeNoException();
        // The result follows writeNoException because the Proxy calls readException before
        // readInt. Booleans go back as 1 or 0.
        reply.writeInt(loggedIn ? 1 : 0);
        return true;
      case TRANSACTION_disconnect: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        boolean disconnected = disconnect();
        reply.writeNoException();
        reply.writeInt(disconnected ? 1 : 0);
        return true;
      case TRANSACTION_checkConnection: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        // No result is written, so the Proxy reads only the exception header.
        checkConnection();
        reply.writeNoException();
        return true;
      case TRANSACTION_addConnectionListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        // The binder is rewrapped by IConnectionListener.Stub.asInterface. A null binder gives
        // null, a same-process listener gives the original object, and a remote one gives a new
        // Proxy each time. Add and remove calls with the same listener may therefore hand over
        // different wrappers around one binder.
        addConnectionListener(IConnectionListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeConnectionListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        removeConnectionListener(IConnectionListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_isAuthentificated: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        boolean authenticated = isAuthentificated();
        reply.writeNoException();
        reply.writeInt(authenticated ? 1 : 0);
        return true;
      case TRANSACTION_isInited: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        boolean inited = isInited();
        reply.writeNoException();
        reply.writeInt(inited ? 1 : 0);
        return true;
      case TRANSACTION_sendMessage: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        CTChatMessage message;
        // The leading int says whether a message follows. A 0 means the Proxy sent null and wrote
        // nothing more, so the creator is skipped.
        if (data.readInt() != 0) {
          // The creator reads back the fields that CTChatMessage.writeToParcel wrote on the Proxy
          // side.
          message = CTChatMessage.CREATOR.createFromParcel(data);
        } else {
          message = null;
        }
        sendMessage(message);
        reply.writeNoException();
        return true;
      case TRANSACTION_sendTypingMessageToUserId: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        // Here the string comes before the int, matching the write order in the Proxy's
        // sendTypingMessageToUserId.
        String jid = data.readString();
        int status = data.readInt();
        sendTypingMessageToUserId(jid, status);
        reply.writeNoException();
        return true;
      case TRANSACTION_setDeliveryReceiptListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        // As with connection listeners, the binder is converted by its own interface's Stub, and a
        // null binder reaches the method as null.
        setDeliveryReceiptListener(IDeliveryReceipt.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDeliveryReceiptListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        removeDeliveryReceiptListener(IDeliveryReceipt.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_setChatInputStatusListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        setChatInputStatusListener(IChatInputStatus.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeChatInputStatusListener: 
        data.enforceInterface("ctrip.android.imlib.service.aidl.IXmppConnection");
        removeChatInputStatusListener(IChatInputStatus.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString("ctrip.android.imlib.service.aidl.IXmppConnection");
        return true;
      }
    }
    
    private static class Proxy
      implements IXmppConnection
    {
      /**
       * All proxied calls go through this remote binder. asBinder hands it back so the Proxy can
       * itself be written into another parcel.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void addConnectionListener(IConnectionListener listener)
        throws RemoteException
      {
        // Starts null, so a null listener is written as a null binder, which the Stub turns back
        // into a null listener.
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          // Flag 0 makes transact wait for the Stub's reply before readException runs.
          this.mRemote.transact(Stub.TRANSACTION_addConnectionListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels are recycled in finally whether transact succeeds or throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void checkConnection()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          this.mRemote.transact(Stub.TRANSACTION_checkConnection, data, reply, 0);
          // Even with no return value, the call waits for the reply, so an exception raised in the
          // service surfaces here.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean disconnect()
        throws RemoteException
      {
        // result stays false unless the reply holds a nonzero int. If readException throws,
        // nothing is returned.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          this.mRemote.transact(Stub.TRANSACTION_disconnect, data, reply, 0);
          reply.readException();
          // Any nonzero int yields true, and the Stub only ever writes 1 or 0.
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "ctrip.android.imlib.service.aidl.IXmppConnection";
      }
      
      public boolean isAuthentificated()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          this.mRemote.transact(Stub.TRANSACTION_isAuthentificated, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean isInited()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          this.mRemote.transact(Stub.TRANSACTION_isInited, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean loginSync(String username, String password, String reason, boolean isExp)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token goes first, as in every proxied call, so enforceInterface on the Stub side
          // accepts the parcel.
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          data.writeString(username);
          data.writeString(password);
          data.writeString(reason);
          // The boolean is sent as 1 or 0 after the three strings, where onTransact expects it.
          data.writeInt(isExp ? 1 : 0);
          this.mRemote.transact(Stub.TRANSACTION_loginSync, data, reply, 0);
          reply.readException();
          // Returns true for any nonzero int the Stub wrote after the success header.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeChatInputStatusListener(IChatInputStatus listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          // Only the listener's binder is sent, not the wrapper object. A Stub's asBinder is
          // itself and a Proxy's is its remote binder, so the same listener always sends the same
          // binder.
          data.writeStrongBinder(binder);
          this.mRemote.transact(Stub.TRANSACTION_removeChatInputStatusListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeConnectionListener(IConnectionListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(Stub.TRANSACTION_removeConnectionListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeDeliveryReceiptListener(IDeliveryReceipt listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(Stub.TRANSACTION_removeDeliveryReceiptListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendMessage(CTChatMessage message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (message != null)
          {
            // Writes 1 and then the message's own fields, or just 0 for null, so the Stub can tell
            // the two cases apart before calling the creator.
            data.writeInt(1);
            // The 0 here is the Parcelable write flag, so no return-value flag is set for this
            // argument.
            message.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendTypingMessageToUserId(String jid, int status)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          // String then int, the order the sendTypingMessageToUserId case reads them.
          data.writeString(jid);
          data.writeInt(status);
          this.mRemote.transact(Stub.TRANSACTION_sendTypingMessageToUserId, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setChatInputStatusListener(IChatInputStatus listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          // Like the other listener calls, this returns only after the service's method has
          // finished and replied.
          this.mRemote.transact(Stub.TRANSACTION_setChatInputStatusListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setDeliveryReceiptListener(IDeliveryReceipt listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("ctrip.android.imlib.service.aidl.IXmppConnection");
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          // A null listener is sent as a null binder and reaches setDeliveryReceiptListener on the
          // service side as null.
          this.mRemote.transact(Stub.TRANSACTION_setDeliveryReceiptListener, data, reply, 0);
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
