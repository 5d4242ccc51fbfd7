/*
 * Maps interface keys to per-environment request URLs and picks the one matching the app's current
 * environment. The private constructor fills the map once, and each Env holds the same service
 * path joined to the FAT, UAT and production gateway bases. getInstance lazily creates that single
 * instance under a class lock. GetEnvURL then selects one field of the looked-up Env. GetEnvH5URL
 * and GetEnv instead resolve the environment from the "envType" value saved in the "ConfigSetting"
 * preferences, and the static GetAppEnv returns a lowercase environment tag without needing an
 * instance.
 */
package ctrip.link.ctlocal.config;

import android.app.Activity;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.ConfigSettingUtil.EnvType;
import ctrip.business.controller.CtripConfig;

import java.util.HashMap;

/**
 * 类描述：几个环境地址
 *
 */
public class LocalConfig {

    /**
     * Gateway base URLs; each ends in a slash so a service path such as "10247/GetWeather.json"
     * can be appended by plain concatenation in the constructor.
     */
    private final String fatDomain = "http://gateway-fat.example/restapi/soa2/";
    private final String uatDomain = "https://gateway-uat.example/restapi/soa2/";
    private final String prdDomain = "https://gateway.example/restapi/soa2/";
    /**
     * Web page bases that GetEnvH5URL returns whole; nothing is appended to them in this class.
     */
    private final String fatDomainH5 = "https://h5-fat.example/webapp/";
    private final String uatDomainH5 = "https://m-uat.example/webapp/";
    private final String prdDomainH5 = "https://m.example/webapp/";

    /**
     * env hash map
     */
    public HashMap<String, Env> map = new HashMap<String, Env>();
    /**
     * Only getInstance assigns this, and once set it is kept and returned on every later call.
     */
    private static LocalConfig config;

    /**
     * 获取单例
     * @return config
     */
    public static synchronized LocalConfig getInstance() {
        // The method is synchronized, so two threads calling it at the same moment cannot both see
        // null and each build a separate instance.
        if (config == null) {
            config = new LocalConfig();
        }
        return config;
    }

    private LocalConfig() {
        // Keys are labels chosen by callers, and several can share one endpoint: verUpdater,
        // home_get_coupon_url and get_version_code_int all resolve to 13186/configGet.json. A
        // second put with the same key would replace the earlier Env.
        map.put("local_home_weather", new Env(fatDomain + "10247/GetWeather.json", uatDomain + "10247/GetWeather.json", prdDomain + "10247/GetWeather.json"));
        map.put("local_home_navigation", new Env(fatDomain + "13186/destinationRecommend.json", uatDomain + "13186/destinationRecommend.json", prdDomain + "13186/destinationRecommend.json"));
        map.put("local_page_list", new Env(fatDomain + "13186/productSearch.json", uatDomain + "13186/productSearch.json", prdDomain + "13186/productSearch.json"));
        map.put("local_product_detail", new Env(fatDomain + "13186/productDetail.json", uatDomain + "13186/productDetail.json", prdDomain + "13186/productDetail.json"));
        map.put("product_booking_note", new Env(fatDomain + "13186/productBookingNote.json", uatDomain + "13186/productBookingNote.json", prdDomain + "13186/productBookingNote.json"));
        map.put("product_X_resource_list", new Env(fatDomain + "10705/ProductXResourceList.json", uatDomain + "10705/ProductXResourceList.json", prdDomain + "10705/ProductXResourceList.json"));
        map.put("product_X_resource_has_selected_calendar", new Env(fatDomain + "10705/ProductXResource.json", uatDomain + "10705/ProductXResource.json", prdDomain + "10705/ProductXResource.json"));
        map.put("product_X_resource_not_select_calendar", new Env(fatDomain + "12231/getProductXResourceMinPrice.json", uatDomain + "12231/getProductXResourceMinPrice.json", prdDomain + "12231/getProductXResourceMinPrice.json"));
        map.put("product_X_resource_shopping_detail_update", new Env(fatDomain + "10705/ShoppingDetailUpdate.json", uatDomain + "10705/ShoppingDetailUpdate.json", prdDomain + "10705/ShoppingDetailUpdate.json"));
        map.put("product_get_multi_language", new Env(fatDomain + "10011/GetPoiDetail.json", uatDomain + "10011/GetPoiDetail.json", prdDomain + "10011/GetPoiDetail.json"));
        map.put("local_im_code", new Env(fatDomain + "10124/GetAdvisorEventV2.json", uatDomain + "10124/GetAdvisorEventV2.json", prdDomain + "10124/GetAdvisorEventV2.json"));
        map.put("registerDeviceToken", new Env(fatDomain + "12560/RegisterThirdDeviceToken.json", uatDomain + "12560/RegisterThirdDeviceToken.json", prdDomain + "12560/RegisterThirdDeviceToken.json"));
        map.put("verUpdater", new Env(fatDomain + "13186/configGet.json", uatDomain + "13186/configGet.json", prdDomain + "13186/configGet.json"));
        map.put("im_welcome_word", new Env(fatDomain + "11380/CreateOrderEvent.json", uatDomain + "11380/CreateOrderEvent.json", prdDomain + "11380/CreateOrderEvent.json"));
        map.put("home_guide_pre_coupon", new Env(fatDomain + "12400/guidePreCoupon.json", uatDomain + "12400/guidePreCoupon.json", prdDomain + "12400/guidePreCoupon.json"));
        map.put("home_get_coupon_url", new Env(fatDomain + "13186/configGet.json", uatDomain + "13186/configGet.json", prdDomain + "13186/configGet.json"));
        map.put("detail_promotion_search", new Env(fatDomain + "13186/productPromotionSearch.json", uatDomain + "13186/productPromotionSearch.json", prdDomain + "13186/productPromotionSearch.json"));
        /***get_white_list*/
        map.put("get_white_list", new Env(fatDomain + "10124/GetABPreInfo.json", uatDomain + "10124/GetABPreInfo.json", prdDomain + "10124/GetABPreInfo.json"));

        /***destination_country_cities*/
        map.put("destination_country_cities", new Env(fatDomain + "13186/destinationCountryCities.json", uatDomain + "13186/destinationCountryCities.json", prdDomain + "13186/destinationCountryCities.json"));
        /***destination_around_cities*/
        map.put("destination_around_cities", new Env(fatDomain + "13186/aroundCity.json", uatDomain + "13186/aroundCity.json", prdDomain + "13186/aroundCity.json"));
        /***Recommend_X_Search*/
        map.put("Recommend_X_Search", new Env(fatDomain + "13186/RecommendXSearch.json", uatDomain + "13186/RecommendXSearch.json", prdDomain + "13186/RecommendXSearch.json"));
        /***get_version_code_int,检测版本更新*/
        map.put("get_version_code_int", new Env(fatDomain + "13186/configGet.json", uatDomain + "13186/configGet.json", prdDomain + "13186/configGet.json"));
		 /***order_list,订单列表*/
		map.put("order_list", new Env(fatDomain + "11746/orderSearch.json", uatDomain + "11746/orderSearch.json", prdDomain + "11746/orderSearch.json"));
        /***tour_order_manage_list,门票订单管理列表*/
        map.put("tour_order_manage_list", new Env(fatDomain + "10066/tourordermanagelist.json", uatDomain + "10066/tourordermanagelist.json", prdDomain + "10066/tourordermanagelist.json"));

    }

