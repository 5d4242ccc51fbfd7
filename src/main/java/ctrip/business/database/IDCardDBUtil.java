/*
 * Looks up ID card types in the other_idcard_type table of the common database through DbManage.
 * Each query uses #name# placeholders that are bound from a map, and its column aliases fill the
 * fields idCardName and iDCardType of IDCardChildModel. The two lookups by id differ only on a
 * miss: one returns null and the other returns an empty model. The list lookup turns an enum into
 * a DataFor code and logs the result as a trace.
 */
package ctrip.business.database;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.orm.DbManage;
import ctrip.business.util.IdCardTypeEnum;
import ctrip.business.viewmodel.IDCardChildModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IDCardDBUtil {
	/**
	 * The #cardId# placeholder is filled from the bind map by DbManage. The aliases match the
	 * IDCardChildModel field names.
	 */
	private static final String getIdCardTypeById = "select " +
			" ItemName as idCardName,"+
			"ItemID as iDCardType" +
			" from " +
			" other_idcard_type " +
			" where ItemID = #cardId#";
	
	private static final String getIdCardModelById = "select " +
			" ItemName as idCardName,"+
			"ItemID as iDCardType" +
			" from " +
			" other_idcard_type " +
			" where  ItemID=#cardId#";
	
	/**
	 * Returns the first matching row, or null when nothing matches or the query throws.
	 */
	public static IDCardChildModel getIdCardModelById(String cardId) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cardId", cardId);
		IDCardChildModel model = null;
		ArrayList<IDCardChildModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardModelById);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultArray != null && resultArray.size() > 0) {
			model = resultArray.get(0);
		}
		return model;
	}

	private static final String getIdCardListByEnumtype = "select " +
			" ItemName as idCardName,"+
			"ItemID as iDCardType" +
			" from " +
			" other_idcard_type " +
			" where  DataFor = #DataFor# order by DataSort asc";

	/**
	 * 获取证件类型
	 */
	public static ArrayList<IDCardChildModel> getIdCardListByEnumtype(IdCardTypeEnum enumtype) {
		ArrayList<IDCardChildModel> resultArray = new ArrayList<IDCardChildModel>();
		try {
			String dataFor = "";
			// Each listed enum value maps to a DataFor code from "1" to "8". Any other value, null
			// included, leaves dataFor as "", and that is bound as it is.
			if (enumtype == IdCardTypeEnum.is_my_ctrip) {
				dataFor = "1";
			} else if (enumtype == IdCardTypeEnum.is_credit_idcard_type) {
				dataFor = "2";
			}
			else if (enumtype == IdCardTypeEnum.is_flight) {
				dataFor = "3";
			}
			else if (enumtype == IdCardTypeEnum.is_global_flight) {
				dataFor = "4";
			}
			else if (enumtype == IdCardTypeEnum.is_train) {
				dataFor = "5";
			}
			else if (enumtype == IdCardTypeEnum.is_ticket) {
				dataFor = "6";
			}
			else if (enumtype == IdCardTypeEnum.is_selfguidedtour) {
				dataFor = "7";
			}
			else if (enumtype == IdCardTypeEnum.is_debitcard) {
				dataFor = "8";
			}

			
			Map<String, Object> bindParamsMap = new HashMap<String, Object>();
			bindParamsMap.put("DataFor", dataFor);
			// Rows arrive sorted by DataSort ascending. If this query throws, the method returns
			// the empty list created above.
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardListByEnumtype);
			ArrayList<String> idCardTypeList = new ArrayList<String>();
			for (IDCardChildModel tempModel : resultArray) {
				idCardTypeList.add(tempModel.iDCardType + "");
			}
			// Records the ids found, the rows and the DataFor code under the trace name
			// "getIdCardIdArrayByEnumtype".
			HashMap<String, Object> traceInfo = new HashMap<String, Object>();
			traceInfo.put("idArray", idCardTypeList);
			traceInfo.put("resultArray", resultArray != null ? resultArray : new ArrayList<>());
			traceInfo.put("dataFor", dataFor);
			CtripActionLogUtil.logTrace("getIdCardIdArrayByEnumtype", traceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}
	
	/**
	 * 获取证件类型
	 */
	public static IDCardChildModel getIdCardTypeById(String cardId) {
		Map<String, Object> bindParamsMap = new HashMap<String, Object>();
		bindParamsMap.put("cardId", cardId);
		ArrayList<IDCardChildModel> resultArray = null;
		try {
			resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardTypeById);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never returns null: when nothing matches or the query fails, the caller gets a fresh
		// IDCardChildModel.
		IDCardChildModel model = new IDCardChildModel();
		if (resultArray != null && resultArray.size() > 0) {
			model = resultArray.get(0);
		}
		return model;
	}
	
}
