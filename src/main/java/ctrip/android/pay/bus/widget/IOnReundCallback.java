/*
 * No-argument callback that showRefundWidget hands to the bus along with the refund info.
 */
package ctrip.android.pay.bus.widget;

public interface IOnReundCallback{

    void onRefundCallback();
}
