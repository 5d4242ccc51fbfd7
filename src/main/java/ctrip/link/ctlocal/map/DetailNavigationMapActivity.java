/*
 * Shows one product location on a Baidu map with a marker and an info window that can switch
 * between three name/address versions of the place, and offers a button that opens a navigation
 * dialog. onCreate reads the target coordinates from the Intent and the current position from the
 * local cache, then prepares the map. onMapLoaded inflates the info-window layout, centres the map
 * and calls requestData. When that request succeeds, goToNavigation fills the tab lists and wires
 * their clicks, and drawLocationMarker then places the marker and opens the window. The tab lists,
 * currentPosition and layoutView are shared by goToNavigation, refreshInfowindow and
 * drawLocationMarker, so layoutView must exist before any of them runs.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.info.NavigationMultiLanguageInfo;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.DetailNavigationGetMultiLanguageSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 产品详情地址点地图页面
 */
public class DetailNavigationMapActivity extends DdtBaiduMapBaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    public static final String TAG = "hsq";
    /**
     * Info-window content inflated in onMapLoaded; it holds the three tabs, the title and
     * description views, and the navigation button, and it stays null until the map has loaded.
     */
    private View layoutView;
    private LayoutInflater mInflater;
    private Context mContext;
    private InfoWindow infoWindow;

    private NavigationMultiLanguageInfo multiLanguageInfo;
    private DetailNavigationGetMultiLanguageSender navigationGetMultiLanguageSender;

    private Typeface mTypeface;

    /**
     * Filled from the cache in onCreate and left at 0.0 if the read fails; used as the start point
     * of navigation.
     */
    private double mLatitude;   //当前位置的纬度
    private double mLongitude;  //当前位置的经度

    /**
     * Target coordinates in three systems, parsed from Intent strings; any missing or unparsable
     * value stays 0.0.
     */
    private double mBaiduLatFromDetailProduct;
    private double mBaiduLonFromDetailProduct;

    private double mGaoDeLatFromDetailProduct;
    private double mGaoDeLonFromDetailProduct;

    private double mGoogleLatFromDetailProduct;
    private double mGoogleLonFromDetailProduct;

    /**
     * Both views sit inside layoutView, not the activity layout, so they are null until
     * onMapLoaded inflates it.
     */
    private TextView product_title_tv;
    private TextView product_desc_tv;

    /**
     * Assigned only in initView; every map call in onCreate depends on it being set first.
     */
    protected LocalMapView mGlobalMapView;

    protected CtripLatLng mLocationLatLng;
    protected boolean isSetLocationCenterImmediately = false;
    protected boolean isMapInited = false;
    /**
     * Set by the touch listener from initGlobalMap; nothing in this class reads it back.
     */
    protected boolean isMapHaveBeTouched = false;
    protected float defaultMapZoomLevel = 14.5f;
    /**
     * Marker position after conversion to Baidu coordinates; stays null when poiLocationInOrOut is
     * neither "1" nor "2", which turns off centring and marker drawing.
     */
    private LatLng markerBaiduLatLng;
    protected CtripMarker mLocationMarker = null;
    /**
     * -2 is the "no id" default from the Intent read; onMapLoaded skips the request in that case.
     */
    private int poiId;
    private String mPoiName = "";
    private String mPoiAddress = "";
    private String mPoiNameYing = "";
    private String mPoiAddressYing = "";
    private String mPoiNameTai = "";
    private String mPoiAddressTai = "";

    /**
     * Tab index 0, 1 and 2 here lines up with the same index in poiNameList and poiAddressList,
     * and currentPosition holds one of those indexes.
     */
    private ArrayList<LinearLayout> llList = new ArrayList<>();
    /**
     * ARGB colors: the selected tab label turns blue and the others turn black.
     */
    private int blueColor = 0xFF008CE6;
    private int blackColor = 0xFF111111;
    private ArrayList<String> poiNameList = new ArrayList<>();
    private ArrayList<String> poiAddressList = new ArrayList<>();
    private int currentPosition = 0;
    private long productId = 0L;

    /**
     * Overwritten in onCreate from the saved value; "1" sends Gaode coordinates with the COMMON
     * type to navigation, "2" sends Google coordinates with the GPS type.
     */
    private String currentLocationInOrOut = "1";

    /**
     * The "2" default never survives a non-null Intent, because getStringExtra returns null when
     * the extra is absent.
     */
    private String poiLocationInOrOut = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and mInflater are set here and used later by the info-window and marker
        // inflation.
        mContext = this;
        mInflater = LayoutInflater.from(this);
        /* ----- 设置字体样式 ----- */
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        //从本地获取定位的挂标状态
        currentLocationInOrOut = SAVE.readStringFromFile(mContext, "LOCATION_INLAND_OR_FOREIGN");

        // Each coordinate is parsed on its own, so one bad string leaves only that field at 0.0
        // and the rest still load.
        Intent intent = getIntent();
        if (intent != null) {
            String baiDuLat = intent.getStringExtra("baiDuLat");
            String baiDuLon = intent.getStringExtra("baiDuLon");
            String gaoDeLat = intent.getStringExtra("gaoDeLat");
            String gaoDeLon = intent.getStringExtra("gaoDeLon");
            String googleLat = intent.getStringExtra("googleLat");
            String googleLon = intent.getStringExtra("googleLon");
            poiId = intent.getIntExtra("poiId", -2);
            productId = intent.getLongExtra("productId", 0L);
            poiLocationInOrOut = intent.getStringExtra("poiLocationInOrOut");

            if (!TextUtils.isEmpty(baiDuLat)) {
                try {
                    mBaiduLatFromDetailProduct = Double.parseDouble(baiDuLat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(baiDuLon)) {
                try {
                    mBaiduLonFromDetailProduct = Double.parseDouble(baiDuLon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(gaoDeLat)) {
                try {
                    mGaoDeLatFromDetailProduct = Double.parseDouble(gaoDeLat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(gaoDeLon)) {
                try {
                    mGaoDeLonFromDetailProduct = Double.parseDouble(gaoDeLon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(googleLat)) {
                try {
                    mGoogleLatFromDetailProduct = Double.parseDouble(googleLat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(googleLon)) {
                try {
                    mGoogleLonFromDetailProduct = Double.parseDouble(googleLon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //从缓存读取当前位置经纬度
        try {
            // Casting a null cache entry to Double and unboxing it throws. The catch then leaves
            // the remaining fields at 0.0.
            mLatitude = (Double) SAVE.readObjectFromFile(mContext, "LOCATE_LAT_MODIFY");
            mLongitude = (Double) SAVE.readObjectFromFile(mContext, "LOCATE_LON_MODIFY");
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("DetailNavigationMapActivity中从缓存取经纬度异常");
        }

        // Starts a location update only when no geocoded address is cached yet; this method still
        // works from the cached latitude and longitude it read above.
        if (CTLocationUtil.getCachedGeoAddress() == null) {
            startLocating();
        }

        /* ----- 初始化地图 ----- */
        //默认为百度地图
        mGlobalMapView.setUseGoogleMap(false);
        // initView assigns mGlobalMapView, so it must already have run by this point, or these map
        // calls fail.
        mGlobalMapView.bindVacationMapActivity(this);
        // Registers this activity as the load callback; onMapLoaded later drives the data request.
        initGlobalMap(true);
        mBaiduMap.setOnMarkerClickListener(mMapMarkerClickListener);

        // Picks the source system from the POI flag. Example: with "1", the Gaode pair (e.g. 22.5,
        // 114.0) is treated as COMMON and converted with convertAmapToBaidu. With "2", the Google
        // pair is treated as GPS and converted with convertGPSToBaidu.
        if ("1".equals(poiLocationInOrOut)) {
            mLocationLatLng = new CtripLatLng(mGaoDeLatFromDetailProduct, mGaoDeLonFromDetailProduct, CtripLatLng.CTLatLngType.COMMON);
            markerBaiduLatLng = LocalMapView.convertAmapToBaidu(mLocationLatLng);
        } else if ("2".equals(poiLocationInOrOut)) {
            mLocationLatLng = new CtripLatLng(mGoogleLatFromDetailProduct, mGoogleLonFromDetailProduct, CtripLatLng.CTLatLngType.GPS);
            markerBaiduLatLng = LocalMapView.convertGPSToBaidu(mLocationLatLng);
        }
    }

    /**
     * Only onMapLoaded calls this, after layoutView is inflated, which goToNavigation and
     * drawLocationMarker need.
     */
    private void requestData() {
        // Cancels an older request so only the newest callback can fill the info window.
        if (navigationGetMultiLanguageSender != null) {
            navigationGetMultiLanguageSender.cancelSender();
        }
        navigationGetMultiLanguageSender = new DetailNavigationGetMultiLanguageSender(poiId);
        navigationGetMultiLanguageSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                // The callback may run off the UI thread, so parsing and view updates are posted
                // with runOnUiThread.
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DdtLogUtil.e("中英泰文请求数据成功");
                            try {
                                // Expects a "Result" array and maps only its first element. An
                                // empty array or non-string data throws, which the catch logs, and
                                // then no marker is drawn.
                                JSONArray jsonArray = JSON.parseObject((String) data).getJSONArray("Result");
                                multiLanguageInfo = JSON.parseObject(jsonArray.get(0).toString(), NavigationMultiLanguageInfo.class);
                                if (multiLanguageInfo != null) {
                                    DdtLogUtil.e("中英泰文解析数据成功");
                                    // Tabs must be filled before drawLocationMarker, which builds
                                    // the InfoWindow from layoutView in its current state.
                                    goToNavigation();
                                    //设置中间定位的标志并自动点击出现InfoWindow
                                    drawLocationMarker(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DdtLogUtil.e("中英泰文解析数据失败");
                            }
                        }
                    });
                } else {
                    DdtLogUtil.e("中英泰文请求数据失败");
                }
            }
        });
    }

    /**
     * Copies the three name/address pairs into the lists, hides empty tabs, shows pair 0 as the
     * title and description, and wires the tab and navigation-button clicks.
     */
    private void goToNavigation() {

        final LinearLayout zhong_ll = (LinearLayout) layoutView.findViewById(R.id.zhong_ll);
        final LinearLayout ying_ll = (LinearLayout) layoutView.findViewById(R.id.ying_ll);
        final LinearLayout tai_ll = (LinearLayout) layoutView.findViewById(R.id.tai_ll);
        // Cleared first so a repeated call does not append a second set of tabs.
        llList.clear();
        llList.add(zhong_ll);
        llList.add(ying_ll);
        llList.add(tai_ll);

        // A field is overwritten only by a non-empty value, so an empty server field keeps the
        // earlier value, which starts as "".
        if (!TextUtils.isEmpty(multiLanguageInfo.getName())) {
            mPoiName = multiLanguageInfo.getName();
        }
        if (!TextUtils.isEmpty(multiLanguageInfo.getAddress())) {
            mPoiAddress = multiLanguageInfo.getAddress();
        }
        if (!TextUtils.isEmpty(multiLanguageInfo.getEName())) {
            mPoiNameYing = multiLanguageInfo.getEName();
        }
        if (!TextUtils.isEmpty(multiLanguageInfo.getEAddress())) {
            mPoiAddressYing = multiLanguageInfo.getEAddress();
        }
        if (!TextUtils.isEmpty(multiLanguageInfo.getLocalName())) {
            mPoiNameTai = multiLanguageInfo.getLocalName();
        }
        if (!TextUtils.isEmpty(multiLanguageInfo.getLocalAddress())) {
            mPoiAddressTai = multiLanguageInfo.getLocalAddress();
        }

        // Added in fixed order 0, 1, 2 to match llList, so a tab index works directly as a list
        // index.
        poiNameList.clear();
        poiAddressList.clear();
        poiNameList.add(mPoiName);
        poiNameList.add(mPoiNameYing);
        poiNameList.add(mPoiNameTai);
        poiAddressList.add(mPoiAddress);
        poiAddressList.add(mPoiAddressYing);
        poiAddressList.add(mPoiAddressTai);

        // A tab is hidden only when both its name and its address are empty; a tab with just one
        // of them stays visible.
        if (TextUtils.isEmpty(mPoiName) && TextUtils.isEmpty(mPoiAddress)) {
            zhong_ll.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mPoiNameYing) && TextUtils.isEmpty(mPoiAddressYing)) {
            ying_ll.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mPoiNameTai) && TextUtils.isEmpty(mPoiAddressTai)) {
            tai_ll.setVisibility(View.GONE);
        }

        // The window opens on pair 0 without highlighting any tab, because tab colors change only
        // on click or in refreshInfowindow.
        String title = "";
        String desc = "";
        String poiName = poiNameList.get(0);
        if (!TextUtils.isEmpty(poiName)) {
            title += poiName;
        }
        String poiAddress = poiAddressList.get(0);
        if (!TextUtils.isEmpty(poiAddress)) {
            desc += poiAddress;
        }

        product_title_tv.setText(title);
        product_desc_tv.setText(desc);

        // Each listener captures its own index in finalI and reads the shared lists and views at
        // click time.
        final int size = llList.size();
        for (int i = 0; i < size; i++) {
            LinearLayout ll = llList.get(i);
            final int finalI = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < size; j++) {
                        try {
                            LinearLayout ll = llList.get(j);
                            // Each tab layout is expected to hold a TextView label at child 0 and
                            // a selection indicator at child 1.
                            final TextView textView = (TextView) ll.getChildAt(0);
                            final View view = ll.getChildAt(1);

                            // Only the clicked tab turns blue, shows its indicator and updates
                            // currentPosition; every other tab turns black and hides its
                            // indicator.
                            if (j == finalI) {
                                currentPosition = j;
                                textView.setTextColor(blueColor);
                                view.setVisibility(View.VISIBLE);

                                // The trace event records the clicked label text with the product
                                // id and a fixed slcityid of 2.
                                String word = ((TextView) ll.getChildAt(0)).getText().toString();

                                Map<String, Object> map = new HashMap<>();
                                map.put("pkgid", productId);
                                map.put("slcityid", 2);
                                map.put("button", word);
                                CtripActionLogUtil.logTrace("o_lcg_dtl_mapclick_app", map);
                                DdtLogUtil.e("产品地图页蒙层button点击埋点：" + map.toString());
                            } else {
                                textView.setTextColor(blackColor);
                                view.setVisibility(View.GONE);
                            }

                            // The text always comes from the clicked index finalI, so every pass
                            // of the loop sets the same title and description.
                            String title = "";
                            String desc = "";
                            String poiName = poiNameList.get(finalI);
                            if (!TextUtils.isEmpty(poiName)) {
                                title += poiName;
                            }
                            String poiAddress = poiAddressList.get(finalI);
                            if (!TextUtils.isEmpty(poiAddress)) {
                                desc += poiAddress;
                            }

                            product_title_tv.setText(title);
                            product_desc_tv.setText(desc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Shows the same InfoWindow again so the map displays layoutView with its new
                    // colors and text.
                    if (mBaiduMap != null && infoWindow != null) {
                        mBaiduMap.showInfoWindow(infoWindow);
                    }
                }
            });
        }

        // The navigation button reads the coordinate fields at click time, not when it is wired.
        LinearLayout navigation_button_ll = (LinearLayout) layoutView.findViewById(R.id.navigation_button_ll);
        navigation_button_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Returns without a dialog when either current coordinate equals -180.0.
                    if (AndroidUtil.dequals(mLatitude, -180.0) || AndroidUtil.dequals(mLongitude, -180.0)) {
                        return;
                    }
                    // The Google pair always goes under the _google keys, and the mGeoLatStr pair
                    // depends on the saved location flag. Start coordinates go in longitude-first
                    // order.
                    Bundle coordsBundle = new Bundle();
                    coordsBundle.putString("mGeoLatStr_google", mGoogleLatFromDetailProduct + "");
                    coordsBundle.putString("mGeoLongStr_google", mGoogleLonFromDetailProduct + "");
                    // Any flag value other than "1" or "2" opens no dialog.
                    if ("1".equals(currentLocationInOrOut)) {
                        coordsBundle.putString("mGeoLatStr", mGaoDeLatFromDetailProduct + "");
                        coordsBundle.putString("mGeoLongStr", mGaoDeLonFromDetailProduct + "");
                        MapNavigationUtil.getInstance(mContext).popMapNavigationDialog(mLongitude + "",
                                mLatitude + "",
                                "",
                                coordsBundle,
                                "",
                                CtripLatLng.CTLatLngType.COMMON);
                    } else if ("2".equals(currentLocationInOrOut)) {
                        coordsBundle.putString("mGeoLatStr", mGoogleLatFromDetailProduct + "");
                        coordsBundle.putString("mGeoLongStr", mGoogleLonFromDetailProduct + "");
                        MapNavigationUtil.getInstance(mContext).popMapNavigationDialog(mLongitude + "",
                                mLatitude + "",
                                "",
                                coordsBundle,
                                "",
                                CtripLatLng.CTLatLngType.GPS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restores tab highlighting and title text for currentPosition. If the lists are still empty,
     * each get throws and is caught per tab, leaving the views unchanged.
     */
    private void refreshInfowindow() {
        final int size = llList.size();
        for (int j = 0; j < size; j++) {
            try {
                LinearLayout ll = llList.get(j);
                final TextView textView = (TextView) ll.getChildAt(0);
                final View view = ll.getChildAt(1);
                if (j == currentPosition) {
                    textView.setTextColor(blueColor);
                    view.setVisibility(View.VISIBLE);

                    String title = "";
                    String desc = "";
                    String poiName = poiNameList.get(currentPosition);
                    if (!TextUtils.isEmpty(poiName)) {
                        title += poiName;
                    }
                    String poiAddress = poiAddressList.get(currentPosition);
                    if (!TextUtils.isEmpty(poiAddress)) {
                        desc += poiAddress;
                    }

                    product_title_tv.setText(title);
                    product_desc_tv.setText(desc);
                } else {
                    textView.setTextColor(blackColor);
                    view.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {

        // Sets the activity layout and assigns mGlobalMapView, which onCreate needs before it
        // touches the map.
        setContentView(R.layout.detail_navigation_map_layout);

        mGlobalMapView = (LocalMapView) findViewById(R.id.mGlobalMapView);
        ImageView product_map_back_btn = (ImageView) findViewById(R.id.product_map_back_btn);
        product_map_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化对象
     */
    @Override
    public void initObjects() {

    }

    /**
     * Click handler required by the interface; it does nothing, and the tabs and buttons use their
     * own listeners instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Runs once the map is ready. It inflates the info-window views, centres on the target, and
     * starts the data request.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        //显示比例尺
        showScaleControl(true);
        // initGlobalMap cleared the status listener, so this activity gets status changes only
        // after the map has loaded.
        mGlobalMapView.getBaiDuMapView().getMap().setOnMapStatusChangeListener(this);
        //地图被初始化好了
        isMapInited = true;
        // layoutView and the title and description views exist only from here on; goToNavigation
        // and drawLocationMarker need them.
        layoutView = mInflater.inflate(R.layout.product_map_location_layout, null);
        product_title_tv = (TextView) layoutView.findViewById(R.id.product_title);
        product_desc_tv = (TextView) layoutView.findViewById(R.id.product_desc);
        // Centres without a zoom level; drawLocationMarker(true) would also apply
        // defaultMapZoomLevel.
        if (markerBaiduLatLng != null) {
            mGlobalMapView.setMapCenter(markerBaiduLatLng);
        }
        // With the -2 default there is no request, so no marker or info window ever appears.
        if (poiId != -2) {
            requestData();
        }
    }

    /**
     * Status-change callbacks required by the interface; all three do nothing.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    /**
     * 在地图中绘制地点标志
     *
     * @param isMoveMap 是否移动地图视角
     */
    public void drawLocationMarker(boolean isMoveMap) {
        // Any exception from marker or window creation is caught and printed, and the map is left
        // as it was.
        try {
            if (markerBaiduLatLng != null) {
                // Removes the earlier marker first, so repeated calls keep a single location
                // marker.
                if (mLocationMarker != null) {
                    mLocationMarker.removeMarker();
                    mLocationMarker = null;
                }
                // The marker and window are drawn only after the multi-language data has arrived
                // and layoutView has been inflated; before that, only the map centre can move.
                if (multiLanguageInfo != null && layoutView != null) {
                    final View imageViewLayout = mInflater.inflate(R.layout.navigation_location_layout, null);
                    mLocationMarker = mGlobalMapView.addMarker(markerBaiduLatLng, imageViewLayout, null);
                    mLocationMarker.setToTop();
                    // The window is anchored at the marker position with -75 passed as its
                    // vertical offset, and it is kept so tab clicks can show it again.
                    infoWindow = new InfoWindow(layoutView, markerBaiduLatLng, -75);
                    mBaiduMap.showInfoWindow(infoWindow);
                }
                // requestData passes false, so a successful load draws the marker without moving
                // or zooming the map.
                if (isMoveMap) {
                    mGlobalMapView.setMapCenter(markerBaiduLatLng, defaultMapZoomLevel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true consumes the click, so the map takes no default action for any marker click.
     */
    BaiduMap.OnMarkerClickListener mMapMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker baiduMarker) {
            CtripMarker ctripMarker = new CtripMarker(baiduMarker);
            onMarkerClickEvent(ctripMarker);
            return true;
        }
    };

    /**
     * Wraps the clicked Baidu marker and reads its extra info. Any exception is logged, and
     * nothing else happens.
     */
    public void onMarkerClickEvent(CtripMarker marker) {
        if (marker != null) {
            try {
                marker.getExtraInfo();
            } catch (Exception e) {
                e.printStackTrace();
                DdtLogUtil.e("函数出现异常");
            }
        }
    }

    /**
     * 启动定位服务
     */
    protected void startLocating() {
        // Location updates come through the shared CTLocationManager instance.
        CTLocationManager.getInstance(this).startLocating();
    }

    /**
     * 设置百度地图对象
     *
     * @param baiduMap 百度地图对象
     */
    @Override
    public void setBaiduMap(BaiduMap baiduMap) {
        // Stores the map objects in the base class fields; mBaiduMap is then used for the marker
        // listener and info windows.
        mBaiduMap = baiduMap;
    }

    /**
     * 设置百度地图控件对象
     *
     * @param baiduMapView 百度地图控件对象
     */
    @Override
    public void setBaiduMapView(MapView baiduMapView) {
        mMapView = baiduMapView;
    }

    /**
     * Stores the immediate-centre flag, wires touch, load and click listeners, and clears any
     * status listener until onMapLoaded sets it.
     */
    public void initGlobalMap(boolean isSetLocationCenterImmediately) {

        this.isSetLocationCenterImmediately = isSetLocationCenterImmediately;

        /* ----- 百度地图控件调节初始化 ----- */
        //地图touch事件监听
        mGlobalMapView.getBaiDuMapView().getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map sets this flag, which stays true for the life of the
                // activity.
                isMapHaveBeTouched = true;
            }
        });
        mGlobalMapView.getBaiDuMapView().getMap().setOnMapLoadedCallback(this);
        mGlobalMapView.getBaiDuMapView().getMap().setOnMapStatusChangeListener(null);

        //地图单击事件监听
        mGlobalMapView.getBaiDuMapView().getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI clicks to the map's default handling.
                return false;
            }
        });

    }

    /**
     * Cancels any pending request, so a late response does not fill views of a closed screen, then
     * drops the window and marker references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (navigationGetMultiLanguageSender != null) {
            navigationGetMultiLanguageSender.cancelSender();
            navigationGetMultiLanguageSender = null;
        }
        if (infoWindow != null) {
            infoWindow = null;
        }
        if (mLocationMarker != null) {
            mLocationMarker = null;
        }
    }

    /**
     * Applies the icon font loaded from assets in onCreate.
     */
    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

}
