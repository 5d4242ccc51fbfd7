/*
 * Logs the user in and out of the IM chat client on background threads and keeps the latest login
 * and connection status in volatile fields for other threads to read. doLoginIn sets the status to
 * logining, starts a login thread unless one is already logining, and queues the caller's
 * callback. When the login result arrives, both statuses are updated and every queued callback is
 * told the result once. doLogout interrupts the login thread and starts a logout thread that
 * unregisters the connection listener and resets the status to none.
 */
package ctrip.android.imkit.manager;

import ctrip.android.imkit.utils.Constants;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.manager.ConversationSyncManager;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.business.controller.BusinessController;

import java.util.ArrayList;
import java.util.List;

//自己处理登录IM登出IM
public class LoginInOrOutManager {
    public static final String CHAT_BIZ_CODE = "ct_chat";
    private List<CTChatResultCallBack> mCallBackList = new ArrayList<>(8);
    /**
     * Volatile so that the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile LoginInOrOutManager mLoginInOrOutModel;
    private Thread mLoginInThread;
    private Thread mLoginOutThread;
    /**
     * Written by the login, logout and listener threads and read by the getters without locking,
     * so each is volatile.
     */
    private volatile CtripChatStatusManager.UserLoginStatus mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.none;
    private volatile OnConnectionStatusChangedListener.ConnectionStatus mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED;
    public static LoginInOrOutManager getInstance() {
        if (mLoginInOrOutModel == null) {
            synchronized (LoginInOrOutManager.class) {
                if (mLoginInOrOutModel == null) {
                    mLoginInOrOutModel = new LoginInOrOutManager();
                }
            }
        }
        return mLoginInOrOutModel;
    }

    private LoginInOrOutManager() {
    }

    private void runLoginInThread(){
        // The thread is kept in a field so doLogout can interrupt it.
        mLoginInThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imLoginIn();
            }
        });
        mLoginInThread.start();
    }

    private void runLoginOutThread(){
        mLoginOutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imLoginOut();
                // Set after imLoginOut returns, so the status stays at its old value until logout
                // has finished.
                mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.none;
            }
        });
        mLoginOutThread.start();
    }

    /**
     * Synchronized so the status check and the callback registration cannot interleave with the
     * copy-and-clear in the login result handler.
     */
    public synchronized void doLoginIn(CTChatResultCallBack loginCallBack) {
        // A login thread is skipped only while the status is logining, and that status is set
        // here before the thread starts.
        if (mCurrentLoginStatus != CtripChatStatusManager.UserLoginStatus.logining) {
            mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.logining;
            runLoginInThread();
        }
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<>(8);
        }
        if (null != loginCallBack) {
            // contains uses equals, so the same callback object registered twice is told the
            // result once.
            if (!mCallBackList.contains(loginCallBack))
                mCallBackList.add(loginCallBack);
        }

    }

    /**
     * Does nothing unless a login thread has been started since the last logout, so logging out
     * twice in a row starts only one logout thread.
     */
    public void doLogout() {
        try {
            //先停止线程
            if (mLoginInThread != null) {
                // If the login thread is still in its 2-second sleep, the interrupt ends it
                // before the login call.
                mLoginInThread.interrupt();
                mLoginInThread = null;
                runLoginOutThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void imLoginIn() {
        LogUtils.d("enter imLoginIn method");
        // Cached top conversations and pending sync tasks are dropped before each login so nothing
        // from an earlier session carries over.
        Constants.clearTopConversations();
        ConversationSyncManager.clearSyncTasks();

        // 登录
        mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.logining;
        mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING;
        // The listener is created once and reused, so imLoginOut removes the same instance that
        // was registered here.
        if(connectionStatus == null){
            connectionStatus = new ConnectionStatus();
        }
        CTChatClient.getInstance(CHAT_BIZ_CODE).setConnectionStatusChangedListener(connectionStatus);

        CTLoginInfo ctLoginInfo = getLoginInfo();

        CTChatClient.init(BusinessController.getApplication());

        try {
            Thread.sleep(2000);
        } catch (Exception e1) {
            // On interrupt the login call is skipped, the queued callbacks are not called and stay
            // queued, and the status stays logining until the logout thread sets it to none.
            return;
        }

        CTChatClient.login(ctLoginInfo, new CTChatResultCallBack(){

            @Override
            public void onResult(ErrorCode errorCode, Object content,
                                 Exception e) {
                if(errorCode == ErrorCode.SUCCESS){
                    LogUtils.d("enter onSuccess method");
                    mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.loginsuccess;
                    mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED;
                }else{
                    if(e == null){
                        LogUtils.d("enter onFailure method; message = " );
                    }else{
                        LogUtils.d("enter onFailure method; message = " + e.getMessage());
                    }
                    mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.loginfail;
                    mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED;
                }
                List<CTChatResultCallBack> callBacks;
                // The list is copied and cleared under the instance lock, and the callbacks run
                // outside it, so a callback that calls doLoginIn queues itself for the next
                // attempt rather than being cleared.
                synchronized (LoginInOrOutManager.this) {
                    callBacks = new ArrayList<>(mCallBackList);
                    mCallBackList.clear();
                }
                for (CTChatResultCallBack callBack : callBacks) {
                    callBack.onResult(errorCode, content, e);
                }
            }
        });

    }

    private ConnectionStatus connectionStatus;
    /**
     * Copies each connection stage the client reports into mCurrentConnectionStatus, overwriting
     * the CONNECTING or CONNECTED value set during login.
     */
    class ConnectionStatus implements OnConnectionStatusChangedListener{

        @Override
        public void onChanged(
                OnConnectionStatusChangedListener.ConnectionStatus stage) {
            LogUtils.d("enter connection status changed = " + stage.getMessage());

            mCurrentConnectionStatus = stage;

        }

    }

    private void imLoginOut() {
        // Exceptions from logout and cleanup are swallowed, so the caller's thread still resets
        // the status to none.
        try {
            CTChatClient.logout();
            CTChatClient.getInstance(CHAT_BIZ_CODE).removeConnectionStatusChangedListener(connectionStatus);
            Constants.clearTopConversations();
            ConversationSyncManager.clearSyncTasks();
        } catch (Exception e) {
        }
    }

    public CtripChatStatusManager.UserLoginStatus getCurrentLoginStatus() {
        return mCurrentLoginStatus;
    }

    private CTLoginInfo getLoginInfo() {
        return ChatUserManager.instance().getLoginUserInfo();
    }

    public OnConnectionStatusChangedListener.ConnectionStatus getCurrentConnectionStatus() {
        return mCurrentConnectionStatus;
    }

}
