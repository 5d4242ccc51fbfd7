/*
 * Receives chat requests from an H5 web container, each identified by a numeric business code, and
 * routes each one to a helper that reads or changes chat data through ChatUtil or the Bus
 * path-based call mechanism. Six of the eight helpers do their work on a new background thread and
 * then hand a JSONObject back through the BusinessResultListener with the success code, so callers
 * get the callback on that thread, not their own. The location code is instead forwarded as an
 * app-wide broadcast with no reply. No state is kept between requests, and each call builds its
 * own result object.
 */
package ctrip.android.tour.im.touradd;

import android.content.Intent;

import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5ChatBusinessJob extends H5BusinessJob {

    // 获取上次消息列表
    private static final String BusinessCode_Vacation_GetMessageList = "80011";

    // 获取会话列表是否有消息
    private static final String BusinessCode_MessageCenter_GetHasChat = "80012";

    // 上拉加载会话列表消息
    private static final String BusinessCode_Vacation_PullMessage = "80013";

    //删除会话
    private static final String BusinessCode_Vacation_DelUserMessageList = "80014";

    //删除会话
    private static final String BusinessCode_Vacation_DelGroupMessageList = "80015";

    private static final String BusinessCode_Vacation_chat_location = "90001"; // 发送地理位置

    private static final String BusinessCode_Vacation_Audio_Start = "80017";

    private static final String BusinessCode_Vacation_Audio_Stop = "80018";

    private static final String BusinessCode_Vacation_Audio_Cancel = "80019";

    private static final String BusinessCode_Vacation_Audio_Level = "80020";

    private static final String BusinessCode_Vacation_chat_load_Conversations_with_messages = "80021"; // 加载更多会话消息

    private static final String BusinessCode_Vacation_chat_refresh_Conversations_with_messages = "80022"; // 刷新新会话消息

    /**
     * Compares by calling equals on the constant, so a null businessCode falls through every
     * branch without a NullPointerException, and an unmatched code produces no callback. Codes
     * 90001, 80021 and 80022 are skipped when inJsonObj is null because their helpers read it
     * without checking. The two delete codes pass a null object through, and their helpers answer
     * with a result of 0.
     */
    @Override
    public void doBusinessJob(String businessCode, H5Fragment h5Container,
                              JSONObject inJsonObj, BusinessResultListener listener) {
        if (BusinessCode_MessageCenter_GetHasChat.equals(businessCode)) {
            // 获取会话列表是否有消息
            getChatHasMessage(listener);
        } else if (BusinessCode_Vacation_GetMessageList.equals(businessCode)) {
            // 获得上次消息列表
            getLastMessageList(listener);
        } else if (BusinessCode_Vacation_PullMessage.equals(businessCode)) {
            // 上拉加载会话列表消息
            pullChatAndGroupChatMessage(listener);
        } else if (BusinessCode_Vacation_DelUserMessageList.equals(businessCode)) {
            // 删除会话
            delChatUserMessageList(inJsonObj, listener);
        } else if (BusinessCode_Vacation_DelGroupMessageList.equals(businessCode)) {
            // 删除会话
            delChatGroupMessageList(inJsonObj, listener);
        } else if (BusinessCode_Vacation_chat_location.equals(businessCode)) {
            if (inJsonObj != null) {
                snedLocationInfo(inJsonObj);
            }
        } else if (BusinessCode_Vacation_Audio_Start.equals(businessCode) || BusinessCode_Vacation_Audio_Stop.equals(businessCode) || BusinessCode_Vacation_Audio_Cancel.equals(businessCode) || BusinessCode_Vacation_Audio_Level.equals(businessCode)) {
            // 语音相关请求在此不做处理
        } else if (BusinessCode_Vacation_chat_load_Conversations_with_messages.equals(businessCode)) {
            if (inJsonObj != null) {
                loadMoreConversation(inJsonObj, listener);
            }
        } else if (BusinessCode_Vacation_chat_refresh_Conversations_with_messages.equals(businessCode)) {
            if (inJsonObj != null) {
                refreshConversation(inJsonObj, listener);
            }
        }
    }

    /**
     * Hands the listener straight to ChatUtil, so the threading and the shape of the reply are
     * decided there, not here.
     */
    private void pullChatAndGroupChatMessage(final BusinessResultListener listener) {
        ChatUtil.pullChatAndGroupChatMessage(listener);
    }

    private void getLastMessageList(final BusinessResultListener listener) {
        new Thread(new Runnable() {
            public void run() {
                // The reply has the shape {"error":0,"data":[...]}, where data is the array
                // returned by getUserLastMessage.
                JSONArray jsonArrayResult = ChatUtil.getUserLastMessage();
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception ex) {
                }
                // 构造返回参数
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);
            }
        }).start();
    }

    /**
     * The JSONObject built by returnChatHasMessage is passed on unchanged, so its keys are defined
     * by ChatUtil.
     */
    private void getChatHasMessage(final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject outJsonObj = ChatUtil.returnChatHasMessage();

                // 构造返回参数
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);

            }
        }).start();
    }

    /**
     * Replies {"result": n}, where n is what delUserMessageList returns for the request's "id",
     * and a null request yields {"result": 0}. If "id" is absent, getString throws JSONException,
     * the stack trace is printed, and the listener still gets an empty object marked as success.
     */
    private void delChatUserMessageList(final JSONObject inJsonObj, BusinessResultListener listener) {
        // Created before the thread starts and declared final so that the anonymous Runnable can
        // fill it in.
        final JSONObject outJsonObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inJsonObj != null) {
                    try {
                        int result = ChatUtil.delUserMessageList(inJsonObj.getString("id"));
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
                // 构造返回参数
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);

            }
        }).start();
    }

    /**
     * Mirrors delChatUserMessageList but calls delGroupMessageList. Exceptions here are caught
     * without printing, so a missing "id" produces an empty reply still marked as success.
     */
    private void delChatGroupMessageList(final JSONObject inJsonObj, BusinessResultListener listener) {
        final JSONObject outJsonObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inJsonObj != null) {
                    try {
                        int result = ChatUtil.delGroupMessageList(inJsonObj.getString("id"));
                        outJsonObj.put("result", result);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        outJsonObj.put("result", 0);
                    } catch (Exception e) {

                    }
                }
                // 构造返回参数
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);

            }
        }).start();
    }

    /**
     * Sends the whole request JSON as the string extra "location_info" on a broadcast with action
     * CHAT_ACTION_LOCATION_INFO, through the application instance. Any receiver registered for
     * that action consumes it, and nothing is returned to the H5 side.
     */
    private void snedLocationInfo(JSONObject object) {
        Intent intent = new Intent();
        intent.setAction("CHAT_ACTION_LOCATION_INFO");
        intent.putExtra("location_info", object.toString());

        CtripBaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Reads "activityTime" and "limit" with the opt getters, so missing keys become "" and 0
     * instead of throwing. For example, {"limit":20} calls the bus with ("", 20). The reply has
     * the same {"error":0,"data":[...]} shape as getLastMessageList.
     */
    private void loadMoreConversation(final JSONObject inJsonObject, final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String activityTime = inJsonObject.optString("activityTime");
                int limit = inJsonObject.optInt("limit");
                // Bus.callData returns Object, and the cast expects the handler registered at this
                // path to return a JSONArray. Any other non-null type throws ClassCastException on
                // this thread before the listener is reached.
                JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_load_more_conversations_with_messages", activityTime, limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception ex) {
                }
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);
            }
        }).start();
    }

    /**
     * Parses the request and shapes the reply exactly as loadMoreConversation does. Only the bus
     * path differs, and it selects the refresh handler instead of the load-more one.
     */
    private void refreshConversation(final JSONObject inJsonObject, final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String activityTime = inJsonObject.optString("activityTime");
                int limit = inJsonObject.optInt("limit");
                // Takes the same cast and the same activityTime and limit arguments as the
                // load-more call, so both handlers must accept a String followed by an int.
                JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_refresh_conversations_with_messages", activityTime, limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception ex) {
                }
                listener.businessResult(
                        eBusinessResultCode.BusinessResultCode_Sucess,
                        outJsonObj, null);
            }
        }).start();
    }
}
