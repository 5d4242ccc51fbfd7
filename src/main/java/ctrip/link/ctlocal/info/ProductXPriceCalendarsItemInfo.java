/*
 * Describes one dated entry of a price calendar: a use date, stock and order count limits, and a
 * nested unit price object, each behind a getter and setter.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;

public class ProductXPriceCalendarsItemInfo implements Serializable {


    /**
     * UseDate and date6 are separate strings. Setting one never updates the other.
     */
    private String UseDate = "";
    /**
     * The three counts default to 0, and nothing checks that MinCount stays at or below MaxCount.
     */
    private int InventoryCount;
    private int MinCount;
    private int MaxCount;
    /**
     * Built eagerly, so getUnitPrice never returns null unless null is passed to setUnitPrice.
     * Unlike its siblings, this field is package-private rather than private.
     */
    ProductXPriceCalendarsUnitPriceInfo UnitPrice = new ProductXPriceCalendarsUnitPriceInfo();
    private String date6 = "";

    public String getDate6() {
        return date6;
    }

    public void setDate6(String date6) {
        this.date6 = date6;
    }

    public String getUseDate() {
        return UseDate;
    }

    public void setUseDate(String useDate) {
        UseDate = useDate;
    }

    public int getInventoryCount() {
        return InventoryCount;
    }

    public void setInventoryCount(int inventoryCount) {
        InventoryCount = inventoryCount;
    }

    public int getMinCount() {
        return MinCount;
    }

    public void setMinCount(int minCount) {
        MinCount = minCount;
    }

    public int getMaxCount() {
        return MaxCount;
    }

    public void setMaxCount(int maxCount) {
        MaxCount = maxCount;
    }

    public ProductXPriceCalendarsUnitPriceInfo getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(ProductXPriceCalendarsUnitPriceInfo unitPrice) {
        UnitPrice = unitPrice;
    }
}
