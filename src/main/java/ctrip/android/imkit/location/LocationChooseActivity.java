/*
 * Lets the user pick a point on a map and send it into a chat as a location message. The starting
 * center's coordinate type decides the map: a native Baidu map for domestic points, or a Google
 * map in a WebView driven through a JavaScript bridge for others. Map moves and typed search text
 * are debounced through mainHandler into nearby-POI and keyword requests, and the results fill two
 * lists. Sending builds a JSON object with coordinates, POI name and address, a country label and
 * a thumbnail URL. It broadcasts that JSON, posts it as an event and closes the screen;
 * currentCenter, currentMap, needRefresh and the static paging fields are the state these steps
 * share.
 */
package ctrip.android.imkit.location;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.receiver.LocationSuccessReceiver;
import ctrip.android.imkit.service.IMKitServiceManager;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.InputMethodUtils;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.IMLocationParams;
import ctrip.android.imkit.viewmodel.events.SendLocationParamsEvent;
import ctrip.android.imkit.widget.FixedLinearLayoutManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imkit.widget.RecyclerViewDecoration;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.JsonUtils;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTLocation;
import ctrip.link.ctlocal.location.CTLocationListener;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.base.logical.util.map.CtripBaiduMapParamModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.GoogleJSMapHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChooseActivity extends CtripBaiduMapBaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
    //地图控件
    private CtripWebView h5WebView;
    //列表面板
    private RecyclerView poiList;
    /**
     * Feeds the nearby list; its currentSelected entry supplies the POI name and address when
     * sending.
     */
    private POIListAdapter poiListAdapter;
    /**
     * Keyword search results; tapping one re-centers the nearby list on that place and leaves
     * search mode.
     */
    private RecyclerView searchList;
    private POIListAdapter searchListAdapter;

    //顶部view
    private View back;
    private View titleView;

    //右上角发送位置信息的按钮
    private View send;

    //列表缺省提示
    private TextView poiResult;
    private TextView searchResult;

    //搜索相关的view
    private View cancel;
    private View searchLayout;
    private View searchTip;
    private EditText searchInput;

    //基础参数
    private CtripLatLng currentCenter;
    /**
     * Name of the first city entity from the cached or freshly located city; passed as the city
     * filter for keyword search and may stay null.
     */
    private String currentCity;

    //地图相关的状态参数
    private GoogleJSMapHelper mapHelper;

    //Google网络助手
    private MapDataDao mapDataDao;

    //接口Tag
    private String poiRequestTag;
    private String searchRequestTag;

    /**
     * Matched in permissionListener so that only this screen's location request starts locating or
     * closes the screen.
     */
    private final int REQUEST_CODE_LOCATION = 17; //permission 回调使用标记

    //页面属性
    public static String KEY_WORD = "";
    /**
     * Static paging state, shared by every instance and written through setServiceTag.
     */
    public static int BAIDU_PAGE_NO = 0;
    public static String GOOGLE_TOKEN = "";
    public static boolean HAS_NEXT_PAGE = true;

    //消息控制
    private final int DELAY_REFRESH_SEARCH_LIST = 0;
    private final int DELAY_REFRESH_POI_LIST = 1;
    /**
     * Debounce delay in milliseconds for both search and nearby refreshes.
     */
    private final int DEFAULT_DELAY = 100;
    /**
     * Map moves shorter than this distance from currentCenter keep the current nearby list.
     */
    private final int MIN_REFRESH_DISTENCE = 5;
    /**
     * Dialog tags, routed back by tag to onSingleBtnClick and onPositiveBtnClick.
     */
    private final String TAG_LOCATION_FAIL = "imkit_location_fail";
    private final String TAG_NO_DETAIL = "imkit_location_noDetail";

    //控制参数
    public boolean needRefresh = true;
    /**
     * Baidu until internalInit picks a map from the coordinate type of the center.
     */
    private MapType currentMap = MapType.Baidu;
    /**
     * Makes the WebView setup run once, because onResume calls setUpGoogleMap on every resume.
     */
    private boolean isJSAdded;
    /**
     * Reported with the send event: defaultposition, selectposition, searchposition or
     * slideposition, whichever the last user action set.
     */
    private String sendPositionType = "defaultposition";
    private LoadingDialogFragment loadingDialog;

    /**
     * Built with no Looper argument, so messages run on the thread that constructs the activity.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case DELAY_REFRESH_SEARCH_LIST:
                    refreshSearchList();
                    break;
                case DELAY_REFRESH_POI_LIST:
                    // Passing null makes refreshPoiList query around the live map center.
                    refreshPoiList(null, "", "");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke drops the pending search and schedules a new one, so typing three letters
        // within 100 ms sends one request for all three.
        mainHandler.removeMessages(DELAY_REFRESH_SEARCH_LIST);
        if(s != null && s.length() > 0) {
            // A white background covers the map behind the results; clearSearchList puts back the
            // translucent dark tint.
            searchList.setBackgroundColor(Color.WHITE);
            mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_SEARCH_LIST, DEFAULT_DELAY);
        } else {
            clearSearchList();
        }
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            // Taps on the empty area of the result list, which carries location_search_result,
            // also leave search mode.
            if (id == R.id.location_back) {
                onBackPressed();
            } else if (id == R.id.location_send) {
                processSendClick(true);
            } else if (id == R.id.location_search) {
                processSearchClick();
            } else if (id == R.id.location_search_cancel) {
                processCancelClick();
            } else if (id == R.id.location_search_result) {
                processCancelClick();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no search text, a touch on the result list area exits search mode and consumes the
        // event; with text it returns false so the list scrolls and handles clicks.
        if(v.getId() == R.id.location_search_result){
            if(searchInput == null|| searchInput.getText() == null || searchInput.getText().length() <= 0){
                processCancelClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSingleBtnClick(String tag) {
        // Only the failure dialog closes the screen; it is shown when the network is down or
        // locating fails.
        if(TAG_LOCATION_FAIL.equals(tag)){
            finish();
        }
    }
    @Override
    public void onNegtiveBtnClick(String tag) {

    }
    @Override
    public void onPositiveBtnClick(String tag) {
        // Confirming the "no detail" dialog sends again with checkDetail false, which uses
        // placeholder name and address text.
        if(TAG_NO_DETAIL.equals(tag)){
            processSendClick(false);
        }
    }

    @Override
    protected void onResume() {
        // Before internalInit has chosen Google and found the WebView, setUpGoogleMap does
        // nothing, so this only acts on the Google path.
        super.onResume();
        setUpGoogleMap();
    }

    private void setUpGoogleMap() {
        // The console and mapDAO interfaces are added before the HTML loads, so the page scripts
        // can find them, and the bridge starts with one POI at the current center, zoomed to 13.
        if (currentMap == MapType.Google && h5WebView != null && !isJSAdded) {
            h5WebView.addJavascriptInterface(JsConsole.getInstance(), "console");
            POIInfo center = new POIInfo();
            if (currentCenter != null) {
                center.longitude = currentCenter.longitude;
                center.latitude = currentCenter.latitude;
            }
            List<POIInfo> items = Arrays.asList(center);

            mapDataDao = new MapDataDao(this, h5WebView, items, false);
            h5WebView.addJavascriptInterface(mapDataDao, "mapDAO");
            h5WebView.loadDataWithBaseURL("", mapHelper.getMapHTML(), "text/html", "utf-8", "");
            mapDataDao.setMapCenterAndZoom(currentCenter.latitude, currentCenter.longitude, 13);
            isJSAdded = true;
        }
    }

    @Override
    public void initObjects() {

        // Page identifier for this screen.
        PageCode = "IM_SelectLocation";
        setContentView(R.layout.imkit_activity_location_choose);

        //初始化左上角返回按钮
        back = findViewById(R.id.location_back);
        back.setOnClickListener(this);

        // When offline, the dialog is shown and no map or list is set up; its button closes the
        // screen.
        if(!Utils.isNetAvailable()){
            showSingleDialog(TAG_LOCATION_FAIL, "网络不给力，请稍后再试试吧");
        }else {

            // Uses the cached coordinate first and falls back to Constants.currentLocation.
            CTCoordinate2D coo = CTLocationUtil.getCachedCoordinate();
            if(coo != null) {
                currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(coo.latitude, coo.longitude);
            }else{
                currentCenter = Constants.currentLocation;
            }
            CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
            // Each level of the cached city is checked before the first entity's name is read.
            if(ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0 && ctripCity.CityEntities.get(0) != null){
                currentCity = ctripCity.CityEntities.get(0).CityName;
            }
            // With no known center, setup waits for the fine-location permission and a fresh fix;
            // otherwise internalInit runs at once.
            if (currentCenter == null){
                checkPermissions(REQUEST_CODE_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }else{
                internalInit();
            }
        }
    }

    private void startLocating(){
        // The loading dialog stays up until the first coordinate or a failure arrives.
        refreshDialog(true);
        CTLocationManager.getInstance(LocationChooseActivity.this).startLocating(new CTLocationListener() {

            @Override
            public void onCoordinateSuccess(final CTCoordinate2D coordinate) {
                refreshDialog(false);
                super.onCoordinateSuccess(coordinate);
                currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(coordinate.latitude, coordinate.longitude);
                // internalInit must come first because it picks the map type, inflates the map
                // view and creates the lists used by the next two calls.
                internalInit();
                setUpGoogleMap();
                setUpMapView();
            }

            @Override
            public void onLocationCtripCity(final CTCtripCity ctripCity) {
                super.onLocationCtripCity(ctripCity);
                if(ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0 && ctripCity.CityEntities.get(0) != null){
                    currentCity = ctripCity.CityEntities.get(0).CityName;
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failedType) {
                super.onLocationFail(failedType);
                refreshDialog(false);
                // Coordinate failures and disabled location are fatal; a timeout is fatal only
                // when there is no center at all to fall back on.
                if(failedType == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate || failedType == CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled ||
                        (failedType == CTLocation.CTLocationFailType.CTLocationFailTypeTimeout && currentCenter == null)){
                    showSingleDialog(TAG_LOCATION_FAIL, "获取当前位置失败");
                }
            }

        });
    }

    /**
     * Stores the search paging state; when hasNext is false the page number and token reset to 0
     * and "", whatever was passed. Example: ("cafe", 3, "t", false) leaves KEY_WORD "cafe",
     * HAS_NEXT_PAGE false, BAIDU_PAGE_NO 0 and GOOGLE_TOKEN "".
     */
    public static void setServiceTag(String keyword, int baidu, String google, boolean hasNext){
        KEY_WORD = keyword;
        HAS_NEXT_PAGE = hasNext;
        if(hasNext){
            BAIDU_PAGE_NO = baidu;
            GOOGLE_TOKEN = google;
        }else{
            BAIDU_PAGE_NO = 0;
            GOOGLE_TOKEN = "";
        }
    }

    @Override
    public void initView() {
    }

    /**
     * Needs a non-null currentCenter: a COMMON coordinate type selects Baidu and logs "domestic",
     * and any other type selects Google and logs "abroad".
     */
    private void internalInit(){
        Map<String, Object> map = new HashMap<>();
        if(currentCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON){
            map.put("location", "domestic");
            currentMap = MapType.Baidu;
        }else{
            map.put("location", "abroad");
            currentMap = MapType.Google;
        }
        CtripActionLogUtil.logCode("im_enterlocation", map);

        //地图相关参数配置与初始化
        if(currentMap == MapType.Baidu){
            // Map properties are only built for Baidu, with gestures and zoom controls on, no
            // compass or scale, and zoom 16 centered on currentCenter.
            mMapProperties = new CtripBaiduMapParamModel();
            mMapProperties.mNeedCompass = false;
            mMapProperties.mNeedMapPoi = true;
            mMapProperties.mNeedOverlookGestures = true;
            mMapProperties.mNeedRotateGestures = true;
            mMapProperties.mNeedScrollGestures = true;
            mMapProperties.mNeedZoomGestures = true;
            mMapProperties.mShowScale = false;
            mMapProperties.mShowZoomControls = true;
            mMapProperties.mZoom = 16.0f;
            if(currentCenter != null){
                mMapProperties.mTargetLatitude = currentCenter.latitude;
                mMapProperties.mTargetLongitude = currentCenter.longitude;
            }
        }

        // Paging is reset before any list request is made.
        setServiceTag("", 0, "", true);
        if(currentMap == MapType.Baidu) {
            ViewStub stub = (ViewStub) findViewById(R.id.map_stub_baidu);
            // After inflation the stub leaves the view hierarchy and findViewById returns null, so
            // the guard stops a second inflate when this runs again.
            if(stub != null) {
                stub.inflate();
            }
            // The fragment from the inflated stub provides the map view that the base map activity
            // drives.
            mMapView = ((MapFragment)(getFragmentManager()
                    .findFragmentById(R.id.map_baidu)))
                    .getMapView();
            findViewById(R.id.map_baidu_address).setVisibility(View.VISIBLE);
        } else if(currentMap == MapType.Google){
            ViewStub stub = (ViewStub) findViewById(R.id.map_stub_google);
            if(stub != null) {
                stub.inflate();
            }
            h5WebView = (CtripWebView) findViewById(R.id.map_google);
            findViewById(R.id.map_google_address).setVisibility(View.VISIBLE);
            mapHelper = GoogleJSMapHelper.getInstance();
        }

        poiListAdapter = new POIListAdapter(this);
        poiList = (RecyclerView) findViewById(R.id.location_pois);
        poiList.setLayoutManager(new FixedLinearLayoutManager(this));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        poiList.addItemDecoration(decoration);
        poiList.setAdapter(poiListAdapter);
        poiListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poi, boolean isSelectPOI) {
                if(poi != null){
                    // Highlights the tapped row and moves the map to it without reloading the
                    // list; the Google path re-centers through the bridge at zoom 13.
                    poiListAdapter.updateSelection(poi);
                    needRefresh = false;
                    if(currentMap == MapType.Baidu){
                        LocationChooseActivity.this.setMapCenter(new CtripLatLng(poi.latitude, poi.longitude, poi.from), false);
                    }else if(currentMap == MapType.Google){
                        mapDataDao.setMapCenterAndZoom(poi.latitude, poi.longitude, 13);
                    }
                    // The adapter's flag tells a POI pinned from search apart from a plain nearby
                    // pick.
                    sendPositionType = isSelectPOI ? "searchposition" : "selectposition";
                }
            }
        });

        searchListAdapter = new POIListAdapter(this);
        searchList = (RecyclerView) findViewById(R.id.location_search_result);
        searchList.setLayoutManager(new FixedLinearLayoutManager(this));
        RecyclerViewDecoration searchDecoration = new RecyclerViewDecoration();
        searchDecoration.setSize(1);
        searchDecoration.setColor(0xffdddddd);
        searchList.addItemDecoration(searchDecoration);
        searchList.setAdapter(searchListAdapter);
        searchListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poi, boolean isSelectPOI) {
                if(poi != null){
                    // Reloads the nearby list around the chosen result, passing its title and
                    // subtitle so the request can include that place.
                    refreshPoiList(new CtripLatLng(poi.latitude, poi.longitude, poi.from), poi.title, poi.subTitle);
                    processCancelClick();
                }
            }
        });

        titleView = findViewById(R.id.location_title);
        send = findViewById(R.id.location_send);
        cancel = findViewById(R.id.location_search_cancel);
        searchLayout = findViewById(R.id.location_search);
        searchTip = findViewById(R.id.location_search_hint);
        searchInput = (EditText) findViewById(R.id.location_search_input);

        poiResult = (TextView) findViewById(R.id.poi_no_result);
        searchResult = (TextView) findViewById(R.id.search_no_result);

        // The search list itself is the touch target that onTouch checks, and the input's watcher
        // feeds afterTextChanged.
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchList.setOnTouchListener(this);
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void onMapStatusChangeFinish() {
        super.onMapStatusChangeFinish();
        mainHandler.removeMessages(DELAY_REFRESH_POI_LIST);
        if(!needRefresh){
            LogUtil.d("nativeLocation", "onMapStatusChangeFinish : there's no need to refresh");
            needRefresh = true;
        }else{
            CtripLatLng tempCenter;
            if(currentMap == MapType.Baidu) {
                // Baidu centers are converted before the distance check so that they match the
                // form currentCenter is stored in.
                tempCenter = CtripBaiduMapUtil.convertBaiduToAmap(mBaiduMap.getMapStatus().target);
            }else {
                tempCenter = mapDataDao.getMapCenter();
            }
            if (currentCenter == null || tempCenter == null
                    || !(CtripBaiduMapUtil.getDistance(tempCenter, currentCenter) < MIN_REFRESH_DISTENCE)) {
                currentCenter = tempCenter;
                mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_POI_LIST, DEFAULT_DELAY);
                sendPositionType = "slideposition";
            }
        }

    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // Gestures are applied only once the map has loaded; the first nearby load is sent with no
        // delay.
        setAllProperties(); //地图加载完成后设置手势
        addDefaultLocateMarker(currentCenter, null);
        setMapCenter(currentCenter, false);
        mainHandler.sendEmptyMessage(DELAY_REFRESH_POI_LIST);
    }

    /**
     * A target point with a non-empty name queries around that point and passes its name and
     * address; anything else uses the live map center. Example: a point with an empty name still
     * uses the map center. The list is cleared and shows a loading tip, the previous request is
     * cancelled, and on return the adapter marks index 0.
     */
    public void refreshPoiList(final CtripLatLng selectPOILatlng, final String selectPOIName, final String selectPOIAddress){
        boolean isSelectPOI = (selectPOILatlng != null && !TextUtils.isEmpty(selectPOIName));
        CtripLatLng center = isSelectPOI ? selectPOILatlng : getMapRealCenter();
        if(center != null) {
            poiListAdapter.setData(null, -1, true, false);
            setRefreshTip(null, null, poiResult);
            // Cancelling by the old tag keeps a slower earlier response from overwriting the newer
            // list.
            CtripHttpClient.cancelRequest(poiRequestTag);
            final boolean selected = isSelectPOI;
            poiRequestTag = IMKitServiceManager.getNearbyPOI(center, "", "", isSelectPOI ? selectPOIName : null, isSelectPOI ? selectPOIAddress : null, new CTChatResultCallBack<List<POIInfo>>() {
                @Override
                public void onResult(final ErrorCode errorCode, final List<POIInfo> poiInfos, Exception e) {
                    // The result is posted to the list's thread so that the adapter and tip change
                    // on the UI thread.
                    poiList.post(new Runnable() {
                        @Override
                        public void run() {
                            poiListAdapter.setData(poiInfos, 0, true, selected);
                            setRefreshTip(poiInfos, errorCode, poiResult);
                        }
                    });
                }
            });
        }
    }

    /**
     * Keyword search around the map center, filtered by currentCity, with the same clear, loading
     * tip and cancel steps as the nearby refresh.
     */
    private void refreshSearchList(){
        CtripLatLng center = getMapRealCenter();
        if(center != null) {
            searchListAdapter.setData(null, -1, true, false);
            setRefreshTip(null, null, searchResult);
            CtripHttpClient.cancelRequest(searchRequestTag);
            searchRequestTag = IMKitServiceManager.getNearbyPOI(center, searchInput.getText().toString(), currentCity, "", "", new CTChatResultCallBack<List<POIInfo>>() {
                @Override
                public void onResult(final ErrorCode errorCode, final List<POIInfo> poiInfos, Exception e) {
                    // When the input was emptied while the request ran, the result is dropped so
                    // the cleared list is not filled again.
                    if(searchInput.getText().length() == 0){
                        LogUtil.d("nativeLocation", "refreshSearchList result with input no text");
                    }else {
                        searchList.post(new Runnable() {
                            @Override
                            public void run() {
                                searchListAdapter.setData(poiInfos, -1, true, false);
                                setRefreshTip(poiInfos, errorCode, searchResult);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Empties the results, hides the tip and puts back the translucent tint that lets the map show
     * through.
     */
    private void clearSearchList(){
        searchListAdapter.clearData();
        searchResult.setVisibility(View.GONE);
        searchList.setBackgroundColor(0x50000000);
    }

    /**
     * Enters search mode: hides the title and hint, shows the input with focus and keyboard, and
     * shows the cancel button and result list.
     */
    private void processSearchClick(){
        if(titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if(searchInput != null) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            InputMethodUtils.showSoftKeyboard(searchInput);
        }
        if(searchTip != null) {
            searchTip.setVisibility(View.GONE);
        }
        if(cancel != null) {
            cancel.setVisibility(View.VISIBLE);
        }
        if(searchLayout != null) {
            searchLayout.setBackgroundColor(0xfff6f6f6);
        }
        if(searchList != null) {
            searchList.setVisibility(View.VISIBLE);
        }
    }

    private void processCancelClick(){
        if(titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if(searchInput != null) {
            // Clearing the text fires afterTextChanged with empty input, which removes any pending
            // search and clears the list.
            searchInput.setText(null);
            searchInput.setVisibility(View.GONE);
            InputMethodUtils.hideSoftKeyboard(searchInput);
        }
        if(searchTip != null) {
            searchTip.setVisibility(View.VISIBLE);
        }
        if(cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        if(searchLayout != null) {
            searchLayout.setBackgroundColor(0xfff6f6f6);
        }
        if(searchList != null) {
            searchList.setVisibility(View.GONE);
        }
    }

    /**
     * With checkDetail true a selected nearby POI is required; without one it asks for
     * confirmation and returns, and confirmation calls back with checkDetail false and fixed
     * placeholder text. GPS-typed centers take a thumbnail from an async Google static map request
     * and finish in its callback; the others build a Baidu static image URL at once. Both paths
     * broadcast the JSON, post a SendLocationParamsEvent and finish.
     */
    private void processSendClick(boolean checkDetail){
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject json = new JSONObject();
            JSONObject location = new JSONObject();
            CtripLatLng mapCenter = getMapRealCenter();
            // Without a resolvable map center nothing is sent; a toast is shown instead.
            if(mapCenter != null) {
                location.put("lng", mapCenter.longitude);
                location.put("lat", mapCenter.latitude);
            }else{
                LogUtil.d("nativeLocation", "processSendClick mapCenter is null");
                CommonUtil.showToast( "无效的位置信息");
                return;
            }
            if(checkDetail) {
                if (poiListAdapter == null || poiListAdapter.currentSelected == null) {
                    LogUtil.d("nativeLocation", "processSendClick currentSelected is null");
                    showDoubleDialog(TAG_NO_DETAIL, "选择的地点无位置信息，是否继续发送");
                    return;
                } else {
                    location.put("poiname", poiListAdapter.currentSelected.title);
                    location.put("address", poiListAdapter.currentSelected.subTitle);
                }
            }else{
                location.put("poiname", "[位置]");
                location.put("address", "[位置]");
            }

            // GPS coordinates, which getMapRealCenter returns for points outside the domestic
            // area, get the abroad label.
            location.put("country", mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS ? "国外" : "中国");
            int width = 400;
            int height = 240;
            int zoom = 16;
            // The coordtype value tells the static image service how to read the center and marker
            // coordinates.
            String type = mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON ? "gcj02ll" : "bd09ll";
            if(mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
                map.put("location", "abroad");
                // The dialog covers the wait for the static map URL; on this path the log event
                // below is recorded before the callback runs.
                refreshDialog(true);
                IMKitServiceManager.getGoogleStaticMap(mapCenter.latitude, mapCenter.longitude,
                        new CTChatResultCallBack<String>() {
                            @Override
                            public void onResult(ErrorCode errorCode, String s, Exception e) {
                                refreshDialog(false);
                                try {
                                    location.put("thumburl", s);
                                    json.put("location", location);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Intent intent = new Intent();
                                intent.setAction("CHAT_ACTION_LOCATION_INFO");
                                // Receivers get the whole object under "location", while the event
                                // carries only the inner location object parsed into
                                // IMLocationParams.
                                intent.putExtra("location_info", json.toString());
                                CtripBaseApplication.getInstance().sendBroadcast(intent);
                                IMLocationParams imLocationParams = JsonUtils.parse(location.toString(), IMLocationParams.class);
                                EventBusManager.postOnUiThread(new SendLocationParamsEvent(imLocationParams));
                                finish();
                            }
                        });
            }else {
                map.put("location", "domestic");
                // A 400x240 image at zoom 16, with center and marker both given as longitude then
                // latitude.
                location.put("thumburl", "https://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_AK&width=" + width + "&height=" + height
                        + "&coordtype=" + type + "&center=" + mapCenter.longitude + "," + mapCenter.latitude + "&markers=" + mapCenter.longitude + "," + mapCenter.latitude + "&zoom=" + zoom + "&markerStyles=-1,http://static.example/platform/h5/service/map_address3.png");

                json.put("location", location);

                Intent intent = new Intent();
                intent.setAction("CHAT_ACTION_LOCATION_INFO");
                intent.putExtra("location_info", json.toString());

                CtripBaseApplication.getInstance().sendBroadcast(intent);
                IMLocationParams imLocationParams = JsonUtils.parse(location.toString(), IMLocationParams.class);
                EventBusManager.postOnUiThread(new SendLocationParamsEvent(imLocationParams));
                finish();
            }
            // The send type is the last one set by a tap, a search pick or a map drag.
            map.put("type", sendPositionType);
            CtripActionLogUtil.logCode("im_sendlocation", map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null errorCode means a request is under way and shows the loading text. An empty result
     * with SUCCESS shows the no-results text; any other code shows a network message, chosen by
     * whether the network is up. A non-empty result hides the tip.
     */
    private void setRefreshTip(final List<POIInfo> poiInfos, final CTChatResultCallBack.ErrorCode errorCode, TextView tvTip){
        if(errorCode == null){
            tvTip.setText("加载中...");
            tvTip.setVisibility(View.VISIBLE);
        }else{
            if(poiInfos == null || poiInfos.size() == 0){
                String netErrorTip = "获取位置信息失败，请检查网络设置";
                if(Utils.isNetAvailable()){
                    netErrorTip = "加载未成功，稍后再试";
                }
                tvTip.setText(errorCode == CTChatResultCallBack.ErrorCode.SUCCESS ? "暂无搜索结果" : netErrorTip);
                tvTip.setVisibility(View.VISIBLE);
            }else{
                tvTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the map center for requests and sending: domestic points (not Taiwan) in converted
     * form, others as raw map coordinates tagged GPS. The Google center goes through GPS-to-Baidu
     * and then the Baidu conversion only to run the domestic test. Returns null when no center is
     * available, such as before the Google bridge exists.
     */
    private CtripLatLng getMapRealCenter(){
        LatLng mapCenter = null;
        CtripLatLng tempCenter = null;
        if(currentMap == MapType.Baidu) {
            mapCenter = mBaiduMap.getMapStatus().target;
            tempCenter = CtripBaiduMapUtil.convertBaiduToAmap(mapCenter);
        }else if(mapDataDao != null && mapDataDao.getMapCenter() != null){ //如果是google地图
            tempCenter = CtripBaiduMapUtil.convertBaiduToAmap(CtripBaiduMapUtil.convertGPSToBaidu(mapDataDao.getMapCenter()));
            mapCenter = new LatLng(mapDataDao.getMapCenter().latitude, mapDataDao.getMapCenter().longitude);
        }
        if(mapCenter == null || tempCenter == null) {
            tempCenter = null;
        }else{
            // This constructor takes longitude first, then latitude.
            CTCoordinate2D position = new CTCoordinate2D(tempCenter.longitude, tempCenter.latitude);
            if(CTLocationUtil.isDemosticLocation(position) && !CTLocationUtil.isTaiwanLocation(position)) {
                LogUtil.d("nativeLocation", "国内 ： " + tempCenter.longitude + "," + tempCenter.latitude);
            }else{
                LogUtil.d("nativeLocation", "国外 ： " + mapCenter.longitude + "," + mapCenter.latitude);
                tempCenter = new CtripLatLng(mapCenter.latitude, mapCenter.longitude, CtripLatLng.CTLatLngType.GPS);
            }
        }
        return tempCenter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while the search input is visible only leaves search mode; otherwise
                // control falls through from the if into default and the base class handles the
                // key.
                if(searchInput != null && searchInput.getVisibility() == View.VISIBLE) {
                    processCancelClick();
                    flag = true;
                    break;
                }
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return  flag;
    }

    /**
     * One cancelable dialog is created lazily and reused, and any exception from showing or
     * dismissing it is printed and ignored.
     */
    public void refreshDialog(boolean isShow){
        try {
            if (isShow) {
                LogUtil.d("nativeLocation", "showDialog");
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(LocationChooseActivity.this);
                    loadingDialog.setCancelable(true);
                }
                loadingDialog.show();
            } else {
                LogUtil.d("nativeLocation", "hideDialog");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes permission results for this screen: a granted fine-location permission starts
     * locating and a denied one closes the screen.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            if(requestCode == REQUEST_CODE_LOCATION && permissions !=  null && permissions.length > 0){
                for(int i = 0; i < permissions.length ; i++){
                    if(Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])){
                        startLocating();
                    }
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            if(requestCode == REQUEST_CODE_LOCATION && permissions != null && permissions.length > 0){
                for(int i = 0; i < permissions.length ; i++){
                    if(Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])){
                        finish();
                    }
                }
            }
        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean isShowRationale, String... permissions) {
            // When a rationale is requested, the permissions are requested again directly, without
            // any explanation being shown.
            if(true == isShowRationale) {
                PermissionsDispatcher.requestPermissions(LocationChooseActivity.this, requestCode, permissions);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {

        }
    };

    private void checkPermissions(int requestCode, String[] permissionsToCheck){
        PermissionsDispatcher.checkPermissions(this, requestCode, permissionListener, permissionsToCheck);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the dispatcher, which calls back into permissionListener.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * One-button dialog with setBackable and setSpaceable turned off; this activity receives the
     * click with the tag in onSingleBtnClick.
     */
    private void showSingleDialog(final String tag, final String text){
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, tag);
        builder.setBackable(false).setSpaceable(false);
        builder.setDialogContext(text);
        builder.setSingleText("确定");
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
    }

    /**
     * Two-button dialog; only the positive button acts, through onPositiveBtnClick, and the
     * negative button only closes it.
     */
    private void showDoubleDialog(final String tag, final String text){
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, tag);
        builder.setBackable(false).setSpaceable(false);
        builder.setDialogContext(text);
        builder.setNegativeText("取消");
        builder.setPostiveText("确定");
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
    }
}
