/*
 * Central table of shared constants: integer codes for results, city and calendar selection
 * requests and business kinds, plus string keys, action names, addresses and storage paths. It
 * holds no state and no logic. Every member is a compile-time constant, so code that uses one gets
 * the value inlined when compiled and must be rebuilt to see a change. Several integer codes
 * repeat across groups, so a value alone does not always tell which meaning is intended.
 */
package ctrip.business.util;

public class ConstantValue {

  /**
   * The success codes here sit in the low range 0x10 to 0x16, and most failure partners below are
   * the success code plus 0x1000.
   */
  public static final int CLIENT_ID_SUCCESS = 0x10;
  public static final int ORDER_INFO_SUCCESS = 0x11;
  public static final int SYSTEM_TIME_SUCCESS = 0x13;
  public static final int SYSTEM_NOTICE_SUCCESS = 0x14;
  public static final String CTRIP_WIRELESS_STD_URL =  "http://m.travelapp.example/m/c350";
  
  /**
   * Has the same value, 0x02, as NEW_VERSION, so one switch cannot route both.
   */
  public static final int ORDER = 0X02;
  
  /** 接见历史目的地  **/
  public static final int QUERY_HISTRORY_DESTINATION = 0X06;
  
  public static final int QUERY_HISTRORY_DESTINATION_SWITCH = 0X07;
  
  public static final int QUERY_HISTRORY_DESTINATION_GUID = 0X08;
  
  public static final int SEARCH_HISTRORY_ITINERARY = 0X09; 
  
  /** sender code **/
  public static final int AUTOLOGIN_FINISH_SUCCESS = 0X04;
  /**
   * Failure code equals the success code plus 0x1000: 0x04 becomes 0x1004, and LOAD_APP's 0x05
   * becomes 0x1005.
   */
  public static final int AUTOLOGIN_FINISH_FAIL = 0X1004;
  
  public static final int LOAD_APP_FINISH_SUCCESS = 0X05;
  public static final int LOAD_APP_FINISH_FAIL = 0X1005;
  
  /**
   * Pairs with ORDER_INFO_SUCCESS (0x11 + 0x1000), and shares the value 0x1011 with
   * SELECT_FLIGHT_DEPART_CITY, so the two cannot be told apart by value alone.
   */
  public static final int ORDER_INFO_FAIL = 0X1011;
  
  public static final int LOAD_ADVERTISE_FINISH = 0X16;
  public static final String CTRIP_WIRELESS_STD_URL_WEIBO = "http://m.travelapp.example/m/c366 ";
  public static final String HELP_DOC_URL = "http://m.travelapp.example/html5/market/help.html";
  public static final String MORE_APP_URL = "http://m.travelapp.example/html5/market/app.html";
  
  /**
   * Most string constants from here on are keys whose value repeats the constant's name, so
   * renaming a constant does not by itself change the stored key.
   */
  public static final String SPLASH_CURRENT_VERSION = "Splash_CurrentVersion";
  
  /** for main page version update **/
  public static final String PUBLIC_HOME_CURRENT_VERSION = "PUBLIC_HOME_CURRENT_VERSION";
  
  public static final String FLIGHT_SEAT_SELECT_UPDATE = "FLIGHT_SEAT_SELECT_UPDATE";
  
  public static final String MYCTRIP_REGISTER_FROME_GUIDE = "MYCTRIP_REGISTER_FROME_GUIDE";
  public static final String MYCTRIP_LOGIN_FROME_GUIDE = "MYCTRIP_LOGIN_FROME_GUIDE";
  
  public static final String UPDATE_INFO_FROME_GUIDE = "UPDATE_INFO_FROME_GUIDE";
  public static final String ABTEST_REQ_FINISH = "ABTEST_REQ_FINISH";
  public static final String MARKETINFO_REQ_FINISH = "MARKETINFO_REQ_FINISH";
  
  public static final String HOME_PAGE_INDEX = "HOME_PAGE_INDEX";
  
  public static final String MESSAGE_COUNT = "message_count";
  public static final String MESSAGE_LIST = "message_list";
  public static final String MESSAGE = "message";
  public static final String MESSAGE_MODEL = "message_model";
  public static final String MESSAGE_MODEL_LIST = "message_model_list";
  public static final String UNKOWN_MESSAGE = "UNKOWN_MESSAGE";
  
  public static final String BROADCAST_TRAVEL_LIST_NUM = "TRAVEL_LIST_NUM";

