package ctrip.business.util;

import ctrip.foundation.util.LogUtil;

/**
 * Test builds only: logs when a request token starts being waited for and whether its wait timed out.
 */
public class LoginTraceInfoWriter {
    private static final LoginTraceInfoWriter instance = new LoginTraceInfoWriter();

    public static LoginTraceInfoWriter getInstence() {
        return instance;
    }

    public void writeLoginTrace(String token) {
        LogUtil.d("LoginTrace", "wait " + token + " at " + System.currentTimeMillis());
    }

    public void writeLoginTrace(boolean timeout, String token) {
        LogUtil.d("LoginTrace", (timeout ? "timeout " : "done ") + token + " at " + System.currentTimeMillis());
    }
}
