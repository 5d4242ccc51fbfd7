/*
 * Looks up SIP credentials for the signed-in user and SIP ids for other users, and turns them into
 * account models for the SIP stack. getMyVoipAccount first checks three static fields, refills
 * them from a preferences entry keyed by the VoIP key if any is empty, and asks the server only
 * when the cached owner differs from the current key. A network answer writes both the memory
 * fields and the preferences entry, and resetCachedSipInfo clears both. getUserVoIPAccount keeps a
 * per-user map of SIP ids. parseVoipAccount uses a preference flag to choose between a P2P server
 * taken from config and fixed host settings.
 */
package ctrip.android.call.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.call.manager.network.GetMySipEx;
import ctrip.android.call.manager.network.GetUserSip;
import ctrip.android.call.voip.CtripVoIPAccountModel;
import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.JsonUtils;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.core.util.permission.SharedPreferenceUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Random;

public class CtripCallAccountManager {

    /**
     * Created on first call to instance(); every other member is static and does not use it.
     */
    private static CtripCallAccountManager instance;
    /**
     * cacheUID records which VoIP key the cached id and password belong to, so a different
     * signed-in user never receives another user's credentials from memory.
     */
    private static String cacheUID;
    private static String cacheSipId;
    private static String cacheSipPass;
    /**
     * Target user id to SIP id. getUserVoIPAccount adds an entry when the server marks the id
     * valid and removes it when the server marks it invalid; nothing else clears it.
     */
    private static ArrayMap<String, String> cachedUserSipMap = new ArrayMap<>();

    public static CtripCallAccountManager instance() {
        if (instance == null) {
            instance = new CtripCallAccountManager();
        }
        return instance;
    }

    public interface OnVoIPAccountResult {
        /**
         * requestID echoes the caller's id and is empty for the user's own account. password is
         * filled only for the own account. isVoIP is always true from getMyVoipAccount and comes
         * from the server's isValid in getUserVoIPAccount.
         */
        void onResult(String requestID, boolean isSuccess, String voipID, String password, boolean isVoIP);
    }

