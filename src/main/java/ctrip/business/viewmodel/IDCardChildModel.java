package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** An identity document type: its id (ItemID) and name. */
public class IDCardChildModel extends ViewModel {
    public int iDCardType = 0;
    public String idCardName = "";
}
