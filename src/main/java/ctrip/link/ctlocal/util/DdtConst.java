/*
 * Shared constants for the ddt screens: request-type codes, page codes for tracking, storage keys,
 * environment URL prefixes, request and result codes, and timing values.
 */
package ctrip.link.ctlocal.util;

public class DdtConst {

    /**
     * 获取群聊机器人的请求类型Code
     */
    public static final String HOME_IM_CODE = "0102000800";

    /**
     * 列表页专属
     */
    public static final String LIST_PAGE_IM_CODE = "0102000900";

    /**
     * 详情页专属
     */
    public static final String DETAIL_PAGE_IM_CODE = "0102000100";

    /**
     * 下单页专属
     */
    public static final String ORDER_PAGE_IM_CODE = "0102001000";

    /**
     * 拓宽im机器人，获取数量
     */
    public static final int COUNT_REQUEST_IM = 10;


    /**
     * 定制游首页埋点基础参数
     */
    public static final String HOME_PAGE_CODE = "10320664100";

    /**
     * 定制游列表页埋点基础参数
     */
    public static final String LIST_PAGE_CODE = "10320664101";

    /**
     * 定制游详情页埋点基础参数
     */
    public static final String DETAIL_PAGE_CODE = "10320664102";

    /**
     * 定制游价格日历套餐页埋点基础参数
     */
    public static final String DETAIL_PRICE_SUIT_PAGE_CODE = "10320664103";

    /**
     * 定制游订单列表页埋点基础参数
     */
    public static final String ORDER_LIST_PAGE_CODE = "10320664104";


    public static final int HOME_COUPON = 300;

    /**
     * 定位纬度，存本地
     */
    public static final String LOCATE_LAT = "LOCATE_LAT";

    /**
     * 定位经度，存本地
     */
    public static final String LOCATE_LON = "LOCATE_LON";
    /**
     * Separate latitude key, paired with LOCATE_LON_MODIFY; values stored under it are kept apart
     * from the one under LOCATE_LAT.
     */
    public static final String LOCATE_LAT_MODIFY = "LOCATE_LAT_MODIFY";

    /**
     * 定位经度，存本地
     */
    public static final String LOCATE_LON_MODIFY = "LOCATE_LON_MODIFY";

    /**
     * 定位不提示
     */
    public static final String LOCATE_NOT_NOTIVCE = "LOCATE_NOT_NOTIVCE";

    /** 国内还是国外 */
    public static final String LOCATION_INLAND_OR_FOREIGN = "LOCATION_INLAND_OR_FOREIGN";

    /**
     * Base URLs for three environments; each ends in a slash, so paths appended to them should not
     * start with one.
     */
    public static final String PRD_PREFIX = "https://m.prd.example/";
    public static final String UAT_PREFIX = "https://m.uat.example/";
    public static final String FAT_PREFIX = "https://m.fat.example/";

    /**
     * 1500 milliseconds, that is one and a half seconds.
     */
    public static final int POST_DELAYED_TIME = 1500;//毫秒

    /*异步task请求超时时间*/
    public static final int ASYNC_TIMEOUT = 2000;

    /**
     * Request code and result code for a map screen, 200 and 201; they differ so a result handler
     * can tell them apart.
     */
    public static final int OPEN_MAP_REQUEST_CODE = 200;
    public static final int MAP_CONFIRM_RESULT_CODE = 201;

    /**
     * Key strings for city data; four of them drop the MULTI_DESTINATION prefix in their values,
     * for example the value CITY_ID, so their stored keys differ from the constant names.
     */
    public static final String REVISED_LOCATION_CITY_ID = "REVISED_LOCATION_CITY_ID";
    public static final String MULTI_DESTINATION_CITY_LIST = "MULTI_DESTINATION_CITY_LIST";
    public static final String MULTI_DESTINATION_CITY_ENGLISH_NAME = "CITY_ENGLISH_NAME";
    public static final String MULTI_DESTINATION_CITY_CHINESE_NAME = "CITY_CHINESE_NAME";
    public static final String MULTI_DESTINATION_CITY_ID = "CITY_ID";
    public static final String MULTI_DESTINATION_DISTRICT_ID = "DISTRICT_ID";
    public static final String MULTI_DESTINATION_AROUND_CITIES = "MULTI_DESTINATION_AROUND_CITIES";
    /**
     * ddt缓存文件名
     */
    public static final String DDT_CACHE_FILE_NAME = "ddt_cache_file";
    /**
     * Key strings for user info and language; data saved under the old values cannot be found
     * after a rename.
     */
    public static final String SP_USER_INFO = "user_info";
    public static final String LANGUAGE = "language";

    /** 首页导航数据缓存 */
    public static final String HOME_NAVIGATION_DATA_CACHE = "HOME_NAVIGATION_DATA_CACHE";
    /** 首页专辑数据缓存 */
    public static final String HOME_ALBUM_DATA_CACHE = "HOME_ALBUM_DATA_CACHE";
    /** 首页猜你喜欢数据缓存 */
    public static final String HOME_RECOMMAND_DATA_CACHE = "HOME_RECOMMAND_DATA_CACHE";
    /** 首页天气环保导游数据缓存 */
    public static final String HOME_WEATHER_DATA_CACHE = "HOME_WEATHER_DATA_CACHE";
    /** 详情是否点亮 **/
    public static final String DETAIL_HAS_LED = "detail_has_led";

    /** 详情日历选择结果码 */
    public static final int DETAIL_CALENDAR_REQUEST_CODE = 2323;
    /**
     * One above DETAIL_CALENDAR_REQUEST_CODE, so the two codes do not collide.
     */
    public static final int DETAIL_CALENDAR_REQUEST_CODE_NOT_SELECT = 2324;

    /** CTStorage */
    public static final String DOMAIN_IM_CTSTORAGE = "tour";
    /**
     * Domain and key for the chat-robot storage entry; renaming either leaves entries already
     * saved unreachable.
     */
    public static final String KEY_IM_CTSTORAGE = "TOUR_CHAT_ROBOT_V2";
    /**
     * 30 days in milliseconds: 30 * 24 * 60 * 60 = 2,592,000 as int, then * 1000L widens to long
     * giving 2,592,000,000, which exceeds the int maximum of 2,147,483,647, so the L must stay.
     */
    public static final long EXPIRES_CTSTORAGE = 30 * 24 * 60 * 60 * 1000L;// cache 30 days
    public static final String HOME_GUIDE = "homeGuide";

    /** 弹出框消失时间(毫秒) */
    public static final int POPUP_WINDOW_DISMISS_TIME = 300;
    /** 弹出框post数据的延时时间(毫秒) */
    public static final int POPUP_WINDOW_POST_DELAYED_TIME = 100;


    /**当前所在的时区*/
    public static final String CURRENT_TIME_ZONE = "CURRENT_TIME_ZONE";
    /**
     * A standard time zone id usable with java.util.TimeZone; CURRENT_TIME_ZONE above is a storage
     * key, not a zone id.
     */
    public static final String CHINA_TIMEZONE = "Asia/Shanghai";

    //H5 sign ddt Android
    public static final String H5_USER_SIGN = "_ctrip_local_wireless_android_";

    //TAG for Log
    public static final String TAG_FOR_LOG = "ddtlog";

    //app 版本号
    public static final String CTRIP_APP_VERSION = "100000";

}
