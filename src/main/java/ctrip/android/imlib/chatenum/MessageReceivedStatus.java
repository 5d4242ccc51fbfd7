package ctrip.android.imlib.chatenum;

public enum MessageReceivedStatus {
    UNREAD(0),
    READ(1);

    private final int value;

    MessageReceivedStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageReceivedStatus fromValue(int value) {
        for (MessageReceivedStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNREAD;
    }
}