    public static void getMyVoipAccount(final OnVoIPAccountResult resultListener) {
        final String userId = GetMySipEx.getVoipKey();

        // Preferences are read only when a memory field is empty. The stored form is
        // "uid;sipId;password", so "u1;s1;p1" fills all three fields. A value with fewer parts
        // throws inside the try, which can leave the earlier fields already assigned.
        if (StringUtil.isEmpty(cacheUID)
                || StringUtil.isEmpty(cacheSipId)
                || StringUtil.isEmpty(cacheSipPass)) {
            String mysipInfo = (String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "mysipinfo_" + userId, "");
            if (!StringUtil.isEmpty(mysipInfo)) {//从sp读取
                try {
                    String[] sipinfos = mysipInfo.split(";");
                    cacheUID = sipinfos[0];
                    cacheSipId = sipinfos[1];
                    cacheSipPass = sipinfos[2];
                    VoIPLogWriter.d("read sipinfo from sp cache");
                } catch (Exception e) {
                    LogUtil.e("error when parse sp voip sip info", e);
                }
            }
        }

        // Memory is a hit only when the cached owner equals the current key and both credentials
        // are non-empty. The result is posted to the UI thread, and the listener is not
        // null-checked on this path.
        if (StringUtil.equals(userId, cacheUID)
                && !StringUtils.isEmpty(cacheSipId)
                && !StringUtils.isEmpty(cacheSipPass)) {
            VoIPLogWriter.d("read sipinfo from mem");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult("", true, cacheSipId, cacheSipPass, true);
                }

            });
        } else {
            SOAHTTPHelper.getInstance().sendRequest(new GetMySipEx.VoipSipIDRequest(
                    userId), GetMySipEx.VoipSipIDResponse.class, new SOAHTTPHelper.HttpCallback<GetMySipEx.VoipSipIDResponse>() {
                @Override
                public void onFailed(BaseHTTPRequest requst, Exception e) {
                    handleError("sip_id_fail");
                }

                @Override
                public void onSuccess(GetMySipEx.VoipSipIDResponse baseVoipResponse) {
                    // Success requires a non-empty SipId only; the password is passed on as
                    // received.
                    if (baseVoipResponse != null && !TextUtils.isEmpty(baseVoipResponse.SipId)) {
                        invokeInitCallback(true, baseVoipResponse.SipId, baseVoipResponse.Password);
                    } else {
                        handleError("sip_id_empty");
                    }
                }

                private void handleError(String errorMsg) {
                    if(resultListener != null){
                        resultListener.onResult("", false, "", "", true);
                    }
                    CtripCallLogManager.d("get voip info fail");
                }

                private void invokeInitCallback(boolean success, String voipID,
                                                String password) {
                    VoIPLogWriter.d("read sipinfo from net");

                    // The caches are written only inside this listener check, so a null listener
                    // leaves memory and preferences unchanged.
                    if (resultListener != null) {
                        cacheUID = userId;
                        cacheSipId = voipID;
                        cacheSipPass = password;
                        // This format must match the split(";") read above. A ';' inside any part
                        // would shift the fields when the value is read back.
                        SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "mysipinfo_" + userId, userId + ";" + voipID + ";" + password);

                        resultListener.onResult("", success, voipID, password, true);
                    }

                }
            });
        }
        
    }

    /**
     * Clears only the entry for the current VoIP key and the memory fields, so the next
     * getMyVoipAccount goes to the network.
     */
    public static void resetCachedSipInfo(){
        VoIPLogWriter.d("clear sp sipinfo cache");
        SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "mysipinfo_" + GetMySipEx.getVoipKey(), "");
        cacheUID = "";
        cacheSipPass = "";
        cacheSipId = "";
    }

    /**
     * On a cache hit the listener is called at once on the caller's thread and then dropped. The
     * request is still sent, so the map is refreshed, but no second callback follows.
     */
    public static void getUserVoIPAccount(final String requestID, final String userId, final OnVoIPAccountResult resultListenerTmp) {
        OnVoIPAccountResult resultListener = resultListenerTmp;
        String cachedSipId = cachedUserSipMap.get(userId);
        if (!StringUtil.isEmpty(cachedSipId)) {
            VoIPLogWriter.d("user cached sipid:" + cachedSipId);
            resultListener.onResult(requestID, true, cachedSipId, "", true);
            resultListener = null;
        }

        final OnVoIPAccountResult finalResultListener = resultListener;
        SOAHTTPHelper.HttpCallback<GetUserSip.GetUserSipResponse> httpCallback = new SOAHTTPHelper.HttpCallback<GetUserSip.GetUserSipResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                invokeInitCallback(false, "", false);
            }

            @Override
            public void onSuccess(GetUserSip.GetUserSipResponse getUserSipResponse) {

                // A resultCode other than 1, or an empty sipID, is reported as a failure, but the
                // server's isValid is still passed through.
                if (getUserSipResponse.resultCode != 1 || StringUtils.isEmpty(getUserSipResponse.sipID)) {
                    invokeInitCallback(false, "", getUserSipResponse.isValid);
                } else {
                    // Both branches report success with the returned id. An invalid id is only
                    // removed from the cache and reported with isVoIP false, so the next call goes
                    // back to the server.
                    if (getUserSipResponse.isValid) {
                        cachedUserSipMap.put(userId, getUserSipResponse.sipID);
                        invokeInitCallback(true, getUserSipResponse.sipID, getUserSipResponse.isValid);
                    } else {
                        cachedUserSipMap.remove(userId);
                        invokeInitCallback(true, getUserSipResponse.sipID, getUserSipResponse.isValid);
                    }
                }
            }

            private void invokeInitCallback(boolean success, String voipID,
                                            boolean isVoIP) {
                // This is null when the answer already came from the cache.
                if (finalResultListener != null) {
                    VoIPLogWriter.d("invoke sipid callback :" + voipID);
                    finalResultListener.onResult(requestID, success, voipID, "", isVoIP);
                }
            }
        };

        getUserVoIPAccountInner(userId, httpCallback);
    }

    private static void getUserVoIPAccountInner(final String userId,
                                                SOAHTTPHelper.HttpCallback<GetUserSip.GetUserSipResponse> httpCallback) {
        // The request carries both the signed-in user's id and the target user's id.
        SOAHTTPHelper.getInstance().sendRequest(new GetUserSip.GetUserSipRequest(CtripLoginManager.getUserModel().userID, userId),
                GetUserSip.GetUserSipResponse.class, httpCallback);
    }

    /**
     * The same-server flag defaults to false, which selects the fixed-host branch. The same-server
     * branch reuses parseP2PAccount and sets voipNumber by environment; the other branch always
     * uses the production number.
     */
    public static CtripVoIPAccountModel parseVoipAccount(String sipId, String pwd) {
        CtripVoIPAccountModel voipAccount;
        if (isVOIPSameServer()) {
            VoIPLogWriter.d("voip is not sepatate!");
            voipAccount = parseP2PAccount(sipId,pwd);
            if (ConfigSettingUtil.getEnvironment() == ConfigSettingUtil.EnvType.PRO) {
                voipAccount.voipNumber = "739701";
            } else {
                voipAccount.voipNumber = "280020";
            }
        } else {
            VoIPLogWriter.d("voip is sepatate!");

            voipAccount = new CtripVoIPAccountModel();
            voipAccount.voipID = sipId;
            voipAccount.password = pwd;
            voipAccount.voipNumber = "739701";

            voipAccount.realm = "voip.example";
            voipAccount.domain = "voip.example";
            voipAccount.domainPort = "5060";
            voipAccount.proxy = "voip.example";
            voipAccount.proxyPort = "5060";
        }

        return voipAccount;
    }

    public static CtripVoIPAccountModel parseP2PAccount(String sipId, String pwd) {
        String server;
        // Only production picks a server from the config list; other environments use one fixed
        // address.
        if (ConfigSettingUtil.getEnvironment() == ConfigSettingUtil.EnvType.PRO) {
            server = getP2PCallServer();
        } else {
            server = "10.2.107.20";
        }
        CtripVoIPAccountModel voipAccount = new CtripVoIPAccountModel();
        voipAccount.voipID = sipId;
        voipAccount.password = pwd;
        voipAccount.realm = server;
        voipAccount.domain = "voip.example";
        voipAccount.domainPort = "5060";
        voipAccount.proxy = server;
        voipAccount.proxyPort = "5060";

        return voipAccount;
    }

    /**
     * Holds the first server picked from config for the life of the process, so later calls skip
     * both the preferences read and the random choice.
     */
    private static String cacheServer = "";

    private static String getP2PCallServer() {
        if (!StringUtils.isEmpty(cacheServer)) {
            VoIPLogWriter.d("use saved server:" + cacheServer);
            return cacheServer;
        }

        String defaultServer = "203.0.113.124";
        SharedPreferences serverListPerference = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
        String result = serverListPerference.getString("IMVoIPTExpServerList", "");
        if (!StringUtil.isEmpty(result)) {
            String[] serverList = null;
            try {
                // The config value is a comma-separated list, and one entry is chosen at random:
                // "a,b,c" gives each entry a one-in-three chance. An empty pick, as in "a,,b",
                // falls through to the default without caching, so the next call picks again.
                serverList = result.split(",");
                int index = new Random().nextInt(serverList.length); 
                String server = serverList[index];
                if (!StringUtils.isEmpty(server)) {
                    cacheServer = server;
                    VoIPLogWriter.d("use server from config:" + server + "," + JsonUtils.toJson(server));
                    return server;
                }

            } catch (Exception e) {
                LogUtil.e("error in json", e);
            }
        }
        VoIPLogWriter.d("use default server:" + defaultServer);
        return defaultServer;
    }

    private static boolean isVOIPSameServer() {
        SharedPreferences serverListPerference = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Context.MODE_PRIVATE);
        return serverListPerference.getBoolean("IMVoIPTExpVoIPSameServer", false);
    }

    public static boolean isP2PEnable() {
        // Hard-wired to false, so callers never see P2P as enabled.
        return false;
    }
}
