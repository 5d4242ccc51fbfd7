/*
 * Receives location broadcasts and stores the coordinate in the shared Constants.currentLocation,
 * tagged by region. Taiwan points are converted with CoordinateUtil, domestic points are kept as
 * COMMON, and all others are kept as GPS.
 */
package ctrip.android.imkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.imkit.location.CoordinateUtil;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.logical.util.map.CtripLatLng;

public class LocationSuccessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            double latitude = intent.getDoubleExtra("latitude", -181d);//The value of Ctrip invalid latlng is -181
            double longitude = intent.getDoubleExtra("longitude", -181d);
            LogUtil.d("nativeLocation", "receive location : " + longitude + "," + latitude);
            // -181 lies outside both valid ranges, so it marks a missing extra. The stored
            // location stays unchanged unless both extras were present.
            if (latitude != -181d && longitude != -181d) {
                Constants.currentLocation = getFormatCtripLatlng(latitude, longitude);
            }
        }
    }

    public static CtripLatLng getFormatCtripLatlng(double latitude, double longitude) {
        CtripLatLng location = null;
        // Taiwan is checked before the domestic test, so a point that matches both is converted.
        // CTCoordinate2D takes longitude first, while CtripLatLng takes latitude first.
        if (CTLocationUtil.isTaiwanLocation(new CTCoordinate2D(longitude, latitude))) {
            location = CoordinateUtil.GCJ02ToWGS84(longitude, latitude);
        } else if (CTLocationUtil.isDemosticLocation(new CTCoordinate2D(longitude, latitude))) {
            location = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.COMMON);
        } else {
            location = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.GPS);
        }
        return location;
    }
}
