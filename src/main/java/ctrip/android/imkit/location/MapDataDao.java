/*
 * Bridges a WebView map page and native code. The page pulls marker data through the annotated
 * getters and reports loading, failure, marker clicks and centre moves through callbacks; native
 * code drives the page by loading javascript: URLs. mapItems and needInfoWindow are fixed at
 * construction, while mapCenter changes whenever native code sets a centre or the page reports
 * one. When the context is a LocationChooseActivity, load and centre changes also ask it to
 * refresh its place list.
 */
package ctrip.android.imkit.location;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.imkit.R;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.foundation.util.LogUtil;

import java.util.List;

/***
 * JS 交互文件 处理js调用的native接口
 * onMapLoaded()  展示marker+InfoWin
 * getMarkerIcon(index) 给js返回Marker图片资源
 */
public final class MapDataDao {

    private static final String DIALOG_NO_NETWORK = "dialog_no_network";
    private FragmentActivity context;
    private CtripWebView webView;
    /**
     * Last known centre, tagged GPS; null until setMapCenterAndZoom or onMapCenterChanged runs.
     */
    private CtripLatLng mapCenter;

    private List<POIInfo> mapItems;
    private boolean needInfoWindow;


    public interface DataRefreshListener{
        void onResult(List<POIInfo> result);
    }

    public MapDataDao(FragmentActivity context, CtripWebView webView, List<POIInfo> mapItems,boolean needInfoWindow) {
        this.context = context;
        this.webView = webView;
        this.mapItems = mapItems;
        this.needInfoWindow = needInfoWindow;
    }

    /**
     * JavaScript interface methods are called on a background thread, so the WebView calls are
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void onMapLoaded(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(webView != null){
					// Markers are added before performClickMarker(0), so the first marker exists
					// when its window is opened.
					webView.loadUrl("javascript:addIMMarker()");
                    if(needInfoWindow){
						webView.loadUrl("javascript:performClickMarker(0)");
                    }
                    if(mapItems != null && mapItems.size()>0 && mapItems.get(0) != null){
						setMapCenterAndZoom(mapItems.get(0).latitude,mapItems.get(0).longitude,13);
						refreshPoiList();
                    }
                }
            }
        });
    }

    /**
     * A call made while needRefresh is false only sets the flag and returns, so one refresh is
     * skipped. For example, if onMapLoaded arrives with needRefresh false, it only sets the flag,
     * and a later onMapCenterChanged does the refresh.
     */
    private void refreshPoiList(){
        if(context != null && context instanceof LocationChooseActivity){
            LocationChooseActivity activity = (LocationChooseActivity) context;
            if(!activity.needRefresh){
				activity.needRefresh = true;
                return;
            }
			activity.refreshPoiList(null,"","");
        }
    }


    @JavascriptInterface
    public void onMapLoadFailed(){
        LogUtil.d("jacky","onMapLoadFailed");
		CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,DIALOG_NO_NETWORK);
        builder.setDialogTitle(context.getString(R.string.citylist_tab_inland));
        builder.setDialogContext(context.getString(R.string.citylist_tab_inland));
        builder.setPostiveText(context.getString(R.string.refresh_fail));
        builder.setSpaceable(false);
        builder.setBackable(false);
		CtripDialogManager.showDialogFragment(context.getSupportFragmentManager(), builder.creat(), null, context);

    }

    @JavascriptInterface
    public int getDataSize(){return mapItems==null? 0 : mapItems.size();}

    @JavascriptInterface
    public String getItemName(int position){
        String result = "";
        if(position >= 0 && position < mapItems.size()) {
			POIInfo info = mapItems.get(position);
            StringBuffer sb = new StringBuffer();
            sb.append("<div class=\"tips_poi multi\">");
            sb.append("<span class=\"title\">");
            if (!TextUtils.isEmpty(info.title)) {
                sb.append(TextUtils.htmlEncode(info.title));
            }
            sb.append("</span>");
            if (!TextUtils.isEmpty(info.subTitle)) {
                sb.append("<span class=\"desc\">");
                sb.append(TextUtils.htmlEncode(info.subTitle));
                sb.append("</span>");
            }
            sb.append("</div>");
            result = sb.toString();
        }
        return result;
    }

    @JavascriptInterface
    public double getItemLat(int position){
        // Out-of-range indexes give 0.0, as in getItemLon.
        if(position >= 0 && position < mapItems.size()){
            return mapItems.get(position).latitude;
        }
        return 0.0;
    }
    @JavascriptInterface
    public double getItemLon(int position){
        if(position >= 0 && position < mapItems.size()){
            return mapItems.get(position).longitude;
        }
        return 0.0;
    }

    @JavascriptInterface
    public String getMarkerIcon(int index){
        // Every index gets the same bundled asset image.
        return "file:///android_asset/ico_map_locate.png";
    }

    @JavascriptInterface
    public boolean markerClickable(){
        return needInfoWindow;
    }

    @JavascriptInterface
    public void searchOnScreenMapBy(double lat, double lon, double radius){

    }

    @JavascriptInterface
    public void onMarkerClicked(int index){

        if(webView != null){
			webView.loadUrl(String.format("javascript:performClickMarker(%d)",index));
        }
    }

    @JavascriptInterface
    public void onMapCenterChanged(double lat, double lon){
        // The page's new centre replaces mapCenter before the place list is refreshed for it.
        mapCenter = new CtripLatLng(lat,lon, CtripLatLng.CTLatLngType.GPS);
        refreshPoiList();
    }

    @JavascriptInterface
    public void onMapZoomChanged(int newLevel){

    }

    /**
     * Joins the corners into one call; a double's string form always uses a dot, so the script
     * parses regardless of locale.
     */
    private void zoomToSpan(double southwest_lat,double southwest_lon,double northeast_lat,double northeast_lon){

        if(webView != null){
			webView.loadUrl("javascript:zoomToSpan(" +
					southwest_lat+","+
					southwest_lon+","+
					northeast_lat+","+
					northeast_lon+")");
        }
    }

    public void setMapCenterAndZoom(double lat,double lon,int level){
        if(webView != null){
            // mapCenter is updated only when a WebView exists; for example, (31.2, 121.4, 13)
            // loads javascript:setMapCenterAndZoom(31.2,121.4,13).
            mapCenter = new CtripLatLng(lat,lon, CtripLatLng.CTLatLngType.GPS);
			webView.loadUrl("javascript:setMapCenterAndZoom(" +
					lat+","+
					lon+","+
					level+")");
        }
    }

    public CtripLatLng getMapCenter(){
        return mapCenter;
    }

    public void popupFirstName(){
        // Opens the first marker's window, as onMapLoaded does when needInfoWindow is set.
        if(webView != null){
			webView.loadUrl("javascript:performClickMarker(0)");
        }

    }


}
