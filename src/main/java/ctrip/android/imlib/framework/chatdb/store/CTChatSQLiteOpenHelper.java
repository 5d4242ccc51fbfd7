package ctrip.android.imlib.framework.chatdb.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.database.Database;

import ctrip.android.imlib.framework.chatdb.dao.DaoMaster;

/**
 * Opens the per-user chat database; an older schema is dropped and created again.
 */
public class CTChatSQLiteOpenHelper extends DaoMaster.OpenHelper {

    public CTChatSQLiteOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
