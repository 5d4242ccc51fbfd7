/*
 * Reads the other_nation table of the common database through DbManage and turns each row into an
 * OtherNationDataSynchronizeModel by matching the column aliases. Each query binds named #param#
 * placeholders from a map. Single lookups return the first match or null, and keyword searches
 * return a list. getAllNations returns a map with the hot list under "-1" and one list for each
 * uppercase pinyin initial. Every method prints exceptions and swallows them, so callers get null,
 * or a map that may be partly filled.
 */
package ctrip.business.database;

import ctrip.business.orm.DbManage;
import ctrip.business.other.model.OtherNationDataSynchronizeModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NationDBUtil {

	/**
	 * The FirstLetterPY ordering matters, because getAllNations groups rows by watching for a
	 * change in initial and so needs equal initials to sit next to each other.
	 */
	private static final String getAllNations = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , " +
			"NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , " +
			"FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , " +
			"Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation  order by FirstLetterPY asc, HotFlag asc";
	
	/**
	 * Selects only the rows whose Flag equals 128, in HotFlag order; getAllNations stores these
	 * under the "-1" key.
	 */
	private static final String getHotNations = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , " +
			"NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , " +
			"FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , " +
			"Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where Flag=128 order by HotFlag";
	
	/**
	 * One #textStr# value is bound to all three LIKE clauses, so a row matches if any of its
	 * English initial, name or English name contains the keyword.
	 */
	private static final String getNationResult = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , " +
			"NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , " +
			"FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , " +
			"Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where "
			+ " FirstLetterEN like #textStr#" +
			" or NationName like #textStr#" + 
			" or NationNameEN like #textStr#" +  
			" order by  FirstLetterEN asc";
	
	/**
	 * Exact match on the short code; no wildcards are added to this parameter.
	 */
	private static final String getnationsmodelbynationality = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , " +
			"NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , " +
			"FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , " +
			"Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where "
			+ "NationSCode=#NationSCode#";

	/**
	 * 根据国籍缩写获取国籍model
	 * @param nationSName nationSName
	 * @return OtherNationDataSynchronizeModel
	 */
	public static OtherNationDataSynchronizeModel getNationsModelByNationality(String nationSName){
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("NationSCode", nationSName);
		OtherNationDataSynchronizeModel resultModel = null;
		ArrayList<OtherNationDataSynchronizeModel> resultArray = null;
		try {
			// If the query throws, resultArray stays null and the method falls through to return
			// null.
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(
							OtherNationDataSynchronizeModel.class, bindParamsMap , getnationsmodelbynationality);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With several matching rows only the first is kept; with none the result is null.
		if (resultArray != null && resultArray.size() > 0) {
			resultModel = resultArray.get(0);
		}
		return resultModel;
	}
	
	/**
	 * 根据搜索关键字显示国家结果列表
	 * 
	 * @return
	 */
	public static ArrayList<OtherNationDataSynchronizeModel> getNationResult(String text) {
		ArrayList<OtherNationDataSynchronizeModel> NationArray = null;
		try {
			HashMap<String, Object> bindParams = new HashMap<String, Object>();
			// For example, "ch" becomes "%ch%" for a contains match; an empty text gives "%%", and
			// a null text is concatenated as "%null%".
			bindParams.put("textStr", "%"+text+"%");
			NationArray = DbManage.getInstance(DbManage.DBType.DB_Common)
					.selectListByBindsParamsWithSqlString(OtherNationDataSynchronizeModel.class, bindParams, getNationResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NationArray;
	}
	
	/**
	 * 获取国家列表信息
	 * 
	 * @return
	 */
	public static HashMap<String, ArrayList<OtherNationDataSynchronizeModel>> getAllNations() {

		// Created before the try, so it is returned even on failure, holding whatever groups were
		// added before the exception.
		HashMap<String, ArrayList<OtherNationDataSynchronizeModel>> cityListMap = new HashMap<String, ArrayList<OtherNationDataSynchronizeModel>>();
		ArrayList<OtherNationDataSynchronizeModel> normalList = new ArrayList<OtherNationDataSynchronizeModel>();
		try {
			ArrayList<OtherNationDataSynchronizeModel> resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(
							OtherNationDataSynchronizeModel.class, null,
							getAllNations);
			ArrayList<OtherNationDataSynchronizeModel> hotList = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(
							OtherNationDataSynchronizeModel.class, null,
							getHotNations);

			// An empty value means no letter group has been opened yet, so the first row takes the
			// else branch.
			String firstLetterOrgin = "";
			// 处理热门国家
			if (hotList != null && hotList.size() > 0) {
				if (hotList != null && hotList.size() > 0) {
					cityListMap.put("-1", hotList);
				}
			}

			if (resultArray != null && resultArray.size() > 0) {
				for (OtherNationDataSynchronizeModel nationItem : resultArray) {
					// A null firstLetterPY throws here, and the catch below ends grouping, leaving
					// the groups already built.
					String firstLetterCurrent = nationItem.firstLetterPY.toUpperCase(); // 国家名字拼音首字母
					if (!StringUtil.emptyOrNull(firstLetterOrgin)) {
						// For sorted rows A, A, B the result is "A" mapped to two items and "B" to
						// one. If an initial came back later, put would replace the earlier list
						// for that key.
						if (firstLetterOrgin.equalsIgnoreCase(firstLetterCurrent)) {
							normalList.add(nationItem);
						} else {
							// The new list is put into the map at once and then filled in place,
							// so later rows with the same initial appear in the map without
							// another put.
							normalList = new ArrayList<OtherNationDataSynchronizeModel>();
							normalList.add(nationItem);
							cityListMap.put(firstLetterCurrent, normalList);
							firstLetterOrgin = firstLetterCurrent;
						}
					} else {
						firstLetterOrgin = firstLetterCurrent;
						normalList = new ArrayList<OtherNationDataSynchronizeModel>();
						normalList.add(nationItem);
						cityListMap.put(firstLetterCurrent, normalList);
					}
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cityListMap;
	}

}
