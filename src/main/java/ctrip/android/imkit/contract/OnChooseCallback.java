/*
 * Member-picker callback that reports either a cancel or the chosen group member.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imlib.model.CTChatGroupMember;

public interface OnChooseCallback {
    void onChooseCancel();
    void onChooseSuccess(CTChatGroupMember data);
}
