/*
 * Draws the day cells of a single-date picker row. initValue sets the inclusive selectable range,
 * the selected date and an optional caption, then invalidates. drawDays paints each in-month day
 * in one of three styles: selected (filled cell, SELECT_COLOR text, caption replacing the label),
 * enabled within the range (model colours), or disabled (NO_ENABLE_DAY). In every style the date
 * is stacked above an optional price and label, and a work or rest icon is drawn last.
 */
package ctrip.base.logical.component.commonview.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

/**
 * 初始化单个控件View的处理
 */
public class CtripWeekViewForSingle extends CtripWeekViewBase {
    /**
     * Inclusive bounds; if either is null, every unselected day is drawn as disabled.
     */
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    /**
     * Compared only by year and day of year, so its time of day does not matter.
     */
    protected Calendar mSelectedDate;
    /**
     * Replaces the selected day's label when non-empty.
     */
    private String mText;

    protected CtripWeekViewForSingle(Context context) {
        super(context);
    }

    /**
     * 画日期数字
     * @param canvas
     */
    @Override
    protected void drawDays(Canvas canvas){
        super.drawDays(canvas);

        float numberHeight = mDayNumPaint.getTextSize();
        // Baseline that vertically centres a lone date: mHeight 150 with a 51 px number size gives
        // (150 + 51) / 2 = 100.
        int datey = (int) ((mHeight  + numberHeight) / 2);

        float textHeight = mDayTextPaint.getTextSize();
        // Same centring for the smaller paint used for today and holidays: a 42 px size gives 96.
        int dateTexty = (int) ((mHeight  + textHeight) / 2);

        int weekCount = 7;
        //用来计算x的坐标
        int div = weekCount * 2;

        Rect rect = new Rect();
        for (int index = 0; index < weekCount; index++){

            // Rows with fewer than seven models stop early.
            if(index >= mDayNumbers.size()){
                break;
            }

            // A null entry leaves its cell blank, with no vacation icon.
            if (mDayNumbers.get(index) == null) {
                continue;
            }

            // Cell centre: column 2 of a 1050 px row is 5 * 1050 / 14 = 375, the midpoint of
            // 300–450.
            int x = ((index * 2 + 1) * mWidth / div);
            final CalendarSelectViewHelper.CalendarModel day = mDayNumbers.get(index);


            // Days from neighbouring months are skipped entirely, so they get no icon either.
            if(!day.isWithinCurrentMonth()){
                continue;
            }
            String dayText = day.getLabel();
            // Declared per column, so one cell's price never shifts the next cell's label; 0 means
            // no price was drawn.
            float priceY = 0;
            float dateY;


            // The selected branch matches on year and day of year rather than Calendar.equals.
            if (mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) == day.getCalendar().get(Calendar.YEAR) && mSelectedDate.get(Calendar.DAY_OF_YEAR) == day.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                if(!StringUtil.emptyOrNull(mText)){
                    dayText = mText;
                }
                rect.left = itemWidth * (index);
                rect.right = itemWidth * (index) + itemWidth;
                rect.bottom = mHeight;
                rect.top = 0;
                canvas.drawRect(rect, mBgPaint);//设置选中效果

                // With both a price and a label, the date moves up to the row midpoint so both fit
                // below it; otherwise it is centred.
                if(!StringUtil.emptyOrNull(day.getPrice()) && !StringUtil.emptyOrNull(dayText)){
                    dateY = mHeight / 2;
                    // Today and holidays use the 14 dp text paint instead of the 17 dp number
                    // paint.
                    if(day.isToday() || day.isHoliday()){
                        mDayTextPaint.setColor(SELECT_COLOR);
                        canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                    }else{
                        mDayNumPaint.setColor(SELECT_COLOR);
                        canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                    }
                }else{
                    if(day.isToday() || day.isHoliday()){
                        mDayTextPaint.setColor(SELECT_COLOR);
                        dateY = dateTexty;
                        canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                    }else{
                        mDayNumPaint.setColor(SELECT_COLOR);
                        dateY = datey;
                        canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                    }
                }
                if(!StringUtil.emptyOrNull(day.getPrice())){
                    mPricePaint.setColor(SELECT_COLOR);
                    // Stacked below the date: mHeight 150 with 30 px price and label sizes gives
                    // dateY 75, priceY 105 and labelY 135.
                    priceY = dateY + mPricePaint.getTextSize();
                    canvas.drawText(day.getPrice(), x,
                            priceY, mPricePaint);
                }
                if(!StringUtil.emptyOrNull(dayText)){
                    mLabelPaint.setColor(SELECT_COLOR);
                    // The label goes under the price if one was drawn, otherwise directly under
                    // the date.
                    float labelY = (priceY > 0 ? priceY : dateY) + mLabelPaint.getTextSize();
                    canvas.drawText(dayText, x, labelY, mLabelPaint);
                }
            }else{

                // Enabled when both bounds are set and the day lies within them, both ends
                // inclusive.
                if(mMinDate != null && mMaxDate != null  && !day.getCalendar().before(mMinDate) && !day.getCalendar().after(mMaxDate)){

                    int dateColor = 0;
                    // SELECT_COLOR equals the white fill that onDraw paints, so a model colour
                    // equal to it is swapped for WORK_DAY to stay visible on an unselected cell.
                    if (day.getDateColor() == SELECT_COLOR) {
                        dateColor = WORK_DAY;
                    }else{
                        dateColor = day.getDateColor();
                    }

                    if(!StringUtil.emptyOrNull(day.getPrice()) && !StringUtil.emptyOrNull(dayText)){
                        dateY = mHeight / 2;
                        if(day.isToday() || day.isHoliday()){
                            mDayTextPaint.setColor(dateColor);
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                        }else{
                            mDayNumPaint.setColor(dateColor);
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                        }
                    }else{
                        if(day.isToday() || day.isHoliday()){
                            mDayTextPaint.setColor(dateColor);
                            dateY = dateTexty;
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                        }else{
                            mDayNumPaint.setColor(dateColor);
                            dateY = datey;
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                        }
                    }

                    if(!StringUtil.emptyOrNull(day.getPrice())){
                        // Unselected enabled days use the model's own price and label colours.
                        mPricePaint.setColor(day.getPriceColor());
                        priceY = dateY + mPricePaint.getTextSize();
                        canvas.drawText(day.getPrice(), x,
                                priceY, mPricePaint);
                    }
                    if(!StringUtil.emptyOrNull(dayText)){
                        mLabelPaint.setColor(day.getLabelColor());
                        float labelY = (priceY > 0 ? priceY : dateY) + mLabelPaint.getTextSize();
                        canvas.drawText(dayText, x, labelY, mLabelPaint);
                    }
                }else {
                    //无效日期
                    if(!StringUtil.emptyOrNull(day.getPrice()) && !StringUtil.emptyOrNull(dayText)){
                        dateY = mHeight / 2 ;
                        if(day.isToday() || day.isHoliday()){
                            mDayTextPaint.setColor(NO_ENABLE_DAY);
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                        }else{
                            mDayNumPaint.setColor(NO_ENABLE_DAY);
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                        }
                    }else{
                        if(day.isToday() || day.isHoliday()){
                            mDayTextPaint.setColor(NO_ENABLE_DAY);
                            dateY = dateTexty;
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayTextPaint);
                        }else{
                            mDayNumPaint.setColor(NO_ENABLE_DAY);
                            dateY = datey;
                            canvas.drawText(day.getColorlessText(), x, dateY, mDayNumPaint);
                        }
                    }
                    if(!StringUtil.emptyOrNull(day.getPrice())){
                        mPricePaint.setColor(NO_ENABLE_DAY);
                        priceY = dateY + mPricePaint.getTextSize();
                        canvas.drawText(day.getPrice(), x,
                                priceY,
                                mPricePaint);
                    }
                    if(!StringUtil.emptyOrNull(dayText)){
                        mLabelPaint.setColor(NO_ENABLE_DAY);
                        float labelY = (priceY > 0 ? priceY : dateY) + mLabelPaint.getTextSize();
                        canvas.drawText(dayText, x, labelY, mLabelPaint);
                    }
                }
            }
            // Painted after the text, so the icon overlays the cell's top-right corner.
            drawVacation(canvas, day,  index);
        }
    }

    /**
     * 画日期
     *
     * @param canvas
     * @param day
     * @param x
     * @param datey
     * @param dateTexty
     * @param i
     */
    protected void drawDate(Canvas canvas, CalendarSelectViewHelper.CalendarModel day, int x, int datey, int dateTexty, int i) {

    }

    /**
     * 画价格
     *
     * @param canvas
     * @param day
     */
    protected void drawPrice(Canvas canvas, CalendarSelectViewHelper.CalendarModel day){

    }

    /**
     * 画标签(Label)
     *
     * @param canvas
     * @param day
     */
    protected void drawLabel(Canvas canvas, CalendarSelectViewHelper.CalendarModel day){

    }

    /**
     * 初始化数值
     *
     * @param minDate
     * @param maxDate
     * @param selectedDate
     * @param text
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, String text) {
        // Both bounds are inclusive; invalidate applies the new values on the next draw.
        this.mMinDate = minDate;
        this.mMaxDate = maxDate;
        this.mSelectedDate = selectedDate;
        this.mText = text;
        invalidate();
    }
}
