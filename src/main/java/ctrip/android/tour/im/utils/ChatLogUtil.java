package ctrip.android.tour.im.utils;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.imlib.utils.CtripActionLogUtil;

/**
 * Trace codes of the tour chat screens.
 */
public class ChatLogUtil {

    public static void writeLog(String code, String desc) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("desc", desc);
        CtripActionLogUtil.logCode(code, params);
    }

    public static void groupChatCommonLogTrace(String code, String gid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        CtripActionLogUtil.logCode(code, params);
    }
}
