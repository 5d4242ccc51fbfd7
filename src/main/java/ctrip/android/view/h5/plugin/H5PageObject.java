/*
 * Pairs a page name with its H5 fragment as one entry in the H5PageManager list.
 */
package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;

public class H5PageObject {
	public String pageName;
	public H5Fragment h5Container;
	
	public H5PageObject(String pName, H5Fragment h5Page) {
		pageName = pName;
		h5Container = h5Page;
	}
}
