/*
 * Keeps group records in a local greenDAO table keyed by the group's conversation id, converting
 * between the app-level CTChatGroupInfo model and the GroupInfo row. Writes go through
 * insertGroupInfoWithEntity, which looks up an existing row by conversation id and either updates
 * it in place or inserts a new one. As long as every write takes that path, each group id maps to
 * at most one row. Reads map rows back through groupInfoWithEntity, and the model's desc lives in
 * the summary column. Every database call catches its own exceptions, so a failure shows up as a
 * null result or a skipped write rather than a throw.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.GroupInfoDao;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.model.CTChatGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatGroupInfoDbStore extends CTChatDbStoreTool {
    private static CTChatGroupInfoDbStore groupInfoDbStore = null;

    /**
     * Returns the one shared store and creates it on the first call. The second null check inside
     * the class lock stops two threads that both saw null from each building an instance.
     */
    public static CTChatGroupInfoDbStore instance() {
        if (groupInfoDbStore == null) {
            synchronized (CTChatGroupInfoDbStore.class) {
                if (groupInfoDbStore == null) {
                    groupInfoDbStore = new CTChatGroupInfoDbStore();
                }
            }
        }
        return groupInfoDbStore;
    }

    /**
     * Builds an unsaved row from the model and leaves its primary key unset. It returns null for a
     * null model or an empty group id, and insertGroupInfoWithEntity then ignores that null.
     */
    private GroupInfo insertionRecordForGroupInfo(
            CTChatGroupInfo groupInfo) {
        GroupInfo entity = null;

        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
        } else {
            entity = new GroupInfo();

            entity.setConversationID(groupInfo.getGroupId());
            entity.setGroupAvatar(groupInfo.getPortraitUri());
            entity.setBulletin(groupInfo.getBulletin());
            entity.setBulletinTitle(groupInfo.getBulletinTitle());
            entity.setExtend(groupInfo.getExtend());
            entity.setGroupName(groupInfo.getGroupName());
            entity.setGroupType(groupInfo.getGroupType());
            entity.setMemberCount(groupInfo.getMemberCount());
            entity.setSummary(groupInfo.getDesc());
        }

        return entity;
    }

    /**
     * Upsert keyed on conversation id: the lookup decides between update and insert. If more than
     * one row already shares the id, greenDAO's unique() throws, the exception is printed and
     * nothing is written.
     */
    public void insertGroupInfoWithEntity(GroupInfo groupInfoEntity) {
        if (groupInfoEntity != null) {
            try {
                GroupInfoDao readDao = getOpenReadableDb()
                        .getGroupInfoDao();
                GroupInfoDao writeDao = getOpenWritableDb()
                        .getGroupInfoDao();

                GroupInfo dbEntity = readDao
                        .queryBuilder()
                        .where(GroupInfoDao.Properties.ConversationID
                                .eq(groupInfoEntity.getConversationID()))
                        .unique();
                //update
                if (dbEntity != null) {
                    // update() locates the row by primary key, so the existing row's id must be
                    // copied onto the incoming entity before the call.
                    groupInfoEntity.setId(dbEntity.getId());
                    writeDao.update(groupInfoEntity);
                } else {
                    //insert
                    writeDao.insert(groupInfoEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts and upserts each model in list order. Entries that are null or lack a group id
     * become null entities and are skipped, and a failed write on one entry does not stop the
     * rest.
     */
    public void insertGroupInfos(List<CTChatGroupInfo> groupInfos) {
        if (groupInfos == null || groupInfos.size() == 0) {
        } else {
            int size = groupInfos.size();

            for (int i = 0; i < size; i++) {
                CTChatGroupInfo groupInfo = groupInfos.get(i);
                GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
                insertGroupInfoWithEntity(entity);
            }
        }
    }

    /**
     * The same null and empty check runs again inside insertionRecordForGroupInfo, so invalid
     * input is skipped either way.
     */
    public void insertGroupInfo(CTChatGroupInfo groupInfo) {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
        } else {
            GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
            insertGroupInfoWithEntity(entity);
        }
    }

    /**
     * True only when a row exists for the model's group id; an empty id or a failed read counts as
     * absent.
     */
    public boolean containGroupInfo(CTChatGroupInfo groupInfo) {
        boolean result = false;

        if (groupInfo != null) {
            if (recordForGroupId(groupInfo.getGroupId()) != null) {
                result = true;
            } else {
            }
        } else {
        }

        return result;
    }

    /**
     * Inverse of insertionRecordForGroupInfo; the row's primary key is not carried into the model.
     */
    private CTChatGroupInfo groupInfoWithEntity(GroupInfo entity) {
        CTChatGroupInfo groupInfo = null;

        if (entity == null) {
        } else {
            groupInfo = new CTChatGroupInfo();
            groupInfo.setGroupId(entity.getConversationID());
            groupInfo.setPortraitUri(entity.getGroupAvatar());
            groupInfo.setBulletin(entity.getBulletin());
            groupInfo.setBulletinTitle(entity.getBulletinTitle());
            groupInfo.setExtend(entity.getExtend());
            groupInfo.setGroupName(entity.getGroupName());
            groupInfo.setGroupType(entity.getGroupType());
            groupInfo.setMemberCount(entity.getMemberCount());
            groupInfo.setDesc(entity.getSummary());
        }

        return groupInfo;
    }

    /**
     * Returns the model for one group id. The result is null when the id is empty, no row matches,
     * or the query throws, which includes the case where several rows share the id.
     */
    public CTChatGroupInfo recordForGroupId(String groupId) {
        CTChatGroupInfo info = null;
        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupInfoDao readDao = getOpenReadableDb()
                        .getGroupInfoDao();
                GroupInfo dbEntity = readDao
                        .queryBuilder()
                        .where(GroupInfoDao.Properties.ConversationID
                                .eq(groupId)).unique();
                if (dbEntity != null) {
                    info = groupInfoWithEntity(dbEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Unlike recordForGroupId, this returns the raw row, primary key included, and drops any
     * exception without printing it. Every failure yields null.
     */
    public GroupInfo getGroupInfoByGroupId(final String groupId){
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupInfo dbEntity = null;
        try {
            GroupInfoDao readDao = getOpenReadableDb()
                    .getGroupInfoDao();
               dbEntity = readDao
                    .queryBuilder()
                    .where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
               if(dbEntity==null){
                  return null;
               }

        } catch (Exception e) {
        }
        return dbEntity;
    }

    /**
     * All-or-nothing batch lookup: ids are fetched one by one, and the first id with no row (or an
     * empty id) makes the whole result null. For ids [a, b] with only a stored, the loop stops at
     * b and returns null. A null list also gives null, while an empty list gives an empty list.
     */
    public List<CTChatGroupInfo> recordForGroupIds(List<String> groupIds) {
        boolean isOK = true;
        List<CTChatGroupInfo> groupInfos = null;
        try {
            if (groupIds != null) {
                groupInfos = new ArrayList<CTChatGroupInfo>();
                int size = groupIds.size();

                for (int i = 0; i < size; i++) {
                    String groupId = groupIds.get(i);
                    CTChatGroupInfo groupInfo = recordForGroupId(groupId);

                    if (groupInfo == null) {
                        isOK = false;
                        break;
                    } else {
                        groupInfos.add(groupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isOK) {
            groupInfos = null;
        }

        return groupInfos;
    }

    /**
     * Returns every stored group in the order the query yields them, and null only if the read
     * fails.
     */
    public List<CTChatGroupInfo> allGroupInfos() {
        List<CTChatGroupInfo> groupInfos = null;

        try {
            GroupInfoDao readDao = getOpenReadableDb()
                    .getGroupInfoDao();
            List<GroupInfo> dbEntities = readDao.queryBuilder().list();

            if (dbEntities != null) {
                groupInfos = new ArrayList<CTChatGroupInfo>();
                int size = dbEntities.size();
                for (int i = 0; i < size; i++) {
                    GroupInfo entity = dbEntities.get(i);
                    CTChatGroupInfo groupInfo = groupInfoWithEntity(entity);

                    if (groupInfos != null) {
                        groupInfos.add(groupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupInfos;
    }

    /**
     * Removes all rows for the group id. Because the delete does not detach entities, any already
     * loaded in greenDAO's identity scope stay in that session cache.
     */
    public void deleteInfoForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupInfoDao dao = getOpenWritableDb().getGroupInfoDao();
                DeleteQuery<GroupInfo> bd = dao.queryBuilder()
                        .where(GroupInfoDao.Properties.ConversationID
                                .eq(groupId)).buildDelete();
                bd.executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the whole group table; any failure is printed and swallowed.
     */
    public void deleteAllGroupInfos() {
        try {
            GroupInfoDao dao = getOpenWritableDb().getGroupInfoDao();
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
