/*
 * Builds a new list that holds a clone of each element. A null input gives an empty list, and any
 * element whose clone fails is skipped.
 */
package ctrip.business.util;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

public class BusinessListUtil {
	public static <T extends CtripBusinessBean> ArrayList<T> cloneList(ArrayList<T> list){
		ArrayList<T> listNew = new ArrayList<T>();
		if(list == null)
			return listNew;
		for (T obj:list) {
			try {
				T objNew = null;
				objNew = (T)obj.clone();
				listNew.add(objNew);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		return listNew;
	}
}
