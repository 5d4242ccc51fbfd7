package ctrip.android.imlib.exception;

public class CTChatMessageException extends Exception {
    public CTChatMessageException() {
    }

    public CTChatMessageException(String message) {
        super(message);
    }
}
