/*
 * Process-wide entry point that binds to ChatService, waits for its IXmppFacade binder and logs in
 * through it. connect moves work off the main thread onto a private HandlerThread. doConnect then
 * blocks while it polls for the binder and calls the remote login synchronously. The
 * ServiceConnection callbacks update the binder reference and a disconnected flag; a disconnect
 * triggers a rebind on the next wait. The TCP-to-HTTP experiment flag is read once at construction
 * and passed to every login.
 */
package ctrip.android.imlib.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;

import java.util.HashMap;

public class ConnectManager {

    private static volatile ConnectManager instance;

    /**
     * Number of 500 ms polls for the binder, so a caller waits at most about 5 seconds.
     */
    private static final int WAITCOUNT = 10;

    /**
     * Volatile because the binding callbacks write it while the handler thread and other callers
     * read it.
     */
    private volatile IXmppFacade xmppManager;

    private boolean isDisConnected = false;

    private boolean isTcpToHttpAB = false;

    /**
     * Android delivers these callbacks on the main thread, which is why waiting for them must not
     * happen there.
     */
    private ServiceConnection xmppServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppManager = IXmppFacade.Stub.asInterface(service);
            isDisConnected = false;
        }

        public void onServiceDisconnected(ComponentName name) {
            xmppManager = null;
            isDisConnected = true;
        }
    };

    /**
     * Double-checked locking on a volatile field, so the constructor runs only once; it binds the
     * service and starts a thread.
     */
    public static ConnectManager getInstance(){
        if(instance == null){
            synchronized (ConnectManager.class){
                if(instance == null){
                    instance = new ConnectManager();
                }
            }
        }
        return instance;
    }

    private Handler connectHandle;

    private ConnectManager(){
        bindIMService();
        getABTest();

        // A dedicated looper thread gives main-thread callers a place to run blocking connect
        // work.
        HandlerThread handlerThread = new HandlerThread("ConnectManagerThread");
        handlerThread.start();
        connectHandle = new Handler(handlerThread.getLooper());
    }

    /**
     * Connects to IM; when called on the main thread the work is posted to a background thread.
     */
    public void connect(final CTChatResultCallBack resultCallBack){
        // Blocking on the main thread would also stall the binding callback that sets xmppManager,
        // so the wait could never succeed there.
        if(isInMainThread()){
            connectHandle.post(new Runnable() {
                @Override
                public void run() {
                    doConnect(resultCallBack);

                }
            });
        }else{
            doConnect(resultCallBack);
        }
        CtripActionLogUtil.logCode("o_im_call_connect");

    }

    /**
     * @param resultCallBack
     */
    private synchronized void doConnect(final CTChatResultCallBack resultCallBack){
        // Synchronized, so concurrent connects log in one at a time. If the binder is still null
        // after the wait, the call below throws NullPointerException, which the catch turns into
        // an EXCEPTION result.
        checkXmppManager();
        try {
            if(!xmppManager.isConnected()){
                CTLoginInfo ctLoginInfo = CommonUtil.getCTLoginInfo();
                if(ctLoginInfo != null){
                    boolean isSuccess = xmppManager.loginSync(ctLoginInfo.getUserID(), ctLoginInfo.getPassword(), "", isTcpToHttpAB);
                    if(resultCallBack != null)
                        resultCallBack.onResult(isSuccess ? CTChatResultCallBack.ErrorCode.SUCCESS : CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }else{
                    // Thrown so the shared catch reports EXCEPTION to the callback and logs the
                    // trace.
                    throw new NullPointerException("CTLoginInfo is Null");
                }
            }else{
                // Success is reported before checkConnection runs; a failure there is only logged
                // and never reaches the callback.
                if(resultCallBack != null)
                    resultCallBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                try {
                    xmppManager.checkConnection();
                }catch (Exception checkException){
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("error", checkException.getMessage());
                    CtripActionLogUtil.logTrace("o_im_doConnect_exp", dic);
                }
            }
        }catch (Exception e){
            if(resultCallBack != null)
                resultCallBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null,e);
            HashMap<String, String> dic = new HashMap<>();
            dic.put("error", e.getMessage());
            CtripActionLogUtil.logTrace("o_im_doConnect_exp", dic);
        }
    }


    private void checkXmppManager(){
        // After a service disconnect, rebinding starts before the wait, and the loop below then
        // waits for the new binder.
        if(isDisConnected){
            bindIMService();
        }
        int count = 0;
        if(xmppManager == null){
            // Checks before each sleep, so a binder that arrives during the tenth sleep is not
            // seen here; the caller then uses whatever the field holds.
            while (count<WAITCOUNT){
                count++;
                if(xmppManager != null) break;
                try {
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    private void bindIMService(){
        Intent bindIntent = new Intent(CommonUtil.getContext(),
                ChatService.class);
        // A second bind is attempted once when the first returns false; its result is not checked.
        if(!CommonUtil.getContext().bindService(bindIntent, xmppServiceConnection, Context.BIND_AUTO_CREATE)){
            CommonUtil
                    .getContext().bindService(bindIntent,
                    xmppServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }



    private boolean isInMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void getABTest(){
        SharedPreferences preferences =  CommonUtil.getContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
        String tcpExp = preferences.getString("IMTcpExp", "");
        // Only the exact value "B" enables the flag; a missing key reads as "" and leaves it
        // false.
        if(tcpExp.equals("B")){
            isTcpToHttpAB = true;
        }
    }

    /**
     * With checkService false there is no wait or rebind, and the result may be null.
     */
    public IXmppFacade getXmppServiceManager(boolean checkService){
        if(checkService)
        checkXmppManager();
        return xmppManager;
    }

    public boolean isServiceConnected(){
        try {
            if(xmppManager==null){
                return false;
            }
            // True only while bound, not marked disconnected, and the remote side reports an
            // initialised connection; a RemoteException from a dead binder yields false.
            if(!isDisConnected&&xmppManager.isConnectionInited()){
                return true;
            }else{
                return false;
            }
        }catch (RemoteException e){
            return  false;
        }
    }
}
