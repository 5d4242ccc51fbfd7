/*
 * Holds process-wide navigation, search, product-pager, city and time-zone state in static fields
 * that screens set and read through static accessors instead of passing it between them. Every
 * accessor is static synchronized, so all of them lock on the StaticData class object. Reading or
 * replacing any single field is therefore atomic with respect to the other accessors, and no
 * accessor combines two fields. Getters for the lists and maps hand out the stored instance
 * itself, so a caller that adds to or clears it changes what every other caller sees, and those
 * changes happen outside the class lock. Setters replace the whole reference and accept null.
 */
package ctrip.link.ctlocal.util;

import android.view.View;

import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class StaticData {

    private static String pageHeadName;
    /**
     * sortType and sortTypeListPage are independent values that both start at 0, so changing one
     * leaves the other as it was.
     */
    private static int sortType = 0;
    private static String searchKey = "";
    private static int searchType = 0;
    /**
     * String or ArrayList
     */
    private static Object tagIds = new ArrayList<>();
    /**
     * Starts at -2, as does currentItem; code that reads either before its setter runs gets -2,
     * and nothing in this class gives that value a meaning.
     */
    private static long productId = -2;
    private static ArrayList<Long> productIdsList = new ArrayList<Long>();
    private static int currentItem = -2;
    /**
     * Despite the set prefix this is a stored int with default 2; getSetOffscreenPageLimit and
     * setSetOffscreenPageLimit read and replace it.
     */
    private static int setOffscreenPageLimit = 2;
    private static ProductInfo currentProductInfo = null;
    /**
     * The setter replaces the whole map, so references obtained earlier from getStoreProductData
     * keep pointing at the old map and do not see later entries.
     */
    private static HashMap<Integer, ProductInfo> storeProductData = new HashMap<Integer, ProductInfo>();
    /**
     * TreeMap keeps its String keys in natural lexicographic order, so iterating either map
     * follows key order rather than insertion order; the two maps are independent, each with its
     * own getter and setter.
     */
    private static TreeMap<String, String> timeAndPriceMapSelectTag = new TreeMap<String, String>();
    private static TreeMap<String, String> timeAndPriceMapNotSelect = new TreeMap<String, String>();
    /**
     * This pair starts with a fixed default name and id; it is separate from locateCityId and
     * locateCityName, which start empty and are what getValidLocateCityId parses.
     */
    private static String cityNameFromLocate = "上海";
    private static int cityIdFromLocate = 2;
    /**
     * These three fields are public as well as having synchronized accessors, so code that assigns
     * them directly skips the class lock.
     */
    public static String locateCityId = "";
    public static String locateCityName = "";
    public static String currentSelectCityName = "普吉岛";

    /**
     * An IANA zone ID string; this class only stores whatever is set and does not check it.
     */
    private static String currentTimeZone = "Asia/Shanghai";
    private static int sortTypeListPage = 0;
    /**
     * The View lists are strong static references, so each View, and the Context it holds, stays
     * reachable until it is removed or the list is replaced.
     */
    private static ArrayList<View> listPageExprosureViews = new ArrayList<>();
    private static String navigationName = "";
    private static long exitTime = 0;
    private static ArrayList<View> exprosureViews = new ArrayList<>();
    private static int fromRecommand = 0;

    public static synchronized String getCtripAppVersion() {
        return ctripAppVersion;
    }

    public static synchronized void setCtripAppVersion(String version) {
        ctripAppVersion = version;
    }

    /**
     * Declared after its accessors but still set to "0" during class initialization, before any
     * static method can run; being public, direct writes skip the lock.
     */
    public static String ctripAppVersion = "0";

    public static synchronized String getCurrentSelectCityName() {
        return currentSelectCityName;
    }

    public static synchronized void setCurrentSelectCityName(String currentSelectCityName) {
        StaticData.currentSelectCityName = currentSelectCityName;
    }

    public static synchronized String getCurrentTimeZone() {
        return currentTimeZone;
    }

    public static synchronized void setCurrentTimeZone(String newCurrentTimeZone) {
        currentTimeZone = newCurrentTimeZone;
    }

    public static synchronized String getLocateCityId() {
        return locateCityId;
    }

    /**
     * Parses locateCityId and falls back to 2 for anything that is not a positive int. For
     * example, "17" gives 17; "", "abc" or null throw NumberFormatException, become -1 and then 2;
     * "0" and "-5" also give 2. Calling getLocateCityId from inside is fine because the class lock
     * is reentrant.
     */
    public static synchronized int getValidLocateCityId() {
        int cityId = -1;
        try {
            cityId = Integer.parseInt(StaticData.getLocateCityId());
        } catch (NumberFormatException e) {
            cityId = -1;
            e.printStackTrace();
        }
        if (cityId == -1 || cityId <= 0) {
            cityId = 2;
        }
        return cityId;
    }

    public static synchronized void setLocateCityId(String locateCityId) {
        StaticData.locateCityId = locateCityId;
    }

    public static synchronized String getLocateCityName() {
        return locateCityName;
    }

    public static synchronized void setLocateCityName(String locateCityName) {
        StaticData.locateCityName = locateCityName;
    }

    public static synchronized int getFromRecommand() {
        return fromRecommand;
    }

    public static synchronized void setFromRecommand(int fromRecommand) {
        StaticData.fromRecommand = fromRecommand;
    }

    public static synchronized String getNavigationName() {
        return navigationName;
    }

    public static synchronized void setNavigationName(String navigationName) {
        StaticData.navigationName = navigationName;
    }

    /**
     * Returns the stored list itself, so views added by one caller are visible to every other
     * caller of this getter.
     */
    public static synchronized ArrayList<View> getListPageExprosureViews() {
        return listPageExprosureViews;
    }

    /**
     * Replacing the list leaves callers that still hold the old list working on a list no longer
     * stored here.
     */
    public static synchronized void setListPageExprosureViews(ArrayList<View> listPageExprosureViews) {
        StaticData.listPageExprosureViews = listPageExprosureViews;
    }

    public static synchronized ArrayList<View> getExprosureViews() {
        return exprosureViews;
    }

    public static synchronized void setExprosureViews(ArrayList<View> exprosureViews) {
        StaticData.exprosureViews = exprosureViews;
    }

    public static synchronized long getExitTime() {
        return exitTime;
    }

    public static synchronized void setExitTime(long exitTime) {
        StaticData.exitTime = exitTime;
    }

    public static synchronized int getSortTypeListPage() {
        return sortTypeListPage;
    }

    public static synchronized void setSortTypeListPage(int sortTypeListPage) {
        StaticData.sortTypeListPage = sortTypeListPage;
    }

    public static synchronized int getCityIdFromLocate() {
        return cityIdFromLocate;
    }

    public static synchronized void setCityIdFromLocate(int cityIdFromLocate) {
        StaticData.cityIdFromLocate = cityIdFromLocate;
    }

    public static synchronized String getCityNameFromLocate() {
        return cityNameFromLocate;
    }

    public static synchronized void setCityNameFromLocate(String cityNameFromLocate) {
        StaticData.cityNameFromLocate = cityNameFromLocate;
    }

    public static synchronized TreeMap<String, String> getTimeAndPriceMapNotSelect() {
        return timeAndPriceMapNotSelect;
    }

    public static synchronized void setTimeAndPriceMapNotSelect(TreeMap<String, String> timeAndPriceMapNotSelect) {
        StaticData.timeAndPriceMapNotSelect = timeAndPriceMapNotSelect;
    }

    public static synchronized TreeMap<String, String> getTimeAndPriceMapSelectTag() {
        return timeAndPriceMapSelectTag;
    }

    public static synchronized void setTimeAndPriceMapSelectTag(TreeMap<String, String> timeAndPriceMapSelectTag) {
        StaticData.timeAndPriceMapSelectTag = timeAndPriceMapSelectTag;
    }

    public static synchronized HashMap<Integer, ProductInfo> getStoreProductData() {
        return storeProductData;
    }

    public static synchronized void setStoreProductData(HashMap<Integer, ProductInfo> storeProductData) {
        StaticData.storeProductData = storeProductData;
    }

    public static synchronized ProductInfo getCurrentProductInfo() {
        return currentProductInfo;
    }

    public static synchronized void setCurrentProductInfo(ProductInfo currentProductInfo) {
        StaticData.currentProductInfo = currentProductInfo;
    }

    public static synchronized int getSetOffscreenPageLimit() {
        return setOffscreenPageLimit;
    }

    public static synchronized void setSetOffscreenPageLimit(int setOffscreenPageLimit) {
        StaticData.setOffscreenPageLimit = setOffscreenPageLimit;
    }

    public static synchronized int getCurrentItem() {
        return currentItem;
    }

    public static synchronized void setCurrentItem(int currentItem) {
        StaticData.currentItem = currentItem;
    }

    /**
     * The same live-instance rule applies: adding ids to the returned list changes the shared list
     * directly.
     */
    public static synchronized ArrayList<Long> getProductIdsList() {
        return productIdsList;
    }

    public static synchronized void setProductIdsList(
            ArrayList<Long> productIdsList) {
        StaticData.productIdsList = productIdsList;
    }

    public static synchronized String getPageHeadName() {
        return pageHeadName;
    }

    public static synchronized void setPageHeadName(String pageHeadName) {
        StaticData.pageHeadName = pageHeadName;
    }

    public static synchronized long getProductId() {
        return productId;
    }

    public static synchronized void setProductId(long productId) {
        StaticData.productId = productId;
    }

    /**
     * The declared type is Object, so callers must check whether it holds a String or an ArrayList
     * before casting.
     */
    public static synchronized Object getTagIds() {
        return tagIds;
    }

    /**
     * No type check is made, so any object, including null, replaces the current value.
     */
    public static synchronized void setTagIds(Object tagIds) {
        StaticData.tagIds = tagIds;
    }

    public static synchronized int getSearchType() {
        return searchType;
    }

    public static synchronized void setSearchType(int searchType) {
        StaticData.searchType = searchType;
    }

    public static synchronized int getSortType() {
        return sortType;
    }

    public static synchronized void setSortType(int sortType) {
        StaticData.sortType = sortType;
    }

    public static synchronized String getSearchKey() {
        return searchKey;
    }

    public static synchronized void setSearchKey(String searchKey) {
        StaticData.searchKey = searchKey;
    }

}
