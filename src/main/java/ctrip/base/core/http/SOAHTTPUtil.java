package ctrip.base.core.http;

import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.CtripConfig;

/** Builds the full URL of a SOA service path ("<service>/<method>.json") for the current environment. */
public class SOAHTTPUtil {
    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";
    private static final String URL_FAT_PREFIX = "m.fat.qa.example/restapi/soa2/";
    private static final String URL_UAT_PREFIX = "m.uat.qa.example/restapi/soa2/";
    private static final String URL_PRO_PREFIX = "m.api.example/restapi/soa2/";
    private static final String URL_PRO_PREFIX_HTTPS = "sec-m.api.example/restapi/soa2/";

    public static String generateUrl(String path, boolean isHttps) {
        StringBuilder url = new StringBuilder(isHttps ? HTTPS_PREFIX : HTTP_PREFIX);
        if (CtripConfig.isTestEnv()) {
            switch (ConfigSettingUtil.getEnvironment()) {
                case FAT:
                    url.append(URL_FAT_PREFIX);
                    break;
                case UAT:
                    url.append(URL_UAT_PREFIX);
                    break;
                default:
                    url.append(isHttps ? URL_PRO_PREFIX_HTTPS : URL_PRO_PREFIX);
                    break;
            }
        } else {
            url.append(isHttps ? URL_PRO_PREFIX_HTTPS : URL_PRO_PREFIX);
        }
        return url.append(path).toString();
    }
}
