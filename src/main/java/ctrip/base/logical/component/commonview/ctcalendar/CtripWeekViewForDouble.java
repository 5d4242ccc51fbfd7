/*
 * Holds the values for a two-date picker row: initValue stores two date ranges, two selected dates
 * and two captions, then requests a redraw. Its drawDays goes straight to the base class hook,
 * which draws nothing.
 */
package ctrip.base.logical.component.commonview.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;

/**
 * 来回程的日历控件,
 * 分去回程
 *
 */
public class CtripWeekViewForDouble extends CtripWeekViewBase {
    private String mDepartText;
    private String mArriveText;
    private Calendar mMinDate;
    private Calendar mMaxDate;
    private Calendar mBackMinDate;
    private Calendar mBackMaxDate;
    private Calendar mSelectedDate;
    private Calendar mReturnSelectedDate;

    protected CtripWeekViewForDouble(Context context, boolean isSmall) {
        super(context);
    }

    /**
     * 初始化参数
     *
     * @param minDate
     * @param maxDate
     * @param backMinDate
     * @param backMaxDate
     * @param selectedDate
     * @param returnSelectedDate
     * @param isShowSmall
     * @param departText
     * @param arriveText
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar backMinDate, Calendar backMaxDate, Calendar selectedDate, Calendar returnSelectedDate,
                             boolean isShowSmall, String departText, String arriveText) {
        this.mMinDate = minDate;
        this.mMaxDate = maxDate;
        this.mBackMinDate = backMinDate;
        this.mBackMaxDate = backMaxDate;
        this.mSelectedDate = selectedDate;
        this.mReturnSelectedDate = returnSelectedDate;
        this.mDepartText = departText;
        this.mArriveText = arriveText;
        // invalidate makes the next draw pick up the new values.
        invalidate();
    }

    /**
     * 画日期
     *
     * @param canvas
     */
    @Override
    protected void drawDays(Canvas canvas) {
        // The base hook draws nothing, so in type 2 this row shows only the white fill and any
        // animated highlight.
        super.drawDays(canvas);
    }

}
