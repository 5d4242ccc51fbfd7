/*
 * Popup that shows a group chat tips image below an anchor view; tapping the image closes it.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import ctrip.android.tour.R;

public class GroupChatPopUpWindow extends PopupWindow{
	
	private View contentView;	
	
	private View.OnClickListener popUpDismissListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GroupChatPopUpWindow.this.dismiss();
		}
	}; 
	
	/**
	 * The window wraps the inflated layout; being focusable and outside-touchable with a
	 * transparent background lets a touch outside or the back key close it.
	 */
	public GroupChatPopUpWindow(Activity context) {
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflator.inflate(R.layout.cttour_chat_chat_group_popupwindow_tips, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.anim.cttour_chat_chat_recommand_appear);
		ImageView ImageViewNoviceGuide = (ImageView) contentView.findViewById(R.id.chat_groupchat_noviceguide);
		ImageViewNoviceGuide.setOnClickListener(popUpDismissListener);
	}
	
	/**
	 * 切换弹窗的显示和隐藏。
	 * @param parent 弹窗的锚点视图
	 */
	public void showPopUpWindow(View parent){	
		
		// Acts as a toggle: when hidden it opens directly below the anchor, shifted 120 pixels
		// left of its left edge; when showing it switches to the disappear animation and closes.
		if(!isShowing()){
			showAsDropDown(parent, -120, 0);
		}else{
			setAnimationStyle(R.anim.cttour_chat_chat_recommand_disappear);
			dismiss();
		}
	}
	
}
