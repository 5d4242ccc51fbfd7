package ctrip.android.imlib.framework.chatdb.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.framework.chatdb.entity.Conversation;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.GroupMember;
import ctrip.android.imlib.framework.chatdb.entity.UserInfo;
import ctrip.android.imlib.framework.chatdb.entity.SyncFlag;
import ctrip.android.imlib.framework.chatdb.entity.Thread;

/**
 * Session over the chat database: one DAO per table.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig conversationDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig syncFlagDaoConfig;
    private final DaoConfig threadDaoConfig;

    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final UserInfoDao userInfoDao;
    private final SyncFlagDao syncFlagDao;
    private final ThreadDao threadDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        registerDao(Conversation.class, conversationDao);
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);
        messageDao = new MessageDao(messageDaoConfig, this);
        registerDao(Message.class, messageDao);
        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        registerDao(GroupInfo.class, groupInfoDao);
        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        registerDao(GroupMember.class, groupMemberDao);
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        registerDao(UserInfo.class, userInfoDao);
        syncFlagDaoConfig = daoConfigMap.get(SyncFlagDao.class).clone();
        syncFlagDaoConfig.initIdentityScope(type);
        syncFlagDao = new SyncFlagDao(syncFlagDaoConfig, this);
        registerDao(SyncFlag.class, syncFlagDao);
        threadDaoConfig = daoConfigMap.get(ThreadDao.class).clone();
        threadDaoConfig.initIdentityScope(type);
        threadDao = new ThreadDao(threadDaoConfig, this);
        registerDao(Thread.class, threadDao);
    }

    public void clear() {
        conversationDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        syncFlagDaoConfig.clearIdentityScope();
        threadDaoConfig.clearIdentityScope();
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public SyncFlagDao getSyncFlagDao() {
        return syncFlagDao;
    }

    public ThreadDao getThreadDao() {
        return threadDao;
    }

}
