/*
 * Holds an order JSON body. title starts at a fixed default and can still be reassigned.
 */
package ctrip.android.imkit.viewmodel.events;

import org.json.JSONObject;

public class OrderMessageSendEvent {
    public String title = "订单消息";

    public JSONObject orderBody;

    public OrderMessageSendEvent(JSONObject body){
        this.orderBody = body;
    }
}
