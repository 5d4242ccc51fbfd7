package ctrip.android.imlib.Observer;

import java.util.List;

import ctrip.android.imlib.model.CTConversationInfo;

public interface IConversationObserver {
    void notifyConversation(CTConversationInfo conversation);

    void notifyConversationList(List<CTConversationInfo> conversations);
}
