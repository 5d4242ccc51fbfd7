/*
 * Traveler view model with a name, an id card type code and an id card number, all set through the
 * one constructor and public afterwards.
 */
package ctrip.android.pay.bus.model;

import ctrip.business.ViewModel;

public class TravelerInfoModel extends ViewModel{
    public String name;
    public int idCardType;
    public String idCardNumber;

    public TravelerInfoModel(String name, int idCardType, String idCardNumber) {
        this.name = name;
        this.idCardType = idCardType;
        this.idCardNumber = idCardNumber;
    }
}
