package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.Message;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message: the constants are used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageID = new Property(1, String.class, "messageID", false, "MESSAGE_ID");
        public final static Property LocalID = new Property(2, String.class, "localID", false, "LOCAL_ID");
        public final static Property ConversationID = new Property(3, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property MsgFrom = new Property(4, String.class, "msgFrom", false, "MSG_FROM");
        public final static Property MsgTo = new Property(5, String.class, "msgTo", false, "MSG_TO");
        public final static Property MsgType = new Property(6, String.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgBody = new Property(7, String.class, "msgBody", false, "MSG_BODY");
        public final static Property ThreadID = new Property(8, String.class, "threadID", false, "THREAD_ID");
        public final static Property BizType = new Property(9, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property IoType = new Property(10, int.class, "ioType", false, "IO_TYPE");
        public final static Property IsRead = new Property(11, int.class, "isRead", false, "IS_READ");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property DelFlag = new Property(13, int.class, "delFlag", false, "DEL_FLAG");
        public final static Property NeedSync = new Property(14, int.class, "needSync", false, "NEED_SYNC");
        public final static Property ReceiptStatus = new Property(15, int.class, "receiptStatus", false, "RECEIPT_STATUS");
        public final static Property ReceiptTime = new Property(16, long.class, "receiptTime", false, "RECEIPT_TIME");
        public final static Property Timestamp = new Property(17, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property MediaOriginPath = new Property(18, String.class, "mediaOriginPath", false, "MEDIA_ORIGIN_PATH");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MESSAGE_ID\" TEXT," +
                "\"LOCAL_ID\" TEXT," +
                "\"CONVERSATION_ID\" TEXT," +
                "\"MSG_FROM\" TEXT," +
                "\"MSG_TO\" TEXT," +
                "\"MSG_TYPE\" TEXT," +
                "\"MSG_BODY\" TEXT," +
                "\"THREAD_ID\" TEXT," +
                "\"BIZ_TYPE\" INTEGER NOT NULL," +
                "\"IO_TYPE\" INTEGER NOT NULL," +
                "\"IS_READ\" INTEGER NOT NULL," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"DEL_FLAG\" INTEGER NOT NULL," +
                "\"NEED_SYNC\" INTEGER NOT NULL," +
                "\"RECEIPT_STATUS\" INTEGER NOT NULL," +
                "\"RECEIPT_TIME\" INTEGER NOT NULL," +
                "\"TIMESTAMP\" INTEGER NOT NULL," +
                "\"MEDIA_ORIGIN_PATH\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageIDValue = entity.getMessageID();
        if (messageIDValue != null) {
            stmt.bindString(2, messageIDValue);
        }
        String localIDValue = entity.getLocalID();
        if (localIDValue != null) {
            stmt.bindString(3, localIDValue);
        }
        String conversationIDValue = entity.getConversationID();
        if (conversationIDValue != null) {
            stmt.bindString(4, conversationIDValue);
        }
        String msgFromValue = entity.getMsgFrom();
        if (msgFromValue != null) {
            stmt.bindString(5, msgFromValue);
        }
        String msgToValue = entity.getMsgTo();
        if (msgToValue != null) {
            stmt.bindString(6, msgToValue);
        }
        String msgTypeValue = entity.getMsgType();
        if (msgTypeValue != null) {
            stmt.bindString(7, msgTypeValue);
        }
        String msgBodyValue = entity.getMsgBody();
        if (msgBodyValue != null) {
            stmt.bindString(8, msgBodyValue);
        }
        String threadIDValue = entity.getThreadID();
        if (threadIDValue != null) {
            stmt.bindString(9, threadIDValue);
        }
        stmt.bindLong(10, entity.getBizType());
        stmt.bindLong(11, entity.getIoType());
        stmt.bindLong(12, entity.getIsRead());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getDelFlag());
        stmt.bindLong(15, entity.getNeedSync());
        stmt.bindLong(16, entity.getReceiptStatus());
        stmt.bindLong(17, entity.getReceiptTime());
        stmt.bindLong(18, entity.getTimestamp());
        String mediaOriginPathValue = entity.getMediaOriginPath();
        if (mediaOriginPathValue != null) {
            stmt.bindString(19, mediaOriginPathValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        return new Message(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getInt(offset + 13),
                cursor.getInt(offset + 14),
                cursor.getInt(offset + 15),
                cursor.getLong(offset + 16),
                cursor.getLong(offset + 17),
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConversationID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgFrom(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgTo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgBody(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThreadID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBizType(cursor.getInt(offset + 9));
        entity.setIoType(cursor.getInt(offset + 10));
        entity.setIsRead(cursor.getInt(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setDelFlag(cursor.getInt(offset + 13));
        entity.setNeedSync(cursor.getInt(offset + 14));
        entity.setReceiptStatus(cursor.getInt(offset + 15));
        entity.setReceiptTime(cursor.getLong(offset + 16));
        entity.setTimestamp(cursor.getLong(offset + 17));
        entity.setMediaOriginPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Message entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
