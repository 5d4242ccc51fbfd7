package ctrip.android.imlib.Observer;

import java.util.List;

import ctrip.android.imlib.service.CTChatMessage;

public interface IChatMessageObserver {
    void notifyMessage(CTChatMessage message);

    void notifyMessageList(List<CTChatMessage> messages);
}
