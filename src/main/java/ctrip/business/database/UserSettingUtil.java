/*
 * Reads and writes string user settings in the private SharedPreferences file
 * "ctrip.business.usersettings" of the application held by BusinessController. The key constants
 * name each setting, and userSettingTable supplies defaults for some keys. A read returns the
 * default when nothing non-empty is stored. setUserSetting saves a value with commit.
 */
package ctrip.business.database;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class UserSettingUtil {

	public static final String USER_SETTING_MARKET_IS_OPEN = "USER_SETTING_MARKET_IS_OPEN";// 开关——营销推送通知
	/**
	 * Values are stored under this exact string, so editing it would leave values saved earlier
	 * unreachable.
	 */
	public static final String USER_SETTING_ZERO_DELIVERY_IS_OPEN = "USER_SETTIN_ZERO_DELIVERY_IS_OPEN";// 开关——零点配送
	public static final String USER_SETTING_SAVE_FLOW_IS_OPEN = "USER_SETTING_SAVE_FLOW_IS_OPEN";// 开关——国内机票省流量模式

	/**
	 * These fields are not final; the default table reads their values when the class is
	 * initialized, so reassigning one later does not change which keys have defaults.
	 */
	public static String OPTION_IS_FIRST_SHOWBOARD_ATTEND = "OPTION_IS_FIRST_SHOWBOARD_ATTEND";
	public static String OPTION_CTRIP_WIRELESS_VERSION = "CTRIP_WIRELESS_VERSION";
	public static String OPTION_IS_DISPLAY_HOTEL_PIC = "SETTING_IS_DISPLAY_HOTEL_PIC";
	public static String OPTION_ENABLE_HOTEL_SHAKE = "SETTING_ENABLE_HOTEL_SHAKE";
	public static String OPTION_BIND_TO_WEIBO = "SETTING_BIND_TO_WEIBO";
	public static String OPTION_WEIBO_USERNAME = "SETTING_WEIBO_USERNAME";
	public static String OPTION_WEIBO_ACCESSTOKEN = "SETTING_WEIBO_ACCESSTOKEN";
	//消息通知相关
	public static String OPTION_MSG_ENABLE_SOUND_NOTIFY = "MSG_ENABLE_SOUND_NOTIFY";
	public static String OPTION_MSG_ENABLE_VIBRATE_NOTIFY = "MSG_ENABLE_VIBRATE_NOTIFY";
	public static String OPTION_MSG_CHANNEL = "OPTION_MSG_CHANNEL";
	public static String OPTION_MSG_CHANNEL_PHONE = "OPTION_MSG_CHANNEL_PHONE";
	
	public static String OPTION_USE_PUSH = "USE_PUSH";
	public static String OPTION_GET_PWD_COUNT = "get_pwd_count";
	public static String OPTION_ISLONGCONNECTFLAG = "isLongConnectFlag";
	
	//推送开关状态
	public static String OPTION_PUSH_OPEN = "OPTION_PUSH_OPEN";
	
	/**
	 * Flags use "T"/"F" or "1"; keys missing from this table have no default and read as "".
	 */
	public static final HashMap<String, String> userSettingTable = new HashMap<String, String>() {
		{
			put(OPTION_IS_DISPLAY_HOTEL_PIC, "T");
			put("IS_SHOW_FLIGHT_LIST_TIP", "T");
			put(OPTION_ENABLE_HOTEL_SHAKE, "T");
			put(OPTION_CTRIP_WIRELESS_VERSION, "615.000");
			put(OPTION_BIND_TO_WEIBO, "F");

			/* 消息通知 */
			put(OPTION_MSG_ENABLE_SOUND_NOTIFY, "T");
			put(OPTION_MSG_ENABLE_VIBRATE_NOTIFY, "T");

			put(OPTION_ISLONGCONNECTFLAG, "1");
			put("IS_SHOW_SYSTEM_ALERT_TIP", "T");
			put(OPTION_IS_FIRST_SHOWBOARD_ATTEND, "T");
			put(OPTION_USE_PUSH, "1");
			put("OPTION_DEST_PUSH_OPEN", "1");
			put("ExtSourceDataModel", "{}");
			put(OPTION_PUSH_OPEN, "T");//默认推送 打开状态
			put(USER_SETTING_SAVE_FLOW_IS_OPEN, "F");// 国内机票默认不打开省流量模式
			put(USER_SETTING_ZERO_DELIVERY_IS_OPEN, "T");
			put(USER_SETTING_MARKET_IS_OPEN,"T");
		}
	};

	public static String getUserSetting(String option) {
		SharedPreferences sharedPref = BusinessController.getApplication().getSharedPreferences(
				"ctrip.business.usersettings", Context.MODE_PRIVATE);
		// A missing value counts as empty because getString falls back to "". Unset
		// OPTION_BIND_TO_WEIBO reads "F", and after it is set to "T" it reads "T". Storing ""
		// brings back the default, and an unknown unset key reads "".
		return userSettingTable.containsKey(option)
				&& StringUtil.isEmpty(sharedPref.getString(option, "")) ? userSettingTable.get(option)
				: sharedPref.getString(option, "");
	}

	public static void setUserSetting(String option, String optionValue) {
		SharedPreferences sharedPref = BusinessController.getApplication().getSharedPreferences(
				"ctrip.business.usersettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(option, optionValue);
		// commit writes synchronously on the calling thread before returning, so the next
		// getUserSetting sees the new value.
		editor.commit();
	}
}
