/*
 * A callback that reports a deletion outcome as a string flag plus a result error code.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.callback.CTChatResultCallBack;

public interface OnConversationDeletedListener {
    public void onDeleted(String isSuccess, CTChatResultCallBack.ErrorCode stateCode);
}
