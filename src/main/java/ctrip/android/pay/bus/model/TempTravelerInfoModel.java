/*
 * Plain view model with a traveler name, an id card type code and an id card number.
 */
package ctrip.android.pay.bus.model;

import ctrip.business.ViewModel;

public class TempTravelerInfoModel extends ViewModel{
    public String name;
    public int idcardtype;
    public String idcardnumber;
}
