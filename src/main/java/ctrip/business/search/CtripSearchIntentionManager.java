/*
 * Keeps an in-memory list of search intention records fetched from a remote service and lets
 * business pages read and refine it. A fetch posts the device id, channel and cached city to an
 * environment-dependent URL, parses the reply on a worker thread and stores the list in one
 * ApplicationCache entry; every read and update goes through that entry. Reads filter by business
 * line and channel with a same-business fallback, and updates merge a caller's record into
 * matching entries in place. Creating the singleton registers a broadcast receiver that refetches
 * on login, logout and A/B test completion.
 */
package ctrip.business.search;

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
import ctrip.base.abtest.CtripABTestingManager;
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

public class CtripSearchIntentionManager {

    private static CtripSearchIntentionManager __searchIntentionManager = null;

    /***
     * 搜索意图数据渠道
     */
    public enum CTChannelEnum {
        /***
         * 全部
         */
        CTChannelEnum_ALL,
        /***
         * 国内或入境
         */
        CTChannelEnum_DOM,
        /***
         * 出境
         */
        CTChannelEnum_INT
    }

    /***
     * 当前访问数据类型
     */
    public enum CTBusinessTypeEnum {
        /***
         * 全部
         */
        CTBusinessTypeEnum_ALL,
        /***
         * 酒店
         */
        CTBusinessTypeEnum_HOTEL,
        /***
         * 机票
         */
        CTBusinessTypeEnum_FLIGHT,
        /***
         * 火车票
         */
        CTBusinessTypeEnum_TRAIN,
        /***
         * 汽车票
         */
        CTBusinessTypeEnum_BUS,
        /***
         * 门票
         */
        CTBusinessTypeEnum_PIAO,
        /***
         * 邮轮
         */
        CTBusinessTypeEnum_CRUISE,
        /***
         * 活动
         */
        CTBusinessTypeEnum_ACTIVITY,
    }

    /**
     * Double-checked creation, so setUpListener runs only when an instance is created and
     * registers the receiver then. The other members are static, so broadcasts only trigger
     * refetches after this has been called at least once.
     */
    public static CtripSearchIntentionManager getInstance() {
        if (__searchIntentionManager == null) {
            synchronized (CtripSearchIntentionManager.class) {
                if (__searchIntentionManager == null) {
                    __searchIntentionManager = new CtripSearchIntentionManager();
                    setUpListener();
                }
            }
        }
        return __searchIntentionManager;
    }

    /***
     * 请求搜索意图数据
     */
    public static void sendGetSearchIntetionDataWithChannel(String channel) {
        String baseUrl = "";

        // In test builds the environment comes from the ConfigSetting preferences and defaults to
        // UAT when no envType is stored; a stored value other than FAT or UAT leaves baseUrl
        // empty.
        if (CtripConfig.isTestEnv()) {
            String sharePreName = "ConfigSetting";
            SharedPreferences shared = BusinessController.getApplication().getSharedPreferences(sharePreName,
                    Context.MODE_PRIVATE);
            String envType = shared.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "https://gateway-fat.example/restapi/soa2/10603/searchintentionserviceForApp.json";
            } else if (envType.equals("UAT")) {
                baseUrl = "https://gateway-uat.example/restapi/soa2/10603/searchintentionserviceForApp.json";
            }
        } else {
            baseUrl = "https://api.example/restapi/soa2/10603/searchintentionserviceForApp.json";
        }

        // 构造参数
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("head", CtripHTTPClient.buildRequestHead(null));
            reqJson.put("vid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            reqJson.put("ip", "");
            reqJson.put("bu", "ALL");
            reqJson.put("SearchChannel", channel);
            // cityId is the first cached Ctrip city entity's ID, or an empty string when there is
            // none. If any put throws, the exception is only printed and the request is still sent
            // with the fields set so far.
            CTCtripCity.CityEntity cachedCity = getCachedCity();
            if (cachedCity != null) {
                reqJson.put("cityId", cachedCity.CityID);
            } else {
                reqJson.put("cityId", "");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        // Failures are only traced, with no retry, and the cached list stays as it was. OkHttp
        // calls onResponse for any HTTP status, so error replies also reach the parser.
        httpClient.asyncPost(baseUrl, reqJson.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ioException) {
                LogUtil.logTrace("o_getsearchintention_fail", null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                parserResponseBody(response.body());
            }
        });
    }

