/*
 * Decides whether a dialed number goes through the direct VoIP channel. The decision uses an A/B
 * experiment and the number and permission checks in CallBusinessHelper. It also lists which
 * business codes the direct channel accepts. getABTestNumber and getABTestVersion both read the
 * same experiment, so they give their B results together.
 */
package ctrip.android.call.business;

import android.content.Context;
import android.text.TextUtils;

import ctrip.base.abtest.CtripABTestingManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumbers {
    public static final String CUSTOMER_SPECAIL_BIZ_NAME = "CUSTOMER_SPECIAL";
    public static final String DEFAULT_BIZ_CODE = "00";
    public static final String DEFAULT_CHANNEL = "000";

    /**
     * Codes that isBizCodeEnabled accepts; it is filled once in the static block and never changed
     * by this class.
     */
    private static List<String> listStraightBizCode = new ArrayList<>(32);

    static {
        listStraightBizCode.add("81");
        listStraightBizCode.add("10");
        listStraightBizCode.add("20");
        listStraightBizCode.add("30");
        listStraightBizCode.add("40");
        listStraightBizCode.add("50");
        listStraightBizCode.add("70");
        listStraightBizCode.add("80");
        listStraightBizCode.add("90");
        listStraightBizCode.add("41");
        listStraightBizCode.add("42");
        listStraightBizCode.add("43");
        listStraightBizCode.add("44");
        listStraightBizCode.add("45");
        listStraightBizCode.add("51");
        listStraightBizCode.add("52");
        listStraightBizCode.add("53");
        listStraightBizCode.add("54");

        listStraightBizCode.add("82");
        listStraightBizCode.add("83");
        listStraightBizCode.add("84");
    }

    public static final String TEST_CTRIP_NO = "02100000000";
    public static final String HK_CTRIP_NO = "30000000";
    public static final String OVERSEA_CTRIP_NO = "+860000000000";
    public static final String ANDROID_CHANNEL_NO = "4000000000";

    /**
     * Compares the number with the resolved service number, which may trigger the file lookup in
     * getCallNumber.
     */
    public static boolean isCtripServiceNumber(Context context, String number) {
        return TextUtils.isEmpty(number) || number.equals(CallBusinessHelper.getCallNumber(context)); //空标识支持用户直接触发
    }

    public static boolean isStraightChannel(Context context, String number) {

        // Version "B" returns true without checking the number or the list. Otherwise the number
        // must be empty or the service number, and the channel must pass the list check.
        return "B".equalsIgnoreCase(getABTestVersion()) || (isCtripServiceNumber(context, number) && CallBusinessHelper.isChannelPermitted(context));
    }

    public static boolean isChannelEnabled(Context context, String number) {
        return isStraightChannel(context, number);
    }

    public static boolean isBizCodeEnabled(String bizCode) {
        // An empty or null code is never enabled; other codes must appear exactly in the list, so
        // "8" or "081" fail.
        return TextUtils.isEmpty(bizCode) ? false : listStraightBizCode.contains(bizCode);
    }

    /**
     * Returns null when the experiment is missing, inactive or not version "B". Returns "" when it
     * is B but lacks a readable "CTIPhoneNo" attribute, and the caller then falls back to its
     * other lookups.
     */
    public static String getABTestNumber() {
        String ctiNumber = null;
        CtripABTestingManager.CtripABTestResultModel ab = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("160505_oth_pnoa", null);
        if (ab != null && ab.state) {
            if ("B".equals(ab.expVersion)) {
                try {
                    ctiNumber = ab.attrs.getString("CTIPhoneNo");
                } catch (Exception e) {
                }
                ctiNumber = (ctiNumber == null) ? "" : ctiNumber;
            }
        }
        return ctiNumber;
    }

    /**
     * "B" only for an active experiment whose version is exactly "B"; this comparison, unlike
     * isMemberABTestB, is case-sensitive.
     */
    public static String getABTestVersion() {
        String versionCode = "A";
        CtripABTestingManager.CtripABTestResultModel ab = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("160505_oth_pnoa", null);
        if (ab != null && ab.state) {
            if ("B".equals(ab.expVersion)) {
                versionCode = "B";
            }
        }
        return versionCode;
    }
}
