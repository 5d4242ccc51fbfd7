/*
 * Fetches the search-box placeholder text and its link, using a copy kept in SharedPreferences
 * when it is fresh enough and an HTTP request otherwise. getSearchTextTip reads the stored JSON,
 * parses it through getSearchTipText, and either returns it at once or keeps it as an interim
 * value and calls request. The network callback parses the reply, saves it when it holds a
 * placeholder, and updates searchTip and searchUrl. Every outcome reaches the listener through the
 * Handler, with what 0 for fresh data and 1 otherwise, on the looper of the thread that built the
 * instance.
 */
package ctrip.business.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.core.bus.BusObject;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchGetSearchTip {

    private final String LOG_TAG = "GlobalSearch";

    public final static String REQUEST_ACTION_SOURCE = "globalapp703";

    /**
     * Set by getSearchTextTip before any lookup starts; the handler passes it what as a string,
     * then searchTip and searchUrl.
     */
    private BusObject.AsyncCallResultListener resultListener = null;
    // 处理返回结果
    private String searchTip = null;
    /**
     * Holds the cached or fetched link; getSearchTipText stores an empty string for a missing url,
     * so a parsed result never sets it to null.
     */
    private String searchUrl = "";
    //默认搜索提示;
    private static final String DEFAULT_SEARCH_TIP = "目的地/酒店/景点/关键字/航班号";

    /**
     * Map keys used by getSearchTipText for the placeholder text and the link.
     */
    private final static Integer SEARCH_GET_TIP_KEY_TEXT = 0;
    private final static Integer SEARCH_GET_TIP_KEY_URL = 1;

    /**
     * Name of the private preferences file; the two keys below hold the raw JSON reply and the
     * time it was saved in milliseconds.
     */
    private static final String SEARCH_TEXT_TIP = "searchTextTip";
    public static final String SEARCH_TEXT_TIP_TEXT = "searchTextValue";
    public static final String SEARCH_TEXT_TIP_TIME = "searchTextTime";

    public static final String GLOBAL_SEARCH_URL = "https://m.ctrip.com/restapi/h5api/searchapp/search";

    /**
     * Passes isSearch false, so checkLastTipValid always fails and a request is always sent, with
     * the cached tip only as a fallback.
     */
    public static SearchGetSearchTip getInstance(BusObject.AsyncCallResultListener listener) {
        return getInstance(false, listener);
    }

    /**
     * Builds a new instance for each call and starts the lookup at once; the listener may fire
     * after this returns.
     */
    public static SearchGetSearchTip getInstance(boolean isSearch, BusObject.AsyncCallResultListener listener) {
        SearchGetSearchTip getSearchTip = new SearchGetSearchTip();
        getSearchTip.getSearchTextTip(isSearch, listener);
        return getSearchTip;
    }


    /**
     * The listener gets "0" or "1" as its first argument; an exception it throws is logged and
     * does not escape the handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                try {
                    int what = msg.what;
                    LogUtil.d(LOG_TAG, "back search tip: " + searchTip);
                    SearchGetSearchTip.this.resultListener.asyncCallResult(String.valueOf(what), searchTip, searchUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(LOG_TAG, "error for handle request info");
                }
            }
            return false;
        }
    });

    /**
     * 获取搜索框提示文字
     *
     * @param isSearch
     * @param listener
     */
    public void getSearchTextTip(boolean isSearch, BusObject.AsyncCallResultListener listener) {

        // Cleared so a tip from an earlier call on this instance cannot pass the non-empty check
        // below.
        searchTip = null;
        resultListener = listener;
        // 检查本地存储数据
        Map<String, Object> map = getSearchTextValue();
        Object mTime = map.get(SEARCH_TEXT_TIP_TIME);
        Object mValue = map.get(SEARCH_TEXT_TIP_TEXT);

        long time = 0;
        String value = "";

        // instanceof also rejects null; time stays 0 when nothing was saved, and formatDate(0)
        // gives "", which never equals today's date.
        if (mTime != null && mTime instanceof Long) {
            time = (Long)mTime;
        }

        if (mValue != null && mValue instanceof String) {
            value = (String)mValue;
        }

        // Parsed with isSaveFlag false so the cached reply is not written back with a new
        // timestamp, which would keep it valid past its day.
        try {
            Map<Integer, String> mapResult = getSearchTipText(value, false);
            if (mapResult != null) {
                searchTip = mapResult.get(SEARCH_GET_TIP_KEY_TEXT);
                searchUrl = mapResult.get(SEARCH_GET_TIP_KEY_URL);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "parse search tip data error");
        }

        // Uses the cache only for search callers whose copy was saved on the same local calendar
        // day, e.g. "yyyyMMdd" strings of now and of the saved time are equal.
        if (checkLastTipValid(time, isSearch) && searchTip != null && searchTip.length() != 0) {
            // 存在今日获取的最新数据，直接返回缓存内容
            callReturnSearchTip(1);
        } else {
            // A non-empty cached tip is kept as the interim value, so a failed request still
            // returns it with what 1; the default text is used only when nothing usable is cached.
            if(searchTip == null || searchTip.length() == 0){
                searchTip = DEFAULT_SEARCH_TIP;
            }
            getSearchTip(isSearch);
        }
    }


    /**
     * 检查上次获取数据是否可用
     *
     * @param time
     * @return
     */
    private boolean checkLastTipValid(long time, boolean isSearch) {

        boolean flag = false;

        // Callers with isSearch false never get a valid cache and always trigger a request.
        if (isSearch) {
            long nowTime = System.currentTimeMillis();
            String nowDateString = formatDate(nowTime);
            String lastDateString = formatDate(time);

            if (nowDateString.equals(lastDateString)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 把时间类型转换成指定日期格式的字符串
     *
     * @param time
     * @return
     */
    private String formatDate(long time) {

        String date = "";

        // A non-positive time yields "", and the date uses the device's default time zone, so a
        // day boundary is local.
        if (time > 0) {
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            date = format.format(time);
        }

        if (date == null || date.length() <= 0) {
            date = "";
        }

        return date;
    }

    /**
     * 格式化本次获取搜索框提示文字
     *
     * @param result
     * @param isSaveFlag
     * @return
     * @throws Exception
     */
    private Map<Integer, String> getSearchTipText(String result, boolean isSaveFlag) throws Exception {
        Map<Integer, String> map = null;
        // An empty input gives a null map; a reply without a "data" object throws JSONException,
        // which every caller catches.
        if (result != null && result.length() > 0) {
            JSONObject jo = new JSONObject(result).getJSONObject("data");
            String placeholder = jo.optString("placeholder");
            String url = jo.optString("url");
            // An empty placeholder gives a null map and skips saving, so an unusable reply never
            // replaces the stored one.
            if (placeholder != null && placeholder.length() > 0) {

                // The whole raw reply is saved with the current time, so the next getSearchTextTip
                // can parse it again the same way.
                if (isSaveFlag) {
                    // 本次获取提示文字有效，记录当前时间和返回内容到本地
                    long timeForUpdate = System.currentTimeMillis();
                    writeSearchTextValue(result, timeForUpdate);
                }

                map = new HashMap<>(2);
                map.put(SEARCH_GET_TIP_KEY_TEXT, placeholder);
                if (url == null){
                    url = "";
                }
                map.put(SEARCH_GET_TIP_KEY_URL, url);
            }
        }
        return map;
    }

    /**
     * 发送Request，获取文字
     */
    private void getSearchTip(boolean isSearch) {
        LogUtil.d(LOG_TAG, "getSearchTip called");
        request(isSearch);
    }

    /**
     * @param type 0为请求获得新结果，1为未获得新结果
     */
    private void callReturnSearchTip(int type) {
        LogUtil.d(LOG_TAG, "callReturnSearchTip called");
        // Posting through the handler moves the listener call onto its looper thread, even when
        // called from the HTTP callback.
        handler.obtainMessage(type).sendToTarget();
    }

    /**
     * 返回城市ID
     *
     * @return
     */
    private String getCityId() {

        // 获取当前定位城市信息
        String cityId = "";
        // Uses the first city entity of the cached location; when there is no city or ID, "0" is
        // sent.
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();

        if (ctripCity != null) {
            if (ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0) {
                CTCtripCity.CityEntity cityEntity = ctripCity.CityEntities.get(0);
                if (cityEntity != null) {
                    if (cityEntity.CityID != null) {
                        // Appending to the empty string converts the ID to its string form.
                        cityId += cityEntity.CityID;
                    }
                }
            }
        }

        if (cityId.length() <= 0) {
            cityId = "0";
        }

        return cityId;
    }

    /**
     * http请求
     */
    private void request(boolean isSearch) {
        String cityId = getCityId();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "keyboardprompt");
        params.put("client-system", "android");
        params.put("source", "globalapp703");
        params.put("clientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
        params.put("userID", BusinessController.getAttribute(CacheKeyEnum.user_id));

        // The same value is sent as both city and district id.
        params.put("cityid", cityId);
        params.put("districtid", cityId);
        params.put("lat", String.valueOf(CTLocationUtil.getCachedLatitude()));
        params.put("lon", String.valueOf(CTLocationUtil.getCachedLongitude()));
        // "from=home" marks non-search callers, matching the home caller path in getInstance.
        if (!isSearch) {
            params.put("from", "home");
        }

        params.put("client-system", "android");
        // Asynchronous GET with a 3000 ms timeout; every path in the callback ends in exactly one
        // callReturnSearchTip.
        CtripHTTPClient.getNewClient().asyncGetWithTimeout(GLOBAL_SEARCH_URL, params, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // On network failure the listener gets what 1 with whatever searchTip already
                // holds: the cached tip or the default.
                callReturnSearchTip(1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    String respStr = new String(body.bytes(), "utf-8");
                    if (respStr == null || respStr.length() == 0) {
                        LogUtil.d(LOG_TAG, "get empty search tip");
                        callReturnSearchTip(1);
                        return;
                    }

                    LogUtil.d(LOG_TAG, "onPostExecute tip" + respStr);
                    // 获得tip
                    String result = respStr;
                    String searchTemp = null;
                    String searchUrlTemp = null;
                    // isSaveFlag true stores this reply and its time when it carries a
                    // placeholder.
                    Map<Integer, String> mapResult = getSearchTipText(result, true);
                    if (mapResult != null) {
                        searchTemp = mapResult.get(SEARCH_GET_TIP_KEY_TEXT);
                        searchUrlTemp = mapResult.get(SEARCH_GET_TIP_KEY_URL);
                    }
                    // Only a non-empty placeholder replaces the current fields; otherwise the
                    // earlier values stay and what is 1.
                    if (searchTemp != null && searchTemp.length() > 0) {
                        searchTip = searchTemp;
                        searchUrl = searchUrlTemp;
                        // 返回tip
                        callReturnSearchTip(0);
                    } else {
                        callReturnSearchTip(1);
                    }

                } catch (Exception e) {
                    LogUtil.e(LOG_TAG, "parse search tip data error");
                    e.printStackTrace();
                    // Parse or read errors fall back to what 1 with the existing tip.
                    callReturnSearchTip(1);
                }

            }
        }, 3000);

    }

    /**
     * 保存搜索框提示数据
     */
    public static void writeSearchTextValue(String value, long time) {
        // commit writes synchronously, so a read right after sees both the value and its time.
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SEARCH_TEXT_TIP_TEXT, value);
        editor.putLong(SEARCH_TEXT_TIP_TIME, time);
        editor.commit();
    }

    /**
     * Returns "" and 0 when nothing was saved; the time is boxed as Long so the instanceof check
     * in getSearchTextTip accepts it.
     */
    public static Map<String, Object> getSearchTextValue() {
        // 从SharedPreferences得到搜索框提示信息并返回
        SharedPreferences sharedPreferences = getSharedPreferences();
        String pValue = sharedPreferences.getString(SEARCH_TEXT_TIP_TEXT, "");
        Long pTime = sharedPreferences.getLong(SEARCH_TEXT_TIP_TIME, 0l);
        Map<String, Object> map = new HashMap<>(2);
        map.put(SEARCH_TEXT_TIP_TEXT, pValue);
        map.put(SEARCH_TEXT_TIP_TIME, pTime);
        return map;
    }

    public static void clearSearchTextValue() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the whole preferences file, removing both the stored reply and its time.
        editor.clear();
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences() {
        return CtripBaseApplication.getInstance().getSharedPreferences(SEARCH_TEXT_TIP, Context.MODE_PRIVATE);
    }

}
