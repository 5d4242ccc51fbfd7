package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.Conversation;

/**
 * DAO for table "CONVERSATION".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation: the constants are used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property ChatType = new Property(2, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property BizType = new Property(5, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property IsBlock = new Property(6, boolean.class, "isBlock", false, "IS_BLOCK");
        public final static Property CreateAt = new Property(7, String.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(8, String.class, "updateAt", false, "UPDATE_AT");
        public final static Property LastMsg = new Property(9, String.class, "lastMsg", false, "LAST_MSG");
        public final static Property LastMsgAt = new Property(10, String.class, "lastMsgAt", false, "LAST_MSG_AT");
        public final static Property LastServerMsgId = new Property(11, String.class, "lastServerMsgId", false, "LAST_SERVER_MSG_ID");
        public final static Property MsgIdSyncAt = new Property(12, String.class, "msgIdSyncAt", false, "MSG_ID_SYNC_AT");
        public final static Property MsgSyncAt = new Property(13, String.class, "msgSyncAt", false, "MSG_SYNC_AT");
        public final static Property TopAtTime = new Property(14, String.class, "topAtTime", false, "TOP_AT_TIME");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" TEXT," +
                "\"CHAT_TYPE\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"BIZ_TYPE\" INTEGER NOT NULL," +
                "\"IS_BLOCK\" INTEGER NOT NULL," +
                "\"CREATE_AT\" TEXT," +
                "\"UPDATE_AT\" TEXT," +
                "\"LAST_MSG\" TEXT," +
                "\"LAST_MSG_AT\" TEXT," +
                "\"LAST_SERVER_MSG_ID\" TEXT," +
                "\"MSG_ID_SYNC_AT\" TEXT," +
                "\"MSG_SYNC_AT\" TEXT," +
                "\"TOP_AT_TIME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationIDValue = entity.getConversationID();
        if (conversationIDValue != null) {
            stmt.bindString(2, conversationIDValue);
        }
        stmt.bindLong(3, entity.getChatType());
        String nameValue = entity.getName();
        if (nameValue != null) {
            stmt.bindString(4, nameValue);
        }
        String avatarValue = entity.getAvatar();
        if (avatarValue != null) {
            stmt.bindString(5, avatarValue);
        }
        stmt.bindLong(6, entity.getBizType());
        stmt.bindLong(7, entity.getIsBlock() ? 1L : 0L);
        String createAtValue = entity.getCreateAt();
        if (createAtValue != null) {
            stmt.bindString(8, createAtValue);
        }
        String updateAtValue = entity.getUpdateAt();
        if (updateAtValue != null) {
            stmt.bindString(9, updateAtValue);
        }
        String lastMsgValue = entity.getLastMsg();
        if (lastMsgValue != null) {
            stmt.bindString(10, lastMsgValue);
        }
        String lastMsgAtValue = entity.getLastMsgAt();
        if (lastMsgAtValue != null) {
            stmt.bindString(11, lastMsgAtValue);
        }
        String lastServerMsgIdValue = entity.getLastServerMsgId();
        if (lastServerMsgIdValue != null) {
            stmt.bindString(12, lastServerMsgIdValue);
        }
        String msgIdSyncAtValue = entity.getMsgIdSyncAt();
        if (msgIdSyncAtValue != null) {
            stmt.bindString(13, msgIdSyncAtValue);
        }
        String msgSyncAtValue = entity.getMsgSyncAt();
        if (msgSyncAtValue != null) {
            stmt.bindString(14, msgSyncAtValue);
        }
        String topAtTimeValue = entity.getTopAtTime();
        if (topAtTimeValue != null) {
            stmt.bindString(15, topAtTimeValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        return new Conversation(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getShort(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatType(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBizType(cursor.getInt(offset + 5));
        entity.setIsBlock(cursor.getShort(offset + 6) != 0);
        entity.setCreateAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateAt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastMsgAt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastServerMsgId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMsgIdSyncAt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMsgSyncAt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTopAtTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
