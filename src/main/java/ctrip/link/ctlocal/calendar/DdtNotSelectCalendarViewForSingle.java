/*
 * After the parent loads, gives each in-month day a price from
 * StaticData.getTimeAndPriceMapNotSelect() and labels today, tomorrow and the day after. loadData
 * stores those dates and the window's last day as formatted strings in fields, and addPriceLabel
 * compares each day's string with them, so the fields must be set first. Days without a price keep
 * the empty price, which the parent class treats as not selectable.
 */
package ctrip.link.ctlocal.calendar;

import android.text.TextUtils;

import ctrip.base.logical.component.commonview.ctcalendar.CalendarSelectViewHelper;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.util.MyDateUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class DdtNotSelectCalendarViewForSingle extends DdtBaseOverrideCtripCalendarViewForSingle {
    private Calendar startCal;
    private Calendar endCal;
    private String yesterdayCalDate;
    private String todayCalDate;
    private String tomorrowCalDate;
    private String afterCalDate;
    private String endCalDate;

    @Override
    protected void loadData() {
        super.loadData();
        startCal = MyDateUtil.MyCalendarInstance();

        todayCalDate = MyDateUtil.getFormatDateStrByTime(startCal, 6);
        Calendar yesterdayCal = (Calendar) startCal.clone();
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayCalDate = MyDateUtil.getFormatDateStrByTime(yesterdayCal, 6);
        Calendar tomorrowCal = (Calendar) startCal.clone();
        tomorrowCal.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowCalDate = MyDateUtil.getFormatDateStrByTime(tomorrowCal, 6);
        Calendar afterCal = (Calendar) startCal.clone();
        afterCal.add(Calendar.DAY_OF_MONTH, 2);
        afterCalDate = MyDateUtil.getFormatDateStrByTime(afterCal, 6);
        endCal = (Calendar) startCal.clone();
        // The window covers getCalendarShowPriceDays() days including today: with 30, endCal is
        // today plus 29 days.
        endCal.add(Calendar.DAY_OF_MONTH, (DetailPageActivity.getCalendarShowPriceDays() - 1));
        endCalDate = MyDateUtil.getFormatDateStrByTime(endCal, 6);

        addPriceLabel(StaticData.getTimeAndPriceMapNotSelect(), CalendarSelectViewHelper.getInstance().getDatesBetween(startCal, endCal));
    }

    private void addPriceLabel(TreeMap<String, String> timeAndPriceMap, ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> mAllDateList) {
        try {
            if (timeAndPriceMap.size() > 0 && mAllDateList.size() > 0) {
                int size_mAllDateList = mAllDateList.size();
                for (int i = 0; i < size_mAllDateList; i++) {
                    ArrayList<CalendarSelectViewHelper.CalendarModel> arrayMonth = mAllDateList.get(i);
                    int size_arrayMonth = arrayMonth.size();
                    for (int j = 0; j < size_arrayMonth; j++) {
                        CalendarSelectViewHelper.CalendarModel model = arrayMonth.get(j);
                        // Every visited model has its price cleared first, including days outside
                        // the current month, so only days found in the map end up priced.
                        model.setPrice("");
                        if (model.isWithinCurrentMonth()) {
                            String strDate = MyDateUtil.getFormatDateStrByTime(model.getCalendar(), 6);
                            // Only when MyDateUtil.TIME_DIFF_HOUR is negative does yesterday's
                            // cell show a plain day number taken from index 6 on: a tail of "07"
                            // parses to 7 and shows "7". A non-numeric tail is printed and the
                            // cell is left as it was.
                            if (MyDateUtil.TIME_DIFF_HOUR < 0 && strDate.equals(yesterdayCalDate)) {
                                try {

                                    String temp = yesterdayCalDate.substring(6);
                                    int date = Integer.parseInt(temp);
                                    model.setColorlessText(date + "");
                                    model.setHoliday(false);
                                    model.setToday(false);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The three formatted dates differ, so at most one of these labels
                            // applies to a cell.
                            if (strDate.equals(todayCalDate)) {
                                model.setColorlessText("今天");
                                model.setHoliday(true);
                            }
                            if (strDate.equals(tomorrowCalDate)) {
                                model.setColorlessText("明天");
                                model.setHoliday(true);
                            }
                            if (strDate.equals(afterCalDate)) {
                                model.setColorlessText("后天");
                                model.setHoliday(true);
                            }
                            // This leaves the whole method, not just the inner loop: the first
                            // in-month day past the window stops labelling, and every later model
                            // keeps its earlier state. The comparison is on strings, so it orders
                            // days only as far as these formatted strings sort.
                            if (strDate.compareTo(endCalDate) > 0) {
                                return;
                            }
                            // A date missing from the map and one with an empty price both take
                            // the date-color branch.
                            String pStr = timeAndPriceMap.get(strDate);
                            if (!TextUtils.isEmpty(pStr)) {
                                model.setPrice("\u00a5" + pStr);
                                model.setPriceColor(0xFFFFA500);
                            } else {
                                model.setDateColor(0xFFCCCCCC);
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
