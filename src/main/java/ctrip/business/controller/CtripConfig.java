/*
 * Holds static configuration: server endpoints, ports, feature switches and H5 URL prefixes. It
 * also provides package-type checks that compare the single-letter type reported by
 * AppPackageManager with "P", "T" or "B". The test and bastion answers are computed once when the
 * class loads and stay fixed. isProductEnv and isAutoTest ask AppPackageManager on every call.
 * getEnv delegates to ConfigSettingUtil, which itself consults isProductEnv and isSpecialProduct.
 */
package ctrip.business.controller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 此处是配置文件的定义
 * 
 * 
 */
public class CtripConfig {

	public static final String SYSTEM_PARAMETER_FILE = "SystemParams";
	public static final String SYSTEM_PARAM_PAYMENT_SERVER_IP = "iphone_payment_server_Ip";
	public static final String SYSTEM_PARAM_PAYMENT_SERVER_PORT = "iphone_payment_server_Port";
	public static final String LOCATIONLATPARAMNAME = "androidLocationLat";// 获取当前城市时的定位lat
	public static final String LOCATIONLNGPARAMNAME = "androidLocationLong";// 获取当前城市时的定位lng
	public static final String SERVERIPPARAMNAME = "androidPhoneEnvIP";
	public static final String SERVERPORTPARAMNAME = "androidPhoneEnvPort";
	public static final boolean IS_YOUTH_VERSION = false;
	/**
	 * Evaluated during class initialization, so AppPackageManager must already report the package
	 * type when CtripConfig is first touched. Later changes are not seen.
	 */
	public static final boolean IS_TEST = isTest();
	public static boolean IS_AUTO_TEST = false;
	/**
	 * Evaluated at load time in the same way as IS_TEST; isSpecialProduct returns this cached
	 * value.
	 */
	private static final boolean IS_SPECIAL_PRODUCT = isBaolei();
	public static boolean IS_SOILDMODE = false;
	public static boolean IS_DEBUG = false;
	public static boolean IS_ACTIONLOG_SHOW = false;
	public static boolean IS_ACTIONLOG_SHOW_PAGE = false;
	public static boolean CREDIT_CARD_JUMP = false;
	
	// 是否开启长链接发送日志
	public static boolean isLongConnectFlag = true;
	
	/**
	 * 是否生产包
	 */
	public static boolean isProductEnv() {
		// Putting the constant first makes a null package type give false instead of throwing.
		return "P".equals(AppPackageManager
				.getInstance().getPackageType());
	}

	/**
	 * 是否测试包
	 */
	private static boolean isTest() {
		return "T".equals(AppPackageManager
				.getInstance().getPackageType());
	}
	
	/**
	 * 是否堡垒包
	 */
	private static boolean isBaolei() {
		return "B".equals(AppPackageManager
				.getInstance().getPackageType());
	}

	/**
	 * 是否测试包
	 */
	public static boolean isTestEnv() {
		return IS_TEST;
	}

	/**
	 * 是否是自动化测试
	 */
	public static boolean isAutoTest() {
		return AppPackageManager.getInstance().isAutoTest();
	}

	/**
	 * 获取环境类型。只有非生产包才有以下类型，否则全部为 PRO
	 */
	public static ConfigSettingUtil.EnvType getEnv() {
		// Production packages get PRO; other packages get the value chosen from the ConfigSetting
		// preferences.
		return ConfigSettingUtil.getEnvironment();
	}

	public static boolean isSpecialProduct() {// 堡垒产品
		return IS_SPECIAL_PRODUCT;
	}

	/******************************************************************************
	 * 短连接配置项
	 * ****************************************************************************
	 */
	public static int shortHotPort = 80;// 短连接80为主端口
	/**
	 * Copied into an ArrayList so the list can be changed at run time; the list from Arrays.asList
	 * alone is fixed-size.
	 */
	public static ArrayList<Integer> shortPorts = new ArrayList<Integer>(Arrays.asList(80, 8080, 443, 28749));
	public static final String SERVER_IP_DNS = "api.example";
	/**
	 * 服务器端口.
	 */
	public static int PORT = 443;
	/**
	 * 正常无线main服务器地址.
	 */
	public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.10";// 堡垒的值
	public static final int MAIN_PORT_SPECIAL_PRODUCT = 443;
	/**
	 * 支付服务器地址
	 */
	public static final String PAYMENT_IP_SPECIAL_PRODUCT = "203.0.113.10";
	public static final int PAYMENT_PORT_SPECIAL_PRODUCT = 443;
	/**
	 * 服务器地址(测试用)
	 */
	public static String SERVER_IP_TEST = "10.2.29.231";
	public static int PORT_TEST = 443;
	/**
	 * 支付服务器地址(测试)
	 */
	public static String PAYMENT_IP_TEST = "10.3.2.86";
	public static int PAYMENT_PORT_TEST = 443;
	

	public static boolean isUnitTest() {
		// True only when the ROBOLECTRIC environment variable equals "TRUE", ignoring case; an
		// unset variable gives false.
		String env = System.getenv("ROBOLECTRIC");
		if (env != null) {
			return System.getenv("ROBOLECTRIC").equalsIgnoreCase("TRUE");
		}
		return false;
	}
	
	public static boolean IS_USE_NEW_PUSH = true;
	
	public static boolean IS_LOGGING_COMM_SERIAL_DATA = true; //记录后台数据开关
	
	//机票订单详情展示H5页面的环境变量
	public static int H5_FLIGHT_ORDER_ENVIRO = 5; 
	
	/**
	 * H5-用户信息页-用户信息
	 */
	public static String USER_INFO_URL_PREFIX = "http://m.example/restapi/soa2/10397/";
	
	/**
	 * H5-联系人
	 */
	public static String USER_INFO_LIST_URL_PREFIX = "http://m.example/restapi/soa2/10615/";
	
}
