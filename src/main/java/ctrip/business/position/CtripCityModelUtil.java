/*
 * Resolves a place name to a CityModel by sending the lookup over Bus.callData to the business
 * module chosen by a type string. Two entry points build on that lookup. One takes the city name
 * from the cached geo address. The other tries district, then city, then province until a lookup
 * returns a non-zero cityID. A cityID of 0 counts as no match both in the hotel fallback and in
 * the address walk.
 */
package ctrip.business.position;

import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTGeoAddress;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.core.bus.Bus;
import ctrip.business.viewmodel.CityModel;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripCityModelUtil {
	/**
	 * 根据业务类型和地址名称获取相应城市Model对象
	 *
	 * @param businessType flightLlocation/hotelLocation/trainLocation/destinationLocation
	 * @param locationAddr 城市名或车站名等
	 * @return 城市Model对象，未匹配到时为null
	 */
	public static CityModel getLocationCityModel(String businessType, String locationAddr) {
		CityModel cityModel = null;

		// 根据地址名称获取bu内的获取相应城市Model对象，若在bu外，则cityModel的cityID=0
		if (locationAddr != null) {
			// The type strings must match exactly, including the flightLlocation spelling; any
			// other value, or a null type, skips every branch and the method returns null.
			if ("flightLlocation".equals(businessType)) {
				JSONObject vp = new JSONObject();
				try {
					vp.put("p1", 2);
					vp.put("p2", locationAddr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cityModel = (CityModel) Bus.callData(null, "flight/getCityModelByStr", vp);
			} else if ("hotelLocation".equals(businessType)) {
				JSONObject vp = new JSONObject();
				try {
					vp.put("city_name", locationAddr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cityModel = (CityModel) Bus.callData(null, "hotel/db/get_city_model_by_name", vp);
				// A null answer, or a model with cityID 0, triggers a second hotel query that adds
				// the cached coordinate. Without a cached coordinate the first answer is returned
				// unchanged, even with cityID 0.
				if (cityModel == null || cityModel.cityID == 0) {
					// 未匹配到时结合当前定位坐标再次查询
					CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
					if (coordinate != null) {
						JSONObject distanceVp = new JSONObject();
						try {
							distanceVp.put("city_name", locationAddr);
							distanceVp.put("latitude", coordinate.latitude);
							distanceVp.put("longitude", coordinate.longitude);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cityModel = (CityModel) Bus.callData(null, "hotel/db/get_city_model_and_compare_distance",
								distanceVp);
					}
				}
			} else if ("trainLocation".equals(businessType)) {
				// Train and destination lookups pass the raw name rather than a JSON object.
				cityModel = (CityModel) Bus.callData(null, "train/get_station", locationAddr);
			} else if ("destinationLocation".equals(businessType)) {
				cityModel = (CityModel) Bus.callData(null, "destination/getCityByName", locationAddr);
			}
		}
		return cityModel;
	}

	/**
	 * 根据业务类型获取当前定位城市的CityModel对象
	 *
	 * @param businessType flightLlocation/hotelLocation/trainLocation/destinationLocation
	 * @return 城市Model对象，未匹配到时为null
	 */
    public static CityModel getLocationCityModel(String businessType) {
        CityModel cityModel = null;
        
        // Only the cached geo address is used, so with nothing cached the result is null; a null
        // city name also yields null from the two-argument lookup.
        CTGeoAddress geoAddr = CTLocationUtil.getCachedGeoAddress();
        if (null != geoAddr) {
            String cityName = geoAddr.city;
            cityModel = getLocationCityModel(businessType, cityName);
        }
        
        return cityModel;
    }
	
	public static CityModel getCityModelFromAddress(CTGeoAddress addr, String bu) {

		if (addr != null) {
			CityModel retCity = null;
			// Example: if the district lookup returns cityID 0 and the city lookup returns a
			// non-zero cityID, the province is never queried and the city's model is returned.
			// Null or empty names are skipped, and a final cityID of 0 is reported as null.
			String findCity = addr.district;
			if (!StringUtil.emptyOrNull(findCity)) {
				retCity = getLocationCityModel(bu, findCity);
			}
			if (retCity == null || retCity.cityID == 0) {
				findCity = addr.city;
				if (!StringUtil.emptyOrNull(findCity)) {
					retCity = getLocationCityModel(bu, findCity);
				}
			}

			if (retCity == null || retCity.cityID == 0) {
				findCity = addr.province;
				if (!StringUtil.emptyOrNull(findCity)) {
					retCity = getLocationCityModel(bu, findCity);
				}
			}
			if (retCity != null && retCity.cityID != 0) {
				return retCity;
			}
		}

		return null;
	}

}
