/*
 * Keeps one process-wide static list that links each open H5 fragment to the page name it set, in
 * the order the entries were added. getH5PageList hands out the live list itself, which
 * H5PagePlugin.backToPage trims directly.
 */
package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;

import java.util.ArrayList;

public class H5PageManager {
	private static ArrayList<H5PageObject> h5PageList = new ArrayList<H5PageObject>();
	
	public static void pushH5PageToList(String pageName, H5Fragment h5page) {
		boolean isReplaceObj = false;
		// Compares by identity and renames every entry for this fragment; a new entry is appended
		// only when none exists.
		for (int i = h5PageList.size() - 1; i >= 0; i--) {
			H5PageObject pageObj = h5PageList.get(i);
			if(pageObj.h5Container == h5page) {
				pageObj.pageName = pageName;
				h5PageList.set(i, pageObj);
				isReplaceObj = true;
			}
		}
		
		if(!isReplaceObj) {
		H5PageObject pageObj = new H5PageObject(pageName, h5page);
			h5PageList.add(pageObj);
		}
	}
	
	public static void popH5PageFromList(H5Fragment h5page) {
		// Searches from the end and removes only the most recent entry that equals this fragment.
		for (int i = h5PageList.size() - 1; i >= 0; i--) {
			H5PageObject pageObj = h5PageList.get(i);
			if(pageObj.h5Container.equals(h5page)) {
				h5PageList.remove(i);
				break;
			}
		}
	}
	
	public static int getPageListSize(){
		int size = 0;
		if(h5PageList != null)
			size = h5PageList.size();
		return size;
	}
	
	public static ArrayList<H5PageObject> getH5PageList(){
		return h5PageList;
	}
}
