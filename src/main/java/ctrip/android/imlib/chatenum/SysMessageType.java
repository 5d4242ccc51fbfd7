package ctrip.android.imlib.chatenum;

public enum SysMessageType {
    SYS_DEFAULT(1000),
    SYS_MUC_INVITE(1001),
    SYS_MUC_QUIT(1002),
    SYS_MUC_KICK(1003),
    SYS_GROUP_INFO_CONFIG(1004),
    SYS_GROUP_MEMBER_MODIFY(1005),
    SYS_MUC_DIMISS(1006),
    SYS_OFFSITE_LOGIN(1008),
    SYS_TIME_DEFAULT(1009),
    SYS_MAM_READ(1021),
    SYS_MUC_READ(1022),
    SYS_VOIP(1023);

    private final int value;

    SysMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SysMessageType fromValue(int value) {
        for (SysMessageType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return SYS_DEFAULT;
    }
}
