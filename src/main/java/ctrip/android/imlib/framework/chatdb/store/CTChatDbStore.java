/*
 * Owns the process-wide SQLite helper for the chat database and a background HandlerThread whose
 * Handler the stores use for queued work. initDbStore must run before openReadableDb or
 * openWritableDb. Those methods throw a RuntimeException while the helper is null, that is, before
 * initialization or after close. Each open call wraps the helper's database in a new DaoMaster and
 * DaoSession.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import ctrip.android.imlib.framework.chatdb.dao.DaoMaster;
import ctrip.android.imlib.framework.chatdb.dao.DaoSession;
import ctrip.android.imlib.framework.chatdb.util.CTChatLogger;
import ctrip.android.imlib.utils.CommonUtil;

public class CTChatDbStore {

    private static CTChatDbStore dbStore = null;

    private CTChatLogger logger = CTChatLogger.getLogger(CTChatDbStore.class);

    private Context context = null;
    private CTChatSQLiteOpenHelper openHelper;

    private HandlerThread readDbThread;
    private Handler readDbHandler;

    private String loginUserId = "";

    private CTChatDbStore() {

    }

    public static CTChatDbStore instance() {
        if (dbStore == null) {
            synchronized (CTChatDbStore.class) {
                if (dbStore == null) {
                    dbStore = new CTChatDbStore();
                }
            }
        }
        return dbStore;
    }

    /**
     * Acts only while a helper exists: it closes the helper and resets the context and login user
     * id, while the handler thread keeps running.
     */
    public synchronized void close() {
        if (this.openHelper != null) {
            this.openHelper.close();
            this.openHelper = null;
            context = null;
            loginUserId = "";
        }

    }

    /**
     * Throws when ctx is null or userId is empty. Otherwise it closes any previous helper before
     * building a new one through upgradeDatabase. The handler thread is created only when none
     * exists yet and is reused after that.
     */
    public synchronized void initDbStore(Context ctx, String userId) {
        if (ctx == null || userId.isEmpty()) {
            throw new RuntimeException(
                "#CTChatDbStore# initDbStore exception : login userid is null !");
        }
        close();
        if (context != ctx || loginUserId != userId) {
            context = ctx;
            loginUserId = userId;
            logger.i("DB init,loginUserId:%d", userId);
            upgradeDatabase();
            if (readDbThread == null) {
                readDbThread = new HandlerThread("CTChatDbStoreThread");
                readDbThread.start();
                readDbHandler = new Handler(readDbThread.getLooper());
            }
        }
    }

    /**
     * Names the file "CTChat2_" plus the user id from CommonUtil plus ".db", so each user id gets
     * its own database file. Constructing the helper does not open the file; SQLiteOpenHelper
     * opens it on the first getReadableDatabase or getWritableDatabase call.
     */
    public void upgradeDatabase() {
        String DBName = "CTChat2_" + CommonUtil.getUserId() + ".db";
        CTChatSQLiteOpenHelper helper = new CTChatSQLiteOpenHelper(CommonUtil.getContext(), DBName, null);
        this.openHelper = helper;
    }

    public CTChatSQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public Handler getReadDbHandler() {
        return readDbHandler;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    /**
     * Synchronized with the writable variant and with initialization, so a session is never built
     * while the helper is being replaced.
     */
    public synchronized DaoSession openReadableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    public synchronized DaoSession openWritableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    private void isInitOk() {
        if (this.openHelper == null) {
            logger.e("CTChatDbStore#isInit not success or start,cause by openHelper is null");
            throw new RuntimeException(
                "CTChatDbStore#isInit not success or start,cause by openHelper is null");
        }
    }

}
