/*
 * Defines the string keys that name each chat request. Every Bus.callData call in
 * CTChatClientProxy passes one of these keys as its second argument, right after the Context or
 * null. The string value, not the constant name, is what gets sent, so a constant can be renamed
 * freely but its value must stay as written.
 */
package ctrip.business.chat;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers here change nothing; each key is a compile-time constant that is inlined into the
 * classes that use it.
 */
public interface CTChatBizType {
    public static final String CHAT_LOGIN = "chat/login";
    public static final String CHAT_LOGOUT = "chat/logout";
    /**
     * Each listener key comes in a set/remove pair. The connection pair carries the listener
     * object, while the message and conversation pairs carry a string listenerKey.
     */
    public static final String CHAT_SET_CONNECTION_STATUS_CHANGED_LISTENER = "chat/set_connection_status_changed_listener";
    public static final String CHAT_REMOVE_CONNECTION_STATUS_CHANGED_LISTENER = "chat/remove_connection_status_changed_listener";
    public static final String CHAT_SET_ON_RECEIVE_MESSAGE_LISTENER = "chat/set_on_receive_message_listener";
    public static final String CHAT_REMOVE_ON_RECEIVE_MESSAGE_LISTENER = "chat/remove_on_receive_message_listener";
    public static final String CHAT_SET_ON_CONVERSATION_CHANGER_LISTENER = "chat/set_on_conversation_changed_listener";
    public static final String CHAT_REMOVE_ON_CONVERSATION_CHANGED_LISTENER = "chat/remove_on_conversation_changed_listener";
    /**
     * Sending, paging through stored messages and pulling from the server each use their own key,
     * and each proxy method supplies a different argument list after bizCode.
     */
    public static final String CHAT_SEND_MESSAGE = "chat/send_message";
    public static final String CHAT_GET_MESSAGES = "chat/get_messages";
    public static final String CHAT_PULL_MESSAGES = "chat/pull_messages";
    public static final String CHAT_GET_CONVERSATION = "chat/get_conversation";
    public static final String CHAT_GET_CONVERSATIONS = "chat/get_conversations";
    public static final String CHAT_GET_CONVERSATIONS_BY_TYPE = "chat/get_conversations_by_type";
    /**
     * The proxy's loadConversations uses this key with conversationType, containMessage, pageSize,
     * timestamp and callback, in that order.
     */
    public static final String CHAT_LOAD_CONVERSATIONS_BY_PATE = "chat/load_conversations_by_page";
    public static final String CHAT_ALL_UNREAD_MESSAGE_COUNT = "chat/get_all_unread_message_count";
    public static final String CHAT_ALL_UNREAD_MESSAGE_COUNT_UNBLOCK_CONV = "chat/get_all_unread_message_count_for_unblock_conv";
    public static final String CHAT_GET_UNREAD_MESSAGE_COUNT = "chat/get_unread_message_count";
    public static final String CHAT_MARK_MESSAGE_AS_READ = "chat/mark_message_as_read";
    public static final String CHAT_DO_MESSAGE_READ_RECEIPT = "chat/do_message_read_receipt";
    public static final String CHAT_DELETE_CONVERSATION = "chat/delete_conversation";
    /**
     * Recording keys, used by prepareRecord, showRecording, wantToCancleRecord, cancelRecord and
     * finishRecord in the proxy.
     */
    public static final String CHAT_PREPARE_AUDIO = "chat/prepare_record";
    public static final String CHAT_IS_RECORDING = "chat/is_recording";
    public static final String CHAT_WANT_TO_CANCEL_RECORD = "chat/want_to_cancel_record";
    /**
     * The value is matched as a string, so it must be kept exactly as written even if the constant
     * is renamed.
     */
    public static final String CHAT_CANCEL_RECORD = "chat/cancle_record";
    public static final String CHAT_FINISH_RECORD = "chat/finish_record";
    public static final String CHAT_AUDIO_PLAY = "chat/audio_play";
    public static final String CHAT_AUDIO_PAUSE = "chat/audio_pause";
    public static final String CHAT_AUDIO_RESUME = "chat/audio_resume";
    public static final String CHAT_AUDIO_STOP = "chat/audio_stop";
    public static final String CHAT_AUDIO_RELEASE = "chat/audio_release";
    /**
     * Several group lookups come in pairs. The plain key is used where the proxy casts callData's
     * return value, and the _ASYNC key is used where the result comes back through a callback.
     */
    public static final String CHAT_GET_ACTIVITY_GROUP_MEMBERS = "chat/get_activity_group_members";
    public static final String CHAT_GET_GROUP_MEMBERS = "chat/get_group_members";
    public static final String CHAT_GET_GROUP_INFO = "chat/get_group_info";
    public static final String CHAT_GET_GROUP_INFO_ASYNC = "chat/get_group_info_async";
    public static final String CHAT_GET_GROUP_MEMBER = "chat/get_group_member";
    public static final String CHAT_GET_GROUP_MEMBER_ASYNC = "chat/get_group_member_async";
    public static final String CHAT_UPDATE_GROUP_MEMBER_NICK = "chat/update_group_member_nick";
    public static final String CHAT_IS_IN_GROUP = "chat/is_in_group";
    public static final String CHAT_QUIT_GROUP = "chat/quit_group";
    public static final String CHAT_MUTE_GROUP = "chat/mute_group";
    public static final String CHAT_MUTE_PRIVATE = "chat/mute_private";
    public static final String CHAT_GET_USER_INFO = "chat/get_user_info";
    public static final String CHAT_SET_USER_INFO = "chat/set_user_info";
    public static final String CHAT_CREATE_MESSAGE_THREAD = "chat/create_message_thread";
    public static final String CHAT_REQUEST_MESSAGE_THREAD_INFO = "chat/request_message_thread_info";
    public static final String CHAT_GET_CONVERSATION_LATESTMESSAGE_THREAD_INFO = "chat/get_conversation_latestmessage_thread_info";
    public static final String CHAT_DELETE_MESSAGE = "chat/delete_message";

    public static final String CHAT_GET_USER_INFO_ASYN = "chat/get_user_info_asyn";
    public static final String CHAT_UPDATE_MESSAGE = "chat/update_message";
    /**
     * This key is used by the callback-only getConversations overload, while
     * CHAT_GET_CONVERSATIONS is used by the overload that also sends containMessage, so the two
     * overloads reach different keys.
     */
    public static final String CHAT_GET_CONVERSATIONS_CALLBACK = "chat/get_conversations_callback";
    /**
     * Its value is written in a different form from the other keys. Keep it as written, because
     * the string is what gets matched.
     */
    public static final String GET_CHAT_NOTIFICATION_ID = "chat/getNotificationId";
    public static final String CHAT_MARK_MESSAGE_AS_PLAY = "chat/mark_message_as_play";
}
