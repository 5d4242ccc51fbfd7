/*
 * Defines three title bar colour schemes, each holding a name and six ARGB colour ints that
 * Color.parseColor produces when the enum is initialized. The getters return these values. The
 * setters overwrite them on the single shared constant, so a change is seen by every user of that
 * constant for the rest of the process.
 */
package ctrip.android.view.h5.pkg;

import android.graphics.Color;

public enum H5TitleBarEnum {
	
	//白色标题
	WHITE_TITLE_BAR("white",Color.parseColor("#333333"),Color.parseColor("#666666"),Color.parseColor("#ffffff"),
			Color.parseColor("#099fde"),Color.parseColor("#099fde"),Color.parseColor("#d2d2d2")),
	// 蓝色标题
	BLUE_TITLE_BAR("blue",Color.parseColor("#ffffff"),Color.parseColor("#b9dcf2"),Color.parseColor("#099fde"),
			Color.parseColor("#ffffff"),Color.parseColor("#ffffff"),0),
	
	// 灰色标题
	GRAY_TITLE_BAR("gray",Color.parseColor("#333333"),Color.parseColor("#909090"),Color.parseColor("#f7f7f7"),
			Color.parseColor("#333333"),Color.parseColor("#333333"),Color.parseColor("#e0e0e4"));
	
	// 名称
	private String name;
	// 主标题字体颜色
	private int titleColor;
	//副标题字体颜色
	private int subTitleColor;
	// 背景颜色
	private int backgroundColor;
	//返回按钮颜色
	private int iconColor;
	//文字按钮颜色
	private int textButtonColor;
	//线条颜色
	private int lineColor;
	
	/**
	 * Arguments come in the order name, title, subtitle, background, icon, text button, line; the
	 * constants above depend on this order.
	 */
	private H5TitleBarEnum(String pName,int pTitleColor,int pSubTitleColor,int pBackgroundColor,
			int pIconColor,int pTextButtonColor,int pLineColor) {
		this.name = pName;
		this.titleColor = pTitleColor;
		this.subTitleColor = pSubTitleColor;
		this.backgroundColor = pBackgroundColor;
		this.iconColor = pIconColor;
		this.textButtonColor = pTextButtonColor;
		this.lineColor = pLineColor;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * This changes only the name field, not the constant's name() that valueOf uses.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getSubTitleColor() {
		return subTitleColor;
	}

	public void setSubTitleColor(int subTitleColor) {
		this.subTitleColor = subTitleColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public int getIconColor() {
		return iconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	public int getTextButtonColor() {
		return textButtonColor;
	}

	public void setTextButtonColor(int textButtonColor) {
		this.textButtonColor = textButtonColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	/**
	 * BLUE_TITLE_BAR passes a literal 0 for this value instead of a parsed colour; as an ARGB int,
	 * 0 has zero alpha, so its line colour is fully transparent.
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

}
