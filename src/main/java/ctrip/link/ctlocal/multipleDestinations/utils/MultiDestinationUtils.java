/*
 * Static helpers around the user's chosen destination city. They open the switch and
 * multi-destination dialogs on a target fragment and query the city list and around-cities mapping
 * that MultiDestinationPresenter caches to file. The current city is kept as string entries
 * CITY_ID, DISTRICT_ID, CITY_CHINESE_NAME and CITY_ENGLISH_NAME, and the readers fall back to the
 * values saveDefaultCityInfo writes. saveCityInfoThroughCityId only writes a city found in the
 * cached list, so that cache must exist first.
 */
package ctrip.link.ctlocal.multipleDestinations.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ctrip.link.ctlocal.multipleDestinations.MultiDestinationDialog;
import ctrip.link.ctlocal.multipleDestinations.SwitchDestinationDialog;
import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.tcp.commonmodel.Album;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.ACache;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MultiDestinationUtils {
    public static final String TAG = "hsq";
    /**
     * Request codes set on the target fragment so its result handling can tell which dialog
     * answered.
     */
    public static final int REQUEST_SWITCH = 1;
    public static final int REQUEST_MULTI_DESTINATION = 2;
    public static final String RESPONSE_CITY_INFO = "RESPONSE_CITY_INFO";

    /**
     * Passes the city id and name as arguments; unlike the two multi-destination openers,
     * exceptions from show are not caught here.
     */
    public static void showSwitchDialog(Fragment fragment, int cityId, String cityName) {
        SwitchDestinationDialog dialog = new SwitchDestinationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("cityId", cityId);
        bundle.putString("cityName", cityName);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(fragment, REQUEST_SWITCH);
        dialog.show(fragment.getFragmentManager(), "switch_dialog");
    }

    /**
     * Identical to popupMultiDestinationDialog except for the from argument, click here and
     * forceUp there; any exception from show is printed and swallowed, leaving no dialog.
     */
    public static void click2showMultiDestinationDialog(Fragment fragment) {
        try {
            MultiDestinationDialog dialog = new MultiDestinationDialog();
            dialog.setTargetFragment(fragment, REQUEST_MULTI_DESTINATION);
            Bundle bundle = new Bundle();
            bundle.putString("from", "click");
            dialog.setArguments(bundle);
            dialog.show(fragment.getFragmentManager(), "multi_destination_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void popupMultiDestinationDialog(Fragment fragment) {
        try {
            MultiDestinationDialog dialog = new MultiDestinationDialog();
            dialog.setTargetFragment(fragment, REQUEST_MULTI_DESTINATION);
            Bundle bundle = new Bundle();
            bundle.putString("from", "forceUp");
            dialog.setArguments(bundle);
            dialog.show(fragment.getFragmentManager(), "multi_destination_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否有缓存
    public static boolean hasCache(Context mContext) {
        // Returns false only when all three home caches are missing; any one readable cache
        // counts.
        ArrayList<Navication> cacheNavigation = (ArrayList<Navication>)SAVE.readObjectFromFile(mContext, "HOME_NAVIGATION_DATA_CACHE");
        ArrayList<Topic> cacheRecommend = (ArrayList<Topic>)SAVE.readObjectFromFile(mContext, "HOME_RECOMMAND_DATA_CACHE");
        ArrayList<Album> cacheAlbum = (ArrayList<Album>)SAVE.readObjectFromFile(mContext, "HOME_ALBUM_DATA_CACHE");
        return !(cacheNavigation == null && cacheRecommend == null && cacheAlbum == null);
    }

    /**
     * Counts cities with a nonzero id across all countries and stops at the second. Example:
     * cities [0, 12] and [0] give one and true; [12] and [34] return false on reaching 34; an
     * empty list or only zero ids give false. data must not be null.
     */
    public static boolean hasOnlyOneCity(List<DestinationCountry> data) {
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            List<City> cities = data.get(i).getCities();
            if (cities != null) {
                for (int j = 0; j < cities.size(); j++) {
                    if (cities.get(j).getCityId() != 0) {
                        if (index > 0) {
                            return false;
                        } else {
                            index ++;
                        }
                    }
                }
            }
        }
        if (index == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first city with a nonzero id, or null; after hasOnlyOneCity returns true this is
     * that single city.
     */
    public static City getOnlyOneCity(List<DestinationCountry> data) {
        for (int i = 0; i < data.size(); i++) {
            List<City> cities = data.get(i).getCities();
            if (cities != null) {
                for (int j = 0; j < cities.size(); j++) {
                    if (cities.get(j).getCityId() != 0) {
                        return cities.get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the city list cached by the presenter; with no cache every id is reported unsupported.
     */
    public static boolean isInSupportList(int cityId, Context context) {
        List<DestinationCountry> cacheList = (List<DestinationCountry>)SAVE.readObjectFromFile(context, "MULTI_DESTINATION_CITY_LIST");
        boolean result = false;
        if (cacheList == null) {
            return result;
        } else {
            for (int i = 0; i < cacheList.size(); i++) {
                List<City> cities = cacheList.get(i).getCities();
                if (cities != null) {
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j).getCityId() == cityId) {
                            result = true;
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same search as getCityName but returns the English name; null when there is no cache, no
     * matching id, or the stored name itself is null.
     */
    public static String getCityEnglishName(Context context, int cityId) {
        List<DestinationCountry> cacheList = (List<DestinationCountry>)SAVE.readObjectFromFile(context, "MULTI_DESTINATION_CITY_LIST");
        String result = null;
        if (cacheList == null) {
            return result;
        } else {
            for (int i = 0; i < cacheList.size(); i++) {
                List<City> cities = cacheList.get(i).getCities();
                if (cities != null) {
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j).getCityId() == cityId) {
                            result = cities.get(j).getEnCityName();
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * First match across all countries wins; null if the list was never cached or the id is
     * absent.
     */
    public static String getCityName(Context context, int cityId) {
        List<DestinationCountry> cacheList = (List<DestinationCountry>)SAVE.readObjectFromFile(context, "MULTI_DESTINATION_CITY_LIST");
        String result = null;
        if (cacheList == null) {
            return result;
        } else {
            for (int i = 0; i < cacheList.size(); i++) {
                List<City> cities = cacheList.get(i).getCities();
                if (cities != null) {
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j).getCityId() == cityId) {
                            result = cities.get(j).getCityName();
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when the string is null or not a whole number: "42" gives 42, "abc" gives -1. A
     * stored "-1" cannot be told apart from a parse failure.
     */
    public static int validCityId(String cityID) {
        int result = -1;
        try {
            result = Integer.parseInt(cityID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to 725, the same id saveDefaultCityInfo writes, when CITY_ID is missing or
     * unparsable.
     */
    public static int getValidCacheCityId(Context mContext) {
        String cityId = SAVE.readStringFromFile(mContext, "CITY_ID");
        int result = validCityId(cityId);
        if (result == -1) {
            result = 725;
        }
        return result;
    }

    /**
     * An empty or missing CITY_ID returns the default Chinese name that saveDefaultCityInfo also
     * writes; otherwise CITY_CHINESE_NAME is returned as read and may be null if it was never
     * saved.
     */
    public static String getCacheCityName(Context mContext) {
        String cityId = SAVE.readStringFromFile(mContext, "CITY_ID");
        if (TextUtils.isEmpty(cityId)) {
            return "普吉岛";
        } else {
            return SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
        }
    }

    /**
     * TextUtils.equals is null-safe, so a null cityID matches only a null stored value.
     */
    public static boolean equals2CacheCityId(Context context, String cityID) {
        String cityIdCache = SAVE.readStringFromFile(context, "CITY_ID");
        return TextUtils.equals(cityID, cityIdCache);
    }

    /**
     * Looks the id up in the cached city list. On a match with non-empty Chinese and English names
     * it writes all four current-city entries and updates StaticData; with no cache or no usable
     * match nothing changes.
     */
    public static void saveCityInfoThroughCityId(Context mContext, String cityId) {
        List<DestinationCountry> cacheList = (List<DestinationCountry>)SAVE.readObjectFromFile(mContext, "MULTI_DESTINATION_CITY_LIST");
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                List<City> cities = cacheList.get(i).getCities();
                if (cities != null) {
                    for (int j = 0; j < cities.size(); j++) {
                        // Compares as strings against the decimal form of the int id, so "042"
                        // does not match a city with id 42.
                        if (TextUtils.equals(cityId, "" + cities.get(j).getCityId())) {
                            String cityName = cities.get(j).getCityName();
                            String cityEnName = cities.get(j).getEnCityName();
                            int districtId = cities.get(j).getDistrictId();
                            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityEnName) && !TextUtils.isEmpty(cityId)) {
                                SAVE.saveStringToFile(mContext, "CITY_ID", cityId);
                                SAVE.saveStringToFile(mContext, "DISTRICT_ID", districtId + "");
                                SAVE.saveStringToFile(mContext, "CITY_CHINESE_NAME", cityName);
                                SAVE.saveStringToFile(mContext, "CITY_ENGLISH_NAME", cityEnName);
                                StaticData.setCurrentSelectCityName(cityName);
                                // Ends only the inner loop; later countries are still scanned, and
                                // a later match with non-empty names overwrites these entries.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Default "364" matches the district saveDefaultCityInfo writes.
     */
    public static String getDistrictId(Context mContext) {
        String districtId = SAVE.readStringFromFile(mContext, "DISTRICT_ID");
        if (TextUtils.isEmpty(districtId)) {
            districtId = "364";
        }
        return districtId;
    }

    /**
     * Writes the same defaults the readers fall back to, but leaves StaticData untouched, unlike
     * saveCityInfoThroughCityId.
     */
    public static void saveDefaultCityInfo(Context mContext) {
        SAVE.saveStringToFile(mContext, "CITY_ID", "725");
        SAVE.saveStringToFile(mContext, "DISTRICT_ID", "364");
        SAVE.saveStringToFile(mContext, "CITY_CHINESE_NAME", "普吉岛");
        SAVE.saveStringToFile(mContext, "CITY_ENGLISH_NAME", "Phuket");
    }

    /**
     * Stores ACache's True or False value with timeOut as its save time; getDialogFlagOfLocateCity
     * reads it back with false as the default.
     */
    public static void saveDialogFlagOfLocateCity(Context mContext, String key, boolean flag, int timeOut) {
        ACache mACache = ACache.get(mContext);
        if (flag) {
            mACache.put(key, ACache.True, timeOut);
        } else {
            mACache.put(key, ACache.False, timeOut);
        }
    }

    public static boolean getDialogFlagOfLocateCity(Context mContext,String key) {
        ACache mACache = ACache.get(mContext);
        return mACache.getAsBoolean(key, false);
    }

    /**
     * Maps a located city onto the destination whose around list contains it. The first matching
     * entry wins, and the id comes back unchanged when there is no cache or no match. Example:
     * with an entry for destination 5 around [10, 11], 11 becomes 5 and 99 stays 99.
     */
    public static int reviseCityId(Context mContext, int cityId) {
        List<AroundCity> cache = getAroundCitiesCache(mContext);
        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                AroundCity aroundCity = cache.get(i);
                if (aroundCity != null) {
                    List<Integer> ids = aroundCity.getAroundCityIds();
                    if (ids != null && ids.contains(cityId)) {
                        cityId = aroundCity.getDestinationCityId();
                        break;
                    }
                }
            }
        }
        return cityId;
    }

    public static void saveRevisedCityId(Context mContext, int cityId) {
        SAVE.saveStringToFile(mContext, "REVISED_LOCATION_CITY_ID", "" + cityId);
    }

    /**
     * Returns 2 when nothing is stored or the stored text is not a number; saveRevisedCityId
     * writes the string form.
     */
    public static int getRevisedCityId(Context mContext) {
        String cityId = SAVE.readStringFromFile(mContext, "REVISED_LOCATION_CITY_ID");
        int result = 2;
        try {
            result = Integer.parseInt(cityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * List last saved by requestAroundCitiesRes; null if none has been saved.
     */
    public static List<AroundCity> getAroundCitiesCache(Context context) {
        return (List<AroundCity>) SAVE.readObjectFromFile(context, "MULTI_DESTINATION_AROUND_CITIES");
    }

    /**
     * Returns whole seconds from now until the next midnight, never less than 60, or 86400 if
     * computing it throws.
     */
    public static int getTimeValueDifference() {
        int result = 60 * 60 * 24;
        try {
            Calendar cal= Calendar.getInstance();
            // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the following day.
            // Example: at 23:30:00 the difference is 1800; at 23:59:30 it is 30, raised to 60
            // below.
            cal.set(Calendar.HOUR_OF_DAY, 24);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int time_24 = (int)(cal.getTimeInMillis() / 1000);
            int time_current = (int)(System.currentTimeMillis() / 1000);
            result = time_24 - time_current;

            DdtLogUtil.e("24_time=" + time_24);
            DdtLogUtil.e("current_time=" + time_current);
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("24小时逻辑转换出错");
            result = 60 * 60 * 24;
        }
        if (result <= 60) {
            result = 60;
        }
        return result;
    }
}
