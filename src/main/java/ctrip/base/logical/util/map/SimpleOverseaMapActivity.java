/*
 * Shows a set of points on a map drawn by JavaScript inside a web view. onCreate reads a
 * parcelable array from the launching intent into mapItems, keeping only items whose coordinates
 * pass the location check, and finishes with RESULT_NO_DATA when none survive. onResume registers
 * the console and mapDAO bridge objects once, then loads the helper's map HTML. The page pulls the
 * item count, names and coordinates back through MapDataDAO. When it reports onMapLoaded, the
 * activity adds the markers, fits the view and opens the first marker through javascript: URLs,
 * and a load failure shows a no-network dialog instead.
 */
package ctrip.base.logical.util.map;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleOverseaMapActivity extends CtripBaseActivityV2 implements View.OnClickListener {
    private static final String DIALOG_NO_NETWORK = "dialog_no_network";
    /**
     * Guards onResume so the bridge objects are added and the page is loaded once per activity
     * instance rather than on every resume.
     */
    private boolean mIsJSAdded = false;
    private GoogleJSMapHelper mJSMapHelper;
    /**
     * Assigned only in initDataFromIntent. It stays null when the extra is missing or the array is
     * empty, and is an empty list when every element was filtered out.
     */
    private ArrayList<SimpleMapItemInfo> mapItems;
    /**
     * Holds the same singleton that onResume registers as "console" by calling
     * JsConsole.getInstance() again.
     */
    JsConsole jsConsole;
    public static final String PARAM_ITEMS_LIST = "PARAM_ITEMS_LIST";

    private CtripWebView mWebView;
    /**
     * Passed to setResult on every path in initDataFromIntent that leaves no usable item before
     * finish().
     */
    public static final int RESULT_NO_DATA = 2;

    /**
     * The items travel as a parcelable array extra under PARAM_ITEMS_LIST, which is the key
     * initDataFromIntent checks for.
     */
    public static void startFrom(CtripBaseActivityV2 srcActivity, SimpleMapItemInfo[] items) {
        Intent intent = new Intent(srcActivity, SimpleOverseaMapActivity.class);
        intent.putExtra(PARAM_ITEMS_LIST, items);
        srcActivity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_oversea_map_layout);
        mWebView = (CtripWebView) findViewById(R.id.simple_oversea_map_container);
        // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so the call is skipped
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CtripWebView.setWebContentsDebuggingEnabled(true);
        }
        View back = findViewById(R.id.btn_map_back);
        back.setOnClickListener(this);
        mJSMapHelper = GoogleJSMapHelper.getInstance();
        jsConsole = JsConsole.getInstance();
        // Runs after the views and helpers are set up, so those fields are assigned even when this
        // call ends by finishing the activity.
        initDataFromIntent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null && !mIsJSAdded) {
            // Both interfaces are added before the page loads, so the page's scripts can find
            // console and mapDAO as soon as they run.
            mWebView.addJavascriptInterface(JsConsole.getInstance(), "console");
            mWebView.addJavascriptInterface(new MapDataDAO(), "mapDAO");
            mWebView.loadDataWithBaseURL("", mJSMapHelper.getMapHTML(), "text/html", "utf-8", "");
            mIsJSAdded = true;
        }
    }

    /**
     * Leaves with RESULT_NO_DATA in three cases: no intent or no extra, an empty array, or no
     * element that is a SimpleMapItemInfo with a valid location. For example, an array of three
     * items with one invalid location gives mapItems of size 2 and the activity stays open.
     */
    private void initDataFromIntent() {
        Intent i = getIntent();
        if (i == null || !i.hasExtra(PARAM_ITEMS_LIST)) {
            setResult(RESULT_NO_DATA);
            finish();
            return;
        }
        Parcelable[] items = i.getParcelableArrayExtra(PARAM_ITEMS_LIST);
        if (items.length > 0) {
            mapItems = new ArrayList<>(items.length);
            for (Parcelable parcelable : items) {
                if (parcelable instanceof SimpleMapItemInfo) {
                    SimpleMapItemInfo item = (SimpleMapItemInfo) parcelable;
                    if (CTLocationUtil.isValidLocation(item.latitude, item.longitude)) {
                        mapItems.add(item);
                    }
                }
            }
            // Every element was rejected, so the list was created but stays empty and the activity
            // closes with the same result code as the other no-data paths.
            if (mapItems.size() <= 0) {
                setResult(RESULT_NO_DATA);
                finish();
            }
        } else {
            setResult(RESULT_NO_DATA);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Destroys the web view after the base class teardown so it releases its page along
            // with the activity.
            mWebView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // A second tap arriving within the double-click window is ignored.
        if (CheckDoubleClick.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == R.id.btn_map_back) {
            sendKeyBackEvent();
        }
    }

    /**
     * Builds a synthetic back key press and feeds it to onKeyDown, so the on-screen back button
     * follows the same path as the hardware back key.
     */
    private void sendKeyBackEvent() {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK);
        this.onKeyDown(KeyEvent.KEYCODE_BACK, downEvent);
    }

    private void zoomToSpan(double swLat, double swLon, double neLat, double neLon) {
        if (mWebView != null) {
            // The doubles are concatenated into the script with Java's default number formatting,
            // so the page receives them as numeric literals.
            mWebView.loadUrl("javascript:zoomToSpan(" + swLat + "," + swLon + "," + neLat + "," + neLon + ")");
        }
    }

    private void setMapCenterAndZoom(double gLat, double gLon, int zoomLevel) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:setMapCenterAndZoom(" + gLat + "," + gLon + "," + zoomLevel + ")");
        }
    }

    private void popupFirstName() {
        if (mWebView != null) {
            // Always targets marker index 0, the first item in mapItems, whose text comes from
            // getItemName(0).
            mWebView.loadUrl("javascript:performClickMarker(" + 0 + ")");
            LogUtil.d("tag", "popHotelName:");
        }
    }

    /**
     * With one item the map centres on it at zoom level 13. With several it fits their bounding
     * box: items at (10, 20) and (12, 18) give zoomToSpan(10, 18, 12, 20), south-west corner
     * first.
     */
    private void setMapCenterAndZoom() {
        if (mWebView == null) {
            return;
        }
        if (mapItems.size() == 1) {
            double clat = mapItems.get(0).latitude;
            double clon = mapItems.get(0).longitude;
            setMapCenterAndZoom(clat, clon, 13);
        } else {
            // The starting bounds lie outside any real latitude or longitude, so the first item
            // always replaces all four and later items only widen the box.
            double smin_lat = 1024;
            double smax_lat = -1024;
            double smin_lng = 1024;
            double smax_lng = -1024;
            for (SimpleMapItemInfo info : mapItems) {
                double lat = info.latitude;
                double lng = info.longitude;

                if (lat > smax_lat) smax_lat = lat;
                if (lat < smin_lat) smin_lat = lat;
                if (lng > smax_lng) smax_lng = lng;
                if (lng < smin_lng) smin_lng = lng;
            }
            zoomToSpan(smin_lat, smin_lng, smax_lat, smax_lng);
        }

    }

    /**
     * Produces a JSON array string holding one object. The content falls back to the item's
     * customContent when the passed content is null or empty.
     */
    private String createOverlay(SimpleMapItemInfo info, String content) {
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("lat", info.latitude);
            jsonObj.put("lng", info.longitude);
            jsonObj.put("content", StringUtil.emptyOrNull(content) ? info.customContent : content);
            jsonObj.put("callBack", info.callBack);
            JSONObject offsetJson = new JSONObject();
            offsetJson.put("x", 0);
            offsetJson.put("y", -37);
            jsonObj.put("offset", offsetJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArray.put(jsonObj);
        return jsonArray.toString();
    }


    /**
     * 用于注入JS对象的一个类，对应JS中的mapDAO对象
     */
    public final class MapDataDAO {
        /**
         * Its public methods are called from page scripts through the mapDAO name, not on the UI
         * thread, so any work that touches views is posted with runOnUiThread.
         */
        public MapDataDAO() {
        }

        /**
         * 地图加载完毕的回调函数
         */
        @JavascriptInterface
        public void onMapLoaded() {
            // Calls into the web view must happen on the UI thread, and bridge callbacks arrive on
            // a different thread.
            SimpleOverseaMapActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        // Markers are added first so that fitting the view and clicking marker 0
                        // act on markers that already exist.
                        mWebView.loadUrl("javascript:addMarker()");
                        setMapCenterAndZoom();
                        popupFirstName();
                    }
                }
            });
        }

        /**
         * 地图加载失败,弹出无网络提示框
         */
        @JavascriptInterface
        public void onMapLoadFailed() {
            LogUtil.d("mapdev", "onMapLoadFailed");
            // The dialog model is built on the bridge thread, and only showing the fragment is
            // posted to the UI thread. The dialog is tagged with DIALOG_NO_NETWORK and has a
            // single positive button.
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, DIALOG_NO_NETWORK);
            builder.setDialogTitle(getString(R.string.commom_error_net_unconnect_title));
            builder.setDialogContext(getString(R.string.commom_error_net_unconnect_title));
            builder.setPostiveText(getString(R.string.yes_i_konw));
            builder.setSpaceable(false);
            builder.setBackable(false);
            final CtripDialogExchangeModel dialog = builder.creat();
            SimpleOverseaMapActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CtripDialogManager.showDialogFragment(getSupportFragmentManager(), dialog, null, SimpleOverseaMapActivity.this);
                }
            });
        }

        @JavascriptInterface
        public int getDataSize() {
            // Reports 0 when initDataFromIntent never created the list, so the page can loop from
            // 0 to this count safely.
            return mapItems == null ? 0 : mapItems.size();
        }

        @JavascriptInterface
        public String getItemName(int index) {
            // Returns "" for an out-of-range index and also whenever the item has customContent.
            // Otherwise it builds HTML with the title span always present and the desc span only
            // when subTitle is non-empty; for example, title "A" with no subtitle gives <div
            // class="tips_poi multi"><span class="title">A</span></div>.
            if (index >= 0 && index < mapItems.size()) {
                String content = "";
                SimpleMapItemInfo itemInfo = mapItems.get(index);
                if (StringUtil.emptyOrNull(itemInfo.customContent)) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("<div class=\"tips_poi multi\">");
                    stringBuffer.append("<span class=\"title\">");
                    if (!TextUtils.isEmpty(itemInfo.title)) {
                        stringBuffer.append(itemInfo.title);
                    }
                    stringBuffer.append("</span>");
                    if (!TextUtils.isEmpty(itemInfo.subTitle)) {
                        stringBuffer.append("<span class=\"desc\">");
                        stringBuffer.append(itemInfo.subTitle);
                        stringBuffer.append("</span>");
                    }
                    stringBuffer.append("</div>");
                    content = stringBuffer.toString();
                }
                return content;
            }
            return "";
        }

        @JavascriptInterface
        public double getItemLat(int index) {
            // Falls back to 0 for an index outside the list, just like getItemLon.
            return index >= 0 && index < mapItems.size() ? mapItems.get(index).latitude : 0;
        }

        @JavascriptInterface
        public double getItemLon(int index) {
            return index >= 0 && index < mapItems.size() ? mapItems.get(index).longitude : 0;
        }

        @JavascriptInterface
        public String getMarkerIcon(int index) {
            // Every marker gets the same packaged asset image, whatever the index.
            return "file:///android_asset/map_smal_normal.png";
        }

        @JavascriptInterface
        public void onMarkerClicked(int markerIndex) {
            if (mWebView == null)
                return;
        }

        @JavascriptInterface
        public void onMapCenterChanged(double newlatitude, double newlongitude) {
        }

        @JavascriptInterface
        public void onMapZoomChanged(int newLevel) {
        }

        @JavascriptInterface
        public void searchOnScreenMapBy(double latitude, double longitude, double distance) {
        }
    }

    /**
     * A single instance is shared by every web view that registers it. Page scripts calling log on
     * the injected console object write to logcat through LogUtil.
     */
    public static final class JsConsole {
        private static final JsConsole INSTANCE = new JsConsole();

        public static JsConsole getInstance() {
            return INSTANCE;
        }

        private JsConsole() {
        }

        /**
         * 输出JS中的log到logcat
         */
        @JavascriptInterface
        public void log(String log) {
            LogUtil.d("js_console_detail=" + log);
        }
    }
}
