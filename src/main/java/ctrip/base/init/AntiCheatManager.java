/*
 * Collects device features into a RiskFact and posts them to a risk-verification endpoint, once at
 * launch through init or per check through syncCheckTask, both on a TaskController background
 * thread. getRiskFact builds the event body, and requestAntiCheat wraps it in a request string,
 * sends it with the shared, lazily created httpClient and reports progress through an optional
 * AntiCheckListener. Requests in flight are tracked in requestMap, keyed by the RiskFact's
 * requestTime and holding the client's tag, so cancelCheckTasks can cancel them. finishRequest and
 * the registration step both lock requestMap, so a request that completes before its tag is stored
 * is never registered. When a launch-scenario response arrives, its fList and pList plus the
 * client id are written to a file through FeatureUtils.
 */
package ctrip.base.init;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.activity.task.TaskController;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cheat.sh.MapBrand;
import ctrip.business.cheat.sh.model.BaseParam;
import ctrip.business.cheat.sh.model.CheckInfo;
import ctrip.business.cheat.sh.model.RiskFact;
import ctrip.business.cheat.sh.model.RiskResult;
import ctrip.business.cheat.util.FeatureUtils;
import ctrip.business.cheat.util.ParamUtils;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AntiCheatManager {
    /**
     * Set by the first init call so that later calls skip the launch check; nothing shown resets
     * it.
     */
    private static boolean isInit = false;
    /**
     * Scenario value for per-check requests started through syncCheckTask; unlike the launch
     * value, it never triggers the file write in the response handler.
     */
    private static final String ANTI_CHEAT_APP_HOTEL_REQUEST = "hotel_Q_order";
    /**
     * Scenario value for the one-off launch check; a response whose results echo it makes the
     * handler persist fList and pList.
     */
    private static final String ANTI_CHEAT_APP_LAUNCH_REQUEST = "app_launch";       // 启动
    private static final String ANTI_CHEAT_EVENTPOINT = "CP9002004";                // eventPoint
    /**
     * Reassigned on every requestAntiCheat call from the environment; in the test environment an
     * envType other than FAT or UAT keeps whatever value was set last.
     */
    private static String baseUrl;

    /**
     * Created once, under the class lock, by the first requestAntiCheat call and then reused by
     * every request and by cancelRequest.
     */
    private static CtripHTTPClient httpClient;

    /**
     * Returned by getNeededPermissions for callers to request.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 记录当前网络任务
     */
    private static Map<String,String> requestMap = Collections.synchronizedMap(new HashMap<String,String>());


    /**
     * 初始化防羊毛
     */
    public static void init(final Context context, final AntiCheckListener antiCheckListener) {
        // Only the first call schedules the launch check, because isInit stays true afterwards.
        if (!isInit) {
            isInit = true;
            /**在后台线程池里执行*/
            TaskController.get().executeRunnableOnThread(new Runnable() {
                @Override
                public void run() {
                    // Launch requests pass no CheckInfo, so their body holds only the scenario,
                    // the device info and the user id.
                    RiskFact riskFact = getRiskFact(context, null, ANTI_CHEAT_APP_LAUNCH_REQUEST);
                    // The launch path never calls onCheckBegin; the listener may be null because
                    // every callback is null-checked.
                    requestAntiCheat(riskFact, antiCheckListener);
                }
            });
        }
    }

    /**
     * 发起防羊毛检测请求
     */
    private static void startAntiCheatRequest(Context context, CheckInfo info, AntiCheckListener antiCheckListener) {
        // Per-check requests report onCheckBegin before the body is built, on the worker thread.
        if (antiCheckListener != null) {
            antiCheckListener.onCheckBegin();
        }
        RiskFact riskFact = getRiskFact(context, info, ANTI_CHEAT_APP_HOTEL_REQUEST);
        requestAntiCheat(riskFact, antiCheckListener);
    }

    /**
     * 获取上传的数据
     */
    private static RiskFact getRiskFact(Context context, CheckInfo info, String scenario) {
        RiskFact riskFact = new RiskFact();
        // Millisecond-precision timestamp; besides being sent, it is the key under which
        // requestAntiCheat and finishRequest track this request in requestMap.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        riskFact.setRequestTime(sdf.format(new Date()));
        // eventPoint
        riskFact.setEventPoint(ANTI_CHEAT_EVENTPOINT);
        riskFact.setAppId("YOUR_APP_ID");

        // Top-level event body holding Scenario and deviceInfo; it is copied into a JSONObject at
        // the end.
        Map<String, Object> maps = new HashMap<>();
        maps.put("Scenario", scenario);

        JSONObject finalObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        // Each feature is read in its own try, so a probe that throws only drops its own key and
        // the other keys are still sent.
        try {
            jsonObject.put("ai", FeatureUtils.getInstance(context).getAInfo());
        } catch (Throwable e) {
            LogUtil.e("QAntiException", e);
        }

        try {
            jsonObject.put("ri", FeatureUtils.getInstance(context).getRomInfo());
        } catch (Throwable e) {
            LogUtil.e("QAntiException", e);
        }

        try {
            jsonObject.put("gi", FeatureUtils.getInstance(context).getGSMCellLocationInfo());
        } catch (Throwable e) {
            LogUtil.e("QAntiException", e);
        }

        try {
            jsonObject.put("wi", FeatureUtils.getInstance(context).getWifiInfo());
        } catch (Throwable e) {
            LogUtil.e("QAntiException", e);
        }

        try {
            jsonObject.put("bi", FeatureUtils.getInstance(context).getBuildInfo());
        } catch (Throwable e) {
            LogUtil.e("QAntiException", e);
        }

        // The user id is added only for the launch scenario; a null or empty scenario skips it.
        if (!StringUtil.emptyOrNull(scenario)) {
            if (scenario.equals(ANTI_CHEAT_APP_LAUNCH_REQUEST)) {
                try {
                    jsonObject.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                } catch (Throwable e) {
                    LogUtil.e("QAntiException", e);
                }
            }
        }

        // Business fields are added only when a CheckInfo is given, which happens only on the
        // syncCheckTask path.
        if (info != null) {
            /**bs commonParam*/
            BaseParam baseParam = new BaseParam();
            baseParam.bizType = info.btype;
            ParamUtils.setCommonParam(baseParam, context);

            finalObj.put("ext", info.extParam);
            finalObj.put("c", baseParam.commonParams);
            finalObj.put("b", info.btype);
            // callback is set to an empty string when absent, so the key is present whenever a
            // CheckInfo is given.
            if (!TextUtils.isEmpty(info.callback)) {
                finalObj.put("callback", info.callback);
            } else {
                finalObj.put("callback", "");
            }
        }

        // The body ends up as {Scenario, deviceInfo:{ext, c, b, callback, info}} for checks and
        // {Scenario, deviceInfo:{info}} at launch.
        finalObj.put("info", jsonObject);
        maps.put("deviceInfo", finalObj);
        // Copies the map entry by entry into a fastjson JSONObject, which becomes the event body.
        Iterator<Map.Entry<String, Object>> iter = maps.entrySet().iterator();
        JSONObject obj = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            try {
                obj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        riskFact.setEventBody(obj);
        return riskFact;
    }

    public static String[] getNeededPermissions() {
        return PERMISSIONS;
    }


    /**
     * 同步检测任务,check task
     */
    public static void syncCheckTask(final Context context, String bsJsonParam, String callbackUrl,
                                     final String lat, final String longit, final CtripMapType locType,
                                     int bsType, final AntiCheckListener antiCheckListener) {

        // locType must not be null, because switching on a null enum throws NullPointerException
        // here on the caller's thread before any task is queued.
        final MapBrand mapBrand = getMapBrand(locType);
        final CheckInfo checkInfo = new CheckInfo();
        // An empty or null bsJsonParam or callbackUrl leaves that CheckInfo field at its default.
        if (!StringUtil.emptyOrNull(bsJsonParam)) {
            checkInfo.extParam = bsJsonParam;
        }
        if (!StringUtil.emptyOrNull(callbackUrl)) {
            checkInfo.callback = callbackUrl;
        }
        checkInfo.latitude = lat;
        checkInfo.longitude = longit;
        checkInfo.mapBrand = mapBrand;
        checkInfo.btype = bsType;

        // FeatureUtils gets the location first on the same worker thread, so it is set before
        // getRiskFact collects the features.
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                /**供bs 数据用，同时设置给FeatureUtils*/
                FeatureUtils.setLocation(lat, longit, mapBrand);
                startAntiCheatRequest(context, checkInfo, antiCheckListener);
            }
        });
    }

    /**
     * 异步检测任务,当前为空实现
     */
    public static void asyncCheckTask(final Context context, String bsJsonParam, String callbackUrl,
                                      final String lat, final String longit, final CtripMapType locType,
                                      int bsType) {
    }

    @NonNull
    private static MapBrand getMapBrand(CtripMapType locType) {
        MapBrand mapBrand;
        switch (locType) {
            case BAIDU_MAP:
                mapBrand = MapBrand.BAIDU_MAP;
                break;
            case GAODE_MAP:
                mapBrand = MapBrand.GAODE_MAP;
                break;
            case GOOGLE_MAP:
                mapBrand = MapBrand.GOOGLE_MAP;
                break;
            case TENCENT_MAP:
                mapBrand = MapBrand.TENCENT_MAP;
                break;
            case OTHER_MAP:
                mapBrand = MapBrand.OTHER_MAP;
                break;
            // Any value without its own case falls back to BAIDU_MAP.
            default:
                mapBrand = MapBrand.BAIDU_MAP;
                break;
        }
        return mapBrand;
    }

    /**
     * 主动取消正在网络发起的请求
     */
    public static void cancelCheckTasks(){
        try {

            // Iterating a synchronizedMap needs its lock held by hand; holding it also blocks
            // finishRequest and the registration in requestAntiCheat until every entry is handled.
            synchronized (requestMap) {
                Iterator<Map.Entry<String, String>> iter = requestMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // Each stored tag is cancelled and its entry removed, so the map is empty
                    // afterwards; an exception stops the loop and is only printed.
                    cancelRequest(entry.getValue());
                    iter.remove();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the request tag, or "" if building or starting the request threw. Unless the request
     * has already finished, the tag is recorded under the RiskFact's requestTime.
     */
    public static String requestAntiCheat(final RiskFact riskFact,final AntiCheckListener antiCheckListener) {
        String requestTag = "";
        // Shared between the callbacks and the registration step below, and set under the
        // requestMap lock, so a response that arrives before registration keeps the entry from
        // being added.
        final AtomicBoolean finished = new AtomicBoolean(false);
        // In the test environment the URL comes from the envType preference, which defaults to UAT
        // when unset.
        if (CtripConfig.isTestEnv()) {
            //测试环境
            SharedPreferences sp = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String envType = sp.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "http://m.fat.qa.example/restapi/soa2/11474/riskVerifyForMerchant.json";
            } else if (envType.equals("UAT")) {
                baseUrl = "http://m.fat.qa.example/restapi/soa2/11474/riskVerifyForMerchant.json";
            }
        } else {
            //正式环境
            baseUrl = "https://m.api.example/restapi/soa2/11474/riskVerifyForMerchant.json";
        }

        JSONObject content = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            content.put("eventPoint", riskFact.getEventPoint());
            content.put("appId", riskFact.getAppId());
            content.put("eventBody", riskFact.getEventBody());
            content.put("requestTime", riskFact.getRequestTime());
            // content is serialised to a string and stored under request, so the posted body is a
            // JSON object holding an escaped JSON string.
            request.put("request", content.toJSONString());
            LogUtil.d("ZZ","anti Cheat request = "+request.toString());

            // The class lock makes sure concurrent first requests create only one client.
            synchronized (AntiCheatManager.class) {
                if(httpClient == null){
                    httpClient = CtripHTTPClient.getNewClient();
                }
            }
            // The callbacks can run before this method reaches the registration step at its end;
            // the last argument, 1000, is a timeout whose unit CtripHTTPClient defines.
            requestTag = httpClient.asyncPostWithTimeout(baseUrl, request.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    finishRequest(riskFact.getRequestTime(), finished);
                    if (antiCheckListener != null) {
                        antiCheckListener.onCheckError();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // onCheckSuccess fires as soon as any response arrives, before the body is
                    // read, so a parse error afterwards reports onCheckError after success.
                    finishRequest(riskFact.getRequestTime(), finished);
                    if (antiCheckListener != null) {
                        antiCheckListener.onCheckSuccess();
                    }

                    ResponseBody body = response.body();
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    String respStr = new String(body.bytes(), "utf-8");

                    LogUtil.d("ZZ","anti Cheat ResponseBody = "+respStr);

                    try {
                        // The outer envelope carries the result as a JSON string under response,
                        // which is parsed a second time.
                        JSONObject soaObject = JSON.parseObject(respStr);
                        if (soaObject != null) {
                            RiskResult result = new RiskResult();
                            String jsonStr = soaObject.getString("response");
                            JSONObject jsonObject = JSON.parseObject(jsonStr);
                            if (jsonObject != null) {
                                result.setRequestTime(jsonObject.getString("requestTime"));
                                String eventPoint = jsonObject.getString("eventPoint");
                                result.setEventPoint(eventPoint);
                                result.setEventId(jsonObject.getString("eventId"));
                                result.setResultsGroupByScene(jsonObject.getJSONObject("resultsGroupByScene"));
                                result.setRequestReceive(jsonObject.getString("requestReceive"));
                                result.setResponseTime(jsonObject.getString("responseTime"));
                                result.setResults(jsonObject.getJSONObject("results"));

                                // 请求结束从网络请求队列移除该网络任务
                                requestMap.remove(result.getRequestTime());

                                // If results is absent, resultObj is null and the next call throws
                                // into the generic catch, which reports onCheckError.
                                JSONObject resultObj = jsonObject.getJSONObject("results");
                                String scene = resultObj.getString("Scenerio");
                                // Only responses whose results name the launch scenario are
                                // persisted.
                                if (scene != null && scene.equals(ANTI_CHEAT_APP_LAUNCH_REQUEST)) {
                                    JSONArray flist = resultObj.getJSONArray("fList");
                                    JSONArray plist = resultObj.getJSONArray("pList");
                                    JSONObject saveObj = new JSONObject();
                                    saveObj.put("fList", flist);
                                    saveObj.put("pList", plist);
                                    saveObj.put("gid", BusinessController.getAttribute(CacheKeyEnum.client_id));

                                    // Uses the application instance because the caller's context
                                    // is not captured here; the file holds fList, pList and gid as
                                    // one JSON string.
                                    FeatureUtils.getInstance(CtripBaseApplication.getInstance()).writeStringToFile(saveObj.toString(), ".uniqgdi_qa_c");
                                }
                            }
                        }
                    } catch (com.alibaba.fastjson.JSONException e) {
                        // Both catches only report onCheckError and swallow the exception, so
                        // onCheckEnd still runs below.
                        if (antiCheckListener != null) {
                            antiCheckListener.onCheckError();
                        }
                    } catch (Exception e) {
                        if (antiCheckListener != null) {
                            antiCheckListener.onCheckError();
                        }
                    }
                    // onCheckEnd follows every response that gets this far, success or error;
                    // onFailure never calls it.
                    if (antiCheckListener != null) {
                        antiCheckListener.onCheckEnd();
                    }
                }
            },1000);
        } catch (JSONException e) {
            // A failure while building or sending leaves requestTag as the empty string, which the
            // registration below still stores unless a callback has already finished.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 请求开始时将网络任务添加到队列
        synchronized (requestMap) {
            // Skipped when a callback already ran finishRequest, which sets finished under this
            // same lock, so a completed request is never added again.
            if (!finished.get()) {
                requestMap.put(riskFact.getRequestTime(),requestTag);
            }
        }
        // 返回请求标识
        return requestTag;
    }

    /**
     * Setting the flag and removing the entry under one lock keeps this step atomic with the
     * check-and-put in requestAntiCheat.
     */
    private static void finishRequest(String requestTime, AtomicBoolean finished) {
        synchronized (requestMap) {
            finished.set(true);
            requestMap.remove(requestTime);
        }
    }

    private static void cancelRequest(String requestTag){
        // Does nothing before the first request has created the client.
        if(httpClient != null) {
            httpClient.cancelRequest(requestTag);
        }
    }
}
