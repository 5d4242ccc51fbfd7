// Stand-in for the Baidu map SDK's Marker: a picture pinned to a coordinate of the plain map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1.0f;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.refresh();
        }
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) {
            map.refresh();
        }
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        if (map != null) {
            map.refresh();
        }
    }

    /**
     * Draws this marker above all others.
     */
    public void setToTop() {
        if (map != null) {
            map.toTop(this);
        }
    }
}
