package ctrip.android.imlib.chatenum;

public enum MessageStatus {
    NORMAL(0),
    SENDING(1),
    SENT(2),
    ERROR(3),
    PLATED(4);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageStatus fromValue(int value) {
        for (MessageStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return NORMAL;
    }
}
