/*
 * Holds process-wide static state for the business layer: the Application, a keyed attribute
 * cache, one-shot response slots and a city map. Attribute access is guarded by the attribute
 * map's monitor. The client ID gets special handling. Reads fall back to a preferences file when
 * the cached value is missing or shorter than 20 characters. Writes go to the cache and two
 * preference files only when the current ID is not already in the newer format. excuteData runs a
 * request through CtripBusiness and turns thrown exceptions into a response entity carrying a
 * state code.
 */
package ctrip.business.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.CtripException;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * 业务操作控制器 <br>
 * [类参数说明] <br>
 * application : 本项目使用到的Android基本框架
 * responseMap : 业务调用结果集合
 * attributeMap : 属性值集合
 * [类操作说明] <br>
 * getResponseModel : 根据传入的唯一标识符（序列号），获取一个指定的业务结果模型
 * putResponseModel : 将一个业务结果，保存到业务结果集合中并指定唯一标识符（序列号）
 * excuteData : 执行对应的业务指令
 * setAttribute : 设定一个属性，存储在属性值集合
 * removeAttribute : 删除该属性
 * getAttribute : 读取该属性
 */
public class BusinessController {
    /**
     * Null until setApplication is called; getApplication returns whatever was last set.
     */
    private static Application mainApplication;
    /**
     * All reads and writes of this map in this class lock on the map itself. Values are stored as
     * Object and handed back as String through String.valueOf.
     */
    private static HashMap<CacheKeyEnum, Object> attributeMap = new HashMap<CacheKeyEnum, Object>(
            16);
    /**
     * Holds one result per business code until getResponseModel takes it out.
     */
    private static HashMap<String, ResponseModel> responseMap = new HashMap<String, ResponseModel>();
    private static final String NameOfClientIDForSharedPreference = "CtripConfiguration";
    private static final String KeyOfClientIDForSharedPreference = "ClientID";
    /**
     * Public and filled outside this class; getLocationCity only creates it when it is null.
     */
    public static HashMap<String, CityModel> locationCityMap;

    /**
     * 获取Application实例
     *
     * @return Application实例
     */
    public static Application getApplication() {
        return mainApplication;
    }

    /**
     * 设置Application实例
     *
     * @param application : Application实例
     */
    public static void setApplication(Application application) {
        mainApplication = application;
    }

    /**
     * 根据传入的唯一标识符（序列号），获取一个指定的业务结果模型
     *
     * @param businessCode : 业务序列号
     * @return 业务结果模型
     */
    public static ResponseModel getResponseModel(String businessCode) {
        // Read then remove, so each result is handed out once. A second call with the same code
        // returns null until putResponseModel stores a new one.
        ResponseModel responseModel = responseMap.get(businessCode);
        responseMap.remove(businessCode);
        return responseModel;
    }

    /**
     * 将一个业务结果，保存到业务结果集合中并指定唯一标识符（序列号）
     *
     * @param businessCode : 业务序列号
     * @param responseModel : 执行的结果模型
     */
    public static void putResponseModel(String businessCode,
                                        ResponseModel responseModel) {
        // Putting a code that is already present replaces the earlier result that has not yet been
        // read.
        responseMap.put(businessCode, responseModel);
    }

    /**
     * 获取定位城市的信息
     *
     * @param cityType : 城市类型
     * @return 城市model
     */
    public static CityModel getLocationCity(String cityType) {
        CityModel cityModel = null;
        // When the map is null, the call creates an empty map and returns null without looking
        // anything up.
        if (locationCityMap == null) {
            locationCityMap = new HashMap<String, CityModel>();
        } else if (locationCityMap.containsKey(cityType)) {
            LogUtil.d("get location city from map");
            return locationCityMap.get(cityType);
        }
        return cityModel;
    }

    /**
     * 设定一个属性值，并保存在属性集合中
     *
     * @param cacheKey : 缓存key
     * @param value : 缓存值
     */
    public static void setAttribute(CacheKeyEnum cacheKey, String value) {
        synchronized (attributeMap) {
            attributeMap.put(cacheKey, value);
        }
    }

