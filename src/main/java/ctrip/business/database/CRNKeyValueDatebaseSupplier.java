package ctrip.business.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The key-value storage database (table CtripKeyValueStorage(key, value)) used by CTStorage and the
 * pages' storage plugin. The database is opened on first use.
 */
public class CRNKeyValueDatebaseSupplier extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "CtripKeyValueStorage.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "CtripKeyValueStorage";

    private static CRNKeyValueDatebaseSupplier instance;
    private final Context context;
    private SQLiteDatabase db;

    private CRNKeyValueDatebaseSupplier(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized CRNKeyValueDatebaseSupplier getInstance(Context context) {
        if (instance == null) {
            instance = new CRNKeyValueDatebaseSupplier(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /** Opens the database if needed; false when it cannot be opened. */
    public synchronized boolean ensureDatabase() {
        if (db != null && db.isOpen()) {
            return true;
        }
        try {
            db = getWritableDatabase();
            return true;
        } catch (Exception e) {
            db = null;
            return false;
        }
    }

    public synchronized SQLiteDatabase get() {
        ensureDatabase();
        return db;
    }

    /** Deletes every entry. */
    public synchronized void clear() {
        get().delete(TABLE, null, null);
    }

    /** Deletes the entries, or the whole database file when that fails. */
    public synchronized void clearAndCloseDatabase() {
        try {
            clear();
            closeDatabase();
        } catch (Exception e) {
            closeDatabase();
            context.deleteDatabase(DATABASE_NAME);
        }
    }

    private synchronized void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }
}
