/*
 * Writes VoIP trace and metric events through the action log, adding the last SIP user id, a
 * remapped network class and a random 12-character id, and echoes each event to the debug log in
 * the test environment. Further helpers log BU-tagged metrics, check whether the top activity is a
 * VoIP screen, and write debug or error lines under one tag.
 */
package ctrip.android.call.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.call.util.ConnectivityUtil;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CtripCallLogManager {

    /**
     * True when the event code starts with any of the five listed prefixes.
     */
    private static boolean isBizCodeNessesary(String eventCode) {
        return eventCode.startsWith("o_voip_tryvoipcall")
                || eventCode.startsWith("o_voip_voipcall")
                || eventCode.startsWith("o_voip_voipfailedcall")
                || eventCode.startsWith("o_voip_nativecallinland")
                || eventCode.startsWith("o_voip_nativecalloverseas");
    }

    public static void voipLogTrace(String eventCode, String eventValue) {
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }

        // The context fields are gathered inside one try, so a failure drops the remaining fields
        // but the event is still logged.
        StringBuffer log = new StringBuffer();
        try {
            String sipId = VoIPSipManager.getLastSipUserId();
            log.append("sipId:").append(sipId);

            String pageId = VoIPSipManager.getLastSipUserId();
            log.append("|pageId:").append(pageId);

            // map network class 0 to -1 and 5 to 0 for logging
            int type = ConnectivityUtil.getNetworkClassByType(CtripBaseApplication.getInstance().getApplicationContext());
            if (type == 0) {
                type = -1;
            } else if (type == 5) {
                type = 0;
            }
            log.append("|networkType:").append(type);

            log.append("|random:").append(generateRandomUID());
        } catch (Exception e) {
        }

        // eventValue is appended directly after the random id with no separator, so callers must
        // supply their own leading '|'.
        if (!TextUtils.isEmpty(eventValue)) {
            log.append(eventValue);
        }

        CtripActionLogUtil.logTrace(eventCode, log.toString());
        if (CtripConfig.isTestEnv()) {
            LogUtil.d(eventCode + "/" + log.toString());
        }
    }

    public static void voipLogTrace(String eventCode, double metricsValue, Map<String, String> tags) {
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }
        // A map the caller passes in is changed in place: sipId, networkType and random overwrite
        // any existing keys.
        if (tags == null) {
            tags = new HashMap<String, String>();
        }
        try {
            String sipId = VoIPSipManager.getLastSipUserId();
            tags.put("sipId", sipId);

            // map network class 0 to -1 and 5 to 0 for logging
            int type = ConnectivityUtil.getNetworkClassByType(CtripBaseApplication.getInstance().getApplicationContext());
            if (type == 0) {
                type = -1;
            } else if (type == 5) {
                type = 0;
            }
            tags.put("networkType", "" + type);

            tags.put("random", generateRandomUID());
        } catch (Exception e) {
        }

        CtripActionLogUtil.logMetrics(eventCode, metricsValue, tags);
        if (CtripConfig.isTestEnv()) {
            LogUtil.d(eventCode + "/" + JSON.toJSONString(tags));
        }
    }

    public static void logMetrics(String name) {
        HashMap<String, String> tags = new HashMap<>();
        // The metric value is always 0.0; only the BU tag varies.
        tags.put("BU", CallManager.BU_TYPE);
        CtripActionLogUtil.logMetrics(name, 0.0, tags);
    }

    public static void logMetricsForHungUP(String name, int duration) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("BU", CallManager.BU_TYPE);
        // The duration goes in as a decimal string tag, while the metric value stays 0.0.
        tags.put("duraion", "" + duration);
        CtripActionLogUtil.logMetrics(name, 0.0, tags);
    }

    /**
     * Random 12-character id attached to log entries.
     */
    private static String generateRandomUID() {
        // Each of the 12 characters is drawn from the 72-entry table. Digits appear in it twice,
        // so each digit has a 2/72 chance and each letter 1/72.
        char[] randBuffer = new char[12];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[generator.nextInt(numbersAndLetters.length)];
        }
        return new String(randBuffer);
    }

    /**
     * Static initialisation runs before any call, so these fields are ready even though they are
     * declared after the method.
     */
    private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" +
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    private static Random generator = new Random();

    /**
     * Matches by substring on the top task's class name. Any exception, such as an empty task
     * list, returns false.
     */
    public static boolean isVoipActivityTop() {
        try {
            ActivityManager am = (ActivityManager) CtripBaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
            ComponentName cn = rti.topActivity;
            return cn.getClassName().contains("VoipActivity");
        } catch (Exception e) {
        }

        return false;
    }

    public static void logP2PCall(String monitorName, HashMap<String, String> extentInfo) {
        CtripActionLogUtil.logMetrics(monitorName, 0.0, extentInfo);
    }

    public static void d(String msg) {
        // Every VoIP debug and error line shares the "VOIP_LOG" tag.
        LogUtil.d("VOIP_LOG", msg);
    }

    public static void e(String msg, Throwable exception) {
        LogUtil.e("VOIP_LOG", msg, exception);
    }
}
