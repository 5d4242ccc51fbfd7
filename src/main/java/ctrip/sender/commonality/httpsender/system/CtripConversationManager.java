package ctrip.sender.commonality.httpsender.system;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;

/**
 * Counts the unread chat messages for the message-center badge. clearUnReadCount clears the badge:
 * messages unread at that moment are no longer counted.
 */
public class CtripConversationManager {

    public interface ConversationCallback {
        void unReadCount(int num);
    }

    private static int clearedCount = 0;
    private static int lastCount = 0;
    private final ConversationCallback callback;

    public CtripConversationManager(ConversationCallback callback) {
        this.callback = callback;
    }

    /** Asks the chat store for the count; the callback gets 0 when chat is not signed in. */
    public void execute() {
        CTChatClient.getInstance(null).getAllUnreadMessageCount(new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object result, Exception exception) {
                int count = 0;
                if (errorCode == ErrorCode.SUCCESS && result instanceof Integer) {
                    count = (Integer) result;
                }
                synchronized (CtripConversationManager.class) {
                    lastCount = count;
                    if (count < clearedCount) {
                        clearedCount = count;
                    }
                    count -= clearedCount;
                }
                if (callback != null) {
                    callback.unReadCount(count);
                }
            }
        });
    }

    public static synchronized void clearUnReadCount() {
        clearedCount = lastCount;
    }
}
