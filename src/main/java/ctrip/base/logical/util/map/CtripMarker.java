package ctrip.base.logical.util.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;

/** A marker on the map, wrapping the map SDK's marker. */
public class CtripMarker {
    private final Marker marker;

    public CtripMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public Bundle getExtraInfo() {
        return marker == null ? null : marker.getExtraInfo();
    }

    public void setToTop() {
        if (marker != null) {
            marker.setToTop();
        }
    }

    public void removeMarker() {
        if (marker != null) {
            marker.remove();
        }
    }
}
