/*
 * Contract for a prepared payment that CtripPayProxy gets from the bus and commits on an Activity,
 * possibly throwing CtripPayException.
 */
package ctrip.android.pay.bus.initpay;

import android.app.Activity;

import ctrip.android.pay.bus.component.CtripPayException;

public interface ICtripPay {


    /**
     * 用户确认并支付
     *
     * @param fragmentActivity
     */
    void commit(Activity fragmentActivity) throws CtripPayException;

}
