package ctrip.base.logical.component.commonview.ctcalendar;

import android.app.Activity;
import android.content.Intent;

import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;

/** Opens the calendar page; the chosen date comes back to onActivityResult (request = calendar type). */
public class CtripCalendarManager {
    public static void goCalendar(Activity activity, CtripCalendarModel model) {
        if (activity == null || model == null) {
            return;
        }
        Intent intent = new Intent(activity, CtripCalendarActivity.class);
        intent.putExtra(CtripCalendarActivity.KEY_BUILDER, model.getBuilder());
        activity.startActivityForResult(intent, model.getCalendarType());
    }
}
