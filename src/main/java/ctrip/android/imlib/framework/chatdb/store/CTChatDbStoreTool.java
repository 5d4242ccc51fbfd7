/*
 * Each accessor looks up CTChatDbStore.instance() at call time, so subclasses see whatever helper,
 * handler and user id the store currently holds. The session getters throw while the store is
 * uninitialized.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.os.Handler;

import ctrip.android.imlib.framework.chatdb.dao.DaoSession;

// Shortcuts to the shared CTChatDbStore instance.
public class CTChatDbStoreTool
{
	public CTChatSQLiteOpenHelper getOpenHelper()
	{
		return CTChatDbStore.instance().getOpenHelper();
	}

	public Handler getReadDbHandler()
	{
		return CTChatDbStore.instance().getReadDbHandler();
	}

	public DaoSession getOpenReadableDb()
	{
		return CTChatDbStore.instance().openReadableDb();
	}

	public DaoSession getOpenWritableDb()
	{
		return CTChatDbStore.instance().openWritableDb();
	}

	public String getUserId()
	{
		return CTChatDbStore.instance().getLoginUserId();
	}
}
