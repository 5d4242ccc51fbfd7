/*
 * Tab bar item that draws its icon as a glyph from an asset icon font, with a label, a chat badge
 * and a message dot. Callers pass one of three fixed Chinese tab labels to setTabName and
 * setIconfont, which map it to localized string resources. Selection is shown only by switching
 * the label and glyph between two ARGB colors.
 */
package ctrip.link.ctlocal.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.link.ctlocal.R;

public class TabIndicatorView extends RelativeLayout {
	private TextView icon;
	private TextView name;
	private TextView tips;
	private ImageView msg_tip;
	private int normalIconId;
	private int focusIconId;

	/**
	 * Blue used for both label and glyph when selected; textColor is the grey default.
	 */
	private int textColorSelected = 0xff008ce6;
	private int textColor = 0xff999999;
	private RelativeLayout chat_layout;
	Typeface typeface;
	Context mContext;

	public TabIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public TabIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflates into this layout itself, so the found views are children of this item; every
	 * constructor goes through here.
	 */
	private void init(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.tab_item_view, this);

		name = (TextView) view.findViewById(R.id.name);
		tips = (TextView) view.findViewById(R.id.chat_tip);
		icon = (TextView) view.findViewById(R.id.icon);
		icon.setTextColor(textColor);
		msg_tip = (ImageView) view.findViewById(R.id.tip);
		chat_layout = (RelativeLayout) view.findViewById(R.id.chat_layout);
		// A new Typeface is loaded from assets for each item created.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/localiconfont.ttf"); //根据路径得到Typeface
		icon.setTypeface(typeface);//设置字体
	}

	/**
	 * Only the three known labels change the text; any other string, including null, leaves the
	 * current name untouched.
	 */
	public void setTabName(String str) {
		if ("首页".equals(str)) {
			name.setText(mContext.getString(R.string.language_home));
		} else if ("消息中心".equals(str)) {
			name.setText(mContext.getString(R.string.language_info));
		} else if ("我的订单".equals(str)) {
			name.setText(mContext.getString(R.string.language_order));
		}

	}

	public void setTabIconResourceId(int normalId, int focusedId) {
		normalIconId = normalId;
		focusIconId = focusedId;
	}

	/**
	 * Same three-way match as setTabName, but selects the icon-font glyph string.
	 */
	public void setIconfont(String str) {
		if ("首页".equals(str)) {
			icon.setText(mContext.getString(R.string.local_home));
		} else if ("消息中心".equals(str)) {
			icon.setText(mContext.getString(R.string.local_info));
		} else if ("我的订单".equals(str)) {
			icon.setText(mContext.getString(R.string.local_order));
		}
	}

	public void setChatTip(String str) {
		tips.setText(str);
	}

	/**
	 * Toggles the whole chat container, so the badge text set by setChatTip is hidden with it.
	 */
	public void setChatTipShow(boolean show) {
		if (show)
			chat_layout.setVisibility(View.VISIBLE);
		else
			chat_layout.setVisibility(View.GONE);
	}

	public void setMsgTipShow(boolean show) {
		if (show)
			msg_tip.setVisibility(View.VISIBLE);
		else
			msg_tip.setVisibility(View.GONE);
	}

	public void setTabSelected(boolean selected) {

		if (selected) {
			name.setTextColor(textColorSelected);
			icon.setTextColor(textColorSelected);
		} else {
			name.setTextColor(textColor);
			icon.setTextColor(textColor);
		}

	}

	//设置选中文字颜色
	public void setDefulat(boolean selected) {
		if (selected) {
			name.setTextColor(textColorSelected);
			icon.setTextColor(textColorSelected);
		}

	}
}
