package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * One operation of an order, e.g. "Comment", with its page URL.
 */
public class TourOrderOperationInfo implements Serializable {
    private String OperationName = "";
    private String OperationUrl = "";

    public String getOperationName() {
        return OperationName;
    }

    public void setOperationName(String OperationName) {
        this.OperationName = OperationName;
    }

    public String getOperationUrl() {
        return OperationUrl;
    }

    public void setOperationUrl(String OperationUrl) {
        this.OperationUrl = OperationUrl;
    }
}
