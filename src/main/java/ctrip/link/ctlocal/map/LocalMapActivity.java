/*
 * Shows a Baidu map where the user pans to choose a place, and returns that place's city and
 * address to the caller. onCreate reads the cached device position and the "lat", "lon" and
 * "blcity" extras. It binds LocalMapView so the base activity holds the BaiduMap and MapView, then
 * registers touch, click, load and marker listeners. It dereferences mGlobalMapView, which only
 * initView assigns, so initView must have run first. Once the map loads, onMapLoaded draws the
 * position marker, centers on the passed coordinates and starts a reverse lookup, and each later
 * finished pan or zoom looks up the new center; the confirm button returns the looked-up city, id,
 * address and map center.
 */
package ctrip.link.ctlocal.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTGeoAddress;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalMapActivity extends DdtBaiduMapBaseActivity implements
		BaiduMap.OnMapLoadedCallback,
		BaiduMap.OnMapStatusChangeListener,View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	protected LocalMapView mGlobalMapView;
	protected boolean isSetLocationCenterImmediately = false;
	// 地图缩放等级
	protected float defaultMapZoomLevel = 14.5f;
	protected boolean isMapInited = false;
	protected boolean isMapHaveBeTouched = false;
	protected CtripMarker mLocationMarker = null;
	private String mUserId = "";
	private Object lastLocationReq = null;
	// 缓存中的定位经纬度
	private double mLatitude,mLongitude;
	// 启动页面时传入的经纬度
	private double mLatitudeFromHome,mLongitudeFromHome; 
	private double lngFromUri,latFromUri;
	private float mRadius;
	private Typeface mTypeface;
	private TextView map_location_desc_tv;
	private LinearLayout map_back_btn_ll;
	private ImageView mMyLocation;
	private String cityName = "";
	private String cityId = "";
	private String detailAddress = "";
	/**
	 * Set only when both cached coordinates were read; while it is false, drawLocationMarker and
	 * the my-location button do nothing.
	 */
	private boolean mHasCachedLocation = false;
	/**
	 * Incremented for each reverse lookup; a reply is applied only if the number it captured still
	 * equals this field.
	 */
	private int mReverseLocateSeq = 0;
	/**
	 * Wraps each tapped Baidu marker and passes it to onMarkerClickEvent; returning true reports
	 * the tap as consumed by this listener.
	 */
	BaiduMap.OnMarkerClickListener mMapMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker mMarker) {
			CtripMarker marker = new CtripMarker(mMarker);
			onMarkerClickEvent(marker);
			return true;
		}
	};
	public static final String TAG = "hsq";


	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		showScaleControl(true);
		// The marker call first centers on the cached device position, and the statements below
		// then re-center on the passed coordinates, so the passed point is what the user ends up
		// seeing.
		drawLocationMarker(true);
		// The status listener is attached only here, after initGlobalMap cleared it, so camera
		// moves before the map has loaded start no lookups.
		mGlobalMapView.getBaiDuMapView().getMap().setOnMapStatusChangeListener(this);
		isMapInited = true;
		mRadius = mGlobalMapView.getMapScreenRadius();
		// Without the extras both values are -1, so the map is centered on latitude -1, longitude
		// -1 after conversion.
		mGlobalMapView.setMapCenter(LocalMapView.convertAmapToBaidu(new CtripLatLng(mLatitudeFromHome, mLongitudeFromHome, CtripLatLng.CTLatLngType.COMMON)), 14.5f);
		// CTCoordinate2D takes longitude first, then latitude.
		CTCoordinate2D coordinate2D = new CTCoordinate2D(mLongitudeFromHome,mLatitudeFromHome);
		mapReverseLocate(coordinate2D);
	}

	@Override
	public void setBaiduMap(BaiduMap baiduMap){
		mBaiduMap = baiduMap;
	}

	@Override
	public void setBaiduMapView(MapView mapView){
		mMapView = mapView;
	}

	protected void startLocating() {
		CTLocationManager.getInstance(this).startLocating();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext= this;
		mInflater = LayoutInflater.from(this);
		// The icon font is loaded once here and applied by setIconfont to the icon text in
		// initMyView.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
		mUserId = BusinessController.getAttribute(CacheKeyEnum.user_id);
		// If a cached value is missing or not a Double, the cast or unboxing throws. The field
		// whose read failed stays at 0.0, and the marker and the my-location button are then
		// skipped.
		try {
			mLatitude = (double) SAVE.readObjectFromFile(mContext,"LOCATE_LAT");
			mLongitude = (double) SAVE.readObjectFromFile(mContext,"LOCATE_LON");
			mHasCachedLocation = true;
		} catch (Exception e) {
			e.printStackTrace();
			DdtLogUtil.e("DetailOrderKnowActivity中从缓存取经纬度异常");
		}
		Intent intent = getIntent();
		if (intent != null) {
			// -1 is the fallback when an extra is absent, and it is not checked afterwards.
			mLatitudeFromHome = intent.getDoubleExtra("lat", -1);
			mLongitudeFromHome =intent.getDoubleExtra("lon",-1);
			mDetailAddressBefore = intent.getStringExtra("blcity");
		}
		if (CTLocationUtil.getCachedGeoAddress() == null) {
			startLocating();
		}
		// 设置默认使用百度地图
		mGlobalMapView.setUseGoogleMap(false);

		// setUseGoogleMap(false) has just built a new inner MapView, so binding must follow it for
		// mBaiduMap, used below for the marker listener, to refer to the live map.
		mGlobalMapView.bindVacationMapActivity(this);
		// Passing true only records isSetLocationCenterImmediately; the call also clears the
		// status listener until onMapLoaded sets it.
		initGlobalMap(true);
		mBaiduMap.setOnMarkerClickListener(mMapMarkerClickListener);
		initMyView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		setContentView(R.layout.local_map_activity);
		mGlobalMapView = (LocalMapView) findViewById(R.id.mGlobalMapView);
		map_back_btn_ll = (LinearLayout) findViewById(R.id.map_back_btn_ll);
		map_back_btn_ll.setOnClickListener(this);
		mMyLocation = (ImageView) findViewById(R.id.local_my_position);
        RelativeLayout map_confirm_rl = (RelativeLayout) findViewById(R.id.map_confirm_rl);
        map_confirm_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm tap logs a trace pairing the address passed in (blcity) with the
                // city chosen now (alcity), then returns the selection.
                Map<String, Object> traceExt = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, traceExt);
                traceExt.put("pagecode", "10320664100");
                traceExt.put("pagetab", "ddt");
                traceExt.put("pagebu", "ddt_home");
                traceExt.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                traceExt.put("kwd", "确定");
                traceExt.put("blcity",mDetailAddressBefore);
                traceExt.put("alcity",cityName);
                CtripActionLogUtil.logTrace("o_ddt_home_locate_click", traceExt);
                DdtLogUtil.e("点击确定按钮埋点：" + traceExt.toString());
                // These three fields hold the last applied reverse lookup, or empty strings if
                // none has been applied.
                Intent intent = new Intent();
                intent.putExtra("cityName",cityName);
                intent.putExtra("cityId",cityId);
                intent.putExtra("detailAddress",detailAddress);
                CtripLatLng latlng = getMapCenter();
                // When getMapCenter returns null, the result carries no lat or lon extras.
                if(latlng != null){
                    double lat = latlng.latitude;
                    double lon = latlng.longitude;
                    intent.putExtra("lat",lat);
                    intent.putExtra("lon",lon);
                }
                setResult(DdtConst.MAP_CONFIRM_RESULT_CODE,intent);
                finish();
            }
        });
		mMyLocation.setOnClickListener(this);
	}
	/**
	 * Called at the end of onCreate, after initView set the layout, so these views can be found.
	 */
	private void initMyView(){
		TextView map_location_icon_below = (TextView)findViewById(R.id.map_location_icon_below);
		setIconfont(map_location_icon_below);
		map_location_desc_tv = (TextView)findViewById(R.id.map_location_desc_tv);
	}


	@Override
	public void initObjects() {

	}


	/**
	 * Works only in Baidu mode, because getBaiDuMapView() is null when the view holds the WebView.
	 */
	public void initGlobalMap(boolean isLocateCenter) {
		isSetLocationCenterImmediately = isLocateCenter;
		mGlobalMapView.getBaiDuMapView().getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Set on any touch and never reset in this class.
				isMapHaveBeTouched = true;
			}
		});
		mGlobalMapView.getBaiDuMapView().getMap().setOnMapLoadedCallback(this);
		mGlobalMapView.getBaiDuMapView().getMap().setOnMapStatusChangeListener(null);
		mGlobalMapView.getBaiDuMapView().getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				mGlobalMapView.getBaiDuMapView().getMap().hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}
		});
	}

	private String mDetailAddressBefore = "";
	/**
	 * True from the start to the finish of a camera change.
	 */
	protected boolean isMovingMapNow = false;

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		isMovingMapNow = true;
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		isMovingMapNow = false;
		// The screen radius is recomputed for the new zoom.
		mRadius = mGlobalMapView.getMapScreenRadius();
		CtripLatLng CtripLLcenter = getMapCenter();
		// When the base activity reports no center, no lookup starts and the previous city and
		// address stay.
		if(CtripLLcenter!=null){
			CTCoordinate2D coordinate2D = new CTCoordinate2D(CtripLLcenter.longitude,CtripLLcenter.latitude);
			mapReverseLocate(coordinate2D);
		}
	}

	@Override
	public void onClick(View v){
		try {
			int vID =v.getId();
			if(vID == R.id.local_my_position){
				if (!mHasCachedLocation) {
					return;
				}
				// The cached position is treated as COMMON coordinates and converted to Baidu
				// coordinates before centering at defaultMapZoomLevel (14.5).
				mLocationLatLng = new CtripLatLng(mLatitude, mLongitude, CtripLatLng.CTLatLngType.COMMON);
				LatLng baiduLatLng = LocalMapView.convertAmapToBaidu(mLocationLatLng);
				mGlobalMapView.setMapCenter(baiduLatLng, defaultMapZoomLevel);
			}else if(vID == R.id.map_back_btn_ll){
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected CtripLatLng mLocationLatLng;
	public void drawLocationMarker(boolean isMoveMap) {
		try {
			if (!mHasCachedLocation) {
				return;
			}

			mLocationLatLng = new CtripLatLng(mLatitude, mLongitude, CtripLatLng.CTLatLngType.COMMON);
			
			LatLng baiduLatLng = LocalMapView
					.convertAmapToBaidu(mLocationLatLng);
			// A null conversion draws nothing and leaves any previous marker in place.
			if (null != baiduLatLng) {
				// The previous marker is removed before adding, so this field tracks at most one
				// location marker.
				if (mLocationMarker != null) {
					mLocationMarker.removeMarker();
					mLocationMarker = null;
				}
				View mCurrentPositionMarkImageview = mInflater.inflate(R.layout.map_current_locate_icon_layout, null);
				mLocationMarker = mGlobalMapView.addMarker(baiduLatLng,mCurrentPositionMarkImageview,null);
				mLocationMarker.setToTop();
				if (isMoveMap) {
					mGlobalMapView.setMapCenter(baiduLatLng,defaultMapZoomLevel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除标注物
	 * */
	private void removeMarkers(ArrayList<CtripMarker> markers) {
		try {
			// Null or empty lists do nothing; an exception from one marker ends the loop and
			// leaves the later markers in place.
			if (markers != null && markers.size() > 0) {
				for (int i=0;i < markers.size();i++) {
					CtripMarker marker = markers.get(i);
					marker.removeMarker();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMarkerClickEvent(CtripMarker marker) {
		if (null != marker) {
			try {
				marker.getExtraInfo();
			} catch (Exception e) {
				e.printStackTrace();
				DdtLogUtil.e("函数出现异常");
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        //取消之前的任务。
        CTLocationUtil.getCtripCityFromCoordinateCancleSender();
	}

	private void setIconfont(TextView textView){
		textView.setTypeface(mTypeface);
	}

	/**
	 * The callback may arrive off the UI thread, hence runOnUiThread. It is ignored once the
	 * activity is finishing. Only the reply to the latest lookup is applied; replies to older
	 * lookups are ignored.
	 */
	private void mapReverseLocate(final CTCoordinate2D coordinate2D) {
		// Example: lookups numbered 3 and 4 are issued; the reply for 3 arrives after 4 was
		// issued, finds 3 differs from 4 and is dropped, while the reply for 4 is applied.
		final int seq = ++mReverseLocateSeq;
		CTLocationUtil.getCtripCityFromCoordinate(coordinate2D, true, new CTLocationUtil.LocationRequestCallback() {
			@Override
			public void onFinish(final CTGeoAddress geoAddress, final CTCtripCity ctripCity) {

				// Replies are also dropped when either map reference on the base activity is null.
				if (!isFinishing() && mBaiduMap != null && mMapView != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seq != mReverseLocateSeq) {
								return;
							}
							try {
								if (ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0) {
									// The first city entity supplies the returned city.
									cityName = ctripCity.CityEntities.get(0).CityName;
									cityId = ctripCity.CityEntities.get(0).CityID;
									// The label shows the city only when both name and id are
									// non-empty, though both fields are stored either way.
									if (!TextUtils.isEmpty(cityName)&&!TextUtils.isEmpty(cityId)) {
										map_location_desc_tv.setText(cityName);
									}
								} else {
									// A null city or one without entities clears the returned
									// fields but leaves the displayed text alone.
									cityName = "";
									cityId = "";
								}

								// A non-empty detail address then replaces the city name in the
								// label, so the address wins when both exist.
								if (geoAddress != null) {
									detailAddress = geoAddress.detailAddress;
									if (!TextUtils.isEmpty(detailAddress)) {
										map_location_desc_tv.setText(detailAddress);
									}
								} else {
									// With no address object the label is blanked, even if a city
									// name was just shown.
									detailAddress = "";
									map_location_desc_tv.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
}
