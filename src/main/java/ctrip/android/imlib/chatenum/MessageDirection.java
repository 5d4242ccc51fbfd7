package ctrip.android.imlib.chatenum;

public enum MessageDirection {
    UNKNOW(0),
    SEND(1),
    RECEIVE(2);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageDirection fromValue(int value) {
        for (MessageDirection item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOW;
    }
}
