/*
 * Request and response types for a peer-to-peer check between two user ids. The request
 * upper-cases both ids, treats null as empty, sets a timeout of 30 * 1000 and picks its full
 * address from the configured environment.
 */
package ctrip.android.call.manager.network;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.controller.CtripConfig;

public class GetUserSip {
	
	public static class GetUserSipResponse extends BaseHTTPResponse {
		public boolean isValid = false;
		public String sipID;
		public int resultCode;
		public String msg;
		public String city;
	}
	
	public static class GetUserSipRequest extends BaseHTTPRequest{

		/**
		 * Fixed app id sent with every request.
		 */
		private String appId="99999999";
		private String fromUser;
		private String toUserID;
		public GetUserSipRequest(String fromUserId, String toUserId){
			// For example, null becomes "" and "ab12" becomes "AB12".
			fromUser = null == fromUserId ? "" : fromUserId.toUpperCase();
			toUserID = null == toUserId ? "" : toUserId.toUpperCase();
			setTimeout(30 * 1000);
		}
		@Override
		public String getUrl() {
			String url = "";
			switch (CtripConfig.getEnv()) {
				case UAT:
					url = "https://m.uat.travel-qa.example/restapi/soa2/12538/json/CheckP2P";
					break;
				case FAT:
					url = "https://m.fat.travel-qa.example/restapi/soa2/12538/json/CheckP2P";
					break;
				case LPT:
					url = "https://sec-m.travel.example/restapi/soa2/12538/json/CheckP2P" + "?isBastionRequest=true";
					break;
				default:
					url = "https://sec-m.travel.example/restapi/soa2/12538/json/CheckP2P";
					break;
			}
			return url;
		}

		@Override
		public String getPath() {
			return null;
		}

	}
}
