/*
 * Static helpers that read strings and colors from the application's Resources singleton and wrap
 * text in spans that set its color or size.
 */
package ctrip.base.core.util;

import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import ctrip.android.bundle.log.LogcatLogger;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.DeviceInfoUtil;

/**
 * 获取资源的相关工具类
 *
 */

public class ResoucesUtils {
    private static final LogcatLogger logger = new LogcatLogger(ResoucesUtils.class);
    /**
     * 获取资源的String字符串
     * @param resID 资源的ID
     * @param placeHolders 占位字符串
     */
    public static String getString(@StringRes int resID, Object... placeHolders){
        // Uses an empty string as the default, so a failed lookup returns "".
        return getString(resID, "", placeHolders);
    }
    /**
     * 获取资源的String
     * @param resId 资源的ID
     * @param defalut when resId < 0 or res.getString() occur error
     */
    public static String getString(@StringRes int resId, String defalut, Object... placeHolders){
        // Returns the default when Resources is null, when resId is negative, or when the lookup
        // throws NotFoundException. Otherwise placeholders are formatted into the string.
        Resources res = CtripBaseApplication.getInstance().getResources();
	    String resultString = defalut;
        if (res != null && resId >= 0) {
            try {
                resultString = res.getString(resId, placeHolders);
            } catch (Resources.NotFoundException e) {
                logger.e("Resource not found !", e);
            }
        }else{
            logger.e("res is null or resId < 0 !");
        }
        return resultString;
    }

    /**
     * 获取指定颜色的CharSequence
     * @param str 需要处理的字符串
     * @param color 字体的颜色
     * @return 处理之后的CharSequence
     */
    public static CharSequence getColorString(CharSequence str, int color) {
        SpannableString spannableString = new SpannableString(str);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE means text inserted later at either
        // edge does not take on the color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 获取指定字体大小的CharSequence
     * @param str 需要处理的字符串
     * @param size 字体的大小
     * @return 处理之后的CharSequence
     */
    public static CharSequence getSizeString(CharSequence str, int size) {
        SpannableString spannableString = new SpannableString(str);
        // The size is given in dip and converted to pixels for the device, so the same value looks
        // the same on screens of any density.
        spannableString.setSpan(new AbsoluteSizeSpan(DeviceInfoUtil.getPixelFromDip(size)), 0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 获取资源文件colors.xml中的颜色值
     * @param colorRes 资源ID
     */
    public static int getColor(@ColorRes int colorRes){
      // Unlike getString, this has no fallback, so a bad id lets the exception reach the caller.
      return   CtripBaseApplication.getInstance().getResources().getColor(colorRes);
    }
}
