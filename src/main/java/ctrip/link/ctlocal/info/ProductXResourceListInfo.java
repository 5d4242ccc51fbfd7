package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * One package (X resource) of a product (XItems[]).
 */
public class ProductXResourceListInfo implements Serializable {
    private long ResourceId;
    private String ResourceName = "";
    private int State;

    public long getResourceId() {
        return ResourceId;
    }

    public void setResourceId(long ResourceId) {
        this.ResourceId = ResourceId;
    }

    public String getResourceName() {
        return ResourceName;
    }

    public void setResourceName(String ResourceName) {
        this.ResourceName = ResourceName;
    }

    public int getState() {
        return State;
    }

    public void setState(int State) {
        this.State = State;
    }
}
