/*
 * Draws one seven-cell row of a calendar as a custom View. It works as either a month heading row
 * (type 0: a divider line plus centred month text) or a day row (type 2: a white fill, an optional
 * pulsing cell background, then the drawDays hook that subclasses override). Cells are square and
 * each is a seventh of the view width. onSizeChanged derives this size and, while the shared
 * select or during bitmap is missing, decodes and scales the background and work/rest bitmaps into
 * the CtripCalendarViewBase, so setCalendarViewBase must be called before the view is first sized.
 * init or setmDayNumbers supply the week's models, and getDateFromOffset and getSelectDayPopView
 * map an x coordinate back to a column's model or a snapshot of that cell.
 */
package ctrip.base.logical.component.commonview.ctcalendar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.business.R;
import ctrip.business.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CtripWeekViewBase extends View {
    public static final int LABEL_DEFAULT = 0xff999999;
    public static final int PRICE_DEFAULT = 0xff999999;
    public static final int SELECT_BG = 0xff099fde;
    public final int NO_ENABLE_DAY = 0xffcccccc;
    public final int WORK_DAY = 0xff333333;
    public final int REST_DAY = 0xff52bce8;
    public final int SELECT_COLOR = 0xffffffff;
    private final int TEXT_SIZE_10 = 10;
    private final int TEXT_SIZE_12 = 12;
    private final int TEXT_SIZE_14 = 14;
    private final int TEXT_SIZE_15 = 15;
    private final int TEXT_SIZE_17 = 17;
    private final int TEXT_SIZE_18 = 18;
    /**
     * Indexed by column, 0 to 6; drawing, hit-testing and the highlight animation all read the
     * model at a column's index.
     */
    protected ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers = new ArrayList<CalendarSelectViewHelper.CalendarModel>();//一周7个数字或者为空
    protected Paint mTravelDatePaint; // 字体颜色;
    protected Paint mTravelDisablePaint; // 字体颜色;
    protected Paint mTravelDateSelectedPaint; // 字体颜色;
    protected Paint mTravelPricePaint; // 价格
    protected Paint mSmallDisTextPaint;
    protected Paint mPaint = new Paint();
    protected Paint mDayNumPaint = new Paint();
    protected Paint mDayTextPaint = new Paint();
    protected Paint noRoomTextPaint;
    private Paint mMonthDrawPaint = new Paint();
    private Paint mLinePaint = new Paint();
    protected Paint mPricePaint = new Paint();
    protected Paint mLabelPaint = new Paint();
    protected Paint mBgPaint = new Paint();

    /**
     * Holder of the bitmaps shared by every week row; onSizeChanged and drawVacation read it
     * directly, so it must be set before the first size change.
     */
    protected CtripCalendarViewBase calendarViewBase;
    private Matrix normalMatrix;
    protected int itemWidth; //单元格item的宽度
    protected int itemHeight;//单元格item的高度
    protected int mWidth;//宽度
    /**
     * Starts as the constructor's estimate, then becomes itemWidth once onSizeChanged runs; every
     * drawing routine uses it as the row height.
     */
    protected int mHeight;//高度
    protected int labelMargin;
    /**
     * Current fill of the animated cell; the update listener rewrites it each frame, and it
     * returns to this value when the animation ends or is cancelled.
     */
    private int cellBgColor = 0xffffffff;
    /**
     * Its alpha byte is zero, so OR-ing an animated alpha into the top byte yields the full
     * colour; for example, alpha 128 puts 0x80 into bits 24 to 31.
     */
    private int animateBgColor = 0x00099fde;
    /**
     * True only while animateDate's animator runs; onDraw checks it before painting the highlight.
     */
    private boolean drawAnimateBg = false;
    /**
     * Date to highlight, matched with Calendar.equals against each model, so it must agree to the
     * millisecond and in the other Calendar settings.
     */
    private Calendar animateCalendar;
    private int workRestWidth, workRestHeight;//工作日或者休息日图标的宽和高

    protected float lineSize;
    /**
     * One dip in pixels, e.g. 3.0 at density 3; every text size in setUpPaints is multiplied by
     * it.
     */
    private float size;
    private int type;//0，则是画月份时使用的类型，2，正常的画一个月
    private String month;

    /**
     * @param context
     */
    protected CtripWeekViewBase(Context context) {
        super(context);
        if (getResources() != null) {
            size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, getContext().getResources().getDisplayMetrics());
            // The cast applies to size before the multiplication, so a density of 2.75 gives 2 * 5
            // = 10 px rather than 13.
            labelMargin = (int) size * 5;
            // 20 dp in pixels, subtracted from the window width for the initial row-height
            // estimate.
            float temp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, getContext().getResources().getDisplayMetrics());
            // Must be assigned before setUpPaints, which uses size and lineSize for text sizes and
            // the stroke width; lineSize is raw pixels, not dp.
            lineSize = 1;
            setUpPaints();
            // Square-cell estimate used before measurement: a 1080 px window at density 3 gives
            // (1080 - 60) / 7 = 145.7, truncated to 145.
            mHeight = (int) ((CtripAppController.getWindowWidth() - temp) / 7f);
            workRestWidth = DeviceInfoUtil.getPixelFromDip(11);
            workRestHeight = DeviceInfoUtil.getPixelFromDip(11);
        }
    }

    protected void drawDays(Canvas canvas) {
    }

    /**
     * 测量View.设置View的宽高
     *
     * @param widthMeasureSpec  参考系的宽度是设置宽度值或者用户选择的宽度
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Until the view has a measured width, take the width the spec offers and the
        // constructor's height estimate.
        if (getMeasuredWidth() == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
        } else if (getMeasuredWidth() < CtripAppController.getWindowWidth() * 2) {
            itemWidth = getMeasuredWidth() / 7;
            itemHeight = itemWidth;
            // A width under 7 px gives itemWidth 0, and then no dimension is set.
            if (itemHeight != 0)
                setMeasuredDimension(getMeasuredWidth(), itemWidth);
        }
    }

    /**
     * 改变大小
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int old) {
        super.onSizeChanged(w, h, oldw, old);
        // Same window-width guard as onMeasure; larger sizes leave the cell metrics unchanged.
        if (w < CtripAppController.getWindowWidth() * 2) {
            mWidth = w;
            itemWidth = mWidth / 7; //获取view的宽度
            itemHeight = itemWidth;
            // Row height follows the cell width, so each cell stays square.
            mHeight = itemWidth;
            // old is the previous height; re-laying out keeps the view's bounds in step with the
            // new square height.
            if (mHeight != old) {//view是变化的,重新布局
                layout(getLeft(), getTop(), getLeft() + mWidth, getTop() + mHeight);
                invalidate();
            }


            //bitmap是空
            if ((calendarViewBase.getSelectBitmap() == null || calendarViewBase.getDuringBitmap() == null)
                            &&
                            itemWidth > 0) {
                if (getResources() != null) {
                    // Recycles whichever of the four shared bitmaps are still alive before new
                    // ones are created; any exception here is swallowed, so decoding still
                    // proceeds.
                    try {
                        //条形框的图片
                        if (calendarViewBase.getSelectBitmap() != null && !calendarViewBase.getSelectBitmap().isRecycled()) {
                            calendarViewBase.getSelectBitmap().recycle();
                        }
                        if (calendarViewBase.getDuringBitmap() != null && !calendarViewBase.getDuringBitmap().isRecycled()) {
                            calendarViewBase.getDuringBitmap().recycle();
                        }

                        if (calendarViewBase.getNormalBitmap() != null && !calendarViewBase.getNormalBitmap().isRecycled()) {
                            calendarViewBase.getNormalBitmap().recycle();
                        }
                        if (calendarViewBase.getSelectBackBitmap() != null && !calendarViewBase.getSelectBackBitmap().isRecycled()) {
                            calendarViewBase.getSelectBackBitmap().recycle();
                        }
                    } catch (Exception e) {

                    }
                    Bitmap bmpSelect = BitmapFactory.decodeResource(getResources(),
                            R.drawable.common_bg_dateblue);
                    Bitmap bmpDuring = BitmapFactory.decodeResource(getResources(),
                            R.drawable.common_bg_date_active);
                    Bitmap bmpSelectBack = BitmapFactory.decodeResource(getResources(),
                            R.drawable.common_bg_dategreen);

                    Bitmap bmpTagRest = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ico_tag_rest);
                    Bitmap bmpWorkTag = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ico_tag_work);
                    // The select bitmap's original size scales all three background bitmaps,
                    // assuming the three drawables share its dimensions; a 90 px source with
                    // itemWidth 150 scales by 150 / 90 ≈ 1.67.
                    int originSelectWidth = bmpSelect.getWidth();
                    int originSelectHeight = bmpSelect.getHeight();
                    // One matrix serves both scalings; it is reset before the second so the icon
                    // scale does not compound with the background scale.
                    normalMatrix = new Matrix();
                    normalMatrix.reset();
                    normalMatrix.postScale(
                            (float) itemWidth / originSelectWidth, (float) itemWidth
                                    / originSelectHeight);

                    calendarViewBase.setSelectBitmap(Bitmap.createBitmap(
                            bmpSelect, 0, 0, originSelectWidth, originSelectHeight,
                            normalMatrix, true));
                    calendarViewBase.setDuringBitmap(Bitmap.createBitmap(
                            bmpDuring, 0, 0, originSelectWidth, originSelectHeight,
                            normalMatrix, true));
                    calendarViewBase.setSelectBackBitmap(Bitmap.createBitmap(
                            bmpSelectBack, 0, 0, originSelectWidth, originSelectHeight,
                            normalMatrix, true));

                    //工作日和休息日图标
                    int originDoorPreersnWdth = bmpWorkTag.getWidth();
                    // Both the work and rest icons are scaled from the work icon's size to
                    // workRestWidth by workRestHeight.
                    int originDoorPreersnHeight = bmpWorkTag.getHeight();
                    normalMatrix.reset();
                    normalMatrix.postScale((float) workRestWidth / originDoorPreersnWdth, (float) workRestHeight / originDoorPreersnHeight);
                    calendarViewBase.setWorkBitmap(Bitmap.createBitmap(bmpWorkTag, 0, 0, originDoorPreersnWdth,
                            originDoorPreersnHeight,
                            normalMatrix, true));
                    //休息日
                    calendarViewBase.setRestBitmap(Bitmap.createBitmap(bmpTagRest, 0, 0, originDoorPreersnWdth,
                            originDoorPreersnHeight,
                            normalMatrix, true));
                    // Frees the three decoded background sources once their scaled copies have
                    // been stored.
                    bmpSelect.recycle();
                    bmpDuring.recycle();
                    bmpSelectBack.recycle();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // type 0 is the month heading row and type 2 a day row; any other value leaves the canvas
        // unpainted.
        switch (type) {
            case 0:
                canvas.drawARGB(255, 255, 255, 255);
                drawXLines(canvas);
                drawMonth(canvas);
                break;
            case 2:
                canvas.drawARGB(255, 255, 255, 255);
                // The highlight is painted before drawDays, so the day text lands on top of it.
                if (drawAnimateBg)
                    drawAnimateBg(animateCalendar, canvas);
                drawDays(canvas);
                break;

            default:
                break;
        }
    }

    public CtripCalendarViewBase getCalendarViewBase() {
        return calendarViewBase;
    }

    public void setCalendarViewBase(CtripCalendarViewBase calendarViewBase) {
        this.calendarViewBase = calendarViewBase;
    }

    /**
     * Maps an x coordinate to its column: with itemWidth 150, x = 320 gives offset 2; columns past
     * the end of the model list, as in a short row, return null.
     */
    protected CalendarSelectViewHelper.CalendarModel getDateFromOffset(float x) {
        int offset = (int) (x / itemWidth);

        return (mDayNumbers == null || offset < 0 || offset >= mDayNumbers.size()) ?
                null : mDayNumbers.get(offset);
    }

    /**
     * 点击日期时候的popup的view
     *
     * @param x
     * @return
     */
    protected View getSelectDayPopView(float x) {
        int offset = (int) (x / itemWidth);
        // A snapshot of one cell, one cell wide and one row high, in RGB_565, which has no alpha
        // channel.
        Bitmap bitmap = Bitmap.createBitmap(itemWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // Shifting left by the column's start brings that cell to the origin: for offset 2 and
        // itemWidth 150, the cell at 300–450 is drawn into 0–150 and the rest is clipped.
        canvas.translate(-offset * itemWidth, 0);
        // Runs the full onDraw path into the bitmap, including any active highlight.
        draw(canvas);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);

        return imageView;
    }

    /**
     * 初始化
     *
     * @param position
     * @param dayNumbers
     * @param type       0其实就是来画月份的，2正常的画一个月
     * @param month
     */
    protected void init(int position, ArrayList<CalendarSelectViewHelper.CalendarModel> dayNumbers, int type, String month) {
        //设置日历数字的列表
        this.mDayNumbers = dayNumbers;
        // type selects the onDraw branch; month is read only by drawMonth, which runs only in type
        // 0.
        this.type = type;
        this.month = month;
    }

    /**
     * 获取日期信息列表
     *
     * @return
     */
    protected ArrayList<CalendarSelectViewHelper.CalendarModel> getmDayNumbers() {
        return mDayNumbers;
    }

    /**
     * 初始化日期信息
     *
     * @param mDayNumbers
     */
    protected void setmDayNumbers(ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers) {
        // Replaces the list without requesting a redraw; call invalidate separately for the change
        // to appear.
        this.mDayNumbers = mDayNumbers;
    }

    protected int getType() {
        return type;
    }

    protected void setType(int type) {
        // Takes effect on the next onDraw; no redraw is requested here.
        this.type = type;
    }

    /**
     * 画月份
     *
     * @param canvas
     */
    private void drawMonth(Canvas canvas) {
        float textHeight = mMonthDrawPaint.getTextSize();
        // Baseline centred in the lower seven eighths of the row, using the text size as the
        // height: with mHeight 150 and size 45, (131.25 + 45) / 2 + 18.75 = 106.875, truncated to
        // 106.
        int y = (int) ((mHeight * 7 / 8.0f + textHeight) / 2 + mHeight / 8.0f);
        // Equals mWidth / 2 in integer division (1050 * 7 / 14 = 525); with centre alignment, the
        // month is centred across the row.
        int x = mWidth * 7 / (7 * 2);

        canvas.drawText(month, x, y, mMonthDrawPaint);
    }

    /**
     * 画假期
     *
     * @param canvas
     * @param calendarModel
     * @param index      在一周中的位置
     */
    public void drawVacation(Canvas canvas, CalendarSelectViewHelper.CalendarModel calendarModel, int index) {
        if (getCalendarViewBase().mShowVacationIcon) {
            // Reads the model at index from mDayNumbers; dateType 1 picks the work icon, 2 picks
            // the rest icon, and any other value draws nothing.
            CalendarSelectViewHelper.CalendarModel model = mDayNumbers.get(index);
            Bitmap bmpTag = null;
            switch (model.getDateType()) {
                case 1:
                    bmpTag = calendarViewBase.getWorkBitmap();
                    break;
                case 2:
                    bmpTag = calendarViewBase.getRestBitmap();
                    break;
                default:
                    break;
            }
            if (bmpTag != null) {
                // The icon sits in the cell's top-right corner: index 2, itemWidth 150 and a 33 px
                // icon give x = 417 and y = 0.
                canvas.drawBitmap(bmpTag, (index + 1) * itemWidth - bmpTag.getWidth(),
                        0, mPaint);
            }
        }
    }

    /**
     * 画顶部的横线
     *
     * @param canvas
     */
    private void drawXLines(Canvas canvas) {
        // A single horizontal line across the top edge, lineSize px wide.
        canvas.drawLine(0, 0, mWidth, 0, mLinePaint);
    }

    /**
     * 画笔的初始化
     * 1.包含colors
     * 2.int字体的大小等
     */
    private void setUpPaints() {
        mMonthDrawPaint.setAntiAlias(true);
        // Text sizes are given in dp and converted to pixels by size; 15 dp at density 3 is 45 px.
        mMonthDrawPaint.setTextSize(size * TEXT_SIZE_15);
        mMonthDrawPaint.setStyle(Paint.Style.FILL);
        mMonthDrawPaint.setColor(getResources().getColor(R.color.month_tv_color));
        mMonthDrawPaint.setTextAlign(Paint.Align.CENTER);

        mDayNumPaint.setAntiAlias(true);
        // The day paints get no colour here; drawDays sets their colour for each cell before
        // drawing.
        mDayNumPaint.setTextSize(size * TEXT_SIZE_17);
        mDayNumPaint.setStyle(Paint.Style.FILL);
        mDayNumPaint.setTextAlign(Paint.Align.CENTER);

        mDayTextPaint.setAntiAlias(true);
        mDayTextPaint.setTextSize(size * TEXT_SIZE_14);
        mDayTextPaint.setStyle(Paint.Style.FILL);
        mDayTextPaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineSize);
        mLinePaint.setColor(getResources().getColor(
                R.color.calendar_divider));
        mLinePaint.setAntiAlias(true);

        mBgPaint.setColor(SELECT_BG);


        // Price and label text is centred on the x it is drawn at, which drawDays places at the
        // cell centre.
        mPricePaint.setTextSize(size * TEXT_SIZE_10);
        mPricePaint.setAntiAlias(true);
        mPricePaint.setStyle(Paint.Style.FILL);
        mPricePaint.setTextAlign(Paint.Align.CENTER);

        mLabelPaint.setTextSize(size * TEXT_SIZE_10);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    //动画效果用
    public void animateDate(final Calendar cal) {
        if (cal != null) {
            this.animateCalendar = cal;
            // Alpha runs from 0 to 255 over 350 ms; repeat count 3 in REVERSE mode gives four
            // passes (up, down, up, down), about 1.4 s in all, ending transparent.
            ValueAnimator animator = ValueAnimator.ofInt(0, 255);
            animator.setDuration(350);
            animator.setRepeatCount(3);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Turns on the highlight branch in onDraw for the animator's lifetime.
                    drawAnimateBg = true;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both restore the white cell colour and stop the highlight
                    // from being drawn.
                    cellBgColor = 0xffffffff;
                    drawAnimateBg = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cellBgColor = 0xffffffff;
                    drawAnimateBg = false;

                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int alpha = (Integer) animation.getAnimatedValue();
                    // Keeps the RGB of animateBgColor, swaps in the animated alpha, then
                    // invalidates so each frame redraws with the new fill.
                    cellBgColor = alpha << 24 | animateBgColor;
                    invalidate();
                }
            });
            animator.start();
        }
    }

    private void drawAnimateBg(Calendar cal, Canvas canvas) {

        if (cal != null) {
            int isIn = -1;
            // Looks for the column whose model's Calendar equals cal; if none does, isIn stays -1
            // and nothing is painted.
            for (CalendarSelectViewHelper.CalendarModel model : mDayNumbers) {
                if (model.getCalendar().equals(cal)) {
                    isIn = mDayNumbers.indexOf(model);
                }
            }
            if (isIn >= 0) {
                Rect rect = new Rect();
                Paint p = new Paint();
                p.setColor(cellBgColor);
                // Fills the whole column, one cell wide from x = itemWidth * isIn, over the full
                // row height.
                rect.left = itemWidth * isIn;
                rect.right = itemWidth * (isIn) + itemWidth;
                rect.bottom = mHeight;
                rect.top = 0;
                canvas.drawRect(rect, p);
            }
        }
    }

    /**
     * 获取itemWidth
     *
     * @return itemWidth
     */
    public int getItemWidth() {
        // Zero until the view has been sized.
        return itemWidth;
    }
}
