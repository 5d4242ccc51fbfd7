package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.UserInfo;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo: the constants are used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Gender = new Property(4, int.class, "gender", false, "GENDER");
        public final static Property Age = new Property(5, String.class, "age", false, "AGE");
        public final static Property Home = new Property(6, String.class, "home", false, "HOME");
        public final static Property Lcoation = new Property(7, String.class, "lcoation", false, "LCOATION");
        public final static Property BizType = new Property(8, String.class, "bizType", false, "BIZ_TYPE");
        public final static Property BizID = new Property(9, int.class, "bizID", false, "BIZ_ID");
        public final static Property UserType = new Property(10, int.class, "userType", false, "USER_TYPE");
        public final static Property Extend = new Property(11, String.class, "extend", false, "EXTEND");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"GENDER\" INTEGER NOT NULL," +
                "\"AGE\" TEXT," +
                "\"HOME\" TEXT," +
                "\"LCOATION\" TEXT," +
                "\"BIZ_TYPE\" TEXT," +
                "\"BIZ_ID\" INTEGER NOT NULL," +
                "\"USER_TYPE\" INTEGER NOT NULL," +
                "\"EXTEND\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userIDValue = entity.getUserID();
        if (userIDValue != null) {
            stmt.bindString(2, userIDValue);
        }
        String nickNameValue = entity.getNickName();
        if (nickNameValue != null) {
            stmt.bindString(3, nickNameValue);
        }
        String avatarValue = entity.getAvatar();
        if (avatarValue != null) {
            stmt.bindString(4, avatarValue);
        }
        stmt.bindLong(5, entity.getGender());
        String ageValue = entity.getAge();
        if (ageValue != null) {
            stmt.bindString(6, ageValue);
        }
        String homeValue = entity.getHome();
        if (homeValue != null) {
            stmt.bindString(7, homeValue);
        }
        String lcoationValue = entity.getLcoation();
        if (lcoationValue != null) {
            stmt.bindString(8, lcoationValue);
        }
        String bizTypeValue = entity.getBizType();
        if (bizTypeValue != null) {
            stmt.bindString(9, bizTypeValue);
        }
        stmt.bindLong(10, entity.getBizID());
        stmt.bindLong(11, entity.getUserType());
        String extendValue = entity.getExtend();
        if (extendValue != null) {
            stmt.bindString(12, extendValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        return new UserInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGender(cursor.getInt(offset + 4));
        entity.setAge(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHome(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLcoation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBizType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBizID(cursor.getInt(offset + 9));
        entity.setUserType(cursor.getInt(offset + 10));
        entity.setExtend(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
