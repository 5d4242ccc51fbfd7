/*
 * Request and response models for fetching the country code list. The request is sent over plain
 * HTTP with a 30-second timeout. The response holds country entries, each with a display name, a
 * code, an int field and optional search keyword pairs.
 */
package ctrip.android.login.manager.serverapi;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

public class GetCountryCodesInfo {

    /**
     * 30 * 1000 gives 30000 ms, shared by every request built here.
     */
    private static final int    mTimeOut = 30 * 1000;

    public static class GetCountryCodesInfoResquest extends BaseHTTPRequest {

        public GetCountryCodesInfoResquest() {
            setHttps(false);// 不采用https方式
            setTimeout(mTimeOut);
        }

        @Override
        public String getPath() {
            return "12577/getCountry.json";
        }
    }

    public static class CountryKeywordsModel extends CtripBusinessBean {
        public String key = "" ;
        public String value = "";
    }

    public static class LoginCountryCodeModel extends CtripBusinessBean{
        public String showName = "";
        public String countryCode = "";
        public int caloric = 0;
        /**
         * Unlike the string fields, this list has no default and stays null unless it is filled
         * in.
         */
        public ArrayList<CountryKeywordsModel> searchKeywords;
    }

    public static class GetCountryCodesInfoResponse extends BaseHTTPResponse {
        public ArrayList<LoginCountryCodeModel> countries;
    }

}
