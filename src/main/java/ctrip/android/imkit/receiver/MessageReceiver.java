/*
 * Handles chat messages delivered as a parcelable "message" extra and turns unread ones into local
 * notifications. A custom system message with action CBZ02 is consumed by asking the Bus to
 * register P2P calling, and other system messages stop without notifying. For unread messages, the
 * broadcast is first forwarded to the in-app message box. Notification rules are then checked, a
 * title is chosen, the push kind is logged and NotificationUtil shows the notification. Any
 * exception is caught and only printed.
 */
package ctrip.android.imkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.imkit.utils.ChatMessageHandlerUtil;
import ctrip.android.imkit.utils.NotificationUtil;
import ctrip.android.imkit.utils.PackageManagerUtil;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.base.core.bus.Bus;
import ctrip.foundation.util.LogUtil;

public class MessageReceiver extends BroadcastReceiver {

    public static final int NOTIFYCATION_LATEST_TYPE = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                CTChatMessage message = (CTChatMessage) intent.getParcelableExtra("message");
                if (message == null) return;
                CTChatMessageContent content = message.getContent();
                boolean actioned = false;
                if (content instanceof CTChatCustomSysMessage) {
                    actioned = actionCustomSystemMessage(context, (CTChatCustomSysMessage) content);
                }
                // A handled custom system message ends processing here, so it is not also treated
                // as a system or chat message.
                if (actioned) return;
                // System messages produce neither a message box broadcast nor a notification,
                // whatever their type.
                if (content instanceof CTChatSysMessage) {
                    CTChatSysMessage sysmsg = (CTChatSysMessage) message.getContent();
                    SysMessageType type = sysmsg.getType();
                    if (type == SysMessageType.SYS_GROUP_MEMBER_MODIFY) {//modify users in group
                    } else if (type == SysMessageType.SYS_MUC_QUIT) { // group disbanded
                    } else if (type == SysMessageType.SYS_OFFSITE_LOGIN) { // user login
                    } else if (type == SysMessageType.SYS_TIME_DEFAULT) {
                    } else if (type == SysMessageType.SYS_MAM_READ) { // user read Private chat
                    } else if (type == SysMessageType.SYS_MUC_READ) { // user read group chat
                    }
                } else if (message.getReceivedStatus() == MessageReceivedStatus.UNREAD) {// For all chat messages, UI processing

                    // Only unread messages that are not system messages reach this point; messages
                    // with any other received status are dropped silently.
                    String partnerId = message.getPartnerJId();
                    // The message box is notified before the notification checks, so it still
                    // receives messages whose notification is suppressed below.
                    notifyMessageBox(context, intent);

                    String title = null;
                    if (message.getConversationType() == ConversationType.chat) {

                        if (!NotificationUtil.isAllowNotification(context, partnerId, false, false, true, message.getContent(), message.getBizType())) {
                            return;
                        }

                        // The private chat title falls back from the user's nick to
                        // CommonUtil.encryptUID of the partner id when no user info or an empty
                        // nick is found.
                        title = "";
                        CTChatUserInfo info = CTChatClient.getInstance("ct_chat").getUserInfo(partnerId);
                        if (info != null)
                            title = info.getNick();
                        if (TextUtils.isEmpty(title)) {
                            title = CommonUtil.encryptUID(partnerId);
                        }
                    } else if (message.getConversationType() == ConversationType.group_chat) {
                        // Only a remind message can mark the user as mentioned; any other group
                        // content passes false to the notification check.
                        boolean mentioned = false;
                        if (message.getContent() instanceof CTChatRemindMessage) {
                            mentioned = ChatMessageHandlerUtil.isAtMe(message);
                        }
                        if (!NotificationUtil.isAllowNotification(context, partnerId, true, mentioned, true, message.getContent(), message.getBizType())) {
                            return;
                        }

                        // A group with no stored info leaves the title null.
                        CTChatGroupInfo groupInfo = CTChatClient.getInstance("ct_chat").getGroupInfo(partnerId);
                        if (groupInfo != null) {
                            title = groupInfo.getGroupName();
                        }
                    }
                    // Conversation types other than group chat, including any that skipped both
                    // branches above, are logged as private chat pushes.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        CtripActionLogUtil.logCode("im_groupchat_localpush");
                    } else {
                        CtripActionLogUtil.logCode("im_privatechat_localpush");
                    }
                    String text = ChatMessageHandlerUtil.checkMessageType(message);
                    NotificationUtil.notificationChatMessage(context, message, title, text, PackageManagerUtil.isRunningForeground(context), "onlinepush");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only for action CBZ02, after asking the Bus to run call/registerP2PCall. A null
     * message or any other action returns false, so onReceive keeps going.
     */
    private boolean actionCustomSystemMessage(Context context, CTChatCustomSysMessage customSysMessage) {
        boolean actioned = false;
        if (customSysMessage != null) {
            if (TextUtils.equals(customSysMessage.getAction(), "CBZ02")) {
                LogUtil.e("-----from voip custom system message");
                Bus.callData(context, "call/registerP2PCall");
                actioned = true;
            }
        }
        return actioned;
    }

    /**
     * Re-broadcasts every extra of the received intent, including the message, under action
     * com.ctrip.im.message.rec. setPackage limits delivery to receivers in this app's own package,
     * and PushReceiver inherits this static helper.
     */
    public static void notifyMessageBox(Context context, Intent intent) {
        // Prompts  msgbox
        Intent msgBoxIntent = new Intent("com.ctrip.im.message.rec");
        msgBoxIntent.setPackage(context.getPackageName());
        msgBoxIntent.putExtras(intent.getExtras());
        context.sendBroadcast(msgBoxIntent);
    }

}
