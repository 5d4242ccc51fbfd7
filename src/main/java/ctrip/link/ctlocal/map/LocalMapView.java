/*
 * Hosts either a Baidu MapView or a WebView inside a FrameLayout, chosen by setUseGoogleMap, and
 * forwards Baidu-mode map operations to a bound DdtBaiduMapBaseActivity. The constructors build
 * the Baidu view at once. bindVacationMapActivity must be called after the last setUseGoogleMap
 * and before any forwarding method, since those dereference the bound activity. Points given to
 * the center and marker methods are tagged as Baidu coordinates, while the static helpers convert
 * between coordinate systems through CtripBaiduMapUtil. In WebView mode the forwarding methods do
 * nothing or return null or 0, and the host forwards onPause, onResume and onDestroy to the
 * MapView.
 */
package ctrip.link.ctlocal.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;

import java.util.ArrayList;

public class LocalMapView extends FrameLayout {

	// 3000 * PI / 180
	static final double x_pi = 52.35987755982988;

	// baidu map
	private MapView mBaiDuMapView;

	/**
	 * Created only by setUseGoogleMap(true) and only added as a child; no map call in this class
	 * reaches it.
	 */
	private WebView mGoogleWebView;

	/**
	 * Set by bindVacationMapActivity and null until then.
	 */
	private DdtBaiduMapBaseActivity mCtripBaiduMapBaseActivity;

	// 默认使用百度地图
	private boolean isUseGoogleMap = false;

