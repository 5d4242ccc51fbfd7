package ctrip.base.logical.component.commonview.ctcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar page of the framework, through its own classes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /** Calendar: the page shows the range's months; a tapped day in range is returned. */
    @Test
    public void calendarReturnsTheChosenDate() throws Exception {
        Calendar min = Calendar.getInstance();
        Calendar max = (Calendar) min.clone();
        max.add(Calendar.DAY_OF_MONTH, 20);
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(2323)
                .setmMinDate(min).setmMaxDate(max).setmTitleText("选择日期").creat();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CtripCalendarManager.goCalendar(from, model);
        Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
        CtripCalendarActivity page = Robolectric.buildActivity(CtripCalendarActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CtripCalendarViewForSingle calendar = (CtripCalendarViewForSingle) page.getSupportFragmentManager().findFragmentByTag("calendar");
        assertNotNull(calendar);
        ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> months =
                CalendarSelectViewHelper.getInstance().getDatesBetween(min, max);
        CalendarSelectViewHelper.CalendarModel pick = null;
        for (CalendarSelectViewHelper.CalendarModel day : months.get(months.size() - 1)) {
            if (day.isWithinCurrentMonth() && !day.getCalendar().after(max)) {
                pick = day;
            }
        }
        calendar.onDateSelected(pick);
        assertTrue(page.isFinishing());
        Calendar chosen = (Calendar) shadowOf(page).getResultIntent().getSerializableExtra("key_calendar_single_date");
        assertEquals(pick.getCalendar().get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
    }
}
