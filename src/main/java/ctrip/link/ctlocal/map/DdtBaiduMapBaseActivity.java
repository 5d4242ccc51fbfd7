/*
 * Subclass of the Baidu map base activity with empty init hooks. It lets callers inject the map
 * and map view into inherited fields, and releases them on destroy.
 */
package ctrip.link.ctlocal.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.link.ctlocal.util.DdtLogUtil;

public class DdtBaiduMapBaseActivity extends CtripBaiduMapBaseActivity {

    @Override
    public void initObjects() {

    }

    @Override
    public void initView() {

    }

    public void setBaiduMap(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setBaiduMapView(MapView mapView) {
        mMapView = mapView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The my-location layer is turned off before the reference is dropped, after the
        // superclass teardown has run.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }

        if (mMapView != null) {
            mMapView = null;
        }
        DdtLogUtil.e("地图销毁");
    }
}
