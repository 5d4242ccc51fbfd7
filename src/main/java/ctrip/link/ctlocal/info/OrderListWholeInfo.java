package ctrip.link.ctlocal.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the order list and the number of pages.
 */
public class OrderListWholeInfo implements Serializable {
    private ArrayList<OrderListInfo> orderList = new ArrayList<>();
    private int totalPageNum;

    public ArrayList<OrderListInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<OrderListInfo> orderList) {
        this.orderList = orderList;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }
}
