/*
 * Fills the success field inherited from BaseRequestEvent and stores the group info beside it,
 * both exactly as passed.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatGroupInfo;

/**
 * 获取到群信息时的回调事件
 *
 *
 */
public class LoadGroupInfoEvent extends BaseRequestEvent {

    public CTChatGroupInfo groupInfo;

    public LoadGroupInfoEvent(boolean success, CTChatGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        this.success = success;
    }
}
