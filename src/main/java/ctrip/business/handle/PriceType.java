package ctrip.business.handle;

import java.io.Serializable;

/**
 * An amount of money in cents (the server's price unit); -1 means "not given".
 */
public class PriceType implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public long priceValue;

    public PriceType() {
        this(0);
    }

    public PriceType(long priceValue) {
        this.priceValue = priceValue;
    }

    public long getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(long priceValue) {
        this.priceValue = priceValue;
    }

    /** The amount in yuan with two decimals, e.g. 1250 gives "12.50". */
    public String getPriceValueForDisplay() {
        long abs = Math.abs(priceValue);
        return (priceValue < 0 ? "-" : "") + (abs / 100) + "." + String.format("%02d", abs % 100);
    }

    @Override
    public String toString() {
        return getPriceValueForDisplay();
    }
}
