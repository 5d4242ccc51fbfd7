package ctrip.android.tour.im.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the other holders, this does not extend BaseHolder, so it has no avatar or status fields.
 */
public class CardMsgGoodsHolder {
	public ImageView image;// 头像
	public TextView titleText;// 标题
	public TextView descText;// 描述
	public Button sendBtn;// 发送 按钮
	public LinearLayout sendLinear;// 发送 按钮
}
