package ctrip.link.ctlocal.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Operations offered for one order (TourOrderManageList[]).
 */
public class TourOrderManageInfo implements Serializable {
    private String OrderID = "";
    private ArrayList<TourOrderOperationInfo> TourOrderOperationList = new ArrayList<>();

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String OrderID) {
        this.OrderID = OrderID;
    }

    public ArrayList<TourOrderOperationInfo> getTourOrderOperationList() {
        return TourOrderOperationList;
    }

    public void setTourOrderOperationList(ArrayList<TourOrderOperationInfo> TourOrderOperationList) {
        this.TourOrderOperationList = TourOrderOperationList;
    }
}
