/*
 * Fetches the app's remote configuration list over HTTPS, keeps it in a static map, and answers
 * lookups and feature switches by parsing each entry's JSON content. sendGetMobileConfigs sends
 * the request. On a successful result it runs on a TaskController thread: it stores the list under
 * KCachedData, asks CtripSDKManager to refresh server IPs and the TCP head switch, extracts the
 * holiday, discovery-entrance and app-update entries, sets the image loader's WebP switch, and
 * then reports to the callback. Every reader searches that one cached list by configCategory, so
 * before the first stored response they return null, false or empty defaults.
 */
package ctrip.sender.commonality.httpsender.system;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.activity.task.TaskController;
import ctrip.android.view.utils.CtripDiscoveryBUEnterUtil;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.init.CtripSDKManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.commonview.ctcalendar.CtripHolidayUtil;
import ctrip.business.controller.BusinessController;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtripMobileConfigV2Manager {
    public static final String MyCtripHomeTools="MyCtripHomeTools";
    public static final String KCachedData="KCachedData";//静态配置表的缓存KEY
    public static final String KMobileServiceWebpSW = "MobileServiceWebpSW";
    public static final String KMobileServiceOSAcc = "MobileServiceOSAcc";
    public static final String KMobileServiceIDCIP = "MobileServiceIDCIP";
    public static final String KMobileHttpToTcpSW = "MobileHttpToTcpSW";
    public static final String KMobileTcpHeadSW = "TcpHeadVersionConfig";

    /**
     * Passed to setTimeout by each GetMobileConfigRequest.
     */
    private static final int mTimeOut=5000;

    /**
     * These update-event fields stay empty until saveAppUpdateInfo parses an appUpdateAlert entry.
     * A later successful fetch overwrites them only if its eventinfo object parses.
     */
    public static String updateEventImg = "";
    public static String updateEventID = "";
    public static String updateEventName = "";
    public static String updateEventUrl = "";
    public static String updateStartTime = "";
    public static String updateEndTime = "";
    public static String updateAppNewVer = "";
    public static String abType = "";

    /**
     * Holds only one key, KCachedData, whose value is the raw List<CtripMobileConfigV2Model> from
     * the last accepted response. Readers cast it back with unchecked List casts.
     */
    public static HashMap<String, Object> cachedMobileConfigModel=new HashMap<>(1);


    /**
     * When refresh is true and a callback is given, checkRefreshFlag(1) decides whether the
     * outcome is used at all. If it returns false, a response is neither cached nor reported, and
     * a failure is not reported.
     */
    public static void sendGetMobileConfigs(final CtripMobileConfigV2CallBack callBack, final boolean refresh) {
        GetMobileConfigRequest getMobileConfig=new GetMobileConfigRequest();
            SOAHTTPHelper.getInstance().sendRequest(getMobileConfig, GetMobileConfigRespone.class,
                    new SOAHTTPHelper.HttpCallback<GetMobileConfigRespone>() {

                @Override
                public void onFailed(BaseHTTPRequest baseHTTPRequest, Exception e) {
                    // A failure leaves the previously cached list and derived values untouched.
                    if(refresh && callBack!=null){
                        if(callBack.checkRefreshFlag(1)){
                            callBack.mobileConfigCallback(false);
                        }
                    }else{
                        if(callBack!=null){
                            callBack.mobileConfigCallback(false);
                        }
                    }
                }

                @Override
                public void onSuccess(final GetMobileConfigRespone response) {
                    // The response is handled on a TaskController thread, not in the HTTP callback
                    // itself.
                    TaskController.get().executeRunnableOnThread(new Runnable() {
                            public void run() {
                                // Any resultCode other than 1 is dropped silently: nothing is
                                // cached and the callback is never called.
                                if(response.resultCode==1){
                                    if(refresh && callBack!=null){
                                        if(callBack.checkRefreshFlag(1)){
                                            // The list must be stored first because
                                            // saveHolidayInfo, saveDiscoveryEntranceInfo,
                                            // saveAppUpdateInfo and isWebPEnabled all read it back
                                            // from cachedMobileConfigModel.
                                            cachedMobileConfigModel.put(KCachedData,response.configList);
                                            //更新ServeIP
                                            CtripSDKManager.getInstance(BusinessController.getApplication()).updateServerIPList();
                                            //更新TcpHeadV6开关
                                            CtripSDKManager.getInstance(BusinessController.getApplication()).updateTcpHeadV6Switch();
                                            saveHolidayInfo();
                                            saveDiscoveryEntranceInfo();
                                            saveAppUpdateInfo();
                                            // Applies the WebP switch from the list just stored. A
                                            // missing MobileServiceWebpSW entry turns WebP off.
                                            ImageLoader.getInstance().setWebpSwitch(isWebPEnabled());
                                            callBack.mobileConfigCallback(true);
                                        }
                                    }else{
                                        // Same sequence as the refresh branch, but unconditional,
                                        // and the callback may be null here.
                                        cachedMobileConfigModel.put(KCachedData,response.configList);
                                        //更新ServeIP
                                        CtripSDKManager.getInstance(BusinessController.getApplication()).updateServerIPList();
                                        //更新TcpHeadV6开关
                                        CtripSDKManager.getInstance(BusinessController.getApplication()).updateTcpHeadV6Switch();
                                        saveHolidayInfo();
                                        saveDiscoveryEntranceInfo();
                                        saveAppUpdateInfo();
                                        ImageLoader.getInstance().setWebpSwitch(isWebPEnabled());
                                        if(callBack!=null){
                                            callBack.mobileConfigCallback(true);
                                        }
                                    }
                                }
                            }
                        });
                }
            });
    }

    /**
     * Uses only the first entry whose category is "Holiday". The loop breaks after that entry even
     * when its content is not valid JSON, and the parse error is swallowed.
     */
    private static void saveHolidayInfo(){
        List<CtripMobileConfigV2Model> rstLists=(List)cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
        if(rstLists==null){
            return;
        }
        for(CtripMobileConfigV2Model model:rstLists){
            if(model.configCategory.equals("Holiday")){
                try {
                    JSONObject jsonObject=new JSONObject(model.configContent);
                    CtripHolidayUtil.getInstance().saveHolidayInfo(jsonObject);
                } catch (JSONException e) {

                }
                break;
            }
        }
    }

    /**
     * Same pattern as saveHolidayInfo: the first "BuEntranceResource_android" entry is parsed and
     * passed to CtripDiscoveryBUEnterUtil, and bad JSON is ignored.
     */
    private static void saveDiscoveryEntranceInfo(){
        List<CtripMobileConfigV2Model> rstLists=(List)cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
        if(rstLists==null){
            return;
        }
        for(CtripMobileConfigV2Model model:rstLists){
            if(model.configCategory.equals("BuEntranceResource_android")){
                try {
                    JSONObject jsonObject=new JSONObject(model.configContent);
                    CtripDiscoveryBUEnterUtil.getInstance().saveEntranceData(jsonObject);
                } catch (JSONException e) {

                }
                break;
            }
        }
    }

    /**
     * Expects content shaped like {"eventinfo":{...}}. If eventinfo is absent, getJSONObject
     * throws, the catch swallows it, and the static update fields keep their earlier values.
     * Missing keys inside eventinfo become "" through optString.
     */
    private static void saveAppUpdateInfo(){
        List<CtripMobileConfigV2Model> rstLists=(List)cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
        if(rstLists==null){
            return;
        }
        for(CtripMobileConfigV2Model model:rstLists){
            if(model.configCategory.equals("appUpdateAlert")){
                try {
                    JSONObject jsonObject=new JSONObject(model.configContent);
                    JSONObject eventJson = jsonObject.getJSONObject("eventinfo");
                    updateEventID = eventJson.optString("eventID");
                    updateEventName = eventJson.optString("eventName");
                    updateEventImg = eventJson.optString("eventImg");
                    updateEventUrl = eventJson.optString("eventUrl");
                    updateStartTime = eventJson.optString("startTime");
                    updateEndTime = eventJson.optString("endTime");
                    abType = eventJson.optString("ABType");
                    updateAppNewVer = eventJson.optString("appNewVer");
                    // This method runs on the TaskController thread, so the image preload is
                    // posted to the main looper. That way the ImageView is built and displayImage
                    // is called there.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader mImageLoader = ImageLoader.getInstance();
                            // The disk cache is keyed by the image URI. If a file already exists,
                            // no download or WebP toggling happens.
                            File file = mImageLoader.getDiskCache().get(updateEventImg);
                            // Preload the event image into the disk cache if it is not there yet
                            if(!file.exists()) {
                                // WebP is switched off while the event image loads. Each finishing
                                // listener callback (failed, complete or cancelled) sets it back
                                // to the configured value.
                                mImageLoader.setWebpSwitch(false);
                                // With no memory cache and only a disk cache, the load only fills
                                // the disk cache. RGB_565 takes 2 bytes per pixel instead of 4 for
                                // ARGB_8888.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .cacheInMemory(false).cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                // A throwaway ImageView serves as the display target because
                                // displayImage needs one. It is never attached to any layout.
                                ImageView imageView = new ImageView(CtripBaseApplication.getInstance());
                                mImageLoader.displayImage(updateEventImg, imageView, options, new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                        // The switch is restored from the current cached config,
                                        // not from the value it had before the preload.
                                        mImageLoader.setWebpSwitch(isWebPEnabled());
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        mImageLoader.setWebpSwitch(isWebPEnabled());
                                        File fileCacheDir = ImageLoader.getInstance().getDiskCache().get(updateEventImg);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        mImageLoader.setWebpSwitch(isWebPEnabled());
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {

                }
                // As in the other save methods, only the first matching entry is considered.
                break;
            }
        }
    }

    /**
     * Returns null for a null or empty category, or before any list is cached. Otherwise it does a
     * linear scan and returns the first entry whose category matches exactly and case-sensitively.
     * For example, "MobileServiceWebpSW" finds the WebP switch entry.
     */
    public static CtripMobileConfigV2Model getMobileConfigModelByCategory(String configCategory) {
        if(StringUtil.emptyOrNull(configCategory)){
            return null;
        }

        CtripMobileConfigV2Model rstModel=null;
        List<CtripMobileConfigV2Model> rstLists=(List)cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
        if(rstLists==null){
            rstModel=null;
        }else{
            for(CtripMobileConfigV2Model model:rstLists){
                if(model.configCategory.equals(configCategory)){
                    rstModel=model;
                    break;
                }
            }
        }
        return rstModel;
    }

    /**
     * Returns the whole cached list whatever configCategory is given. It is the same list object
     * held in the map, not a copy, and it is null before the first accepted response.
     */
    public static List<CtripMobileConfigV2Model> getMobileConfigList(String configCategory) {
        return (List)cachedMobileConfigModel.get(CtripMobileConfigV2Manager.KCachedData);
    }

    /**
     * True only when the MobileServiceWebpSW entry's content is a JSON object whose IsWebpEnable
     * reads as "1". For example, {"IsWebpEnable":"1"} gives true, while "0", a missing key, no
     * entry or unparsable content give false.
     */
    public static boolean isWebPEnabled(){
        boolean ret = false;
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(CtripMobileConfigV2Manager.KMobileServiceWebpSW);
        if(model != null){
            try {
                JSONObject jsonData=new JSONObject(model.configContent);
                if(jsonData!=null){
                    ret = jsonData.optString("IsWebpEnable","0").equals("1") ? true: false;
                }
            } catch (JSONException e) {

            }
        }

        return ret;
    }

    /**
     * Same rule on MobileServiceOSAcc using the key IsOverSeaAcce: only "1" enables it.
     */
    public static boolean isOverseaSpeedUpEnabled(){
        boolean ret = false;
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(CtripMobileConfigV2Manager.KMobileServiceOSAcc);
        if(model != null){
            try {
                JSONObject jsonData=new JSONObject(model.configContent);
                if(jsonData!=null){
                    ret = jsonData.optString("IsOverSeaAcce","0").equals("1") ? true: false;
                }
            } catch (JSONException e) {

            }
        }

        return ret;
    }

    /**
     * Same rule on MobileHttpToTcpSW using IsHttpToTcpEnable: only "1" enables it.
     */
    public static boolean isHttpToTcpEnabled(){
        boolean ret = false;
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(CtripMobileConfigV2Manager.KMobileHttpToTcpSW);
        if(model != null){
            try {
                JSONObject jsonData=new JSONObject(model.configContent);
                if(jsonData!=null){
                    ret = jsonData.optString("IsHttpToTcpEnable","0").equals("1") ? true: false;
                }
            } catch (JSONException e) {

            }
        }

        return ret;
    }

    /**
     * Returns the raw OpenNewHeadSwitch string rather than a boolean. It gives "0" when the key is
     * missing, and "" when there is no TcpHeadVersionConfig entry or the content is not valid
     * JSON.
     */
    public static String isTcpHeadV6Result(){
        String ret = "";
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(CtripMobileConfigV2Manager.KMobileTcpHeadSW);
        if(model != null){
            try {
                JSONObject jsonData=new JSONObject(model.configContent);
                if(jsonData!=null){
                    ret = jsonData.optString("OpenNewHeadSwitch","0");
                }
            } catch (JSONException e) {

            }
        }

        return ret;
    }

    /**
     * Reads the MobileServiceIDCIP entry as an object whose keys are category names, each mapped
     * to an array of objects with an "Ip" field. For example, {"A":[{"Ip":"h1"},{"Ip":""}]} with
     * categoryName "A" gives ["h1"]. The empty Ip is skipped.
     */
    public static ArrayList<String> getServerIPListForCategory(String categoryName){
        ArrayList<String> retList = null;
        CtripMobileConfigV2Model model = getMobileConfigModelByCategory(KMobileServiceIDCIP);
        if(model != null){
            try {
                JSONObject jsonObj = new JSONObject(model.configContent);
                if(jsonObj != null){
                    JSONArray jsonArray = jsonObj.getJSONArray(categoryName);
                    if(jsonArray != null){
                        for(int i = 0; i < jsonArray.length(); i++){
                            // The list is created lazily inside the loop, so an empty array yields
                            // null rather than an empty list.
                            if(retList == null){
                                retList = new ArrayList<>();
                            }

                            // getString throws if any element lacks "Ip", and the catch below then
                            // discards every IP collected so far.
                            String ip = jsonArray.getJSONObject(i).getString("Ip");
                            if(!StringUtil.emptyOrNull(ip)){
                                retList.add(ip);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                LogUtil.e("CtripMobileConfigV2Manager.getServerIPListForCategory",e.fillInStackTrace());
                // A missing category key also lands here, because getJSONArray throws, so callers
                // get null for both absent and malformed data.
                retList = null;
            }
        }

        return retList;
    }

    /**
     * checkRefreshFlag is called with 1, and only for requests sent with refresh true.
     * mobileConfigCallback gets true after the list is cached and the derived values are saved,
     * and false on a network failure.
     */
    public interface CtripMobileConfigV2CallBack {
        void mobileConfigCallback(boolean isOk);
        boolean checkRefreshFlag(int s);
    }



    /**
     * One configuration entry: a category name and its JSON text, both defaulting to "".
     */
    public static class CtripMobileConfigV2Model{
        public String configCategory="";
        public String configContent="";

        /**
         * Parses configContent again on every call. Invalid JSON prints the stack trace and
         * returns null.
         */
        public JSONObject configJSON() {
            JSONObject jsonObject=null;
            try {
                jsonObject=new JSONObject(configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }


    /**
     * Only resultCode 1 causes configList to be cached.
     */
    public static class GetMobileConfigRespone extends BaseHTTPResponse {
        public int resultCode;
        public List<CtripMobileConfigV2Model> configList;
    }


    public static class GetMobileConfigRequest extends BaseHTTPRequest {

        /**
         * Every request uses HTTPS and the shared mTimeOut value.
         */
        public GetMobileConfigRequest() {
            setHttps(true);
            setTimeout(mTimeOut);
        }

        @Override
        public String getPath() {
            return "10290/GetAppConfig.json";
        }
    }

}
