/*
 * Maps a two-digit business code to the dial prompt title shown before a call is placed. A static
 * table is filled once when the class loads. getBizTitle looks the code up in that table and falls
 * back to the general customer service title when the code is empty or unknown. The public
 * constants hold the same title texts, so callers can compare against them or reuse them.
 */
package ctrip.android.call.business;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BizTips {

    /**
     * "00" has no entry in bizMap, so getBizTitle("00") returns CTRIP_CUSTOMER_SERVICE.
     */
    public static final String CUSTOMER_SPECIAL_CODE = "00";
    public static final String CALL_HOTEL = "拨打酒店预订电话";
    public static final String CALL_INLAND_FLIGHT = "拨打国内机票预定电话";
    public static final String CALL_INTL_FLIGHT = "拨打国际机票预定电话";
    public static final String CALL_VACATION = "拨打旅游度假预订电话";
    public static final String CALL_CAR = "拨打用车服务咨询电话";
    public static final String CALL_GIFT_CARD = "拨打礼品卡购买电话";
    public static final String CALL_CUSTOMER_SERVICE = "拨打其他服务咨询电话";
    public static final String CALL_ORDER = "拨打订单相关咨询电话";
    public static final String CALL_VACATION_FLIGHT_HOTEL = "拨打自由行套餐咨询电话";
    public static final String CALL_VACATION_PACKAGE_TOUR = "拨打跟团游及半自助服务咨询电话";
    public static final String CALL_VACATION_STUDYTOUR = "拨打游学预定电话";
    public static final String CALL_VACATION_TICKET = "拨打门票及当地玩乐咨询电话";
    public static final String CALL_VACATION_CRUISE = "拨打邮轮预定电话";
    public static final String CALL_CAR_INLAND_SPECIALCAR = "拨打国内专车咨询电话";
    public static final String CALL_CAR_INLAND_SELFDRIVING = "拨打国内自驾咨询电话";
    public static final String CALL_CAR_OVERSEASSELFDRIVING = "拨打海外自驾咨询电话";
    public static final String CALL_CAR_OVERSEAS_SPECIALCAR = "拨打海外专车咨询电话";
    public static final String CUSTOMER_SERVICE_MEMBER = "拨打密码重置、会员级别、积分奖品咨询电话";
    public static final String CUSTOMER_SERVICE_COMPLAINT = "拨打投诉和建议电话";
    public static final String CUSTOMER_SERVICE_PROMOTION = "拨打促销活动咨询电话";
    public static final String CUSTOMER_SERVICE_TRAINORBUS = "拨打高铁咨询电话";
    /**
     * Default title, returned for null, empty or unmapped codes.
     */
    public static final String CTRIP_CUSTOMER_SERVICE = "拨打示例旅行客服电话";

    // Business code -> dial prompt title
    private static Map<String, String> bizMap = new HashMap<>(32);

    static {
        // The values are string literals equal to the constants above, not references to them, so
        // editing a constant does not change what getBizTitle returns; keep both in step.
        bizMap.put("10", "拨打酒店预订电话");
        bizMap.put("20", "拨打国内机票预定电话");
        bizMap.put("30", "拨打国际机票预定电话");
        bizMap.put("40", "拨打旅游度假预订电话");
        bizMap.put("50", "拨打用车服务咨询电话");
        bizMap.put("70", "拨打礼品卡购买电话");
        bizMap.put("80", "拨打其他服务咨询电话");
        // Codes 90-95 and the groups below (11-13, 21-25, 01-04 and 31-34) all share the
        // order-related title, so many codes resolve to the same text.
        bizMap.put("90", "拨打订单相关咨询电话");
        bizMap.put("91", "拨打订单相关咨询电话");
        bizMap.put("92", "拨打订单相关咨询电话");
        bizMap.put("93", "拨打订单相关咨询电话");
        bizMap.put("94", "拨打订单相关咨询电话");
        bizMap.put("95", "拨打订单相关咨询电话");

        bizMap.put("11", "拨打订单相关咨询电话");
        bizMap.put("12", "拨打订单相关咨询电话");
        bizMap.put("13", "拨打订单相关咨询电话");

        bizMap.put("21", "拨打订单相关咨询电话");
        bizMap.put("22", "拨打订单相关咨询电话");
        bizMap.put("23", "拨打订单相关咨询电话");
        bizMap.put("24", "拨打订单相关咨询电话");
        bizMap.put("25", "拨打订单相关咨询电话");

        bizMap.put("01", "拨打订单相关咨询电话");
        bizMap.put("02", "拨打订单相关咨询电话");
        bizMap.put("03", "拨打订单相关咨询电话");
        bizMap.put("04", "拨打订单相关咨询电话");


        bizMap.put("31", "拨打订单相关咨询电话");
        bizMap.put("32", "拨打订单相关咨询电话");
        bizMap.put("33", "拨打订单相关咨询电话");
        bizMap.put("34", "拨打订单相关咨询电话");


        // The vacation sub-codes split three ways: 41 and 71-73 map to the package title, 42, 74
        // and 75 map to the group tour title, and 43-45 each have their own title.
        bizMap.put("41", "拨打自由行套餐咨询电话");
        bizMap.put("71", "拨打自由行套餐咨询电话");
        bizMap.put("72", "拨打自由行套餐咨询电话");
        bizMap.put("73", "拨打自由行套餐咨询电话");

        bizMap.put("42", "拨打跟团游及半自助服务咨询电话");
        bizMap.put("74", "拨打跟团游及半自助服务咨询电话");
        bizMap.put("75", "拨打跟团游及半自助服务咨询电话");


        bizMap.put("43", "拨打门票及当地玩乐咨询电话");
        bizMap.put("44", "拨打邮轮预定电话");
        bizMap.put("45", "拨打游学预定电话");

        // Car sub-codes 51-54 split domestic and overseas, self-driving and chauffeured service.
        bizMap.put("51", "拨打国内自驾咨询电话");
        bizMap.put("52", "拨打国内专车咨询电话");
        bizMap.put("53", "拨打海外自驾咨询电话");
        bizMap.put("54", "拨打海外专车咨询电话");


        // Service sub-codes 81-84 refine the general title of code 80.
        bizMap.put("81", "拨打密码重置、会员级别、积分奖品咨询电话");
        bizMap.put("82", "拨打投诉和建议电话");
        bizMap.put("83", "拨打促销活动咨询电话");
        bizMap.put("84", "拨打高铁咨询电话");

    }

    /**
     * Matching is exact and case-sensitive, so " 41" or "041" fall to the default. For example,
     * "41" returns the text of CALL_VACATION_FLIGHT_HOTEL, while "99" returns
     * CTRIP_CUSTOMER_SERVICE.
     */
    public static String getBizTitle(String bizId) {
        if (TextUtils.isEmpty(bizId)) {
            return CTRIP_CUSTOMER_SERVICE;
        }

        // Scans every key with equals, which gives the same result as a direct bizMap lookup
        // because keys are unique.
        for (String key : bizMap.keySet()) {
            if (bizId.equals(key)) {
                return bizMap.get(key);
            }
        }

        return CTRIP_CUSTOMER_SERVICE;
    }
}
