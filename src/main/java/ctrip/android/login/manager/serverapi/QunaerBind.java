/*
 * Request and response models for binding and unbinding a third-party account of type
 * "qunar_both". The bind request carries a ticket and a request token, with fixed auth type, token
 * type and mobile flag. The two unbind requests carry either an openId or a uid. Each unbind
 * request overrides getUrl to pick a full address from the configured environment, and also
 * returns a relative path from getPath.
 */
package ctrip.android.login.manager.serverapi;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.controller.ConfigSettingUtil;

public class QunaerBind {

    public static class QunaerBindResquest extends BaseHTTPRequest {

        /**
         * Only Ticket and RequestToken vary. HTTPS is switched on here, but no timeout is set in
         * this class.
         */
        public QunaerBindResquest(String ticket,String requestToken) {
            Ticket = ticket;
            RequestToken = requestToken;
            setHttps(true);
        }

        public String Ticket;
        private String AccountAuthType = "Auth";
        private String TokenType = "AuthCode";
        /**
         * The empty default is always overwritten by the constructor, even with null.
         */
        public String RequestToken = "";
        private String ThirdType = "qunar_both";
        private boolean IsMobile = true;

        @Override
        public String getPath() {
            return "10209/ThirdPartBind.json";
        }
    }

    public static class QunaerBindResponse extends BaseHTTPResponse {
        public String message;
        public int ReturnCode;
    }

    public static class QunaerUnBindWithOpenId extends BaseHTTPRequest {

        public QunaerUnBindWithOpenId(String openId) {
            this.openId = openId;
            setHttps(true);
        }

        public String openId;

        /**
         * 第三方for哪哪网。
         */
        private String ThirdType = "qunar_both";

        @Override
        public String getUrl() {
            String url = "";
            // FAT and UAT map to plain-HTTP test hosts. PRO and every other environment share one
            // HTTPS address, so the default branch covers any environment without its own case.
            switch (ConfigSettingUtil.getEnvironment()) {
                case FAT:
                    url = "http://ws.accounts.fat.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
                    break;

                case UAT:
                    url = "http://ws.accounts.uat.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
                    break;

                case PRO:
                    url = "https://m.travel.example/restapi/soa2/10148/UnBindByOpenID.json";
                    break;

                default:
                    url = "https://m.travel.example/restapi/soa2/10148/UnBindByOpenID.json";
                    break;
            }
            return url;
        }

        @Override
        public String getPath() {
            return "10148/UnBindByOpenID.json";
        }
    }

    public static class QunaerUnBindWithUId extends BaseHTTPRequest {

        public QunaerUnBindWithUId(String uid) {
            this.uid = uid;
            setHttps(true);
        }

        public String uid;

        /**
         * 第三方for哪哪网。
         */
        private String ThirdType = "qunar_both";



        @Override
        public String getUrl() {
            String url = "";
            // Follows the same environment rule as the openId unbind request above and differs
            // only in the endpoint name.
            switch (ConfigSettingUtil.getEnvironment()) {
                case FAT:
                    url = "http://ws.accounts.fat.example/ThirdPartLoginAccounts/UnBindUIDWithOpenID.json";
                    break;

                case UAT:
                    url = "http://ws.accounts.uat.example/ThirdPartLoginAccounts/UnBindUIDWithOpenID.json";
                    break;

                case PRO:
                    url = "https://m.travel.example/restapi/soa2/10148/UnBindUIDWithOpenID.json";
                    break;

                default:
                    url = "https://m.travel.example/restapi/soa2/10148/UnBindUIDWithOpenID.json";
                    break;
            }
            return url;
        }
        @Override
        public String getPath() {
            return "10148/UnBindUIDWithOpenID.json";
        }
    }


    /**
     * Same shape as QunaerBindResponse, with a capitalised ReturnCode, unlike the returnCode field
     * in the other responses here.
     */
    public static class QunaerUnBindResponse extends BaseHTTPResponse {
        public String message;
        public int ReturnCode;
    }
}
