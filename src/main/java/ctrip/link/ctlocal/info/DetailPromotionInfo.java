package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * One coupon/promotion of a product (productPromotions[0].promotions[]).
 */
public class DetailPromotionInfo implements Serializable {
    private String displayName = "";
    private String description = "";
    private String startTime = "";
    private String endTime = "";

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
