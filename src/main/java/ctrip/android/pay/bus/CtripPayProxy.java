/*
 * Wraps a payment object obtained through Bus.callData. Each static factory sends its arguments
 * under a payment route, converts the reply to ICtripPay with ProxyUtil.transObjectToT and wraps
 * it. commit later forwards the Activity to that object.
 */
package ctrip.android.pay.bus;

import android.app.Activity;
import android.os.Bundle;

import ctrip.android.pay.bus.component.CtripPayException;
import ctrip.android.pay.bus.initpay.ICtripPay;
import ctrip.android.pay.bus.initpay.ICtripPayCallBack;
import ctrip.android.pay.bus.initpay.IOnPayCallBack;
import ctrip.base.core.bus.Bus;

public class CtripPayProxy {
    private ICtripPay iCtripPay;

    private CtripPayProxy(ICtripPay ctripPay) {
        iCtripPay = ctripPay;
    }

    /**
     * 初始化支付业务
     */
    public static CtripPayProxy initPay(Bundle bundle, ICtripPayCallBack callback) {
        Object o = Bus.callData(null, "payment/initCtripPay", bundle, callback);
        ICtripPay ctripPay = ProxyUtil.transObjectToT(o, ICtripPay.class);
        return new CtripPayProxy(ctripPay);
    }

    /**
     * Same flow as initPay, under the payment/initFastPay route with the info string, both codes
     * and the result callback.
     */
    public static CtripPayProxy initFastPay(String info, int operateCode, int caller, IOnPayCallBack callback) throws CtripPayException {
        Object o = Bus.callData(null, "payment/initFastPay", info, operateCode, caller, callback);
        ICtripPay ctripPay = ProxyUtil.transObjectToT(o, ICtripPay.class);
        return new CtripPayProxy(ctripPay);
    }

    public void commit(Activity activity) throws CtripPayException {
        // When no payment object was obtained, commit does nothing and the caller gets no signal.
        if (iCtripPay != null) {
            iCtripPay.commit(activity);
        }
    }
}
