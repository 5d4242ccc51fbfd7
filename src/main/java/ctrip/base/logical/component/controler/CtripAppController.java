/*
 * Holds process-wide static state and device helpers shared by the app. This covers startup stage
 * flags, window size and the banner sizes derived from it, version data, and a map of page-scoped
 * cache beans. It also keeps listener lists for auto-login, order-info and notice events, and
 * answers queries on storage, network, audio, developer settings and device identity. No instance
 * is made, all fields are static, and only the listener methods lock on the class. Banner sizes
 * need both window dimensions first, which reGetScreenWH reads from the display before calling
 * calculateBannerWH. After a message, auto-login listeners that were called are dropped, notice
 * listeners are cleared and order listeners stay.
 */
package ctrip.base.logical.component.controler;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.JumpFirstModel;
import ctrip.business.cache.CacheBean;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.AppInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CtripAppController {

	/**
	 * Preference key holding the versionCode seen on the last run; see setFirstRunningAfterUpdate.
	 */
	private static final String SAVED_APP_VERSIONCODE = "saved_app_versionCode";
	/**
	 * Guarded by the class lock; each listener stays only until the next auto-login message
	 * reaches it.
	 */
	private static ArrayList<AutoLoginChangeListener> autoLoginChangeListeners = new ArrayList<AutoLoginChangeListener>();
	private static ArrayList<OrderInfoChangeListener> orderInfoChangeListeners = new ArrayList<OrderInfoChangeListener>();
	private static ArrayList<GetNoticeListener> getNoticeListeners = new ArrayList<GetNoticeListener>();
	/**
	 * Sizes written by calculateBannerWH.
	 */
	public static int nBannerWidth, nBannerHeight, nBannerHeight_b,
			nBannerOffset;

	/**
	 * -1 means no voice-call volume has been saved yet, so toggleSpeaker will not restore one.
	 */
	private static int currVolume = -1;

	/**
	 * Reference layout values: a 750-wide design with banner heights 284 and 282 and offset 16,
	 * scaled by windowWidth / 750.
	 */
	private static int nScreenWidth_750 = 750, nBannerHeight_284 = 284,
			nBannerHeight_282 = 282, nBannerOffset_16 = 16;

	/**
	 * Re-entry guards: the send methods are synchronized, so these only stop a listener on the
	 * same thread from sending the same message again during the loop.
	 */
	private static boolean sendingOrder = false;
	private static boolean sendingNotice = false;

	private static boolean isNewVersion = false;

	private static boolean isForceUpdate = false;

	private static boolean isHaveClickNewVersion = false;

	private static String connectType = "";

	private static boolean updatingHotelCity = false;
	private static boolean updatingNation = false;
	private static boolean updatingDepositCard = false;

	/**
	 * Keys take the form hashCode#className, built by addPageCacheBean.
	 */
	private static HashMap<String, CacheBean> pageBeanMap = new HashMap<String, CacheBean>();

	/* 此变量是判断app是否为更新后首次运行的全局变量*/
	private static boolean mFirstRunningAfterUpdate = false;
	private static HashMap<String, JumpFirstModel> mJumpFirstList = new HashMap<String, JumpFirstModel>();
	private static String versionInfo = "";
	private static String version = "";
	private static String startUpResponseUrl = "";


	public static boolean LOADING_FINISH = false;
	public static boolean LOAD_AD_FINISH=false;
	public static boolean BOOT_LOCATION_FINISH=false;
	public static boolean ORDER_INFO_FINISH=false;
	public static boolean AUTO_LOGIN_FINISH=false;
	public static boolean LOGINSTATUS_CHECK_FINISH = false;
	public static boolean NOTICE_GET_FINISH = false;

	/**
	 * Zero until set; calculateBannerWH run with both at zero yields a banner width of 0 and
	 * heights of minus the status bar height.
	 */
	private static int windowWidth = 0;
	private static int windowHeight = 0;
	
	/**
     * 此全局变量是我的订单首页是否需要重新刷新的变量
     */
	private static boolean isNeedFreashOrderList = true;

	/**
	 * Free bytes are availableBlocks × blockSize on the data partition, multiplied as longs; the
	 * result is true only above 31,457,280 (30 MiB), e.g. 8,000 blocks of 4,096 bytes = 32,768,000
	 * gives true.
	 */
	public static boolean isMemorySizeAvailable() {
		// 必须在至少有高于30M的剩余空间，才可以继续执行存储操作。
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		if (availableBlocks * blockSize > 30 * 1024 * 1024) {
			return true;
		}
		return false;
	}

	/** 添加Control作用域的Bean **/
	public static void addPageCacheBean(CacheBean bean) {
		if (bean != null) {
			// The same bean yields the same key for removal as long as its hashCode does not
			// change; another bean of the same class with an equal hashCode replaces it.
			String key = bean.hashCode() + "#" + bean.getClass().getName();
			pageBeanMap.put(key, bean);
		}
	}

	/** 移除Control作用域的Bean **/
	public static void removePageCacheBean(CacheBean bean) {
		if (bean != null) {
			String key = bean.hashCode() + "#" + bean.getClass().getName();
			pageBeanMap.remove(key);
		}
	}

	/** 获取Control作用域的Bean **/
	public static CacheBean getPageCacheBean(String key) {
		// Callers must pass a key in the hashCode#className form; an unknown key gives null.
		return pageBeanMap.get(key);
	}

	/*
	 * 窗口宽
	 */
	public static int getWindowWidth() {
		return windowWidth;
	}

	public static void setWindowWidth(int width) {
		windowWidth = width;
	}

	/*
	 * 窗口高
	 */
	public static int getWindowHeight() {
		return windowHeight;
	}

	public static void setWindowHeight(int height) {
		windowHeight = height;
	}


	/*
	 * APP版本号
	 */
	public static String getVersion() {
		return version;
	}

	public static void setVersion(String ver) {
		version = ver;
	}
	
	public static String getStartUpResponseUrl() {
		return startUpResponseUrl;
	}
	

	public static void setStartUpResponseUrl(String url) {
		startUpResponseUrl = url;
	}
	
	public static String getVersionInfo() {
		return versionInfo;
	}

	public static void setVersionInfo(String versionInfostr) {
		versionInfo = versionInfostr;
	}

	public static boolean isHaveClickNewVersion() {
		return isHaveClickNewVersion;
	}

	public static void setHaveClickNewVersion(boolean isClick) {
		isHaveClickNewVersion = isClick;
	}

	/**
	 * 获取手机唯一识别信息，基于IMEI和MAC
	 * 手机号不是唯一的，所以不考虑进去
	 * @return 手机唯一标示
	 */
	public static String getMobileUUID() {
		// Concatenates the MAC with colons removed and the IMEI; either part stays empty when its
		// read throws (any exception for the MAC, only SecurityException for the IMEI).
		String strMac = "";
		String strIMEI = "";
		String ret = "";
		try {
			WifiManager wifi = (WifiManager) FoundationContextHolder.context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null){
					strMac = info.getMacAddress().replace(":", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) FoundationContextHolder
					.context.getSystemService(Context.TELEPHONY_SERVICE));
			strIMEI = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		ret = strMac + strIMEI;

		// Caps the result at 64 characters; a 12-character MAC plus a 15-digit IMEI gives 27 and
		// passes unchanged.
		if (ret != null && ret.length() > 64) {
			ret = ret.substring(0, 64);
		}
		return ret;
	}
	
	/**
	 * 登陆状态变化时，会触发此持有了正在登陆等待的对象
	 */
	public static void sendAutoLoginChangeMessage(boolean succ) {
		// Listeners are called on a copy, so a callback may register or unregister without a
		// ConcurrentModificationException. The notified ones are removed afterward.
		ArrayList<AutoLoginChangeListener> newAutoLoginChangeListeners = new ArrayList<AutoLoginChangeListener>();
		synchronized (CtripAppController.class) {
			newAutoLoginChangeListeners.addAll(autoLoginChangeListeners);
		}

		for (AutoLoginChangeListener autoLoginChangeListener : newAutoLoginChangeListeners) {
			// Callbacks run outside the lock, so a listener may take time without blocking
			// register or unregister calls from other threads.
			autoLoginChangeListener.autoLoginFinish(succ);
		}
		synchronized (CtripAppController.class) {
			// Only the notified listeners are removed, so one registered during the callbacks
			// stays for the next message.
			autoLoginChangeListeners.removeAll(newAutoLoginChangeListeners);
		}
	}

	/**
	 * 初始订单信息获取完成后，会触发此接口的回调方法
	 */
	public synchronized static void sendOrderInfoChangeMessage(boolean succ) {
		// Order listeners are not removed, so every message reaches all of them.
		if (!sendingOrder) {
			sendingOrder = true;
			for (OrderInfoChangeListener orderInfoChangeListener : orderInfoChangeListeners) {
				orderInfoChangeListener.getOrderInfo(succ);
			}
			sendingOrder = false;
		}
	}

	/**
	 * 通知获取完毕，会触发此接口的回调方法
	 */
	public synchronized static void sendCtripNoticeMessage(boolean succ) {
		if (!sendingNotice) {
			sendingNotice = true;
			for (GetNoticeListener getNoticeListener : getNoticeListeners) {
				getNoticeListener.getNotice(succ);
			}

			// All notice listeners are dropped after one message, including any added during the
			// callbacks, so each registration receives at most one notice.
			unregisterCtripNoticeListener();
			sendingNotice = false;
		}
	}

	/**
	 * Duplicates are allowed: a listener added twice is called twice, and removeAll in the send
	 * drops both copies.
	 */
	public synchronized static void registerAutoLoginChangeListener(AutoLoginChangeListener changeListener) {
        autoLoginChangeListeners.add(changeListener);
	}

	public synchronized static void unregisterAutoLoginChangeListener() {
		autoLoginChangeListeners.clear();
	}

	public synchronized static void unregisterAutoLoginChangeListener(AutoLoginChangeListener changeListener) {
		// Removes only the first occurrence of a listener added more than once.
		autoLoginChangeListeners.remove(changeListener);
	}

	public synchronized static void unregisterCtripNoticeListener() {
		getNoticeListeners.clear();
	}

	public static boolean isBOOT_LOCATION_FINISH() {
		return BOOT_LOCATION_FINISH;
	}

	public static void setBOOT_LOCATION_FINISH(boolean bOOT_LOCATION_FINISH) {
		BOOT_LOCATION_FINISH = bOOT_LOCATION_FINISH;
	}
	
	public static boolean isLOAD_AD_FINISH() {
		return LOAD_AD_FINISH;
	}

	public static void setLOAD_AD_FINISH(boolean lOAD_AD_FINISH) {
		LOAD_AD_FINISH = lOAD_AD_FINISH;
	}

	public static void setORDER_INFO_FINISH(boolean oRDER_INFO_FINISH) {
		ORDER_INFO_FINISH = oRDER_INFO_FINISH;
	}

	public static boolean isAUTO_LOGIN_FINISH() {
		return AUTO_LOGIN_FINISH;
	}

	public static void setAUTO_LOGIN_FINISH(boolean aUTO_LOGIN_FINISH) {
		AUTO_LOGIN_FINISH = aUTO_LOGIN_FINISH;
	}

	public static void setNOTICE_GET_FINISH(boolean nOTICE_GET_FINISH) {
		NOTICE_GET_FINISH = nOTICE_GET_FINISH;
	}

	/*
	 * 当前网络状态
	 */
	public static String getConnectType() {
		return connectType;
	}

	public static void setConnectType(String type) {
		connectType = type;
		// Also stores the type in the business controller attributes under netType.
		BusinessController.setAttribute(
				CacheKeyEnum.netType, connectType);
		
	}

	/*
	 * 包管理
	 */
	public static void setNewVersion(boolean isNew) {
		isNewVersion = isNew;
	}

	public static void setForceUpdate(boolean isForce) {
		isForceUpdate = isForce;
	}

	/*
	 * 信用卡存储地址
	 */
	public static boolean isUpdatingDepositCard() {
		return updatingDepositCard;
	}

	public static void setUpdatingDepositCard(boolean updating) {
		updatingDepositCard = updating;
	}

	/*
	 * 酒店城市信息
	 */

	public static boolean isUpdatingHotelCity() {
		return updatingHotelCity;
	}

	/*
	 * 酒店国家化
	 */
	public static boolean isUpdatingNation() {
		return updatingNation;
	}

	public static void setUpdatingNation(boolean updating) {
		updatingNation = updating;
	}

	/**
	 * 功能说明：是否开启不保留活动
	 */
	public static boolean isAlwaysBedestroy() {
		// Reads the developer option that finishes every activity once it is left; an absent
		// setting counts as 0, so false.
		int i = Settings.System.getInt(FoundationContextHolder.context
						.getContentResolver(),
				Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		return i == 1;
	}

	/**
	 * 功能说明：判断当前网络是否是wifi
	 * @return true WIFI，false 不是wifi状态
	 */
	public static boolean isWifiConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) FoundationContextHolder
				.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and so false, as does any non-Wi-Fi type such as mobile
		// data.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSpeakerOn() {
		AudioManager audioManager = (AudioManager) FoundationContextHolder
				.context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			return audioManager.isSpeakerphoneOn();
		} else {
			return false;
		}
	}

	public static void closeSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) FoundationContextHolder
					.context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// The audio mode is switched to MODE_IN_CALL before the speakerphone flag changes.
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) FoundationContextHolder
					.context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void toggleSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) FoundationContextHolder
					.context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				boolean isOpen = false;
				// On SDK 5 and later the target is the opposite of the speakerphone flag. Older versions
				// flip between the in-call and normal audio modes.
				if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
					isOpen = !audioManager.isSpeakerphoneOn();
				} else {
					isOpen = audioManager.getMode() == AudioManager.MODE_NORMAL;
					audioManager
							.setMode((isOpen ? AudioManager.MODE_IN_CALL
									: AudioManager.MODE_NORMAL));
				}
				if (isOpen) {
					// The voice-call volume is saved before being raised to max. It is restored
					// when the speaker is switched off; with none saved, the volume stays.
					currVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					// The volume is recorded either way, but raised to the maximum only when the
					// speakerphone was off.
					if (!audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(true);
						audioManager
								.setStreamVolume(
										AudioManager.STREAM_VOICE_CALL,
										audioManager
												.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
										0);
					}
				} else if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					if (currVolume >= 0) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_VOICE_CALL, currVolume, 0);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a NumberFormatException from parsing the SDK string, is printed
			// and ignored.
			e.printStackTrace();
		}

	}

	/**
	 * 计算banner宽高
	 */
	public static void calculateBannerWH() {
		// Width is clamped to the smaller dimension and written back to windowWidth, so landscape
		// uses the portrait width. Products come before division to limit integer truncation: with
		// width 1080, height 1920 and a 72 status bar, height = 306,720/750 = 408 − 72 = 336,
		// height_b = 406 − 72 = 334 and offset = 17,280/750 = 23.
		windowWidth = windowWidth > CtripAppController.windowHeight ? CtripAppController.windowHeight
				: windowWidth;
		nBannerWidth = windowWidth;
		nBannerHeight = nBannerHeight_284 * windowWidth / nScreenWidth_750
				- AppInfoUtil.getStatusBarHeight(CtripBaseApplication.getInstance());
		nBannerHeight_b = nBannerHeight_282 * windowWidth / nScreenWidth_750
				- AppInfoUtil.getStatusBarHeight(CtripBaseApplication.getInstance());
		nBannerOffset = nBannerOffset_16 * windowWidth / nScreenWidth_750;
		LogUtil.e("nBannerWidth::" + nBannerWidth + "::nBannerHeight::"
				+ nBannerHeight + "屏幕宽：" + windowWidth + "屏幕高"
				+ CtripAppController.windowHeight);
	}
	public static boolean isDontKeepActivities(Application sAppInstance) {
		// Same check as isAlwaysBedestroy, but through the given application's content resolver.
		int setting = Settings.System.getInt(sAppInstance.getContentResolver(),
				Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		return setting == 1;
	}
	
	/**
	 * 功能说明：判断SDCard当前状态是否可用 
	 */
	public static boolean isSDCardAvailaleSize() {
		// True only when external storage is mounted and has over 30 MiB free; any exception gives
		// false.
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				if (availableBlocks * blockSize > 30 * 1024 * 1024) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}

	}
	
	public static void reGetScreenWH(){
		Display display = ((WindowManager) FoundationContextHolder.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Both dimensions must be set before calculateBannerWH, which reads them.
		setWindowHeight(display.getHeight());
		setWindowWidth(display.getWidth());
		CtripAppController.calculateBannerWH();
	}
	
	public static void setFirstRunningAfterUpdate(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			int currentVersion = packageInfo.versionCode;
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// On a first install the stored value is the default 0, so any nonzero versionCode
			// also counts as a change.
			int savedVersion = sharedPref.getInt(SAVED_APP_VERSIONCODE, 0);
			if (currentVersion != savedVersion) {
				mFirstRunningAfterUpdate = true;
				// Saving the current versionCode makes the next launch see no change; the flag is
				// only ever set to true, so it stays true for this process.
				sharedPref.edit().putInt(SAVED_APP_VERSIONCODE, currentVersion).apply();
			}
		} catch (Exception e) {
			// A failure, such as the package not being found, is printed and leaves the flag
			// unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * 标记是否为安装后第一次启动
	 */
	public static boolean isFirstLaunchAfterInstalled() {
		return mFirstRunningAfterUpdate;
	}
}
