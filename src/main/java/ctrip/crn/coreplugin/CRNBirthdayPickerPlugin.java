/*
 * Opens a wheel date-picker dialog on the current activity for the selectDate call. The chosen day
 * goes back through the callback as epoch milliseconds, after a success status map. The selectable
 * range runs from minDisplayYear up to the current moment.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.crn.manager.ReactNativeJson;

import java.util.Calendar;

public class CRNBirthdayPickerPlugin extends CRNPlugin {
    @Override
    public String getPluginName() {
        return "BirthdayPicker";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "selectDate")) {
            PickerParams pickerParams=ReactNativeJson.convertToPOJO(param,PickerParams.class);
            Calendar minCalendar = Calendar.getInstance();
            // Only the year changes, so the lower bound keeps today's month, day and time; with
            // minDisplayYear 1950 it is today's calendar date in 1950.
            minCalendar.set(Calendar.YEAR, pickerParams.minDisplayYear);

            Calendar selectCalendar = Calendar.getInstance();
            // A date of -1 leaves the initial selection at the current moment.
            if (pickerParams.date!=-1) {
                selectCalendar.setTimeInMillis(pickerParams.date);
            }

            CtripWheelDatePickDialog datePickDialog = new CtripWheelDatePickDialog(CtripBaseApplication.getInstance().getCurrentActivity(),
                    selectCalendar, minCalendar, Calendar.getInstance(),
                    new CtripWheelDatePickDialog.OnDateChangedListener() {
                        @Override
                        public void birthDateChanged(int year, int month, int day) {
                            Calendar calendar = Calendar.getInstance();
                            // The dialog's month is one-based while Calendar's is zero-based, so
                            // month 5 becomes May; the time of day stays at the moment of
                            // selection.
                            calendar.set(year, month - 1, day);
                            invokeCallback(callback, buildSuccessMap("selectDate"), calendar.getTimeInMillis());
                        }
                    });
            datePickDialog.show();
        }
    }

    public static class PickerParams{
        public long date;
        public int minDisplayYear;
    }
}
