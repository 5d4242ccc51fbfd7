package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.SyncFlag;

/**
 * DAO for table "SYNC_FLAG".
 */
public class SyncFlagDao extends AbstractDao<SyncFlag, Long> {

    public static final String TABLENAME = "SYNC_FLAG";

    /**
     * Properties of entity SyncFlag: the constants are used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SyncFlagName = new Property(1, String.class, "syncFlagName", false, "SYNC_FLAG_NAME");
        public final static Property SyncFlagValue = new Property(2, String.class, "syncFlagValue", false, "SYNC_FLAG_VALUE");
    }

    public SyncFlagDao(DaoConfig config) {
        super(config);
    }

    public SyncFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_FLAG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SYNC_FLAG_NAME\" TEXT," +
                "\"SYNC_FLAG_VALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_FLAG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncFlag entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String syncFlagNameValue = entity.getSyncFlagName();
        if (syncFlagNameValue != null) {
            stmt.bindString(2, syncFlagNameValue);
        }
        String syncFlagValueValue = entity.getSyncFlagValue();
        if (syncFlagValueValue != null) {
            stmt.bindString(3, syncFlagValueValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncFlag entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncFlag readEntity(Cursor cursor, int offset) {
        return new SyncFlag(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, SyncFlag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncFlagName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSyncFlagValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncFlag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncFlag entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SyncFlag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
