package ctrip.link.ctlocal.multipleDestinations.model;

import java.io.Serializable;

/**
 * A destination city of the city list (destinationCountryCities: cities[]); districtId is the
 * weather district of the city. selected marks the city shown as chosen in the city picker; it is
 * not sent by the server.
 */
public class City implements Serializable {
    private int cityId;
    private String cityName = "";
    private String enCityName = "";
    private int districtId;
    private boolean selected;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getEnCityName() {
        return enCityName;
    }

    public void setEnCityName(String enCityName) {
        this.enCityName = enCityName;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
