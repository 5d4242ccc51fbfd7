/*
 * Builds the message-center list shown in the chat list from a remote JSON service and a cached
 * copy in shared preferences. getMessageCenterInfo may report the cached list first and then posts
 * a request; a successful reply is stored back into the cache and reported again.
 * parseMessageCenterInfo turns each service entry into a ChatListModel, and setUpMessageInfo fills
 * in default text, icon and trace code per service ID. parseTopMessageID reads the cached top
 * configuration and keeps the shared top list in Constants.mTops in step with the IDs it added
 * last time. saveCurrentActivityTime stores a numeric time in preferences.
 */
package ctrip.android.imkit.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imkit.R;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.SharedPreferencesUtil;
import ctrip.base.core.util.SharePrefrencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterManager {
    private static final String SUCCESS = "Success";
    /**
     * Service IDs outside 1 to 8 are dropped in parsing; these bounds match the cases handled in
     * setUpMessageInfo.
     */
    private static final int MAX_SERVICE_ID = 8;
    private static final int MIN_SERVICE_ID = 1;
    /**
     * Holds the IDs this class last added to Constants.mTops, so the next parseTopMessageID
     * removes exactly those before adding the new ones.
     */
    public static ArrayList<String> mTopMessageID = new ArrayList<>();

    /**
     * The callback can fire twice: first with CACHE_SUCCESS from the cache, then with SUCCESS or
     * FAILED from the network. It may be called on the HTTP callback thread.
     */
    public static void getMessageCenterInfo(final Context context, boolean needCache, final CTChatResultCallBack callBack) {
        if(needCache){
            String msgCenterCache = String.valueOf(SharedPreferencesUtil.get(CommonUtil.getContext(), "message_center_info", ""));
            try {
                // If the cached text is not a JSON array, the parse throws and is caught, so no
                // cache result is reported and the request still goes out.
                JSONArray msgList = new JSONArray(msgCenterCache);
                // needUnread is false here, so cached entries always show zero unread; only fresh
                // data carries NewCount.
                final List<ChatListModel> cacheList = parseMessageCenterInfo(context, false, msgList);
                if(cacheList != null && callBack != null){
                    callBack.onResult(CTChatResultCallBack.ErrorCode.CACHE_SUCCESS, cacheList, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = ChatRestConfig.getMessageCenterList();
        HashMap<String, Object> requestValues = new HashMap<>();
        requestValues.put("head", CtripHttpClient.buildRequestHead(null));
        requestValues.put("UID", CommonUtil.getUserId());
        requestValues.put("ChannelType", "APP");
        requestValues.put("Option", 1);
        JSONObject requestJson = CtripHttpClient.mapToJsonObject(requestValues);
        // beginTime is captured here so each outcome can log the request's elapsed time, with 1
        // for success and 0 for failure.
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url,
                requestJson.toString(),
                new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Network failure reports FAILED with the IOException and a null list.
                        CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                        if(callBack != null){
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String jsonStr = null;
                        try {
                            byte[] bTemp = response.body().bytes();
                            // The body is decoded as UTF-8; an empty body falls through to the
                            // FAILED branch below.
                            jsonStr = new String(bTemp, "utf-8");
                            if (!TextUtils.isEmpty(jsonStr)) {
                                JSONObject resultJsonObject = new JSONObject(
                                        jsonStr);
                                JSONObject responseStatusObject = resultJsonObject.optJSONObject("ResponseStatus");
                                // If ResponseStatus is absent, optJSONObject gives null, and the
                                // resulting exception is caught below and reported as FAILED.
                                String ackString = responseStatusObject.getString("Ack");

                                if (SUCCESS.equals(ackString)) {

                                    JSONArray topInfo = resultJsonObject.optJSONArray("ConfigList");
                                    JSONArray messageInfos = resultJsonObject.optJSONArray("MessageList");
                                    // Each array is cached only when present, so a reply that
                                    // omits one keeps the previously cached copy.
                                    if(messageInfos != null){
                                        SharedPreferencesUtil.put(CommonUtil.getContext(), "message_center_info" , messageInfos.toString());//cache message cache
                                    }
                                    if(topInfo != null){
                                        SharedPreferencesUtil.put(CommonUtil.getContext(), "message_center_top" , topInfo.toString());//cache default service top info
                                    }
                                    CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo",beginTime , 1);
                                    List<ChatListModel> infos = parseMessageCenterInfo(context, true, messageInfos);
                                    if(callBack != null){
                                        // A reply with no or empty MessageList parses to null and
                                        // is reported as FAILED. A list whose entries all fall
                                        // outside the ID range parses to an empty list and is
                                        // reported as SUCCESS.
                                        callBack.onResult(infos != null ? CTChatResultCallBack.ErrorCode.SUCCESS : CTChatResultCallBack.ErrorCode.FAILED, infos, null);
                                    }

                                } else {
                                    if(callBack != null){
                                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new Exception("responseStatus error"));
                                    }
                                    LogUtils.d("getMessageCenterInfo failed");
                                    CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                                }
                            } else {
                                if(callBack != null){
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new Exception("responseStatus error"));
                                }
                                LogUtils.d("getMessageCenterInfo failed");
                                CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                            }
                        } catch (Exception e) {
                            if(callBack != null){
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                            }
                            LogUtils.e("getMessageCenterInfo error; message = " + e.getMessage());
                            CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                        }
                    }
                } );

    }

    /**
     * Returns null for a null or empty array, otherwise a list that may be empty. needUnread only
     * decides whether NewCount is kept.
     */
    private static List<ChatListModel> parseMessageCenterInfo(Context context, boolean needUnread, JSONArray messageInfos) {
        List<ChatListModel> chatList = null;
        if(messageInfos != null && messageInfos.length() >0){
            chatList = new ArrayList<>();
            try {
                for(int i = 0 ; i < messageInfos.length() ; i++){
                    JSONObject object = messageInfos.optJSONObject(i);
                    ChatListModel chatListModel = new ChatListModel();
                    chatListModel.setType("message_center");
                    int serviceID = object.optInt("MsgServiceID");
                    // optInt gives 0 when MsgServiceID is missing or not a number, so such entries
                    // are skipped along with IDs such as 9.
                    if( serviceID < MIN_SERVICE_ID || serviceID > MAX_SERVICE_ID){
                        continue;
                    }
                    chatListModel.setPartnerId(String.valueOf(serviceID));
                    chatListModel.setServiceTitle(object.optString("MsgServiceTitle"));
                    chatListModel.setTitle(object.optString("MsgServiceTitle"));
                    chatListModel.setUnReadCount(object.optInt("NewCount"));


                    JSONArray items = object.optJSONArray("Items");
                    // Only the first element of Items is read; it supplies the preview message,
                    // link and time for the whole service row.
                    if(items != null && items.length() > 0){
                        JSONObject contentJson = items.optJSONObject(0);
                        if(contentJson != null){
                            chatListModel.setBatchCode(contentJson.optString("BatchCode"));
                            chatListModel.setRequestID(contentJson.optString("RequestID"));
                            chatListModel.setBizType(contentJson.optString("MsgType"));
                            chatListModel.setLinkUrl(contentJson.optString("RedirectUrl"));
                            chatListModel.setMsgID(contentJson.optLong("MsgID", 0));
                            chatListModel.setMessage(contentJson.optString("Content"));
                            // PostTime defaults to "0". The raw value is kept as post time; last
                            // activity time gets the text between "(" and the first "-" (or "+"
                            // when there is no "-"), for example "/Date(123-0800)/" gives "123".
                            String postTime = contentJson.optString("PostTime", "0");
                            chatListModel.setPostTime(postTime);
                            if(!TextUtils.isEmpty(postTime) && postTime.contains("(") && (postTime.contains("-") || postTime.contains("+"))){
                                postTime = postTime.substring(postTime.indexOf("(") +1, postTime.contains("-") ? postTime.indexOf("-") : postTime.indexOf("+"));
                            }
                            chatListModel.setLastActivityTime(postTime);

                        }
                    }
                    // Run even when Items is empty, so the row still gets default text and an
                    // icon.
                    setUpMessageInfo(context, serviceID, needUnread, chatListModel);

                    chatList.add(chatListModel);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatList;
    }
    /**
     * Synchronized because it rewrites both the static ID list and the shared Constants.mTops
     * list.
     */
    public static synchronized void parseTopMessageID(){
        String cacheTopInfo = String.valueOf(SharedPreferencesUtil.get(CommonUtil.getContext(), "message_center_top", ""));

        // removeAll drops every occurrence in Constants.mTops of any ID added last time, including
        // copies of the same ID added elsewhere.
        Constants.mTops.removeAll(mTopMessageID);
        mTopMessageID.clear();
        try {
            JSONArray topList = new JSONArray(cacheTopInfo);
            if(topList != null && topList.length() >0 ){
                for(int i = 0 ; i < topList.length() ; i ++){
                    JSONObject item = topList.optJSONObject(i);
                    // Only entries whose ConfigCategory is message_top, in any letter case, count;
                    // their ConfigContent is itself JSON text and is parsed a second time.
                    if(item != null && "message_top".equalsIgnoreCase(item.optString("ConfigCategory"))){
                        String configContent = item.optString("ConfigContent");
                        if(!TextUtils.isEmpty(configContent)){
                            JSONArray contentArray = new JSONArray(configContent);
                            if(contentArray != null && contentArray.length() != 0){
                                for(int e = 0 ; e < contentArray.length() ; e++){
                                    JSONObject topObject = contentArray.optJSONObject(e);
                                    if(topObject != null){
                                        String topID = topObject.optString("MsgServiceID");
                                        if(!TextUtils.isEmpty(topID)){
                                            // Each ID goes into both lists, so the next call can
                                            // undo exactly what this call added.
                                            mTopMessageID.add(topID);
                                            Constants.mTops.add(topID);
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void setUpMessageInfo(Context context, int serviceID, boolean needUnread, ChatListModel chatListModel) {
        if(chatListModel != null) {
            // Zeroes the count set from NewCount, so cached entries never show stale unread
            // badges.
            if(!needUnread){
                chatListModel.setUnReadCount(0);
            }
            String content = chatListModel.getMessage();
            int avatarID = 0;
            // Each case keeps the server's message when it has text, otherwise it substitutes that
            // service's default line, and it picks the icon and trace code. IDs that reach the
            // default case keep avatarID 0.
            switch (serviceID) {
                case 1:
                    if(TextUtils.isEmpty(content)){
                        content = "在线客服最新回复";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_service;
                    chatListModel.setTrace_code("customer_in_myctrip");
                    break;

                case 2:
                    if(TextUtils.isEmpty(content)){
                        content = "飞行服务，航班动态，在线选座等";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_flightinfo;
                    chatListModel.setTrace_code("flight_in_myctrip");
                    break;

                case 3:
                    if(TextUtils.isEmpty(content)){
                        content = "系统通知、消息提醒";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_system;
                    chatListModel.setTrace_code("system_in_myctrip");
                    break;

                case 4:
                    if(TextUtils.isEmpty(content)){
                        content = "账号余额变动通知";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_account;
                    chatListModel.setTrace_code("account_in_myctrip");
                    break;
                case 5:
                    if(TextUtils.isEmpty(content)){
                        content = "订单状态随时掌握";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_order;
                    chatListModel.setTrace_code("order_in_myctrip");
                    break;
                case 6:
                    if(TextUtils.isEmpty(content)){
                        content = "攻略社区游记、点评、问答消息";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_community;
                    chatListModel.setTrace_code("club_in_myctrip");
                    break;
                case 7:
                    if(TextUtils.isEmpty(content)){
                        content = "最新最热门的活动推荐";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_event;
                    chatListModel.setTrace_code("mail_in_myctrip");
                    break;
                case 8:
                    if(TextUtils.isEmpty(content)){
                        content = "免费享受行中服务";
                    }
                    chatListModel.setMessage(content);
                    avatarID = R.drawable.message_center_icon_leader;
                    chatListModel.setTrace_code("vld_in_myctrip");
                    break;
                default:
                    break;

            }
            // The avatar URL holds the drawable resource ID as text, not a web address.
            chatListModel.setAvatarUrl(String.valueOf(avatarID));
            // The drawable is loaded only when a context is given.
            if(context != null && context.getResources()!= null){
                chatListModel.setAvatarDra(context.getResources().getDrawable(avatarID));
            }
        }
    }

    public static void saveCurrentActivityTime(String time) {
        // The time must be a decimal long, such as the "123" taken from a PostTime of
        // "/Date(123-0800)/"; any other text makes parseLong throw NumberFormatException to the
        // caller.
        long timeLong = Long.parseLong(time);
        SharePrefrencesUtil.putLong("last_conversation_activity_time", timeLong);
    }

}
