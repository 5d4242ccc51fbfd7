/*
 * Static lookups of provinces, cities and districts in the other_address_new table of the common
 * database, run through DbManage. Each method puts its arguments in a map whose keys match the
 * #name# markers of one SQL template, then runs the query. It returns either the list as given or
 * a conversion of its first row. Any exception is printed and the method returns null. The
 * single-row methods also return null when no row matches, so callers must handle null for both
 * cases.
 */
package ctrip.business.database;

import ctrip.business.orm.DbManage;
import ctrip.business.other.model.OtherCantonDataSynchronizeModel;
import ctrip.business.viewmodel.CityCantonModel;
import ctrip.business.viewmodel.ProvinceCityModel;
import ctrip.business.viewmodel.ProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressDBUtil {
	/**
	 * Level-2 rows are read as provinces, ordered by provinceId. The columns are renamed id and
	 * name for ProvinceModel.
	 */
	private final static String getProvinceListNew = "select provinceId as id, cantonName as name, hotFlag from other_address_new  where level= 2 order by provinceId";
	/**
	 * The |param| marker receives a whole parenthesized name list instead of a single value, so it
	 * can follow not in.
	 */
	private final static String getInlandProvinceList = "select provinceId as id, cantonName as name, hotFlag from other_address_new  where  cantonName not in |param|  and level = 2 order by provinceId";
	private final static String getProvinceByNameNew = "select cantonName,provinceId  from other_address_new where cantonName=#cantonName#";
	/**
	 * City rows are those under the province with a non-zero cityId and cantonId 0, ordered by
	 * cityId.
	 */
	private static final String getcitiesbyprovinceidNew = "SELECT cantonName as cityName, cityId ,hotFlag FROM other_address_new where provinceId = #provinceId# and cityId != 0 and cantonId = 0 order by cityId asc";
	/**
	 * District rows are those under the city with a non-zero cantonId, which is renamed canton.
	 */
	private static final String getDistrictsByCityIdNew = "select  cityId,cantonId as canton,cantonName  from  other_address_new   where   cantonId != 0   and  cityId =#cityId# order by cantonId asc";
	/**
	 * The % after the marker makes the name a prefix match, so "Ab" matches any name beginning
	 * with "Ab".
	 */
	private static final String getAddressCityIDByNameAndProvinceIDNew = "select  *  from  other_address_new   where   provinceId = #provinceId# and cantonName like #cantonName#%";
	private static final String getProvinceModelLikeProNameNew = "select * from  other_address_new   where    cantonName like #cantonName#%";
	private static final String getCantonDataSyncModelLikeName2 = "select * from other_address_new where provinceId = #provinceId# and cityId  = #cityId# and cantonName like #cantonName#%";
	
	
	/**
	 * The provinceId binds as a string; the list comes back as DbManage returns it, or null if the
	 * query throws.
	 */
	public static ArrayList<ProvinceCityModel> getCitiesByProvinceId(
			String provinceID) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("provinceId", provinceID);
		ArrayList<ProvinceCityModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							ProvinceCityModel.class, bindParamsMap,
							getcitiesbyprovinceidNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}
	
	/**
	 * Prefix-matches the name within one province and keeps only the first row. The SQL has no
	 * order by, so which row comes first when several match is not fixed here.
	 */
	public static OtherCantonDataSynchronizeModel getAddressCityIDByNameAndProvinceID(
			String cityName,int provinceID) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cantonName", cityName);
		bindParamsMap.put("provinceId", provinceID);
		ArrayList<OtherCantonDataSynchronizeModel> resultArray = null;
		OtherCantonDataSynchronizeModel model = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							OtherCantonDataSynchronizeModel.class, bindParamsMap,
							getAddressCityIDByNameAndProvinceIDNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(resultArray != null && resultArray.size() > 0 ){
			model = resultArray.get(0);
		}
		return model;
	}
	
	public static ArrayList<CityCantonModel> getDistrictsByCityId(String cityId) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cityId", cityId);
		ArrayList<CityCantonModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							CityCantonModel.class, bindParamsMap,
							getDistrictsByCityIdNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}
	
	
	/**
	 * The query has no markers, so no bind map is passed.
	 */
	public static ArrayList<ProvinceModel> getProvinceList() {
		ArrayList<ProvinceModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							ProvinceModel.class, null,
							getProvinceListNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}
	
	public static ArrayList<ProvinceModel> getInlandProvinceList() {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		// These three names are written into the SQL as one list, leaving them out of the level-2
		// rows.
		bindParamsMap.put("param","('香港','台湾','澳门')");
		ArrayList<ProvinceModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							ProvinceModel.class, bindParamsMap,
							getInlandProvinceList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}
	
	
	/**
	 * Exact name match. The first row's int provinceId becomes a string for ProvinceModel, so 2
	 * becomes "2".
	 */
	public static ProvinceModel getProvinceByName(String provinceName) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cantonName", provinceName);
		ArrayList<OtherCantonDataSynchronizeModel> resultArray = null;
		ProvinceModel provinceModel = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							OtherCantonDataSynchronizeModel.class, bindParamsMap,
							getProvinceByNameNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(resultArray != null && resultArray.size() > 0){
			OtherCantonDataSynchronizeModel model = resultArray.get(0);
			provinceModel = new ProvinceModel(model.cantonName, "" +model.provinceId);
		}
		return provinceModel;
	}
	
	/**
	 * All three values filter the query; the name is a prefix match and only the first row is
	 * returned.
	 */
	public static OtherCantonDataSynchronizeModel getCantonDataSyncModelLikeName(String cantonName,int provinceId,int cityId){
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("provinceId", provinceId);
		bindParamsMap.put("cityId", cityId);
		bindParamsMap.put("cantonName", cantonName);
		OtherCantonDataSynchronizeModel model = null;
		ArrayList<OtherCantonDataSynchronizeModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							OtherCantonDataSynchronizeModel.class, bindParamsMap,
							getCantonDataSyncModelLikeName2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(resultArray != null && resultArray.size() > 0 ){
			model = resultArray.get(0);
		}
		return model ;
	}

	
	/**
	 * 根据省份名称模糊查询
	 * @param cantonName
	 * @return
	 */
	public static ProvinceModel getProvinceModelLikeProName(String cantonName){
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cantonName", cantonName);
		ProvinceModel provinceModel  = null;
		ArrayList<OtherCantonDataSynchronizeModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(
							OtherCantonDataSynchronizeModel.class, bindParamsMap,
							getProvinceModelLikeProNameNew);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Only the first matching row's name and provinceId are kept, converted as in
		// getProvinceByName; the query has no level filter.
		if(resultArray != null && resultArray.size() > 0){
			OtherCantonDataSynchronizeModel model = resultArray.get(0);
			provinceModel = new ProvinceModel(model.cantonName, "" +model.provinceId);
		}
		return provinceModel;
	}
	
	
}
