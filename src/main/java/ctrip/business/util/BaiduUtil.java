/*
 * Reports app start and exit events to the trace log, tagged with device identifiers and the
 * shared parameters saved by setUrlParams. onClientStart runs once per process: it caches the
 * ActivityManager, logs a start event, and starts a background thread. That thread checks once a
 * second whether the app process is in the foreground, logs one exit event the first time it is
 * not, and then stops. The static fields carry state between these steps. setUrlParams should be
 * called before onClientStart so the saved parameters appear in the start event.
 */
package ctrip.business.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduUtil {
	/**
	 * Set in onClientStart and read by isAppOnForeground on the polling thread, so it must be
	 * assigned before that thread starts.
	 */
	private static  ActivityManager activityManager;
	/**
	 * Loop guard for the polling thread; while it stays false, polling goes on until the app
	 * leaves the foreground.
	 */
	private static boolean looperDisabled = false;
	/**
	 * Makes onClientStart run its registration and start the poller only on the first call.
	 */
	private static boolean isOnStart = false;
	/**
	 * Merged into every start and exit event by recordClientAction.
	 */
	private static Map<String,String> baiduUrlParams = new HashMap<String,String>();

	/**
	 * 保存baidu所需的公共数据
	 */
	public static void setUrlParams(HashMap<String,String> urlParams){
			// Only the listed keys are copied; a key missing from the input is stored with a null
			// value, replacing any earlier value.
			baiduUrlParams.put("origin_appsearch", urlParams
					.get("origin_appsearch"));
			baiduUrlParams.put("baiduid", urlParams.get("baiduid"));
			baiduUrlParams
					.put("ts_appsearch", urlParams.get("ts_appsearch"));
			baiduUrlParams.put("baiducuid", urlParams.get("baiducuid"));
			baiduUrlParams.put("baiduid", urlParams.get("baiduid"));
			baiduUrlParams.put("sign_appsearch", urlParams
					.get("sign_appsearch"));
			baiduUrlParams.put("c_params", urlParams.get("c_params"));
	}
	/**
	 * 客户端启动时百度联盟注册
	 */
	public static void onClientStart(Context context){
		if (!isOnStart) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			recordClientAction(true);
			// Runs while isOnStart is still false, which is the condition checkOnForeground needs
			// before it starts its thread; setting the flag first would skip polling.
			checkOnForeground();
			isOnStart = true;
		}
	}
	
	public static void onClientExit(){
		recordClientAction(false);
	}
	
	/**
	 * 记录客户端启动或者退出的行为
	 */
	private static void recordClientAction(boolean isStart){
		// Both branches use the same trace method name, so only action_name tells a start event
		// from an exit event.
		String action = "", method = "";
		if(isStart){
			method = "o_baidu_applink_start";
			action = "appstart";
		}else{
			method = "o_baidu_applink_start";
			action = "exitoncall";
		}
		HashMap<String, Object> baiduParamData = new HashMap<String, Object>();
		baiduParamData.put("c_device_type", android.os.Build.MODEL);
		String imei = DeviceInfoUtil.getTelePhoneIMEI();
		// With no IMEI available, the MAC address is used instead, so c_openudid holds one of the
		// two.
		if(TextUtils.isEmpty(imei)){
			imei = DeviceInfoUtil.getMacAddress();
		}
		baiduParamData.put("c_openudid", imei);
		baiduParamData.put("c_os_version", android.os.Build.VERSION.SDK_INT);
		baiduParamData.put("c_package", "ctrip.android.view");
		baiduParamData.put("c_actiontype", "c_clientaction");
		baiduParamData.put("action_name", action);
		// Added last, so a saved parameter with the same key as a device field would replace it.
		baiduParamData.putAll(baiduUrlParams);
		CtripActionLogUtil.logTrace(method, baiduParamData);
	}
	
	/**
	 * 轮循，监听应用退唱到后台的情况,退后台就上报一次退出
	 */
	private static void checkOnForeground(){
		if (!isOnStart) {
			try {
				Thread t = new Thread(){
					@Override
					public void run() {
						try {
							// The first check that finds the app in the background logs one exit
							// and ends the thread. Returning to the foreground later logs nothing
							// and does not restart polling.
							while (!looperDisabled) {
								Thread.sleep(1000);
								if(!isAppOnForeground()){
									onClientExit();
									break;
								}
							}
						} catch (Exception e) {
							// An interrupt or runtime error ends polling without logging an exit.
							e.printStackTrace();
						}
					}
				};
				t.start();
			} catch (Exception e2) {
				
			}
		}
	}
	
	private static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isAppOnForeground = false;
		// A null list is treated as not in the foreground, which makes the poller log an exit.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with.
				if (appProcess.processName.equals("ctrip.android.view")
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// Counts only the process with this exact name at foreground importance.
					isAppOnForeground = true;
					break;
				}
			}
		}

		return isAppOnForeground;
	}
}
