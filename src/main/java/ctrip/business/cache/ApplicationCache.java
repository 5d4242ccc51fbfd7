/*
 * Application-wide singleton cache keyed by ApplicationCacheEnum and built on
 * BasicRepertoryCache's synchronized map. The constructor seeds defaults, and each typed getter
 * repairs its own entry. A missing key is seeded, and a null or wrongly typed value is replaced by
 * the default, which is then returned. The external source ID is kept both in memory and, as JSON,
 * in user settings, and getValidExtSourceStr reads only the in-memory copy.
 */
package ctrip.business.cache;

import ctrip.business.database.UserSettingUtil;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.business.viewmodel.ExtSourceDataModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 应用缓存
 */
public class ApplicationCache extends BasicRepertoryCache<ApplicationCache.ApplicationCacheEnum> {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and the
     * constructor's defaults are present before first use.
     */
    private static ApplicationCache instance = new ApplicationCache();
    /**
     * User-setting key under which updateExtSourceID persists the serialized model.
     */
    public static String KEY_PARAMDIC_EXTSOURCEDATAMODEL = "ExtSourceDataModel";


    /**
     * Private, so the static instance is the only one; it seeds 20 booking days, a cache time
     * length of 30, source type 0 and an empty openId.
     */
    private ApplicationCache() {
        this.put(ApplicationCacheEnum.trainBookdays, 20);
        this.put(ApplicationCacheEnum.extSourceIdCacheTimeLength, 30);
        this.put(ApplicationCacheEnum.sourceType, 0);
        this.put(ApplicationCacheEnum.openId, "");
    }

    public static ApplicationCache getInstance() {
        return instance;
    }

    /**
     * Returns the stored object itself, so changes a caller makes are visible to later callers; a
     * null or foreign value is replaced by a fresh model.
     */
    public BootServiceDataModel getBootServiceDataModel() {
        if (!instance.contains(ApplicationCacheEnum.bootserviceInfoModel)) {
            instance.put(ApplicationCacheEnum.bootserviceInfoModel, new BootServiceDataModel());
        }
        Object bootInfoObject = instance.get(ApplicationCacheEnum.bootserviceInfoModel);
        BootServiceDataModel bootInfo = new BootServiceDataModel();
        if (bootInfoObject != null && bootInfoObject instanceof BootServiceDataModel) {
            bootInfo = (BootServiceDataModel) bootInfoObject;
        } else {
            instance.put(ApplicationCacheEnum.bootserviceInfoModel, bootInfo);
        }
        return bootInfo;
    }

    public int getTrainBookdays() {
        if (!instance.contains(ApplicationCacheEnum.trainBookdays)) {
            instance.put(ApplicationCacheEnum.trainBookdays, 20);
        }
        Object daysObject = instance.get(ApplicationCacheEnum.trainBookdays);
        // Example: if the entry holds a String such as "15", the instanceof check fails, so 20 is
        // written back and returned.
        int days = 20;
        if (daysObject != null && daysObject instanceof Integer) {
            days = ((Integer) daysObject).intValue();
        } else {
            instance.put(ApplicationCacheEnum.trainBookdays, days);
        }
        return days;
    }


    /**
     * 更新第三方信息
     */
    public void updateExtSourceID(String extSourceID) {
        if (!StringUtil.emptyOrNull(extSourceID)) {
            ExtSourceDataModel model = new ExtSourceDataModel();
            model.extSourceID = extSourceID;
            // The cache time length is read at update time, so changing it later does not affect
            // models already stored.
            model.cacheTimeLength = ApplicationCache.getInstance().getExtSourceIdCacheTimeLength();
            model.startTimeStamp = DateUtil.getCurrentTime();
            getInstance().put(ApplicationCacheEnum.extSourceIdData, model);
            // The model is persisted as well as cached, so the value can outlive this in-memory
            // cache; an empty or null ID changes neither store.
            UserSettingUtil.setUserSetting(KEY_PARAMDIC_EXTSOURCEDATAMODEL, model.serializeToJsonStr());
        }
    }

    public String getValidExtSourceStr() {
        String validExtSourceStr = "";
        ExtSourceDataModel dataModel = null;
        if (instance.contains(ApplicationCacheEnum.extSourceIdData)) {
            Object extSourceDataModelObject = instance.get(ApplicationCacheEnum.extSourceIdData);
            if (extSourceDataModelObject != null && extSourceDataModelObject instanceof ExtSourceDataModel) {
                dataModel = (ExtSourceDataModel) extSourceDataModelObject;
            }
        }
        // Returns an empty string when nothing is cached or the entry is not an
        // ExtSourceDataModel; otherwise the model produces the result.
        if (dataModel != null) {
            validExtSourceStr = dataModel.getValidExtSourceStr();
        }
        return validExtSourceStr;
    }

    public int getExtSourceIdCacheTimeLength() {
        if (!instance.contains(ApplicationCacheEnum.extSourceIdCacheTimeLength)) {
            instance.put(ApplicationCacheEnum.extSourceIdCacheTimeLength, 30);
        }
        Object timeLengthObject = instance.get(ApplicationCacheEnum.extSourceIdCacheTimeLength);
        int timeLength = 30;
        if (timeLengthObject != null && timeLengthObject instanceof Integer) {
            timeLength = ((Integer) timeLengthObject).intValue();
        } else {
            instance.put(ApplicationCacheEnum.extSourceIdCacheTimeLength, timeLength);
        }
        return timeLength;
    }

    public int getThirdPartySourceType() {
        if (!instance.contains(ApplicationCacheEnum.sourceType)) {
            instance.put(ApplicationCacheEnum.sourceType, 0);
        }
        Object thirdPartyObject = instance.get(ApplicationCacheEnum.sourceType);
        // Falls back to 0, the same default the constructor seeds.
        int thirdParty = 0;
        if (thirdPartyObject != null && thirdPartyObject instanceof Integer) {
            thirdParty = ((Integer) thirdPartyObject).intValue();
        } else {
            instance.put(ApplicationCacheEnum.sourceType, thirdParty);
        }
        return thirdParty;
    }

    public enum ApplicationCacheEnum {
        trainBookdays, // 火车票预订日期
        bootserviceInfoModel, // BootService返回的信息
        extSourceIdData, // 第三方数据
        extSourceIdCacheTimeLength, // 第三方数据缓存时长
        sourceType,
        openId, // 第三方openid
        ip, // ip地址
        client_id, // clientid
        cachedABTestExpModel, // 缓存的AB测试信息
        cachedMobileConfigModel, // 缓存的手机配置信息
        cachedSearchIntetionModel, // 缓存的用户搜索意向信息
    }
}
