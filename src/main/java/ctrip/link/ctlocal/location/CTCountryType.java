package ctrip.link.ctlocal.location;

/**
 * Whether a coordinate lies in China (Domestic, 1) or abroad (OVERSEA, 2); 0 when unknown.
 */
public enum CTCountryType {
    UNKNOWN(0), Domestic(1), OVERSEA(2);

    private final int value;

    CTCountryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
