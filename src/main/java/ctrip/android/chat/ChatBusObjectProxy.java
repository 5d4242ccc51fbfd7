/*
 * Routes string-named chat requests to the chat client, the voice recorder and player, the chat
 * pages and two app-wide flags, all through one static entry point that takes an untyped argument
 * array. doBusJob compares bizName against a fixed chain of names and stops at the first match.
 * That branch casts the positional entries of param to the types it needs and forwards them,
 * mostly to the CTChatClient for the bizCode in param[0]. Results come back as the return value or
 * through a callback taken from param. The three H5 listing branches block on the nested Answer
 * class, which turns the client's callback into JSON text.
 */
package ctrip.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ctrip.android.imkit.ChatActivity;
import ctrip.android.imkit.IMKitBusObject;
import ctrip.android.imkit.ThreadJumpActivity;
import ctrip.android.imkit.manager.RecordManager;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.MessageCenter;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.JsonUtils;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.share.CTShareModel;

/**
 * @Function 实例对象代理，提供统一的业务对象的操作入口
 * @see ctrip.android.imlib.CTChatClient
 * @see ctrip.android.imkit.manager.RecordManager
 * @see ctrip.android.imlib.manager.CTChatPlayerManager
 */
public class ChatBusObjectProxy {
    /**
     * The arguments sit in param in the order each branch reads them. context is used only by the
     * recorder, the player and page launches. A null or empty bizName skips all work. The return
     * value is whatever the matched branch returns, false from is_in_group and
     * mark_message_as_play when their guard fails, and null in every other case, including unknown
     * names and caught exceptions.
     */
    public static Object doBusJob(Context context, String bizName, Object... param) {
        LogUtils.d("enter doBusJob method; bizName = " + bizName);
        // A caller can pass null as the whole array, hence the check. Entries are logged by string
        // concatenation, so a null entry prints as null and does not throw.
        if (param != null) {
            for (Object object : param) {
                LogUtils.d("enter doBusJob method; param = " + object);
            }
        }
        // Most guards below check only param[0] and param[1]. Later entries are read without a
        // length check, so a shorter array throws ArrayIndexOutOfBoundsException. The catch at the
        // end prints it and the method returns null, so a malformed call is silent apart from the
        // log.
        if (!TextUtils.isEmpty(bizName)) {
            try {
                // equalsIgnoreCase lets chat/SEND_MESSAGE match as well. The branches are tried in
                // order and only the first match runs.
                if ("chat/send_message".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatMessage CTChatMessage = (CTChatMessage) param[1];
                        // param[2] is not checked, so a null callback reaches sendMessage as null.
                        // The false argument is passed on as given.
                        CTChatSendMessageCallBack callBack = (CTChatSendMessageCallBack) param[2];
                        CTChatClient.getInstance(bizCode).sendMessage(CTChatMessage, false, callBack);
                    }
                } else if ("chat/set_on_receive_message_listener".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String key = (String) param[1];
                        OnReceiveMessageListener listener = (OnReceiveMessageListener) param[2];
                        // The listener is stored under key for this bizCode. The remove branch
                        // below needs the same bizCode and key to drop it.
                        CTChatClient.getInstance(bizCode).setOnReceiveMessageListener(key, listener);
                    }
                } else if ("chat/remove_on_receive_message_listener".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String key = (String) param[1];
                        CTChatClient.getInstance(bizCode).removeOnReceiveMessageListener(key);
                    }
                } else if ("chat/set_user_info".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatUserInfo userInfo = (CTChatUserInfo) param[1];
                        // setUserInfo's own result is returned to the caller as is.
                        return CTChatClient.getInstance(bizCode).setUserInfo(userInfo);
                    }
                } else if ("chat/get_user_info".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String userID = (String) param[1];
                        // Synchronous lookup; the user, or whatever getUserInfo returns for an
                        // unknown id, becomes the return value.
                        return CTChatClient.getInstance(bizCode).getUserInfo(userID);
                    }
                } else if ("chat/get_user_info_asyn".equalsIgnoreCase(bizName)) {
                    // This guard differs from the others. The array needs at least the three
                    // entries that are read. userID must be non-empty and the
                    // callback non-null. bizCode is not checked.
                    if (param != null && param.length > 2 && !TextUtils.isEmpty((String) param[1]) && param[2] != null) {
                        final String bizCode = (String) param[0];
                        final String userID = (String) param[1];
                        final CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        // The local user table is read first. Only a miss asks the client, with
                        // true as the second argument, so a cached user never triggers a request.
                        CTChatUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(userID);
                        if (userInfo == null) {
                            CTChatClient.getInstance(bizCode).getUserInfo(userID, true, new CTChatResultCallBack<CTChatUserInfo>() {
                                @Override
                                public void onResult(ErrorCode errorCode, CTChatUserInfo userInfo, Exception e) {
                                    // When the client finds nobody, a placeholder user is built
                                    // from userID: a drawable portrait reference, the id itself,
                                    // and a nick from AccountUtil.encryptUID. The client's
                                    // errorCode and exception are not passed on, and SUCCESS is
                                    // reported instead, so callBack gets a non-null user on this
                                    // path.
                                    if (userInfo == null) {
                                        userInfo = new CTChatUserInfo();
                                        userInfo.setPortraitUrl("drawable://2130837727");
                                        userInfo.setUserID(userID);
                                        userInfo.setNick(AccountUtil.encryptUID(userID));
                                    }
                                    callBack.onResult(ErrorCode.SUCCESS, userInfo, null);
                                }
                            });
                        } else {
                            // A stored user is handed back immediately, on the calling thread,
                            // with SUCCESS.
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, userInfo, null);
                        }
                    }
                } else if ("chat/mute_private".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String userID = (String) param[1];
                        // Casting an Object to boolean unboxes a Boolean. A null or non-Boolean
                        // param[2] throws here, and the call ends in the catch with null.
                        boolean banned = (boolean) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).mutePrivate(userID, banned, callBack);
                    }
                } else if ("chat/mute_group".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        boolean banned = (boolean) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).muteGroup(groupId, banned, callBack);
                    }
                } else if ("chat/quit_group".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).quitGroup(groupId, callBack);
                    }
                } else if ("chat/is_in_group".equalsIgnoreCase(bizName)) {
                    // userId in param[2] is not checked, so it may be null when it reaches
                    // isInGroup.
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        String userId = (String) param[2];
                        boolean result = CTChatClient.getInstance(bizCode).isInGroup(groupId, userId);
                        LogUtils.d("result = " + result);
                        return result;
                    }
                    // This branch returns false rather than null when bizCode or groupId is
                    // missing, so callers can always unbox the result.
                    return false;
                } else if ("chat/update_group_member_nick".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        String userId = (String) param[2];
                        String userNick = (String) param[3];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[4];
                        CTChatClient.getInstance(bizCode).updateGroupMemberNick(groupId, userId, userNick, callBack);
                    }
                } else if ("chat/get_group_member_async".equalsIgnoreCase(bizName)) {
                    // Unlike get_group_member, this guard also requires userId in param[2]; the
                    // callback in param[3] is still unchecked.
                    if (param != null && param[0] != null && param[1] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        String userId = (String) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).getGroupMemberAsync(groupId, userId, callBack);
                    }
                } else if ("chat/get_group_member".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        String userId = (String) param[2];
                        // The synchronous getGroupMember result is returned directly; the async
                        // variant above reports through a callback instead.
                        return CTChatClient.getInstance(bizCode).getGroupMember(groupId, userId);
                    }
                } else if ("chat/get_group_info".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        // The one-argument getGroupInfo returns the group at once. The callback
                        // overload in the next branch returns nothing here.
                        return CTChatClient.getInstance(bizCode).getGroupInfo(groupId);
                    }
                } else if ("chat/get_group_info_async".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).getGroupInfo(groupId, callBack);
                    }
                } else if ("chat/get_group_members".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        // Casting an Object to int needs an Integer. A Long timestamp would throw
                        // ClassCastException and end in the catch.
                        int timeStamp = (int) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).getGroupMembers(groupId, timeStamp, callBack);
                    }
                } else if ("chat/get_activity_group_members".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String groupId = (String) param[1];
                        int timeStamp = (int) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).getActivityGroupMembers(groupId, timeStamp, callBack);
                    }
                } else if ("chat/delete_conversation".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String targetId = (String) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).deleteConversation(targetId, callBack);
                    }
                } else if ("chat/do_message_read_receipt".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        // param[1] must be a ConversationType, not its name as a String. Otherwise
                        // the cast fails and null is returned.
                        ConversationType type = (ConversationType) param[1];
                        String targetId = (String) param[2];
                        String msgId = (String) param[3];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[4];
                        CTChatClient.getInstance(bizCode).doMessageReadReceipt(type, targetId, msgId, callBack);
                    }
                } else if ("chat/mark_message_as_read".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        ConversationType type = (ConversationType) param[1];
                        String targetId = (String) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        // The trailing true is passed after the callback as given.
                        CTChatClient.getInstance(bizCode).markMessageAsRead(type, targetId, callBack, true);
                        LogUtils.d("mark message as read");
                    }
                } else if ("chat/get_unread_message_count".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        ConversationType type = (ConversationType) param[1];
                        String targetId = (String) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).getUnreadMessageCount(type, targetId, callBack);
                    }
                } else if ("chat/get_all_unread_message_count".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        // Here param[1] is the callback itself, so a null callback makes the guard
                        // skip the call.
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[1];
                        CTChatClient.getInstance(bizCode).getAllUnreadMessageCount(callBack);
                    }
                } else if ("chat/get_all_unread_message_count_for_unblock_conv".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[1];
                        String blockConv = (String) param[2];
                        // The block-conversation string in param[2] is not checked. count must be
                        // an Integer, and both are passed on as they are.
                        int count = (int) param[3];
                        CTChatClient.getInstance(bizCode).getAllUnreadMessageCountForUnblockConv(callBack, blockConv, count);
                    }
                } else if ("chat/load_conversations_by_page".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        ConversationType type = (ConversationType) param[1];
                        boolean hasMsg = (boolean) param[2];
                        int count = (int) param[3];
                        String conversationId = (String) param[4];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[5];
                        // This branch passes a caller-chosen type and cursor with true. The two H5
                        // branches below use the same loadConversations with the normal type,
                        // hasMsg true, and true or false.
                        CTChatClient.getInstance(bizCode).loadConversations(type, hasMsg, count, conversationId, true, callBack);
                    }
                } else if ("chat/get_conversation".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        ConversationType type = (ConversationType) param[1];
                        String targetId = (String) param[2];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        // The conversation is both returned and reported through the callback,
                        // whichever the client provides.
                        return CTChatClient.getInstance(bizCode).getConversation(type, targetId, callBack);
                    }
                } else if ("chat/get_conversations_by_type".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        final ConversationType type = (ConversationType) param[1];
                        boolean hasMsg = (boolean) param[2];
                        final CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
                        CTChatClient.getInstance(bizCode).getConversationsByType(type, hasMsg, true, callBack);
                    }
                } else if ("chat/get_conversations".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        boolean hasMsg = (boolean) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        // param[1] is the boxed hasMsg flag, so the guard's null check is what
                        // protects the unboxing cast.
                        CTChatClient.getInstance(bizCode).getConversations(hasMsg, true, callBack);
                    }
                } else if ("chat/get_conversations_callback".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[1];
                        // Same call as get_conversations with hasMsg fixed to true, so only
                        // param[0] and the callback are needed.
                        CTChatClient.getInstance(bizCode).getConversations(true, true, callBack);
                    }
                } else if ("chat/get_messages".equalsIgnoreCase(bizName)) {
                    // The work is posted through ThreadUtils.runOnIO and this branch returns null
                    // at once. The guard and casts run inside the Runnable, so when runOnIO uses
                    // another thread, their exceptions do not reach this method's catch.
                    ThreadUtils.runOnIO(new Runnable(){
                        @Override
                        public void run() {
                            // param is read only when run() executes, so the caller must not
                            // change the array's entries before then.
                            if (param != null && param[0] != null && param[1] != null) {
                                String bizCode = (String) param[0];
                                ConversationType type = (ConversationType) param[1];
                                String targetId = (String) param[2];
                                int size = (int) param[3];
                                CTChatMessage firstMsg = (CTChatMessage) param[4];
                                CTChatResultCallBack callBack = (CTChatResultCallBack) param[5];
                                // firstMsg in param[4] is not checked and is passed on as is,
                                // possibly null.
                                CTChatClient.getInstance(bizCode).getMessages(type, targetId, size, firstMsg, callBack);
                            }
                        }
                    });
                } else if ("chat/pull_messages".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        String conversationId = (String) param[1];
                        // Nothing comes back from pullMessages, so callers learn of new messages
                        // only through their registered listeners.
                        CTChatClient.getInstance(bizCode).pullMessages(conversationId);
                    }
                } else if ("chat/set_on_conversation_changed_listener".equalsIgnoreCase(bizName)) {
                    // This guard checks the listener in param[2] rather than param[1], because a
                    // null key is allowed and passed through.
                    if (param != null && param[0] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        String key = null;
                        if (param[1] != null) key = (String) param[1];
                        OnConversationChangedListener listener = (OnConversationChangedListener) param[2];
                        CTChatClient.getInstance(bizCode).setOnConversationChangedListener(key, listener);
                    }
                } else if ("chat/remove_on_conversation_changed_listener".equalsIgnoreCase(bizName)) {
                    // Only bizCode is required, but param[1] is still read, so the array needs at
                    // least two entries even when the key is null.
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        String key = null;
                        if (param[1] != null) key = (String) param[1];
                        CTChatClient.getInstance(bizCode).removeOnConversationChangedListener(key);
                    }
                } else if ("chat/remove_connection_status_changed_listener".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        OnConnectionStatusChangedListener listener = (OnConnectionStatusChangedListener) param[1];
                        // Unlike the receive and conversation listeners, connection listeners take
                        // no key; the listener object itself is handed to both set and remove.
                        CTChatClient.getInstance(bizCode).removeConnectionStatusChangedListener(listener);
                    }
                } else if ("chat/set_connection_status_changed_listener".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        OnConnectionStatusChangedListener listener = (OnConnectionStatusChangedListener) param[1];
                        CTChatClient.getInstance(bizCode).setConnectionStatusChangedListener(listener);
                    }
                } else if ("chat/create_message_thread".equalsIgnoreCase(bizName)) {
                    // All three entries must be non-null here, so a missing callback skips the
                    // request instead of passing null.
                    if (param != null && param[0] != null && param[1] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        CTChatThreadInfo threadInfo = (CTChatThreadInfo) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).createMessageThread(threadInfo, callBack);
                    }
                } else if ("chat/request_message_thread_info".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        String threadId = (String) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).requestMessageThreadInfo(threadId, callBack);
                    }
                } else if ("chat/get_conversation_latestmessage_thread_info".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        String threadId = (String) param[1];
                        CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
                        CTChatClient.getInstance(bizCode).getLatestMessageThreadInfoForConversation(threadId, callBack);
                    }
                } else if ("chat/delete_message".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatMessage CTChatMessage = (CTChatMessage) param[1];
                        // deleteMessage's result is returned to the caller as is.
                        return CTChatClient.getInstance(bizCode).deleteMessage(CTChatMessage);
                    }
                } else if ("chat/prepare_record".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatAudioFinishRecorderCallBack callBack = (CTChatAudioFinishRecorderCallBack) param[1];
                        // Recording goes through the RecordManager obtained for context, not a
                        // client per bizCode. param[1] is the callback that prepareAudio gets, and
                        // param[0] only has to be non-null for the call to run.
                        RecordManager.getInstance(context).prepareAudio(context, callBack);
                    }
                } else if ("chat/want_to_cancel_record".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        // Each recorder step below needs only a non-null param[0] and a context.
                        // All of them act on the same RecordManager for that context.
                        RecordManager.getInstance(context).wantToCancelRecordDialog(context);
                    }
                } else if ("chat/finish_record".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        RecordManager.getInstance(context).finishRecord(context);
                    }
                } else if ("chat/is_recording".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        // Shows the recorder's recording dialog; no state is returned beyond the
                        // final null.
                        RecordManager.getInstance(context).recordingDialog(context);
                    }
                } else if ("chat/cancle_record".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        RecordManager.getInstance(context).cancelRecord(context);
                    }
                } else if ("chat/audio_play".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null && param[2] != null) {
                        String bizCode = (String) param[0];
                        String audioPath = (String) param[1];
                        CTChatPalyCallBack callBack = (CTChatPalyCallBack) param[2];
                        // Playback uses the CTChatPlayerManager for context. All three entries
                        // must be non-null, so play always gets a path and a callback.
                        CTChatPlayerManager.getInstance(context).play(audioPath, callBack);
                    }
                } else if ("chat/audio_pause".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        // pause, resume, stop and release below act on the same player that play
                        // used for this context.
                        CTChatPlayerManager.getInstance(context).pause();
                    }
                } else if ("chat/audio_resume".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        CTChatPlayerManager.getInstance(context).resume();
                    }
                } else if ("chat/audio_stop".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        CTChatPlayerManager.getInstance(context).stop();
                    }
                } else if ("chat/audio_release".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        CTChatPlayerManager.getInstance(context).release();
                    }
                } else if ("chat/update_message".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null && param[1] != null) {
                        String bizCode = (String) param[0];
                        CTChatMessage CTChatMessage = (CTChatMessage) param[1];
                        // updateCTChatMessage is called statically, so bizCode does not choose a
                        // client here.
                        CTChatClient.updateCTChatMessage(CTChatMessage);
                    }
                } else if ("chat/mark_message_as_play".equalsIgnoreCase(bizName)) {
                    if (param != null && param[0] != null) {
                        String bizCode = (String) param[0];
                        CTChatMessage CTChatMessage = (CTChatMessage) param[1];
                        // The guard covers only param[0], so a null message in param[1] is passed
                        // to markMessageAsPlay unchanged.
                        return CTChatClient.getInstance(bizCode).markMessageAsPlay(CTChatMessage);
                    }
                    // Like is_in_group, this returns false rather than null when bizCode is
                    // missing.
                    return false;
                } else if ("chat/handleURL".equalsIgnoreCase(bizName)) {
                    // The chat pages the app links to (imkit NotificationUtil, tour): chat_message,
                    // chat_chat?biztype&uid, chat_groupchat?biztype|bizType&gid, chat_loading_page?threadId.
                    Uri uri = (Uri) param[0];
                    // param[0] must be a Uri; a null array, a null Uri or a path with no segments
                    // throws, and the call returns null. Only the first path segment chooses the
                    // page.
                    String page = uri.getPathSegments().get(0);
                    // The lower-case biztype key is preferred when present, and bizType is read
                    // otherwise, with 0 passed as the default. For a chat_groupchat link with
                    // query bizType=5&gid=g1, biztype is absent, so bizType gives 5 and group g1
                    // opens.
                    int bizType = StringUtils.toInt(uri.getQueryParameter(uri.getQueryParameter("biztype") != null ? "biztype" : "bizType"), 0);
                    // The page names are compared case-insensitively; an unknown page does nothing
                    // and returns null.
                    if ("chat_message".equalsIgnoreCase(page)) {
                        Bus.callData(context, IMKitBusObject.CHAT_LIST);
                    } else if ("chat_chat".equalsIgnoreCase(page)) {
                        // When context is not an Activity, startChatDetail receives null as its
                        // activity.
                        ChatActivity.startChatDetail(context instanceof Activity ? (Activity) context : null, uri.getQueryParameter("uid"), bizType, ConversationType.chat);
                    } else if ("chat_groupchat".equalsIgnoreCase(page)) {
                        ChatActivity.startChatDetail(context instanceof Activity ? (Activity) context : null, uri.getQueryParameter("gid"), bizType, ConversationType.group_chat);
                    } else if ("chat_loading_page".equalsIgnoreCase(page)) {
                        // The thread id goes in the threadId extra as given, possibly null when
                        // the link lacks it.
                        context.startActivity(new Intent(context, ThreadJumpActivity.class).putExtra("threadId", uri.getQueryParameter("threadId")));
                    }
                } else if ("chat/chat_refresh_conversations_with_messages".equalsIgnoreCase(bizName)) {
                    // H5 80021 (params ts, limit) asks on a thread of its own: the newest conversations with their
                    // last messages, and a sync with the server starts.
                    Answer answer = new Answer();
                    // getInstance(null) selects the client without a bizCode. The limit in
                    // param[1] must be an Integer, the cursor is null and the fifth argument is
                    // true. json() then blocks this thread for up to 10 s waiting for the answer.
                    CTChatClient.getInstance(null).loadConversations(ConversationType.normal, true, (int) param[1], null, true, answer);
                    // The JSONArray constructor parses the answer text and throws when it is not
                    // an array, which the catch turns into null. When no answer arrives in time,
                    // the caller gets an empty array.
                    return new JSONArray(answer.json());
                } else if ("chat/chat_load_more_conversations_with_messages".equalsIgnoreCase(bizName)) {
                    // H5 80022 (params ts, limit): the conversations before ts, with their last messages.
                    Answer answer = new Answer();
                    // Here ts in param[0] must be a String and serves as the cursor, with false as
                    // the fifth argument. Apart from that the call and the wait match the refresh
                    // branch.
                    CTChatClient.getInstance(null).loadConversations(ConversationType.normal, true, (int) param[1], (String) param[0], false, answer);
                    return new JSONArray(answer.json());
                } else if ("chat/chat_messages_with_uid".equalsIgnoreCase(bizName)) {
                    // H5 80025 (params conversationId, uid, fromId, limit, direction): the messages uid sent in the
                    // conversation, before the message fromId.
                    Answer answer = new Answer();
                    // The conversation and the starting message are looked up in the local stores
                    // by the ids in param[0] and param[2]. The uid in param[1] and the Integer
                    // limit in param[3] go along with them.
                    CTChatClient.getInstance(null).getMessagesWithFromUid((String) param[1], CTChatConversationDbStore.instance().conversationForId((String) param[0]),
                            CTChatMessageDbStore.instance().messageForId((String) param[2]), (int) param[3], answer);
                    // The list is wrapped as {"messages": [...]}, unlike the two conversation
                    // branches, which return a bare array.
                    return new JSONObject().put("messages", new JSONArray(answer.json()));
                } else if ("chat/unregistIM".equalsIgnoreCase(bizName)) {
                    // Sign-out: LoginInOrOutReceiver unregisters the chat user while the chat login is still there.
                    CtripBaseApplication.getInstance().sendBroadcast(new Intent("CTIM_UNREGIST"));
                } else if ("chat/getNotificationId".equalsIgnoreCase(bizName)) {
                    // The notification id from MessageCenter for the key in param[0] is returned;
                    // that key is not checked.
                    return MessageCenter.getNotifyId((String) param[0]);
                } else if ("chat/bIMUser".equalsIgnoreCase(bizName)) {
                    // The flag CTChatRequestAPI.judgeAndCacheIMUser keeps: the user has conversations.
                    return CtripBaseApplication.getInstance().getSharedPreferences("IMUser", Context.MODE_PRIVATE).getBoolean("bIMUser", false);
                } else if ("chat/jumpSharePage".equalsIgnoreCase(bizName)) {
                    // Sharing into a chat: imkit's share list (param[1], the share sheet's listener, gets no result).
                    ChatActivity.startShareActivity(context, (CTShareModel) param[0]);
                }
            } catch (Exception e) {
                // Exceptions on the calling thread end here; they are printed and the method then
                // returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Keeps the first answer of an asynchronous client call for a caller that waits for it on its own thread. */
    private static class Answer implements CTChatResultCallBack {
        /**
         * Unbounded, so offer never fails, and it hands the result across threads from the
         * client's callback to the waiting json() call.
         */
        private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void onResult(ErrorCode errorCode, Object result, Exception exception) {
            // A null result becomes an empty list, so no data and a timeout both end as an empty
            // JSON list. errorCode and exception are ignored, and any later answers simply pile up
            // unread.
            results.offer(result == null ? new ArrayList<>() : result);
        }

        /** The answer as JSON text; an empty list when none came within 10 s. */
        String json() throws InterruptedException {
            // Waits at most 10 seconds for one element. An interrupt throws InterruptedException,
            // which doBusJob's catch turns into null.
            Object result = results.poll(10, TimeUnit.SECONDS);
            // JsonUtils.toJson serialises whatever the client delivered, or the empty list when
            // nothing came.
            return JsonUtils.toJson(result == null ? new ArrayList<>() : result);
        }
    }
}
