/*
 * Request and response pair for looking up the openId bound to a user id. The request fixes
 * thirdType to "qunar_both" and only uid varies. The response reports returnCode and message
 * alongside the bound openId.
 */
package ctrip.android.login.manager.serverapi;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;

public class GetBindInfo {
    public static class GetQunarBindRequest extends BaseHTTPRequest {

        public GetQunarBindRequest(String uid) {
            this.uid = uid;
        }

        @Override
        public String getPath() {
            return "10155/GetOpenIDByUID.json";
        }

        /**
         * 第三方for哪哪网。
         */
        private String thirdType = "qunar_both";
        /**
         * 用户id
         */
        private String uid;
    }

    public static class GetQunarBindResponse extends BaseHTTPResponse {
        public String message;
        public int returnCode;
        /**
         * 已绑定的openId
         */
        public String openId;
    }

}
