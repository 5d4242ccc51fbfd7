/*
 * Hooks a payment flow reports to, with separate success, failure and cancel calls for third-party
 * payment and for the main payment. The main-payment failure hook returns a boolean to its caller.
 */
package ctrip.android.pay.bus.initpay;

import android.app.Activity;
import android.os.Bundle;

public interface ICtripPayCallBack {
    /**
     * The two constants name the reason codes that ctripPayCancel receives.
     */
    int CANCLE_LEAVE = 0;

    int CANCLE_ERROR = 1;


    /**
     * 第三方支付取消回调
     */
    void thirdPayCancel(Activity fragmentActivity, Bundle o);

    /**
     * 第三方支付成功回调
     */
    void thirdPaySuccess(Activity fragmentActivity, Bundle o);

    /**
     * 第三方支付失败回调
     */
    void thirdPayFail(Activity fragmentActivity, Bundle o);


    /**
     * 用户放弃支付
     *
     * @param reason 0 中断离开 1 异常离开
     */
    void ctripPayCancel(Activity fragmentActivity, int reason);

    /**
     * 支付成功
     */
    void ctripPaySuccess(Activity fragmentActivity, Bundle o);

    /**
     * 支付失败
     */
    boolean ctripPayFailed(Activity fragmentActivity, Bundle response, int errorCode, String error);
}