    /**
     * 获取接口环境地址
     * @param infKey 接口key
     * @return String
     */
    public String GetEnvURL(String infKey) {
        // An unknown key gives "" rather than null, so callers must treat an empty string as
        // meaning no URL. A null key also reaches this branch, because HashMap returns null for it
        // here.
        if (map.get(infKey) == null) {
            return "";
        }
        // Production builds always get prd. Otherwise ConfigSettingUtil's environment decides: FAT
        // gives fat and UAT gives uat. PRO or any other value falls back to prd, so a test build
        // set to an unlisted environment type still gets production URLs.
        return CtripConfig.isProductEnv() ? map.get(infKey).prd : ((ConfigSettingUtil.getEnvironment() == EnvType.FAT) ? map.get(infKey).fat : ((ConfigSettingUtil.getEnvironment() == EnvType.UAT) ? map.get(infKey).uat : (ConfigSettingUtil.getEnvironment() == EnvType.PRO ? map.get(infKey).prd : map.get(infKey).prd)));

    }


    /***
     *
     * 获取H5网页地址
     * @return String
     */
    public String GetEnvH5URL() {
        // Unlike GetEnvURL, this reads the saved "envType" preference, which defaults to "UAT"
        // when unset, so its choice comes from a different source than ConfigSettingUtil's
        // environment.
        if (CtripConfig.isTestEnv()) {
            String envType = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Activity.MODE_PRIVATE).getString("envType", "UAT");
            // Matching is exact and case-sensitive, so a stored "fat" or "PRO" falls to the last
            // branch and returns the production page base.
            if (envType.equals("FAT")) {
                return fatDomainH5;
            } else if (envType.equals("UAT")) {
                return uatDomainH5;
            } else {
                return prdDomainH5;
            }
        } else {
            return prdDomainH5;
        }

    }

    /***
     * 获取当前配置的环境
     * @return String
     */
    public String GetEnv() {
        // Returns the raw preference text in test builds, defaulting to "UAT", and the literal
        // "PROD" otherwise. The result is not converted to the lowercase tags that GetAppEnv
        // returns.
        return CtripConfig.isTestEnv() ? BusinessController.getApplication().getSharedPreferences("ConfigSetting", Activity.MODE_PRIVATE).getString("envType", "UAT") : "PROD";

    }

    /**
     * env type
     * @return string
     */
    public static String GetAppEnv() {
        // Uses the same branch order as GetEnvURL, so the tag matches the Env field that method
        // picks: production build first, then FAT, then UAT, and "prd" for PRO or anything else.
        // Being static, it does not create the singleton.
        return CtripConfig.isProductEnv() ? "prd" : ((ConfigSettingUtil.getEnvironment() == EnvType.FAT) ? "fat" : ((ConfigSettingUtil.getEnvironment() == EnvType.UAT) ? "uat" : (ConfigSettingUtil.getEnvironment() == EnvType.PRO ? "prd" : "prd")));

    }

}
