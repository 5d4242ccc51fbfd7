/*
 * Builds and posts Android system notifications for chat messages, and separately decides whether
 * a message may raise one. notificationChatMessage gets a notification id from the partner id.
 * buildNotification then fills a NotificationCompat builder and attaches a tap PendingIntent
 * chosen by conversation type. sendNotification adds LED settings and optional sound and hands the
 * result to NotificationManager. Every tap intent targets CtripBootActivity with an app deep-link
 * URI. When the message has a thread id, that URI comes from the stored thread's links instead of
 * the query string. The two isAllowNotification overloads are standalone predicates that
 * notificationChatMessage does not call.
 */
package ctrip.android.imkit.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.CtripChatStatusManager;
import ctrip.android.imkit.manager.LoginInOrOutManager;
import ctrip.android.imlib.MessageCenter;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.view.view.CtripBootActivity;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.database.UserSettingUtil;

public class NotificationUtil {

    /**
     * Returns a PendingIntent that opens the boot activity on the fixed chat-message list deep
     * link, with no per-message data in the URI.
     */
    private static PendingIntent buildLatestIntent(Context context) {
        String url = "ctrip://wireless/chat_message";
        Intent clickIntent = new Intent(context,
                CtripBootActivity.class);
        Uri uri = Uri.parse(url);
        clickIntent.setData(uri);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Builds a single-chat URI from bizType, uid and from, joined as given with no encoding. For
     * example, uid "u1", bizType "1003" and from "push" give "...?biztype=1003&uid=u1&from=push".
     * A non-empty threadId discards that URI and uses getThreadUrl instead.
     */
    private static PendingIntent buildChatIntent(Context context,
                                                 String uid, String bizType, String from, String threadId) {

        String url = "ctrip://wireless/chat_chat?biztype=" + bizType + "&uid="
                + uid + "&from=" + from;
        // Logs the query-string form before any thread override, so the URI actually used can
        // differ from the one logged.
        LogUtil.d("PushReceiver url:" + url);

        if (!TextUtils.isEmpty(threadId)) {
            url = getThreadUrl(context, threadId);
        }

        Intent clickIntent = new Intent(context,
                CtripBootActivity.class);
        Uri uri = Uri.parse(url);
        clickIntent.setData(uri);
        // PendingIntents match on request code plus Intent equality, which includes the data URI.
        // With request code 0 and FLAG_CANCEL_CURRENT, an existing PendingIntent for the same URI
        // is cancelled and replaced. An older notification still holding it then no longer fires.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Same steps as buildChatIntent, but with the group-chat path. The gid goes into the gid
     * parameter and messageType into biztype. A non-empty threadId again replaces the whole URI.
     */
    private static PendingIntent buildGroupChatIntent(Context context,
                                                      String gid, String messageType, String from, String threadId) {

        String url = "ctrip://wireless/chat_groupchat" + "?" + "biztype="
                + messageType + "&gid=" + gid + "&from=" + from;

        if (!TextUtils.isEmpty(threadId)) {
            url = getThreadUrl(context, threadId);
        }

        Intent clickIntent = new Intent(context,
                CtripBootActivity.class);
        Uri uri = Uri.parse(url);
        clickIntent.setData(uri);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Looks the thread up in the local thread store and picks the first non-empty link in the
     * order native, hybrid, H5. An unknown thread, or one with all three links empty, gets the
     * loading-page URI with what=1001 and the thread id appended.
     */
    private static String getThreadUrl(Context context, String threadId) {
        String url = "";
        CTChatThreadInfo threadInfo = CTChatThreadDbStore.instance().threadForId(threadId);
        if (threadInfo == null) {
            url = "ctrip://wireless/chat_loading_page?what=1001&threadId=" + threadId;
        } else {
            url = threadInfo.getNativeLink();
            if (TextUtils.isEmpty(url)) {
                url = threadInfo.getHybridLink();
            }
            if (TextUtils.isEmpty(url)) {
                url = threadInfo.getH5Link();
            }
            if (TextUtils.isEmpty(url)) {
                url = "ctrip://wireless/chat_loading_page?what=1001&threadId=" + threadId;
            }
        }
        return url;
    }

    /**
     * Ticker and body both show contentText. An empty or null title falls back to the chat_ctrip
     * string resource, and auto-cancel lets a tap dismiss the notification. The tap intent depends
     * on conversation type: chat opens single chat with the partner id, and group_chat opens group
     * chat. Any other type gets a group-chat intent only for qualifying system messages.
     * Everything else is built with no content intent.
     */
    private static Notification buildNotification(Context context, CTChatMessage message, String contentTitle, String contentText, String from) {
        CTChatMessageContent messageContent = message.getContent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String jid = message.getPartnerJId();
        builder.setTicker(contentText);
        builder.setSmallIcon(R.drawable.local_push_launcher_round);
        // The large icon is decoded from the same drawable as the small icon on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.local_push_launcher_round));
        builder.setContentTitle(TextUtils.isEmpty(contentTitle) ? context.getString(R.string.chat_ctrip) : contentTitle);
        builder.setContentText(contentText);
        builder.setAutoCancel(true);



        // The partner id serves as uid for single chats and as gid for group chats.
        if (message.getConversationType() == ConversationType.chat) {
            builder.setContentIntent(buildChatIntent(context, jid,
                    message.getBizType(), from, message.getThreadId()));
        } else if (message.getConversationType() == ConversationType.group_chat) {
            builder.setContentIntent(buildGroupChatIntent(context, jid,
                    message.getBizType(), from, message.getThreadId()));
            String sender = message.getSenderJId();
        } else if (messageContent != null
                && (messageContent instanceof CTChatSysMessage
                || messageContent instanceof CTChatCustomSysMessage)) {
            // Set true for system messages of the invite, quit or kick type and for any custom
            // system message. Only those get a group-chat tap intent.
            boolean b = false;
            if (messageContent instanceof CTChatSysMessage) {
                SysMessageType type = ((CTChatSysMessage) messageContent).getType();
                if (type == SysMessageType.SYS_MUC_INVITE
                        || type == SysMessageType.SYS_MUC_QUIT
                        || type == SysMessageType.SYS_MUC_KICK) {
                    b = true;
                }

            } else if (messageContent instanceof CTChatCustomSysMessage) {
                b = true;
            }

            if (b) {
                builder.setContentIntent(buildGroupChatIntent(context, jid,
                        message.getBizType(), from, message.getThreadId()));
                String sender = message.getSenderJId();

            }
        }
        return builder.build();
    }

    private static void sendNotification(NotificationManager mNotificationManager, int id, Notification notification, boolean makeSound) {
        // Blue LED blinking one second on and one second off. The flag is OR-ed in so flags set by
        // the builder, such as auto-cancel, are kept.
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Without makeSound, the sound field is left as the builder produced it.
        if (makeSound) {
            notification.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }
        // Posting with an id already shown replaces that notification rather than adding another.
        mNotificationManager.notify(id, notification);
    }

    /**
     * Sound plays only when the caller says the app is not in the foreground.
     */
    public static void notificationChatMessage(Context context, CTChatMessage message, String contentTitle, String contentText, boolean foreground, String from) {

        // Ids come from MessageCenter keyed by partner id, so messages from one partner can share
        // one notification slot.
        int id = MessageCenter.getNotifyId(message.getPartnerJId());
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = buildNotification(context, message, contentTitle, contentText, from);
        sendNotification(mNotificationManager, id, notification, !foreground);

    }

    /**
     * Checks run in a fixed order and the first failing one returns false. A custom system message
     * with action "CBZ02" is handled first. It fires the "call/registerP2PCall" bus call and never
     * notifies, even when push is switched off. Next come the push setting and login status. Then
     * a foreground app with isNoPush true suppresses the message. Online messages additionally
     * face the group isPush flag and the visibility test. @ messages return true before the
     * per-conversation block check, so they bypass that check but not the earlier ones. Offline
     * messages skip all three online-only checks.
     */
    public static boolean isAllowNotification(Context context, String partnerId, boolean isGroupChat, boolean isAtMessage, boolean isOnlineMessage, CTChatMessageContent messageContent, String bizType) {

        if (messageContent instanceof CTChatCustomSysMessage) {
            if (TextUtils.equals(((CTChatCustomSysMessage) messageContent).getAction(), "CBZ02")) {
                System.out.println("-----from voip custom system message");
                Bus.callData(context, "call/registerP2PCall");
                return false;
            }
        }


        // The stored option must equal exactly "T"; null or any other value disables
        // notifications.
        boolean isAllowNotification = "T".equals(UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_PUSH_OPEN));
        if (!isAllowNotification) {
            return false;
        }

        if (LoginInOrOutManager.getInstance().getCurrentLoginStatus() == CtripChatStatusManager.UserLoginStatus.none) {
            return false;
        }

        // Reads the application context rather than the context passed in.
        boolean isRunningForeground = PackageManagerUtil.isRunningForeground(CtripBaseApplication.getInstance().getApplicationContext());

        // isNoPush defaults to true, so in the foreground only biz types with a configured page
        // match, or the home pages, get through.
        if (isRunningForeground && PackageManagerUtil.isNoPush(bizType)) {
            return false;
        }

        if (isGroupChat && isOnlineMessage) {
            // An isPush of 0 on the stored group info blocks online group messages.
            GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(partnerId);
            boolean isBlock = groupInfo.getIsPush() == 0;
            if (isBlock) return false;
        }

        if (isOnlineMessage && !MessageCenter.isVisibleMessage(messageContent)) {
            return false;
        }

        if (isAtMessage) {
            return true;
        }

        if (isOnlineMessage) {
            CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(partnerId);
            // A conversation missing from the store counts as not blocked.
            boolean isBlock = info != null ? info.getIsBlock() : false;
            if (isBlock) return false;
        }


        return true;
    }

    /**
     * Shares the "CBZ02" handling with the longer overload, then checks content type only. Offline
     * messages always pass. Online messages pass only for the seven listed content classes; null
     * content fails every instanceof and returns false.
     */
    public static boolean isAllowNotification(Context context, String partnerId, boolean isGroupChat, boolean isAtMessage, boolean isOnlineMessage, CTChatMessageContent messageContent) {
        if (messageContent instanceof CTChatCustomSysMessage) {
            if (TextUtils.equals(((CTChatCustomSysMessage) messageContent).getAction(), "CBZ02")) {
                Bus.callData(context, "call/registerP2PCall");
                return false;
            }
        }
        boolean isAllowNotification = true;
        if (isOnlineMessage) {
            isAllowNotification = messageContent instanceof CTChatTextMessage
                    || messageContent instanceof CTChatImageMessage
                    || messageContent instanceof CTChatRemindMessage
                    || messageContent instanceof CTChatCardMessage
                    || messageContent instanceof CTChatLocationMessage
                    || messageContent instanceof CTChatCustomMessage
                    || messageContent instanceof CTChatAudioMessage;
        }
        return isAllowNotification;
    }

}
