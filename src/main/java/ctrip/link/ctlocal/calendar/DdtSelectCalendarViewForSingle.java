/*
 * Does the same labelling as DdtNotSelectCalendarViewForSingle, but with prices from
 * StaticData.getTimeAndPriceMapSelectTag(). loadData fills the date fields that addPriceLabel
 * compares against, so the order of those two steps matters. In-month days in the window get a
 * currency-marked price or a set date color, and today and the next two days get word labels.
 * Unpriced days keep an empty price, which the parent class refuses to select.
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

public class DdtSelectCalendarViewForSingle extends DdtBaseOverrideCtripCalendarViewForSingle {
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
        // With getCalendarShowPriceDays() returning 30, endCal is today plus 29 days, giving 30
        // days including today.
        endCal.add(Calendar.DAY_OF_MONTH, DetailPageActivity.getCalendarShowPriceDays() - 1);
        endCalDate = MyDateUtil.getFormatDateStrByTime(endCal, 6);

        addPriceLabel(StaticData.getTimeAndPriceMapSelectTag(), CalendarSelectViewHelper.getInstance().getDatesBetween(startCal, endCal));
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
                        // Clearing the price on every visited model, in-month or not, means a
                        // price shows only where this map supplies one.
                        model.setPrice("");
                        if (model.isWithinCurrentMonth()) {
                            String strDate = MyDateUtil.getFormatDateStrByTime(model.getCalendar(), 6);
                            // Only when MyDateUtil.TIME_DIFF_HOUR is negative, yesterday's cell
                            // gets a plain number parsed from the formatted string's characters at
                            // index 6 onward, with the holiday and today flags cleared. A tail of
                            // "12" shows "12"; a non-numeric tail is printed and skipped.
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
                            // The three formatted dates differ, so at most one of these word
                            // labels is set for a cell.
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
                            // Returning here ends the whole pass, so models after the first
                            // in-month day past endCalDate are neither cleared nor labelled. The
                            // check is a string comparison and relies on the formatted strings
                            // sorting in date order.
                            if (strDate.compareTo(endCalDate) > 0) {
                                return;
                            }
                            // A null result for a missing date and an empty price both fall into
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
            // An exception anywhere stops labelling at that cell; earlier cells keep what was set.
            e.printStackTrace();
        }


    }


}
