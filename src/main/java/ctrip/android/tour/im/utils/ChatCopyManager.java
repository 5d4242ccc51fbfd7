package ctrip.android.tour.im.utils;

import android.content.Context;

import ctrip.android.imlib.service.CTChatMessage;

/**
 * Keeps the image message copied from a chat and the voice message now playing.
 */
public class ChatCopyManager {
    private static ChatCopyManager instance;
    private CTChatMessage ctChatMessage;
    private CTChatMessage playMessage;

    private ChatCopyManager() {
    }

    public static synchronized ChatCopyManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCopyManager();
        }
        return instance;
    }

    public void setCTChatMessage(CTChatMessage message) {
        this.ctChatMessage = message;
    }

    public CTChatMessage getPlayMessage() {
        return playMessage;
    }

    public void setPlayMessage(CTChatMessage message) {
        this.playMessage = message;
    }

    public void resetPlayMessage() {
        this.playMessage = null;
    }
}
