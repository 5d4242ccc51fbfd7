// Stand-in for the Alipay payment SDK's PayTask: billing is not available, every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers "not paid" (resultStatus 6001, cancelled by the user) for every order. Nothing here
 * sets another answer; a test that needs one overrides pay in a subclass of its own.
 */
public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={支付未完成};result={}";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return UNPAID;
    }
}
