package ctrip.android.tour.im.view;

import ctrip.android.imlib.model.CTChatGroupInfo;

/** The group detail screen, refreshed when the group's info is loaded. */
public interface GroupDetaiView {
    void refreshView(CTChatGroupInfo groupInfo);
}
