package ctrip.base.core.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.ChatConfig;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

/** The app's entry to the chat SDK: start-up, host switch, sync and the chat history helpers. */
public class ChatUtil {

    public static void initChatSDK(Context context) {
        if (context == null) {
            return;
        }
        try {
            CTChatClient.register(context, BusinessController.getAttribute(CacheKeyEnum.client_id),
                    CtripConfig.isTestEnv() ? "FAT" : "PRD");
            CTChatClient.init(context);
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "initChatSDK", e);
        }
    }

    /** Debug screen: points the chat client at another server host. */
    public static void switchHostConfig(Context context, String host) {
        ChatConfig.setAppEnv(context, host);
    }

    /** Syncs conversations and messages with the chat server, then reports to the listener. */
    public static void pullChatAndGroupChatMessage(final H5BusinessJob.BusinessResultListener listener) {
        CTChatClient.getInstance(null).refreshConversationAndMessages(new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object result, Exception exception) {
                if (listener == null) {
                    return;
                }
                JSONObject out = new JSONObject();
                boolean ok = errorCode == ErrorCode.SUCCESS || errorCode == ErrorCode.FINISHED
                        || errorCode == ErrorCode.CACHE_SUCCESS;
                try {
                    out.put("error", ok ? 0 : 1);
                } catch (Exception ignored) {
                }
                listener.businessResult(ok ? H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess
                        : H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild, out,
                        exception == null ? null : exception.getMessage());
            }
        });
    }

    /** The stored conversations (pinned first): id, partner, type, title and last activity time. */
    public static JSONArray getUserLastMessage() {
        JSONArray array = new JSONArray();
        try {
            List<CTConversationInfo> list = CTChatConversationDbStore.instance().allConversationsDescOrderByTopTime();
            if (list != null) {
                for (CTConversationInfo info : list) {
                    JSONObject item = new JSONObject();
                    item.put("id", info.getPartnerId());
                    item.put("type", info.getType());
                    item.put("title", info.getTitle());
                    item.put("avatar", info.getAvatarUrl());
                    item.put("time", info.getLastActivityTime());
                    array.put(item);
                }
            }
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "getUserLastMessage", e);
        }
        return array;
    }

    /** {"result":1} when any conversation is stored, else {"result":0}. */
    public static JSONObject returnChatHasMessage() {
        JSONObject out = new JSONObject();
        try {
            out.put("result", CTChatConversationDbStore.instance().hasConversation() ? 1 : 0);
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "returnChatHasMessage", e);
        }
        return out;
    }

    /** Deletes the stored messages of a one-to-one chat; 1 on success, 0 on failure. */
    public static int delUserMessageList(String chatId) {
        return deleteMessages(chatId);
    }

    /** Deletes the stored messages of a group chat; 1 on success, 0 on failure. */
    public static int delGroupMessageList(String chatId) {
        return deleteMessages(chatId);
    }

    private static int deleteMessages(String chatId) {
        if (chatId == null || chatId.length() == 0) {
            return 0;
        }
        try {
            CTChatMessageDbStore.instance().deleteAllMessagesForConversation(chatId);
            return 1;
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "delete messages " + chatId, e);
            return 0;
        }
    }
}
