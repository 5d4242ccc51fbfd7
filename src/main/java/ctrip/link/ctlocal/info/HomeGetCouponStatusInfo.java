/*
 * Carries the answer to a coupon status lookup: a promotion id and two flags, each kept in a field
 * with its own getter and setter.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * 领取优惠券状态查询反回
 */
public class HomeGetCouponStatusInfo implements Serializable {

    /**
     * Stays 0, the long default, until setPromotionId runs.
     */
    long promotionId;
    boolean isAvailable = false;
    /**
     * Both flags start false, so a new object reads as neither available nor taken.
     */
    boolean isTaken = false;

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean isTaken() {
        return isTaken;
    }

    public void setIsTaken(boolean isTaken) {
        this.isTaken = isTaken;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }
}
