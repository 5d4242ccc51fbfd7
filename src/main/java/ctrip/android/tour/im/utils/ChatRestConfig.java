/*
 * Central, mutable configuration for the chat backend. Static URL fields are rewritten as a set by
 * changeCTChatConfig for a named environment. Helpers build REST paths from a protocol, host and
 * port, fetch a group-info document over HTTP, read a group's director from its extend JSON, and
 * keep per-notice boolean flags in SharedPreferences. All URL state is static and public, so every
 * reader sees whichever environment was applied last, and changeCTChatConfig has to run before the
 * fields are read for that environment's values to be used.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.chat.CTChatClientProxy;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChatRestConfig {

	private static final String DAYS = "90";

	/**
	 * Protocol, host and port are combined only by restSchmea; changeCTChatConfig leaves all three
	 * untouched.
	 */
	private static String rest_protocol = "https://";

	/**
	 * Public so the host can be switched from outside; restSchmea compares it by exact string to
	 * decide whether the port is appended.
	 */
	public static String rest_ip = "im.tourapp.example";

	private static String rest_port = "5280";

	public static String imageWSURL = "https://m.tourapp.example/restapi/soa2/11258/ImUploadImage.json";
	/**
	 * This field and MESSAGES_OTHER_DATA_URL end with an empty query parameter, so callers append
	 * the group or user id directly.
	 */
	public static String toolBoxURL = "https://m.tourapp.example/webapp/tours/vtm/toolkit?gid=";
	//获取好友联系列表
	public static String CONVERSATION_LIST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getconversations";
	
	public static String CONVERSATION_INFO_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getconversation";
	//拉取联系人聊天记录
	public static String MESSAGES_MAMCST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getMamConversationMessages";
	//拉取群聊天记录
	public static String MESSAGES_GROUPCST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getGroupConversationMessages";
	//删除联系人
	public static String del_conversation_url = "https://m.tourapp.example/restapi/soa2/11679/json/RemoveConversation";
	
	public static String ADVICE_OF_READ_URL = "https://m.tourapp.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
	public static String MESSAGES_ME_DATA_URL = "https://m.tourapp.example/webapp/vacations/vtm/myinfo";
	public static String MESSAGES_OTHER_DATA_URL = "https://m.tourapp.example/webapp/vacations/vtm/info?uid=";
	//底部未读消息条目
	public static String MESSAGES_TAB_URL = "https://m.tourapp.example/restapi/soa2/10612/json/GetNewMsgCount";
	

	
	public static String USER_INFO_URL_PREFIX_SOA = "https://m.tourapp.example/restapi/soa2/11679/json/GetPartnerInfo";
	
	//发送位置信息
	public static String CHAT_SEND_LOCATION = "https://m.tourapp.example/webapp/cchat/location?businessType=9&businessCode=90001";  
															  
	//查看位置信息
	public static String CHAT_SHOW_LOCATION = "https://m.tourapp.example/webapp/cchat/location/showlocation";
	/**
	 * Builds the REST base with no trailing slash. The initial host and any unrecognised host get
	 * a colon and rest_port appended, while the two other named hosts get protocol and host only.
	 * With rest_ip unchanged, the result is the protocol, the host, a colon and the port.
	 */
	public static String restSchmea() {
		if (rest_ip.equals("im.tourapp.example")) {
			return rest_protocol + rest_ip + ":" + rest_port;
		} else if (rest_ip.equals("im-uat.tourcorp.example")) {
			return rest_protocol + rest_ip;
		} else if (rest_ip.equals("im-fat19.tourcorp.example")) {
			return rest_protocol + rest_ip;
		}
		return rest_protocol + rest_ip + ":" + rest_port;
	}

	/**
	 * Appends the group id and timestamp as path segments, unescaped. For gid g1 and timeStamp 0
	 * it returns the base followed by /api/group/id/g1/0.
	 */
	public static String getGroupInfoURL(String gid, int timeStamp) {
		return restSchmea() + "/api/group/id/" + gid + "/" + timeStamp;
	}

	/**
	 * Returns the field's current value, so the result follows the last changeCTChatConfig call.
	 */
	public static String getTabInfoURL() {
		return MESSAGES_TAB_URL;
	}

	/**
	 * The uid is lower-cased before it is appended, so ids differing only in case map to the same
	 * path; a null uid throws.
	 */
	public static String getUserblackList(String uid) {
		return restSchmea() + "/api/group/getblacklist/black/"
				+ uid.toLowerCase();
	}

	/**
	 * Performs a blocking GET on the calling thread. It returns the body decoded as UTF-8 on a 2xx
	 * response, and null on any other status or on any exception, including a failed connection or
	 * timeout. The raw text is left for the caller to parse.
	 */
	public static String getGroupInfoForGID(String httpGetURL) {

		try {
			CtripHTTPClient ctripHttpClient = CtripHTTPClient.getNewClient();
			OkHttpClient okOkHttpClient = ctripHttpClient.getOkHttpClient();
			Request request = new Request.Builder().url(httpGetURL).get()
							.tag("getGroupInfoForGID").build();
			// The 6-second limit is set before newCall so it applies to this request; it bounds
			// connecting only, not reading.
			okOkHttpClient.setConnectTimeout(6, TimeUnit.SECONDS);
			Response response = okOkHttpClient.newCall(request).execute();
	
			boolean isSucc = response.isSuccessful();
			if (isSucc) {
				byte[] bTemp = response.body().bytes();
				String str = new String(bTemp, "utf-8");
				return str;
			}
			// On a non-success status the body is closed here before falling through to return
			// null.
			response.body().close();
		} catch (Exception e) {

		}
		
		return null;

	}

	
	/**
	 * Looks up the group in the chat client registered under ct_chat and returns the _director
	 * value from the group's extend JSON. It returns an empty string when the group is unknown,
	 * when extend cannot be parsed, or when the key is absent.
	 */
	public static String parseGroupDirector(Context context, String gid) {
		CTChatGroupInfo groupInfo = CTChatClientProxy
				.getInstance("ct_chat").getGroupInfo(gid);
		String director = "";

		if (groupInfo != null) {
			try {
				String extend = groupInfo.getExtend();

				JSONObject jsonObject = new JSONObject(extend);
				director = jsonObject.optString("_director", "");
					
				System.out.println("director----------->"+director);

			} catch (Exception e) {
				director = "";
			}
		}

		return director;
	}

	/**
	 * Stores a boolean under noticeName in the private NoticeTAG preferences file that
	 * parseNoticeTag reads. commit writes synchronously, so a read right after this call sees the
	 * new value.
	 */
	public static void setNoticeTagSP(Context context, String noticeName, boolean initValue) {
		SharedPreferences groupinfoSP = context
				.getSharedPreferences("NoticeTAG",Context.MODE_PRIVATE); 
		SharedPreferences.Editor groupinfoEditor = groupinfoSP.edit();
		groupinfoEditor.putBoolean(noticeName, initValue);

		groupinfoEditor.commit();
	}

	public static boolean parseNoticeTag(Context context, String noticeName) {
		SharedPreferences groupinfoSP = context
				.getSharedPreferences("NoticeTAG",Context.MODE_PRIVATE); 
		// A name that was never stored reads as true, so a notice counts as set until
		// setNoticeTagSP stores false for it.
		boolean noticeTag = groupinfoSP.getBoolean(noticeName, true);
		
		return noticeTag;
	}
	/**
	 * Reassigns the endpoint fields for PROD, UAT or FAT by exact, case-sensitive match; any other
	 * value changes nothing, and a null env throws. CHAT_SEND_LOCATION, CHAT_SHOW_LOCATION and the
	 * rest_ fields are never changed here.
	 */
	public static void changeCTChatConfig(String env){
		if(env.equals("PROD")){
			//上传图片RUL
			imageWSURL = "https://m.tourapp.example/restapi/soa2/11258/ImUploadImage.json";
			toolBoxURL = "https://m.tourapp.example/webapp/tours/vtm/toolkit?gid=";
			//获取好友联系列表
			CONVERSATION_LIST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getconversations";
			CONVERSATION_INFO_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getconversation";
			//拉取联系人聊天记录
			MESSAGES_MAMCST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getMamConversationMessages";
			//拉取群聊天记录
			MESSAGES_GROUPCST_URL = "https://m.tourapp.example/restapi/soa2/11679/json/getGroupConversationMessages";
			del_conversation_url = "https://m.tourapp.example/restapi/soa2/11679/json/RemoveConversation";
			// These values differ from the field initialisers (vtm paths),
			// so calling with "PROD" is not a no-op.
			MESSAGES_ME_DATA_URL = "https://m.tourapp.example/webapp/tours/vtm/myinfo";  
			MESSAGES_OTHER_DATA_URL = "https://m.tourapp.example/webapp/tours/vtm/info?uid=";
			MESSAGES_TAB_URL = "https://m.tourapp.example/restapi/soa2/10612/json/GetNewMsgCount";
			
			ADVICE_OF_READ_URL = "https://m.tourapp.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
			
			USER_INFO_URL_PREFIX_SOA = "https://m.tourapp.example/restapi/soa2/11679/json/GetPartnerInfo";
			
		}else if(env.equals("UAT")){
			//上传图片RUL
			imageWSURL = "http://m-uat.tourqa.example/restapi/soa2/11258/ImUploadImage.json";
			toolBoxURL = "http://m-uat.tourcorp.example/webapp/tours/vtm/toolkit?gid=";
			//获取好友联系列表
			CONVERSATION_LIST_URL = "http://m-uat.tourqa.example/restapi/soa2/11679/json/getconversations";
			CONVERSATION_INFO_URL = "http://m-uat.tourqa.example/restapi/soa2/11679/json/getconversation";
			//拉取联系人聊天记录
			MESSAGES_MAMCST_URL = "http://m-uat.tourqa.example/restapi/soa2/11679/json/getMamConversationMessages";
			//拉取群聊天记录
			MESSAGES_GROUPCST_URL = "http://m-uat.tourqa.example/restapi/soa2/11679/json/getGroupConversationMessages";
			del_conversation_url = "http://m-uat.tourqa.example/restapi/soa2/11679/json/RemoveConversation";
			MESSAGES_ME_DATA_URL = "https://m-uat.tourcorp.example/webapp/tours/vtm/myinfo";
			MESSAGES_OTHER_DATA_URL = "https://m-uat.tourcorp.example/webapp/tours/vtm/info?uid=";
			MESSAGES_TAB_URL = "http://gateway-uat.tourcorp.example/restapi/soa2/10612/json/GetNewMsgCount";
			
			ADVICE_OF_READ_URL = "http://m-uat.tourqa.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
			
			USER_INFO_URL_PREFIX_SOA = "http://gateway-uat.tourcorp.example/restapi/soa2/11679/json/GetPartnerInfo";
			
		}else if(env.equals("FAT")){
			//上传图片RUL
			imageWSURL = "http://m-fat.tourqa.example/restapi/soa2/11258/ImUploadImage.json";
			toolBoxURL = "http://m-fat67.tourcorp.example/webapp/tours/vtm/toolkit?gid=";
			//获取好友联系列表
			CONVERSATION_LIST_URL = "http://m-fat.tourqa.example/restapi/soa2/11679/json/getconversations";
			CONVERSATION_INFO_URL = "http://m-fat.tourqa.example/restapi/soa2/11679/json/getconversation";
			//拉取联系人聊天记录
			MESSAGES_MAMCST_URL = "http://m-fat.tourqa.example/restapi/soa2/11679/json/getMamConversationMessages";
			//拉取群聊天记录
			MESSAGES_GROUPCST_URL = "http://m-fat.tourqa.example/restapi/soa2/11679/json/getGroupConversationMessages";
			del_conversation_url = "http://m-fat.tourqa.example/restapi/soa2/11679/json/RemoveConversation";
			MESSAGES_ME_DATA_URL = "http://m-fat67.tourcorp.example/webapp/tours/vtm/myinfo";  
			MESSAGES_OTHER_DATA_URL =  "http://m-fat67.tourcorp.example/webapp/tours/vtm/info?uid=";
			ADVICE_OF_READ_URL = "http://m-fat.tourqa.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
			// The FAT branch does not assign MESSAGES_TAB_URL, so that field keeps whatever value
			// it held before this call.
			USER_INFO_URL_PREFIX_SOA = "http://gateway-fws.tourcorp.example/restapi/soa2/11679/json/GetPartnerInfo";
			
		}
	}
}
