/*
 * Base for IM screens, binding the chat SDK, login state and network state to the activity
 * lifecycle. onCreate initialises the SDK, sends users who are not logged in to the login screen,
 * and registers a receiver that finishes the activity on logout until onDestroy. A connectivity
 * receiver is active only between onResume and onPause and forwards loss or recovery to
 * overridable hooks. Subclasses supply listeners and keys and call the add methods; onDestroy
 * removes them with the same keys.
 */
package ctrip.android.tour.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;

public abstract class BaseActivity extends CtripBaseActivityV2 {

	protected ConnectionStatus connectionStatus;

	protected BroadcastReceiver mLogoutReceiver = new LoginOutReceiver();
	protected ConnectionChangeReceiver mNetworkListener = new ConnectionChangeReceiver();

	protected Handler mHandler = new Handler();
	/**
	 * Subclasses must set the listener and its key before calling addChatEventObserver, because
	 * onDestroy removes the listener by the same key.
	 */
	protected OnReceiveMessageListener mMessageListener;
	protected OnConversationChangedListener mConversationListener;
	protected String messageListenerKey;
	protected String conversationListenerKey;

	/**
	 * Losing the network is reported through the same hook as a chat-connection change, with
	 * status DISCONNECTED.
	 */
	protected void onConnectivityLost() {
		onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
	}

	protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus status) {

	}

	protected void onConnectivityResume() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatUtil.initChatSDK(CtripBaseApplication.getInstance());
		// The redirect to login does not stop onCreate; the receiver below is still registered and
		// the activity stays open.
		if (!ChatLoginUtil.isLogin()) {
			ChatLoginUtil.jumpToLogin(this);
		}

		// Registered in onCreate and unregistered in onDestroy, so a logout broadcast finishes
		// this activity even while it is paused or stopped.
		try{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
			registerReceiver(mLogoutReceiver, intentFilter);
		}catch (Exception e) {
		}
	}

	protected void reconnectIfNeed(CTChatResultCallBack callBack){

	}

	/**
	 * Adapts the SDK's connection callback to the overridable onConnectionStatusChanged hook.
	 */
	class ConnectionStatus implements OnConnectionStatusChangedListener {
		@Override
		public void onChanged(
				OnConnectionStatusChangedListener.ConnectionStatus connectStatus) {
			onConnectionStatusChanged(connectStatus);
		}
	}
	protected void addChatEventObserver() {
		CTChatClient.getInstance("TL01").setOnReceiveMessageListener(messageListenerKey,
				mMessageListener);
	}
	
	protected void addConversationObserver() {
		CTChatClient.getInstance("TL01").setOnConversationChangedListener(conversationListenerKey,
				mConversationListener);
	}
	
	protected void addConnectionStatusChangedListener() {
		// Each call creates a new instance and overwrites the field, so onDestroy removes only the
		// most recently registered one.
		connectionStatus = new ConnectionStatus();
		CTChatClient.getInstance("TL01").setConnectionStatusChangedListener(
				connectionStatus);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CtripBaseApplication.getInstance().setCurrentActivity(this);
		try {
			// Because connectivity broadcasts are sticky, registering here normally delivers the
			// current state straight away, so one of the connectivity hooks can run on every
			// resume.
			IntentFilter intent = new IntentFilter();
			intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkListener, intent);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The catch covers an unregister after a registration that failed in onResume.
			unregisterReceiver(mNetworkListener);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(mLogoutReceiver);
		}catch (Exception e) {
		}
		
		// Removal uses the same keys and ConnectionStatus instance the add methods used; if
		// addConnectionStatusChangedListener was never called, connectionStatus is still null
		// here.
		CTChatClient.getInstance("TL01").removeOnReceiveMessageListener(messageListenerKey);
		CTChatClient.getInstance("TL01").removeOnConversationChangedListener(conversationListenerKey);
		CTChatClient.getInstance("TL01").removeConnectionStatusChangedListener(
				connectionStatus);
	}

	public class LoginOutReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION".equals(action)){
				finish();
			}
		}
		
	}
	
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The application context is used for the check, so it does not depend on this
				// activity still being alive.
				if (!ConnectivityUtil.isNetworkAvailable(getApplicationContext())) {
					onConnectivityLost();
				} else {
					onConnectivityResume();
				}
			}
		}
	}
}
