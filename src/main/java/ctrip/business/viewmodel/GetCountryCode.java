package ctrip.business.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;

/**
 * The phone country-code list service: request, response and one country entry
 * (Chinese name, pinyin, dialing code, whether mobile sign-in is open for it).
 */
public class GetCountryCode {

    public static class CountryCodeInfoModel implements Serializable {
        private static final long serialVersionUID = 1L;
        /** country name */
        public String cn = "";
        /** name in pinyin; its first letter sorts the list */
        public String py = "";
        /** dialing code, e.g. 86 */
        public int code = 0;
        /** 1 when mobile sign-in is open for this country */
        public int open = 0;
    }

    public static class GetCountryCodeRequest extends BaseHTTPRequest {
        @Override
        public String getPath() {
            return "10209/getCountryCode.json";
        }
    }

    public static class GetCountryCodeResponse extends BaseHTTPResponse {
        public ArrayList<CountryCodeInfoModel> countryInfoList = new ArrayList<CountryCodeInfoModel>();
    }
}
