/*
 * Fetches the app's remote configuration over HTTPS, caches the returned category/content entries
 * in a static map, and answers lookups from that cache. sendGetMobileConfigs sends the request. On
 * resultCode 1 it stores configList under KCachedData, asks the SDK manager to refresh server IPs
 * and the TCP head switch, saves holiday and app-update data, and applies the WebP switch, then
 * reports success. Failures and other result codes report false. Each getter finds the first entry
 * with a matching configCategory and parses its configContent as JSON, so until a successful fetch
 * they return null, false or empty defaults.
 */
package ctrip.base.mobileconfig;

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

    public static final String KMobileServiceIDCIP = "MobileServiceIDCIP"; // Get server IP info. key值
    public static final String KMobileHttpToTcpSW = "MobileHttpToTcpSW"; // Http to tcp switch. key值
    public static final String KMobileServiceOSAcc = "MobileServiceOSAcc"; // Control oversea speed up. Value 1 for enable and otherwise for disable
    public static final String KMobileServiceWebpSW = "MobileServiceWebpSW";        //webp ctrip服务切换
    public static final String KMobileTcpHeadSW = "TcpHeadVersionConfig"; //v6 tcp head switch
    public static final String KCachedData = "KCachedData"; // Cache key
    /**
     * 工具栏信息的CategoryKey
     */
    public static final String MyCtripHomeTools = "MyCtripHomeTools"; // Tools key value

    /**
     * These update fields start empty and are overwritten by saveAppUpdateInfo when an
     * appUpdateAlert entry with an eventinfo object arrives. Any key missing from that object
     * becomes "".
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
     * Passed to setTimeout for each GetMobileConfigRequest.
     */
    private static final int mTimeOut = 5000;

    /**
     * Hash map to store mobile config list using CategoryKey
     */
    public static HashMap<String, Object> cachedMobileConfigModel = new HashMap<String, Object>(1);

    /**
     * Network call back
     */
    public static interface CtripMobileConfigV2CallBack {
        /**
         * Mobile config call back
         */
        public void mobileConfigCallback(boolean isSuccess);

        /**
         * Whether the network result should still be handled
         *
         * @param requestType request type
         */
        public boolean checkRefreshFlag(int requestType);
    }

    /**
     * A single config entry. configCategory is the lookup key used by every getter, and
     * configContent is a JSON text parsed on demand.
     */
    public static class CtripMobileConfigV2Model {
        public String configCategory = ""; //Config type
        public String configContent = "";  //Config content

        /**
         * Returns null when configContent is not a valid JSON object, so callers must check for
         * null.
         */
        public JSONObject configJSON() {
            JSONObject obj = null;
            try {
                obj = new JSONObject(configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }

    /**
     * Send get mobile config request
     */
    public static void sendGetMobileConfigs(final CtripMobileConfigV2CallBack callback, final boolean needCheckRefresh) {
        // A new request object is built for each call, and the callback and needCheckRefresh flag
        // are captured by the anonymous handlers.
        final GetMobileConfigRequest mobileConfigRequest = new GetMobileConfigRequest();
        SOAHTTPHelper.getInstance().sendRequest(mobileConfigRequest, GetMobileConfigRespone.class,
                new SOAHTTPHelper.HttpCallback<GetMobileConfigRespone>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception ex) {

                            // checkRefreshFlag(1) is consulted only when needCheckRefresh is set
                            // and a callback exists. A false answer drops the result without
                            // calling mobileConfigCallback.
                            if (needCheckRefresh && null != callback) {
                                if (false == callback.checkRefreshFlag(1))
                                    return;
                            }

                        if (null != callback) {
                            callback.mobileConfigCallback(false);
                        }

                    }

                    @Override
                    public void onSuccess(final GetMobileConfigRespone response) {
                            // Success handling runs as a Runnable handed to TaskController rather
                            // than directly inside onSuccess.
                            TaskController.get().executeRunnableOnThread(new Runnable() {
                                public void run() {
                                    // Only resultCode 1 counts as success; any other value follows
                                    // the same refresh check and false callback as a network
                                    // failure.
                                    if (response.resultCode == 1) {
                                        if (needCheckRefresh && null != callback) {
                                            if (false == callback.checkRefreshFlag(1))
                                                return;
                                        }
                                        // The refresh check runs before this write, so a rejected
                                        // response leaves the previous cache untouched. The write
                                        // comes before saveHolidayInfo, saveAppUpdateInfo and
                                        // isWebPEnabled because all of them read from the cache.
                                        cachedMobileConfigModel.put(KCachedData, response.configList);
                                        // Cache server IP list info
                                        CtripSDKManager.getInstance(BusinessController.getApplication()).updateServerIPList();

                                        // 新tcp 头切换的回调
                                        CtripSDKManager.getInstance(BusinessController.getApplication()).updateTcpHeadV6Switch();

                                        // Cache holiday info to local disk
                                        saveHolidayInfo();
                                        saveAppUpdateInfo();
                                        // Applies the freshly cached WebP setting to the shared
                                        // ImageLoader.
                                        ImageLoader.getInstance().setWebpSwitch(isWebPEnabled());

                                        // Call mobile config callback
                                        if (null != callback) {
                                            callback.mobileConfigCallback(true);
                                        }
                                    } else {
                                        if (needCheckRefresh && null != callback) {
                                            if (false == callback.checkRefreshFlag(1))
                                                return;
                                        }
                                        if (null != callback) {
                                            callback.mobileConfigCallback(false);
                                        }
                                    }


                                }
                            });

                    }
                });
    }


    /**
     * Save holiday info to local disk
     */
    private static void saveHolidayInfo() {

        // Only the first entry with category "Holiday" is used. Content that fails to parse as
        // JSON is ignored, and the loop still stops there.
        List<CtripMobileConfigV2Model> rstLists = (List<CtripMobileConfigV2Model>) cachedMobileConfigModel.get(KCachedData);
        if (null != rstLists) {

            for (CtripMobileConfigV2Model config : rstLists) {
                if (config.configCategory.equals("Holiday")) {

                    // Cache holiday info
                    try {
                        CtripHolidayUtil.getInstance().saveHolidayInfo(new JSONObject(config.configContent));
                    } catch (JSONException e) {
                    }

                    break;
                }
            }
        }

    }

    /**
     * Save app update info and cache its event image to local disk
     */
    private static void saveAppUpdateInfo() {
        // Stops at the first "appUpdateAlert" entry even when it has no eventinfo object, leaving
        // the update fields with their previous values.
        List<CtripMobileConfigV2Model> rstLists = (List<CtripMobileConfigV2Model>) cachedMobileConfigModel.get(KCachedData);
        if (null != rstLists) {

            for (CtripMobileConfigV2Model config : rstLists) {
                if (config.configCategory.equals("appUpdateAlert")) {

                    // Cache app update info
                    try {
                        JSONObject eventInfoObj = new JSONObject(config.configContent).optJSONObject("eventinfo");
                        if (null == eventInfoObj) {
                            break;
                        }
                        updateEventID = eventInfoObj.optString("eventID");
                        updateEventName = eventInfoObj.optString("eventName");
                        updateEventImg = eventInfoObj.optString("eventImg");
                        updateEventUrl = eventInfoObj.optString("eventUrl");
                        updateStartTime = eventInfoObj.optString("startTime");
                        updateEndTime = eventInfoObj.optString("endTime");
                        updateAppNewVer = eventInfoObj.optString("appNewVer");
                        abType = eventInfoObj.optString("ABType");

                        // The image check and download are posted to the main looper, reading the
                        // static updateEventImg set just above.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                File md5CacheFile = imageLoader.getDiskCache().get(updateEventImg);
                                // Downloads only when the disk cache has no file for this URL.
                                // WebP is switched off for the download and set back to the
                                // configured value in every finishing callback.
                                if (!md5CacheFile.exists()) {//缓存文件不存在触发缓存行为
                                    imageLoader.setWebpSwitch(false);
                                    DisplayImageOptions options = new DisplayImageOptions.Builder().
                                            cacheInMemory(false).
                                            cacheOnDisk(true).
                                            bitmapConfig(Bitmap.Config.RGB_565).
                                            build();
                                    // A throwaway ImageView gives displayImage a target. The
                                    // options keep the image out of the memory cache and store it
                                    // on disk as RGB_565, so the URL gets a file in the disk
                                    // cache.
                                    ImageView tempImageView = new ImageView(CtripBaseApplication.getInstance());
                                    imageLoader.displayImage(updateEventImg, tempImageView, options, new ImageLoadingListener() {
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            imageLoader.setWebpSwitch(isWebPEnabled());
                                        }

                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            imageLoader.setWebpSwitch(isWebPEnabled());
                                            File md5CacheFile = imageLoader.getDiskCache().get(updateEventImg);
                                        }

                                        public void onLoadingCancelled(String imageUri, View view) {
                                            imageLoader.setWebpSwitch(isWebPEnabled());
                                        }
                                    });
                                }
                            }
                        });
                    } catch (JSONException e) {
                    }
                    break;
                }
            }
        }

    }

    /**
     * Get CtripMobileConfigV2Model using category name
     *
     * @param category CtripMobileConfigV2Model category
     * @return CtripMobileConfigV2Model
     */
    public static CtripMobileConfigV2Model getMobileConfigModelByCategory(String category) {
        // A null or empty category returns null without touching the cache. Otherwise the first
        // matching entry wins, and null comes back when the cache is empty or no entry matches.
        if (!StringUtil.emptyOrNull(category)) {
            List<CtripMobileConfigV2Model> rstLists = (List<CtripMobileConfigV2Model>) cachedMobileConfigModel.get(KCachedData);
            CtripMobileConfigV2Model rstModel = null;
            if (null != rstLists) {
                for (CtripMobileConfigV2Model model : rstLists) {
                    if (model.configCategory.equals(category)) {
                        rstModel = model;
                        break;
                    }
                }
            }
            return rstModel;
        }

        return null;
    }

    /**
     * Get mobile config list for tools
     *
     * @return List
     */
    public static List<CtripMobileConfigV2Model> getMobileConfigList(String category) {
        // Returns the cached list object itself, or null before a successful fetch, so changes
        // made to it by callers change the cache.
        List<CtripMobileConfigV2Model> rstLists = (List<CtripMobileConfigV2Model>) cachedMobileConfigModel.get(KCachedData);
        return rstLists;
    }


    /**
     * To get the whether webp is enable
     */
    public static boolean isWebPEnabled() {
        // True only when IsWebpEnable reads as the string "1". For example, {"IsWebpEnable":"1"}
        // and {"IsWebpEnable":1} both give "1" through optString and return true, while a missing
        // key defaults to "0" and returns false, as do a missing entry and unparsable content.
        CtripMobileConfigV2Model configModel = getMobileConfigModelByCategory(KMobileServiceWebpSW);
        String webpEnable = "0";
        boolean isEnabled = false;
        try {
            if (configModel != null) {
                JSONObject json = new JSONObject(configModel.configContent);
                if (json != null) {
                    webpEnable = json.optString("IsWebpEnable", "0");
                    isEnabled = webpEnable.equals("1");
                }
            }
        } catch (JSONException e) {
        }
        return isEnabled;
    }

    /**
     * To get the whether oversea-speedup is enable
     */
    public static boolean isOverseaSpeedUpEnabled() {
        // Same rule as isWebPEnabled, applied to the IsOverSeaAcce key of the MobileServiceOSAcc
        // entry.
        CtripMobileConfigV2Model configModel = getMobileConfigModelByCategory(KMobileServiceOSAcc);
        String osuEnable = "0";
        boolean isEnabled = false;
        try {
            if (configModel != null) {
                JSONObject json = new JSONObject(configModel.configContent);
                if (json != null) {
                    osuEnable = json.optString("IsOverSeaAcce", "0");
                    isEnabled = osuEnable.equals("1");
                }
            }
        } catch (JSONException e) {

        }
        return isEnabled;
    }

    /**
     * To get the whether http to tcp is enable
     */
    public static boolean isHttpToTcpEnabled() {
        // Same rule again, applied to the IsHttpToTcpEnable key of the MobileHttpToTcpSW entry.
        CtripMobileConfigV2Model configModel = getMobileConfigModelByCategory(KMobileHttpToTcpSW);
        String httpToTcpEnable = "0";
        boolean isEnabled = false;
        try {
            if (configModel != null) {
                JSONObject json = new JSONObject(configModel.configContent);
                if (json != null) {
                    httpToTcpEnable = json.optString("IsHttpToTcpEnable", "0");
                    isEnabled = httpToTcpEnable.equals("1");
                }
            }
        } catch (JSONException e) {

        }
        return isEnabled;
    }


    /**
     * 获取v6tcp切换的结果
     */
    public static String isTcpHeadV6Result() {
        // Returns the raw OpenNewHeadSwitch string. It returns "" when there is no entry or the
        // content does not parse, and "0" when the key is absent.
        CtripMobileConfigV2Model configModel = getMobileConfigModelByCategory(KMobileTcpHeadSW);
        String tcpEnable = "";

        try {
            if (configModel != null) {
                JSONObject json = new JSONObject(configModel.configContent);
                if (json != null) {
                    tcpEnable = json.optString("OpenNewHeadSwitch", "0");
                }
            }
        } catch (JSONException e) {

        }
        return tcpEnable;
    }

    /**
     * Get server IP list for category
     *
     * @param category String
     * @return ArrayList<String>
     */
    public static ArrayList<String> getServerIPListForCategory(String category) {

        // The category argument names a JSON array inside the MobileServiceIDCIP entry, and each
        // array element is an object carrying an "Ip" string. The list is created only once the
        // loop starts, so an empty array gives null. For example, three elements with one empty Ip
        // give a list of two.
        CtripMobileConfigV2Model configModel = getMobileConfigModelByCategory(KMobileServiceIDCIP);
        ArrayList<String> rstList = null;
        if (configModel != null) {
            try {
                JSONObject jsonObj = new JSONObject(configModel.configContent);
                if (null != jsonObj) {
                    // getJSONArray throws when the key is missing or is not an array, and so does
                    // getJSONObject or getString for a malformed element. The catch block then
                    // returns null and discards any addresses already gathered.
                    JSONArray ipArray = jsonObj.getJSONArray(category);
                    if (null != ipArray) {
                        for (int i = 0; i < ipArray.length(); i++) {

                            if (null == rstList) {
                                rstList = new ArrayList<String>();
                            }
                            String ipStr = ipArray.getJSONObject(i).getString("Ip");
                            if (!StringUtil.emptyOrNull(ipStr)) {

                                rstList.add(ipStr);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // There's no need to throw exception
                LogUtil.e("CtripMobileConfigV2Manager.getServerIPListForCategory", e.fillInStackTrace());
                return null;
            }
        }

        return rstList;
    }

    /**
     * Get mobile config list request
     */
    public static class GetMobileConfigRequest extends BaseHTTPRequest {
        public GetMobileConfigRequest() {
            // Every config request goes over HTTPS with the shared timeout.
            setHttps(true);
            setTimeout(mTimeOut);
        }

        @Override
        public String getPath() {
            // The path is relative, and SOAHTTPHelper sends the request to it.
            return "10290/GetAppConfig.json";
        }

    }

    /**
     * Get mobile config list respond
     */
    public static class GetMobileConfigRespone extends BaseHTTPResponse {
        /**
         * sendGetMobileConfigs treats resultCode 1 as success and caches configList only in that
         * case.
         */
        public int resultCode;
        public List<CtripMobileConfigV2Model> configList;

    }
}
