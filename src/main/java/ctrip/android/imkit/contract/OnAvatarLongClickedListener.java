/*
 * Callback for a long press on an avatar, given the current uid and the message.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imlib.service.CTChatMessage;

public interface OnAvatarLongClickedListener {

    void onAvatarLongClicked(String currentUid, CTChatMessage ctChatMessage);
}
