/*
 * Classifies the running build from the CTRIP_BUILD_TIMESTAMP string in the application's manifest
 * metadata, combined with CtripConfig's test and special-product switches. getBuildTime is the
 * single source: the other methods read it again on every call and test it for "BUILD" (held in
 * TAG_SIT_TYPE) or "TEST" (TAG_TEST_TYPE), checking "BUILD" first.
 */
package ctrip.business.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppEnvTypeUtil {
	private static final String TAG_BUILD_TYPE = "SIT";
	private static final String TAG_TEST_TYPE = "TEST";
	private static final String TAG_PRO_TYPE = "PRO";
	private static final String TAG_SIT_TYPE = "BUILD";
	private static final String BUILD_TIMESTAMP = "CTRIP_BUILD_TIMESTAMP";
	
	/**
	 * Returns an empty string when the package or its metadata cannot be read; Bundle.getString
	 * gives null when the key is absent.
	 */
	public static String getBuildTime(Context context) {
		String time = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			time = applicationInfo.metaData.getString(BUILD_TIMESTAMP);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Removes every "BUILD" from the build string, so "BUILD123" becomes "123"; empty or null
	 * input gives an empty string.
	 */
	public static String getPackageBuildID(){
		String str = getPackageBuildTime();
		if(!StringUtil.emptyOrNull(str)){
			return str.replace(TAG_SIT_TYPE, "");
		}
		return "";
	}
	
	public static String getPackageBuildTime(){
		Context context = CtripBaseApplication.getInstance();
		String time = AppEnvTypeUtil.getBuildTime(context);
		return time;
	}
	
	public static boolean isSITEnv(Context context) {
		String time = getBuildTime(context);
		return StringUtil.isNotEmpty(time) && time.contains(TAG_SIT_TYPE);
	}
	
	public static boolean isProductEnv(Context context) {
		return getAppEnvType(context) == eEnvType.BuildType_MCD_Product;
	}
	
	public enum eEnvType {
		BuildType_MCD_Test,
		BuildType_MCD_Baolei,
		BuildType_MCD_Product,
		BuildType_DEV_Test,
		BuildType_DEV_Baolei,
		BuildType_DEV_Product
	}
	
	/**
	 * A string containing "BUILD" maps to an MCD type and one containing "TEST" to a DEV type. The
	 * config then chooses test, Baolei or product, checked in that order. An empty string, or one
	 * with neither tag, gives BuildType_DEV_Test.
	 */
	public static eEnvType getAppEnvType(Context context) {
		String time = getBuildTime(context);
		eEnvType result = eEnvType.BuildType_DEV_Test;
		if(StringUtil.isNotEmpty(time) && time.contains(TAG_SIT_TYPE)) {
			//如果是sit包
			if(CtripConfig.isTestEnv()) {
				//配置的是测试
				result = eEnvType.BuildType_MCD_Test;
			} else if(CtripConfig.isSpecialProduct()) {
				//配置的是爆雷
				result = eEnvType.BuildType_MCD_Baolei;
			} else {
				//配置的是线上
				result = eEnvType.BuildType_MCD_Product;
			}
		} else if(StringUtil.isNotEmpty(time) && time.contains(TAG_TEST_TYPE)) {
			//如果是开发包
			if(CtripConfig.isTestEnv()) {
				//配置的是测试
				result = eEnvType.BuildType_DEV_Test;
			} else if(CtripConfig.isSpecialProduct()) {
				//配置的是爆雷
				result = eEnvType.BuildType_DEV_Baolei;
			} else {
				//配置的是线上
				result = eEnvType.BuildType_DEV_Product;
			}
		}
		return result;
	}
	
	/**
	 * Calls getAppEnvType, and so reads the metadata, up to three times.
	 */
	public static boolean isMCDEnc(Context context) {
		return (getAppEnvType(context) == eEnvType.BuildType_MCD_Test) ||
				(getAppEnvType(context) == eEnvType.BuildType_MCD_Baolei) ||
				(getAppEnvType(context) == eEnvType.BuildType_MCD_Product);
	}
	
	/**
	 * Joins the client id with a build suffix; a missing client id becomes "unknown_client_id"
	 * followed by the MAC address or "unknown_mac".
	 */
	public static String getCrashReportUserID(Context context) {
		String uid = "";
		String cid = BusinessController.getAttribute(CacheKeyEnum.client_id);
		if (StringUtil.emptyOrNull(cid)) {
			String mac = "unknown_mac";
			try {
				mac = DeviceInfoUtil.getMacAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cid = "unknown_client_id" + mac;
		}
		uid += cid;

		String time = getBuildTime(context);
		String etime = "";
		// Drops as many leading characters as the tag is long, so "BUILD123" under the test config
		// gives "_SIT_TS_123". A product config adds no suffix in this branch.
		if (StringUtil.isNotEmpty(time) && time.contains(TAG_SIT_TYPE)) {
			time = time.substring(TAG_SIT_TYPE.length());
			if (CtripConfig.isTestEnv()) {
				etime = "_SIT_TS_" + time;
			} else if (CtripConfig.isSpecialProduct()) {
				etime = "_SIT_SP_" + time;
			}
		} else if (StringUtil.isNotEmpty(time) && time.contains(TAG_TEST_TYPE)) {
			// The text after the first four characters must parse as a long of epoch milliseconds,
			// which is then formatted as yyyyMMddHHmmss. A non-numeric remainder makes
			// Long.valueOf throw out of this method.
			time = time.substring(TAG_TEST_TYPE.length());
			if (CtripConfig.isTestEnv()) {
				etime = "_DEV_TS_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.valueOf(time)));
			} else if (CtripConfig.isSpecialProduct()) {
				etime = "_DEV_SP_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.valueOf(time)));
			} else {
				etime = "_DEV_PR_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.valueOf(time)));
			}
		}
		uid += etime;
		return uid;
	}
}
