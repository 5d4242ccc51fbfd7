/*
 * Keeps an in-memory list of search-intention items. sendGetSearchIntetionDataWithChannel posts a
 * JSON request, and parserResponseBody turns the reply's items into CtripSearchIntentionItemModel
 * objects on a worker thread, then stores the list in ApplicationCache under
 * cachedSearchIntetionModel. The getters read that same cache entry and filter it by business and
 * channel strings, and UpdateSearchIntentionDatasWithModel merges a caller's model into matching
 * cached entries and writes a new list back. The parser's cache write and the static synchronized
 * update both lock the class object, so they do not interleave. getInstance registers, once, a
 * broadcast receiver that refetches with channel ALL after login, logout or an AB-test finish.
 */
package ctrip.sender.commonality.httpsender.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.activity.task.TaskController;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static ctrip.business.cache.ApplicationCache.ApplicationCacheEnum.cachedSearchIntetionModel;

public class CtripSearchIntentionManager
{
    /**
     * Single instance created lazily by getInstance; the class has no instance fields, so all
     * state lives in the cache and the static methods.
     */
    private static CtripSearchIntentionManager __searchIntentionManager = null;

    public static CtripSearchIntentionManager getInstance()
    {
        // Double-checked lock: the inner re-check lets only the first caller construct the
        // instance and run setUpListener, so the broadcast receiver is registered once.
        if (__searchIntentionManager == null) {
            synchronized (CtripSearchIntentionManager.class){
                if (__searchIntentionManager == null) {
                    __searchIntentionManager = new CtripSearchIntentionManager();
                    setUpListener();
                }
            }

        }

        return __searchIntentionManager;
    }


