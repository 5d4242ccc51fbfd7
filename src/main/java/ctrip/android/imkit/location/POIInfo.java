/*
 * Mutable record for one place; its coordinates, title and optional subtitle feed map markers and
 * list rows.
 */
package ctrip.android.imkit.location;

import ctrip.base.logical.util.map.CtripLatLng;

public class POIInfo {
    public String placeID;
    public String title;
    public double latitude;
    public double longitude;
    public String url;
    public CtripLatLng.CTLatLngType from;
    public String country;
    public String vicinity;
    public String callBack;

    public String subTitle;
}
