/*
 * Loads an automation-test configuration from the extend_params.txt asset, in the test environment
 * only, and exposes its switches: A/B overrides, a test server IP and port, skipping the user
 * guide, debug functions and a cache wipe. readAutoTestConfig must run first, because every query
 * checks for both the test environment and a loaded config. In production or before loading, the
 * queries return false or null. When clearCache is enabled, loading also schedules a background
 * wipe of databases, cache folders and web view data, and then sets the login cookie again.
 */
package ctrip.base.init;

import android.os.Environment;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.task.TaskController;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.foundation.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTestConfigManager {

    /**自动化测试参数*/
    private static JSONObject autoTestConfigObject = null;

    /**Override ABTesting*/
    private static HashMap<String, String> abTestMap = null;

    /**
     * True only after readAutoTestConfig has parsed the asset in the test environment.
     */
    public static boolean isAutoTestConfig(){
        return CtripConfig.isTestEnv()&&autoTestConfigObject != null;
    }

    public static void readAutoTestConfig(){
        boolean testEnv = CtripConfig.isTestEnv();

        try {
            if (testEnv) {
                InputStream inputStream = CtripBaseApplication.getInstance().getAssets().open("extend_params.txt");

                // Reads the whole asset in 1024-byte chunks, then decodes it with the platform
                // default charset.
                byte[] byteArray = new byte[1024];
                ByteArrayOutputStream bao = new ByteArrayOutputStream();

                int readLength;
                while ((readLength = inputStream.read(byteArray)) != -1) {
                    bao.write(byteArray, 0, readLength);
                }

                inputStream.close();
                bao.close();

                String content = new String(bao.toByteArray());
                // Malformed JSON throws and is swallowed below, so the config is not set and every
                // switch stays off.
                autoTestConfigObject = new JSONObject(content);

                // get ABTest data
                JSONArray dataArrayAB = autoTestConfigObject.optJSONArray("abTest");
                if (dataArrayAB != null) {
                    abTestMap = new HashMap<String, String>();
                    for (int i = 0; i < dataArrayAB.length(); i++) {
                        JSONObject abJsonItem = dataArrayAB.getJSONObject(i);
                        abTestMap.put(abJsonItem.getString("key"), abJsonItem.getString("value"));
                    }
                }

                JSONObject dataArrayIp = autoTestConfigObject.optJSONObject("ipConfig");
                if (dataArrayIp != null) {
                    // A missing ip or port keeps the current CtripConfig value.
                    CtripConfig.SERVER_IP_TEST = dataArrayIp.optString("ip",CtripConfig.SERVER_IP_TEST);
                    CtripConfig.PORT_TEST = dataArrayIp.optInt("port",CtripConfig.PORT_TEST);
                }

                // ClearCache
                if (isClearCache()) {
                    /**在后台线程池里执行*/
                    TaskController.get().executeRunnableOnThread(new Runnable() {
                        @Override
                        public void run() {

                            // Resets OPTION_IS_FIRST_SHOWBOARD_ATTEND to T and
                            // lastUserActionListSendTime to 0 before storage is cleared.
                            UserSettingUtil.setUserSetting(UserSettingUtil.OPTION_IS_FIRST_SHOWBOARD_ATTEND, "T");
                            SessionCache.getInstance().put(SessionCache.SessionCacheEnum.lastUserActionListSendTime, 0);

                            DatabaseManager.doDatabaseCacheClean(CtripBaseApplication.getInstance());

                            String cachePath = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/cache";
                            FileUtil.delFile(cachePath);

                            cleanHybirdCache();

                            // Path of the app's private database directory, obtained through
                            // getDir and then deleted.
                            String cachePath2 = CtripBaseApplication.getInstance().getDir("database", 0).getPath();
                            FileUtil.delFile(cachePath2);

                            // After the wipe, the login cookie is set again from the in-memory
                            // user model, for both member and non-member logins.
                            if (CtripLoginManager.isMemberLogin() || CtripLoginManager.isNonMemberLogin()) {
                                CtripLoginManager.setLoginSuccessCookie(
                                        CtripLoginManager.getUserModel().authentication, CtripLoginManager.isNonMemberLogin());
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            // 读取配置失败时忽略
        }
    }

    /**
     * Scans the app data root, the cache directory's parent; it deletes app_webview outright and
     * each app_wbDownload directory except the last one listed.
     */
    private static void cleanHybirdCache(){
        File appRootFile = CtripBaseApplication.getInstance().getCacheDir().getParentFile();
        ArrayList<File> hybirdLists = new ArrayList<File>();
        File[] subFile = appRootFile.listFiles();
        if(subFile != null) {
            for(int iFileLength = 0; iFileLength < subFile.length; iFileLength++)
            {
                if(subFile[iFileLength].isDirectory()){
                    String filename = subFile[iFileLength].getName();
                    if(filename.contains("app_wbDownload")){
                        hybirdLists.add(subFile[iFileLength]);
                    }
                    if(filename.equals("app_webview")){
                        FileUtil.delFile(subFile[iFileLength].getPath());
                    }
                }
            }
            // The last match in listing order survives; e.g. with three matches, the first two are
            // deleted and the third is kept.
            if(hybirdLists.size()>1){
                hybirdLists.remove(hybirdLists.size()-1);
            }
            for(int i=0;i<hybirdLists.size();i++){
                FileUtil.delDir(hybirdLists.get(i).getPath());
            }
        }
    }

    /**
     * for auto test
     */
    public static String getABTestResultForAutoTest(String expCode){
        // Returns null for an unknown code as well as outside a loaded test config.
        if(CtripConfig.isTestEnv()&&autoTestConfigObject != null && abTestMap != null){
            return abTestMap.get(expCode);
        }
        return null;
    }

    /**
     * 跳过引导页面,进入欢迎页面
     */
    public static boolean needJumpUserGuidPage(){
        boolean result = false;
        if(CtripConfig.isTestEnv()&&autoTestConfigObject != null){
            JSONObject dataArrayIp = autoTestConfigObject.optJSONObject("userGuid");
            if (dataArrayIp != null) {
                // enable must be a positive integer; a missing value or 0 gives false.
                int enable = dataArrayIp.optInt("enable",0);
                result = (enable>0);
            }
        }
        return result;
    }

    /**
     * 开启Debug功能
     */
    public static boolean isShowDebugFunc(){
        boolean result = false;
        if(CtripConfig.isTestEnv()&&autoTestConfigObject != null){
            JSONObject dataArrayIp = autoTestConfigObject.optJSONObject("debugFunc");
            if (dataArrayIp != null) {
                // Same rule as the user-guide switch: only a positive enable value turns debug
                // functions on.
                int enable = dataArrayIp.optInt("enable",0);
                result = (enable>0);
            }
        }
        return result;
    }

    public static boolean isClearCache(){
        boolean result = false;
        if(CtripConfig.isTestEnv()&&autoTestConfigObject != null){
            JSONObject dataArrayIp = autoTestConfigObject.optJSONObject("clearCache");
            if (dataArrayIp != null) {
                // Only a positive enable value requests the cache wipe that readAutoTestConfig
                // schedules.
                int enable = dataArrayIp.optInt("enable",0);
                result = (enable>0);
            }
        }
        return result;
    }



}
