/*
 * Defines a request body and a response body, each with type "1" and a boolean flag set to true.
 */
package ctrip.android.call.voip;

public class VoIPMessageConnectingInfo {

    public static class VoIPMessageConnectingInfoRequest {
        public String type = "1";
        public boolean request = true;
    }

    public static class VoIPMessageConnectingInfoResponse {
        public String type = "1";
        public boolean response = true;
    }
}
