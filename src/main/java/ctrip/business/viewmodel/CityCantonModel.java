package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A district (canton) of a city in the address table. */
public class CityCantonModel extends ViewModel {
    public int cityId = 0;
    public int canton = 0;
    public String cantonName = "";
}