  public static final String KEY_IS_FROM_VOICE = "key_is_from_voice";
  
  public static final String CTRIP_SPEAKER_CHANGE = "CTRIP_SPEAKER_CHANGE";
  public static final String CTRIP_VOIP_STATE_CHANGE = "CTRIP_VOIP_STATE_CHANGE";
  public static final String CTRIP_AD_UPDATE = "CTRIP_AD_UPDATE";
  
  public static final String SENCE_REDUCTION_ACTION = "SENCE_REDUCTION_ACTION";
  public static final String CTRIP_VOIP_TIME_CHANGE = "CTRIP_VOIP_TIME_CHANGE";
  
  public static final String UPDATEAPPBADGETMESSAGE = "ctrip.android.view.action.BADGE_UPDATE";
  
  public static final String BADGET_NUMBER = "badge_num";
  /**
   * 自动登录广播接收器接收的消息值
   */
  public static final int LOGINTICKET_CHECK_FINISH = 0x100;
  
  /**
   * 首次自动登录finish标志
   */
  public static final String LOGINTICKTCHECKFINISH="LOGINTICKT_CHECK_FINISH";
  public static final String USER_STATUS_CHANGED_ACTION="user.status.changed";
  public static final String USER_AVATAR_CHANGED_ACTION="user.avatar.changed";
  /**
   * Unlike the other failure codes, this one adds 0x10000 rather than 0x1000 to its success code
   * 0x14.
   */
  public static final int SYSTEM_NOTICE_FAIL = 0x10014;
  public static final int CITY_LIST_NOTICE = 0x5648627;
  public static final int URGENT_NOTICE = 0x5648425;
  
  /**
   * City-selection request codes start at 0x1011 (4113 decimal); values are distinct within this
   * group and within the card-selection codes further down.
   */
  public static final int SELECT_FLIGHT_DEPART_CITY = 0x1011;
  public static final int SELECT_FLIGHT_ARRIVE_CITY = 0x1012;
  public static final int SELECT_FLIGHT_CONERNED_INLAND_CITY = 0x1013;
  public static final int SELECT_FLIGHT_CONERNED_OVERSEA_CITY = 0x1014;
  public static final int SELECT_FLIGHT_GLOBAL_DEPART_CITY = 0x1015;
  public static final int SELECT_FLIGHT_GLOBAL_ARRIVE_CITY = 0x1016;
  public static final int SELECT_FLIGHT_CHECKIN_CITY = 0x1017;
  
  public static final int SELECT_TRAIN_ARRIVE_CITY = 0x1018;
  public static final int SELECT_TRAIN_DEPART_CITY = 0x1019;
  
  /**
   * Stands apart from the train codes above; 0x1059 is the only bus code.
   */
  public static final int SELECT_BUS_ARRIVE_CITY = 0x1059;
  
  public static final int SELECT_HOTEL_CITY = 0x1020;
  public static final int SELECT_HOTEL_GROUPON_CITY = 0x1021;
  public static final int SELECT_HOTEL_HOTWIRE_CITY = 0x1022;
  public static final int SELECT_HOTEL_HOT_CITY = 0x1023;
  
  public static final int SELECT_DESTINATION_CITY = 0x1026;
  public static final int SELECT_DESTINATION_GLOBAL_CITY = 0x1027;
  public static final int SELECT_FLIGHT_CITY = 0X1028;
  
  public static final int SELECT_LOW_DEPART = 0x1024;
  public static final int SELECT_LOW_ARRIVE = 0x1025;
  public static final int SELECT_HOTEL_CITY_WITHOUT_CURRENT = 0x1031;
  public static final int SELECT_HOTEL_GLOBAL_CITY = 0x1037;
  
  public static final int SELECT_AIRPORT_STRATEGY = 0x1051;
  public static final int SELECT_AIRPORT_STRATEGY_GLOBAL = 0x1052;
  /**
   * Calendar-selection codes use the 0x2000 range, separate from the 0x1000 city range; 0x2201
   * lies outside the 0x2005 to 0x2024 run of the others.
   */
  public static final int SELECT_SINGLE_HOTEL_CALENDAR = 0x2005;
  public static final int SELECT_SINGLE_FLIGHT_CALENDAR = 0x2006;
  public static final int SELECT_SINGLE_SCHEDULE_CALENDAR = 0x2201;
  public static final int SELECT_SINGLE_SHOWBOARD_CALENDAR = 0x2008;
  public static final int SELECT_SINGLE_DDT_CALENDAR = 0x2017;
  public static final int SELECT_SINGLE_FLIGHTNINETY_CALENDAR = 0x2024;
  
