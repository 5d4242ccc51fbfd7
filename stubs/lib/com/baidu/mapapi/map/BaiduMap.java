// Stand-in for the Baidu map SDK's BaiduMap: the state of the plain map (centre, zoom, overlays,
// info window) and its listeners. MapView draws it and turns touches into status changes.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;
    int viewWidth;
    int viewHeight;
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean heatMapEnabled;
    private boolean myLocationEnabled;
    OnMapLoadedCallback loadedCallback;
    OnMapStatusChangeListener statusListener;
    OnMapClickListener clickListener;
    OnMapTouchListener touchListener;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    void refresh() {
        view.placeInfoWindow();
        view.invalidate();
    }

    // ---------------------------------------------------------------- settings

    public void setMapType(int type) {
        mapType = type;
        refresh();
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBaiduHeatMapEnabled(boolean enabled) {
        heatMapEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // ---------------------------------------------------------------- status

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, visibleBounds());
    }

    private LatLngBounds visibleBounds() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        Projection p = getProjection();
        return new LatLngBounds.Builder()
                .include(p.fromScreenLocation(new Point(0, 0)))
                .include(p.fromScreenLocation(new Point(viewWidth, viewHeight)))
                .build();
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update, true);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update, true);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        apply(update, true);
    }

    private void apply(MapStatusUpdate update, boolean notify) {
        if (update == null) {
            return;
        }
        if (notify && statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = fitZoom(update.bounds);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom > 0) {
            zoom = clampZoom(update.zoom);
        }
        if (update.zoomBy != 0) {
            zoom = clampZoom(zoom + update.zoomBy);
        }
        refresh();
        if (notify && statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private float fitZoom(LatLngBounds b) {
        int w = viewWidth > 0 ? viewWidth : 1080;
        int h = viewHeight > 0 ? viewHeight : 1920;
        for (float z = MAX_ZOOM; z > MIN_ZOOM; z--) {
            double world = 256 * Math.pow(2, z);
            double dx = Math.abs(Projection.x(b.northeast.longitude, world) - Projection.x(b.southwest.longitude, world));
            double dy = Math.abs(Projection.y(b.northeast.latitude, world) - Projection.y(b.southwest.latitude, world));
            if (dx <= w && dy <= h) {
                return z;
            }
        }
        return MIN_ZOOM;
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /**
     * Moves the centre by a drag of (dx, dy) screen pixels.
     */
    void panBy(float dx, float dy) {
        Point c = new Point(viewWidth / 2 - Math.round(dx), viewHeight / 2 - Math.round(dy));
        target = getProjection().fromScreenLocation(c);
        refresh();
    }

    // ---------------------------------------------------------------- overlays

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build(this);
        overlay.map = this;
        overlays.add(overlay);
        refresh();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> list = new ArrayList<>();
        for (OverlayOptions o : options) {
            list.add(addOverlay(o));
        }
        return list;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        refresh();
    }

    void toTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
        refresh();
    }

    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        infoWindow = null;
        refresh();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        refresh();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        refresh();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && bounds.contains(((Marker) o).position)) {
                list.add((Marker) o);
            }
        }
        return list;
    }
}