    /**
     * 获取属性集合中该属性的值
     *
     * @param cacheKey : 缓存key
     * @return 该属性的值
     */
    public static String getAttribute(CacheKeyEnum cacheKey) {
        // This default is returned for any key that is absent or mapped to null.
        String retStr = "";
        synchronized (attributeMap) {
            if (attributeMap.containsKey(cacheKey)
                    && attributeMap.get(cacheKey) != null)
                retStr = String.valueOf(attributeMap.get(cacheKey));
            // Only client_id falls back to preferences. Example: a cached "abc" has 3 characters,
            // so the preferences file is read, and a 20-character ID stored there is cached and
            // returned.
            if (cacheKey == CacheKeyEnum.client_id
                    && (StringUtil.emptyOrNull(retStr) || retStr.length() < 20)) {// 当attributeMap中无clientID，或者clientID错误时，尝试读取SP中的值
                // The class lock is taken inside the map lock, the same order saveClientID uses
                // when it reaches saveClientIDToSharedPreference.
                synchronized (BusinessController.class) {
                    retStr = readClientIDFromSharedPreference();
                    // An empty or short stored value, or either of the two listed IDs, is replaced
                    // by the twenty-zero placeholder.
                    if (StringUtil.emptyOrNull(retStr)
                            || retStr.length() < 20// 证明SP中连服务器产生的clientId都没有保存过或者保存错误或者保存过未知的渠道号
                            || retStr.equalsIgnoreCase("32001091610005461113")
                            || retStr.equalsIgnoreCase("32001136510013672997"))
                        retStr = "00000000000000000000";
                    // The placeholder is never cached, so the next client_id read goes back to
                    // preferences. setAttribute re-enters the map monitor this thread already
                    // holds, which Java monitors allow.
                    if (!retStr.equalsIgnoreCase("00000000000000000000"))// 保存到attributeMap中
                        setAttribute(CacheKeyEnum.client_id, retStr);
                }
            }
        }
        return retStr;
    }

    /**
     * 判断clientID是否为新版本格式（第10位不为0）
     *
     * @param clientID : 客户端ID
     * @return 是否为新版本格式
     */
    public static boolean isNewVersionClientID(String clientID) {
        // The tenth character (index 9) decides the format. An ID whose tenth character is '0',
        // such as the all-zero placeholder, counts as old format. A non-empty string shorter than
        // ten characters makes substring throw StringIndexOutOfBoundsException.
        return !StringUtil.emptyOrNull(clientID)
                && !clientID.substring(9, 10).equals("0");
    }

    /**
     * 遇到服务器返回新的clientID，有以下两种情况才保存该分支下的clientID 1)
     * 初始ClientID，即默认渠道号的ClientID
     * 2)旧的服务器返回clientID旧版本的clientID格式（第10位等于0），而且现在服务器返回的clientID与上次的不一样
     *
     * @param newClientID ：新的clientID
     */
    public static void saveClientID(String newClientID) {
        // IDs shorter than 20 characters are ignored, the same length getAttribute treats as
        // invalid.
        if (StringUtil.emptyOrNull(newClientID) || newClientID.length() < 20)
            return;
        // Saved under the map lock, then the class lock (saveClientIDToSharedPreference): the order in
        // which getAttribute takes them when it falls back to preferences; the other order deadlocks.
        String currentClientID = getAttribute(CacheKeyEnum.client_id);
        synchronized (attributeMap) {
            // Example: if the current value is the all-zero placeholder, its tenth character is
            // '0', so it is not new format and a valid new ID is saved. A current new-format ID
            // blocks replacement unless it is one of the two listed IDs.
            if (currentClientID.equalsIgnoreCase(newClientID)
                    || (isNewVersionClientID(currentClientID) && !currentClientID
                    .equalsIgnoreCase("32001091610005461113") && !currentClientID
                    .equalsIgnoreCase("32001136510013672997")))// 相同或者当前已是新格式的clientID时不需要保存
                return;
            // The cache is updated first, then both preference files, all while the map lock is
            // held. A getAttribute call in another thread therefore waits until both are written.
            setAttribute(CacheKeyEnum.client_id, newClientID);
            saveClientIDToSharedPreference(newClientID);
        }
    }

