/*
 * Turns a JSON wheel description into linked per-level row lists for a cascading picker.
 * parseWheelData parses the JSON with fastjson and sorts the components by compIndex.
 * getSortWheelRowData then gathers each component's rows, stamps them with their level and key,
 * and walks the levels recursively. An optional sort JSON guides that walk: its "rids", "showId"
 * and "sub" fields pick the row order, the default row and the sort data for each row's children.
 * The result maps a chained key, built with getMarkKey from FIRST_KEY and each ancestor rid, to
 * the rows shown under that parent.
 */
package ctrip.android.view.wheel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelModelManager {

	// 线性数据中传入的RootKey标识
	public static String FIRST_KEY = ">>tHERootKey";
	// 多级联动时的标识
	public static String SPACE_KEY = "<|kEy|>";

	public static class WheelDataModel implements Serializable{
		public WheelTextModel tip;
		public WheelTextModel title;
		public List<WheelItemModel> comps;
	}

	public static class WheelTextModel implements Serializable{
		/**
		 * 描述
		 */
		public String text;
		/**
		 * 字体size
		 */
		public int fontSize;
		/**
		 * 颜色
		 */
		public String textColor;
	}

	public static class WheelItemModel implements Serializable,Comparable<WheelItemModel>{
		public WheelTextModel title;

		public int flex;

		/**
		 * 当前组件的序号，按此对组件排序
		 */
		public int compIndex;

		public HashMap<String,WheelRowModel> rows;

		@Override
		public int compareTo(WheelItemModel another) {
			// Orders ascending by compIndex; parseWheelData relies on this to order comps.
			return Integer.valueOf(this.compIndex).compareTo(another.compIndex);
		}
	}

	/**
	 * 用于联动的item model
	 */
	public static class WheelRowModel implements Serializable,Cloneable{
		public String text;
		/**
		 * 默认的选中id，根据这个id查找对应row
		 */
		public String the_showId;

		/**
		 * 当前行的id，取自rows中的key
		 */
		public String rid;

		/**
		 * 当前数据所在的level
		 */
		public int combIndex;

		/**
		 * 返回当前数据所显示的数据文本
		 */
		public String getPickerViewText(){
			return text;
		}

		@Override
		protected Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public boolean equals(Object o) {
			// Two rows match only when this rid is non-null and both rid and combIndex are equal;
			// text and the_showId are ignored.
			if(o != null && (o instanceof WheelRowModel)){
				WheelRowModel row = (WheelRowModel)o;
				if(this.rid != null
						&& StringUtil.equals(this.rid, row.rid) && this.combIndex == row.combIndex){
					return true;
				}
			}
			return false;
		}
	}

	public static WheelDataModel parseWheelData(String dataJSON){
		WheelDataModel dataModel = null;
		if(!TextUtils.isEmpty(dataJSON)){
			try{
				// Parse errors are printed and leave dataModel null, so null input, empty input
				// and malformed JSON all return null.
				dataModel = JSON.parseObject(dataJSON, new TypeReference<WheelDataModel>(){});
			}catch (Throwable e){
				e.printStackTrace();
			}

			// 将数据中的item表item排序
			if(dataModel != null && dataModel.comps != null && !dataModel.comps.isEmpty()){
				Collections.sort(dataModel.comps);
			}
		}
		return dataModel;
	}

	/**
	 * 排序后的数据，key标志了有会逐级联动的层次结构
	 * 层级之间使用key(SpaceKey)连在一起
	 */
	public static HashMap<String,List<WheelRowModel>> getSortWheelRowData(WheelDataModel dataModel,JSONObject sortModel){
		// 返回的数据
		HashMap<String,List<WheelRowModel>> returnMap = null;
		if(dataModel != null && dataModel.comps != null && !dataModel.comps.isEmpty()){
			// 0,1,2,3的所有排序前的rows
			HashMap<Integer,List<WheelRowModel>> rowWheelMap = new HashMap<>();
			List<WheelItemModel> itemModels = dataModel.comps;
			// Levels are keyed by position in the sorted comps list, not by compIndex. A null
			// component leaves a gap that stops the recursion at that level.
			for(int i = 0; i < itemModels.size(); i++){
				WheelItemModel itemModel = itemModels.get(i);
				if(itemModel != null){
					ArrayList<WheelRowModel> rowModels = new ArrayList<>();
					HashMap<String,WheelRowModel> rowModelMap = itemModel.rows;
					// 添加一个itemModel中的所有model
					for(Map.Entry<String,WheelRowModel> entry : rowModelMap.entrySet()){
						WheelRowModel model = entry.getValue();
						// These writes change the parsed rows in place. Row order follows HashMap
						// iteration, which is unspecified, so without rids in the sort JSON it
						// does not follow the input.
						model.combIndex = itemModel.compIndex;
						model.rid = entry.getKey();
						rowModels.add(model);
					}

					// 将 model 放到map中
					rowWheelMap.put(i, rowModels);
				}
			}

			returnMap = new HashMap<>();
			// 递归遍历获得排序后的数据
			parseSortModelData(getMarkKey(FIRST_KEY,""),sortModel,0,rowWheelMap,returnMap);
		}

		return returnMap;
	}

	private static void parseSortModelData(String lastRidKey,JSONObject sortModel,int level,
										   HashMap<Integer,List<WheelRowModel>> rowWheelMap,
										   HashMap<String,List<WheelRowModel>> returnMap){

		// Recursion ends when level passes the last component, since get returns null there.
		List<WheelRowModel> rowModelList = rowWheelMap.get(level);
		List<WheelRowModel> tempRowModelList;

		if(rowModelList != null){

			tempRowModelList = new ArrayList<>();

			try {
				boolean sortModelNotNull = false;
				// A non-empty rids array chooses and orders the rows; rids with no matching row
				// are skipped, and repeated rids add repeated copies. Otherwise all rows are
				// copied in their gathered order.
				if(sortModel != null && !sortModel.isNull("rids")){
					JSONArray rids = sortModel.getJSONArray("rids");
					if(rids != null && rids.length() > 0){
						sortModelNotNull = true;
						for(int i = 0; i < rids.length(); i++){
							String ridKey = rids.getString(i);
							// 找到对应id的位置
							for(int j = 0; j < rowModelList.size(); j++){
								WheelRowModel rowModel = rowModelList.get(j);
								if(ridKey.equals(rowModel.rid)){
									tempRowModelList.add((WheelRowModel) rowModel.clone());
									break;
								}
							}
						}
					}
				}
				// 将原来的rowModelList全部加进去
				if(!sortModelNotNull){
					for (WheelRowModel rowModel : rowModelList){
						tempRowModelList.add((WheelRowModel) rowModel.clone());
					}
				}

				// 添加到返回数据
				WheelRowModel curRowModel;
				for(int i = 0; i < tempRowModelList.size(); i++){
					curRowModel = tempRowModelList.get(i);
					// 获取选中的showid
					if(i == 0){
						if(sortModel != null && !sortModel.isNull("showId")){
							curRowModel.the_showId = String.valueOf(sortModel.get("showId"));
						}
						if(TextUtils.isEmpty(curRowModel.the_showId)){
							curRowModel.the_showId = curRowModel.rid;
						}
					}

					// 将model更新到返回的map中
					List<WheelRowModel> theRowModelList = returnMap.get(lastRidKey);
					if(theRowModelList == null){
						theRowModelList = new ArrayList<>();
						returnMap.put(lastRidKey, theRowModelList);
					}
					theRowModelList.add(curRowModel);

					// 进入下一级
					// 构造新的key
					String nextKey = getMarkKey(lastRidKey,curRowModel.rid);

					// 找到当前项的下一级排序数据
					JSONObject nextSortModel = null;
					// Looks up the child sort data by this row's rid. If there is none, the
					// children use the default order and default selection.
					if(sortModel != null && !sortModel.isNull("sub")){
						JSONObject subObject = sortModel.getJSONObject("sub");
						Iterator<String> subObjKeys = subObject.keys();
						while(subObjKeys.hasNext()){
							String subKey = subObjKeys.next();
							if(curRowModel.rid.equals(subKey)){
								nextSortModel = subObject.getJSONObject(subKey);
								break;
							}
						}

					}

					// 递归调用
					parseSortModelData(nextKey,nextSortModel,level + 1,rowWheelMap,returnMap);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins keys with SPACE_KEY; lookups into the getSortWheelRowData map must build their keys
	 * the same way.
	 */
	public static String getMarkKey(String lastKey,String nextRid){
		return  lastKey + SPACE_KEY + nextRid;
	}

}
