package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * Lowest price of one day when no package is chosen (minPriceDetailList[]).
 */
public class NotSelectCalendarInfo implements Serializable {
    private String date = "";
    private double minPrice;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }
}
