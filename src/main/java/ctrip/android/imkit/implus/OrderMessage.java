/*
 * Holds one order's display fields as strings, filled either through the setters or by parseJson
 * from a JSON object. parseJson reads each key with optString, so an absent key yields an empty
 * string rather than null. The date field is built rather than copied: it prefers useDate and
 * falls back to expireDate, and each value gets its own label prefix. orderType is the only field
 * with a default, and parseJson leaves it alone.
 */
package ctrip.android.imkit.implus;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderMessage {

    /**
     * parseJson never reads an order type from JSON, so a parsed message reports "1" unless
     * setOrderType is called afterwards.
     */
    private String orderType = "1";

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public String getOrderProductNum() {
        return orderProductNum;
    }

    public void setOrderProductNum(String orderProductNum) {
        this.orderProductNum = orderProductNum;
    }

    public String getOrderProductImgUrl() {
        return orderProductImgUrl;
    }

    public void setOrderProductImgUrl(String orderProductImgUrl) {
        this.orderProductImgUrl = orderProductImgUrl;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderBizTypeCN() {
        return orderBizTypeCN;
    }

    public void setOrderBizTypeCN(String orderBizTypeCN) {
        this.orderBizTypeCN = orderBizTypeCN;
    }

    public String getOrderJumpUrl() {
        return orderJumpUrl;
    }

    public void setOrderJumpUrl(String orderJumpUrl) {
        this.orderJumpUrl = orderJumpUrl;
    }

    /**
     * On a bare new instance these fields start null; parseJson gives each of them a string value.
     */
    private String orderID;
    private String orderTitle;
    private String orderCurrency;
    private String orderPrice;
    private String orderDate;
    private String orderDescription;
    private String orderProductNum;
    private String orderProductImgUrl;
    private String orderStatus;
    private String orderBizTypeCN;

    private String orderJumpUrl;


    /**
     * Returns null for null input. Otherwise it copies the fields key by key; for example,
     * {"orderId":"A1","price":"99"} gives orderID "A1", orderPrice "99", empty strings elsewhere
     * and orderType "1".
     */
    public static OrderMessage parseJson(JSONObject jsonObject) {
        if(jsonObject == null){
            return null;
        }
        OrderMessage orderMessage = new OrderMessage();
        orderMessage.orderID = jsonObject.optString("orderId");
        orderMessage.orderTitle = jsonObject.optString("title");
        orderMessage.orderCurrency = jsonObject.optString("currency");
        orderMessage.orderPrice = jsonObject.optString("price");
        String useDate = jsonObject.optString("useDate");
        // useDate wins when present, and the result is the use-date label, a space, then the
        // value.
        orderMessage.orderDate = TextUtils.isEmpty(useDate) ? "" : "使用日期 " + useDate;
        // An empty date here means useDate was absent or empty, so expireDate is tried with its
        // own label. If both are empty, orderDate stays "".
        if(TextUtils.isEmpty(orderMessage.orderDate)){
            String expireDate = jsonObject.optString("expireDate");
            orderMessage.orderDate = TextUtils.isEmpty(expireDate) ? "" : "过期日期 " + expireDate;
        }
        orderMessage.orderDescription = jsonObject.optString("discription");
        orderMessage.orderProductNum = jsonObject.optString("productNum");
        orderMessage.orderProductImgUrl = jsonObject.optString("productUrl");
        orderMessage.orderStatus = jsonObject.optString("status");
        orderMessage.orderBizTypeCN = jsonObject.optString("bizTypeCN");
        orderMessage.orderJumpUrl = jsonObject.optString("jumpUrl");
        return orderMessage;
    }
}
