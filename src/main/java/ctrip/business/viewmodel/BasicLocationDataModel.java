package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A named place with its coordinates. */
public class BasicLocationDataModel extends ViewModel {
    public String name = "";
    public String latitude = "";
    public String longitude = "";
}
