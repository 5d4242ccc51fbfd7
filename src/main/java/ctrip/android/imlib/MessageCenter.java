/*
 * Turns a chat message into a broadcast limited to this app's package. notifyMessage packs the
 * notification id, the message, the open and block flags, and a visibility flag into extras, under
 * the key constants declared here. Receivers must read the extras by those same keys.
 * isVisibleMessage decides the visibility flag from the content type, and getNotifyId derives an
 * id from the partner.
 */
package ctrip.android.imlib;

import android.content.Context;
import android.content.Intent;

import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;

/**
 * 消息中心作为默认的消息处理方法 可被替换
 *
 */
public class MessageCenter {

    /**
     * Extra keys read back by receivers of the broadcast; changing one breaks any receiver still
     * using the old key.
     */
    public static final String NOTIFICATION_ID = "id";
    public static final String CHAT_MESSAGE = "message";
    public static final String CHAT_STATUS = "open";
    public static final String CHAT_BLOCK = "block";
    public static final String MESSAGE_VISIBLE = "visible";

    public static void notifyMessage(Context context, int id, boolean openState, boolean messageBlock, CTChatMessage ctChatMessage) {
        Intent chatIntent = new Intent();
        chatIntent.setAction(CTChatSDKConfig.ACTION_CHAT_MESSAGE);
        // setPackage limits delivery to receivers inside this app.
        chatIntent.setPackage(context.getPackageName());
        chatIntent.putExtra(NOTIFICATION_ID, id);
        chatIntent.putExtra(CHAT_MESSAGE, ctChatMessage);
        chatIntent.putExtra(CHAT_STATUS, openState);
        chatIntent.putExtra(CHAT_BLOCK, messageBlock);
        // ctChatMessage must be non-null because its content is read here; a null content gives
        // visible=false.
        CTChatMessageContent messageContent = ctChatMessage.getContent();
        chatIntent.putExtra(MESSAGE_VISIBLE, isVisibleMessage(messageContent));
        context.sendBroadcast(chatIntent);
    }

    public static int getNotifyId(String partnerJId) {
        // The id comes from hashing AccountUtil.parseBareName's result, so partner ids that parse
        // to the same bare name get the same notification id.
        return AccountUtil.parseBareName(partnerJId).hashCode();
    }

    /**
     * 判断消息是否可见
     * @param messageContent
     * @return
     */
    public static boolean isVisibleMessage(CTChatMessageContent messageContent) {
        // Seven content types count as visible; null and any other type return false.
        boolean isVisible = false;

        if (messageContent != null) {
            if (messageContent instanceof CTChatTextMessage
                    || messageContent instanceof CTChatImageMessage
                    || messageContent instanceof CTChatRemindMessage
                    || messageContent instanceof CTChatCardMessage
                    || messageContent instanceof CTChatLocationMessage
                    || messageContent instanceof CTChatCustomMessage
                    || messageContent instanceof CTChatAudioMessage) {
                isVisible = true;
            }
        }

        return isVisible;
    }
}
