package ctrip.android.imlib.chatenum;

public enum MessagePlayStatus {
    UNPLAY(0),
    PLAY(4),
    PLAYING(5);

    private final int value;

    MessagePlayStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessagePlayStatus fromValue(int value) {
        for (MessagePlayStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNPLAY;
    }
}
