/*
 * Turns IM messages delivered by broadcast into local notifications. A custom system message with
 * action CBZ02 triggers a bus call to register peer-to-peer calling. Other non-system content is
 * handled only when unread: it must pass NotificationUtil's allow check, gets a sender nickname or
 * group name as its title, and is posted unless its partner id equals the static id. Any exception
 * thrown on the way is caught and logged.
 */
package ctrip.android.tour.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.imkit.utils.ChatMessageHandlerUtil;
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
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.tour.im.utils.NotificationUtil;
import ctrip.android.imkit.utils.PackageManagerUtil;
import ctrip.base.core.bus.Bus;

/**
 * 消息广播
 */
public class MessageReceiver extends BroadcastReceiver {
	public static final int NOTIFYCATION_LATEST_TYPE = 0x0b; // 第一类消息最新一条未读消息提醒。
	public static String id = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				return;
			}
			// The message comes from the "message" parcelable extra; a null intent or a missing
			// extra ends handling without any action.
			CTChatMessage message = intent.getParcelableExtra("message");
			if (message == null)
				return;
			CTChatMessageContent content = message.getContent();
			// Only a custom system message whose action is exactly CBZ02 reaches the bus call;
			// every other content type falls through to the following checks.
			if (content instanceof CTChatCustomSysMessage
					&& TextUtils.equals(((CTChatCustomSysMessage) content).getAction(), "CBZ02")){
				Bus.callData(context, "call/registerP2PCall");
			}else if (content instanceof CTChatSysMessage) {
				CTChatSysMessage sysMessage = (CTChatSysMessage) message.getContent();
				SysMessageType sysType = sysMessage.getType();
				if (sysType == SysMessageType.SYS_GROUP_MEMBER_MODIFY) {

				} else if (sysType == SysMessageType.SYS_MUC_QUIT) {

				} else if (sysType == SysMessageType.SYS_OFFSITE_LOGIN) {

				} else if (sysType == SysMessageType.SYS_TIME_DEFAULT) {

				} else if (sysType == SysMessageType.SYS_MAM_READ) {

				} else if (sysType == SysMessageType.SYS_MUC_READ) {

				}
			} else {
				// 只对未读消息发通知
				if (message.getReceivedStatus() == MessageReceivedStatus.UNREAD) {
					String from = null;
					
					String fromUid = message.getPartnerJId();
					// 单聊,发消息的用户信息
					if (message.getConversationType() == ConversationType.chat) {
						// For one-to-one chat the group and at-me flags are false; if the allow
						// check returns false, the broadcast is dropped with no notification.
						boolean isOpen = NotificationUtil.isAllowNotification(context, fromUid,false, false, true, message.getContent());
						if (!isOpen) {
							return;
						}
						String nickName = "";
						CTChatUserInfo userInfo = CTChatClient.getInstance("ct_chat").getUserInfo(fromUid);
						if (userInfo != null) {
							nickName = userInfo.getNick();
						}
						// An absent user record or an empty nickname both fall back to the UID
						// passed through CommonUtil.encryptUID.
						if (TextUtils.isEmpty(nickName)) {
							nickName = CommonUtil.encryptUID(fromUid);
						}
						from = nickName;
					} else if (message.getConversationType() == ConversationType.group_chat) {
						// Only remind messages are checked for an @-mention of the current user,
						// and the result goes to the allow check as its fourth argument.
						boolean isAtmsg = false;
						if (message.getContent() instanceof CTChatRemindMessage) {
							isAtmsg = ChatMessageHandlerUtil.isAtMe(message);
						}
						// 群聊
						boolean isOpen = NotificationUtil.isAllowNotification(context, fromUid, true, isAtmsg, true, message.getContent());
						if (!isOpen) {
							return;
						}
						// The group name comes from the client's group info for the partner JID;
						// if none is found, from stays null and is passed on as null. Conversation
						// types other than chat and group chat skip the allow check entirely.
						CTChatGroupInfo groupInfo = CTChatClient.getInstance("ct_chat").getGroupInfo(fromUid);
						if (groupInfo != null) {
							from = groupInfo.getGroupName();
						}
					}
					if (message.getConversationType() == ConversationType.group_chat) {
					}
					String contentStr = ChatMessageHandlerUtil.checkMessageType(message);
					// The public static id is compared with the partner id, so setting it to a
					// conversation's partner suppresses notifications for that conversation; the
					// foreground flag tells the notifier whether the app is in front.
					if(!id.equals(fromUid)){
						NotificationUtil.notificationChatMessage(context, message,from, contentStr, PackageManagerUtil.isRunningForeground(context), "");
					}
				}
			}
		} catch (Exception e) { 
			// Only a fixed text is logged; the caught exception itself is not passed to the log.
			LogUtils.e("onReceive error; message");
		}
	}
}
