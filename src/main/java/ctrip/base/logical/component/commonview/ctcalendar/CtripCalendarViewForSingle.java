package ctrip.base.logical.component.commonview.ctcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;

/**
 * A calendar page for picking one date in [min, max]: a title, then each month with its week
 * rows. The picked date is returned as "key_calendar_single_date".
 */
public class CtripCalendarViewForSingle extends CtripCalendarViewBase {
    public static final String KEY_SINGLE_DATE = "key_calendar_single_date";

    protected CtripCalendarModel.CalendarSelectExchangeModelBuilder mBuilder;
    protected ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> mAllDateList =
            new ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBuilder = (CtripCalendarModel.CalendarSelectExchangeModelBuilder)
                    getArguments().getSerializable(CtripCalendarActivity.KEY_BUILDER);
        }
        if (mBuilder == null) {
            mBuilder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(0);
        }
        if (mBuilder.mMinDate == null) {
            mBuilder.mMinDate = Calendar.getInstance();
        }
        if (mBuilder.mMaxDate == null) {
            mBuilder.mMaxDate = (Calendar) mBuilder.mMinDate.clone();
            mBuilder.mMaxDate.add(Calendar.MONTH, Math.max(1, mBuilder.nTotalMonth));
        }
    }

    /** Builds the day cells of the page's range; subclasses then decorate them (prices...). */
    protected void loadData() {
        CalendarSelectViewHelper.getInstance().reset();
        mAllDateList = CalendarSelectViewHelper.getInstance().getDatesBetween(mBuilder.mMinDate, mBuilder.mMaxDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadData();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(getActivity());
        title.setText(mBuilder.mTitleText);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout months = new LinearLayout(getActivity());
        months.setOrientation(LinearLayout.VERTICAL);
        for (ArrayList<CalendarSelectViewHelper.CalendarModel> month : mAllDateList) {
            addMonth(months, month);
        }
        scroll.addView(months);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void addMonth(LinearLayout parent, ArrayList<CalendarSelectViewHelper.CalendarModel> month) {
        Calendar first = null;
        for (CalendarSelectViewHelper.CalendarModel m : month) {
            if (m.isWithinCurrentMonth()) {
                first = m.getCalendar();
                break;
            }
        }
        if (first == null) {
            return;
        }
        String monthText = first.get(Calendar.YEAR) + "年" + (first.get(Calendar.MONTH) + 1) + "月";
        CtripWeekViewForSingle header = new CtripWeekViewForSingle(getActivity());
        header.setCalendarViewBase(this);
        header.init(0, new ArrayList<CalendarSelectViewHelper.CalendarModel>(), 0, monthText);
        parent.addView(header);
        for (int start = 0; start < month.size(); start += 7) {
            final CtripWeekViewForSingle week = new CtripWeekViewForSingle(getActivity());
            week.setCalendarViewBase(this);
            week.init(start / 7, new ArrayList<CalendarSelectViewHelper.CalendarModel>(
                    month.subList(start, Math.min(month.size(), start + 7))), 2, monthText);
            week.initValue(mBuilder.mMinDate, mBuilder.mMaxDate, mBuilder.mSelectedDate, "");
            week.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        CalendarSelectViewHelper.CalendarModel model = week.getDateFromOffset(event.getX());
                        if (model != null && model.isWithinCurrentMonth()) {
                            onDateSelected(model);
                        }
                    }
                    return true;
                }
            });
            parent.addView(week);
        }
    }

    /** A tapped day: within the range it is returned to the caller and the page closes. */
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel model) {
        Calendar day = model.getCalendar();
        if (day.before(dayStart(mBuilder.mMinDate)) || day.after(mBuilder.mMaxDate)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra(KEY_SINGLE_DATE, day);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }
}
