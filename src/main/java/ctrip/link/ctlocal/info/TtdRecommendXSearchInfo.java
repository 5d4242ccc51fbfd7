/*
 * Holds a recommendation result: a channel string, a shopping id and a list of selectable
 * resources, each behind a getter and setter.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ttd 领取优惠券首资源推荐逻辑返回
 */
public class TtdRecommendXSearchInfo implements Serializable {
    /**
     * Both strings start empty rather than null, so getters called before the setters return "".
     */
    private String channel = "";
    private String shoppingId = "";
    /**
     * Starts as an empty list. getCanSelectedResources returns this same list, so callers'
     * additions land here, and the setter swaps in whatever reference it is given, null included.
     */
    private ArrayList<TtdResourceInfo> canSelectedResources = new ArrayList<TtdResourceInfo>();

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getShoppingId() {
        return shoppingId;
    }

    public void setShoppingId(String shoppingId) {
        this.shoppingId = shoppingId;
    }

    public ArrayList<TtdResourceInfo> getCanSelectedResources() {
        return canSelectedResources;
    }

    public void setCanSelectedResources(ArrayList<TtdResourceInfo> canSelectedResources) {
        this.canSelectedResources = canSelectedResources;
    }
}
