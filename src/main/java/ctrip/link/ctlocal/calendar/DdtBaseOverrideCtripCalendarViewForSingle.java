/*
 * Ignores a tapped date whose model has a null or empty price and passes every other tap to the
 * parent calendar's handling, so only priced days can be chosen.
 */
package ctrip.link.ctlocal.calendar;

import android.text.TextUtils;

import ctrip.base.logical.component.commonview.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.logical.component.commonview.ctcalendar.CtripCalendarViewForSingle;

public class DdtBaseOverrideCtripCalendarViewForSingle extends CtripCalendarViewForSingle {
    @Override
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel model) {
        if (!TextUtils.isEmpty(model.getPrice())) {
            super.onDateSelected(model);
        }

    }
}
