package ctrip.android.imlib.chatenum;

public enum MessageType {
    UNKNOW(-1),
    TEXT(0),
    IMAGE(1),
    MIXED(2),
    AUDIO(4),
    LOCATION(6),
    CUSTOM(7),
    REMIND(9),
    SYS_CUSTOM(1007);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageType fromValue(int value) {
        for (MessageType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOW;
    }
}
