/*
 * Static pass-throughs to the payment module over Bus.callData, each keyed by a payment/ route:
 * showing a refund widget, looking up a card resource id, and sending a pipe request for H5 pay
 * data.
 */
package ctrip.android.pay.bus;

import android.content.Context;

import ctrip.android.pay.bus.widget.IOnReundCallback;
import ctrip.base.core.bus.Bus;
import ctrip.sender.SenderResultModel;
import ctrip.sender.models.H5PipeCachebean;

/**
 * 支付公用服务代理
 */
public class PayPublicProxy {

    public static void showRefundWidget(Context context, String refundInfo, IOnReundCallback callback) {
        Bus.callData(context, "payment/showRefund", refundInfo, callback);
    }

    public static int getCardResId(String cardType) {
        Object obj = Bus.callData(null, "payment/getCardResId", cardType);
        // The reply is converted to Integer and unboxed to the int return value.
        return ProxyUtil.transObjectToT(obj, Integer.class);
    }

    public static SenderResultModel sendGetH5PayServiceMap(H5PipeCachebean cachebean, String serviceCode, int pipeType, String requestHead, String requestBody) {
        Object obj = Bus.callData(null, "payment/sendSOTPPipeRequest", cachebean, serviceCode, pipeType, requestHead, requestBody);
        return ProxyUtil.transObjectToT(obj, SenderResultModel.class);
    }
}
