package ctrip.base.logical.component.commonview.ctcalendar;

public class CalendarSelectViewHelper {
}
