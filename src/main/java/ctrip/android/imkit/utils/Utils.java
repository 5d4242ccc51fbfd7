package ctrip.android.imkit.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.ConnectivityUtil;

/**
 * Small helpers of the chat kit.
 */
public class Utils {

    /** The uid with its middle masked, for showing users without a nick name. */
    public static String encryptUID(String uid) {
        return AccountUtil.encryptUID(uid);
    }

    /** The nick name, or the masked uid when there is none. */
    public static String getUserName(String uid, String nickName) {
        return TextUtils.isEmpty(nickName) ? encryptUID(uid) : nickName;
    }

    /**
     * Image to show for a message: the local file when this device sent it and still has it,
     * otherwise the remote url.
     */
    public static String getImageMessageUrl(String localPath, String url, String senderJId) {
        if (!TextUtils.isEmpty(localPath) && senderJId != null && senderJId.equalsIgnoreCase(CommonUtil.getUserId())
                && new File(localPath).exists()) {
            return "file://" + localPath;
        }
        return TextUtils.isEmpty(url) ? "file://" + localPath : url;
    }

    /** The link that opens a thread: native first, then hybrid, then H5. */
    public static String getThreadUrl(CTChatThreadInfo threadInfo) {
        if (threadInfo == null) {
            return null;
        }
        if (!TextUtils.isEmpty(threadInfo.getNativeLink())) {
            return threadInfo.getNativeLink();
        }
        if (!TextUtils.isEmpty(threadInfo.getHybridLink())) {
            return threadInfo.getHybridLink();
        }
        return threadInfo.getH5Link();
    }

    public static boolean isNetAvailable() {
        return ConnectivityUtil.isNetworkAvailable(CommonUtil.getContext());
    }

    /** Opens the chat profile page of a user. */
    public static void jumpUserChatPage(Context context, String uid, int bizType) {
        ChatUserManager.jumpUserChatPage(context, uid, String.valueOf(bizType),
                uid != null && uid.equalsIgnoreCase(CommonUtil.getUserId()));
    }
}
