/*
 * Stores group membership rows in a local greenDAO table, where a member is identified by the pair
 * of conversation (group) id and user id. User ids are lowercased when models are converted and
 * whenever a lookup or delete matches on them. Writes go through insertGroupMemberWithEntity,
 * which updates the row matching that pair or inserts a new one. Reads map rows back through
 * groupMemberWithEntity, and most list reads sort by user weight, highest first. Two of the list
 * reads also replace the logged-in user's avatar with the current one from login info. Database
 * failures are caught and printed, turning into null, zero or a skipped write.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.GroupMemberDao;
import ctrip.android.imlib.framework.chatdb.entity.GroupMember;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatGroupMemberDbStore extends CTChatDbStoreTool {
    private static CTChatGroupMemberDbStore groupMemberDbStore = null;

    /**
     * Returns the one shared store and creates it lazily under the class lock, with the same
     * double check as the other stores.
     */
    public static CTChatGroupMemberDbStore instance() {
        if (groupMemberDbStore == null) {
            synchronized (CTChatGroupMemberDbStore.class) {
                if (groupMemberDbStore == null) {
                    groupMemberDbStore = new CTChatGroupMemberDbStore();
                }
            }
        }
        return groupMemberDbStore;
    }

    /**
     * Returns null when the model, its group id or its user id is missing, so callers can pass any
     * model and let insertGroupMemberWithEntity skip the null. Lowercasing the user id here
     * matches the lowercased lookups in the read, upsert and delete methods.
     */
    private GroupMember insertionRecordForGroupMember(
            CTChatGroupMember groupMember) {
        GroupMember entity = null;

        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId())
                || TextUtils.isEmpty(groupMember.getUserId())) {

        } else {
            entity = new GroupMember();

            entity.setConversationID(groupMember.getGroupId());
            entity.setExtend(groupMember.getExtend());
            entity.setChatBg(groupMember.getChatBackGround());
            // The model's show-name and message-block flags map onto the isShowName and shield
            // columns; groupMemberWithEntity reverses this mapping.
            entity.setIsShowName(groupMember.getShowMemberName());
            entity.setIsTop(groupMember.getIsTop());
            entity.setKickState(groupMember.getKickState());
            entity.setNickName(groupMember.getNick());
            entity.setShield(groupMember.getMsgBlock());
            entity.setUserAvatar(groupMember.getPortraitUrl());
            entity.setUserId(groupMember.getUserId().toLowerCase());
            entity.setUserJoinTime(groupMember.getUserJoinTime());
            entity.setUserRole(groupMember.getUserRole());
            entity.setUserWeight(groupMember.getUserWeight());
        }

        return entity;
    }

    /**
     * Upsert keyed on the pair of conversation id and lowercased user id. An entity passed in
     * directly with a null user id fails at toLowerCase inside the try and is only printed. If
     * several rows match the pair, unique() throws and nothing is written either.
     */
    public void insertGroupMemberWithEntity(GroupMember groupMemberEntity) {
        if (groupMemberEntity == null) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb()
                        .getGroupMemberDao();
                GroupMemberDao writeDao = getOpenWritableDb()
                        .getGroupMemberDao();
                GroupMember dbEntity = readDao
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                .eq(groupMemberEntity.getConversationID()),
                                GroupMemberDao.Properties.UserId
                                        .eq(groupMemberEntity.getUserId().toLowerCase())).unique();

                //update
                if (dbEntity != null) {
                    // update() finds the row by primary key, so the existing row's id is copied
                    // onto the incoming entity first.
                    groupMemberEntity.setId(dbEntity.getId());
                    writeDao.update(groupMemberEntity);
                } else {
                    writeDao.insert(groupMemberEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts and upserts each member in turn. Invalid entries become null and are skipped, and
     * one entry's failure does not affect the others.
     */
    public void insertGroupMembers(List<CTChatGroupMember> groupMembers) {
        if (groupMembers == null || groupMembers.size() == 0) {
        } else {
            int size = groupMembers.size();

            for (int i = 0; i < size; i++) {
                CTChatGroupMember groupMember = groupMembers.get(i);
                GroupMember entity = insertionRecordForGroupMember(groupMember);
                insertGroupMemberWithEntity(entity);
            }
        }
    }

    /**
     * Only the group id is checked here. A missing user id is caught by
     * insertionRecordForGroupMember, which yields null and leaves nothing to write.
     */
    public void insertGroupMember(CTChatGroupMember groupMember) {
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId())) {

        } else {
            GroupMember entity = insertionRecordForGroupMember(groupMember);
            insertGroupMemberWithEntity(entity);
        }
    }

    /**
     * Copies every mapped column back and drops the row's primary key. The user id comes out as
     * stored, which is lower case when it was written through insertionRecordForGroupMember.
     */
    private CTChatGroupMember groupMemberWithEntity(GroupMember entity) {
        CTChatGroupMember groupMember = null;
        if (entity == null) {

        } else {
            groupMember = new CTChatGroupMember();

            groupMember.setGroupId(entity.getConversationID());
            groupMember.setExtend(entity.getExtend());
            groupMember.setChatBackGround(entity.getChatBg());
            groupMember.setShowMemberName(entity.getIsShowName());
            groupMember.setIsTop(entity.getIsTop());
            groupMember.setKickState(entity.getKickState());
            groupMember.setNick(entity.getNickName());
            groupMember.setMsgBlock(entity.getShield());
            groupMember.setPortraitUrl(entity.getUserAvatar());
            groupMember.setUserId(entity.getUserId());
            groupMember.setUserJoinTime(entity.getUserJoinTime());
            groupMember.setUserRole(entity.getUserRole());
            groupMember.setUserWeight(entity.getUserWeight());
        }

        return groupMember;
    }

    /**
     * Returns all members of one group, sorted by weight in descending order. The result is null
     * for an empty id, and otherwise a list that may be empty. If the read fails partway through,
     * the members added so far are still returned.
     */
    public List<CTChatGroupMember> allMembersForGroupId(String groupId) {
        List<CTChatGroupMember> groupMembers = null;

        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb()
                        .getGroupMemberDao();
                List<GroupMember> dbEntities = readDao
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                .eq(groupId))
                        .orderDesc(GroupMemberDao.Properties.UserWeight).list();

                if (dbEntities == null) {
                } else {
                    groupMembers = new ArrayList<CTChatGroupMember>();
                    int size = dbEntities.size();
                    for (int i = 0; i < size; i++) {
                        GroupMember entity = dbEntities.get(i);

                        if (entity == null) {

                        } else {
                            CTChatGroupMember groupMember = groupMemberWithEntity(entity);

                            if (groupMembers == null) {

                            } else {
                                //如果遍历到当前登录的用户，则对其使用最新的头像
                                if (StringUtil.equalsIgnoreCase(groupMember.getUserId(), CommonUtil.getUserId())) {
                                    // The id comparison ignores case because stored ids are
                                    // lowercased. Only the returned object gets the new avatar;
                                    // the stored row keeps its old one.
                                    groupMember.setPortraitUrl(CommonUtil
                                            .getCTLoginInfo().getAvatar());
                                }
                                groupMembers.add(groupMember);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return groupMembers;
    }

    /**
     * Like allMembersForGroupId, but keeps only rows whose KickState equals 1. When maxSize is
     * positive, the read stops after that many rows, so maxSize 5 returns the five heaviest such
     * members. Zero or a negative maxSize means no limit.
     */
    public List<CTChatGroupMember> activityMembersForGroupId(String groupId,int maxSize) {
        List<CTChatGroupMember> groupMembers = null;

        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb().getGroupMemberDao();
                List<GroupMember> dbEntities = null;
                if(maxSize>0) {
                    dbEntities = readDao
                            .queryBuilder()
                            .where(GroupMemberDao.Properties.ConversationID
                                    .eq(groupId), GroupMemberDao.Properties.KickState.eq(1))
                            .orderDesc(GroupMemberDao.Properties.UserWeight)
                            .limit(maxSize)
                            .list();
                }else{
                    dbEntities = readDao
                            .queryBuilder()
                            .where(GroupMemberDao.Properties.ConversationID
                                    .eq(groupId), GroupMemberDao.Properties.KickState.eq(1))
                            .orderDesc(GroupMemberDao.Properties.UserWeight).list();
                }
                if (dbEntities == null) {
                } else {
                    groupMembers = new ArrayList<CTChatGroupMember>();
                    int size = dbEntities.size();
                    for (int i = 0; i < size; i++) {
                        GroupMember entity = dbEntities.get(i);

                        if (entity == null) {

                        } else {
                            CTChatGroupMember groupMember = groupMemberWithEntity(entity);

                            if (groupMembers == null) {

                            } else {
                                //如果遍历到当前登录的用户，则对其使用最新的头像
                                if (StringUtil.equalsIgnoreCase(groupMember.getUserId(), CommonUtil.getUserId())) {
                                    groupMember.setPortraitUrl(CommonUtil
                                            .getCTLoginInfo().getAvatar());
                                }
                                groupMembers.add(groupMember);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return groupMembers;
    }



    /**
     * Returns every member row across all groups, sorted by weight in descending order. Unlike the
     * per-group reads, it leaves avatars exactly as stored.
     */
    public List<CTChatGroupMember> allGroupMembers() {
        List<CTChatGroupMember> groupMembers = null;

        try {
            GroupMemberDao readDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> dbEntities = readDao.queryBuilder()
                    .orderDesc(GroupMemberDao.Properties.UserWeight).list();
            if (dbEntities != null) {
                groupMembers = new ArrayList<CTChatGroupMember>();

                int size = dbEntities.size();
                for (int i = 0; i < size; i++) {
                    GroupMember entity = dbEntities.get(i);
                    if (entity != null) {
                        CTChatGroupMember groupMember = groupMemberWithEntity(entity);
                        if (groupMembers != null) {
                            groupMembers.add(groupMember);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupMembers;
    }

    /**
     * Looks up a single member. The uid is lowercased to match stored ids, so the caller's casing
     * does not matter. The result is null on empty input, no match, or a failed read.
     */
    public CTChatGroupMember getGrogupMember(String groupId, String uid) {
        CTChatGroupMember groupMember = null;

        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid)) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb()
                        .getGroupMemberDao();
                GroupMember dbEntitie = readDao
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                .eq(groupId),
                                GroupMemberDao.Properties.UserId.eq(uid.toLowerCase()))
                        .unique();
                if (dbEntitie != null) {
                    groupMember = groupMemberWithEntity(dbEntitie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return groupMember;
    }

    /**
     * Finds the member holding a given role in a group. unique() expects at most one such row:
     * with two or more it throws, the exception is printed and null is returned, the same as no
     * match.
     */
    public CTChatGroupMember getGrogupMemberForRole(String groupId, int role) {
        CTChatGroupMember groupMember = null;

        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb()
                        .getGroupMemberDao();
                GroupMember dbEntitie = readDao
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                .eq(groupId),
                                GroupMemberDao.Properties.UserRole.eq(role))
                        .unique();
                if (dbEntitie != null) {
                    groupMember = groupMemberWithEntity(dbEntitie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return groupMember;
    }

    /**
     * Counts rows for the group id without an empty-id guard, so the query runs even for an empty
     * id. A failed count gives 0.
     */
    public long memberCountForGroupId(String groupId) {
        long count = 0;
        try {
            GroupMemberDao readDao = getOpenReadableDb().getGroupMemberDao();
            count = readDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId))
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns up to limit members in whatever order the database yields them. Unlike the other
     * list reads, it neither sorts by weight nor substitutes the current user's avatar.
     */
    public List<CTChatGroupMember> memberForGroupIdAndLimit(String groupId,
                                                            int limit) {
        List<CTChatGroupMember> groupMembers = null;

        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupMemberDao readDao = getOpenReadableDb().getGroupMemberDao();
                List<GroupMember> groupMemberEntites = readDao.queryBuilder().where(GroupMemberDao.Properties
                        .ConversationID.eq(groupId)).limit(limit).list();

                if (groupMemberEntites != null) {
                    groupMembers = new ArrayList<CTChatGroupMember>();
                    int size = groupMemberEntites.size();
                    for (int i = 0; i < size; i++) {
                        GroupMember entity = groupMemberEntites.get(i);

                        if (entity != null) {
                            groupMembers.add(groupMemberWithEntity(entity));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return groupMembers;
    }

    /**
     * Removes every member row of the group. Because the delete does not detach entities, any
     * already loaded stay in greenDAO's session cache.
     */
    public void deleteInfoForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
        } else {
            try {
                GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
                DeleteQuery<GroupMember> bd = dao.queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                .eq(groupId)).buildDelete();
                bd.executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Empties the member table for all groups; any failure is printed and swallowed.
     */
    public void deleteAllGroupMembers() {
        try {
            GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one member. Lowercasing the user id lets mixed-case input match the stored row.
     */
    public void deleteMemberForGroupId(String groupId, String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
        } else {
            try {
                GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
                DeleteQuery<GroupMember> bd = dao.queryBuilder()
                        .where(GroupMemberDao.Properties.ConversationID
                                        .eq(groupId),
                                GroupMemberDao.Properties.UserId
                                        .eq(userId.toLowerCase())).buildDelete();
                bd.executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