    /**
     * 保存客户端ID到SharedPreference
     *
     * @param newClientID : 新的clientID
     */
    private synchronized static void saveClientIDToSharedPreference(
            String newClientID) {
        // commit writes synchronously. The static synchronized modifier makes this method hold the
        // class lock.
        SharedPreferences sp = CtripBaseApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences(NameOfClientIDForSharedPreference, Context.MODE_PRIVATE);
        sp.edit().putString(KeyOfClientIDForSharedPreference, newClientID)
                .commit();
        // 同时保存到ConfigSetting中
        SharedPreferences spTemp = CtripBaseApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        // The same ID is also written under key clientId in the ConfigSetting file, the file
        // ConfigSettingUtil reads its environment settings from.
        spTemp.edit()
                .putString("clientId", newClientID)
                .commit();
    }

    /**
     * 从SharedPreference中读取ClientID
     *
     * @return 保存的ClientID，没有时为空串
     */
    private static String readClientIDFromSharedPreference() {
        // Gives "" when nothing has been stored, which getAttribute treats as missing.
        return CtripBaseApplication
                .getInstance()
                .getApplicationContext()
                .getSharedPreferences(NameOfClientIDForSharedPreference, Context.MODE_PRIVATE)
                .getString(KeyOfClientIDForSharedPreference, "");
    }

    /**
     * 删除该属性值
     *
     * @param cacheKey : 缓存key
     */
    public static void removeAttribute(CacheKeyEnum cacheKey) {
        synchronized (attributeMap) {
            // Removing an absent key changes nothing.
            if (attributeMap.containsKey(cacheKey))
                attributeMap.remove(cacheKey);
        }
    }

    /**
     * 执行对应的业务指令
     *
     * @param requestEntity : 业务请求参数实体
     * @return 业务调用结果实体
     */
    public static BusinessResponseEntity excuteData(BusinessRequestEntity requestEntity) {
        BusinessResponseEntity businessResponseEntity;
        try {
            // Any Exception from execCommand is caught below and mapped to a response state, so
            // command failures do not propagate to the caller.
            businessResponseEntity = CtripBusiness
                    .execCommand(requestEntity);
        } catch (CtripException e) {
            LogUtil.d("CtripException", e);
            businessResponseEntity = BusinessResponseEntity
                    .getInstance();
            // Exception code 1 is treated as a cancellation. The thread state registered for the
            // request token is dropped and state "2" is returned with no error code set.
            if (e.getExceptionCode() == 1) {
                ThreadStateManager.removeThreadState(requestEntity
                        .getToken());
                businessResponseEntity.setResponseState("2");// 取消线程运行
            } else {
                // All other CtripException codes give state "1" with error 90004 and the message
                // ServerExceptionDefine maps to it.
                businessResponseEntity.setResponseState("1");// 业务调用失败
                businessResponseEntity
                        .setErrorCode(90004);
                businessResponseEntity
                        .setErrorInfo(ServerExceptionDefine
                                .getExceptionMsg(90004));
            }
        } catch (Exception e) {
            LogUtil.d("Exception", e);
            businessResponseEntity = BusinessResponseEntity
                    .getInstance();
            // Any other Exception gets the same state "1" and error 90004 result as a non-cancel
            // CtripException.
            businessResponseEntity.setResponseState("1");// 业务调用失败
            businessResponseEntity
                    .setErrorCode(90004);
            businessResponseEntity.setErrorInfo(ServerExceptionDefine
                    .getExceptionMsg(90004));
        }
        return businessResponseEntity;
    }
}