	public LocalMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Builds the Baidu MapView immediately, so getBaiDuMapView is non-null right after
		// construction.
		setUseGoogleMap(false);

	}

	public LocalMapView(Context context) {
		// Both shorter constructors chain into the three-argument one.
		this(context, null);
	}

	public LocalMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 绑定地图 Activity
	 *
	 * @param baseActivity
	 */
	public void bindVacationMapActivity(DdtBaiduMapBaseActivity baseActivity) {
		mCtripBaiduMapBaseActivity = baseActivity;
		// Only in Baidu mode does the activity receive the map; in WebView mode it keeps whatever
		// it held before.
		if (!isUseGoogleMap) {
			mCtripBaiduMapBaseActivity.setBaiduMap(mBaiDuMapView.getMap());
			mCtripBaiduMapBaseActivity.setBaiduMapView(mBaiDuMapView);
		}
	}

	/**
	 * 是否使用谷歌地图
	 *
	 * @return
	 */
	public boolean isUseGoogleMap() {
		return isUseGoogleMap;
	}

	/**
	 * 配置百度地图或者Google地图
	 *
	 * @param isUseGoogleMap
	 */
	public void setUseGoogleMap(boolean isUseGoogleMap) {
		// Old children are removed and the old MapView destroyed before the new view is built, so
		// switching never leaves two maps attached; any earlier binding then refers to the
		// destroyed MapView until bindVacationMapActivity runs again.
		this.removeAllViews();
		if (mBaiDuMapView != null) {
			mBaiDuMapView.onDestroy();
			mBaiDuMapView = null;
		}
		this.isUseGoogleMap = isUseGoogleMap;
		if (this.isUseGoogleMap) {
			mGoogleWebView = new WebView(getContext());
			mGoogleWebView.setClickable(true);
			this.addView(mGoogleWebView);
		} else {
			mBaiDuMapView = new MapView(getContext());
			mBaiDuMapView.setClickable(true);
			mBaiDuMapView.showScaleControl(false);
			mBaiDuMapView.showZoomControls(false);
			mBaiDuMapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mBaiDuMapView.getMap().setTrafficEnabled(false);
			mBaiDuMapView.getMap().setBaiduHeatMapEnabled(false);
			this.addView(mBaiDuMapView);
		}

	}

	public LatLng getBaiduMapCenter() {
		CtripLatLng ctripLatLon = mCtripBaiduMapBaseActivity.getMapCenter();
		// COMMON centers are converted with convertAmapToBaidu, BAIDU centers are copied as they
		// are, and any other type yields null.
		return ctripLatLon.mCTLatLngType
				.equals(CtripLatLng.CTLatLngType.COMMON) ? convertAmapToBaidu(new CtripLatLng(
				ctripLatLon.latitude, ctripLatLon.longitude,
				CtripLatLng.CTLatLngType.COMMON)) : ctripLatLon.mCTLatLngType
				.equals(CtripLatLng.CTLatLngType.BAIDU) ? new LatLng(
				ctripLatLon.latitude, ctripLatLon.longitude)
				: null;
	}
	public void setMapCenter(LatLng baiduCoordLonLat) {
		// The point is tagged BAIDU, so callers must pass Baidu coordinates, not COMMON ones.
		mCtripBaiduMapBaseActivity.setMapCenter(new CtripLatLng(baiduCoordLonLat.latitude, baiduCoordLonLat.longitude, CtripLatLng.CTLatLngType.BAIDU));
	}
	
	public void setMapCenter(LatLng baiduCoordLonLat, float zoomLevel) {
		mCtripBaiduMapBaseActivity.setMapCenter(new CtripLatLng(baiduCoordLonLat.latitude, baiduCoordLonLat.longitude, CtripLatLng.CTLatLngType.BAIDU), zoomLevel);
	}

	/**
	 * 百度地图原生获取
	 * 
	 * @return
	 */
	public MapView getBaiDuMapView() {
		return mBaiDuMapView;
	}

	/**
	 * 根据两个点（西南角、东北角），自适应展示区域
	 * 
	 * @param sw
	 * @param ne
	 */
	public void autoZoomToSpan(CtripLatLng sw, CtripLatLng ne) {
		if (!isUseGoogleMap) {
			// The two corners are passed as a two-point array, so the base activity fits both.
			mCtripBaiduMapBaseActivity.autoZoomToSpan(new CtripLatLng[] { sw, ne });
		}

	}

	public void autoZoomToSpan(CtripLatLng... ctripLatLngs) {
		if (!isUseGoogleMap) {
			mCtripBaiduMapBaseActivity.autoZoomToSpan(ctripLatLngs);
		}
	}

	public void autoZoomToSpan(LatLngBounds bounds) {
		if (!isUseGoogleMap) {
			mCtripBaiduMapBaseActivity.autoZoomToSpan(bounds, true);
		}
	}

	public void autoZoomByRadium(float radium) {
		if (!isUseGoogleMap) {
			mCtripBaiduMapBaseActivity.autoZoomByRadium(radium);
		}
	}
	public float getMapZoomLevel() {

		// In WebView mode 0 is returned without asking the activity.
		return isUseGoogleMap ? 0 : mCtripBaiduMapBaseActivity
				.getMapZoomLevel();
	}

	public void setMapZoom(float zoom) {

		if (!isUseGoogleMap) {
			mCtripBaiduMapBaseActivity.setMapZoom(zoom);
		}
	}



	// -------------------------------------标注物--------------------------------------------
	// Marker/View/Poi/

	/**
	 * 添加图片标注物
	 * 
	 * @param baiduCoordLonLat
	 * @param drawableResId
	 * @param bundle
	 * @return
	 */
	public CtripMarker addMarker(LatLng baiduCoordLonLat, int drawableResId,
                                 Bundle bundle) {

		// Defaults the anchor to 0.5 across and 0.9 down; if the anchor is a fraction of the image
		// size, as the parameter notes describe, a 40x40 image puts its pixel (20, 36) on the
		// point.
		return addMarker(baiduCoordLonLat, drawableResId,
				0.5f,
				0.9f, bundle);

	}

	/**
	 * 添加View标注物
	 * 
	 * @param baiduCoordLonLat
	 * @param view
	 * @param bundle
	 * @return
	 */
	public CtripMarker addMarker(LatLng baiduCoordLonLat, View view,
	                             Bundle bundle) {

		// Uses the same default anchor as the image variant, so a view marker sits at the same
		// spot.
		return addMarker(baiduCoordLonLat, view,
                0.5f,
                0.9f, bundle);
	}

	/**
	 * @param baiduCoordLonLat
	 *            百度地图坐标点
	 * @param drawableResId
	 *            图片资源ID
	 * @param anchorFixX
	 *            X锚点 注意：.png的X 第一个锚点为Android项目中图片所在象素点，第二个值为象素点将会定位到地图的那个位置
	 *            这两个锚点，都是相对于图片域来说的 图片域比如是40*40
	 *            那么锚点第一个值的范围必须在>=0&&<=1.0*40区间中 通过与图片域的X坐标对比带得出比值，可以类推到Y
	 * @param anchorFixY
	 *            Y锚点 //XY值相当于 x,y=anchorFix*Marker(image).itemWidth一个道理类推Y
	 * @param bundle
	 * @return
	 */
	public CtripMarker addMarker(LatLng baiduCoordLonLat, int drawableResId,
                                 float anchorFixX, float anchorFixY, Bundle bundle) {
		CtripMarker baseMarker = null;

		if (!isUseGoogleMap) {
			// In WebView mode nothing is added and null is returned.
			baseMarker = mCtripBaiduMapBaseActivity.addNormalMarkerByAnchor(
					new CtripLatLng(baiduCoordLonLat.latitude,
							baiduCoordLonLat.longitude,
							CtripLatLng.CTLatLngType.BAIDU), drawableResId,
					anchorFixX, anchorFixY, bundle);
		}

		return baseMarker;
	}

	/**
	 * @param baiduCoordLonLat
	 *            百度地图坐标点
	 * @param view
	 *            View
	 * @param anchorFixX
	 *            X锚点 注意：.png的X 第一个锚点为Android项目中图片所在象素点，第二个值为象素点将会定位到地图的那个位置
	 *            这两个锚点，都是相对于图片域来说的 图片域比如是40*40
	 *            那么锚点第一个值的范围必须在>=0&&<=1.0*40区间中 通过与图片域的X坐标对比带得出比值，可以类推到Y
	 * @param anchorFixY
	 *            Y锚点 //XY值相当于 x,y=anchorFix*Marker(image).itemWidth一个道理类推Y
	 * @param bundle
	 * @return
	 */
	public CtripMarker addMarker(LatLng baiduCoordLonLat, View view,
                                 float anchorFixX, float anchorFixY, Bundle bundle) {
		CtripMarker baseMarker = null;
		if (!isUseGoogleMap) {
			baseMarker = mCtripBaiduMapBaseActivity.addSpecialMarkerByAnchor(
					new CtripLatLng(baiduCoordLonLat.latitude,
							baiduCoordLonLat.longitude,
							CtripLatLng.CTLatLngType.BAIDU), view, anchorFixX,
					anchorFixY, bundle);
		}
		return baseMarker;
	}

	// 屏幕中心到屏幕顶部中点的距离
	public float getMapScreenRadius(){
		// Stays 0 in WebView mode or if any step throws.
		float radius = 0;
		if (!isUseGoogleMap) {
			try {
				// The center and the top point are both converted out of Baidu coordinates before
				// measuring, so the distance is taken between the converted pair.
				CtripLatLng CenterLatlon = CtripBaiduMapUtil.convertBaiduToAmap(mBaiDuMapView.getMap().getMapStatus().target);
				int maxLeft = getResources().getDisplayMetrics().widthPixels;
				// The top point is at half the display width and y 0 of the map projection; on a
				// 1080-pixel-wide display that is Point(540, 0). The display width is used, not
				// this view's width.
				LatLng topLatLng = mBaiDuMapView.getMap().getProjection().fromScreenLocation(new Point(maxLeft/2,0));
				CtripLatLng Latlontop = CtripBaiduMapUtil.convertBaiduToAmap(topLatLng);
				radius = (float)CtripBaiduMapUtil.getDistance(CenterLatlon, Latlontop);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return radius;
	}

	public ArrayList<Marker> removeMarkersOutScreen(ArrayList<Marker> mMarkerArray){
		// Null or empty lists are returned unchanged, as is any list when no bounds exist in
		// WebView mode.
		if(mMarkerArray!=null && mMarkerArray.size()>0){
			LatLngBounds latlngbounds = getVisibleBounds();
			if(latlngbounds!=null){
				// Removed markers are gathered first and dropped afterwards, because removing from
				// mMarkerArray inside the for-each loop would throw
				// ConcurrentModificationException.
				ArrayList<Marker> needDelArray = new ArrayList<Marker>();
				for(Marker marker : mMarkerArray){
					if(!latlngbounds.contains(marker.getPosition())){
						// Each off-screen marker leaves the map as well as the list; the caller
						// gets back the same list object.
						marker.remove();
						needDelArray.add(marker);
					}
				}
				mMarkerArray.removeAll(needDelArray);
			}
		}
		return mMarkerArray;
	}

	/**
	 * 返回屏幕可视区域左上角和右下角经纬度
	 * @return
	 */
	public LatLngBounds getVisibleBounds(){
		if(!isUseGoogleMap){
			// Read from the map's current status on each call.
			return mBaiDuMapView.getMap().getMapStatus().bound;
		}
		return null;
	}

	/**
	 * 高德转百度
	 * 
	 * @param amapL
	 *            高德经纬度
	 * @return 转化后的百度经纬度
	 */
	public static LatLng convertAmapToBaidu(CtripLatLng amapL) {
		return CtripBaiduMapUtil.convertAmapToBaidu(amapL);
	}

	/**
	 * GPS转百度
	 * 
	 * @param amapL
	 *            GPS经纬度
	 * @return 转化后的百度经纬度
	 */
	public static LatLng convertGPSToBaidu(CtripLatLng amapL) {
		return CtripBaiduMapUtil.convertGPSToBaidu(amapL);
	}
	
	/**
	 * 百度转高德
	 * 
	 * @param baiduL
	 *            百度经纬度
	 * @return 转化后的高德经纬度
	 */
	public static CtripLatLng convertBaiduToAmap(LatLng baiduL) {

		return CtripBaiduMapUtil.convertBaiduToAmap(baiduL);
	}

	/**
	 * 必要操作onDestroy()
	 */
	public final void onDestroy() {
		// Clears overlays, then destroys the MapView and nulls the field, so no Baidu-mode method
		// of this view can be used afterwards.
		if (!isUseGoogleMap()) {
			this.mBaiDuMapView.clearAnimation();
			if (this.mBaiDuMapView.getMap() != null) {
				this.mBaiDuMapView.getMap().clear();
			}
			this.mBaiDuMapView.onDestroy();
			this.mBaiDuMapView = null;
			Log.e("MapDebug", "mBaiDuMapView:onDestroy");
		}
	}

	/**
	 * 必须操作onPause();
	 */
	public final void onPause() {
		if (!isUseGoogleMap()) {
			this.mBaiDuMapView.onPause();
			Log.e("MapDebug", "mBaiDuMapView:onPause");
		}
	}

	/**
	 * 必须操作onResume();
	 */
	public final void onResume() {
		if (!isUseGoogleMap()) {
			this.mBaiDuMapView.onResume();
			Log.e("MapDebug", "mBaiDuMapView:onResume");
		}
	}

}
