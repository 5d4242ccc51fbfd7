/*
 * Fetches A/B experiment assignments over HTTPS, keeps them in memory and in preferences, and
 * answers lookups by experiment code. sendGetABTestModels sends a GetABTestRequest; on success a
 * worker thread stores the raw JSON, parses it into CtripABTestResultModel objects and caches the
 * list in ApplicationCache, then copies chosen experiment versions into separate SharedPreferences
 * files. Success and failure both end with the ABTEST_REQ_FINISH broadcast.
 * getABTestResultModelByExpCode reads the cached list, rebuilding it from the stored JSON when the
 * cache is empty, and sends a trace event the first time each code is returned. The singleton and
 * the set of traced codes are static and shared by all callers.
 */
package ctrip.sender.commonality.httpsender.system;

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
     * Key under which saveTestResultForHomeRecommend stores the crash experiment's version, inside
     * the preference file named by mHomeABResult.
     */
    public final static String CRASH_SWITCH_ABTEST = "CRASH_SWITCH_ABTEST";
    public final static String MYCTRIP_HOME_FRAGMENT = "MYCTRIP_HOME_FRAGMENT";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CtripABTestingManager __abTestingManager = null;
    /**
     * Experiment codes already traced in this process; created lazily and changed only under the
     * class lock, and never cleared, so each code is traced at most once per process.
     */
    private static Set ubtCached = null;
    /**
     * Set to true when a fetch starts and back to false only when the singleton is first created.
     */
    private static boolean isSended = false;
    /**
     * Passed to setTimeout of each GetABTestRequest.
     */
    private final static int mTimeOut = 30000;

    /**
     * Name of the SharedPreferences file written by saveTestResultForHomeRecommend; the fields
     * that follow are keys inside that file.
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
     * SharePrefrencesUtil key holding the last successful response body, which
     * getCachedABTestExpArray parses when the in-memory cache is empty.
     */
    public String STORAGEKEY = "cachedABTestExpModel";

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from both creating one.
     */
    public static CtripABTestingManager getInstance() {
        if (null == __abTestingManager) {
            synchronized (CtripABTestingManager.class) {
                if (null == __abTestingManager) {
                    __abTestingManager = new CtripABTestingManager();
                    isSended = false;
                }
            }
        }
        return __abTestingManager;
    }

    /**
     * Each call sends a new request; nothing here stops a second fetch while one is still running.
     */
    public void sendGetABTestModels() {
        isSended = true;
        GetABTestRequest request = new GetABTestRequest();
        SOAHTTPHelper.getInstance().sendRequest(request, GetABTestResponse.class, new SOAHTTPHelper.HttpCallback<GetABTestResponse>() {
            @Override
            public void onSuccess(final GetABTestResponse response) {
                // Parsing and preference writes run on a TaskController thread, not on the thread
                // that delivered the HTTP callback.
                TaskController.get().executeRunnableOnThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d("sendGetABTestModels + respStr = " + response.result);

                            // Replaces the capitalised True the body may contain with the JSON
                            // literal true, so both the stored copy and the parsed models read
                            // booleans such as state correctly.
                            String replacedStr = StringUtil.replaceStr(response.result, "True", "true");
                            // Stored before parsing, so the new body replaces the old one even if
                            // parseArray then throws.
                            saveExpResultForApp(replacedStr);

                            List<CtripABTestResultModel> rstLists = JSON.parseArray(replacedStr, CtripABTestResultModel.class);
                            // The list must be cached before the two saveTestResult calls, because
                            // they read results through getABTestResultModelByExpCode, which reads
                            // this cache.
                            ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel, rstLists);
                            // These lookups are the first for their codes in most runs, so they
                            // also produce the trace events for those experiments.
                            saveTestResultForHomeRecommend();
                            saveTestResultForIM();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sendABTestFinishMsg();
                    }
                });
            }

            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                // Failure also broadcasts, so listeners are not left waiting; results cached by an
                // earlier run stay in place.
                sendABTestFinishMsg();
            }
        });
    }

    private void saveExpResultForApp(String content) {
        SharePrefrencesUtil.remove(STORAGEKEY);
        SharePrefrencesUtil.putString(STORAGEKEY, content);
    }

    /**
     * Returns the in-memory list, or rebuilds it from the stored JSON and caches it; returns null
     * when neither holds any entry, including when the stored JSON is invalid or parses to an
     * empty array.
     */
    private ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        ArrayList<CtripABTestResultModel> rstLists = (ArrayList<CtripABTestResultModel>) ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);

        if (rstLists == null || rstLists.size() <= 0) {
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
            rstLists = null;
        }
        return rstLists;
    }

    /**
     * In the test environment with auto-test config on, an override version is returned first,
     * which skips the client ID check, the cache and tracing. Otherwise null is returned for an
     * invalid client ID, an empty code, an empty cache or no match; with duplicate codes the first
     * model in the list wins.
     */
    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> params) {

        if (CtripConfig.isTestEnv() && AutoTestConfigManager.isAutoTestConfig()) {
            String abResult = AutoTestConfigManager.getABTestResultForAutoTest(expCode);
            if (abResult != null) {
                // The override model carries only expCode and expVersion; the other fields keep
                // their defaults.
                CtripABTestResultModel rstModel = new CtripABTestResultModel();
                rstModel.expCode = expCode;
                rstModel.expVersion = abResult;
                return rstModel;
            }
        }

        CtripABTestResultModel rstModel = null;

        if (isValidRequest() == false || StringUtil.emptyOrNull(expCode))
            return rstModel;

        ArrayList<CtripABTestResultModel> rstLists = getCachedABTestExpArray();

        if (rstLists == null)
            return rstModel;

        for (CtripABTestResultModel model : rstLists) {
            if (model.expCode.equals(expCode)) {
                rstModel = model;
                break;
            }
        }

        if (rstModel == null)
            return rstModel;

        // Set.add returns true only for a code not yet present, and doing it under the class lock
        // means two threads asking for the same code cannot both trace it.
        boolean firstLookup;
        synchronized (CtripABTestingManager.class) {
            if (ubtCached == null) {
                ubtCached = new HashSet();
            }
            firstLookup = ubtCached.add(rstModel.expCode);
        }

        // ubt log
        if (firstLookup) {

            // Caller params are copied into a new map, so the caller's map is not changed; the
            // fixed keys are written afterwards and replace any caller entry with the same name,
            // e.g. params {UBTType=Home} give UBTType plus ExpCode, ClientCode and the other
            // fields.
            Map<String, Object> ubtData = new HashMap<>();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet())
                    ubtData.put(entry.getKey(), entry.getValue());
            }

            ubtData.put("ExpCode", rstModel.expCode);
            ubtData.put("ClientCode", BusinessController.getAttribute(CacheKeyEnum.client_id));
            ubtData.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
            ubtData.put("ClientVersion", BusinessCommonParameter.VERSION);
            ubtData.put("SourceID", BusinessCommonParameter.SOURCEID);
            ubtData.put("ExpResult", rstModel.expResult);
            ubtData.put("UserID", BusinessController.getAttribute(CacheKeyEnum.user_id));

            LogUtil.logTrace("o_abtest_expresult", ubtData);
        }

        return rstModel;
    }

    /**
     * The server returns the experiment list as a JSON array held in the single string field
     * result.
     */
    public static class GetABTestResponse extends BaseHTTPResponse {
        public String result;
    }

    public static class GetABTestRequest extends BaseHTTPRequest {
        public String expCodes = null;
        public String clientID = null;

        /**
         * expCodes is sent as an empty string; clientID is read from the "cid" entry of the
         * request head, and if that throws the error is logged and clientID stays null.
         */
        public GetABTestRequest() {
            setHttps(true);
            setTimeout(mTimeOut);
            expCodes = "";

            try {
                clientID = this.head.getString("cid");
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
     * Filled by fastjson from the response items; callers store expVersion, and expResult goes
     * into the trace event.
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
     * A client ID counts as valid unless it is empty or equals the zero-filled literal below; with
     * no valid ID every lookup except the auto-test override returns null.
     */
    private boolean isValidRequest() {
        boolean ret = true;
        String clientID = BusinessController.getAttribute(CacheKeyEnum.client_id);
        if (StringUtil.emptyOrNull(clientID) || clientID.equals("00000000000000000000")) {
            ret = false;
        }
        return ret;
    }

    /**
     * For each IM experiment found, its expVersion is written with commit into a named preference
     * file; when one is missing nothing is written, so a value saved earlier stays. Several
     * experiments share the IMExpTestResult file under different keys.
     */
    private void saveTestResultForIM() {
        CtripABTestResultModel resModel = getABTestResultModelByExpCode("161205_ind_im7", null);
        if (resModel != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMTcpExp", resModel.expVersion).commit();
        }

        CtripABTestResultModel resModelHttp = getABTestResultModelByExpCode("170104_ind_im7bu", null);
        if (resModelHttp != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMHttpExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMTcpHttpExp", resModelHttp.expVersion).commit();
        }

        CtripABTestResultModel resModelHttpSync = getABTestResultModelByExpCode("170110_ind_im71", null);
        if (resModelHttpSync != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMHttpSyncExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMHttpSyncExp", resModelHttpSync.expVersion).commit();
        }

        CtripABTestResultModel resModelSyncConversations = getABTestResultModelByExpCode("170316_ind_imc72", null);
        if (resModelSyncConversations != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMSyncConverExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMSyncConverExp", resModelSyncConversations.expVersion).commit();
        }

        CtripABTestResultModel resModelVoIPEntrance = getABTestResultModelByExpCode("170329_IMC_voip", null);
        if (resModelVoIPEntrance != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("VoIPEntranceExp", resModelVoIPEntrance.expVersion).commit();
        }
        CtripABTestResultModel resModelIMHttpHeadVersion = getABTestResultModelByExpCode("170406_ind_im73", null);
        if (resModelIMHttpHeadVersion != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMHttpHeadVersionExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMHttpHeadVersion", resModelIMHttpHeadVersion.expVersion).commit();
        }
        CtripABTestResultModel resModelIMVoIPT = getABTestResultModelByExpCode("170420_oth_voipt", null);
        if (resModelIMVoIPT != null) {
            SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
            pref.edit().putString("IMVoIPTExp", resModelIMVoIPT.expVersion).commit();
            // Besides the version, this experiment stores the serverList attribute as a string, or
            // an empty string when attrs has no such entry.
            if (resModelIMVoIPT.attrs != null) {
                String data = resModelIMVoIPT.attrs.optString("serverList", "");
                pref.edit().putString("IMVoIPTExpData", data).commit();
            }
        }
    }

    /**
     * Unlike the IM method, every missing experiment gets a default written with apply: "C" for
     * the first two keys and "A" for the rest. One params map is reused and its UBTType entry is
     * overwritten before each lookup, so each trace event carries the value set just before its
     * call.
     */
    private void saveTestResultForHomeRecommend() {
        SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences(mHomeABResult, Context.MODE_PRIVATE);
        Map<String, Object> ABparams = new HashMap<>();
        ABparams.put("UBTType", "Home");

        CtripABTestResultModel resModel = getABTestResultModelByExpCode("160108_Cus_kfzx", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeCustomService, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeCustomService, "C").apply();

        // Same value as before; the put is repeated before each lookup in turn.
        ABparams.put("UBTType", "Home");

        resModel = getABTestResultModelByExpCode("160426_ind_find2", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeDiscoveryABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeDiscoveryABTest, "C").apply();

        ABparams.put("UBTType", "Home");

        resModel = getABTestResultModelByExpCode("170307_ind_inlbs", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeEnhanceABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeEnhanceABTest, "A").apply();

        ABparams.put("UBTType", "Crash");
        resModel = getABTestResultModelByExpCode("160509_oth_crash", ABparams);
        if (resModel != null) {
            pref.edit().putString(CRASH_SWITCH_ABTEST, resModel.expVersion).apply();
        } else
            pref.edit().putString(CRASH_SWITCH_ABTEST, "A").apply();

        // resModel still holds the crash experiment's result here, so the heartbeat starts only
        // when that experiment is present with version "B".
        if (null != resModel && resModel.expVersion.equals("B"))
            CrashUtils.heartBeat();

        ABparams.put("UBTType", "MyCtripHome");
        resModel = getABTestResultModelByExpCode("160816_myh_mhome", ABparams);
        if (resModel != null) {
            pref.edit().putString(MYCTRIP_HOME_FRAGMENT, resModel.expVersion).apply();
        } else
            pref.edit().putString(MYCTRIP_HOME_FRAGMENT, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("170213_ind_2ndhm", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSaleHotelLayoutABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeSaleHotelLayoutABTest, "A").apply();

        ABparams.put("UBTType", "Upload");
        resModel = getABTestResultModelByExpCode("161011_oth_neple", ABparams);
        if (resModel != null) {
            pref.edit().putString(mUploadHostABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mUploadHostABTest, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("161101_ind_scan2", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeLBSABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeLBSABTest, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("161028_ind_voice", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeVoiceABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeVoiceABTest, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("161110_ind_near", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeAroundABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeAroundABTest, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("170109_ind_creat", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSubjectLayoutABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeSubjectLayoutABTest, "A").apply();

        ABparams.put("UBTType", "Home");
        resModel = getABTestResultModelByExpCode("170417_oth_2ndod", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeSaleLayoutOrderABTest, resModel.expVersion).apply();
        } else
            pref.edit().putString(mHomeSaleLayoutOrderABTest, "A").apply();

    }

    /**
     * Broadcast to the application's receivers; nothing is sent when BusinessController has no
     * application.
     */
    private void sendABTestFinishMsg() {
        Intent intent = new Intent("ABTEST_REQ_FINISH");
        Application application = BusinessController.getApplication();
        if (application != null)
            application.sendBroadcast(intent);
    }
}