  /**
   * Card-selection codes share the 0x10xx range with the city codes but take values none of those
   * use.
   */
  public static final int SELECT_DEBIT_CARD = 0x1047;
  public static final int SELECT_DEBIT_CARD_NEW = 0x1054;
  
  public static final int SELECT_DEBIT_CARD_NEW_FOREIGN = 0x1060;
		  
  public static final String NEED_REFRESH_FLIGHT_DYNAMIC = "NEED_REFRESH_FLIGHT_DYNAMIC";
  
  /**
   * Repeats ORDER's 0x02.
   */
  public static final int NEW_VERSION = 0X02;
  public static final String NEW_VERSION_TAG = "NEW_VERSION_TAG";
  public static final String LOW_PRICE_TAG = "LOW_PRICE_TAG";
  public static final String URGENT_NOTICE_TAG = "URGENT_NOTICE_TAG";
  public static final String FOCUS_FLIGHT_TAG = "FOCUS_FLIGHT_TAG";
  public static final String NO_NEW_VERSION_DIALOG = "NO_NEW_VERSION_DIALOG";
  public static final String SELECT_CITY_TYPE = "SELECT_CITY_TYPE";
  public static final String SELECT_CITY_TYPE_LEFT = "SELECT_CITY_TYPE_LEFT";
  public static final String SELECT_CITY_SINGLE = "SELECT_CITY_SINGLE";
  
  public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
  
  public static final String CTRIP_BUSSINESS_EXCHANGEMODEL = "CtripBussinessExchangeModel";
  public static final String CTRIP_BASE_EXCHANGEMODEL = "CtripBaseExchangeModel";
  public static final String CTRIP_DDT_BUSSINESS_EXCHANGEMODEL = "CtripDdtBussinessExchangeModel";
  public static final String TRAVEL_SCHEDULE_CARD_LOCATING = "TRAVEL_SCHEDULE_CARD_LOCATING";
  
  public static final String HOTEL_ORDER_TAG = "HOTEL_ORDER_TAG";
  public static final String FORCE_UPDATE_TAG = "FORCE_UPDATE_TAG";
  
  public static final String LOCATION_HOTEL = "hotelLocation";
  public static final String LOCATION_DESTINATION = "destinationLocation";
  public static final String LOCATION_FLIGHT = "flightLlocation";
  public static final String LOCATION_TRAIN = "trainLocation";
  
  /**
   * A Chinese-language literal, so any comparison with it matches only that exact text.
   */
  public static final String MY_POSITION = "我的位置";
  
  /**
   * 提醒唤醒时间
   */
  public static final String WAKE_UP_TIME = "WAKE_UP_TIME";
  
  public static final String SPEACIAL_ID_FOR_NONMEMBER_TO_RECORD = "Ctrip&NonMember%Record";
  
  /**
   * Ends without a slash, unlike Data_PATH, so joining it with DB_TRAIN_FILE needs a separator;
   * both paths are absolute and fixed to one package directory.
   */
  public static final String DB_PATH = "/data/data/ctrip.android.view/databases";
  
  public static final String Data_PATH = "/data/data/ctrip.android.view/";
  
  public static final String DB_TRAIN_FILE = "ctrip_traininfo.db";
  
  /**
   * Business kind codes: the others lie between 0x79 (121) and 0x99 (153), while 0X12d, 0X12e and
   * 0X12f below are 301, 302 and 303 in decimal.
   */
  public static final int BUSINESS_USER_SELF = 0X91;
  
  public static final int BUSINESS_ADDRESS_EDITFOR_DISPATCH = 0X79;
  
  public static final int BUSINESS_DEBIT = 0X89;
  
  public static final int BUSINESS_CREDIT = 0X94;
  
  public static final int BUSINESS_USER = 0X95;
  
  public static final int BUSINESS_TRAIN = 0X96;
  
  public static final int BUSINESS_GLOBAL = 0X98;
  
  public static final int BUSINESS_FLIGHT = 0X99;

  public static final int BUSINESS_HOTEL = 0X12d;

  public static final int BUSINESS_OVERSEAS_HOTEL = 0X12e;
  
  public static final int BUSINESS_HOTEL_XH = 0X12f;

}
