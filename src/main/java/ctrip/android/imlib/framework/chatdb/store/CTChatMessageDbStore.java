/*
 * Stores chat messages in the greenDAO Message table and reads them back. It converts between
 * app-level CTChatMessage objects and Message rows. Writes first build a row in
 * insertionRecordForMessage, then pass it to the upsert in insertMessageWithEntity, which matches
 * on LocalID or MessageID. Reads turn each row back through chatMessageFromEntity and take the
 * group or single conversation type from CTChatConversationDbStore. Conversation ids are stored
 * lowercased, so most lookups lowercase their argument. DelFlag soft-deletes rows that the
 * "latest" reads skip, and NeedSync marks a row where paged reads stop.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.framework.chatdb.dao.MessageDao;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class CTChatMessageDbStore extends CTChatDbStoreTool {
    /**
     * Single shared store, created lazily by instance() and never replaced afterwards.
     */
    private static CTChatMessageDbStore messageDbStore = null;

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the store exists,
     * and the second test inside the lock stops two racing threads from each building an instance.
     */
    public static CTChatMessageDbStore instance() {
        if (messageDbStore == null) {
            synchronized (CTChatMessageDbStore.class) {
                if (messageDbStore == null) {
                    messageDbStore = new CTChatMessageDbStore();
                }
            }
        }
        return messageDbStore;
    }

    /**
     * Shared by the paged queries: direction -1 sorts newest MessageID first and pairs with the
     * callers' "less than fromId" filter; any other value sorts ascending and pairs with "greater
     * than fromId".
     */
    private static QueryBuilder<Message> orderByMessageId(QueryBuilder<Message> qb, int direction) {
        return direction == -1 ? qb.orderDesc(MessageDao.Properties.MessageID)
                : qb.orderAsc(MessageDao.Properties.MessageID);
    }

    /**
     * Returns null for a null message or an empty partner id; insertMessages can pass that null
     * on, and insertMessageWithEntity ignores it.
     */
    private Message insertionRecordForMessage(CTChatMessage aMessage) {
        Message message = null;
        if ((aMessage != null) && !TextUtils.isEmpty(aMessage.getPartnerJId())) {

            message = new Message();
            int msgStatus = 0;
            message.setLocalID(aMessage.getLocalId());

            // Received rows keep the play state in Status and the received time as Timestamp. Sent
            // rows keep the send state and the sent time. chatMessageFromEntity reverses this
            // mapping.
            if (aMessage.getMessageDirection() == MessageDirection.RECEIVE) {
                if (aMessage.getPlayStatus() == MessagePlayStatus.PLAY) {
                    msgStatus = MessageStatus.PLATED.getValue();
                } else {
                    msgStatus = MessageStatus.NORMAL.getValue();
                }
                message.setStatus(msgStatus);
                message.setTimestamp(aMessage.getReceivedTime());
            } else {
                // A send status other than ERROR, SENDING or SENT leaves Status at 0.
                if (aMessage.getSendStatus() == MessageSendStatus.ERROR) {
                    msgStatus = MessageStatus.ERROR.getValue();
                } else if (aMessage.getSendStatus() == MessageSendStatus.SENDING) {
                    msgStatus = MessageStatus.SENDING.getValue();
                } else if (aMessage.getSendStatus() == MessageSendStatus.SENT) {
                    msgStatus = MessageStatus.SENT.getValue();
                }
                message.setStatus(msgStatus);
                message.setTimestamp(aMessage.getSentTime());
            }
            message.setMessageID(aMessage.getMessageId());
            // ConversationID is the lowercased partner id, the key every conversation query
            // matches. MsgTo keeps the partner id's original case.
            message.setConversationID(aMessage.getPartnerJId().toLowerCase());
            message.setIoType(aMessage.getMessageDirection().getValue());
            message.setIsRead(aMessage.getReceivedStatus().getValue());
            message.setMsgBody(CTChatMessageUtil.getChatMessageBodyByCTChatMessage(aMessage, false));
            message.setMsgFrom(aMessage.getSenderJId());
            message.setMsgTo(aMessage.getPartnerJId());
            message.setThreadID(aMessage.getThreadId());
            // The message type is stored next to the serialized body because chatMessageFromEntity
            // needs both to rebuild the content.
            message.setMsgType(CTChatMessageUtil.getCTChatMessageType(aMessage));
            // for sync data,don't delete
            message.setDelFlag(0);
            message.setNeedSync(0);
        }
        return message;
    }

    /**
     * Upsert: finds an existing row by LocalID or, failing that, by MessageID, then updates that
     * row in place or inserts a new one. It uses the readable database for the lookup and the
     * writable one for the change.
     */
    public void insertMessageWithEntity(Message aMessage) {
        if (aMessage != null) {
            try {
                MessageDao messageDao = getOpenWritableDb().getMessageDao();
                MessageDao readMessageDao = getOpenReadableDb().getMessageDao();

                String messageId = aMessage.getMessageID();
                String locationId = aMessage.getLocalID();
                Message message = null;
                // An empty LocalID or the "-1" placeholder means there is no local key, so only a
                // real MessageID can identify the row. With neither id, nothing is written.
                if ((TextUtils.isEmpty(locationId) ||
                        ("-1").equalsIgnoreCase(locationId))) {
                    // need online message
                    if (!TextUtils.isEmpty(messageId) &&
                            !("-1").equalsIgnoreCase(messageId)) {// if has messageid
                        // unique() expects at most one row per id. When several rows match,
                        // greenDAO throws, the catch below swallows it, and nothing is written.
                        message = readMessageDao
                                .queryBuilder()
                                .where(MessageDao.Properties.MessageID.eq(aMessage
                                        .getMessageID())).unique();
                    } else {
                        return;
                    }
                } else {
                    message = readMessageDao
                            .queryBuilder()
                            .where(MessageDao.Properties.LocalID.eq(aMessage
                                    .getLocalID())).unique();
                }

                if (message != null) {
                    // Copying the primary key makes update() overwrite the stored row, not add a
                    // second one.
                    aMessage.setId(message.getId());
                    //prevent the loss of local deletion information
                    aMessage.setDelFlag(message.getDelFlag());
                    //prevent the loss of local needsync information
                    aMessage.setNeedSync(message.getNeedSync());
                    messageDao.update(aMessage);
                } else {
                    messageDao.insert(aMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts and upserts each message one by one, with no shared transaction. A failure on one
     * item is caught inside insertMessageWithEntity, and the loop goes on with the next.
     */
    public void insertMessages(List<CTChatMessage> messages) {
        if (messages != null) {
            if (messages.size() == 0) {
                return;
            }
            CTChatMessage message = null;
            Message messageEntity = null;
            for (int index = 0, size = messages.size(); index < size; index++) {
                message = messages.get(index);
                messageEntity = insertionRecordForMessage(message);
                insertMessageWithEntity(messageEntity);
            }
        }
    }

    public void insertMessage(CTChatMessage message) {
        if ((message != null) &&
                !TextUtils.isEmpty(message.getPartnerJId())) {
            Message messageEntity = insertionRecordForMessage(message);
            insertMessageWithEntity(messageEntity);
        }
    }

    /**
     * Same as insertMessage(message), but with deleteFag set the new row is written already
     * soft-deleted (DelFlag 1).
     */
    public void insertMessage(CTChatMessage message, boolean deleteFag) {
        if ((message != null) &&
                !TextUtils.isEmpty(message.getPartnerJId())) {

            Message messageEntity = insertionRecordForMessage(message);
            if (deleteFag) {
                messageEntity.setDelFlag(1);
            }
            insertMessageWithEntity(messageEntity);
        }
    }

    /**
     * Soft delete: the row stays but gets DelFlag 1, so the "latest" reads skip it. The return
     * value is what post() reports for queuing the job, not whether the row was found or changed.
     */
    public boolean deleteMessageWithMessageId(final String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }
        boolean flag = getReadDbHandler().post(new Runnable() {

            @Override
            public void run() {
                MessageDao messageDaoWriteAble;
                try {
                    messageDaoWriteAble = getOpenWritableDb().getMessageDao();
                    Message deleteEntity = messageEntiyForId(messageId);
                    // When the deleted row carried the sync mark, the mark moves to the message
                    // with the next lower MessageID. That keeps a NeedSync row for the paged reads
                    // to stop at. For example, deleting id 50 (NeedSync 1) gives NeedSync 1 to id
                    // 49 if it had 0.
                    if ((deleteEntity != null) && (deleteEntity.getNeedSync() == 1)) {
                        //查询到前一条数据ID
                        deleteEntity.setDelFlag(1);
                        messageDaoWriteAble.update(deleteEntity);
                        Message lastMsg = getNextMessageByMessageId(messageId);
                        if ((lastMsg != null) && (lastMsg.getNeedSync() == 0)) {
                            lastMsg.setNeedSync(1);
                            messageDaoWriteAble.update(lastMsg);
                        }
                    } else {
                        deleteEntity.setDelFlag(1);
                        messageDaoWriteAble.update(deleteEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return flag;
    }

    /**
     * Hard delete of every row with this LocalID, posted to the same handler as the soft delete.
     * The boolean again only reports the post() result.
     */
    public boolean deleteMessageWithLocalId(final String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        boolean flag = false;
        flag = getReadDbHandler().post(new Runnable() {

            @Override
            public void run() {
                MessageDao messageDaoWriteAble = null;
                try {
                    messageDaoWriteAble = getOpenWritableDb()
                            .getMessageDao();

                    DeleteQuery<Message> deleteQuery = messageDaoWriteAble
                            .queryBuilder()
                            .where(MessageDao.Properties.LocalID.eq(localId)).buildDelete();
                    // greenDAO deletes the rows without detaching them from its identity scope, so
                    // entity objects already loaded may still be cached in the session.
                    deleteQuery.executeDeleteWithoutDetachingEntities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return flag;
    }

    /**
     * Delete all data with the conversationId
     */
    public void deleteAllMessagesForConversation(final String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            getReadDbHandler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        MessageDao messageDaoToDelete = getOpenWritableDb()
                                .getMessageDao();
                        // The id is matched exactly as given, while writes store it lowercased, so
                        // a mixed-case argument may match nothing.
                        QueryBuilder<Message> qb = messageDaoToDelete.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId));
                        DeleteQuery<Message> bd = qb.buildDelete();
                        bd.executeDeleteWithoutDetachingEntities();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Update the Message with the entity item
     */
    public void updateRecordForConversationId(String conversationId,
                                              String localId, List<String> messageStatusInfo) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messageDao = getOpenWritableDb().getMessageDao();
                QueryBuilder<Message> qb = messageDao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.LocalID.eq(localId));
                List<Message> results = qb.list();
                for (Message messageEntity : results) {
                    messageEntity.setMessageID(messageStatusInfo.get(0));
                    // A value that does not parse throws NumberFormatException. The catch below
                    // stops the loop, so rows already written keep their changes.
                    messageEntity.setTimestamp(Long
                            .parseLong(messageStatusInfo.get(1)));
                    messageEntity.setStatus(Integer
                            .parseInt(messageStatusInfo.get(2)));
                    messageDao.insertOrReplaceInTx(messageEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Util method
     */
    public static CTChatMessage chatMessageFromEntity(Message messageEntity) {
        if (messageEntity == null) {
            return null;
        }
        CTChatMessage chatMessage = new CTChatMessage();
        chatMessage.setLocalId(messageEntity.getLocalID());
        if (messageEntity.getIoType() == MessageDirection.RECEIVE.getValue()) {
            int messsageEntityStatus = messageEntity.getStatus();
            // Received rows: PLATED becomes PLAY, and any other status becomes UNPLAY.
            if (messsageEntityStatus == MessageStatus.PLATED.getValue()) {
                chatMessage.setPlayStatus(MessagePlayStatus.PLAY);
            } else {
                chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
            }
        } else {
            int messsageEntityStatus = messageEntity.getStatus();
            // Sent rows: any status other than SENDING or SENT, including NORMAL or 0, comes back
            // as ERROR.
            if (messsageEntityStatus == MessageStatus.SENDING.getValue()) {
                chatMessage.setSendStatus(MessageSendStatus.SENDING);
            } else if (messsageEntityStatus == MessageStatus.SENT.getValue()) {
                chatMessage.setSendStatus(MessageSendStatus.SENT);
            } else {
                chatMessage.setSendStatus(MessageSendStatus.ERROR);
            }
        }
        // ! Most important to receivedTime and sendTime
        chatMessage.setSentTime(messageEntity.getTimestamp());
        // Only one Timestamp column exists, so sent and received time both get the same value.
        // insertionRecordForMessage saved whichever of the two matched the direction.
        chatMessage.setReceivedTime(messageEntity.getTimestamp());
        chatMessage.setMessageId(messageEntity.getMessageID());
        // The partner id comes back lowercased, because that is how ConversationID was stored.
        chatMessage.setPartnerJId(messageEntity.getConversationID());
        chatMessage.setMessageDirection(MessageDirection
                .fromValue(messageEntity.getIoType()));
        chatMessage.setReceivedStatus(MessageReceivedStatus
                .fromValue(messageEntity.getIsRead()));
        // BizType is kept as a number in the row, and string concatenation turns it into the
        // String the model expects.
        chatMessage.setBizType(messageEntity.getBizType() + "");

        String msgBody = messageEntity.getMsgBody();
        if (TextUtils.isEmpty(msgBody)) {
            return null;
        }
        CTChatMessageContent chatMessageContent = CTChatMessageUtil
                .toCTChatMessageBody(msgBody, messageEntity.getMsgType());
        LogUtil.d("messageContent: " + chatMessageContent + ":message.getMsgType()=" +
                messageEntity.getMsgType());
        if (chatMessageContent == null) {
            return null;
        }
        chatMessage.setContent(chatMessageContent);
        chatMessage.setSenderJId(messageEntity.getMsgFrom());
        chatMessage.setThreadId(messageEntity.getThreadID());
        return chatMessage;
    }

    /*
     * All Unread messages for conversationId(Here,conversationId is the partner
	 * Name for message)
	 */
    public List<CTChatMessage> unReadMessagesForConversation(
            String conversationId) {
        List<CTChatMessage> messages = null;
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                //获取当前会话的
                CTConversationInfo info = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());
                MessageDao messagedao = getOpenReadableDb().getMessageDao();
                List<Message> results = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0))
                        .list();
                if (results != null) {
                    messages = new ArrayList<CTChatMessage>();
                    CTChatMessage updateMessage = null;
                    for (Message messageEntity : results) {
                        updateMessage = chatMessageFromEntity(messageEntity);
                        if (updateMessage != null) {
                            if (info != null) {
                                // A conversation whose type equals "groupchat" in any letter case
                                // becomes group_chat, and every other type becomes chat. The same
                                // rule repeats in each read method below.
                                updateMessage
                                        .setConversationType("groupchat"
                                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                                : ConversationType.chat);
                            }
                            messages.add(updateMessage);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Query db with the conversationId for messages count,notice: this is user id of partner
     */
    public int unReadCountMessageForConversation(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messagedao = getOpenReadableDb().getMessageDao();
                List<Message> results = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0))
                        .list();
                if (results != null) {
                    return results.size();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Counts all rows, soft-deleted ones too, by loading them all.
     */
    public int allMessagsCountForAllConversation() {
        try {
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao.queryBuilder().list();
            if (results != null) {
                return results.size();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unread rows across all conversations, blocked ones included. Compare
     * unReadCountForUnBlockConversation.
     */
    public int unReadCountForAllConversation() {
        try {
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.IsRead.eq(0))
                    .list();
            if (results != null) {
                return results.size();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts unread messages whose conversation is not blocked, optionally leaving out one
     * conversation. A limit of -1 means no cap; any other limit caps the count. For example, 150
     * matching rows with limit 99 return 99.
     */
    public int unReadCountForUnBlockConversation(String curConversationId, int limit) {
        System.out.println("unReadCountForUnBlockConversation start");
        int count = 0;
        try {
            System.out.println("unReadCountForUnBlockConversation step 1 start");
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            // greenDAO's queryRaw appends this text to its own "SELECT ... FROM MESSAGE T", so the
            // leading comma joins CONVERSATION as b. The inner join drops messages that have no
            // CONVERSATION row.
            String sql = ", CONVERSATION b where T.CONVERSATION_ID=b.CONVERSATION_ID and T.IS_READ = 0 and b.IS_BLOCK = 0 " + (limit == -1 ? "" : "limit " + limit);
            String[] sqlArgs = new String[0];
            if (!TextUtils.isEmpty(curConversationId)) {
                // the excluded conversation id is bound as a query argument
                sql = ", CONVERSATION b where T.CONVERSATION_ID = b.CONVERSATION_ID and T.IS_READ = 0 and b.IS_BLOCK = 0 and T.CONVERSATION_ID <> ?"
                        + (limit == -1 ? "" : " limit " + limit);
                sqlArgs = new String[]{curConversationId.toLowerCase()};
            }
            List<Message> results = messagedao.queryRaw(sql, sqlArgs);
            count = results.size();
            System.out.println("unReadCountForUnBlockConversation step 1 end & count = " + results.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("unReadCountForUnBlockConversation end");
        return count;
    }

    /**
     * Counts all rows of the conversation, soft-deleted ones included.
     */
    public int allMessageCountForConversation(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messagedao = getOpenReadableDb().getMessageDao();
                List<Message> results = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                .toLowerCase())).list();
                if (results != null) {
                    return results.size();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Get the Last Messages for a conversation
     */
    public CTChatMessage latestMessageForConversation(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messagedao = getOpenReadableDb().getMessageDao();
                Message message = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.DelFlag.eq(0))
                        .orderDesc(MessageDao.Properties.Timestamp).limit(1)
                        .unique();
                if (message != null) {
                    CTChatMessage chatMessage = message == null ? null
                            : chatMessageFromEntity(message);
                    CTConversationInfo info = CTChatConversationDbStore.instance()
                            .conversationForId(conversationId.toLowerCase());

                    if ((info != null) && (chatMessage != null)) {
                        chatMessage
                                .setConversationType("groupchat"
                                        .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                        : ConversationType.chat);
                    }
                    return chatMessage;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
     * Query whether the current user has a message in the conversation whose sending failed
	 */
    public boolean containMessageWaitToSendForConversation(
            String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        try {
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            Message message = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.MsgFrom.eq(getUserId()),
                            MessageDao.Properties.Status.eq(""
                                    + MessageSendStatus.ERROR.getValue()))
                    .limit(1).unique();
            if (message != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * Query whether the message exists
     */
    public boolean containMessage(CTChatMessage aMessage) {
        if ((aMessage == null)
                || TextUtils.isEmpty(aMessage.getPartnerJId())) {
            return false;
        }
        try {
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            // When messageid is empty, use locationid for their query
            String msgId = aMessage.getMessageId();
            Message messageObj = null;
            if (TextUtils.isEmpty(msgId)
                    || ("-1").equalsIgnoreCase(aMessage
                    .getMessageId())) {
                messageObj = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(aMessage
                                        .getPartnerJId().toLowerCase()),
                                MessageDao.Properties.LocalID.eq(aMessage
                                        .getLocalId())).unique();
            } else {
                messageObj = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(aMessage
                                        .getPartnerJId().toLowerCase()),
                                MessageDao.Properties.MessageID.eq(aMessage
                                        .getMessageId())).unique();
            }
            if (messageObj != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the conversation has an unread row of type REMIND. Any failure, or no such row,
     * gives false.
     */
    public boolean containUnreadAtMessageToMeForConversation(
            String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        try {
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            Message message = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                            MessageDao.Properties.MsgType.eq("REMIND"),
                            MessageDao.Properties.IsRead.eq(0)).unique();
            if (message != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Query the message by the message id
     */
    public CTChatMessage messageForId(String messageId) {
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            List<Message> results = messageDao
                    .queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId)).list();
            if ((results != null) && (results.size() != 0)) {
                Message messageEntity = results.get(0);
                CTChatMessage chatMessage = chatMessageFromEntity(messageEntity);
                String partnerJid = messageEntity.getConversationID();
                CTConversationInfo info = CTChatConversationDbStore.instance()
                        .conversationForId(TextUtils.isEmpty(partnerJid) ? "-1"
                                : partnerJid.toLowerCase());

                if (info != null) {
                    chatMessage
                            .setConversationType("groupchat"
                                    .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                    : ConversationType.chat);
                }
                return chatMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite its name, this returns the row with the largest MessageID strictly below the given
     * one, across all conversations. It is the previous message by id, and
     * deleteMessageWithMessageId moves the sync mark onto it.
     */
    public Message getNextMessageByMessageId(String messageId) {
        Message messageEntity = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.lt(messageId)).orderDesc(MessageDao.Properties.MessageID).limit(1).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }

    /**
     * Raw row for a MessageID, or null when absent or on any failure, more than one match
     * included.
     */
    public Message messageEntiyForId(String messageId) {
        Message messageEntity = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId)).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }

    public Message messageEntiyForLocalId(String localId) {
        Message messageEntity = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId)).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }

    /**
     * Matches the Timestamp exactly, so it finds a row only if the caller has that precise value.
     */
    public Message messageEntiyForTimestamp(long aTimestamp) {
        Message messageEntity = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.Timestamp.eq(aTimestamp)).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }

    /**
     * Nearest earlier row in the same conversation that carries NeedSync 1, by the highest
     * MessageID below messageId. The conversation id is compared as given, not lowercased.
     */
    public Message messageNeedSyncEntiyForId(final String messageId, final String conversationId) {
        Message messageEntity = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.lt(messageId), MessageDao.Properties.NeedSync.eq(1), MessageDao.Properties.ConversationID.eq(conversationId)).orderDesc(MessageDao.Properties.MessageID).limit(1).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }
    /*
     * Gets identifies the unique information according to locationid the message
	 */

    public CTChatMessage messageForLocalId(String localId) {
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId)).unique();
            if (messageEntity == null) {
                return null;
            } else {
                CTChatMessage chatMessage = chatMessageFromEntity(messageEntity);
                if ((chatMessage != null)
                        && !TextUtils
                        .isEmpty(chatMessage.getPartnerJId())) {
                    CTConversationInfo info = CTChatConversationDbStore
                            .instance().conversationForId(
                                    chatMessage.getPartnerJId()
                                            .toLowerCase());
                    if (info != null) {
                        chatMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                }
                return chatMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch all messages for the conversationId
     */
    public List<CTChatMessage> allMessagesForConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                            .toLowerCase())).list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch all messages for the conversationId and category
     */
    public List<CTChatMessage> allMessagesForMsgType(String conversationId,
                                                     String msgType) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.MsgType.eq(msgType)).list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch all messages for the conversationId and category,before or after
	 * the message id fromId
	 */
    public List<CTChatMessage> messagesForMsgType(String conversationId,
                                                  String msgType, String fromId, int limit, int direction) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = orderByMessageId(messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                            MessageDao.Properties.MsgType.eq(msgType),
                            direction == -1 ? MessageDao.Properties.MessageID.lt(fromId) : MessageDao.Properties.MessageID.gt(fromId)), direction)
                    .limit(limit).list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch all messages for the category
     */
    public List<CTChatMessage> messagesForMsgType(String conversationId,
                                                  String msgType) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.MsgType.eq(msgType)).list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch all messages for the conversationId and msgFrom,before or after
	 * the message id fromId
	 */
    public List<CTChatMessage> allMessageForUid(String conversationId, String uid, String fromId, int limit,
                                                int direction) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        // A limit below 1 means no cap.
        if (limit < 1) {
            limit = Integer.MAX_VALUE;
        }
        // With no starting id, direction -1 starts from Long.MAX_VALUE's digits and other
        // directions start from "0", so the first page begins at the newest or oldest end. For
        // example, an empty fromId with direction -1 and limit 20 returns the 20 highest ids,
        // newest first.
        if (TextUtils.isEmpty(fromId)) {
            if (direction == -1) {
                fromId = "9223372036854775807";
            } else {
                fromId = "0";
            }
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = orderByMessageId(messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                            MessageDao.Properties.MsgFrom.in(uid.toLowerCase(), uid.toLowerCase()),
                            direction == -1 ? MessageDao.Properties.MessageID.lt(fromId) : MessageDao.Properties.MessageID.gt(fromId)), direction)
                    .limit(limit).list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Newest non-deleted rows by Timestamp, newest first, up to limit. The loop stops after the
     * first row with NeedSync 1, so a page never goes past the sync mark. For example, Timestamps
     * 9, 8, 7 with 8 marked return 9 and 8.
     */
    public List<CTChatMessage> latestMessagesForConversationAndLimit(
            String conversationId, int limit) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                            .toLowerCase()))
                    .where(MessageDao.Properties.DelFlag.eq(0))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(limit)
                    .list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    messages.add(updateMessage);
                }
                // The marked row is itself included when it converts. The check runs even when
                // conversion gave null, so a body that cannot be parsed still ends the page.
                if (message.getNeedSync() == 1) {
                    break;
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Older page for scrolling back: non-deleted rows with Timestamp strictly below timestamp,
     * fetched newest first up to limit. It stops at the NeedSync mark like
     * latestMessagesForConversationAndLimit.
     */
    public List<CTChatMessage> messagesBeforeTimestampForConversationAndLimit(
            String conversationId, int limit, long timestamp) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        List<CTChatMessage> messages = null;
        try {
            CTConversationInfo info = CTChatConversationDbStore.instance()
                    .conversationForId(conversationId.toLowerCase());
            messages = new ArrayList<CTChatMessage>();
            MessageDao messagedao = getOpenReadableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                            .toLowerCase()))
                    .where(MessageDao.Properties.DelFlag.eq(0))
                    .where(MessageDao.Properties.Timestamp.lt(timestamp))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(limit)
                    .list();
            CTChatMessage updateMessage = null;
            for (Message message : results) {
                updateMessage = chatMessageFromEntity(message);
                if (updateMessage != null) {
                    if (info != null) {
                        updateMessage.setConversationType("groupchat"
                                .equalsIgnoreCase(info.getType()) ? ConversationType.group_chat
                                : ConversationType.chat);
                    }
                    // Inserting at index 0 reverses the descending query, so the list comes back
                    // oldest first. For example, fetched 8, 7, 6 are returned as 6, 7, 8.
                    messages.add(0, updateMessage);
                }
                if (message.getNeedSync() == 1) {
                    break;
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes receivedStatus's value into IsRead for the one row with this MessageID in the
     * conversation. A missing row changes nothing.
     */
    public void updateMessageReadStatusForConversationIdAndMsgId(
            String conversationId, String msgId, MessageReceivedStatus receivedStatus) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        try {
            MessageDao messagedao = getOpenWritableDb().getMessageDao();
            Message message = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.MessageID.eq(msgId)).unique();
            if (message != null) {
                message.setIsRead(receivedStatus.getValue());
                messagedao.update(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update All message readed for a conversation
     */
    public boolean updateAllMessageReadedForConversation(String conversationId) {
        // Lowercases before delegating, so a null conversationId throws here and never reaches the
        // empty check.
        return updateAllMessageReadedForConversation(
                conversationId.toLowerCase(), true);
    }

	/*
     * UpdateAll message readed for a conversation(page)
	 */

    public boolean updateAllMessageReadedForConversation(
            String conversationId, boolean needPost) {
        boolean flag = false;
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messagedao = getOpenWritableDb().getMessageDao();
                List<Message> results = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0)).list();
                for (Message message : results) {
                    message.setIsRead(1);
                    messagedao.update(message);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Records the local file path of a message's media in MediaOriginPath, matched by conversation
     * and MessageID.
     */
    public void updateMediaLocalPathForConversationAndMsgId(
            String conversationId, String localPath, String msgId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        try {
            MessageDao messagedao = getOpenWritableDb().getMessageDao();
            Message message = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.MessageID.eq(msgId)).unique();
            if (message != null) {
                message.setMediaOriginPath(localPath);
                messagedao.update(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a raw Status value to the row matched by conversation and MessageID. Returns true
     * once the query ran, whether or not a row matched; false for an empty id or on failure.
     */
    public boolean updateMesssageExtendStatusForConversationAndMsgId(
            String conversationId, String msgId, int status) {
        boolean flag = false;
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                MessageDao messagedao = getOpenWritableDb().getMessageDao();
                Message message = messagedao
                        .queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId
                                        .toLowerCase()),
                                MessageDao.Properties.MessageID.eq(msgId)).unique();
                if (message != null) {
                    message.setStatus(status);
                    messagedao.update(message);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Same as the MessageID variant but matched by LocalID, and it returns nothing.
     */
    public void updateLocalMesssageExtendStatusForConversationAndMsgId(
            String conversationId, String localId, int status) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        try {
            MessageDao messagedao = getOpenWritableDb().getMessageDao();
            Message message = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationId
                                    .toLowerCase()),
                            MessageDao.Properties.LocalID.eq(localId)).unique();
            if (message != null) {
                message.setStatus(status);
                messagedao.update(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modify the message of a conversation into readed for  single chat
     * @param partnerJid id of chatting(this is partner id)
     * @param mid messages with a smaller messageID are marked read
     * @param read unused
     */
    public void markReadFlag(String partnerJid, String mid, int read) {
        if (!partnerJid.isEmpty()) {
            MessageDao messagedao = getOpenWritableDb().getMessageDao();
            List<Message> results = messagedao
                    .queryBuilder()
                    .where(MessageDao.Properties.ConversationID
                                    .eq(partnerJid.toLowerCase()),
                            MessageDao.Properties.MessageID.lt(mid)).list();
            for (Message message : results) {
                message.setIsRead(1);
                messagedao.update(message);
            }
        }
    }

    /**
     * Newest row by Timestamp in the conversation whose ReceiptStatus equals the char '2'. The
     * partner id is compared as given, not lowercased, so its case must match the stored
     * ConversationID.
     */
    public Message latestReadedMessageByPartnerJid(String partnerJid) {
        if (TextUtils.isEmpty(partnerJid)) {
            return null;
        }
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message entity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(partnerJid),
                            MessageDao.Properties.ReceiptStatus
                                    .eq('2'))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(1)
                    .unique();
            if (entity == null) {
                return null;
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
