package ctrip.base.logical.component.controler;

/** Told when the user's order info was fetched (succ) or failed. */
public interface OrderInfoChangeListener {
    void getOrderInfo(boolean succ);
}
