/*
 * Receives each newly built float view and the milliseconds it has left to show.
 */
package ctrip.android.view.utils;

import ctrip.android.view.view.CtripToutiaoView;

public interface ToutiaoCallBack {
	public void toutiaoCallBack(CtripToutiaoView mToutiaoView, long leftTime);
}