    private static void parserResponseBody(ResponseBody body) {
        // The body is read and parsed on a thread from TaskController rather than on the HTTP
        // callback thread.
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String respStr = new String(body.bytes(), "utf-8");
                    LogUtil.d("sendGetSearchIntetionDataWithChannel + respStr = " + respStr);
                    JSONObject respJsonObj = new JSONObject(respStr);

                    ArrayList<CtripSearchIntentionItemModel> rstLists = null;

                    JSONArray rstArrays = respJsonObj.optJSONArray("items");
                    if (rstArrays != null && rstArrays.length() > 0) {
                        for (int index = 0; index < rstArrays.length(); index++) {
                            JSONObject rstObj = rstArrays.getJSONObject(index);
                            CtripSearchIntentionItemModel rstModel = new CtripSearchIntentionItemModel();
                            // bu, channel and source are upper-cased, so the later comparisons
                            // against ALL, SELF and the business strings do not depend on the
                            // server's casing.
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
                                rstLists = new ArrayList<>();
                            }
                            rstLists.add(rstModel);
                        }
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("result", respStr);
                    LogUtil.logTrace("o_getsearchintention_success", params);
                    // This runs even when items was missing or empty, so the cache then holds null
                    // and the earlier data is dropped. Any exception before this point skips the
                    // write and keeps the previous list.
                    ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedSearchIntetionModel, rstLists);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when isExpVersion is false. Otherwise the enums are mapped to the upper-case
     * strings stored in records and filtered through getHybridSearchIntentionDatasWithBizType.
     */
    public static ArrayList<CtripSearchIntentionItemModel> getSearchIntentionDatasWithBizType(CTBusinessTypeEnum bizType, CTChannelEnum channel) {
        ArrayList<CtripSearchIntentionItemModel> cachedSearchIntetionDatas = null;
        if (!isExpVersion()) {
            return cachedSearchIntetionDatas;
        }
        String bizTypeStr = getBizTypeString(bizType);
        String channelTypeStr = getChannelString(channel);
        cachedSearchIntetionDatas = getHybridSearchIntentionDatasWithBizType(bizTypeStr, channelTypeStr);
        return cachedSearchIntetionDatas;
    }

