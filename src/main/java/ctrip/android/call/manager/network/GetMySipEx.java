/*
 * HTTP request and response types for fetching a SIP id by user id, plus a copy of CallSender's
 * cache-key rule. The request uses HTTPS, a timeout of 3000 and a relative path.
 */
package ctrip.android.call.manager.network;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;

public class GetMySipEx {

    public static class VoipSipIDRequest extends BaseHTTPRequest {
        /**
         * All four fields are set in the constructor, and the three type fields are always 0.
         */
        private int UidType;
        private String Uid;
        private int ClientType;
        private int ClietOS;

        public VoipSipIDRequest(String uid) {
            UidType = 0;
            Uid = uid;
            ClientType = 0;
            ClietOS = 0;
            setHttps(true);
            setTimeout(3000);
        }

        @Override
        public String getPath() {
            return "11324/GetSipIdEx.json";
        }

    }

    /**
     * Same rule as CallSender.getVoipKey: the user id when logged in, otherwise the mac attribute.
     */
    public static String getVoipKey() {
        if (!CtripLoginManager.isLoginOut()) {
            return BusinessController.getAttribute(CacheKeyEnum.user_id);
        }
        return BusinessController.getAttribute(CacheKeyEnum.mac);
    }

    public static class VoipSipIDResponse extends BaseHTTPResponse {
        public String Password;
        public String SipId;
    }

    /**
     * Holds the reply as a raw body string.
     */
    public static class BaseVoipResponse extends BaseHTTPResponse {
        public String body;
    }
}
