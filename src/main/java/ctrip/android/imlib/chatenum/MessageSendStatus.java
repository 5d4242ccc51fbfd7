package ctrip.android.imlib.chatenum;

public enum MessageSendStatus {
    UNKNOWN(0),
    SENDING(1),
    SENT(2),
    ERROR(3),
    RCV(5),
    TIMEOUT(6);

    private final int value;

    MessageSendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageSendStatus fromValue(int value) {
        for (MessageSendStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
