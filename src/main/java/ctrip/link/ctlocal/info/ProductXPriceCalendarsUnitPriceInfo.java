/*
 * Holds the price figures for one calendar entry as fields with plain getters and setters. No
 * conversion happens between them.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;

public class ProductXPriceCalendarsUnitPriceInfo implements Serializable {

    /**
     * Starts at -2 while every other figure starts at 0, so an unset price is easy to spot.
     */
    private double Price = -2;
    /**
     * Only Price and Original are doubles; the rest are ints, so fractional amounts fit only in
     * those two fields.
     */
    private int ChildPrice;
    private int Save;
    /**
     * Original is a separate field from OriginalPrice. The two are never synced.
     */
    private double Original;
    private int Rate;
    private int TradePrice;
    private int ChildTradePrice;
    private int AdultCostPrice;
    private int ChildCostPrice;
    private int OriginalPrice;
    /**
     * The two RMB figures are stored alongside AdultCostPrice and ChildCostPrice, with no relation
     * kept between them.
     */
    private int RMBAdultCostPrice;
    private int RMBChildCostPrice;

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getChildPrice() {
        return ChildPrice;
    }

    public void setChildPrice(int childPrice) {
        ChildPrice = childPrice;
    }

    public int getSave() {
        return Save;
    }

    public void setSave(int save) {
        Save = save;
    }

    public double getOriginal() {
        return Original;
    }

    public void setOriginal(double original) {
        Original = original;
    }

    public int getRate() {
        return Rate;
    }

    public void setRate(int rate) {
        Rate = rate;
    }

    public int getTradePrice() {
        return TradePrice;
    }

    public void setTradePrice(int tradePrice) {
        TradePrice = tradePrice;
    }

    public int getChildTradePrice() {
        return ChildTradePrice;
    }

    public void setChildTradePrice(int childTradePrice) {
        ChildTradePrice = childTradePrice;
    }

    public int getAdultCostPrice() {
        return AdultCostPrice;
    }

    public void setAdultCostPrice(int adultCostPrice) {
        AdultCostPrice = adultCostPrice;
    }

    public int getChildCostPrice() {
        return ChildCostPrice;
    }

    public void setChildCostPrice(int childCostPrice) {
        ChildCostPrice = childCostPrice;
    }

    public int getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        OriginalPrice = originalPrice;
    }

    public int getRMBAdultCostPrice() {
        return RMBAdultCostPrice;
    }

    /**
     * Uses "this." because the parameter has exactly the field's name.
     */
    public void setRMBAdultCostPrice(int RMBAdultCostPrice) {
        this.RMBAdultCostPrice = RMBAdultCostPrice;
    }

    public int getRMBChildCostPrice() {
        return RMBChildCostPrice;
    }

    public void setRMBChildCostPrice(int RMBChildCostPrice) {
        this.RMBChildCostPrice = RMBChildCostPrice;
    }
}
