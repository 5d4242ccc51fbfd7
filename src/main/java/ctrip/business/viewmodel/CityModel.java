package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A city of a business line; cityID 0 means the place is outside the line's city list. */
public class CityModel extends ViewModel {
    public int cityID = 0;
    public String cityName = "";
    public String cityNameEn = "";
    public String cityCode = "";
    public int provinceId = 0;
    public int countryID = 0;
}
