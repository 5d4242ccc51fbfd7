package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A place entry of a selection list: its id and name, and its coordinates. */
public class BasicLocationDataModel extends ViewModel {
    public int itemID = 0;
    public String itemName = "";
    public String latitude = "";
    public String longitude = "";
}
