package ctrip.base.logical.util.map;

import java.io.Serializable;

/** A coordinate and the datum it is in (GPS/WGS-84, COMMON/GCJ-02 or BAIDU/BD-09). */
public class CtripLatLng implements Serializable {
    public enum CTLatLngType {
        GPS, COMMON, BAIDU
    }

    public double latitude;
    public double longitude;
    public CTLatLngType mCTLatLngType = CTLatLngType.COMMON;

    public CtripLatLng(double latitude, double longitude, CTLatLngType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mCTLatLngType = type;
    }
}
