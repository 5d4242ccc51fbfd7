/*
 * Converts conversation records between the app model CTConversationInfo and the greenDAO
 * Conversation table, and runs inserts, lookups, listings and updates against that table through
 * the shared database store reached via CTChatDbStoreTool. Lookups lowercase the conversation id
 * before matching, and insertionRecordForConversation lowercases it when building a row, so ids
 * match regardless of case. Inserts and reads run on the caller's thread. Field updates and
 * deletes are posted to the store's background handler and return before they run. Reads turn each
 * row back into a model through conversationWithEntity, which also asks the message store for an
 * unread count.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.dao.ConversationDao;
import ctrip.android.imlib.framework.chatdb.dao.MessageDao;
import ctrip.android.imlib.framework.chatdb.entity.Conversation;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.manager.ConversationManager;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatConversationDbStore extends CTChatDbStoreTool {
    private static CTChatConversationDbStore conversationDbStore = null;

    /**
     * Lazily creates one shared store, checking again under the class lock so that two threads
     * racing on first use end up with the same object.
     */
    public static CTChatConversationDbStore instance() {
        if (conversationDbStore == null) {
            synchronized (CTChatConversationDbStore.class) {
                if (conversationDbStore == null) {
                    conversationDbStore = new CTChatConversationDbStore();
                }
            }
        }
        return conversationDbStore;
    }

    /**
     * Builds an unsaved Conversation row from the model, or returns null when the model is null or
     * has no partner id; insertConversationWithEntity ignores null, so callers can pass the result
     * straight on. The type string is matched ignoring case: "chat" or "GroupChat" pick the
     * matching ConversationType value, and anything else stays normal. The partner id becomes the
     * ConversationID key in lowercase, e.g. "AbC" is stored as "abc".
     */
    public Conversation insertionRecordForConversation(
        CTConversationInfo conversation) {
        Conversation conEntity = null;
        if (conversation != null
            && !TextUtils.isEmpty(conversation.getPartnerId())) {
            conEntity = new Conversation();
            conEntity.setAvatar(conversation.getAvatarUrl());
            int chatType = ConversationType.normal.getValue();
            if ("chat".equalsIgnoreCase(conversation.getType())) {
                chatType = ConversationType.chat.getValue();
            } else if ("groupchat".equalsIgnoreCase(conversation.getType())) {
                chatType = ConversationType.group_chat.getValue();
            }
            conEntity.setChatType(chatType);
            conEntity.setConversationID(conversation.getPartnerId()
                .toLowerCase());
            conEntity.setCreateAt(conversation.getCreateTime());
            conEntity.setIsBlock(conversation.getIsBlock());
            conEntity.setLastMsgAt(conversation.getLastActivityTime());
            conEntity.setMsgSyncAt(conversation.getMsgSyncAt());
            conEntity.setBizType(conversation.getBizType());
            conEntity.setUpdateAt(conversation.getUpdateAt());
            conEntity.setName(conversation.getTitle());
            conEntity.setMsgIdSyncAt(conversation.getMsgIdSyncAt());
            conEntity.setLastServerMsgId(conversation.getLastServerMsgId());
            conEntity.setTopAtTime(conversation.getTopAtTime());
            CTChatMessage message = conversation.getChatMessage();
            CTChatMessageContent content = null;
            if (message != null) {
                content = message.getContent();
            }
            // Only text content becomes the last-message preview; for other content types, or when
            // there is no message, LastMsg is left unset.
            if (content != null && content instanceof CTChatTextMessage) {
                conEntity
                    .setLastMsg(((CTChatTextMessage) content).getContent());
            }
        }
        return conEntity;
    }

    /**
     * Upserts by ConversationID on the caller's thread, looking the row up with the id lowercased.
     * Null entities and empty ids are ignored. Any failure is printed and swallowed, including
     * unique() throwing because more than one row matches.
     */
    public void insertConversationWithEntity(final Conversation conversation) {
        try {
            if (conversation != null) {
                if (TextUtils.isEmpty(conversation.getConversationID())) {
                    return;
                }
                ConversationDao conversationDao = getOpenReadableDb()
                    .getConversationDao();
                ConversationDao targetConversationDao = getOpenWritableDb()
                    .getConversationDao();
                Conversation dbEntity = conversationDao
                    .queryBuilder()
                    .where(ConversationDao.Properties.ConversationID
                        .eq(conversation.getConversationID().toLowerCase()))
                    .unique();

                // update
                if (dbEntity != null) {
                    // update() locates the row by this primary key, not by ConversationID, so the
                    // existing row's id must be copied over before the call.
                    conversation.setId(dbEntity.getId());
                    targetConversationDao.update(conversation);
                }

                // insert
                else {
                    targetConversationDao.insert(conversation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts and upserts each model one at a time in list order. Models that fail conversion
     * become null and are skipped downstream, and a later item with the same partner id overwrites
     * an earlier one.
     */
    public void insertConversations(List<CTConversationInfo> conversations) {
        if (conversations.size() > 0) {
            int count = conversations.size();
            for (int i = 0; i < count; i++) {
                CTConversationInfo conversation = conversations.get(i);
                Conversation entity = insertionRecordForConversation(conversation);
                insertConversationWithEntity(entity);
            }
        }
    }

    /**
     * Same as the two-argument form with needPost set to true.
     */
    public void insertConversation(final CTConversationInfo conversation) {
        insertConversation(conversation, true);
    }

    public void insertConversation(final CTConversationInfo conversation,
                                   boolean needPost) {
        if (conversation != null
            && !TextUtils.isEmpty(conversation.getPartnerId())) {

            if (!needPost) {
                Conversation entity = insertionRecordForConversation(conversation);
                insertConversationWithEntity(entity);
            } else {
                Conversation entity = insertionRecordForConversation(conversation);
                insertConversationWithEntity(entity);
            }
        }
    }

    /**
     * Deletes by the model's partner id; the delete is only queued when this returns.
     */
    public void deleteConversation(CTConversationInfo conversation) {
        deleteConversationForId(conversation.getPartnerId());
    }

    /**
     * Queues, on the background handler, a delete of every row whose ConversationID equals the
     * lowercased id. The returned flag is the result of Handler.post, so true means the task was
     * queued, not that a row was removed. An empty id returns false without queuing anything.
     */
    public boolean deleteConversationForId(final String conversationId) {
        boolean result = false;
        if (!TextUtils.isEmpty(conversationId)) {
            result = getReadDbHandler().post(new Runnable() {
                public void run() {
                    ConversationDao dao = getOpenWritableDb()
                        .getConversationDao();
                    final DeleteQuery<Conversation> bd = dao
                        .queryBuilder()
                        .where(ConversationDao.Properties.ConversationID
                            .eq(conversationId.toLowerCase())).buildDelete();
                    // Runs as a single SQL DELETE; objects already loaded stay in their session's
                    // identity scope instead of being detached.
                    bd.executeDeleteWithoutDetachingEntities();
                }
            });
        }
        return result;
    }

    /**
     * Queues removal of every Message row whose ConversationID equals the lowercased id, on the
     * same handler and with the same matching rule as deleteConversationForId.
     */
    private void deleteAllMessageOfConversationForId(
        final String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            getReadDbHandler().post(new Runnable() {
                public void run() {
                    MessageDao dao = getOpenWritableDb().getMessageDao();
                    final DeleteQuery<Message> bd = dao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID
                            .eq(conversationId.toLowerCase())).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                }
            });
        }
    }

    /**
     * Both deletes go to the same handler thread, whose looper runs tasks in posting order, so the
     * conversation row is removed before its messages. The method returns before either task has
     * run.
     */
    public void deleteConversationAndItsMessagesForId(
        final String conversationId) {
        deleteConversationForId(conversationId);
        deleteAllMessageOfConversationForId(conversationId);
    }

    /**
     * Builds a model from a stored row. The owner id comes from the shared store's logged-in user
     * id rather than from the row. The unread count is a separate query against the message store,
     * so every converted row costs one extra lookup.
     */
    private CTConversationInfo conversationWithEntity(Conversation entity) {
        CTConversationInfo conversation = new CTConversationInfo();

        conversation.setAvatarUrl(entity.getAvatar());
        // Any stored code other than 1 or 2 reads back as "normal".
        if (entity.getChatType() == 1) {
            conversation.setType("chat");
        } else if (entity.getChatType() == 2) {
            conversation.setType("groupchat");
        } else {
            conversation.setType("normal");
        }
        conversation.setIsBlock(entity.getIsBlock());
        conversation.setCreateTime(entity.getCreateAt());
        conversation.setId(entity.getId());
        conversation.setBizType(entity.getBizType());
        conversation.setUpdateAt(entity.getUpdateAt());
        conversation.setMsgSyncAt(entity.getMsgSyncAt());
        conversation.setLastActivityTime(entity.getLastMsgAt());
        conversation.setPartnerId(entity.getConversationID());
        conversation.setOwnerId(getUserId());
        conversation.setTitle(entity.getName());
        conversation.setMsgIdSyncAt(entity.getMsgIdSyncAt());
        conversation.setLastServerMsgId(entity.getLastServerMsgId());
        conversation.setTopAtTime(entity.getTopAtTime());
        int unReadCount = CTChatMessageDbStore.instance()
            .unReadCountMessageForConversation(entity.getConversationID());

        conversation.setUnReadCount(unReadCount);
        return conversation;
    }

    /**
     * Returns the model for one id, matched after lowercasing, or null when the id is empty, no
     * row matches, or the query throws.
     */
    public CTConversationInfo conversationForId(String conversationId) {
        CTConversationInfo conversation = null;
        try {
            if (!TextUtils.isEmpty(conversationId)) {
                ConversationDao dao = getOpenReadableDb().getConversationDao();
                Conversation entity = dao
                    .queryBuilder()
                    .where(ConversationDao.Properties.ConversationID
                        .eq(conversationId.toLowerCase())).limit(1).unique();
                if (entity != null) {
                    conversation = conversationWithEntity(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversation;
    }

    /**
     * Walks rows from newest CreateAt down and returns the first one whose CreateAt text is
     * exactly 13 characters long, converted to a model. Empty values and values of other lengths
     * are skipped. For example, a row holding "12345" is passed over even if it sorts first.
     * Returns null when no row qualifies or the query fails.
     */
    public CTConversationInfo lastCreatconversation() {
        CTConversationInfo conversation = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            // no range in query.
            List<Conversation> entitys = dao.queryBuilder().orderDesc(ConversationDao.Properties.CreateAt).list();
            if (entitys != null) {
                for (Conversation conversation2 : entitys) {
                    String creatTime = conversation2.getCreateAt();
                    // priority for 13 length
                    if (!TextUtils.isEmpty(creatTime) && creatTime.length() == 13) {
                        return conversationWithEntity(conversation2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversation;
    }

    /**
     * All-or-nothing lookup that returns the models in input order. It returns null if the list is
     * null, any id is empty, or any id has no stored row; conversationForId also yields null on a
     * query failure. For example, ["a", "b"] where only "a" exists gives null, not a one-item
     * list. An empty input gives an empty list.
     */
    public List<CTConversationInfo> conversationsForIds(List<String> cidList) {
        boolean isOK = true;
        List<CTConversationInfo> conversationList = null;
        if (cidList != null) {
            conversationList = new ArrayList<CTConversationInfo>();
            int count = cidList.size();
            for (int i = 0; i < count; i++) {
                String conversationId = cidList.get(i);
                if (TextUtils.isEmpty(conversationId)) {
                    isOK = false;
                    break;
                }
                CTConversationInfo conversation = conversationForId(conversationId
                    .toLowerCase());
                if (conversation == null) {
                    isOK = false;
                    break;
                }
                conversationList.add(conversation);
            }
        } else {
            isOK = false;
        }
        if (!isOK) {
            conversationList = null;
        }
        return conversationList;
    }

    /**
     * Returns every row as a model, newest LastMsgAt first. An empty table gives an empty list,
     * and a failure gives null.
     */
    public List<CTConversationInfo> allConversations() {
        List<CTConversationInfo> conversations = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            List<Conversation> entities = dao.queryBuilder().orderDesc(ConversationDao.Properties.LastMsgAt).list();

            if (entities != null) {
                conversations = new ArrayList<CTConversationInfo>();
                int count = entities.size();
                for (int i = 0; i < count; i++) {
                    Conversation entity = entities.get(i);
                    CTConversationInfo conversation = conversationWithEntity(entity);
                    if (conversation != null) {
                        conversations.add(conversation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversations;
    }

    /**
     * Uses the same ordering as allConversations but returns raw rows, avoiding the per-row
     * conversion and unread-count queries.
     */
    public List<Conversation> allConversationsForJudgeActive() {
        List<Conversation> conversations = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            conversations = dao.queryBuilder().orderDesc(ConversationDao.Properties.LastMsgAt).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversations;
    }

    public List<Conversation> allActiveConversations() {
        List<Conversation> conversations = null;
        // greenDAO's queryRaw appends this clause to its select over the conversation table, which
        // is aliased T. A row is returned when MSG_ID_SYNC_AT is empty or null, when
        // LAST_SERVER_MSG_ID is empty or the text '0', or when MSG_ID_SYNC_AT is less than
        // LAST_SERVER_MSG_ID. Results come newest LAST_MSG_AT first. For example, a row whose
        // LAST_SERVER_MSG_ID is '0' matches whatever its sync value is. The method returns null on
        // failure.
        String notActiveSql = " where length(T.MSG_ID_SYNC_AT) = 0 or T.MSG_ID_SYNC_AT IS NULL or  length(T.LAST_SERVER_MSG_ID) = 0 or  T.LAST_SERVER_MSG_ID = '0' or  T.MSG_ID_SYNC_AT <  T.LAST_SERVER_MSG_ID order by T.LAST_MSG_AT desc";
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            conversations = dao.queryRaw(notActiveSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversations;
    }

    // Top conversations first, then by last message time
    public List<CTConversationInfo> allConversationsDescOrderByTopTime() {
        List<CTConversationInfo> conversations = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            // Both keys sort descending. SQLite orders NULL below any value, so rows with no
            // TopAtTime come after every pinned row and are then ordered by LastMsgAt.
            List<Conversation> entities = dao.queryBuilder()
                .orderDesc(ConversationDao.Properties.TopAtTime, ConversationDao.Properties.LastMsgAt).list();

            if (entities != null) {
                conversations = new ArrayList<CTConversationInfo>();
                int count = entities.size();
                for (int i = 0; i < count; i++) {
                    Conversation entity = entities.get(i);
                    CTConversationInfo conversation = conversationWithEntity(entity);
                    if (conversation != null) {
                        conversations.add(conversation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversations;
    }

    /**
     * The raw "limit 1" clause selects at most one row, and the method reports whether any came
     * back. Any failure is swallowed and reads as false.
     */
    public boolean hasConversation() {
        boolean isHas = false;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            List<Conversation> uds = dao.queryRaw("limit 1");
            if (uds.size() > 0) {
                isHas = true;
            }
        } catch (Exception e) {

        }
        return isHas;
    }

    /**
     * Get conversations whose last message time is before microTime, at most count.<br/>
     * Ordered by LastMsgAt desc, count>=0.
     *
     * @param microTime         upper bound (exclusive) for last_msg_at.
     * @param count             maximum number of conversations.
     * @param hasActivityFilter not used.
     * @return Conversations Desc orderby last_msg_at, null if the query fails.
     */
    public List<CTConversationInfo> getConversationsWithLimit(
        String microTime, int count, boolean hasActivityFilter) {
        List<CTConversationInfo> conversations = null;
        // An empty microTime or a negative count returns null without querying. A count of 0 runs
        // a LIMIT 0 query and yields an empty list.
        if (!TextUtils.isEmpty(microTime) && count >= 0) {
            try {
                ConversationDao dao = getOpenReadableDb().getConversationDao();
                List<Conversation> entities = dao.queryBuilder().where(ConversationDao.Properties.LastMsgAt.lt(microTime))
                    .orderDesc(ConversationDao.Properties.LastMsgAt).limit(count).list();

                if (entities != null) {
                    conversations = new ArrayList<CTConversationInfo>();
                    int countOfEntities = entities.size();
                    for (int i = 0; i < countOfEntities; i++) {
                        Conversation entity = entities.get(i);
                        CTConversationInfo conversation = conversationWithEntity(entity);
                        if (conversation != null) {
                            // Unlike the other listings in this class, each model here is also
                            // passed to ConversationManager.appendMessageInfo before it is added.
                            ConversationManager.appendMessageInfo(conversation);
                            conversations.add(conversation);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return conversations;
    }

    /**
     * Mirrors getConversationsWithLimit for rows whose LastMsgAt is greater than microTime. It
     * applies the same argument checks, returns newest first and at most count, but does not pass
     * models through ConversationManager.appendMessageInfo.
     */
    public List<CTConversationInfo> getLatestConversationsWithLimit(
        String microTime, int count, boolean hasActivityFilter) {
        List<CTConversationInfo> conversations = null;
        if (!TextUtils.isEmpty(microTime) && count >= 0) {
            try {
                ConversationDao dao = getOpenReadableDb().getConversationDao();
                List<Conversation> entities = dao.queryBuilder().where(ConversationDao.Properties.LastMsgAt.gt(microTime))
                    .orderDesc(ConversationDao.Properties.LastMsgAt).limit(count).list();

                if (entities != null) {
                    conversations = new ArrayList<CTConversationInfo>();
                    int countOfEntities = entities.size();
                    for (int i = 0; i < countOfEntities; i++) {
                        Conversation entity = entities.get(i);
                        CTConversationInfo conversation = conversationWithEntity(entity);
                        if (conversation != null) {
                            conversations.add(conversation);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return conversations;
    }

    /**
     * Returns rows with any non-null TopAtTime, most recently pinned first. Setting TopAtTime to
     * null through updateTopTimeForConversationId drops a row from this list.
     */
    public List<CTConversationInfo> getAllTopConversations() {
        List<CTConversationInfo> conversations = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            List<Conversation> entities = dao.queryBuilder().where(ConversationDao.Properties.TopAtTime.isNotNull())
                .orderDesc(ConversationDao.Properties.TopAtTime).list();

            if (entities != null) {
                conversations = new ArrayList<CTConversationInfo>();
                int count = entities.size();
                for (int i = 0; i < count; i++) {
                    Conversation entity = entities.get(i);
                    CTConversationInfo conversation = conversationWithEntity(entity);
                    if (conversation != null) {
                        conversations.add(conversation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversations;
    }

    /**
     * Queues the work on the background handler and returns at once; nothing is queued unless both
     * the id and lastMsgAt are non-empty. The task reads the row through a readable session, sets
     * LastMsgAt, and writes it back through a writable session. Nothing happens when no row
     * matches, and errors are printed and swallowed.
     */
    public void updateLastMsgAtForConversationId(final String conversationId,
                                                 final String lastMsgAt) {
        if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(lastMsgAt)) {
            getReadDbHandler().post(new Runnable() {

                public void run() {
                    try {
                        ConversationDao dao = getOpenReadableDb()
                            .getConversationDao();
                        Conversation entity = dao
                            .queryBuilder()
                            .where(ConversationDao.Properties.ConversationID
                                .eq(conversationId.toLowerCase()))
                            .unique();
                        if (entity != null) {
                            ConversationDao targetDao = getOpenWritableDb()
                                .getConversationDao();
                            entity.setLastMsgAt(lastMsgAt);
                            targetDao.update(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Performs the same queued read-modify-write as updateLastMsgAtForConversationId, changing
     * only the block flag; only the id has to be non-empty.
     */
    public void updateBlockForConversationId(final String conversationId,
                                             final boolean isBlock) {
        if (!TextUtils.isEmpty(conversationId)) {
            getReadDbHandler().post(new Runnable() {

                public void run() {
                    try {
                        ConversationDao dao = getOpenReadableDb()
                            .getConversationDao();
                        Conversation entity = dao
                            .queryBuilder()
                            .where(ConversationDao.Properties.ConversationID
                                .eq(conversationId.toLowerCase()))
                            .unique();
                        if (entity != null) {
                            ConversationDao targetDao = getOpenWritableDb()
                                .getConversationDao();
                            entity.setIsBlock(isBlock);
                            targetDao.update(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Performs the same queued read-modify-write, but topTime is not checked. A null value is
     * written as is and removes the row from getAllTopConversations.
     */
    public void updateTopTimeForConversationId(final String conversationId,
                                               final String topTime) {
        if (!TextUtils.isEmpty(conversationId)) {
            getReadDbHandler().post(new Runnable() {

                public void run() {
                    try {
                        ConversationDao dao = getOpenReadableDb()
                            .getConversationDao();
                        Conversation entity = dao
                            .queryBuilder()
                            .where(ConversationDao.Properties.ConversationID
                                .eq(conversationId.toLowerCase()))
                            .unique();
                        if (entity != null) {
                            ConversationDao targetDao = getOpenWritableDb()
                                .getConversationDao();
                            entity.setTopAtTime(topTime);
                            targetDao.update(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Counts all rows by loading the whole table into memory, and returns 0 when the query fails.
     */
    public int queryConversationCountByOwnerId() {
        int conCount = 0;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            List<Conversation> entities = dao.queryBuilder().list();
            if (entities != null) {
                conCount = entities.size();
            } else {
                conCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conCount;
    }


}
