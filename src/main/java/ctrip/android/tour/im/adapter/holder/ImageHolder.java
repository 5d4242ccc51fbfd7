/*
 * Keeps an image message row's picture view and the other side's user ID.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.TextView;

import ctrip.android.tour.im.utils.OverlayImageView;

public class ImageHolder extends BaseHolder {
	public OverlayImageView image;// 图片消息
	public TextView otherImageUid;// 左侧对方的userID
}
