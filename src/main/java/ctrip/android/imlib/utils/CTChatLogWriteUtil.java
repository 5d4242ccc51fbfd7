package ctrip.android.imlib.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds event payloads for the IM library's network, sync, page, API and conversation activity
 * and hands them to CtripActionLogUtil. The JSON-based methods embed a fresh logUserInfo snapshot
 * plus timestamps taken from getCurTime, then send the serialized string through logTrace. The
 * counter-style methods instead build a flat map keyed by UID and pass it to logCode. Most methods
 * swallow every exception so logging cannot disturb the caller, but the three conversation methods
 * at the end have no try block.
 */
public class CTChatLogWriteUtil {
	public static final int API_TYPE_REMOTE  = 1; //远程api
	public static final int API_TYPE_NATIVE  = 2; //本地api
	/**
	 * 获取用户基本信息
	 * @return
	 */
	public static JSONObject logUserInfo() {
		// If any lookup throws, the catch keeps the keys already put, so callers can receive an
		// object missing later fields such as appVersion and model.
		JSONObject userInfo = null;
		try {
			userInfo = new JSONObject();
			userInfo.put("uid", CommonUtil.getUserId());
			userInfo.put("network", ConnectivityUtil.getNetworkClassByType(CommonUtil.getContext()));
			userInfo.put("system", "Android");
			// This is the integer API level, not the release name string.
			userInfo.put("systemVersion", getSDKVersionInt());
			userInfo.put("appVersion", CommonUtil.getCTLoginInfo().getCver());
			userInfo.put("model", getDeviceModel());
		} catch (Exception e) {
		}	
		return userInfo;
	}
	/**
	 * 获取当前时间(毫秒)
	 * @return
	 */
	public static long getCurTime(){
		return System.currentTimeMillis();
	}
	/**
	 * 获取SDK版本号
	 * @return
	 */
	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}
	/**
	 * 获取设备型号
	 * @return
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		// Replacing null with "" keeps the model key present, since JSONObject.put with a null
		// value removes the key instead of storing it.
		return model == null ? "" : model;
	}
	/**
	 * 记录同步消息的耗时日志
	 * @param beginTime
	 * @param syncType 
	 */
	public static void logSynchronizetime(long beginTime, String syncType){

		try {
			// Elapsed milliseconds since the caller's start mark; for example, beginTime 1000 and
			// a current time of 1750 give totalTime 750.
			long totalTime = getCurTime() - beginTime;
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("syncType", syncType);//同步数据的类型
			data.put("beginTime", beginTime);
			data.put("totalTime", totalTime);
			CtripActionLogUtil.logTrace("im_native_synchronizetime", data.toString());
		} catch (Exception e) {

		}		
	}
	/**
	 * 断开连接
	 */
	public static void logTcpDisconnect(){
		try {
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("disconectTime", getCurTime());
			CtripActionLogUtil.logTrace("im_native_disconnect", data.toString());
		} catch (Exception e) {
		}	 
	}
	/**
	 * 重新连接
	 */
	public static void logTcpReconnect(int retryTime, long beginReconnectTime){

		try {
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("reconnectTime", getCurTime());
			data.put("retryTime", retryTime);
			// getCurTime is read a second time here, so totalTime is measured a moment after
			// reconnectTime was recorded.
			data.put("totalTime", getCurTime()- beginReconnectTime);
			CtripActionLogUtil.logTrace(" im_native_reconnect", data.toString());
		} catch (Exception e) {
		}

	}
	/**
	 * 系统异常时所要记录的信息
	 * @param e
	 * @param optType
	 */
	public static void logExceptionMessage(Exception e, String optType){

		try {
			long happenTime = getCurTime();
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("optType", optType);//操作类型
			// When the exception has no message, put receives null and errorInfo is left out; a
			// null exception throws here and nothing is logged.
			data.put("errorInfo", e.getMessage());
			data.put("happenTime", happenTime);
			CtripActionLogUtil.logTrace("im_native_abnormalinfo", data.toString());
		} catch (Exception ex) {

		}
	}
	/**
	 * 页面加载时间记录
	 * @param pageTag 页面标识
	 * @param pageInTime 页面进入时间
	 */
	public static void logPagePerformance(String pageTag, long pageInTime){
		try {
			// Both raw timestamps are sent rather than their difference, unlike the API methods,
			// which send totalTime directly.
			long loadedTime = getCurTime();
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("pageTag", pageTag);
			data.put("pageInTime", pageInTime);
			data.put("loadedTime", loadedTime);
			CtripActionLogUtil.logTrace(" im_native_pageperformance", data.toString());
		} catch (Exception e) {
		}
	}


	/**
	 * Api性能日志记录
	 * @param interfaceName
	 * @param beginTime
	 * @param state
	 */
	public static void logApiPerformance(String interfaceName, long beginTime, int state){

		try {
			long endTime = getCurTime();
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("interfaceName", interfaceName);		
			data.put("beginTime", beginTime);
			data.put("totalTime", endTime - beginTime);
			// The caller's state code is passed through unchanged.
			data.put("state", state);
			CtripActionLogUtil.logTrace("im_native_apiperformance", data.toString());
		} catch (Exception e) {
		}		
	}
	/**
	 * Api性能日志记录
	 * @param interfaceName
	 * @param beginTime
	 * @param state
	 */
	public static void logSDKApiPerformance(String interfaceName, long beginTime, int state){

		try {
			long endTime = getCurTime();
			JSONObject data = new JSONObject();
			data.put("userInfo", logUserInfo());
			data.put("interfaceName", interfaceName);		
			data.put("beginTime", beginTime);
			data.put("totalTime", endTime - beginTime);
			data.put("state", state);
			// The payload is built exactly as in logApiPerformance; only the trace name passed to
			// logTrace differs.
			CtripActionLogUtil.logTrace("100308", data.toString());
		} catch (Exception e) {
		}		
	}

	public static void logApiAllUnreadMessageCount(int amount, boolean isWarn){
		try {
			// These code logs carry only the user id and counts, not the logUserInfo snapshot used
			// by the trace logs.
			HashMap<String,Object> logMap =  new HashMap<String,Object>();
			logMap.put("UID", CommonUtil.getUserId());
			logMap.put("Amount", amount);
			logMap.put("Status", isWarn);
			CtripActionLogUtil.logCode(" im_api_getunreadamount",logMap);
		} catch (Exception e) {

		}
	}

	/**
	 * 记录未屏蔽会话的未读消息数目
	 * @param amount
	 * @param isWarn
	 */
	public static void logApiAllUnreadMessageCountForUnblockConv(int amount, boolean isWarn){
		try {
			HashMap<String,Object> logMap =  new HashMap<String,Object>();
			logMap.put("UID", CommonUtil.getUserId());
			logMap.put("Amount", amount);
			logMap.put("Status", isWarn);
			CtripActionLogUtil.logCode(" im_api_getunreadamountforunblockconv",logMap);
		} catch (Exception e) {

		}
	}

	public static void logDeleteConversation(String chatType,boolean success){
		// There is no try block, so an exception from CommonUtil or the logger reaches the caller.
		Map<String,Object> logMap =  new HashMap<String, Object>();
		logMap.put("uid", CommonUtil.getUserId());
		logMap.put("Status", success);
		// Only the exact string "groupchat" selects the group code; null or any other value falls
		// through to the private-chat code.
		if("groupchat".equals(chatType)){
			CtripActionLogUtil.logCode("im_api_deletegroupchat", logMap);	
		}
		else{
			CtripActionLogUtil.logCode("im_api_deleteprivatechat", logMap);
		}
	}



	/**
	 * 获得所有消息记录
	 * @param amount    数量
	 * @param success   是否成功
	 * @param type      备注
	 */
	public static void logGetConversation(int amount,boolean success,String type){
		// Unlike the other conversation methods, this one also records the count and the memo
		// text.
		Map<String,Object> logMap =  new HashMap<String, Object>();
		logMap.put("uid", CommonUtil.getUserId());
		logMap.put("Status", success);
		logMap.put("Memo", type);
		logMap.put("Amount", amount);
		CtripActionLogUtil.logCode("im_api_deletegroupchat", logMap);
	}

	/**
	 * 获得最近联系人
	 * @param success   是否成功
	 * @param type      备注
	 */
	public static void logGetConversationsBrief(boolean success, String type){
		Map<String,Object> logMap =  new HashMap<String, Object>();
		logMap.put("uid", CommonUtil.getUserId());
		logMap.put("Status", success);
		logMap.put("Memo", type);

		// The success flag chooses between two event codes and is also stored as Status in the
		// map.
		if(success)
		{
			CtripActionLogUtil.logCode("o_im_httpservice_GetConversationsBrief_success", logMap);
		}
		else{
			CtripActionLogUtil.logCode("o_im_httpservice_GetConversationsBrief_fail", logMap);
		}

	}



}
