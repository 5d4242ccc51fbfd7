/*
 * Handles offline push broadcasts whose title, body and JSON ext arrive as string extras. It first
 * gives CTChatClient a chance to start its connection, then rebuilds a text CTChatMessage from
 * body and ext. If the notification rules allow, the message is shown with the offlinepush tag.
 * Monitoring events record each push that arrives and each one displayed, using fields read from
 * ext. It subclasses MessageReceiver but replaces its onReceive entirely.
 */
package ctrip.android.imkit.receiver;

import android.content.Context;
import android.content.Intent;

import ctrip.android.imkit.utils.NotificationUtil;
import ctrip.android.imkit.utils.PackageManagerUtil;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CtripActionLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PushReceiver extends MessageReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                CTChatClient.mayBeInitConnnect(null);
                String title = intent.getStringExtra("PARAM_PUSH_MSG_TITLE");
                String body = intent.getStringExtra("PARAM_PUSH_MSG_BODY");
                String ext = intent.getStringExtra("PARAM_PUSH_MSG_EXT");
                intent.getStringExtra("PARAM_PUSH_MSG_MID");
                CTChatMessage message = jsonToChatMessage(body, ext);
                // A null message means ext was missing or not valid JSON; such pushes are neither
                // shown nor counted.
                if (message != null) {
                    System.out.println("PushReceiver messageBody:" + body + "-ext-" + ext);
                    HashMap<String, String> ubtMap = initUBTMonitorParam(ext);
                    boolean appIsRunning = PackageManagerUtil.isRunningForeground(context);
                    // Group pushes pass true here and private pushes pass false. The last two
                    // flags are both false, unlike the online path in MessageReceiver, whose last
                    // flag is true.
                    boolean shouldWriteDB = message.getConversationType() == ConversationType.group_chat;
                    if (NotificationUtil.isAllowNotification(context, message.getPartnerJId(), shouldWriteDB, false, false, message.getContent(), message.getBizType())) {
                        NotificationUtil.notificationChatMessage(context, message, title, body, appIsRunning, "offlinepush");
                        CtripActionLogUtil.logMonitor("o_im_push_display", 0.0, ubtMap);
                    }
                    // Logged for every parsed push, whether or not it was displayed.
                    CtripActionLogUtil.logMonitor("o_im_push_arrived", 0.0, ubtMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the monitoring map from ext. When ext parses, all five keys are present, with empty
     * strings for missing text fields and 0 for a missing _biztype; otherwise the map is empty.
     * onReceive only calls this after ext has parsed.
     */
    private HashMap<String, String> initUBTMonitorParam(String ext) {
        HashMap<String, String> ubtMap = new HashMap<>();
        try {
            JSONObject mobileObj = new JSONObject(ext);
            ubtMap.put("msgId", mobileObj.optString("_mid"));
            ubtMap.put("bizType", mobileObj.optInt("_biztype") + "");
            ubtMap.put("msgFrom", mobileObj.optString("_from"));
            ubtMap.put("msgTo", mobileObj.optString("_to"));
            ubtMap.put("threadId", mobileObj.optString("_threadid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ubtMap;
    }

    private CTChatMessage jsonToChatMessage(String body, String ext) {
        // The message is created before parsing, but a null or invalid ext yields null rather than
        // an empty message.
        CTChatMessage message = null;
        try {
            message = new CTChatMessage();
            JSONObject mobileObj = new JSONObject(ext);
            CTChatTextMessage textMsg = CTChatTextMessage.obtain(body);
            // _type defaults to 1. A value of 1 gives a private chat and any other value, such as
            // 2, gives a group chat. The sender id doubles as the partner id, so the notification
            // is keyed to the sender.
            ConversationType type = (mobileObj.optInt("_type", 1) == 1) ? ConversationType.chat : ConversationType.group_chat;
            message.setContent(textMsg);
            message.setSenderJId(mobileObj.optString("_from"));
            message.setPartnerJId(mobileObj.optString("_from"));
            message.setMessageId(mobileObj.optString("_mid"));
            message.setConversationType(type);
            message.setBizType(mobileObj.optInt("_biztype") + "");
            message.setThreadId(mobileObj.optString("_threadid"));
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }
}
