package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * A resource that can be chosen in the recommend-X search (canSelectedResources[]).
 */
public class TtdResourceInfo implements Serializable {
    private String token = "";
    private int count;
    private String useDate = "";
    private String useEndDate = "";
    private int detailResourceType;
    private String resourceName = "";
    private String price = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public int getDetailResourceType() {
        return detailResourceType;
    }

    public void setDetailResourceType(int detailResourceType) {
        this.detailResourceType = detailResourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
