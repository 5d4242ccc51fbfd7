package ctrip.base.logical.component.commonview.ctcalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.DateUtil;

/**
 * Builds the day cells of the calendar screen. Cells are kept per date while a calendar is open,
 * so the page that shows them and the code that adds prices to them share the same cells.
 */
public class CalendarSelectViewHelper {
    private static final CalendarSelectViewHelper INSTANCE = new CalendarSelectViewHelper();
    private final Map<String, CalendarModel> cells = new HashMap<String, CalendarModel>();

    public static CalendarSelectViewHelper getInstance() {
        return INSTANCE;
    }

    /** One day cell: date, texts, price and colours, and its place in the month grid. */
    public static class CalendarModel {
        private Calendar calendar;
        private boolean withinCurrentMonth;
        private boolean today;
        private boolean holiday;
        private String label = "";
        private String colorlessText = "";
        private String price = "";
        private int dateColor = 0xff333333;
        private int priceColor = 0xff999999;
        private int labelColor = 0xff999999;
        private int dateType;

        public Calendar getCalendar() {
            return calendar;
        }

        public boolean isWithinCurrentMonth() {
            return withinCurrentMonth;
        }

        public boolean isToday() {
            return today;
        }

        public void setToday(boolean today) {
            this.today = today;
        }

        public boolean isHoliday() {
            return holiday;
        }

        public void setHoliday(boolean holiday) {
            this.holiday = holiday;
        }

        public String getLabel() {
            return label;
        }

        public String getColorlessText() {
            return colorlessText;
        }

        public void setColorlessText(String colorlessText) {
            this.colorlessText = colorlessText;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getDateColor() {
            return dateColor;
        }

        public void setDateColor(int dateColor) {
            this.dateColor = dateColor;
        }

        public int getPriceColor() {
            return priceColor;
        }

        public void setPriceColor(int priceColor) {
            this.priceColor = priceColor;
        }

        public int getLabelColor() {
            return labelColor;
        }

        /** 1 working day, 2 rest day, 0 normal. */
        public int getDateType() {
            return dateType;
        }
    }

    /** Forgets the cells of the previous calendar page. */
    public synchronized void reset() {
        cells.clear();
    }

    private static String key(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    private CalendarModel cell(Calendar day, Calendar today) {
        String k = key(day);
        CalendarModel m = cells.get(k);
        if (m == null) {
            m = new CalendarModel();
            m.calendar = (Calendar) day.clone();
            m.withinCurrentMonth = true;
            m.today = k.equals(key(today));
            m.label = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            m.colorlessText = m.today ? "今天" : m.label;
            m.dateType = CtripHolidayUtil.getInstance().getDateType(day);
            cells.put(k, m);
        }
        return m;
    }

    /**
     * The months from start to end, each a list of cells in week rows (Sunday first): blank
     * cells (not within the month) pad the first and last week.
     */
    public synchronized ArrayList<ArrayList<CalendarModel>> getDatesBetween(Calendar start, Calendar end) {
        ArrayList<ArrayList<CalendarModel>> months = new ArrayList<ArrayList<CalendarModel>>();
        if (start == null || end == null) {
            return months;
        }
        Calendar today = DateUtil.getCurrentCalendar();
        Calendar month = (Calendar) start.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        while (month.get(Calendar.YEAR) < end.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                && month.get(Calendar.MONTH) <= end.get(Calendar.MONTH))) {
            ArrayList<CalendarModel> list = new ArrayList<CalendarModel>();
            int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            for (int i = 0; i < lead; i++) {
                list.add(blank());
            }
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            Calendar day = (Calendar) month.clone();
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                list.add(cell(day, today));
            }
            while (list.size() % 7 != 0) {
                list.add(blank());
            }
            months.add(list);
            month.add(Calendar.MONTH, 1);
        }
        return months;
    }

    private static CalendarModel blank() {
        CalendarModel m = new CalendarModel();
        m.calendar = Calendar.getInstance();
        m.withinCurrentMonth = false;
        m.label = "";
        m.colorlessText = "";
        return m;
    }
}
