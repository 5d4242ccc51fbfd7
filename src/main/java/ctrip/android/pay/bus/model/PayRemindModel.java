/*
 * Reminder text view model; the red and bold flags start as false.
 */
package ctrip.android.pay.bus.model;

import ctrip.business.ViewModel;

public class PayRemindModel extends ViewModel{
    public String text;
    public Boolean isRed = false;
    public Boolean isBold = false;
}
