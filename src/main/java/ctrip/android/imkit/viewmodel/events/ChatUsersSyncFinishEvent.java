/*
 * Wraps one CTChatUserInfo in a public field, stored by the constructor without checks.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatUserInfo;

public class ChatUsersSyncFinishEvent {
    public CTChatUserInfo userInfo;

    public ChatUsersSyncFinishEvent(CTChatUserInfo userInfo){
        this.userInfo = userInfo;
    }
}
