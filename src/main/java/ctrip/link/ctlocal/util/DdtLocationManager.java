/*
 * Starts a single location request and turns its listener events into calls on a four-method
 * callback. A coordinate result is read from the location cache, its country type saved to a file,
 * then passed on; a city result passes the first city's id and name; a combined result passes only
 * the detailed address. A failure is logged, reported to the callback, then sent as a trace event
 * with page fields. The request handle is returned to the caller.
 */
package ctrip.link.ctlocal.util;

import android.text.TextUtils;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTGeoAddress;
import ctrip.link.ctlocal.location.CTLocation;
import ctrip.link.ctlocal.location.CTLocationListener;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;

import java.util.HashMap;
import java.util.Map;

public class DdtLocationManager {

    /**
     * 开始定位，结果通过 locationCallBack 回调
     */
    public static Object startLocating(final DdtBaseActivity activity, final LocationCallBack locationCallBack) {
        CTLocationManager ctLocationManager = CTLocationManager.getInstance(activity);
        // Passes 15000 and two true flags to the location library, whose meaning CTLocationManager
        // defines; the handle it returns becomes this method's result.
        Object lastLocationReq = ctLocationManager.startLocating(15000, true, new CTLocationListener() {

                    /**
                     * 坐标定位成功
                     * @param ctCoordinate2D 经纬度和地点性质信息
                     **/
                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
                        // The passed coordinate is ignored and the value comes from
                        // CTLocationUtil's cache instead; if that is null the method logs and
                        // returns, so the callback gets neither success nor failure.
                        CTCoordinate2D currentObj = CTLocationUtil.getCachedCoordinate();
                        if(null==currentObj){
                            DdtLogUtil.e("定位成功,但返回数据为null");
                            return;
                        }
                        double latitude = currentObj.latitude;
                        double longitude = currentObj.longitude;
                        int inOrOut = currentObj.countryType.getValue();
                        // The country type is saved as its int value in text, for example 1 is
                        // stored as 1 in string form, before locateSuccess runs, so the callback
                        // can already read it.
                        SAVE.saveStringToFile(activity,DdtConst.LOCATION_INLAND_OR_FOREIGN,String.valueOf(inOrOut));
                        locationCallBack.locateSuccess(currentObj, latitude, longitude);
                    }

                    /**
                     * GeoAddress定位成功
                     * @param ctGeoAddress 坐标信息
                     **/
                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {
                        // Only defers to the base listener; no callback method is called for a geo
                        // address alone.
                        super.onGeoAddressSuccess(ctGeoAddress);
                    }

                    /**
                     * CTCity定位成功
                     * @param ctCtripCity ：CTCtripCity 一体化城市结构
                     **/
                    @Override
                    public void onLocationCtripCity(CTCtripCity ctCtripCity) {
                        String cityName = ctCtripCity.CityEntities.get(0).CityName;
                        String cityID = ctCtripCity.CityEntities.get(0).CityID;
                        // Only the first city entry is read, and the callback fires only when both
                        // name and id are non-empty.
                        if(!TextUtils.isEmpty(cityName)&&!TextUtils.isEmpty(cityID)){
                            locationCallBack.locateCitySuccess(cityID ,cityName);
                        }
                    }

                    /**
                     * CoordinateGeoAddressAndCtripCity 3合1定位成功，只取详细地址
                     * @param ctGeoAddress     ：     CTGeoAddress 坐标定位数据结构
                     * @param ctCtripCity      ：     CTCtripCity 此处为一体化城市结构
                     **/
                    @Override
                    public void onLocationGeoAddressAndCtripCity(CTGeoAddress ctGeoAddress, CTCtripCity ctCtripCity) {
                        // Ignores the city part; with a null address or an empty detail address
                        // nothing is reported.
                        if(null!=ctGeoAddress && !TextUtils.isEmpty(ctGeoAddress.detailAddress)){
                            locationCallBack.locatedDetailAddressSuccess(ctGeoAddress.detailAddress);
                        }
                    }

                    /**
                     * 定位失败回调，记录失败类型并埋点
                     * @param ctLocationFailType ：CTLocationFailType 失败原因
                     **/
                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType ctLocationFailType) {
                        // Builds a log map of user id and a type name for the five known failure
                        // types; any other type leaves the type key out.
                        Map<String,Object> data = new HashMap<String,Object>();
                        data.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                        if(ctLocationFailType == CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled ){
                            data.put("type","CTLocationFailTypeNotEnabled");
                        }else if(ctLocationFailType == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate){
                            data.put("type","CTLocationFailTypeCoordinate");
                        }else if(ctLocationFailType == CTLocation.CTLocationFailType.CTLocationFailTypeTimeout){
                            data.put("type","CTLocationFailTypeTimeout");
                        }else if(ctLocationFailType == CTLocation.CTLocationFailType.CTLocationFailTypeGeoAddress){
                            data.put("type","CTLocationFailTypeGeoAddressFailed");
                        } else if(ctLocationFailType == CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity){
                            data.put("type","CTLocationFailTypeCtripCityFailed");
                        }
                        DdtLogUtil.e("定位失败类型"+data);
                        // The callback runs before the trace event is logged.
                        locationCallBack.locateFailure(ctLocationFailType);
                        Map<String,Object> map = new HashMap<String,Object>();
                        // The trace map starts from AndroidUtil's basic statistics, then adds home
                        // page fields and the failure map's text under kwd, and is logged as
                        // o_ddt_home_locatefail.
                        AndroidUtil.setBasicStatistics(activity,map);
                        map.put("pagecode", DdtConst.HOME_PAGE_CODE);
                        map.put("pagetab", "ddt");
                        map.put("pagebu", "ddt_home");
                        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                        map.put("type", "失败");
                        map.put("kwd", data.toString());
                        CtripActionLogUtil.logTrace("o_ddt_home_locatefail",map);
                        DdtLogUtil.e("定位失败的埋点："+map.toString());

                    }
                }, true
        );


        return lastLocationReq;
    }

    /**
     * Callers get one of these methods per listener event; locateFailure is the only one reached
     * on failure, and a null cached coordinate reaches none.
     */
    public interface LocationCallBack{
        void locateSuccess(CTCoordinate2D currentObj,double lat,double lon);
        void locateFailure(CTLocation.CTLocationFailType failedType);
        void locatedDetailAddressSuccess(String detailAddress);
        void locateCitySuccess(String locationCityID,String locationCityName);
    }
}
