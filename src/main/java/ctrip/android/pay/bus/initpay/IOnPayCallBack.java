/*
 * Result callback taken by initFastPay: gets the Activity and a result string, returns a boolean.
 */
package ctrip.android.pay.bus.initpay;

import android.app.Activity;

public interface IOnPayCallBack {

    boolean onResult(Activity activity, String result);
}
