/*
 * Plain holder of location data: coordinates and text fields, all public.
 */
package ctrip.android.imkit.viewmodel;

public class IMLocationParams {
    //纬度
    public double lat;
    //经度
    public double lng;
    public String thumburl;
    public String address;
    public String country;
    public String city;
    public String poiname;
}
