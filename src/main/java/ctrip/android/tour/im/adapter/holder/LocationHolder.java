/*
 * Keeps a location row's address text, location image and other side's user ID.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class LocationHolder extends BaseHolder {
	public TextView tvLocationAddress;
	public ImageView ivLocation;
	public TextView otherLocationUid;// 左侧对方的userID
}
