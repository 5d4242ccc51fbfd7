/*
 * Gives each business code its own cached proxy that turns typed chat calls into Bus.callData
 * requests. getInstance creates or reuses the proxy for a non-empty code in a static map, and the
 * two destroy methods drop entries from that map. Most instance methods pass null or a Context,
 * then a CTChatBizType key, then the stored bizCode, then their own arguments in a fixed order.
 * Results come back either through the callback handed in or as callData's return value, cast to
 * the expected type. The arguments are positional, so changing their order here changes what the
 * receiver of the key gets.
 */
package ctrip.business.chat;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.base.core.bus.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CTChatClientProxy {
    /**
     * Set once in the constructor and sent right after the key in most requests, so every request
     * from one proxy carries the same code.
     */
    private String bizCode;
    /**
     * Keyed by bizCode. In the code shown, it is only read or written inside the static
     * synchronized methods, so access goes through the class lock.
     */
    private static Map<String, CTChatClientProxy> ctChatProxyHashMap = new HashMap<>();

    /**
     * 单例new
     *
     * @param bizCode
     * @return
     */
    public static synchronized CTChatClientProxy getInstance(String bizCode) {
        // TextUtils.isEmpty is true for both null and "", so both are rejected before any map
        // lookup.
        if (TextUtils.isEmpty(bizCode)) {
            throw new IllegalArgumentException("CTChatClientProxy IllegalArgumentException");
        }
        // The lookup-then-create step gives one proxy per code. For example, getInstance("a")
        // called twice returns the same object. After destoryCTChatProxy("a"), the next call
        // builds a fresh one.
        CTChatClientProxy ctChatClientProxy = ctChatProxyHashMap.get(bizCode);
        if (ctChatClientProxy == null) {
            ctChatClientProxy = new CTChatClientProxy(bizCode);
            ctChatProxyHashMap.put(bizCode, ctChatClientProxy);
        }
        return ctChatClientProxy;
    }

    /**
     * 构造函数
     *
     * @param bizCode 只能经由getInstance(String bizCode)创建
     */
    private CTChatClientProxy(String bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * 销毁bizCode对应的代理实例
     * @return true:销毁成功 || false:bizCode不存在,销毁不成功
     */
    public static synchronized boolean destoryCTChatProxy(String bizCode){
        boolean result = false;
        // Returns true only when the code was present. Removing a code does not change proxies
        // already handed out: they keep their bizCode and can still send requests.
        if(ctChatProxyHashMap.containsKey(bizCode)){
            CTChatClientProxy proxy = ctChatProxyHashMap.get(bizCode);
            ctChatProxyHashMap.remove(bizCode);
            result = true;
        } else {
           result = false;
        }
        return result;
    }


    /**
     * 销毁所有代理实例
     */
    public static synchronized void destoryAllCTChatProxy(){
        if(ctChatProxyHashMap != null){
            Set<String> keySet = ctChatProxyHashMap.keySet();
            for (String bizCode:keySet) {
                CTChatClientProxy proxy = ctChatProxyHashMap.get(bizCode);
            }
            // Replaces the map instead of clearing it. Earlier instances stay usable, and a later
            // getInstance for the same code creates a second, separate object.
            ctChatProxyHashMap = new HashMap<>();
        }
    }

    /**
     * 设置网络连接状态监听
     */
    public void setConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        // Unlike the message and conversation listeners, this pair identifies the listener by the
        // object itself, so removal at 161 sends that same object.
        Bus.callData(null, CTChatBizType.CHAT_SET_CONNECTION_STATUS_CHANGED_LISTENER, bizCode, listener);
    }

    /**
     * 取消网络连接状态监听
     *
     * @param listener
     */
    public void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        Bus.callData(null, CTChatBizType.CHAT_REMOVE_CONNECTION_STATUS_CHANGED_LISTENER, bizCode, listener);
    }

    /**
     * 设置消息接受监听
     *
     * @param listener
     */
    public void setOnReceiveMessageListener(String listenerKey, OnReceiveMessageListener listener) {
        // Removal at 179 sends only the key, so callers must reuse the exact listenerKey string
        // they registered with.
        Bus.callData(null, CTChatBizType.CHAT_SET_ON_RECEIVE_MESSAGE_LISTENER, bizCode, listenerKey, listener);
    }

    /**
     * 取消消息接受监听
     *
     * @param listenerKey
     */
    public void removeOnReceiveMessageListener(String listenerKey) {
        Bus.callData(null, CTChatBizType.CHAT_REMOVE_ON_RECEIVE_MESSAGE_LISTENER, bizCode, listenerKey);
    }

    /**
     * 设置会话改变监听
     *
     * @param listenerKey
     * @param listener
     */
    public void setOnConversationChangedListener(String listenerKey, OnConversationChangedListener listener) {
        Bus.callData(null, CTChatBizType.CHAT_SET_ON_CONVERSATION_CHANGER_LISTENER, bizCode, listenerKey, listener);
    }

    /**
     * 取消会话改变监听
     *
     * @param listenerKey
     */
    public void removeOnConversationChangedListener(String listenerKey) {
        Bus.callData(null, CTChatBizType.CHAT_REMOVE_ON_CONVERSATION_CHANGED_LISTENER, bizCode, listenerKey);
    }

    /**
     * 发送消息
     *
     * @param message 消息体
     */
    public void sendMessage(final CTChatMessage message, CTChatSendMessageCallBack resultCallback) {
        // Nothing is returned here, and the outcome of the send comes back only through
        // resultCallback.
        Bus.callData(null, CTChatBizType.CHAT_SEND_MESSAGE, bizCode, message, resultCallback);
    }

    /**
     * 获取消息
     *
     * @param conversationType 会话类型
     * @param partnerJid       用户jid或者,群id
     * @param pageSize         每页显示条数
     * @param lastMsg          获取的上一页的最后一条消息
     * @param callBack         调用结果的回调
     */
    public void getMessages(ConversationType conversationType, String partnerJid, int pageSize,
                            CTChatMessage lastMsg, CTChatResultCallBack<List<CTChatMessage>> callBack) {
        // lastMsg is the last message of the previously fetched page. The arguments after bizCode
        // go conversationType, partnerJid, pageSize, lastMsg, callBack.
        Bus.callData(null, CTChatBizType.CHAT_GET_MESSAGES, bizCode, conversationType, partnerJid, pageSize, lastMsg, callBack);
    }

    /**
     * 获取所有会话信息
     *
     * @param callback 调用结果的回调
     */
    public void getConversations(final CTChatResultCallBack callback) {
        // Uses CHAT_GET_CONVERSATIONS_CALLBACK with only the callback. The overload below sends
        // containMessage under a different key, so the two are separate requests, not defaults of
        // one another.
        Bus.callData(null, CTChatBizType.CHAT_GET_CONVERSATIONS_CALLBACK, bizCode, callback);
    }

    /**
     * 获取所有会话信息
     *
     * @param containMessage 会话信息是否包含会话消息
     * @param callback       调用结果的回调
     */
    public void getConversations(boolean containMessage, final CTChatResultCallBack callback) {
        Bus.callData(null, CTChatBizType.CHAT_GET_CONVERSATIONS, bizCode, containMessage, callback);
    }

    /**
     * 根据会话类型获取所有会话信息
     *
     * @param conversationType 获取的会话类型
     * @param containMessage   会话信息是否包含会话消息
     * @param callback         调用结果的回调
     */
    public void getConversationsByType(final ConversationType conversationType,
                                       boolean containMessage, final CTChatResultCallBack callback) {
        Bus.callData(null, CTChatBizType.CHAT_GET_CONVERSATIONS_BY_TYPE, bizCode, conversationType,
                containMessage, callback);
    }

    /**
     * 获取会话
     *
     * @param conversationType 会话类型
     * @param partnerID        对方id
     * @param callback         回调
     */
    public CTConversationInfo getConversation(ConversationType conversationType, String partnerID,
                                              CTChatResultCallBack callback) {
        // Both returns callData's value and passes the callback. A null result passes the cast as
        // null, while a result of another type throws ClassCastException.
        return (CTConversationInfo) Bus.callData(null, CTChatBizType.CHAT_GET_CONVERSATION, bizCode,
                conversationType, partnerID, callback);
    }

    /**
     * 分页加载会话
     *
     * @param conversationType 会话类型
     * @param containMessage   是否包含消息
     * @param pageSize         每页显示大小
     * @param timestamp        分页时间戳
     * @param callback         回调
     */
    public void loadConversations(ConversationType conversationType, boolean containMessage,
                                  int pageSize, String timestamp, CTChatResultCallBack callback) {
        // The paging cursor is sent as a String timestamp, together with the page size.
        Bus.callData(null, CTChatBizType.CHAT_LOAD_CONVERSATIONS_BY_PATE, bizCode, conversationType,
                containMessage, pageSize, timestamp, callback);
    }

    /**
     * 获取所有会话的未读消息数，该方法会通过{@code CTChatResultCallBack}
     * 来回调
     */
    public void getAllUnreadMessageCount(CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_ALL_UNREAD_MESSAGE_COUNT, bizCode, callBack);
    }

    /**
     * 获取未读消息数量，排除免打扰会话
     *
     * @param callBack
     */
    public void getAllUnreadMessageForUnblockConversation(CTChatResultCallBack callBack) {
        // Appends a fixed null and -1 after the callback. They are part of the argument list sent
        // for this key, so keep them when editing the call.
        Bus.callData(null, CTChatBizType.CHAT_ALL_UNREAD_MESSAGE_COUNT_UNBLOCK_CONV, bizCode, callBack, null, -1);
    }

    /**
     * 获取某一个会话的未读消息数，该方法会通过{@code CTChatResultCallBack}
     * 来回调
     *
     * @param conversationType
     * @param partnerId
     */
    public void getUnreadMessageCount(ConversationType conversationType, String partnerId, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_GET_UNREAD_MESSAGE_COUNT, bizCode, conversationType,
                partnerId, callBack);
    }

    /**
     * 将会话中的消息全部标为已读
     *
     * @param conversationType
     * @param partnerId
     */
    public void markMessageAsRead(ConversationType conversationType, String partnerId, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_MARK_MESSAGE_AS_READ, bizCode, conversationType, partnerId,
                callBack);
    }

    /**
     * 发送消息已读回执
     *
     * @param conversationType
     * @param chatUserName
     * @param partnerId
     * @param callBack
     */
    public void doMessageReadReceipt(ConversationType conversationType, String chatUserName,
                                     String partnerId, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_DO_MESSAGE_READ_RECEIPT, bizCode, conversationType,
                chatUserName, partnerId, callBack);
    }

    /**
     * 删除会话
     *
     * @param partnerId
     */
    public void deleteConversation(String partnerId, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_DELETE_CONVERSATION, bizCode, partnerId, callBack);
    }

    /**
     * 根据会话id主动从服务端拉取对应的所有消息
     *
     * @param partnerId 对方id，用户对应jid，群聊对应id
     */
    public void pullMessages(String partnerId) {
        // Sends no callback and returns nothing, so the caller gets no completion signal from this
        // method.
        Bus.callData(null, CTChatBizType.CHAT_PULL_MESSAGES, bizCode, partnerId);
    }

    /**
     * 拉取所有类型会话的所有消息
     *
     * @param needPullMessages 是否拉取消息
     */
    private void pullConversationInfos(boolean needPullMessages) {
    }

    /**
     * 获取群成员
     *
     * @param groupId  群id
     * @param memberId 成员id
     */
    public void getGroupMemberAsync(String groupId, String memberId, CTChatResultCallBack<CTChatGroupMember> callBack) {
        // The asynchronous counterpart of getGroupMember: it uses the _ASYNC key, and the member
        // arrives through callBack instead of as a return value.
        Bus.callData(null, CTChatBizType.CHAT_GET_GROUP_MEMBER_ASYNC, bizCode, groupId, memberId, callBack);
    }

    /**
     * 获取群成员列表(注意：需要服务器拉去信息，属于异步方法)
     *
     * @param groupId  群id
     * @param pageSize 每页显示大小
     * @param callBack
     */
    public void getGroupMembers(String groupId, int pageSize, CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        Bus.callData(null, CTChatBizType.CHAT_GET_GROUP_MEMBERS, bizCode, groupId, pageSize, callBack);
    }

    /**
     * 获取群成员列表(注意：需要服务器拉去信息，属于异步方法)
     *
     * @param groupId  群id
     * @param pageSize 每页显示大小
     * @param callBack
     */
    public void getActivityGroupMembers(String groupId, int pageSize, CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        // Takes the same arguments as getGroupMembers but uses the activity-group key.
        Bus.callData(null, CTChatBizType.CHAT_GET_ACTIVITY_GROUP_MEMBERS, bizCode, groupId, pageSize, callBack);
    }

    /**
     * 获取群信息
     *
     * @param groupId 群id
     */
    public CTChatGroupInfo getGroupInfo(String groupId) {
        // Synchronous lookup that casts callData's return value. The overload below uses
        // CHAT_GET_GROUP_INFO_ASYNC and returns the info through a callback instead.
        return (CTChatGroupInfo) Bus.callData(null, CTChatBizType.CHAT_GET_GROUP_INFO, bizCode, groupId);
    }

    public void getGroupInfo(String groupId, CTChatResultCallBack<CTChatGroupInfo> callBack) {
        Bus.callData(null, CTChatBizType.CHAT_GET_GROUP_INFO_ASYNC, bizCode, groupId, callBack);
    }

    /**
     * 获取群成员信息
     *
     * @param groupId  群id
     * @param memberId 成员id
     */
    public CTChatGroupMember getGroupMember(String groupId, String memberId) {
        return (CTChatGroupMember) Bus.callData(null, CTChatBizType.CHAT_GET_GROUP_MEMBER, bizCode, groupId, memberId);
    }

    /**
     * 修改群成员昵称
     *
     * @param groupId
     * @param memberId
     * @param nickName
     */
    public void updateGroupMemberNick(String groupId, String memberId, String nickName, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_UPDATE_GROUP_MEMBER_NICK, bizCode, groupId, memberId, nickName, callBack);
    }

    /**
     * 群成员是否在群聊中
     *
     * @param groupId  群id
     * @param memberId 成员id
     */
    public boolean isInGroup(String groupId, String memberId) {
        // The cast unboxes the returned value, so a null or non-Boolean result throws instead of
        // reading as false. The same holds for setUserInfo, deleteMessage and markMessageAsPlay.
        return (boolean) Bus.callData(null, CTChatBizType.CHAT_IS_IN_GROUP, bizCode, groupId, memberId);
    }

    /**
     * 退出群聊
     *
     * @param groupId 群id
     */
    public void quitGroup(final String groupId, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_QUIT_GROUP, bizCode, groupId, callBack);
    }

    /**
     * 群组踢人
     *
     * @param groupId
     * @param member
     */
    public void removeGroupMember(String groupId, String member, CTChatResultCallBack callBack) {
    }

    /**
     * 屏蔽群组
     *
     * @param groupId
     * @param isMute  true 屏蔽群，false取消屏蔽群
     */
    public void muteGroup(final String groupId, final boolean isMute, CTChatResultCallBack callBack) {
        // isMute true mutes the group and false unmutes it. mutePrivate below does the same for a
        // single partner under its own key.
        Bus.callData(null, CTChatBizType.CHAT_MUTE_GROUP, bizCode, groupId, isMute, callBack);
    }

    /**
     * 屏蔽私聊
     *
     * @param partnerId
     * @param isMute
     */
    public void mutePrivate(final String partnerId, final boolean isMute, CTChatResultCallBack callBack) {
        Bus.callData(null, CTChatBizType.CHAT_MUTE_PRIVATE, bizCode, partnerId, isMute, callBack);
    }

    /**
     * 获取用户信息
     *
     * @param partnerId
     */
    public CTChatUserInfo getUserInfo(String partnerId) {
        // Returns the cast result directly. A null result reaches the caller as null.
        return (CTChatUserInfo) Bus.callData(null, CTChatBizType.CHAT_GET_USER_INFO, bizCode, partnerId);
    }

    /**
     * 保存本机的用户信息
     *
     * @param userInfo
     * @return
     */
    public boolean setUserInfo(CTChatUserInfo userInfo) {
        return (boolean) Bus.callData(null, CTChatBizType.CHAT_SET_USER_INFO, bizCode, userInfo);
    }

    /**
     * 创建话题回复
     *
     * @param thread   数据结构
     * @param callBack
     */
    public void createMessageThread(CTChatThreadInfo thread, CTChatResultCallBack<CTChatThreadInfo> callBack) {
        Bus.callData(null, CTChatBizType.CHAT_CREATE_MESSAGE_THREAD, bizCode, thread, callBack);
    }

    /**
     * 获取话题回复
     *
     * @param thread
     * @param callBack
     */
    public void requestMessageThreadInfo(String thread, CTChatResultCallBack<CTChatThreadInfo> callBack) {
        // The thread is identified by a String here, while createMessageThread sends a full
        // CTChatThreadInfo.
        Bus.callData(null, CTChatBizType.CHAT_REQUEST_MESSAGE_THREAD_INFO, bizCode, thread, callBack);
    }

    /**
     * 获取会话中最新一条消息的话题信息
     *
     * @param conversationId
     * @param callBack
     */
    public void getLatestMessageThreadInfoForConversation(String conversationId,
                                                          CTChatResultCallBack<CTChatThreadInfo> callBack) {
        Bus.callData(null, CTChatBizType.CHAT_GET_CONVERSATION_LATESTMESSAGE_THREAD_INFO, bizCode,
                conversationId, callBack);
    }

    /**
     * 删除消息
     *
     * @param message
     */
    public boolean deleteMessage(CTChatMessage message) {
        return (boolean) Bus.callData(null, CTChatBizType.CHAT_DELETE_MESSAGE, bizCode, message);
    }

    /**
     * 准备录音
     *
     * @param context
     * @param callBack
     */
    public void prepareRecord(Context context,CTChatAudioFinishRecorderCallBack callBack){
        // The recording calls pass a Context as the first argument instead of null. Only this one
        // carries a callback. showRecording, wantToCancleRecord, cancelRecord and finishRecord
        // send just the key and bizCode.
        Bus.callData(context, CTChatBizType.CHAT_PREPARE_AUDIO,bizCode,callBack);
    }

    /**
     * 是否开始了录音
     * @param context
     */
    public void showRecording(Context context){
        // Any value callData returns is discarded, because the method is void.
        Bus.callData(context, CTChatBizType.CHAT_IS_RECORDING,bizCode);
    }

    /**
     * 准备取消录音
     * @param context
     */
    public void wantToCancleRecord(Context context){
        Bus.callData(context, CTChatBizType.CHAT_WANT_TO_CANCEL_RECORD,bizCode);
    }
    /**
     * 取消录音
     * @param context
     */
    public void cancelRecord(Context context){
        Bus.callData(context, CTChatBizType.CHAT_CANCEL_RECORD,bizCode);
    }

    /**
     * 结束录音
     * @param context
     */
    public void finishRecord(Context context){
        Bus.callData(context, CTChatBizType.CHAT_FINISH_RECORD,bizCode);
    }

    /**
     * 播放音频
     * @param context
     * @param filePath
     * @param callBack
     */
    public void play(Context context,String filePath,CTChatPalyCallBack callBack){
        // Only play carries a file path and a Context. pause, resume, stop and release send null,
        // the key and bizCode, and nothing else.
        Bus.callData(context, CTChatBizType.CHAT_AUDIO_PLAY,bizCode,filePath,callBack);
    }

    /**
     * 暂停播放
     */
    public void pause(){
        Bus.callData(null, CTChatBizType.CHAT_AUDIO_PAUSE,bizCode);
    }

    /**
     * 恢复播放
     */
    public void resume(){
        Bus.callData(null, CTChatBizType.CHAT_AUDIO_RESUME,bizCode);
    }

    /**
     * 停止播放
     */
    public void stop(){
        Bus.callData(null, CTChatBizType.CHAT_AUDIO_STOP,bizCode);
    }

    /**
     * 释放播放资源
     */
    public void release(){
        Bus.callData(null, CTChatBizType.CHAT_AUDIO_RELEASE,bizCode);
    }

    public void updateCTChatMessage(CTChatMessage ctChatMessage){
        // Sends the message object under the update key. Any return value is discarded.
        Bus.callData(null, CTChatBizType.CHAT_UPDATE_MESSAGE,bizCode,ctChatMessage);
    }

    /**
     * 音频播放完成标记已读
     */
    public boolean markMessageAsPlay(CTChatMessage ctChatMessage){
        return (boolean)Bus.callData(null,CTChatBizType.CHAT_MARK_MESSAGE_AS_PLAY,bizCode,ctChatMessage);
    }

    /**
     * 根据partnerID获取相应的通知栏ID，获取不到时返回-1
     * @param partnerID
     * @return
     */
    public int getNotificationIDFromPartnerID(String partnerID){
        // Unlike the other calls, partnerID follows the key directly and no bizCode is sent.
        Integer id = (Integer)Bus.callData(null, CTChatBizType.GET_CHAT_NOTIFICATION_ID,partnerID);
        // A null result maps to -1. For example, callData returning null gives -1, and returning 7
        // gives 7. A non-Integer result throws ClassCastException at the cast above.
        return id != null?id:-1;
    }
}
