/*
 * Static helpers for city and lookup data. They cover version-name constants, a test for
 * municipality ids and names, removal of a trailing place suffix from a city name, and lenient
 * conversions of Object to String and int that return a fallback instead of throwing. A last
 * helper wraps a CityModel for list display.
 */
package ctrip.business.database;

import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.util.StringUtil;

public class DBToolsUtil {
    public static String KEY_FLIGHTCITY_VERSION_NAME = "4";
    public static String KEY_GLOBALFLIGHTCITY_VERSION_NAME = "3";
    public static String KEY_FLIGHTCOMPANY_VERSION_NAME = "8";
    public static String KEY_CRAFTTYPE_VERSION_NAME = "9";
    public static String KEY_SELFGUIDEDTOUR_VERSION_NAME = "16";
    public static String KEY_HOTELNAMES_HOTELDISTRICT_HOTELSOWNTOWN_METROVERSION_NAME = "5";
    public static String KEY_METROSTATION_VERSION_NAME = "10";
    public static String KEY_DEBITCARD_VERSION_NAME = "24";
    public static String KEY_AIRPORTSTRATEGY_VERSION_NAME = "14";
    public static String KEY_SPECIALOFFER_VERSION_NAME = "112";
    public static String KEY_CARDTYPE_VERSION_NAME = "18";
    public static String KEY_HOTEL_CITY_VERSION_NAME = "111";
    public static String KEY_DESTINANATION_CITY_VERSION_NAME = "22";

    /**
     * city must be non-null. Matches the ids "1" to "4", or a name that begins with one of the
     * four listed municipality names.
     */
    public static boolean isMunicipalities(String city) {
        return (city.equals("1")) || (city.equals("2")) || (city.equals("3")) || (city.equals("4")) || (city.startsWith("北京")) || (city.startsWith("上海")) || (city.startsWith("天津")) || (city.startsWith("重庆"));
    }

    /**
     * Place suffixes that trimCity removes when one is the last character of a name.
     */
    private static String[] LOCATION_KEY_WORD = {"省", "市", "区", "县"};

    /**
     * Example: "北京市" becomes "北京". Only one trailing suffix is removed, and null or one-character
     * names such as "市" are returned unchanged.
     */
    public static String trimCity(String cityName) {
        String str = "";
        if ((cityName == null) || (cityName.length() < 2))
            str = cityName;
        else if (LOCATION_KEY_WORD == null)
            str = cityName;
        else {
            String lastChar = cityName.substring(cityName.length() - 1);
            for (int i = 0; i < LOCATION_KEY_WORD.length; i++)
                if (lastChar.equals(LOCATION_KEY_WORD[i])) {
                    str = cityName.substring(0, cityName.length() - 1);
                    return str;
                }
            return cityName;
        }
        return str;
    }

    /**
     * Returns "" for null and String.valueOf for anything else. The result is never null.
     */
    public static String objectToString(Object param) {
        String str = "";

        try {
            if (param != null) {
                if (param != null)
                    str = String.valueOf(param);
                else
                    str = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Only String input is parsed: "12" gives 12. Null, empty or non-numeric strings, and other
     * types (the ClassCastException is caught), all give 0.
     */
    public static int objectToInt(Object value) {
        int intValue = 0;
        try {
            if (value != null) {
                if (!StringUtil.emptyOrNull((String) value)) {
                    intValue = Integer.valueOf((String) value);
                } else {
                    intValue = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intValue;
    }

    /**
     * A null input gets a new empty CityModel, so the wrapper's cityModel is never null.
     */
    public static CityModelForCityList changeCityModelToModelForList(CityModel cityModel) {
        CityModelForCityList cityModelForList = new CityModelForCityList();
        if (cityModel != null)
            cityModelForList.cityModel = cityModel;
        else
            cityModelForList.cityModel = new CityModel();
        return cityModelForList;
    }
}
