/*
 * Wraps one string from a lookup, read and written through a getter and setter.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * 首页获取领取优惠券地址
 */

public class HomeGetCouponUrlInfo implements Serializable{

    /**
     * Starts empty rather than null, so reads before any set return "".
     */
    String configValue = ""; //查询到的url

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
