/*
 * Carries the inherited success flag and a member list held by reference, so later changes to the
 * caller's list show through here.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatGroupMember;

import java.util.List;

public class LoadGroupMemberEvent extends BaseRequestEvent {

    public List<CTChatGroupMember> groupMembers;

    public LoadGroupMemberEvent(boolean successed,
                                List<CTChatGroupMember> groupMembers) {
        this.success = successed;
        this.groupMembers = groupMembers;
    }

}
