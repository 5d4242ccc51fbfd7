package ctrip.base.logical.util.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;

/**
 * Base of the map screens: holds the map and its view (subclasses create or set them in
 * initObjects/initView), hooks the map's events (loaded, moved, marker tapped) and offers
 * centring, zooming, markers and info windows in any coordinate datum. Dialog buttons of the
 * map screens arrive here too.
 */
public abstract class CtripBaiduMapBaseActivity extends CtripBaseActivityV2
        implements CtripHandleDialogFragmentEvent, CtripSingleDialogFragmentCallBack {
    protected BaiduMap mBaiduMap;
    protected MapView mMapView;
    protected CtripBaiduMapParamModel mMapProperties;

    public abstract void initObjects();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObjects();
        initView();
        setUpMapView();
    }

    /** Takes the map from the map view and listens to its events. */
    protected void setUpMapView() {
        if (mMapView == null) {
            return;
        }
        mBaiduMap = mMapView.getMap();
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                CtripBaiduMapBaseActivity.this.onMapLoaded();
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                CtripBaiduMapBaseActivity.this.onMapStatusChangeFinish();
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerClickEvent(new CtripMarker(marker));
                return true;
            }
        });
    }

    /** The map finished loading. */
    public void onMapLoaded() {
    }

    /** The map stopped moving. */
    public void onMapStatusChangeFinish() {
    }

    /** Applies mMapProperties (controls, zoom, start centre) to the map. */
    protected void setAllProperties() {
        if (mMapProperties == null || mMapView == null) {
            return;
        }
        mMapView.showScaleControl(mMapProperties.mShowScale);
        mMapView.showZoomControls(mMapProperties.mShowZoomControls);
        if (mBaiduMap != null && mMapProperties.mZoom > 0) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMapProperties.mZoom));
        }
        if (mBaiduMap != null && (mMapProperties.mTargetLatitude != 0 || mMapProperties.mTargetLongitude != 0)) {
            setMapCenter(new CtripLatLng(mMapProperties.mTargetLatitude, mMapProperties.mTargetLongitude,
                    CtripLatLng.CTLatLngType.COMMON));
        }
    }

    /** Puts the "you are here" marker at the position. */
    public CtripMarker addDefaultLocateMarker(CtripLatLng position, Bundle extraInfo) {
        if (mBaiduMap == null || position == null) {
            return null;
        }
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        Bitmap dot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1E88E5);
        new Canvas(dot).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        MarkerOptions options = new MarkerOptions().position(toBaidu(position))
                .icon(BitmapDescriptorFactory.fromBitmap(dot)).anchor(0.5f, 0.5f).extraInfo(extraInfo);
        return new CtripMarker((Marker) mBaiduMap.addOverlay(options));
    }

    /** Shows a view above the position (yOffset pixels, negative is up). */
    public void addInfoWindow(View view, CtripLatLng position, int yOffset, Bundle extraInfo) {
        if (mBaiduMap != null && view != null && position != null) {
            mBaiduMap.showInfoWindow(new InfoWindow(view, toBaidu(position), yOffset));
        }
    }

    @Override
    public void onPositiveBtnClick(String tag) {
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
    }

    @Override
    public void onSingleBtnClick(String tag) {
    }

    /** Called when a marker was tapped; subclasses react. */
    public void onMarkerClickEvent(CtripMarker marker) {
    }

    public void showScaleControl(boolean show) {
        if (mMapView != null) {
            mMapView.showScaleControl(show);
        }
    }

    private static LatLng toBaidu(CtripLatLng p) {
        if (p == null) {
            return null;
        }
        switch (p.mCTLatLngType) {
            case GPS:
                return CtripBaiduMapUtil.convertGPSToBaidu(p);
            case COMMON:
                return CtripBaiduMapUtil.convertAmapToBaidu(p);
            default:
                return new LatLng(p.latitude, p.longitude);
        }
    }

    /** The map's centre in BD-09. */
    public CtripLatLng getMapCenter() {
        if (mBaiduMap == null || mBaiduMap.getMapStatus() == null || mBaiduMap.getMapStatus().target == null) {
            return null;
        }
        LatLng target = mBaiduMap.getMapStatus().target;
        return new CtripLatLng(target.latitude, target.longitude, CtripLatLng.CTLatLngType.BAIDU);
    }

    public void setMapCenter(CtripLatLng center) {
        if (mBaiduMap != null && center != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(toBaidu(center)));
        }
    }

    public void setMapCenter(CtripLatLng center, boolean animate) {
        if (mBaiduMap != null && center != null) {
            if (animate) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(toBaidu(center)));
            } else {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(toBaidu(center)));
            }
        }
    }

    public void setMapCenter(CtripLatLng center, float zoom) {
        if (mBaiduMap != null && center != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(toBaidu(center), zoom));
        }
    }

    public float getMapZoomLevel() {
        return mBaiduMap == null || mBaiduMap.getMapStatus() == null ? 0 : mBaiduMap.getMapStatus().zoom;
    }

    public void setMapZoom(float zoom) {
        if (mBaiduMap != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
        }
    }

    /** Frames all the points. */
    public void autoZoomToSpan(CtripLatLng[] points) {
        if (points == null || points.length == 0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripLatLng p : points) {
            if (p != null) {
                builder.include(toBaidu(p));
            }
        }
        autoZoomToSpan(builder.build(), true);
    }

    public void autoZoomToSpan(LatLngBounds bounds, boolean animate) {
        if (mBaiduMap == null || bounds == null) {
            return;
        }
        if (animate) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /** Zooms so that the given radius (metres) around the centre fills the view's half width. */
    public void autoZoomByRadium(float radius) {
        if (mBaiduMap == null || radius <= 0) {
            return;
        }
        // At zoom z one screen (about 1000 px) covers about 40,000 km / 2^z.
        double zoom = Math.log(40000000.0 / (radius * 2)) / Math.log(2);
        setMapZoom((float) Math.max(3, Math.min(21, zoom)));
    }

    public CtripMarker addNormalMarkerByAnchor(CtripLatLng position, int drawableResId, float anchorX, float anchorY,
                                               Bundle extraInfo) {
        if (mBaiduMap == null || position == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions().position(toBaidu(position))
                .icon(BitmapDescriptorFactory.fromResource(drawableResId)).anchor(anchorX, anchorY)
                .extraInfo(extraInfo);
        return new CtripMarker((Marker) mBaiduMap.addOverlay(options));
    }

    public CtripMarker addSpecialMarkerByAnchor(CtripLatLng position, View view, float anchorX, float anchorY,
                                                Bundle extraInfo) {
        if (mBaiduMap == null || position == null || view == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions().position(toBaidu(position))
                .icon(BitmapDescriptorFactory.fromView(view)).anchor(anchorX, anchorY).extraInfo(extraInfo);
        return new CtripMarker((Marker) mBaiduMap.addOverlay(options));
    }
}
