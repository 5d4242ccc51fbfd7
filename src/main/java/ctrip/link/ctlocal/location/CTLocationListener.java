package ctrip.link.ctlocal.location;

/**
 * A class, not an interface, so callers override only the callbacks they need. Every default does
 * nothing.
 */
public class CTLocationListener {
    /**
     * 定位失败
     * @param failedType 失败类型
     */
    public void onLocationFail(CTLocation.CTLocationFailType failedType) {
    }

    /**
     * 定位经纬度成功
     * @param coordinate
     */
    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    /**
     * 定位地址成功
     * @param geoAddress
     */
    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {

    }
    /**
     * 定位携程城市成功
     * @param ctripCity
     */
    public void onLocationCtripCity(CTCtripCity ctripCity) {

    }

    /**
     * 定位地理、携程城市信息成功
     * @param geoAddress
     * @param ctripCity
     */
    public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {

    }
}
