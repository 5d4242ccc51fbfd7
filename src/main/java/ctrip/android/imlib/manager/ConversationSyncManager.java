/*
 * Tracks whether conversation syncs are running through shared static state: a task counter,
 * per-scenario timestamps, the current status and a listener list. Callers check isCanSync, call
 * startSync when a sync begins and stopSync when it ends. Listeners hear LOADING or FINISHED, and
 * stopSync also sends a finish broadcast and logs the elapsed seconds. getIMExpSyncConversations
 * reports whether the chat database can be opened and upgrades it when its version differs.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import ctrip.android.imlib.framework.chatdb.store.CTChatDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatSQLiteOpenHelper;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationSyncManager {
	private static ConversationSyncManager conversationSyncManager;
	/**
	 * Stays null until startSync or a refused isCanSync sets it.
	 */
	private static OnSyncMessagsStatusChangedListener.SyncStatus currentSyncStatus;
	private static List<OnSyncMessagsStatusChangedListener> syncStatusListenerList;
	/**
	 * With 0, any positive gap since the scenario's stamp allows a sync; only a call in the same
	 * millisecond as the stamp is refused by the time check.
	 */
	private static final long MIN_SYNC_TIME = 0;//ms
	/**
	 * Per scenario, holds the start time in epoch ms, or 0 after stopSync.
	 */
	private static Map<Integer, Long> lastSyncTimeStamp = new HashMap<Integer, Long>();
	/**
	 * startSync adds one, but stopSync and clearSyncTasks set it to zero, so a single stop ends
	 * every counted task.
	 */
	private static int syncTasks = 0;

	public static synchronized ConversationSyncManager getIntance() {
		if (conversationSyncManager == null) {
			conversationSyncManager = new ConversationSyncManager();
		}
		return conversationSyncManager;
	}

	public static OnSyncMessagsStatusChangedListener.SyncStatus getCurrentSyncStatus() {
		return currentSyncStatus;
	}

	/**
	 * Overwrites the stamp that isCanSync stored, so the cost measured in stopSync starts here.
	 */
	public static synchronized void startSync(String conversationId, int syncSenario) {
		System.out.println("im chat list sync start");
		lastSyncTimeStamp.put(syncSenario, DateUtil.getCurrentCalendar().getTimeInMillis());
		syncTasks ++;
		currentSyncStatus = OnSyncMessagsStatusChangedListener.SyncStatus.LOADING;
		if (syncStatusListenerList != null) {
			for (OnSyncMessagsStatusChangedListener statusListener : syncStatusListenerList) {
				statusListener.onChanged(OnSyncMessagsStatusChangedListener.SyncStatus.LOADING);
			}
		}
	}
	
	/**
	 * Cost is now minus the scenario's stored start. For example, a start at 10,000 ms and a stop
	 * at 12,500 ms logs 2.5 seconds.
	 */
	public static synchronized void stopSync(String conversationId, int syncSenario) {
		long syncCostStartTime = 0, syncCostTime = 0;
		if (lastSyncTimeStamp.containsKey(syncSenario)) {
			syncCostStartTime = lastSyncTimeStamp.get(syncSenario);
		} else {
			syncCostStartTime = 0;
		}
		syncCostTime = DateUtil.getCurrentCalendar().getTimeInMillis() - syncCostStartTime;
		syncTasks = 0;
		try {
			lastSyncTimeStamp.put(syncSenario, 0L);
			currentSyncStatus = OnSyncMessagsStatusChangedListener.SyncStatus.FINISHED;
			ConversationManager.conversationReTryMap.remove(conversationId);
			if (syncStatusListenerList != null) {
				for (OnSyncMessagsStatusChangedListener statusListener : syncStatusListenerList) {
					statusListener.onChanged(OnSyncMessagsStatusChangedListener.SyncStatus.FINISHED);
				}
			}
		} catch (Exception exc) {
			LogUtil.e("error when stopSync", exc);
		} finally {
			sendSyncFinishBroadCast();
			System.out.println("im chat list sync stop");
			Map<String, String> params = new HashMap<String, String>();
			CtripActionLogUtil.logMonitor("o_im_syncActiveConversations_ExpB", syncCostTime/1000.0, params);
		}
	}
	
	/**
	 * Locks on the class, the same lock the static synchronized methods use, because the list is
	 * static. Null and duplicate listeners are ignored.
	 */
	public void setSyncStatusChangedListener(OnSyncMessagsStatusChangedListener syncStatusListenerList) {
		synchronized (ConversationSyncManager.class) {
			if (syncStatusListenerList != null) {
				if (this.syncStatusListenerList == null) {
					this.syncStatusListenerList = new ArrayList<OnSyncMessagsStatusChangedListener>();
				}
				if (!this.syncStatusListenerList.contains(syncStatusListenerList)) {
					this.syncStatusListenerList.add(syncStatusListenerList);
				}
			}
		}
	}
	
	public void removeConnectionStatusChangedListener(OnSyncMessagsStatusChangedListener syncStatusListenerList) {
		synchronized (ConversationSyncManager.class) {
			if (syncStatusListenerList != null && this.syncStatusListenerList != null) {
				if (this.syncStatusListenerList.contains(syncStatusListenerList)) {
					this.syncStatusListenerList.remove(syncStatusListenerList);
				}
			}
		}
	}
	
	/**
	 * While any task is counted, it announces LOADING again and refuses. Otherwise it allows a
	 * sync once more than MIN_SYNC_TIME has passed since the scenario's stamp (a missing stamp
	 * counts as 0) and stores now as the new stamp.
	 */
	public static synchronized boolean isCanSync(int syncSenario) {
		if (syncTasks > 0) {
			currentSyncStatus = OnSyncMessagsStatusChangedListener.SyncStatus.LOADING;
			if (syncStatusListenerList != null) {
				for (OnSyncMessagsStatusChangedListener statusListener : syncStatusListenerList) {
					statusListener.onChanged(OnSyncMessagsStatusChangedListener.SyncStatus.LOADING);
				}
			}
			return false;
		} else {
			long lastStampTimeStamp = 0;
			if (lastSyncTimeStamp.containsKey(syncSenario)) {
				lastStampTimeStamp = lastSyncTimeStamp.get(syncSenario);
			} else {
				lastStampTimeStamp = 0;
			}
			if (DateUtil.getCurrentCalendar().getTimeInMillis() - lastStampTimeStamp > MIN_SYNC_TIME) {
				lastSyncTimeStamp.put(syncSenario, DateUtil.getCurrentCalendar().getTimeInMillis());
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Returns true whenever a readable database opens. It returns false if the helper or database
	 * is null, or if opening or upgrading throws.
	 */
	public static boolean getIMExpSyncConversations(Context context) {
		CTChatSQLiteOpenHelper ctChatSQLiteOpenHelper = CTChatDbStore.instance().getOpenHelper();
		if (ctChatSQLiteOpenHelper != null) {
			try {
				SQLiteDatabase sqLiteDatabase = ctChatSQLiteOpenHelper.getReadableDatabase();
				if (sqLiteDatabase != null) {
					// upgrade when the stored schema is not at version 5
					if (sqLiteDatabase.getVersion() != 5) {
						CTChatDbStore.instance().upgradeDatabase();
					}
					return true;
				} else {
					return false;
				}
			}catch (Exception exc) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Resets the counter without notifying listeners and clears every conversation's retry entry.
	 */
	public static void clearSyncTasks() {
		syncTasks = 0;
		ConversationManager.conversationReTryMap.clear();
	}

	public static boolean isSyncing() {
		if (syncTasks > 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Receivers registered for this action learn that a sync has ended.
	 */
	private static void sendSyncFinishBroadCast() {
		Intent intent = new Intent("com.ctrip.chat.sync.finish");
		CommonUtil.getContext().sendBroadcast(intent);
	}
}
