/*
 * View model for one item: display name, detail text, an int type and an update flag; clone copies
 * it through ViewModel's clone, or logs and returns null if that throws.
 */
package ctrip.android.debug.model;

import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

public class IncrementDateViewModel extends ViewModel{

	public String showItemName = "";
	public String showItemDetail = "";
	public int incrementType = 0;
	public Boolean isUpdateData=false;
	
	
    @Override
    public IncrementDateViewModel clone(){
        IncrementDateViewModel m =null;
        try {
        	m=(IncrementDateViewModel) super.clone();
        }
        catch (Exception e) {
            LogUtil.d("Exception", e);
        }
        return m;
    }
}
