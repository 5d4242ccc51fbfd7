/*
 * Wraps the UBT mobile agent with static helpers for page views, click events, metrics, traces and
 * marketing traces, all sent under one fixed app id. initAppEnvironment must run first. It
 * initializes the agent for the test or production target, marks whether this is the main process,
 * pushes app status as global variables and sets traffic-byte baselines. Page views and marketing
 * traces pass through appendRemarketingParams, which adds version, locale, device id and time
 * fields. When CtripConfig.IS_ACTIONLOG_SHOW is on, most calls also show a toast naming what was
 * logged.
 */
package ctrip.base.logical.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.provider.Settings;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.UBTObject;

import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.init.CtripAppStatusManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.CtripActionObject;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CtripActionLogUtil {
	private static CtripActionLogUtil actionLogUtil;
	//ubtmobile appid
	public static final String AppID = "5001";
	/**
	 * Set to true by setUBTInitEnv once global variables are pushed with a non-null context;
	 * nothing in this class resets it.
	 */
	public static boolean hasUBTInit = false;

	/**
	 * Lazily creates the single instance under the class lock; the logging methods are all static
	 * and do not use it.
	 */
	public static synchronized CtripActionLogUtil getInstance() {
		if (actionLogUtil == null) {
			actionLogUtil = new CtripActionLogUtil();
		}
		return actionLogUtil;
	}

	private CtripActionLogUtil() {
	}

	private static long getReceivedBytes() {
		/*
		TrafficStats.getUidRxBytes(uid)中的参数uid的意思是app的linux id，这里必须填App 的uid，否则返回-1。
		所以这里应该使用Process.myUid()，而不是context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_ACTIVITIES).uid
		*/
		int uid = android.os.Process.myUid();
		// Reports bytes received by this app's uid, or 0 when the device returns UNSUPPORTED, so
		// the -1 sentinel is not sent as a byte count.
		return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidRxBytes(uid));
	}

	private static long getSentBytes() {
		/*
		TrafficStats.getUidRxBytes(uid)中的参数uid的意思是app的linux id，这里必须填App 的uid，否则返回-1。
		所以这里应该使用Process.myUid()，而不是context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_ACTIVITIES).uid
		*/
		int uid = android.os.Process.myUid();
		// Follows the same rule as getReceivedBytes, for bytes sent.
		return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidTxBytes(uid));
	}

	/**
	 * Registers the current byte totals as starting points for the two delta metrics reported
	 * later by logNativeDataFlow and logHybridDataFlowWithTags. The metric names must match theirs
	 * exactly.
	 */
	private static void initNativeDataFlow() {
		long receivedBytes = getReceivedBytes();
		long sentBytes = getSentBytes();
		UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes);
		UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes);
    }

	public static int createPageviewIdentify(){
	    return UBTMobileAgent.getInstance().createPageviewIdentify();
    }

	/**
	 * Sends the current received and sent totals for the two delta metrics without tags; logPage
	 * calls this before each page view.
	 */
	public static void logNativeDataFlow() {
		long receivedBytes = getReceivedBytes();
		long sentBytes = getSentBytes();
		UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, null);
		UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, null);
	}

	public static void logHybridDataFlowWithTags(HashMap<String, String> tags){
		long receivedBytes = getReceivedBytes();
		long sentBytes = getSentBytes();
		UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, tags);
		UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, tags);
	}

	/*********
	 *
	 * Ubt Log api
	 *
	 *
	 *********/

	public static void initAppEnvironment(Context context) {
		String clientCode = BusinessController.getAttribute (CacheKeyEnum.client_id);		
		//获取当前进程
           boolean mMainProcess = false;
	    // Finds this process's name by matching its pid against the running processes. If there is
	    // no match or the list is null, the name stays empty and the process is not treated as
	    // main.
	    int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
		List < ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses ();
		if (null != aps) {
			for (ActivityManager.RunningAppProcessInfo rap : aps) {
				if (rap.pid == pid) {
					processName = rap.processName;
				}
			}
	    }
		if (processName.equals(context.getPackageName())){
			mMainProcess = true;
		}
	    
		if (CtripConfig.isTestEnv()) {
			UBTMobileAgent.getInstance().init(context, AppID, clientCode,
					mMainProcess, Environment.DEV);
		} else {
			UBTMobileAgent.getInstance().init(context, AppID, clientCode,
					mMainProcess,Environment.PRD);
		}

		// Global variables and metric baselines are set only after the agent is initialized, and
		// the first flow report follows the baselines immediately.
		setUBTInitEnv(context);
		initNativeDataFlow();
		logNativeDataFlow();

	}

	/**
	 * A null context leaves both the flag and the agent's global variables unchanged.
	 */
	public static void setUBTInitEnv(Context context) {
		if (context != null) {
			hasUBTInit = true;
			HashMap<String, Object> params = CtripAppStatusManager.getAppStatusInfo(context);
			UBTMobileAgent.getInstance().setGlobalVars(params);
		}
	}

	public static void freeUBTEnv() {
		UBTMobileAgent.getInstance().appTerminated();

	}

	/**
	 * Pushes caller-supplied global variables straight to the agent, with no remarketing fields
	 * added.
	 */
	public static void setEnvironmentWithParams(Map<String, Object> params) {
		UBTMobileAgent.getInstance().setGlobalVars(params);
	}

	/**
	 * 记录PV日志
	 * 
	 * @param pagename
	 *            页面名称，需要包含Controller都加上，例如CShouyeActivity
	 */
	public static void logPage(String pagename) {
		logPage(pagename, null);
	}

	/**
	 * 记录PV日志
	 * 
	 * @param pagename
	 *            页面名称，需要包含Controller都加上，例如CShouyeActivity
	 * @param pvattributes
	 *            Map类型的页面PV的扩展属性，如重定向前的页面
	 */
	public static void logPage(String pagename, Map<String, Object> pvattributes) {
		logPage(pagename, pvattributes, null);
	}

	/**
	 * 记录PV日志，这时候页面pv本身的耗时已经是外部初始化好的值
	 * 
	 * @param pagename
	 *            页面名称，需要包含Controller都加上，例如CShouyeActivity
	 * @param pvattributes
	 *            Map类型的页面PV的扩展属性，如重定向前的页面
	 * @param extParams
	 *            Map类型的指标数据，不需要地方调用，例如total_lcg_size,total_lcg_num，可省略
	 */
	public static void logPage(String pagename, Map<String, Object> pvattributes,
			Map<String, String> extParams) {
		Tick.start("ActionLog_logPage");
		
		// A null or empty page name logs nothing, with no traffic report, no page view and no
		// toast.
		if (pagename == null||pagename.length() == 0) {
			return;
		}

		// Each page view is preceded by a report of the traffic totals at that moment.
		Tick.start("logNativeDataFlow");
		logNativeDataFlow();
		Tick.end();

		Tick.start("startPageView with PVAttributes");
		// If the caller passes an attribute map, it is filled in place with the remarketing fields
		// and then sent as the page view attributes.
		Map<String, Object> newParams = appendRemarketingParams(pvattributes);
		UBTMobileAgent.getInstance().startPageView(pagename, newParams, extParams);
		Tick.end();

		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			CommonUtil.showMoreToast("Page:"+pagename);
		}

	}

	/**
	 * 记录PV日志
	 * 
	 * @param pagename
	 * @param pvattributes
	 */
	public static void logPage4Hybrid(String pagename, Map<String, Object> pvattributes){
		// Hybrid pages are not logged as page views. Instead the name goes out as "url" in an
		// "o_remarking" trace with the remarketing fields. An empty name skips the trace but still
		// shows the debug toast.
		if(!StringUtil.emptyOrNull(pagename)){
			Map<String, Object> newParams = appendRemarketingParams(pvattributes);	
			newParams.put("url", pagename);
			UBTMobileAgent.getInstance().trace("o_remarking", newParams);
		}

		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logPage4Hybrid "+pagename);
		}
		
	}

	/**
	 * 记录用户在界面上的操作，例如：点击，拖拽。action可以是页面事件本身等
	 * 
	 * @param action
	 *            事件对应的一个唯一标识，例如S001代表首页Search按钮点击动作唯一标识
	 */
	public static void logCode(String action) {
		logCode(action, null);
	}

	/**
	 * 记录用户在界面上的操作，例如：点击，拖拽。action可以是页面事件本身等
	 * 
	 * @param action
	 *            事件对应的一个唯一标识，例如S001代表首页Search按钮点击动作唯一标识
	 * @param params
	 *            Map类型的事件扩展属性，如事件耗时，事件发生的时间，可省略
	 */
	public static void logCode(String action, Map<String, Object> params) {
		// Every code is sent with category "control" and type "click", whatever the action was.
		UBTMobileAgent.getInstance().sendEvent(action, "control", "click", params);
		
		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logCode"+action);
		}

	}

	/**
	 * 记录用户Metric数据
	 * 
	 * @param name
	 *            事件的name，例如failonCreate
	 * @param value
	 *            事件的值，例如100
	 * @param params
	 *            Map类型的事件扩展属性
	 */
	public static void logMetrics(String name, double value, Map<String, String> params) {
		UBTMobileAgent.getInstance().sendMetric(name, value, params);
		
		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logMetrics name: " + name +",value:"+value);			
		}

	}
	
	/**
	 * 用于记录用户操作
	 * 
	 * @param trace
	 * @param description
	 */
	public static void logTrace(String trace, Object description) {
		logTrace(trace, description, null);
	}

	/**
	 * 用于记录用户操作
	 * 
	 * @param trace
	 * @param description
	 * @param extParams
	 */
	public static void logTrace(String trace, Object description, Map<String, String> extParams) {
		Tick.start("trace");
		UBTMobileAgent.getInstance().trace(trace, description, extParams);
		Tick.end();

		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logTrace "+trace);
		}
	}
	
	/**
	 * 返回UBTObject
	 * 
	 * @param traceCode
	 */
	public static CtripActionObject logTraceWithCode(String traceCode) {
		Tick.start("tracewithCode");
	    // Returns an unsent trace wrapped in CtripActionObject. Callers can attach data with
	    // setTraceCodeMap and a priority with setTraceCodePriority, and sendTraceCode sends it.
	    UBTObject ubtObject=UBTMobileAgent.getInstance().traceWithCode(traceCode);
	    Tick.end();
		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logTrace code "+traceCode);
		}
	   CtripActionObject actionObject=new CtripActionObject(ubtObject);
	   return actionObject;
		
	}
	
	/**
	 * 
	 * @param actionObject
	 * @param dataMap
	 */
	public static CtripActionObject setTraceCodeMap(CtripActionObject actionObject,Map<String, String> dataMap){
		// A null object is returned unchanged, so these setters can be chained on the result of
		// logTraceWithCode.
		if(actionObject !=null){
			actionObject.attachData(dataMap);
		}
		return actionObject;
	}
	/**
	 * 
	 * @param actionObject
	 * @param priority
	 */
	public static CtripActionObject setTraceCodePriority(CtripActionObject actionObject,short priority){
		if(actionObject !=null){
			actionObject.setPriority(priority);
		}
		return actionObject;
	}
	
	/**
	 * 
	 * @param actionObject
	 */
	public static void sendTraceCode(CtripActionObject actionObject){
		if(actionObject !=null){
			actionObject.sendData();
		}
		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("send logTrace code ");
		}
	}


	/**
	 * 用于记录订单关键字，主要用于排查问题
	 * 
	 * @param orderID
	 * @param page
	 * @param pvattributes
	 */
	public static void logOrder(String orderID, String page, Map<String, Object> pvattributes) {
		// The order id is written into the caller's map, which is reused rather than copied, and
		// the page is then logged through logPage. A null or empty page skips logging.
		if(pvattributes == null) {
			pvattributes = new HashMap<String, Object>();
		}
		pvattributes.put("orderID", orderID);
		logPage(page, pvattributes);
	}


	/**
	 *  HybirdWebView对应的Remarketing接口函数
	 * @param pageId
	 * @param extParams
	 */
	public static void logHybridMarketing(String pageId, Map<String, Object> extParams){
		// Works like logMarketing except the trace is named "o_remarking_hybrid". Both put the id
		// under "page_id" and skip the trace when the id is empty.
		if(!StringUtil.emptyOrNull(pageId)){
			Map<String, Object> newParams = appendRemarketingParams(extParams);
			newParams.put("page_id", pageId);
			UBTMobileAgent.getInstance().trace("o_remarking_hybrid", newParams);
		}

		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logHybridMarketing "+pageId);
		}
	}

	/**
	 * 公开UBT的接口，各个模块专用
	 * @param pageId
	 * @param extParams
	 */
	public static void logMarketing(String pageId, Map<String, Object> extParams){
		if(!StringUtil.emptyOrNull(pageId)){
			Map<String, Object> newParams = appendRemarketingParams(extParams);
			newParams.put("page_id", pageId);
			UBTMobileAgent.getInstance().trace("o_remarking", newParams);
		}

		if (CtripConfig.IS_ACTIONLOG_SHOW) {
			showToast("logMarketing "+pageId);
		}
	}
	/**
	 * JS日志参数
	 * @param traceid
	 * @param extData
	 * @return
	 */
	public static Map<String,String> trackJSLog(String traceid, Map extData){
		return UBTMobileAgent.getInstance().trackJSLog(traceid,extData);
	}

	/**
	 * remarketing
	 * @param param
	 * @return
	 */
	private static Map<String, Object> appendRemarketingParams(Map<String, Object> param){
		// Adds app version, display country and language, Android id, current time and a fixed
		// package name to the given map, or to a new one when it is null. Existing entries with
		// these keys are overwritten, and the same map is returned.
		if(param == null)
			param = new HashMap<String, Object>();

		//app_version
		Context c = CtripBaseApplication.getInstance().getBaseContext();
		param.put("app_version", AppInfoUtil.getVersionName(c));
		//country_name
		param.put("country_no", Locale.getDefault().getDisplayCountry());
		//country_language
		param.put("country_language", Locale.getDefault().getDisplayLanguage());
		//androidid
		String android_id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		param.put("androidid", android_id);
		//view_time
		String view_time = DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.getCurrentCalendar(), 2);
		param.put("view_time", view_time);
		param.put("package", "ctrip.android.view");

		return param;
	}
	/**
	 * Posts the toast to the UI thread so that logging calls made from worker threads can still
	 * show it.
	 */
	private static void showToast(final String message){
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showToast(message);
			}
		});
	}
}
