/*
 * Builds request entities for the login, registration, verification-code and third-party-account
 * services. Each public Generate method fills a HashMap of fields and passes it with a service
 * code to GenerateRequestEntity. That method adds serviceVersion, serializes the map with fastjson
 * and wraps it in a CtripBusinessBean with JsonPB encoding. Most requests also carry a context
 * array from getJsonContextInfo, which combines device info, the cached third-party OpenID and
 * fixed keys, with the IsNew flag chosen per request. The third-party builders read their token
 * from the shared OtherThirdAccountCacheBean.
 */
package ctrip.android.login.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.android.login.businessBean.enums.LoginTypeEnum;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.other.model.KeyValueStringItemModel;
import ctrip.business.util.BusinessStringUtil;
import ctrip.business.util.CommEncodingType;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.ThirdPary_SourceType;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSenderUtil {
    /**
     * Returns device-info entries as key/value models followed by an OpenID entry. A key whose
     * value cannot be read is skipped. Unlike getJsonContextInfo, it adds no IsNew or accesscode
     * entries.
     */
    private static ArrayList<KeyValueStringItemModel> getContextInfo() {
        ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();
        JSONObject deviceInfo = DeviceInfoUtil.getDeviceInfo();
        Iterator<?> keys = deviceInfo.keys();
        while (keys.hasNext()) {
            try {
                KeyValueStringItemModel keyValueStringItemModel = new KeyValueStringItemModel();
                keyValueStringItemModel.key = keys.next().toString();
                keyValueStringItemModel.value = deviceInfo.getString(keyValueStringItemModel.key);
                contextList.add(keyValueStringItemModel);
            }
              catch (Exception exception) {}
        }
        KeyValueStringItemModel item = new KeyValueStringItemModel();
        item.key = "OpenID";
        item.value = OtherThirdAccountCacheBean.getInstance().openID;
        contextList.add(item);
        return contextList;
    }

    /**
     * Builds an array of {Key, Value} objects: one per device-info key in iterator order, then
     * OpenID, then IsNew with value T only when isNew is true, then accesscode. For device info
     * {a:1, b:2} and isNew true, the array holds a, b, OpenID, IsNew and accesscode; with isNew
     * false it holds four entries.
     */
    private static JSONArray getJsonContextInfo(boolean isNew) {
        JSONArray result = new JSONArray();
        Iterator<?> keys = DeviceInfoUtil.getDeviceInfo().keys();
        while (keys.hasNext()) {
            try {
                com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                String key = keys.next().toString();
                item.put("Key", key);
                // Each value comes from a fresh getDeviceInfo() call rather than the object being
                // iterated. A key missing from that call throws JSONException, which is logged and
                // drops only that entry.
                item.put("Value", DeviceInfoUtil.getDeviceInfo().getString(key));
                result.add(item);
            }
            catch (JSONException e) {
                LogUtil.e("JSONException", e);
            }
        }
        // The fixed entries follow the device entries in this order. An error here drops the
        // remaining fixed entries, but the array is still returned.
        try {
            com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
            item.put("Key", "OpenID");
            item.put("Value", OtherThirdAccountCacheBean.getInstance().openID);
            result.add(item);
            if (isNew) {
                item = new com.alibaba.fastjson.JSONObject();
                item.put("Key", "IsNew");
                item.put("Value", "T");
                result.add(item);
            }
            item = new com.alibaba.fastjson.JSONObject();
            item.put("Key", "accesscode");
            item.put("Value", "YOUR_ACCESS_CODE");
            result.add(item);
        }
        catch (com.alibaba.fastjson.JSONException jSONException) {
        }
        return result;
    }

    private static String hashMapToJsonString(HashMap map) {
        return JSON.toJSONString(map);
    }

    /**
     * serviceVersion 0 is put into the caller's map before serialization, so the passed map is
     * modified and every JSON body contains that field. The service code string becomes the bean's
     * real service code.
     */
    private static BusinessRequestEntity GenerateRequestEntity(String requestCode, HashMap requestMap) {
        requestMap.put("serviceVersion", 0);
        BusinessRequestEntity result = BusinessRequestEntity.getInstance();
        CtripBusinessBean bean = new CtripBusinessBean();
        bean.setRealServiceCode(requestCode);
        bean.setJsonBody(LoginSenderUtil.hashMapToJsonString(requestMap));
        result.setRequestBean(bean);
        result.setCommEncodingType(CommEncodingType.JsonPB);
        return result;
    }

    /**
     * User id and password are encrypted with EncryptUtil, and the IsNew context flag is set only
     * for the overseas login widget. If a step in the try block throws, the fields after it are
     * missing but the entity is still built. For example, a failed uid encryption leaves only
     * serviceVersion in the body.
     */
    public static BusinessRequestEntity GenerateMemberLoginRequestEntity(String uid, String password, SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum) {
        HashMap<String, Object> requestMap = new HashMap();
        try {
            requestMap.put("userId", EncryptUtil.encrypt(uid));
            requestMap.put("password", EncryptUtil.encrypt(password));
            requestMap.put("uUID", BusinessStringUtil.getRequestUUID());
            requestMap.put("deviceToken", BusinessController.getAttribute(CacheKeyEnum.client_id));
            requestMap.put("context", LoginSenderUtil.getJsonContextInfo(loginWidgetTypeEnum == SessionCache.LoginWidgetTypeEnum.OverseasLogin));
        }
        catch (Exception e) {
            LogUtil.d("登录加密UID和密码出错", e);
        }
        return LoginSenderUtil.GenerateRequestEntity("95003001", requestMap);
    }

    /**
     * Non-member login sends only the request UUID and the device token from the client id
     * attribute, with no context array.
     */
    public static BusinessRequestEntity GenerateNoMemberLoginRequestEntity() {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("uUID", BusinessStringUtil.getRequestUUID());
        requestMap.put("deviceToken", BusinessController.getAttribute(CacheKeyEnum.client_id));
        return LoginSenderUtil.GenerateRequestEntity("95003601", requestMap);
    }

    /**
     * Sends only the phone number, under the lower-case key mobilephone. Other builders use
     * mobilePhone or mobilePhoneNumber, and each spelling reaches the JSON body as written.
     */
    public static BusinessRequestEntity GenerateFastRegistRequestEntity(String mobileNum) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("mobilephone", mobileNum);
        return LoginSenderUtil.GenerateRequestEntity("95003701", requestMap);
    }
    
    /**
     * The location and device fields go as empty strings. sourceID is the text 5555 followed by
     * SOURCEID, so a SOURCEID of 12 would give 555512. The context always carries IsNew.
     */
    public static BusinessRequestEntity GenerateRegisterByMobileTokenRequestEntity(String registerToten, String password) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("token", registerToten);
        requestMap.put("password", password);
        requestMap.put("iP", "");
        requestMap.put("deviceID", "");
        requestMap.put("oSVersion", "");
        requestMap.put("longitude", "");
        requestMap.put("latitude", "");
        requestMap.put("sourceID", "5555" + BusinessCommonParameter.SOURCEID);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95008701", requestMap);
    }
    
    /**
     * The three enums contribute their getValue() results. autoLogin is always true, and the
     * context always carries IsNew.
     */
    public static BusinessRequestEntity GenerateLoginByMoblieAuthTokenRequestEntity(String authToken, LoginTypeEnum loginType, LoginEntranceEnum loginEntrance, LoginWayEnum loginWay) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("token", authToken);
        requestMap.put("loginEntrance", loginEntrance.getValue());
        requestMap.put("loginType", loginType.getValue());
        requestMap.put("loginWay", loginWay.getValue());
        requestMap.put("autoLogin", true);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95008301", requestMap);
    }

    /**
     * thirdType is the enum's toString() text, and no context array is attached.
     */
    public static BusinessRequestEntity GenerateThirdPartAuthenticateRequestEntity(ThirdPary_SourceType sourceType, String authCode) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("requestToken", authCode);
        requestMap.put("thirdType", sourceType.toString());
        return LoginSenderUtil.GenerateRequestEntity("95009601", requestMap);
    }

    /**
     * A non-empty accessToken cached in OtherThirdAccountCacheBean is sent instead of the authCode
     * argument; authCode is used only when that token is null or empty. The login name and
     * password go with autoLogin true, and the context has no IsNew entry.
     */
    public static BusinessRequestEntity GenerateThirdPartBindRequestEntity(String authCode, String userName, String password, ThirdPary_SourceType sourceType, LoginEntranceEnum loginEntrance, LoginWayEnum loginWay) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken)) {
            requestMap.put("requestToken", OtherThirdAccountCacheBean.getInstance().accessToken);
        } else {
            requestMap.put("requestToken", authCode);
        }
        requestMap.put("thirdType", sourceType.toString());
        requestMap.put("loginName", userName);
        requestMap.put("password", password);
        requestMap.put("autoLogin", true);
        requestMap.put("loginEntrance", loginEntrance.getValue());
        requestMap.put("loginWay", loginWay.getValue());
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(false));
        return LoginSenderUtil.GenerateRequestEntity("95009501", requestMap);
    }

    /**
     * The ticket is the only field, sent under authToken.
     */
    public static BusinessRequestEntity GenerateUserSummaryInfoRequestEntity(String ticket) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("authToken", ticket);
        return LoginSenderUtil.GenerateRequestEntity("95009701", requestMap);
    }

    /**
     * Sends the phone under mobilePhone with a context that carries IsNew.
     */
    public static BusinessRequestEntity GenerateGetDynamicPasswordRequestEntity(String mobileNum) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("mobilePhone", mobileNum);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95007901", requestMap);
    }

    /**
     * loginWay is always App here, while the other login builders take it as an argument.
     */
    public static BusinessRequestEntity GenerateDynamicPwdLoginRequestEntity(String mobileNum, String dynamicPWD, LoginEntranceEnum loginEntrance) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("mobilePhone", mobileNum);
        requestMap.put("code", dynamicPWD);
        requestMap.put("autoLogin", true);
        requestMap.put("loginEntrance", loginEntrance.getValue());
        requestMap.put("loginWay", LoginWayEnum.App.getValue());
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95009201", requestMap);
    }

    /**
     * businessType is sent as the integer appID, and the caller decides whether the context
     * carries IsNew.
     */
    public static BusinessRequestEntity GenerateGetVerifyCodeRequestEntity(String mobileNum, int businessType, boolean isNew) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("mobilePhoneNumber", mobileNum);
        requestMap.put("appID", businessType);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(isNew));
        return LoginSenderUtil.GenerateRequestEntity("95008501", requestMap);
    }

    /**
     * Sends the auth token and the new password under newPassword, with IsNew in the context.
     */
    public static BusinessRequestEntity GenerateResetPwdByAuthTokenRequestEntity(String authToken, String password) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("token", authToken);
        requestMap.put("newPassword", password);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95008401", requestMap);
    }

    /**
     * Sends the same appID as the verify-code request plus the code, with IsNew always set.
     */
    public static BusinessRequestEntity GenerateCheckVerifyCodeRequestEntity(String mobileNum, String verifyCode, int businessType) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("mobilePhoneNumber", mobileNum);
        requestMap.put("appID", businessType);
        requestMap.put("verifyCode", verifyCode);
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(true));
        return LoginSenderUtil.GenerateRequestEntity("95008601", requestMap);
    }

    /**
     * Chooses the token as the bind request does, but sends no login name or password.
     * autoRegister and autoLogin are both true, and the context has no IsNew entry.
     */
    public static BusinessRequestEntity GenerateAutoThirdPartLoginRequestEntity(String authCode, ThirdPary_SourceType sourceType, LoginEntranceEnum loginEntrance, LoginWayEnum loginWay) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken)) {
            requestMap.put("requestToken", OtherThirdAccountCacheBean.getInstance().accessToken);
        } else {
            requestMap.put("requestToken", authCode);
        }
        requestMap.put("thirdType", sourceType.toString());
        requestMap.put("autoRegister", true);
        requestMap.put("autoLogin", true);
        requestMap.put("loginEntrance", loginEntrance.getValue());
        requestMap.put("loginWay", loginWay.getValue());
        requestMap.put("context", LoginSenderUtil.getJsonContextInfo(false));
        return LoginSenderUtil.GenerateRequestEntity("95009101", requestMap);
    }
}
