/*
 * Holds string and numeric keys shared across the chat kit, plus two mutable static lists that
 * track top conversations. addTopConversationID and removeTopConversationID keep both lists in
 * step without adding duplicates. clearTopConversations removes from mTops only the IDs recorded
 * in mTopConversationID. clearAllTops empties both lists and the top-message list in
 * MessageCenterManager.
 */
package ctrip.android.imkit.utils;

import android.text.TextUtils;

import ctrip.android.imkit.manager.MessageCenterManager;
import ctrip.base.logical.util.map.CtripLatLng;

import java.util.ArrayList;

public final class Constants {
    //推送相关
    public final static String MESSAGE_FROM_ONLINE_PUSH = "onlinepush";
    public final static String MESSAGE_FROM_OFFLINE_PUSH = "offlinepush";

    //广播相关
    public final static String ACTION_NET_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public final static String ACTION_LOCATION_SUCCESS = "ctrip.location.coordinate.success";//定位成功

    public static final String LIST_TYPE_CHAT = "chat";

    public static final String LIST_TYPE_MESSAGE = "message_center";
    public static final String LIST_TYPE_GROUP_CHAT = "groupchat";

    public static final String UNKNOWN_MESSAGE_TIP = "消息内容不能够显示";

    public static final String UNSUPPORT_MESSAGE_TIP = "暂不支持的消息类型";

    public static final boolean testLocationNative = true;

    public static final int CONVERSATION_BIZ_TYPE_CUSTOM_SERVICE = 1110;

    public static final String CHAT_BIZ_CODE = "ct_chat";

    /**
     * Any entry in mTops that is absent from mTopConversationID survives clearTopConversations;
     * only clearAllTops removes it.
     */
    public static ArrayList<String> mTops = new ArrayList<>();
    public static ArrayList<String> mTopConversationID = new ArrayList<>();

    public static CtripLatLng currentLocation;

    /**
     * Null or empty IDs are ignored, and the ID is added to each list only if that list lacks it,
     * so repeated calls change nothing.
     */
    public static void addTopConversationID(String conversationID) {
        if (!TextUtils.isEmpty(conversationID)) {
            if (!mTopConversationID.contains(conversationID)) {
                mTopConversationID.add(conversationID);
            }
            if (!mTops.contains(conversationID)) {
                mTops.add(conversationID);
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, which suffices because the add
     * path never inserts an ID twice.
     */
    public static void removeTopConversationID(String conversationID) {
        if (!TextUtils.isEmpty(conversationID)) {
            if (mTopConversationID.contains(conversationID)) {
                mTopConversationID.remove(conversationID);
            }
            if (mTops.contains(conversationID)) {
                mTops.remove(conversationID);
            }
        }
    }

    /**
     * The null and size checks make this a no-op when nothing was recorded in mTopConversationID.
     */
    public static void clearTopConversations() {

        if (mTopConversationID != null && mTopConversationID.size() > 0) {

            mTops.removeAll(mTopConversationID);

            mTopConversationID.clear();

        }

    }

    /**
     * Unlike clearTopConversations, this also drops entries that only mTops holds, and it clears
     * the message-center top IDs.
     */
    public static void clearAllTops() {

        mTopConversationID.clear();

        mTops.clear();

        MessageCenterManager.mTopMessageID.clear();

    }

}
