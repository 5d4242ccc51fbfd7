/*
 * Stores one group member together with the inherited success flag. The explicit super call just
 * runs BaseRequestEvent's default constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatGroupMember;

/**
 * 获取到群员信息时的回调事件
 *
 *
 */
public class LoadMemberInfoEvent extends BaseRequestEvent {

    public CTChatGroupMember groupMember;

    public LoadMemberInfoEvent(boolean success, CTChatGroupMember groupMember) {
        super();
        this.groupMember = groupMember;
        this.success = success;
    }
}
