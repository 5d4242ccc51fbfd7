package ctrip.business.orm;

import android.database.sqlite.SQLiteDatabase;

/** Database work types of DbManage. */
public class DB {

    /** Work done inside one transaction (DbManage.doInOneTx): an exception rolls it back. */
    public interface IDoInTx {
        void doInTx(SQLiteDatabase db) throws SqliteException;
    }
}
