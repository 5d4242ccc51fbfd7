/*
 * Starts a customer-service conversation by sending a start-counsel request and, on a usable
 * reply, opening the matching chat screen. The two public entry points fill in a fixed referer and
 * source type, then both call startChannel. startChannel logs each outcome under the trace name
 * o_im_startCounsel with a result code and reports SUCCESS or FAILED to an optional callback.
 * Callers reach the single shared instance through instance(), which creates it on first use.
 */
package ctrip.android.imkit.implus;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.android.imkit.ChatActivity;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;

import java.util.HashMap;
import java.util.Map;

public class VoIPManager {

    /**
     * Within this class, only IM_TYPE_FROM_BU and VOIP_TYPE_FROM_IM are passed to startChannel.
     */
    static final public int VOIP_TYPE_FROM_IM = 0;
    static final public int VOIP_TYPE_FROM_BU = 1;
    static final public int IM_TYPE_FROM_BU = 2;
    static final public int VOIP_TYPE_FROM_BU_NO_DIALOG = 3;

    /**
     * 从业务页面发起客服会话, 携带订单信息
     * @param buType
     * @param extra_value_order_id
     * @param extra_value_order_type
     * @param listener
     */
    public void startChannelFromImForBU(String buType, String extra_value_order_id,
            String extra_value_order_type, CTChatResultCallBack listener){

        // The activity is null and chatId is empty here. The empty chatId lets a successful reply
        // open the chat screen, which is started with a null activity.
        startChannel(null, StartCounselAPI.ContentType.IM, buType, "", IM_TYPE_FROM_BU, extra_value_order_id, extra_value_order_type, "BU_PAGE", listener);

    }


    /**
     * 由VOIP界面发起的聊天启动接口
     * @param activity
     * @param chatId
     * @param buType
     * @param listener
     */
    public void startChannelFromVOIPForIM(Activity activity, String chatId, String buType, CTChatResultCallBack listener){

        // Because chatId is non-empty here, startChannel never opens a chat screen on this path
        // and reports FAILED even when the reply code is a success code.
        startChannel(activity, StartCounselAPI.ContentType.IM, buType, chatId, VOIP_TYPE_FROM_IM, "", "", "IM_CONV", listener);

    }


    /**
     * 请求客服会话; 无chatId且请求成功时打开对应的单聊或群聊页面, 其余情况回调失败
     *
     * @param contentType VOIP/IM
     * @param buType   从各业务传入
     * @param chatId
     * @param type   发起来源类型
     * @param orderId
     * @param orderType
     * @param referer
     * @param listener
     */
    private void startChannel(final Activity activity, StartCounselAPI.ContentType contentType, String buType, String chatId, final int type, String orderId, String orderType,
            String referer, final CTChatResultCallBack listener) {
        // The map is shared with the callbacks, so every trace carries referer and buType, and the
        // code entry is added once the outcome is known.
        final Map<String, Object> map = new HashMap<>();
        map.put("referer", referer);
        map.put("buType", buType);

        StartCounselAPI.StartCounselRequest request = new StartCounselAPI.StartCounselRequest(contentType, buType, chatId, orderId, orderType, referer);
        // startChannel itself returns nothing, so the outcome reaches the caller only through
        // listener.
        SOAHTTPHelper.getInstance().sendRequest(request, StartCounselAPI.StartCounselResponse.class, new SOAHTTPHelper.HttpCallback<StartCounselAPI.StartCounselResponse>() {
            @Override
            public void onSuccess(StartCounselAPI.StartCounselResponse response) {
                String code = "";
                // A reply without a status is logged as code "501" and reported as FAILED.
                if (response.status != null) {
                    code = response.status.code;
                    map.put("code", code);
                    CtripActionLogUtil.logTrace("o_im_startCounsel", map);
                    // Opening needs a code of 200, 201 or 302, a non-empty partnerJid and an empty
                    // chatId. For example, code "201" with chatType "chat" opens a single chat,
                    // while code "200" with chatId "c1" falls through to FAILED.
                    if (("200".equals(code) || "201".equals(code) || "302".equals(code))
                            && response.conversation != null && !TextUtils.isEmpty(response.conversation.partnerJid)
                            && TextUtils.isEmpty(chatId)) {
                        // chatType picks the ConversationType. A value other than "chat" or
                        // "groupchat" skips both branches and ends as FAILED.
                        if(TextUtils.equals("chat", response.conversation.chatType)){
                            ChatActivity.startChatDetail(activity, response.conversation.partnerJid, Constants.CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE,
                                    ConversationType.chat, true);

                            if(listener != null){
                                listener.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                            }

                            // Returning here keeps the FAILED report below from following the
                            // SUCCESS one.
                            return;

                        }
                        else if(TextUtils.equals("groupchat", response.conversation.chatType)){
                            ChatActivity.startChatDetail(activity, response.conversation.partnerJid, Constants.CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE,
                                    ConversationType.group_chat, true);

                            if(listener != null){
                                listener.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                            }

                            return;
                        }
                    }
                } else {
                    map.put("code", "501");
                    CtripActionLogUtil.logTrace("o_im_startCounsel", map);
                }

                // This point is reached for a missing status, a non-success code, a missing
                // conversation, an empty partnerJid, a non-empty chatId or an unrecognised
                // chatType.
                if(listener != null){
                    listener.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }

            }

            @Override
            public void onFailed(BaseHTTPRequest baseHTTPRequest, Exception e) {
                // On request failure the listener is told first, and then code "502" is logged.
                if(listener != null){
                    listener.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }

                map.put("code", "502");
                CtripActionLogUtil.logTrace("o_im_startCounsel", map);

            }
        });
    }

    public static VoIPManager instance(){
        // The instance is created on the first call, and later calls return that same object.
        if(instance == null){
            instance = new VoIPManager();
        }
        return instance;
    }

    private static VoIPManager instance ;
}
