package ctrip.android.imlib.chatenum;

public enum ConversationType {
    normal(0),
    chat(1),
    group_chat(2),
    message_center(3);

    private final int value;

    ConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ConversationType fromValue(int value) {
        for (ConversationType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return normal;
    }
}
