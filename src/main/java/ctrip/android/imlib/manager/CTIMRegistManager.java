/*
 * Builds an IM registration payload from login info and posts it as JSON to a registIM service,
 * with status 1 to register or 0 to unregister. The outcome is not returned to the caller. Success
 * and each failure path show up only as monitor logs carrying the request parameters. The endpoint
 * is chosen from the debug settings.
 */
package ctrip.android.imlib.manager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.imlib.utils.CtripActionLogUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class CTIMRegistManager {


  /**
   * Plain holder filled by convertUserInfoToRegistModel; its package-private fields are read into
   * the JSON body by sendRegistIMService.
   */
  public static class CTIMRegistModel{
	  String appId;
	  String openId;
	  String originId;
	  String nickName;
	  String avatar;
  }

  /**
   * Returns null for null input. openId and originId are set to empty strings, and appId comes
   * from the SDK config rather than from userInfo.
   */
  public static CTIMRegistModel convertUserInfoToRegistModel(CTLoginInfo userInfo){
	  if (userInfo == null) {
		  return null;
	  }

	  CTIMRegistModel registModel = new CTIMRegistModel();
	  registModel.appId = CTChatSDKConfig.getChatAppID();
	  registModel.openId = "";
	  registModel.originId = "";
	  registModel.nickName = userInfo.getNickName();
	  registModel.avatar = userInfo.getAvatar();

	  return registModel;
  }

  public static void registIM(CTIMRegistModel registModel){
	  sendRegistIMService(registModel, 1);
  }

  public static void unRegistIM(CTIMRegistModel registModel){
	  sendRegistIMService(registModel, 0);
  }

  /**
   * requestParams is shared with the async callback: it gathers the "params" JSON and any
   * "exception" text, and is logged with whichever outcome occurs.
   */
  private static void sendRegistIMService(CTIMRegistModel registModel, int status){
	  final HashMap<String, String> requestParams = new HashMap<String, String>();
	  if (registModel == null) {
		  requestParams.put("exception", "registModel is null");
		  // A null model is logged as a failure and nothing is sent.
		  CtripActionLogUtil.logMonitor("o_im_registIM_fail", 0.0, requestParams);
		  return;
	  }
	 String url = registIMServicerUrl();
	  String jsonString;
	  try {
		  JSONObject jsonObject = new JSONObject();
		  jsonObject.put("head" , CtripHttpClient.buildRequestHead(null));
		  jsonObject.put("appId" , registModel.appId);
		  jsonObject.put("openId"  , registModel.openId);
		  jsonObject.put("originId"  , registModel.originId);
		  jsonObject.put("nickName" , registModel.nickName);
		  jsonObject.put("avatar" , registModel.avatar);
		  jsonObject.put("status" , status);
		  jsonString = jsonObject.toString();
		  requestParams.put("params", jsonString);
	   } catch (Exception e) {
		   // If building the JSON fails, the method returns with no request and no monitor log.
		   return;
	   }

	  CtripHttpClient.asyncPostJson(url, jsonString, new CtripHTTPCallback() {
		   @Override
		   public void onFailure(Request request, IOException e) {
			   if (e != null) {
				   requestParams.put("exception", e.toString());
			   }
			   CtripActionLogUtil.logMonitor("o_im_registIM_fail", 0.0, requestParams);
		   }
		   @Override
		   public void onResponse(Response response) throws IOException {
			   try {
				   // Reads the whole body as UTF-8 and compares ResponseStatus.Ack to "Success"
				   // ignoring case; any other value is logged as "invalid auth.". A missing
				   // ResponseStatus gives null from optJSONObject, and the resulting exception is
				   // logged as a failure below.
				   byte[] bTemp = response.body().bytes();
				   String responseStr = new String(bTemp, "utf-8");
				   JSONObject jsonObject = new JSONObject(responseStr);
				   JSONObject rspStatusObject = jsonObject.optJSONObject("ResponseStatus");
				   String ackString = rspStatusObject.getString("Ack");
				   if ("Success".equalsIgnoreCase(ackString)) {
					   CtripActionLogUtil.logMonitor("o_im_registIM_success", 0.0, requestParams);
				   }else {
					   requestParams.put("exception", "invalid auth.");
					   CtripActionLogUtil.logMonitor("o_im_registIM_fail", 0.0, requestParams);
				   }
			   }catch (Exception e) {
				   if (e != null) {
					   requestParams.put("exception", e.toString());
				   }
				   CtripActionLogUtil.logMonitor("o_im_registIM_fail", 0.0, requestParams);
			   }
		   }
	   });
  }

  /**
   * Starts from the production URL. In debug mode, one of three known test environments replaces
   * it; any other environment keeps the default.
   */
  private static String registIMServicerUrl(){
	  String requestURL = "https://api.example/restapi/soa2/13229/json/registIM";
		if (ChatSDKSettings.isDebugMode()) {
			String testEnv = ChatSDKSettings.getTestEnvironment();
			if (testEnv.equals("chat.example")) {
				requestURL = "https://api.example/restapi/soa2/13229/json/registIM";
			} else if(testEnv.equals("chat-staging.example")){
				requestURL = "https://api-staging.example/restapi/soa2/13229/json/registIM";
			} else if(testEnv.equals("chat-test.example")){
				requestURL = "https://api-test.example/restapi/soa2/13229/json/registIM";
			}
		}
		return requestURL;
  }
}