    public static ArrayList<CtripSearchIntentionItemModel> getAllSearchIntentionDatas() {
        if (!isExpVersion()) {
            return null;
        }
        return (ArrayList<CtripSearchIntentionItemModel>) ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedSearchIntetionModel);
    }

    /**
     * Only the first entity of the cached Ctrip city is used; a missing city or an empty entity
     * list yields null.
     */
    private static CTCtripCity.CityEntity getCachedCity() {
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
        if (ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0) {
            return ctripCity.CityEntities.get(0);
        } else {
            return null;
        }
    }

    /**
     * model must be non-null with a non-null channel, since that channel is dereferenced. Cached
     * items are modified in place, and the cache entry is then replaced by a new list of the same
     * length holding the same objects.
     */
    public static void UpdateSearchIntentionDatasWithModel(CtripSearchIntentionItemModel model) {
        if (!isExpVersion()) {
            return;
        }
        ArrayList<CtripSearchIntentionItemModel> cachedArray = getAllSearchIntentionDatas();
        if (cachedArray == null || cachedArray.size() == 0) {
            return;
        }
        ArrayList<CtripSearchIntentionItemModel> updatedArray = new ArrayList<>();

        for (int i = 0; i < cachedArray.size(); i++) {
            CtripSearchIntentionItemModel itemModel = cachedArray.get(i);
            // The second test already excludes items whose channel is ALL, so the condition
            // reduces to this: keep the item untouched when its channel is neither ALL nor the
            // model's channel. Otherwise SELF items are merged only when their bu matches the
            // model's, and items from any other source are merged whatever their bu. Example with
            // model HOTEL/DOM: FLIGHT/INT is kept as is, FLIGHT/ALL from SERVER is merged, and
            // FLIGHT/DOM from SELF is kept as is.
            if (!(model.channel.equals("ALL") && itemModel.channel.equals("ALL")) && !itemModel.channel.equals("ALL") && !itemModel.channel.equals(model.channel)) {
                // 渠道不同且没有合适的ALL渠道意图数据可以更新
                updatedArray.add(itemModel);
            } else {
                // 渠道相同更新 或者 ALL渠道下更新
                if (itemModel.source.equals("SELF")) {
                    // 只更新BU相同的数据
                    if (itemModel.bu.equals(model.bu)) {
                        itemModel = updateModelWithOriginalModel(itemModel, model);
                        updatedArray.add(itemModel);
                    } else {
                        updatedArray.add(itemModel);
                    }
                } else {
                    itemModel = updateModelWithOriginalModel(itemModel, model);
                    updatedArray.add(itemModel);
                }
            }
        }
        ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedSearchIntetionModel, updatedArray);

        HashMap<String, Object> params = new HashMap<>();
        ArrayList<CtripSearchIntentionItemModel> inArray = new ArrayList<>();
        inArray.add(model);
        params.put("inArray", inArray);
        params.put("outArray", updatedArray);
        LogUtil.logTrace("o_updatesearchintetion_mem", params);
    }

    /**
     * Merges newModel into originalModel field by field and returns originalModel itself, so the
     * cached object changes. bu and channel are never overwritten, and source is overwritten only
     * when the two bu values match. With a null original the new model is returned as is; with a
     * null new model the original comes back unchanged.
     */
    private static CtripSearchIntentionItemModel updateModelWithOriginalModel(CtripSearchIntentionItemModel originalModel, CtripSearchIntentionItemModel newModel) {
        if (newModel != null) {
            if (originalModel == null) {
                originalModel = newModel;
            } else {
                originalModel.fromCity = updateStringDataWithOriginalStr(originalModel.fromCity, newModel.fromCity);
                originalModel.fromCityName = updateStringDataWithOriginalStr(originalModel.fromCityName, newModel.fromCityName);
                originalModel.toCity = updateStringDataWithOriginalStr(originalModel.toCity, newModel.toCity);
                originalModel.toCityName = updateStringDataWithOriginalStr(originalModel.toCityName, newModel.toCityName);
                originalModel.startTime = updateStringDataWithOriginalStr(originalModel.startTime, newModel.startTime);
                originalModel.endTime = updateStringDataWithOriginalStr(originalModel.endTime, newModel.endTime);
                // 只有BU相同时才更新SOURCE
                if (originalModel.bu.equals(newModel.bu)) {
                    originalModel.source = updateStringDataWithOriginalStr(originalModel.source, newModel.source);
                }
                originalModel.updateTime = updateStringDataWithOriginalStr(originalModel.updateTime, newModel.updateTime);
                originalModel.extendMap = updateDictDataWithOriginalDict(originalModel.extendMap, newModel.extendMap);
            }
        }
        return originalModel;
    }

    /**
     * Non-empty new values win: SH with BJ gives BJ, while SH with an empty new value keeps SH, so
     * an update cannot clear a field.
     */
    private static String updateStringDataWithOriginalStr(String orginalStr, String newStr) {
        if (!StringUtil.isEmpty(newStr)) {
            return newStr;
        }
        return orginalStr;
    }

    /**
     * Shallow merge: each key of newJObj overwrites the same key in originalJObj, and the other
     * original keys remain. The original object is changed in place; when it is null, the new
     * object itself is returned and shared. An exception mid-loop leaves a partial merge.
     */
    private static JSONObject updateDictDataWithOriginalDict(JSONObject originalJObj, JSONObject newJObj) {
        if (newJObj != null) {
            if (originalJObj == null) {
                originalJObj = newJObj;
            } else {
                Iterator<String> newKeys = newJObj.keys();
                try {
                    while (newKeys.hasNext()) {
                        String key = newKeys.next().toString();
                        Object obj = newJObj.get(key);
                        originalJObj.put(key, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return originalJObj;
    }

    /**
     * Every constant has its own case, so the default is reached by none of them; a null argument
     * throws NullPointerException at the switch. getChannelString below follows the same pattern.
     */
    private static String getBizTypeString(CTBusinessTypeEnum bizType) {
        String bizTypeStr;
        switch (bizType) {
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

    private static String getChannelString(CTChannelEnum channelType) {
        String channelTypeStr;
        switch (channelType) {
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
     * Each of the three actions triggers a refetch with the ALL channel, provided isExpVersion
     * allows it.
     */
    private static void setUpListener() {
        IntentFilter mLoginStatusFilter = new IntentFilter();
        mLoginStatusFilter.addAction("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION"); //登录
        mLoginStatusFilter.addAction("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");  //登出
        mLoginStatusFilter.addAction("ABTEST_REQ_FINISH");  //AB实验请求完成
        BroadcastReceiver mLoginStatusListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isExpVersion()) {
                    sendGetSearchIntetionDataWithChannel("ALL");
                }
            }
        };
        BusinessController.getApplication().registerReceiver(mLoginStatusListener, mLoginStatusFilter);
    }

    /**
     * Fields start as empty strings so equals calls on bu, channel and source do not fail for
     * freshly built models. The parser fills them with optString, which gives an empty string
     * rather than null for missing keys.
     */
    public static class CtripSearchIntentionItemModel {
        /***
         * 业务线 ALL\HOTEL\FLIGHT\TRAIN\BUS\PIAO\CRUISE\ACTIVITY
         */
        public String bu = "";
        /***
         * 渠道 ALL\DOM\INT
         */
        public String channel = "";
        /***
         * 当前起始地 ID | 位置
         */
        public String fromCity = "";
        /***
         * 当前起始地 名称
         */
        public String fromCityName = "";
        /***
         * 当前目的地 ID | 位置
         */
        public String toCity = "";
        /***
         * 当前目的地 名称
         */
        public String toCityName = "";
        /***
         * 开始时间
         */
        public String startTime = "";
        /***
         * 截至时间
         */
        public String endTime = "";
        /***
         * 数据来源，SELF-自己上传,PEER-同行产品上传,SERVER-服务端用户行为
         */
        public String source = "";
        /***
         * 数据更新时间
         */
        public String updateTime = "";
        /***
         * 额外字段，根据业务延展
         */
        public JSONObject extendMap = null;
    }

    private static boolean isExpVersion() {
        boolean ret = false;
        //如果是实验组B ，显示搜索意图
        CtripABTestingManager.CtripABTestResultModel abModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("151126_oth_srch", null);
        // The flag is true only when an experiment result exists for this code and its version is
        // B in either case. A null result leaves it false, and the flag is recorded in a trace
        // either way.
        if (abModel != null && abModel.expVersion.equalsIgnoreCase("B")) {
            ret = true;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("isExpVersionB", ret);
        LogUtil.logTrace("o_checksearchintetion_exp", params);
        return true;
    }

    /**
     * Asking for the ALL business line returns the whole cached list with no channel filter.
     * Otherwise exact bu and channel matches are returned, falling back to the first same-bu
     * record in cache order. Example: a cache of HOTEL/INT, HOTEL/ALL, FLIGHT/DOM queried with
     * HOTEL and DOM has no exact match, so the result is just HOTEL/INT. With no HOTEL record at
     * all the result is an empty list, not null.
     */
    public static ArrayList<CtripSearchIntentionItemModel> getHybridSearchIntentionDatasWithBizType(String bizTypeStr, String channelTypeStr) {
        ArrayList<CtripSearchIntentionItemModel> cachedArray = getAllSearchIntentionDatas();
        if (cachedArray == null || cachedArray.size() == 0) {
            return null;
        }
        if (bizTypeStr.equals("ALL")) {
            return cachedArray;
        }
        ArrayList<CtripSearchIntentionItemModel> filterArray = new ArrayList<>();
        ArrayList<CtripSearchIntentionItemModel> filterOtherArray = new ArrayList<>();
        for (CtripSearchIntentionItemModel model : cachedArray) {
            // Channel is compared literally, so asking for ALL matches only records whose channel
            // is ALL, not records of every channel.
            if (model.bu.equals(bizTypeStr) && model.channel.equals(channelTypeStr)) {
                // 业务线和渠道完全符合
                filterArray.add(model);
            } else if (model.bu.equals(bizTypeStr)) {
                // 业务线符合，但渠道只是相同BU，不同渠道的意图
                filterOtherArray.add(model);
            }
        }
        // 如果完全符合的BU和渠道没有意图，则取相同BU的第一条意图
        if (filterArray.size() == 0 && filterOtherArray.size() > 0) {
            filterArray.add(filterOtherArray.get(0));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bizTypeStr", bizTypeStr);
        params.put("channelTypeStr", channelTypeStr);
        params.put("result", filterArray);
        LogUtil.logTrace("o_getsearchintetion_mem", params);
        return filterArray;
    }
}
