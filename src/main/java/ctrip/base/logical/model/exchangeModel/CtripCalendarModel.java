package ctrip.base.logical.model.exchangeModel;

import java.io.Serializable;
import java.util.Calendar;

/**
 * What a calendar page shows: the page class, the selectable range, months, title and the
 * preselected date; calendarType is also the request code the chosen date comes back with.
 */
public class CtripCalendarModel implements Serializable {
    private final CalendarSelectExchangeModelBuilder builder;

    private CtripCalendarModel(CalendarSelectExchangeModelBuilder builder) {
        this.builder = builder;
    }

    public CalendarSelectExchangeModelBuilder getBuilder() {
        return builder;
    }

    public int getCalendarType() {
        return builder.calendarType;
    }

    public static class CalendarSelectExchangeModelBuilder implements Serializable {
        public int calendarType;
        public Class<?> calendarFragment;
        public Calendar mMinDate;
        public Calendar mMaxDate;
        public Calendar mSelectedDate;
        public int nTotalMonth;
        public String mTitleText = "";

        public CalendarSelectExchangeModelBuilder(int calendarType) {
            this.calendarType = calendarType;
        }

        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<?> calendarFragment) {
            this.calendarFragment = calendarFragment;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar minDate) {
            this.mMinDate = minDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar maxDate) {
            this.mMaxDate = maxDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmSelectedDate(Calendar selectedDate) {
            this.mSelectedDate = selectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setnTotalMonth(int totalMonth) {
            this.nTotalMonth = totalMonth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmTitleText(String titleText) {
            this.mTitleText = titleText;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarType(int calendarType) {
            this.calendarType = calendarType;
            return this;
        }

        public CtripCalendarModel creat() {
            return new CtripCalendarModel(this);
        }
    }
}
