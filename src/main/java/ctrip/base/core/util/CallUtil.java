package ctrip.base.core.util;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.base.core.bus.Bus;

/** Starts a customer-service call through the call module. */
public class CallUtil {
    public static void makeCall(CtripBaseActivityV2 activity, String number, String businessCode, String pageId) {
        if (activity == null) {
            return;
        }
        Bus.callData(activity, "call/goCall", activity, number, businessCode, pageId);
    }
}
