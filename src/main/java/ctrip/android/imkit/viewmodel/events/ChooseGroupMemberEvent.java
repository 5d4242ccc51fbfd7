/*
 * Holds a request id, a group member and a success flag. It does not extend BaseRequestEvent, so
 * it declares its own success field.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatGroupMember;

public class ChooseGroupMemberEvent {
    public CTChatGroupMember member;
    public String requestId;
    public boolean success;

    public ChooseGroupMemberEvent(String requestId, CTChatGroupMember chatGroupMember, boolean success){
        this.requestId = requestId;
        this.member = chatGroupMember;
        this.success = success;
    }
}
