/*
 * Holds an OrderMessage plus the isSelf flag the caller supplies, both assigned by the
 * constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imkit.implus.OrderMessage;

public class OrderMessageClickEvent {
    public OrderMessage orderDetail;
    public boolean isSelf;

    public OrderMessageClickEvent(OrderMessage orderDetail, boolean isSelf) {
        this.orderDetail = orderDetail;
        this.isSelf = isSelf;
    }
}
