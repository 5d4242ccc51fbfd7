package ctrip.android.pay;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.bus.CtripPayProxy;
import ctrip.android.pay.bus.initpay.ICtripPayCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Payment through the payment bus: billing is not rebuilt, so every payment ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Test
    public void paymentAnswersUnpaid() throws Exception {
        final List<String> results = new ArrayList<>();
        Activity activity = Robolectric.setupActivity(Activity.class);
        CtripPayProxy.initPay(new Bundle(), new ICtripPayCallBack() {
            public void thirdPayCancel(Activity a, Bundle o) { results.add("thirdCancel"); }
            public void thirdPaySuccess(Activity a, Bundle o) { results.add("thirdSuccess"); }
            public void thirdPayFail(Activity a, Bundle o) { results.add("thirdFail"); }
            public void ctripPayCancel(Activity a, int reason) { results.add("cancel"); }
            public void ctripPaySuccess(Activity a, Bundle o) { results.add("success"); }
            public boolean ctripPayFailed(Activity a, Bundle response, int errorCode, String error) {
                results.add("failed " + errorCode);
                return true;
            }
        }).commit(activity);
        assertEquals("[failed -1]", results.toString());

        CtripPayProxy.initFastPay("{\"orderId\":1}", 1, 2, (a, result) -> results.add(result)).commit(activity);
        assertEquals(2, results.size());
        assertTrue(results.get(1), results.get(1).contains("\"resultStatus\":\"6001\""));
    }
}
