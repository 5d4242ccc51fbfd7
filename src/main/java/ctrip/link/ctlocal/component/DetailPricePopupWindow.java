/*
 * Bottom-anchored style popup holding the detailed price layout, 70% of the screen height and full
 * width. Callers fill mView with content before showing it; focusable plus a set background let a
 * tap outside or back dismiss it.
 */
package ctrip.link.ctlocal.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.AndroidUtil;

/**
 * PopupWindow 详细价格计算方式
 */

public class DetailPricePopupWindow extends PopupWindow {
    public View mView;
    private Context mContext;

    public DetailPricePopupWindow(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.detail_popup_window, null);
        //设置点击外部关闭PopupWindow
        setOutsideTouchable(true);
        setContentView(mView);
        final int screenHeight = AndroidUtil.getScreenHeight(mContext);
        // Example: a 1920 px tall screen gives a 1344 px popup.
        final int height = (int) (screenHeight*0.7);
        setHeight(height);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为白色
        ColorDrawable dw = new ColorDrawable(-1);
        //设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.DetailPopupWindow);
    }

}
