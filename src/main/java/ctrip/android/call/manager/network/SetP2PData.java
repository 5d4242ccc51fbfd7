/*
 * Request and response types that store peer-to-peer data for one user id, by default enabling P2P
 * audio. The request follows GetUserSip's pattern: an upper-cased id, null as empty, an address
 * chosen by environment, and a timeout of 60 * 1000.
 */
package ctrip.android.call.manager.network;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.controller.CtripConfig;

public class SetP2PData {

	public static class SetP2PDataResponse extends BaseHTTPResponse {
		public String msg;
		public int resultCode;
	}

	public static class SetP2PDataRequest extends BaseHTTPRequest {
		private String appId = "99999999";
		private String userID;
		/**
		 * Public so callers can replace the default JSON, which sets p2pAudio to "1".
		 */
		public String p2PData = "{\"p2pAudio\":\"1\"}";

		public SetP2PDataRequest(String fromUserID) {
			userID = null == fromUserID ? "" : fromUserID.toUpperCase();
			setTimeout(60 * 1000);
		}

		@Override
		public String getUrl() {
			String url = "";
			switch (CtripConfig.getEnv()) {
				case UAT:
					url = "https://m.uat.travel-qa.example/restapi/soa2/12538/json/setP2PData";
					break;
				case FAT:
					url = "https://m.fat.travel-qa.example/restapi/soa2/12538/json/setP2PData";
					break;
				case LPT:
					url = "https://sec-m.travel.example/restapi/soa2/12538/json/setP2PData" + "?isBastionRequest=true";
					break;
				default:
					url = "https://sec-m.travel.example/restapi/soa2/12538/json/setP2PData";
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
