package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A city of a province in the address table. */
public class ProvinceCityModel extends ViewModel {
    public String cityName = "";
    public int cityId = 0;
    public int hotFlag = 0;
}
