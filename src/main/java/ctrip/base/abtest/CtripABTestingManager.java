/*
 * Fetches the app's A/B test assignments over HTTPS, keeps them in memory and in shared
 * preferences, and answers lookups by experiment code. sendGetABTestModels parses the response
 * list and stores both the raw text and the list. It then copies selected variants into dedicated
 * preference files and broadcasts ABTEST_REQ_FINISH, whether the request failed or succeeded.
 * getABTestResultModelByExpCode reads the in-memory list first and falls back to the stored text.
 * It logs a trace event the first time each experiment code is found in the process. All callers
 * share the singleton and the static set of traced codes.
 */
package ctrip.base.abtest;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import ctrip.android.activity.task.TaskController;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.crash.CrashUtils;
import ctrip.base.init.AutoTestConfigManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CtripABTestingManager {

    /**
     * Singleton instance, created lazily by getInstance.
     */
    private static CtripABTestingManager __abTestingManager = null;
    public static final String CRASH_SWITCH_ABTEST = "CRASH_SWITCH_ABTEST";
    public static final String MYCTRIP_HOME_FRAGMENT = "MYCTRIP_HOME_FRAGMENT";

    /**
     * Uses double-checked locking, so the class lock is taken only while no instance exists, and a
     * race between threads still creates just one instance. isSended is reset at that moment.
     */
    public static CtripABTestingManager getInstance() {
        if (__abTestingManager == null) {
            synchronized (CtripABTestingManager.class) {
                if (__abTestingManager == null) {
                    __abTestingManager = new CtripABTestingManager();
                    isSended = false;
                }
            }
        }
        return __abTestingManager;
    }

    /**
     * Request timeout in milliseconds (30 000), applied by GetABTestRequest.
     */
    private static final int mTimeOut = 30 * 1000;
    /**
     * Experiment codes already traced in this process. The set is created lazily under the class
     * lock and is never cleared, so each code is logged once per process.
     */
    private static Set ubtCached = null;
    /**
     * Set true when a fetch starts and reset to false when the singleton is created.
     */
    private static boolean isSended = false;

    /**
     * Starts one fetch. On failure the finish message is broadcast at once. On success the parsing
     * is handed to TaskController, and that runnable broadcasts the finish message after its try
     * block, so listeners get it even if parsing or saving throws.
     */
    public void sendGetABTestModels() {
        isSended = true;
        GetABTestRequest request = new GetABTestRequest();
        SOAHTTPHelper.getInstance().sendRequest(request, GetABTestResponse.class, new SOAHTTPHelper.HttpCallback<GetABTestResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                sendABTestFinishMsg();
            }

            @Override
            public void onSuccess(final GetABTestResponse response) {
                TaskController.get().executeRunnableOnThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d("sendGetABTestModels + respStr = " + response.result);
                            // JSON booleans are lowercase, so capitalized True in the response is
                            // rewritten before parsing.
                            String replacedStr = StringUtil.replaceStr(response.result, "True", "true");
                            List<CtripABTestResultModel> rst = JSON.parseArray(replacedStr, CtripABTestResultModel.class);
                            // The raw text is stored only after it parses to a list, so a body
                            // that fails to parse keeps the stored copy.
                            if (rst != null) {
                                saveExpResultForApp(replacedStr);  //Save in preferences.
                            }
                            // The parsed list, or null, replaces the in-memory copy. A null here
                            // makes later lookups fall back to the stored text.
                            ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel, rst);

                            // These run after the cache update because they read through
                            // getABTestResultModelByExpCode, which reads that cache. They also
                            // trigger the first-time trace for each code they look up.
                            saveTestResultForHomeRecommend();
                            saveTestResultForIM();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendABTestFinishMsg();
                    }
                });
            }
        });
    }

    /**
     * Key names used in the preference file named by mHomeABResult, which
     * saveTestResultForHomeRecommend fills.
     */
    public String mHomeABResult = "HomeABResult";
    public String mHomeCustomService = "homeCustomService";
    public String mHomeDiscoveryABTest = "homeDiscoveryABTest";
    public String mHomeSaleHotelLayoutABTest = "homeSaleHotelLayoutABTest";
    public String mUploadHostABTest = "uploadHostABTest";
    public String mHomeLBSABTest = "homeLBSABTest";
    public String mHomeVoiceABTest = "homeVoiceABTest";
    public String mHomeAroundABTest = "homeAroundABTest";
    public String mHomeSubjectLayoutABTest = "homeSubjectLayoutABTest";
    public String mHomeEnhanceABTest = "homeEnhanceABTest";
    public String mHomeSaleLayoutOrderABTest = "homeSaleLayoutOrderABTest";

    /**
     * Preference key that holds the raw response text between launches.
     */
    public String STORAGEKEY = "cachedABTestExpModel";

    /**
     * Removes the old value before writing, so the key holds only the latest response text.
     */
    private void saveExpResultForApp(String content) {
        SharePrefrencesUtil.remove(STORAGEKEY);
        SharePrefrencesUtil.putString(STORAGEKEY, content);
    }

    /**
     * Checks memory first and returns a non-empty cached list directly. Otherwise it parses the
     * stored text, copies it into a new ArrayList and puts that back in the cache, so only the
     * first lookup after a restart pays for parsing. It returns null when both sources are empty,
     * when the text does not parse to a non-empty list, or when a JSONException is thrown.
     */
    private ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        ArrayList<CtripABTestResultModel> rstLists = (ArrayList<CtripABTestResultModel>) ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);
        if (rstLists != null && rstLists.size() > 0) {
            return rstLists;
        } else {
            String cachedStr = SharePrefrencesUtil.getString(STORAGEKEY, "");
            if (!StringUtil.emptyOrNull(cachedStr)) {
                try {
                    List<CtripABTestResultModel> list = JSON.parseArray(cachedStr, CtripABTestResultModel.class);
                    if (list != null && list.size() > 0) {
                        rstLists = new ArrayList<CtripABTestResultModel>();
                        rstLists.addAll(list);
                        ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel, rstLists);
                        return rstLists;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Finds the assignment for expCode; params are extra fields for the trace event and may be
     * null. In a test environment with auto-test config active, an auto-test result wins. It
     * yields a new model holding only expCode and expVersion, and skips the client-id check, the
     * cache and tracing. Otherwise the method returns null for an invalid client id, an empty
     * code, no cached list or no match.
     */
    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> params) {

        // AutoTest config for ABTest.
        if (CtripConfig.isTestEnv() && AutoTestConfigManager.isAutoTestConfig()) {
            String abResult = AutoTestConfigManager.getABTestResultForAutoTest(expCode);
            if (abResult != null) {
                CtripABTestResultModel rstModel = new CtripABTestResultModel();
                rstModel.expCode = expCode;
                rstModel.expVersion = abResult;
                return rstModel;
            }
        }
        CtripABTestResultModel rstModel = null;
        if (!isValidRequest()) {
            return rstModel;
        }
        if (StringUtil.emptyOrNull(expCode)) {
            return rstModel;
        }
        ArrayList<CtripABTestResultModel> rstLists = getCachedABTestExpArray();
        if (rstLists != null) {
            // Linear scan that uses the first model with an equal code, so a duplicate code later
            // in the list is ignored.
            for (CtripABTestResultModel model : rstLists) {
                if (model.expCode.equals(expCode)) {
                    rstModel = model;
                    break;
                }
            }
        } else {
            return rstModel;
        }
        if (rstModel == null) {
            return rstModel;
        }
        boolean firstTrace;
        // The check and add happen under the class lock, so if two threads look up the same code
        // at once, only one sees add return true and logs. For example, with two lookups of one
        // code in a process, the first add returns true and logs, and the second returns false and
        // skips logging.
        synchronized (CtripABTestingManager.class) {
            if (ubtCached == null) {
                ubtCached = new HashSet();
            }
            firstTrace = ubtCached.add(rstModel.expCode);
        }
        if (firstTrace) { // log exp code
            Map<String, Object> ubtData = new HashMap<String, Object>();
            // The entries are copied into a fresh map so the fixed fields added below never change
            // the caller's map. A key in params with the same name as one of those fields is
            // overwritten.
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    ubtData.put(entry.getKey(), entry.getValue());
                }
            }

            ubtData.put("ExpCode", rstModel.expCode);
            ubtData.put("ClientCode", BusinessController.getAttribute(CacheKeyEnum.client_id));
            ubtData.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
            ubtData.put("ClientVersion", BusinessCommonParameter.VERSION);
            ubtData.put("SourceID", BusinessCommonParameter.SOURCEID);
            ubtData.put("ExpResult", rstModel.expResult);
            ubtData.put("UserID",BusinessController.getAttribute(CacheKeyEnum.user_id));
            LogUtil.logTrace("o_abtest_expresult", ubtData);
        }
        return rstModel;
    }

    /**
     * A client id that is empty or equals the fixed all-zero string fails here, which makes every
     * lookup outside the auto-test branch return null.
     */
    private boolean isValidRequest() {
        boolean ret = true;
        String clientID = BusinessController.getAttribute(CacheKeyEnum.client_id);
        if (StringUtil.emptyOrNull(clientID)
                || clientID.equals("00000000000000000000")) {
            ret = false;
        }
        return ret;
    }

    /**
     * Copies the variants of several experiment codes into IM-related preference files with
     * commit. A key is written only when its code is found, so a missing code leaves any earlier
     * stored value in place. The IMExpTestResult file receives four of the keys.
     */
    private void saveTestResultForIM() {
        CtripABTestResultModel resModel = getABTestResultModelByExpCode("161205_ind_im7", null);
        if (resModel != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMTcpExp", resModel.expVersion).commit();
        }
        CtripABTestResultModel resModelHttp = getABTestResultModelByExpCode("170104_ind_im7bu", null);
        if (resModelHttp != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMHttpExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMTcpHttpExp", resModelHttp.expVersion).commit();
        }
        CtripABTestResultModel resModelHttpSync = getABTestResultModelByExpCode("170110_ind_im71", null);
        if (resModelHttpSync != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMHttpSyncExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMHttpSyncExp", resModelHttpSync.expVersion).commit();
        }
        CtripABTestResultModel resModelSyncConversations = getABTestResultModelByExpCode("170316_ind_imc72", null);
        if (resModelSyncConversations != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMSyncConverExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMSyncConverExp", resModelSyncConversations.expVersion).commit();
        }
        CtripABTestResultModel resModelVoIPEntrance = getABTestResultModelByExpCode("170329_IMC_voip", null);
        if (resModelVoIPEntrance != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("VoIPEntranceExp", resModelVoIPEntrance.expVersion).commit();
        }
        CtripABTestResultModel resModelIMHttpHeadVersion = getABTestResultModelByExpCode("170406_ind_im73", null);
        if (resModelIMHttpHeadVersion != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMHttpHeadVersionExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMHttpHeadVersion", resModelIMHttpHeadVersion.expVersion).commit();
        }

        CtripABTestResultModel resModelIMVoIPT = getABTestResultModelByExpCode("170420_oth_voipt", null);
        if (resModelIMVoIPT != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMVoIPTExp", resModelIMVoIPT.expVersion).commit();

            // attrs is optional. When it is present, its serverList string is stored, and
            // optString gives an empty string if that key is absent.
            if (resModelIMVoIPT.attrs != null) {
                String data = resModelIMVoIPT.attrs.optString("serverList", "");
                pref.edit().putString("IMVoIPTExpData", data).commit();
            }
        }

    }

    /**
     * For each experiment, stores the found variant under its key in the HomeABResult file with
     * apply, or a fixed default when the lookup returns null, so every key has a value after this
     * runs. ABparams is one map reused throughout. Each block overwrites UBTType before its
     * lookup, so the trace event carries that block's category.
     */
    private void saveTestResultForHomeRecommend() {
        SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                .getSharedPreferences(mHomeABResult, Context.MODE_PRIVATE);
        Map<String, Object> ABparams = new HashMap<String, Object>();
        // Customer service abtest
        ABparams.put("UBTType", "Home");
        CtripABTestResultModel resModel = getABTestResultModelByExpCode("160108_Cus_kfzx", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeCustomService, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeCustomService, "C").apply();// if local ABTest does not work,we use C version
        }

        ABparams.put("UBTType", "Home");
        // Discovery layout
        resModel = getABTestResultModelByExpCode("160426_ind_find2", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeDiscoveryABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeDiscoveryABTest, "C").apply();// if local ABTest does not work,we use C version
        }

        ABparams.put("UBTType", "Home");
        // Home增强版本
        resModel = getABTestResultModelByExpCode("170307_ind_inlbs", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeEnhanceABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeEnhanceABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        // Crash Switch:
        ABparams.put("UBTType", "Crash");
        resModel = getABTestResultModelByExpCode("160509_oth_crash", ABparams);
        if (resModel != null) {
            pref.edit().putString(CRASH_SWITCH_ABTEST, resModel.expVersion).apply();
        } else {
            pref.edit().putString(CRASH_SWITCH_ABTEST, "A").apply();// if local ABTest does not work,we use A version
        }
        // The crash heartbeat is sent only when this experiment's found variant is B. A missing
        // model stores A and sends nothing.
        if (resModel != null && resModel.expVersion.equals("B")) {
            // send crash heartbeat
            CrashUtils.heartBeat();
        }

        // MyCtrip Home eStyle Switch:
        ABparams.put("UBTType", "MyCtripHome");
        resModel = getABTestResultModelByExpCode("160816_myh_mhome", ABparams);
        if (resModel != null) {
            pref.edit().putString(MYCTRIP_HOME_FRAGMENT, resModel.expVersion).apply();
        } else {
            pref.edit().putString(MYCTRIP_HOME_FRAGMENT, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // Home二屏
        resModel = getABTestResultModelByExpCode("170213_ind_2ndhm", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSaleHotelLayoutABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeSaleHotelLayoutABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Upload");
        // 用户轨迹Host转移
        resModel = getABTestResultModelByExpCode("161011_oth_neple", ABparams);
        if (resModel != null) {
            pref.edit().putString(mUploadHostABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mUploadHostABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // Home增强版
        resModel = getABTestResultModelByExpCode("161101_ind_scan2", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeLBSABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeLBSABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // 灵犀
        resModel = getABTestResultModelByExpCode("161028_ind_voice", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeVoiceABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeVoiceABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // home附近版
        resModel = getABTestResultModelByExpCode("161110_ind_near", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeAroundABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeAroundABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // 发现页通用化
        resModel = getABTestResultModelByExpCode("170109_ind_creat", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSubjectLayoutABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeSubjectLayoutABTest, "A").apply();// if local ABTest does not work,we use A version
        }

        ABparams.put("UBTType", "Home");
        // Home屏二下单率
        resModel = getABTestResultModelByExpCode("170417_oth_2ndod", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSaleLayoutOrderABTest, resModel.expVersion).apply();
        } else {
            pref.edit().putString(mHomeSaleLayoutOrderABTest, "A").apply();// if local ABTest does not work,we use A version
        }

    }

    /**
     * Broadcasts ABTEST_REQ_FINISH through the application. Nothing is sent when
     * BusinessController returns no application.
     */
    private void sendABTestFinishMsg() {
        Intent intent = new Intent("ABTEST_REQ_FINISH");
        Application application = BusinessController.getApplication();
        if (application != null) {
            application.sendBroadcast(intent);
        }
    }

    /**
     * Request for the full assignment list, sent over HTTPS with a 30 000 ms timeout and an empty
     * expCodes. clientID is read from the inherited head's cid entry; if that read throws, the
     * error is logged and clientID stays null.
     */
    public static class GetABTestRequest extends BaseHTTPRequest {
        public String expCodes = null;
        public String clientID = null;

        public GetABTestRequest() {
            super();
            setHttps(true);
            setTimeout(mTimeOut);
            expCodes = "";
            try {
                clientID = head.getString("cid");
            } catch (Exception e) {
                LogUtil.e("error when get clientId", e);
            }
            LogUtil.e("current clientId:" + clientID);
        }

        @Override
        public String getPath() {
            return "10290/abtest.json";
        }
    }

    /**
     * One assignment as parsed from the response. expVersion is the variant that is stored and
     * compared elsewhere, expResult goes into the trace event, and attrs carries optional extra
     * data. The string fields start as empty strings.
     */
    public static class CtripABTestResultModel {
        public String expCode = "";
        public String beginTime = "";
        public String endTime = "";
        public String expVersion = "";
        public String expDefaultVersion = "";
        public boolean state = false;
        public JSONObject attrs = null;
        public String expResult = "";
    }

    /**
     * Response whose result holds the raw JSON array text of assignments, which
     * sendGetABTestModels parses.
     */
    public static class GetABTestResponse extends BaseHTTPResponse {
        public String result;
    }
}
