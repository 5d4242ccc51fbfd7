package ctrip.business.comm;

import java.util.Map;

import ctrip.base.logical.util.CtripActionLogUtil;

/** Metrics of the transport layer, handed to the app's action log. */
public class CommLogUtil {

    public static void logMetrics(String name, Number value, Map<String, String> params) {
        CtripActionLogUtil.logMetrics(name, value == null ? 0d : value.doubleValue(), params);
    }
}
