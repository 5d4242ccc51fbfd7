// Stand-in for the Alipay payment SDK's PayTask: billing is not available, every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers "not paid" (resultStatus 6001, cancelled by the user) for every order. Only a test
 * may set another answer, with {@link #setResultForTest(String)}.
 */
public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={支付未完成};result={}";

    private static String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String r = testResult;
        return r != null ? r : UNPAID;
    }

    /** For tests only: the answer of the following pay calls (null restores unpaid). */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
