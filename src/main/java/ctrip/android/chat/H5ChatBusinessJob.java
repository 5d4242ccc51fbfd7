package ctrip.android.chat;

import android.content.Intent;

import ctrip.android.imkit.implus.VoIPManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.H5RecordManager;
import ctrip.android.imkit.viewmodel.IMLocationParams;
import ctrip.android.imkit.viewmodel.events.OrderMessageSendEvent;
import ctrip.android.imkit.viewmodel.events.SendLocationParamsEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.utils.JsonUtils;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.sender.commonality.httpsender.system.CtripConversationManager;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5ChatBusinessJob extends H5BusinessJob {
    private static final String BusinessCode_MessageCenter_GetHasChat = "80012";
    private static final String BusinessCode_Start_Counsel = "80026";
    private static final String BusinessCode_SYNC_ConversationMsg = "80027";
    private static final String BusinessCode_Vacation_Audio_Cancel = "80019";
    private static final String BusinessCode_Vacation_DelGroupMessageList = "80015";
    private static final String BusinessCode_Vacation_DelUserMessageList = "80014";
    private static final String BusinessCode_Vacation_GetMessageList = "80011";
    private static final String BusinessCode_Vacation_PullMessage = "80013";
    private static final String BusinessCode_Vacation_Get_Unread_Msg = "80023";
    private static final String BusinessCode_Vacation_Set_Msg_Read = "80024";
    private static final String BusinessCode_Vacation_Audio_Level = "80020";
    private static final String BusinessCode_Vacation_Audio_Start = "80017";
    private static final String BusinessCode_Vacation_Audio_Stop = "80018";
    private static final String BusinessCode_Send_OrderMessage  = "80028";
    private static final String BusinessCode_Vacation_chat_location = "80016";
    private static final String BusinessCode_Vacation_chat_refresh_Conversations_with_messages = "80021";
    private static final String BusinessCode_Vacation_chat_load_Conversations_with_messages = "80022";
    private static final String BusinessCode_Vacation_Chat_Msg_For_UID = "80025";

    @Override
    public void doBusinessJob(final String businessCode, final H5Fragment h5Container, final JSONObject inJsonObj,
                              final BusinessResultListener listener) {

        if (BusinessCode_MessageCenter_GetHasChat.equals(businessCode)) {//是否已经聊过
            getChatHasMessage(listener);

        } else if (BusinessCode_Vacation_GetMessageList.equals(businessCode)) {//获取最后一条信息
            getLastMessageList(listener);

        } else if (BusinessCode_Vacation_PullMessage.equals(businessCode)) {//拉取消息列表
            pullChatAndGroupChatMessage(listener);

        } else if (BusinessCode_Vacation_DelUserMessageList.equals(businessCode)) {//删除会话
            delChatUserMessageList(inJsonObj, listener);

        } else if (BusinessCode_Vacation_DelGroupMessageList.equals(businessCode)) {//删除群组消息
            delChatGroupMessageList(inJsonObj, listener);

        } else if (BusinessCode_Vacation_chat_location.equals(businessCode)) {//发送位置
            if(inJsonObj != null){
                sendLocationInfo(inJsonObj);
            }
        } else if (BusinessCode_Vacation_Audio_Start.equals(businessCode)) {//开始录音
            H5RecordManager.getInstance(h5Container.getActivity()).prepareAudio(listener);

        } else if (BusinessCode_Vacation_Audio_Stop.equals(businessCode)) {//结束录音
            H5RecordManager.getInstance(h5Container.getActivity()).finishRecord();

        } else if (BusinessCode_Vacation_Audio_Cancel.equals(businessCode)) {//取消录音
            H5RecordManager.getInstance(h5Container.getActivity()).cancelRecord();

        } else if (BusinessCode_Vacation_Audio_Level.equals(businessCode)) {//录音音量
            H5RecordManager.getInstance(h5Container.getActivity()).getVoiceLevel(listener);

        } else if (BusinessCode_Vacation_chat_load_Conversations_with_messages.equals(businessCode)) {//加载更多会话
            if(inJsonObj != null){
                loadMoreConversation(inJsonObj, listener);
            }
        } else if (BusinessCode_Vacation_chat_refresh_Conversations_with_messages.equals(businessCode))//根据时间刷新会话
        {
            if(inJsonObj != null){
                refreshConversation(inJsonObj, listener);
            }
        } else if (BusinessCode_Vacation_Get_Unread_Msg.equalsIgnoreCase(businessCode)) //获取未读消息
        {
            getUnreadMsg(listener);

        } else if (BusinessCode_Vacation_Set_Msg_Read.equals(businessCode))//清空未读消息
        {
            clearUnreadMsg();

        }else if(BusinessCode_Vacation_Chat_Msg_For_UID.equals(businessCode)){//获取用户的消息
            if(inJsonObj != null){
                getMessagesForUids(inJsonObj,listener);
            }

        }else if(BusinessCode_Start_Counsel.equals(businessCode)){//发起咨询
            startCounsel(inJsonObj,listener);
        }else if(BusinessCode_SYNC_ConversationMsg.equals(businessCode)){//同步消息
            if(inJsonObj != null){
                try {
                    final String partnerId = inJsonObj.getString("partnerJid");
                    CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(partnerId);
                    if(info == null){
                        CTChatClient.pullConversationInfos(true,2);
                    }else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CTChatMessageDbStore.instance().updateAllMessageReadedForConversation(partnerId);
                                CTChatClient.getInstance(null).pullMessages(partnerId);
                            }
                        }).start();
                    }
                } catch (Exception e){
                }
            }
        }
        else if (BusinessCode_Send_OrderMessage.equals(businessCode)){//发送订单消息
            sendOrderInfo(inJsonObj, listener);
        }

    }
    //同步消息
    private void pullChatAndGroupChatMessage(BusinessResultListener listener) {
        ChatUtil.pullChatAndGroupChatMessage(listener);
    }

    /**
    * 获取最后一条消息
    * */
    private void getLastMessageList(final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArrayResult = ChatUtil.getUserLastMessage();
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }

    /**
     * 是否已经聊过
    * */
    private void getChatHasMessage(final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject outJsonObj = ChatUtil.returnChatHasMessage();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();

    }

    /**
     * 删除用户消息
     * @param inJsonObj
     * @param listener
     */
    private void delChatUserMessageList(JSONObject inJsonObj, final BusinessResultListener listener) {
        final JSONObject outJsonObj = new JSONObject();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inJsonObj != null) {
                    try {
                        String chatId = inJsonObj.getString("id");
                        int result = ChatUtil.delUserMessageList(chatId);
                        outJsonObj.put("result", result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        outJsonObj.put("result", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }
    /**
     * 删除群消息
     */
    private void delChatGroupMessageList(JSONObject inJsonObj, final BusinessResultListener listener) {
        final JSONObject outJsonObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inJsonObj != null) {
                    try {
                        String chatId = inJsonObj.getString("id");
                        int result = ChatUtil.delGroupMessageList(chatId);
                        outJsonObj.put("result", result);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        outJsonObj.put("result", 0);
                    } catch (Exception e) {
                    }
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }

    private void sendLocationInfo(JSONObject object) {
        Intent intent = new Intent();
        intent.setAction("CHAT_ACTION_LOCATION_INFO");
        intent.putExtra("location_info", object.toString());
        CtripBaseApplication.getInstance().sendBroadcast(intent);
        IMLocationParams imLocationParams = JsonUtils.parse(object.optString("location"), IMLocationParams.class);
        EventBusManager.postOnUiThread(new SendLocationParamsEvent(imLocationParams));
    }

    /**
     * 发送订单消息
     * @param object
     */
    private void sendOrderInfo(JSONObject object,final BusinessResultListener listener) {
        OrderMessageSendEvent orderMessageSendEvent = new OrderMessageSendEvent(object);
        EventBusManager.postOnUiThread(orderMessageSendEvent);
        JSONObject result = new JSONObject();
        try {
            result.put("result","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, result, null);
    }
    /**
     * 加载更多会话
     * @param inJsonObject
     * @param listener
     */
    private void loadMoreConversation(final JSONObject inJsonObject,final BusinessResultListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String activityTime = inJsonObject.optString("ts");
                int limit = inJsonObject.optInt("limitNum");
                JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_load_more_conversations_with_messages",activityTime,limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }
    private void getMessagesForUids(final JSONObject inJsonObject,final BusinessResultListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String conversationId = inJsonObject.optString("conversationId");
                String userId = inJsonObject.optString("uid");
                String fromId = inJsonObject.optString("fromId","");
                int limit = inJsonObject.optInt("limitNum", -1);
                int direction = inJsonObject.optInt("direction", 1);

                JSONObject jsonArrayResult = (JSONObject) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_messages_with_uid",conversationId,userId,fromId,limit,direction);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }
    /**
    * 刷新会话
    * @param inJsonObject
    * @param listener
     */
    private void refreshConversation(final JSONObject inJsonObject,final BusinessResultListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String activityTime = inJsonObject.optString("ts");
                int limit;
                if(inJsonObject.has("limitNum")){
                    limit = inJsonObject.optInt("limitNum");

                }else{
                    limit = Integer.MAX_VALUE;
                }
                JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_refresh_conversations_with_messages",activityTime, limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
            }
        }).start();
    }

    /**
     * 获取未读消息
     * @param listener
     */
    private void getUnreadMsg(final BusinessResultListener listener){
        final JSONObject outJsonObj = new JSONObject();

        CtripConversationManager conversationManager = new CtripConversationManager(new CtripConversationManager.ConversationCallback() {
            @Override
            public void unReadCount(int count) {
                try {
                    outJsonObj.put("name","totalMessageCount");
                    long total = (outJsonObj.optLong("count")+count);
                    outJsonObj.put("count", total);
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        conversationManager.execute();
        CtripMessageCenterManager msgManager = CtripMessageCenterManager.getInstance();
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date(currentTime);//Date 类型
        String date = sdf.format(currentDate);
        msgManager.sendGetMessageCount(date, new CtripMessageCenterManager.MessageCenterReqCallBack() {
            @Override
            public void msgDelegate(long badgeNum) {
                try {
                    outJsonObj.put("name","totalMessageCount");
                    long total = (outJsonObj.optLong("count")+badgeNum);
                    outJsonObj.put("count", total);
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 清除未读消息
     */
    private void clearUnreadMsg() {
        CtripConversationManager.clearUnReadCount();
        CtripMessageCenterManager.getInstance().setLatestBadgeNum(0L);
    }

    private void startCounsel(JSONObject object,final BusinessResultListener listener){
        if(object == null){
            if(listener!=null)listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
            return;
        }
        String buType = object.optString("buType");
        String orderId = object.optString("orderId");
        String orderType = object.optString("orderType");

        VoIPManager.instance().startChannelFromImForBU(buType, orderId, orderType, new CTChatResultCallBack() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode error, Object extraData, Exception exception) {
                JSONObject ob = new JSONObject();

                try {
                    if(error == CTChatResultCallBack.ErrorCode.SUCCESS){
                        ob.put("result", "1");
                        if(listener!=null)listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, ob, null);
                    }else {
                        ob.put("result", "0");
                        if(listener!=null)listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, ob, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener!=null)listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
                }
            }
        });

    }
}
