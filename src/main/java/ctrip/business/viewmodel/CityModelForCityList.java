package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A city as one row of a city list. */
public class CityModelForCityList extends ViewModel {
    public CityModel cityModel = new CityModel();
    public boolean isFromPositionLocation = false;
}
