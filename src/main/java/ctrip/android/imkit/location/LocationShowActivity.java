/*
 * Shows one location received through the intent on a map. It uses the base activity's Baidu map
 * when the country extra equals the Chinese name for China, and a Google map drawn by JavaScript
 * in a WebView otherwise. initObjects fixes currentMap and currentCenter, and initView inflates
 * only the matching ViewStub. The Baidu path draws the centre, the marker and an optional address
 * window in onMapLoaded. The Google path sets itself up once in onResume, registering the console
 * and mapDAO bridges before loading the map HTML.
 */
package ctrip.android.imkit.location;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapFragment;

import ctrip.android.imkit.R;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.base.logical.util.map.CtripBaiduMapParamModel;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.GoogleJSMapHelper;

import java.util.Arrays;
import java.util.List;

public class LocationShowActivity extends
		CtripBaiduMapBaseActivity implements View.OnClickListener {

	private double longitude;
	private double latitude;
	private String address;
	private ImageView back;
	/**
	 * Stays Baidu when the activity starts without an intent.
	 */
	private MapType currentMap = MapType.Baidu;
	private CtripLatLng currentCenter;

	public static final String LONGITUDE = "Longitude";
	public static final String LATITUDE = "Latitude";
	public static final String ADDRESS = "Address";
    public static final String COUNTRY = "Country";

	@Override
    public void initObjects() {
		PageCode = "IM_ViewLocation";
        Intent intent = getIntent();
        if (intent != null) {
            // Missing coordinate extras fall back to 0.0.
            longitude = intent.getDoubleExtra(LONGITUDE, 0.0);
            latitude = intent.getDoubleExtra(LATITUDE, 0.0);
            address = intent.getStringExtra(ADDRESS);
            String country = intent.getStringExtra(COUNTRY);
            // The constant is compared first, so a null or absent country takes the Google branch;
            // each branch tags the centre with a different coordinate type.
            if("中国".equals(country)){
                currentMap = MapType.Baidu;
                currentCenter = new CtripLatLng(latitude,longitude, CtripLatLng.CTLatLngType.COMMON);
            }else{
                currentMap = MapType.Google;
                currentCenter = new CtripLatLng(latitude,longitude, CtripLatLng.CTLatLngType.GPS);
            }
        }

        if(currentMap == MapType.Baidu){

            // Only the Baidu path fills the parameter model; the Google map takes its settings
            // from the page.
            mMapProperties = new CtripBaiduMapParamModel();
            mMapProperties.mNeedCompass = false;
            mMapProperties.mNeedMapPoi = true;
            mMapProperties.mNeedOverlookGestures = false;
            mMapProperties.mNeedRotateGestures = false;
            mMapProperties.mNeedScrollGestures = true;
            mMapProperties.mNeedZoomGestures = true;
            mMapProperties.mShowScale = false;
            mMapProperties.mShowZoomControls = true;
            mMapProperties.mZoom = 16f;
        }

	}

    @Override
    public void initView(){
		setContentView(R.layout.imkit_activity_location_show);
        if(currentMap == MapType.Baidu){
			ViewStub baiduMap = (ViewStub) findViewById(R.id.map_stub_baidu);
            if(baiduMap != null){
				baiduMap.inflate();
                // The base activity works with mMapView, so it is taken from the MapFragment the
                // stub just inflated.
                mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_baidu)).getMapView();
            }
        }else if(currentMap == MapType.Google){
			ViewStub googleMap = (ViewStub) findViewById(R.id.map_stub_google);
            if(googleMap != null){
				googleMap.inflate();
            }
            // Looked up even when the stub is gone, because after an earlier inflate the view
            // already sits in the layout.
            h5WebView = (CtripWebView) findViewById(R.id.map_google);
            mapHelper = GoogleJSMapHelper.getInstance();
        }

		back = (ImageView) findViewById(R.id.location_back);
		back.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.location_back) {
				onBackPressed();
			}
		}
	}

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
		// Properties are applied before centring and placing the marker, and the info window is
		// anchored to that same centre.
		setAllProperties();
        setMapCenter(currentCenter);
        addDefaultLocateMarker(currentCenter, null);
		// The address becomes an info window only when it is non-empty and not the placeholder
		// text; onResume applies the same test for the Google path.
		if (!TextUtils.isEmpty(address) && !address.equals("[位置]")) {
			View infoWindow = LayoutInflater.from(this).inflate(
					R.layout.imkit_item_map_info, null);
            ((TextView) infoWindow.findViewById(R.id.info_detail))
					.setText(address);
            addInfoWindow(infoWindow, currentCenter, -35, null);
        }
    }

    /**
     * Set after the first Google setup so later resumes neither register the bridges nor reload
     * the page again.
     */
    private boolean isJSAdded;
    private GoogleJSMapHelper mapHelper;
    private CtripWebView h5WebView;
    private MapDataDao mapDataDao;

    @Override
    protected void onResume() {
        super.onResume();
        if(currentMap == MapType.Google && h5WebView != null && !isJSAdded){
            h5WebView.addJavascriptInterface(
                    JsConsole.getInstance(),"console"
            );

			POIInfo poiInfo = new POIInfo();
			if (poiInfo != null) {
                poiInfo.longitude = currentCenter.longitude;
                poiInfo.latitude = currentCenter.latitude;
                poiInfo.title = address;
            }
            List<POIInfo> dataList = Arrays.asList(poiInfo);
			// The single POIInfo is item 0 for the page, which reads it through MapDataDao's
			// getters.
			mapDataDao = new MapDataDao(this,h5WebView,dataList,!TextUtils.isEmpty(address)&&!address.equals("[位置]"));
			h5WebView.addJavascriptInterface(mapDataDao,"mapDAO");
			h5WebView.loadDataWithBaseURL("",mapHelper.getMapHTML(),"text/html","utf-8","");
			// Records the centre in mapDataDao and asks the page for zoom 13;
			// MapDataDao.onMapLoaded recentres on item 0 at the same zoom once the page reports it
			// has loaded.
			mapDataDao.setMapCenterAndZoom(currentCenter.latitude,currentCenter.longitude,13);
			isJSAdded = true;
		}
	}
}
