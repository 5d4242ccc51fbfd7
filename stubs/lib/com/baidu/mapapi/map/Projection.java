// Stand-in for the Baidu map SDK's Projection: screen point <-> coordinate for the plain
// (Web-Mercator) map, 256 px per tile at the current zoom, centre of the view at the map centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom);
    }

    static double x(double lon, double world) {
        return (lon + 180) / 360 * world;
    }

    static double y(double lat, double world) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    public LatLng fromScreenLocation(Point p) {
        double world = worldSize();
        double cx = x(map.target.longitude, world);
        double cy = y(map.target.latitude, world);
        double px = cx + (p.x - map.viewWidth / 2.0);
        double py = cy + (p.y - map.viewHeight / 2.0);
        double lon = px / world * 360 - 180;
        double n = Math.PI - 2 * Math.PI * py / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lon);
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = worldSize();
        double cx = x(map.target.longitude, world);
        double cy = y(map.target.latitude, world);
        int sx = (int) Math.round(x(latLng.longitude, world) - cx + map.viewWidth / 2.0);
        int sy = (int) Math.round(y(latLng.latitude, world) - cy + map.viewHeight / 2.0);
        return new Point(sx, sy);
    }
}
