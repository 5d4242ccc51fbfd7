/*
 * Bus entry point for the IM kit. doDataJob matches bizName against the route constants, ignoring
 * case, and opens ChatActivity on the matching page. Only the chat list route checks login and
 * initializes the chat SDK first, opening the list from the SDK's init-finished callback. The URL
 * handlers and the async handlers do no work, and every call returns null.
 */
package ctrip.android.imkit;

import android.app.Activity;
import android.content.Context;

import ctrip.android.imkit.utils.ChatLoginUtil;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.base.core.bus.BusObject;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

public class IMKitBusObject extends BusObject {

    /**
     * Route names compared with equalsIgnoreCase in doDataJob; a name that matches none of them
     * does nothing.
     */
    public static final String CHAT_LIST = "imkit/chatlist";

    public static final String SINGLE_CHAT_DETAIL = "imkit/singleChatDetail";

    public static final String GROUP_CHAT_DETAIL = "imkit/groupChatDetail";

    public static final String CHAT_SETTING = "imkit/goChatSettingPage";

    public static final String SHARE_LIST = "imkit/goShareListPage";

    public static final String GROUP_CHAT_SETTING = "imkit/goGroupChatSettingPage";

    public IMKitBusObject(String host) {
        super(host);
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {

    }

    @Override
    public Object doDataJob(final Context context, String bizName, Object... objs) {
        if (StringUtil.equalsIgnoreCase(bizName, CHAT_LIST)) {
            // When no one is logged in, context is cast to Activity without a check, so callers
            // must pass an Activity on this route.
            if (!ChatLoginUtil.isLogin()) {
                ChatLoginUtil.jumpToLogin((Activity) context);
            } else {

                // The SDK is initialized only if it is not already, and the list page opens from
                // the listener registered below rather than directly.
                if (!CTChatClient.isInited()) {
                    ChatUtil.initChatSDK(context);
                }
                CTChatClient.getInstance("im");
                CTChatClient.addOnFinishedListener(new CTChatClient.OnInitFinisedListener() {
                    @Override
                    public void onChatSDKinited() {
                        // A context that is not an activity falls back to the application's
                        // current activity to start from.
                        if (context instanceof Activity) {
                            ChatActivity.start((Activity) context, ChatActivity.PAGE.LIST);
                        } else {
                            ChatActivity.start(CtripBaseApplication.getInstance().getCurrentActivity(), ChatActivity.PAGE.LIST);
                        }
                        // Runs inside the callback after ChatActivity.start, with the original
                        // context.
                        CTChatRequestAPI.judgeAndCacheIMUser(context);
                    }
                });

            }
        } else if (StringUtil.equalsIgnoreCase(bizName, SINGLE_CHAT_DETAIL)) {
            // These routes open only when given an Activity context, and otherwise nothing
            // happens. They carry just the page ordinal, so chat pages start without a chatId and
            // with bizType 0; login is checked later by ChatActivity.onCreate.
            if (context instanceof Activity) {
                ChatActivity.start((Activity) context, ChatActivity.PAGE.SINGLE_CHAT);
            }
        } else if (StringUtil.equalsIgnoreCase(bizName, GROUP_CHAT_DETAIL)) {
            if (context instanceof Activity) {
                ChatActivity.start((Activity) context, ChatActivity.PAGE.GROUP_CHAT);
            }
        } else if (StringUtil.equalsIgnoreCase(bizName, CHAT_SETTING)) {
            if (context instanceof Activity) {
                ChatActivity.start((Activity) context, ChatActivity.PAGE.CHAT_SETTING);
            }
        } else if (StringUtil.equalsIgnoreCase(bizName, GROUP_CHAT_SETTING)) {
            if (context instanceof Activity) {
                ChatActivity.start((Activity) context, ChatActivity.PAGE.GROUP_CHAT_SETTING);
            }
        } else if (StringUtil.equalsIgnoreCase(bizName, SHARE_LIST)) {
            if (context instanceof Activity) {
                ChatActivity.start((Activity) context, ChatActivity.PAGE.SHARE_LIST);
            }
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... objs) {

    }
}
