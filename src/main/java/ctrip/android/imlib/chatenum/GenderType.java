package ctrip.android.imlib.chatenum;

public enum GenderType {
    MALE(0),
    FEMALE(1);

    private final int value;

    GenderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GenderType fromValue(int value) {
        for (GenderType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return MALE;
    }
}
