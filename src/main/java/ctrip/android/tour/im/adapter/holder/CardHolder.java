/*
 * Keeps a card message row's widgets: avatar, title, two description texts, the card frame and the
 * other side's user ID.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CardHolder extends BaseHolder {
	public ImageView image;// 头像
	public TextView texttype;// 标题
	public TextView texttips;// 描述
	public TextView textdesc;// 描述
	public RelativeLayout linkCard;// 卡片框
	public TextView otherCardUid;// 左侧对方的userID
}
