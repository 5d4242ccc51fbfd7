/*
 * Reads telephony state from the application's TelephonyManager and PackageManager, masks user IDs
 * for display, and creates random UUIDs. The public static helpers are independent of each other
 * and hold no state. The private instance methods join a phone number with DTMF digits and check
 * the SIM operator.
 */
package ctrip.android.call.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import ctrip.base.logical.component.CtripBaseApplication;

import java.util.UUID;

public class OperatorUtil {

    /**
     * 运营商电话拼接
     */
    private String jointPSTNPhoneNumber(String phoneNumber, String dtmf) {
        if (needAdditionalComma()) {
            // 额外的逗号目前不拼接
        }
        // For example, "12345" and "678" give "12345,678"; the operator check above does not
        // change the result.
        return phoneNumber + "," + dtmf;
    }

    /**
     * 判断是否需要前后拼接逗号，这里使用了电信的通用号码
     */
    private boolean needAdditionalComma() {
        return isChinaTelecom();
    }

    private boolean isChinaTelecom() {
        boolean isTelecom = false;
        try {
            CtripBaseApplication application = CtripBaseApplication.getInstance();
            TelephonyManager tm = (TelephonyManager) application
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The operator is read only when a SIM is present; any exception, such as a null
            // operator string, leaves the result false.
            int simStatus=tm.getSimState();
            if(simStatus!=TelephonyManager.SIM_STATE_ABSENT) {
                String simNumber = tm.getSimOperator();
                // getSimOperator returns the MCC plus MNC, which is compared with two fixed codes.
                if (simNumber.equals("46003") || simNumber.equals("46005")) {
                    isTelecom = true;
                }
            }
        } catch (Exception e) {
            isTelecom = false;
        }
        return isTelecom;
    }


    /**
     * This is true only for SIM_STATE_ABSENT; unknown, locked or not-ready states count as having
     * a SIM.
     */
    public static boolean isNoHaveSIM() {
        CtripBaseApplication application = CtripBaseApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) application
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * This checks the device feature, not whether a SIM is inserted.
     */
    public static boolean isTelSupported() {
        CtripBaseApplication application = CtripBaseApplication.getInstance();
        return application.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Masks the middle of an ID and keeps its length. Null, empty or one-character input is
     * returned as is, and "ab" becomes "a*". For "abcdefghi": pos=3 keeps "abc", four stars
     * follow, and "hi" ends it, giving "abc****hi".
     */
    public static String encryptUID(String uid) {
        if (TextUtils.isEmpty(uid) || uid.length() == 1) {
            return uid;
        }
        if (uid.length() == 2) {
            uid = String.valueOf(uid.charAt(0)) + "*";
        } else {
            int pos = uid.length() / 3;
            StringBuilder sb = new StringBuilder();
            sb.append(uid.subSequence(0, pos));
            // The min caps the stars at the characters left; for "abc", pos=1 and len=2 give "a**"
            // with nothing appended.
            int len = Math.min(pos + 1, uid.length() - pos);
            for (int i = 0; i < len; i++) {
                sb.append('*');
            }
            pos += len;
            if (pos == uid.length()) {
                uid = sb.toString();
            } else {
                sb.append(uid.subSequence(pos, uid.length()));
                uid = sb.toString();
            }
        }
        return uid;
    }
    /**
     * Each call returns a new random (version 4) UUID string.
     */
    public static String getUUID(){
        return UUID.randomUUID().toString();
    }
}
