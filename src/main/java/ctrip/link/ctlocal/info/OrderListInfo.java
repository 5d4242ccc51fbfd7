package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * One order of the order list; showComment and commentUrl are filled from the order operations.
 */
public class OrderListInfo implements Serializable {
    private String OrderID = "";
    private String Pkg = "";
    private String PkgName = "";
    private String Amount = "";
    private String AmountReceivable = "";
    private String OrderStatus = "";
    private int ProcessStatus;
    private String TakeoffDate = "";
    private int DestCity;
    private boolean showComment;
    private String commentUrl = "";

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String OrderID) {
        this.OrderID = OrderID;
    }

    public String getPkg() {
        return Pkg;
    }

    public void setPkg(String Pkg) {
        this.Pkg = Pkg;
    }

    public String getPkgName() {
        return PkgName;
    }

    public void setPkgName(String PkgName) {
        this.PkgName = PkgName;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getAmountReceivable() {
        return AmountReceivable;
    }

    public void setAmountReceivable(String AmountReceivable) {
        this.AmountReceivable = AmountReceivable;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String OrderStatus) {
        this.OrderStatus = OrderStatus;
    }

    public int getProcessStatus() {
        return ProcessStatus;
    }

    public void setProcessStatus(int ProcessStatus) {
        this.ProcessStatus = ProcessStatus;
    }

    public String getTakeoffDate() {
        return TakeoffDate;
    }

    public void setTakeoffDate(String TakeoffDate) {
        this.TakeoffDate = TakeoffDate;
    }

    public int getDestCity() {
        return DestCity;
    }

    public void setDestCity(int DestCity) {
        this.DestCity = DestCity;
    }

    public boolean isShowComment() {
        return showComment;
    }

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }
}