    ///////////////////////////////////////////////////CALL SERVICE WITH CHANNEL/////////////////////////////////////////////////////
    public static void sendGetSearchIntetionDataWithChannel(String channel) {
        // Stays empty if a test environment holds an envType other than FAT or UAT; the preference
        // defaults to UAT when unset.
        String baseUrl = "";
        if (CtripConfig.isTestEnv()) {
            SharedPreferences prefs = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String envType = prefs.getString("envType", "UAT");

            if (envType.equals("FAT")) {
                baseUrl = "http://gateway.fws.qa.example/restapi/soa2/10603/searchintentionserviceForApp.json";
            } else if (envType.equals("UAT")) {
                baseUrl = "http://gateway.uat.qa.example/restapi/soa2/10603/searchintentionserviceForApp.json";
            }
        } else {
            baseUrl = "https://m.travel.example/restapi/soa2/10603/searchintentionserviceForApp.json";
        }


        // A JSONException while filling the body is only printed, so the post still goes out with
        // whatever fields were added before the failure.
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("vid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            request.put("ip", "");
            request.put("bu", "ALL");
            request.put("SearchChannel", channel);

            // cityId comes from the first cached city entity, or is an empty string when no
            // location is cached.
            CTCtripCity.CityEntity entity = getCachedCity();
            if (entity != null) {
                request.put("cityId", entity.CityID);
            } else {
                request.put("cityId", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        // The callback only hands the body on; on failure a trace is logged and the cached list is
        // left as it was.
        httpClient.asyncPost(baseUrl, request.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.logTrace("o_getsearchintention_fail", null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                parserResponseBody(response.body());
            }
        });
    }

    /**
     * Parsing runs in a runnable given to TaskController.executeRunnableOnThread rather than
     * directly in the HTTP callback; the body bytes are read inside that runnable.
     */
    private static void parserResponseBody(final ResponseBody body) {
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String respStr = new String(body.bytes(), "utf-8");
                    LogUtil.d("sendGetSearchIntetionDataWithChannel + respStr = " + respStr);
                    JSONObject respJson = new JSONObject(respStr);

                    // Stays null when items is missing or empty, and that null is what gets
                    // cached, so later reads see no data rather than an empty list.
                    ArrayList<CtripSearchIntentionItemModel> rstLists = null;
                    JSONArray rstArrays = respJson.optJSONArray("items");
                    if (rstArrays != null && rstArrays.length() > 0) {
                        for (int index = 0; index < rstArrays.length(); index++) {
                            JSONObject rstObj = (JSONObject) rstArrays.getJSONObject(index);
                            CtripSearchIntentionItemModel rstModel = new CtripSearchIntentionItemModel();
                            // bu, channel and source are upper-cased so the equals checks against
                            // ALL, SELF and the enum strings match whatever casing the server
                            // sends; optString yields an empty string for absent keys, so these
                            // fields are never null.
                            rstModel.bu = rstObj.optString("bu").toUpperCase();
                            rstModel.channel = rstObj.optString("channel").toUpperCase();
                            rstModel.fromCity = rstObj.optString("fromCity");
                            rstModel.fromCityName = rstObj.optString("fromCityName");
                            rstModel.toCity = rstObj.optString("toCity");
                            rstModel.toCityName = rstObj.optString("toCityName");
                            rstModel.startTime = rstObj.optString("startTime");
                            rstModel.endTime = rstObj.optString("endTime");
                            rstModel.source = rstObj.optString("source").toUpperCase();
                            rstModel.updateTime = rstObj.optString("updateTime");
                            rstModel.extendMap = rstObj.optJSONObject("extendMap");

                            if (rstLists == null) {
                                rstLists = new ArrayList<CtripSearchIntentionItemModel>();
                            }
                            rstLists.add(rstModel);
                        }
                    }


                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("result", respStr);
                    LogUtil.logTrace("o_getsearchintention_success", params);
                    // Same monitor as the static synchronized update method, so a fresh server
                    // list cannot be written in the middle of a merge.
                    synchronized (CtripSearchIntentionManager.class) {
                        ApplicationCache.getInstance().put(cachedSearchIntetionModel, rstLists);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Business types a caller can filter by; getBizTypeString maps each to the upper-case bu value
     * stored on items, e.g. CTBusinessTypeEnum_HOTEL to HOTEL.
     */
    public enum CTBusinessTypeEnum {
        CTBusinessTypeEnum_ALL,
        CTBusinessTypeEnum_HOTEL,
        CTBusinessTypeEnum_FLIGHT,
        CTBusinessTypeEnum_TRAIN,
        CTBusinessTypeEnum_BUS,
        CTBusinessTypeEnum_PIAO,
        CTBusinessTypeEnum_CRUISE,
        CTBusinessTypeEnum_ACTIVITY
    }

    /**
     * Channel filter, mapped by getChannelString to ALL, DOM or INT.
     */
    public enum CTChannelEnum {
        CTChannelEnum_ALL,
        CTChannelEnum_DOM,
        CTChannelEnum_INT
    }

    ////////////////////////////////////////////////////CALL SELECT FUNCTION///////////////////////////////////////////////////////////
    public static ArrayList<CtripSearchIntentionItemModel> getSearchIntentionDatasWithBizType(CTBusinessTypeEnum bizTypeEnum, CTChannelEnum channelEnum) {
        // Returns null when outside the experiment; otherwise the enums become strings and the
        // filtering in getHybridSearchIntentionDatasWithBizType applies.
        if (isExpVersion() == false) {
            return null;
        } else {
            //取需要的数据
            String bizTypeStr = getBizTypeString(bizTypeEnum);
            String channelTypeStr = getChannelString(channelEnum);
            return getHybridSearchIntentionDatasWithBizType(bizTypeStr, channelTypeStr);
        }
    }

    public static ArrayList<CtripSearchIntentionItemModel> getAllSearchIntentionDatas() {
        if (isExpVersion() == false)
            return null;

        // Returns the cached list object itself, so a caller that modifies it changes what every
        // later read sees; may be null when nothing has been fetched yet or the last reply had no
        // items.
        return (ArrayList<CtripSearchIntentionItemModel>) ApplicationCache.getInstance().get(cachedSearchIntetionModel);
    }

    ////////////////////////////////////////////////////////UTIL FUNCTION/////////////////////////////////////////////////////////////////

    private static CTCtripCity.CityEntity getCachedCity(){
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
        // Only the first entity is used; a null city, a null list or an empty list all yield null,
        // which the request turns into an empty cityId.
        if (ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0) {
            CTCtripCity.CityEntity cityEntity = (CTCtripCity.CityEntity)ctripCity.CityEntities.get(0);
            return cityEntity;
        }
        return null;
    }

    /**
     * Static synchronized, so it locks the class object that the parser's cache write also uses.
     */
    public static synchronized void UpdateSearchIntentionDatasWithModel(CtripSearchIntentionItemModel model) {
        if (isExpVersion() == false)
            return;

        //用inArray更新内存中已有的数据
        ArrayList<CtripSearchIntentionItemModel> cachedArray = getAllSearchIntentionDatas();
        // With nothing cached there is nothing to merge into, so the model is dropped rather than
        // added.
        if (cachedArray == null || cachedArray.size() == 0)
            return;

        ArrayList<CtripSearchIntentionItemModel> updatedArray = new ArrayList<CtripSearchIntentionItemModel>();
        for (int i = 0; i < cachedArray.size(); i++) {
            CtripSearchIntentionItemModel updatedModel = cachedArray.get(i);
            // An entry is a candidate when its channel is ALL or equals the model's channel; e.g.
            // a cached DOM entry meeting a model with channel INT is copied unchanged.
            // model.channel and model.bu must be non-null here.
            if ((model.channel.equals("ALL") && updatedModel.channel.equals("ALL"))
                    || updatedModel.channel.equals("ALL") || updatedModel.channel.equals(model.channel)) {
                if (updatedModel.source.equals("SELF")) {  //source是来自自己时，如果bu相同则更新
                    if (updatedModel.bu.equals(model.bu)) {
                        // updateModelWithOriginalModel changes the cached object in place, so
                        // entries in the old list change too, not only those in updatedArray.
                        CtripSearchIntentionItemModel retModel = updateModelWithOriginalModel(updatedModel, model);
                        updatedArray.add(retModel);
                    } else {
                        updatedArray.add(updatedModel);
                    }
                } else {
                    // Entries from any source other than SELF are merged whatever their bu, so one
                    // model can rewrite several cached entries.
                    CtripSearchIntentionItemModel retModel = updateModelWithOriginalModel(updatedModel, model);
                    updatedArray.add(retModel);
                }
            } else {
                updatedArray.add(updatedModel);
            }
        }

        // Replaces the cache entry with the rebuilt list, which has the same length and order as
        // before.
        ApplicationCache.getInstance().put(cachedSearchIntetionModel, updatedArray);

        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList<CtripSearchIntentionItemModel> inArray = new ArrayList<CtripSearchIntentionItemModel>();
        inArray.add(model);
        params.put("inArray", inArray);
        params.put("outArray", updatedArray);
        LogUtil.logTrace("o_updatesearchintetion_mem", params);
    }

    /**
     * Copies only non-empty values from newModel onto originalModel and returns it. bu and channel
     * are never changed, and a null original is replaced by newModel itself.
     */
    private static CtripSearchIntentionItemModel updateModelWithOriginalModel(CtripSearchIntentionItemModel originalModel, CtripSearchIntentionItemModel newModel) {
        if (newModel == null)
            return originalModel;

        if (originalModel == null) {
            originalModel = newModel;
        } else {
            originalModel.fromCity = updateStringDataWithOriginalStr(originalModel.fromCity, newModel.fromCity);
            originalModel.fromCityName = updateStringDataWithOriginalStr(originalModel.fromCityName, newModel.fromCityName);
            originalModel.toCity = updateStringDataWithOriginalStr(originalModel.toCity, newModel.toCity);
            originalModel.toCityName = updateStringDataWithOriginalStr(originalModel.toCityName, newModel.toCityName);
            originalModel.startTime = updateStringDataWithOriginalStr(originalModel.startTime, newModel.startTime);
            originalModel.endTime = updateStringDataWithOriginalStr(originalModel.endTime, newModel.endTime);
            // source follows the new model only when both share a bu; otherwise the original
            // source, e.g. SELF, is kept.
            if (originalModel.bu.equals(newModel.bu)) {
                originalModel.source = updateStringDataWithOriginalStr(originalModel.source, newModel.source);
            }

            originalModel.updateTime = updateStringDataWithOriginalStr(originalModel.updateTime, newModel.updateTime);
            originalModel.extendMap = updateDictDataWithOriginalDict(originalModel.extendMap, newModel.extendMap);
        }

        return originalModel;
    }

    private static String updateStringDataWithOriginalStr(String orginalStr, String newStr) {
        // A null or empty new value keeps the old one: ("X", "") gives "X", while ("X", "Y") gives
        // "Y".
        return StringUtil.isEmpty(newStr) ? orginalStr : newStr;
    }

    /**
     * Merges the keys of newJObj into originalJObj, with new values overwriting old ones on the
     * same key; when originalJObj is null the new object itself is returned, so both models then
     * share it.
     */
    private static JSONObject updateDictDataWithOriginalDict(JSONObject originalJObj, JSONObject newJObj) {
        if (newJObj == null) {
            return originalJObj;
        }

        if (originalJObj == null) {
            originalJObj = newJObj;
        } else {
            Iterator<String> newKeys = newJObj.keys();
            // An exception stops the loop and leaves the keys copied so far in place.
            try {
                while (newKeys.hasNext()) {
                    String key = (String) newKeys.next().toString();
                    Object obj = (Object) newJObj.get(key);
                    originalJObj.put(key, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return originalJObj;
    }

    /**
     * An unmatched value falls back to ALL, which makes getHybridSearchIntentionDatasWithBizType
     * return the whole list.
     */
    private static String getBizTypeString(CTBusinessTypeEnum bizTypeEnum) {
        String bizTypeStr;
        switch (bizTypeEnum) {
            case CTBusinessTypeEnum_ALL:
                bizTypeStr = "ALL";
                break;
            case CTBusinessTypeEnum_HOTEL:
                bizTypeStr = "HOTEL";
                break;
            case CTBusinessTypeEnum_FLIGHT:
                bizTypeStr = "FLIGHT";
                break;
            case CTBusinessTypeEnum_TRAIN:
                bizTypeStr = "TRAIN";
                break;
            case CTBusinessTypeEnum_BUS:
                bizTypeStr = "BUS";
                break;
            case CTBusinessTypeEnum_PIAO:
                bizTypeStr = "PIAO";
                break;
            case CTBusinessTypeEnum_CRUISE:
                bizTypeStr = "CRUISE";
                break;
            case CTBusinessTypeEnum_ACTIVITY:
                bizTypeStr = "ACTIVITY";
                break;
            default:
                bizTypeStr = "ALL";
                break;
        }

        return bizTypeStr;
    }

    private static String getChannelString(CTChannelEnum channelEnum) {
        String channelTypeStr;
        switch (channelEnum) {
            case CTChannelEnum_ALL:
                channelTypeStr = "ALL";
                break;
            case CTChannelEnum_DOM:
                channelTypeStr = "DOM";
                break;
            case CTChannelEnum_INT:
                channelTypeStr = "INT";
                break;
            default:
                channelTypeStr = "ALL";
                break;
        }

        return channelTypeStr;
    }

    /**
     * The receiver is registered on the application object, and each of the three actions triggers
     * a full refetch with channel ALL once isExpVersion passes.
     */
    private static void setUpListener() {
        //注册监听
        IntentFilter mLoginStatusFilter = new IntentFilter();
        mLoginStatusFilter.addAction("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION");
        mLoginStatusFilter.addAction("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
        mLoginStatusFilter.addAction("ABTEST_REQ_FINISH");

        BroadcastReceiver mLoginStatusListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isExpVersion() == false)
                    return;

                sendGetSearchIntetionDataWithChannel("ALL");
            }
        };
        BusinessController.getApplication().registerReceiver(mLoginStatusListener, mLoginStatusFilter);
    }

    /**
     * Looks up the experiment result and records in a trace whether version B was assigned,
     * compared case-insensitively.
     */
    private static boolean isExpVersion() {
        boolean ret = false;
        CtripABTestingManager.CtripABTestResultModel abModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("151126_oth_srch", null);
        if (abModel != null && abModel.expVersion.equalsIgnoreCase("B")) {
            ret = true;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("isExpVersionB", new Boolean(ret));
        LogUtil.logTrace("o_checksearchintetion_exp", params);
        // 实验结果只做埋点，始终按实验版本处理
        return true;
    }

    /**
     * Callable directly with raw strings, bypassing the enum mapping; bizTypeStr must be non-null
     * and match the upper-cased bu values.
     */
    public static ArrayList<CtripSearchIntentionItemModel> getHybridSearchIntentionDatasWithBizType(String bizTypeStr, String channelTypeStr) {
        ArrayList<CtripSearchIntentionItemModel> cachedArray = getAllSearchIntentionDatas();
        if (cachedArray == null || cachedArray.size() == 0) {
            return null;
        }

        // ALL returns the whole cached list without looking at the channel.
        if (bizTypeStr.equals("ALL")) {
            return cachedArray;
        }
        ArrayList<CtripSearchIntentionItemModel> filterArray = new ArrayList<CtripSearchIntentionItemModel>();
        ArrayList<CtripSearchIntentionItemModel> filterOtherArray = new ArrayList<CtripSearchIntentionItemModel>();
        // Exact bu and channel matches go to filterArray; items with the same bu and another
        // channel are held as fallbacks.
        for (CtripSearchIntentionItemModel model : cachedArray) {
            if (model.bu.equals(bizTypeStr) && model.channel.equals(channelTypeStr)) {
                filterArray.add(model);
                continue;
            }
            if (model.bu.equals(bizTypeStr)) {
                filterOtherArray.add(model);
            }
        }
        // Falls back to a single item: asking for HOTEL/DOM when the cache holds HOTEL/INT, then
        // HOTEL/ALL, yields just HOTEL/INT. With no bu match at all the result is an empty list,
        // not null.
        if (filterArray.size() == 0 && filterOtherArray.size() > 0) {
            CtripSearchIntentionItemModel filterOtherModel = filterOtherArray.get(0);
            filterArray.add(filterOtherModel);
        }


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bizTypeStr", bizTypeStr);
        params.put("channelTypeStr", channelTypeStr);
        params.put("result", filterArray);
        LogUtil.logTrace("o_getsearchintetion_mem", params);

        return filterArray;
    }

    /**
     * Holder for one intention item; the string fields default to empty so equals calls on bu,
     * channel and source do not fail on a locally built model.
     */
    public static class CtripSearchIntentionItemModel {
        public String bu = "";
        public String channel = "";
        public String fromCity = "";
        public String fromCityName = "";
        public String toCity = "";
        public String toCityName = "";
        public String startTime = "";
        public String endTime = "";
        public String source = "";
        public String updateTime = "";
        public JSONObject extendMap = null;
    }
}
