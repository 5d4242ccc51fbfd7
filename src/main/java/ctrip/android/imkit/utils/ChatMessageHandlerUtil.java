/*
 * Turns chat messages into short preview strings and detects whether a remind message targets the
 * signed-in user. checkMessageType is the main entry point: it branches on the concrete content
 * type and maps media types to bracketed placeholders. For group chats it prefixes the sender name
 * built by fromNickGroup, which looks the sender up in the group-member database. The target list
 * of a remind message is a JSON array of user IDs, and both isAtMe and checkMessageType parse it.
 * All methods are static and keep no state.
 */
package ctrip.android.imkit.utils;

import android.text.TextUtils;

import ctrip.android.imkit.R;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.logical.component.CtripBaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageHandlerUtil {

    /**
     * Returns true only when the content is a remind message whose JSON user list contains the
     * login user ID, compared ignoring case, with empty entries skipped. Null content, other
     * content types and an unparsable list all yield false, because the parse exception is
     * swallowed. For example, the list ["a","","B"] with login ID "b" returns true at the third
     * entry.
     */
    public static boolean isAtMe(CTChatMessage chatMessage) {
        boolean result = false;
        CTChatMessageContent chatMessageContent = chatMessage.getContent();
        if (chatMessageContent == null) {
            return result;
        }
        if (chatMessageContent instanceof CTChatRemindMessage) {
            try {
                JSONArray remindUids = new JSONArray(((CTChatRemindMessage) chatMessageContent).getRemindUserList());
                if (remindUids != null) {
                    for (int i = 0; i < remindUids.length(); i++) {
                        if (TextUtils.isEmpty(remindUids.get(i).toString())) continue;
                        boolean isAtMe = remindUids.get(i).toString().equalsIgnoreCase(ChatLoginUtil.getLoginUid());
                        if (isAtMe) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    /**
     * Returns the remind text for a remind message, and null for a null message, null content or
     * any other content type.
     */
    public static String getRemindBody(CTChatMessage chatMessage) {

        String message = null;

        if (chatMessage != null) {

            CTChatMessageContent chatMessageContent = chatMessage.getContent();

            if (chatMessageContent != null) {

                if (chatMessageContent instanceof CTChatRemindMessage) {

                    message = ((CTChatRemindMessage) chatMessageContent).getContent();

                }
            }
        }

        return message;
    }

    /**
     * Returns null when the message or its content is null or the content is none of the handled
     * types. A custom message that fails to parse returns an empty string instead.
     */
    public static String checkMessageType(CTChatMessage message) {
        if (message != null) {
            CTChatMessageContent content = message.getContent();
            if (content != null) {
                if (content instanceof CTChatTextMessage) {
                    return fromNickGroup(message) + ((CTChatTextMessage) content).getContent();
                } else if (content instanceof CTChatImageMessage) {
                    return fromNickGroup(message) + "[图片]";
                } else if (content instanceof CTChatCardMessage) {
                    return fromNickGroup(message) + "[链接]";
                } else if (content instanceof CTChatLocationMessage) {
                    return fromNickGroup(message) + "[位置]";
                } else if (content instanceof CTChatAudioMessage) {
                    return fromNickGroup(message) + "[语音]";
                } else if (content instanceof CTChatCustomMessage) {
                    try {
                        JSONObject customJson = new JSONObject(((CTChatCustomMessage) content).getContent());
                        // A custom message whose action is "CBZ02" (case ignored) gets the fixed
                        // voice-chat label with no sender prefix. Otherwise its title is shown, or
                        // an empty title when the field is absent.
                        if (StringUtils.equalsIgnoreCase(customJson.optString("action", ""), "CBZ02")) {
                            return "[语音聊天]";
                        }
                        return fromNickGroup(message) + customJson.optString("title", "");
                    } catch (Exception ignored) {
                        return "";
                    }
                } else if (content instanceof CTChatRemindMessage) {
                    // Remind messages get no fromNickGroup prefix. When the current user is among
                    // the targets, the text becomes the somebody_at_me string resource, then the
                    // sender nickname, a colon and the body.
                    String bodyMessage = ((CTChatRemindMessage) content).getContent();
                    String bodyFrom = ((CTChatRemindMessage) content).getSenderNickName();
                    String bodyToList = ((CTChatRemindMessage) content).getRemindUserList();
                    if (!TextUtils.isEmpty(bodyToList)) {
                        try {
                            JSONArray jsonArray = new JSONArray(bodyToList);
                            boolean isAtMe = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Compares against CommonUtil.getUserId(), whereas isAtMe compares
                                // against ChatLoginUtil.getLoginUid().
                                if (jsonArray.get(i).toString().equalsIgnoreCase(CommonUtil.getUserId())) {
                                    isAtMe = true;
                                    break;
                                }
                            }
                            if (isAtMe) {
                                // 消息内容
                                bodyMessage = CtripBaseApplication.getInstance().getApplicationContext().getString(R.string.somebody_at_me) + bodyFrom + ":" + bodyMessage;
                                return bodyMessage;
                            } else {
                                return bodyMessage;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return bodyMessage;
                        }
                    } else {
                        return bodyMessage;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only group chats get a prefix; any other conversation type returns an empty string, so
     * callers can always concatenate the result.
     */
    private static String fromNickGroup(CTChatMessage message) {
        String fromNick = "";
        ConversationType conversationType = message.getConversationType();
        if (conversationType == ConversationType.group_chat) {
            String gid = message.getPartnerJId();
            String sendId = message.getSenderJId();
            CTChatGroupMember ctChatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, sendId);
            if (ctChatGroupMember != null) {
                fromNick = ctChatGroupMember.getNick();
            }
            // When the stored nickname is empty or equals the sender ID (case ignored), the sender
            // ID is shown in its CommonUtil.encryptUID form instead.
            if (TextUtils.isEmpty(fromNick) || fromNick.toLowerCase().equalsIgnoreCase(sendId.toLowerCase())) {
                fromNick = CommonUtil.encryptUID(sendId);
            }
            // The colon separates the name from the preview text; for example, "Alice:" plus
            // "hello" gives "Alice:hello".
            fromNick += ":";
        }
        return fromNick;
    }

}
