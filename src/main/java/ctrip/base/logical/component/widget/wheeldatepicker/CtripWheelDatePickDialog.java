package ctrip.base.logical.component.widget.wheeldatepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/** Date picker limited to [min, max]; reports year, month (1-12) and day. */
public class CtripWheelDatePickDialog {
    public interface OnDateChangedListener {
        void birthDateChanged(int year, int month, int day);
    }

    private final DatePickerDialog dialog;

    public CtripWheelDatePickDialog(Context context, Calendar selected, Calendar min, Calendar max,
                                    final OnDateChangedListener listener) {
        Calendar start = selected != null ? selected : (max != null ? max : Calendar.getInstance());
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.birthDateChanged(year, month + 1, dayOfMonth);
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        }
        if (max != null) {
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
    }

    public void show() {
        dialog.show();
    }
}
