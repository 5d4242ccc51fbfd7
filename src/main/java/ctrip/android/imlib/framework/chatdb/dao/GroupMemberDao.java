package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.GroupMember;

/**
 * DAO for table "GROUP_MEMBER".
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember: the constants are used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property UserAvatar = new Property(5, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property UserRole = new Property(6, int.class, "userRole", false, "USER_ROLE");
        public final static Property UserWeight = new Property(7, int.class, "userWeight", false, "USER_WEIGHT");
        public final static Property UserJoinTime = new Property(8, String.class, "userJoinTime", false, "USER_JOIN_TIME");
        public final static Property KickState = new Property(9, int.class, "kickState", false, "KICK_STATE");
        public final static Property Shield = new Property(10, int.class, "shield", false, "SHIELD");
        public final static Property IsTop = new Property(11, int.class, "isTop", false, "IS_TOP");
        public final static Property IsShowName = new Property(12, int.class, "isShowName", false, "IS_SHOW_NAME");
        public final static Property ChatBg = new Property(13, String.class, "chatBg", false, "CHAT_BG");
        public final static Property Extend = new Property(14, String.class, "extend", false, "EXTEND");
    }

    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"USER_AVATAR\" TEXT," +
                "\"USER_ROLE\" INTEGER NOT NULL," +
                "\"USER_WEIGHT\" INTEGER NOT NULL," +
                "\"USER_JOIN_TIME\" TEXT," +
                "\"KICK_STATE\" INTEGER NOT NULL," +
                "\"SHIELD\" INTEGER NOT NULL," +
                "\"IS_TOP\" INTEGER NOT NULL," +
                "\"IS_SHOW_NAME\" INTEGER NOT NULL," +
                "\"CHAT_BG\" TEXT," +
                "\"EXTEND\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationIDValue = entity.getConversationID();
        if (conversationIDValue != null) {
            stmt.bindString(2, conversationIDValue);
        }
        String userIdValue = entity.getUserId();
        if (userIdValue != null) {
            stmt.bindString(3, userIdValue);
        }
        String userNameValue = entity.getUserName();
        if (userNameValue != null) {
            stmt.bindString(4, userNameValue);
        }
        String nickNameValue = entity.getNickName();
        if (nickNameValue != null) {
            stmt.bindString(5, nickNameValue);
        }
        String userAvatarValue = entity.getUserAvatar();
        if (userAvatarValue != null) {
            stmt.bindString(6, userAvatarValue);
        }
        stmt.bindLong(7, entity.getUserRole());
        stmt.bindLong(8, entity.getUserWeight());
        String userJoinTimeValue = entity.getUserJoinTime();
        if (userJoinTimeValue != null) {
            stmt.bindString(9, userJoinTimeValue);
        }
        stmt.bindLong(10, entity.getKickState());
        stmt.bindLong(11, entity.getShield());
        stmt.bindLong(12, entity.getIsTop());
        stmt.bindLong(13, entity.getIsShowName());
        String chatBgValue = entity.getChatBg();
        if (chatBgValue != null) {
            stmt.bindString(14, chatBgValue);
        }
        String extendValue = entity.getExtend();
        if (extendValue != null) {
            stmt.bindString(15, extendValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        return new GroupMember(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserRole(cursor.getInt(offset + 6));
        entity.setUserWeight(cursor.getInt(offset + 7));
        entity.setUserJoinTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setKickState(cursor.getInt(offset + 9));
        entity.setShield(cursor.getInt(offset + 10));
        entity.setIsTop(cursor.getInt(offset + 11));
        entity.setIsShowName(cursor.getInt(offset + 12));
        entity.setChatBg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtend(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupMember entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GroupMember entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
