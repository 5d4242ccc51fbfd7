/*
 * Presets the parent calendar exchange-model builder with the fixed value 8215, so callers build
 * it with no arguments.
 */
package ctrip.link.ctlocal.calendar;

import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;

public class DdtCalendarSelectExchangeModelBuilder extends CtripCalendarModel.CalendarSelectExchangeModelBuilder {
    public DdtCalendarSelectExchangeModelBuilder() {
        super(8215);
    }
}
