/*
 * Collects performance samples during a test session and uploads them as four JSON reports:
 * traffic, page load, battery and key-pointer. Calling collectPerformanceData(true) fills the
 * shared report headers and starts a scheduler that appends a traffic sample every 5 seconds.
 * While collecting is on, setPageLoadData adds page-load entries. Calling
 * collectPerformanceData(false) adds one battery entry and one key-pointer entry, stamps each
 * header, sends every non-empty report through CtripPerformanceTestManager, and then replaces all
 * headers and arrays with empty ones. The scheduler task and the stop path both lock on the
 * instance while they touch the shared objects.
 */
package ctrip.android.test;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.NetworkUtil;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.crunner.performance.utils.BatteryUtil;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectPerformance {
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile CollectPerformance mCollectPerformance;
    private Application mContext;
    /**
     * Report headers, one per test type. initData fills their common fields, and postData sends
     * each one with its entry array under the "data" key.
     */
    private JSONObject trafficJsonObject = new JSONObject();
    private JSONObject pageLoadJsonObject = new JSONObject();
    private JSONObject batteryJsonObject = new JSONObject();
    private JSONObject keyPointerJsonObject = new JSONObject();

    /**
     * Entries for each report. They are appended during a session and replaced with empty arrays
     * after each upload.
     */
    private JSONArray trafficDataArray = new JSONArray();
    private JSONArray pageLoadDataArray = new JSONArray();
    private JSONArray batteryDataArray = new JSONArray();
    private JSONArray keyPointerDataArray = new JSONArray();

    /**
     * Battery reading and formatted time taken at start. The single battery entry written at stop
     * reports them as its start values.
     */
    private int startBatteryStatus = 0;
    private String startTime = "";
    /**
     * Gate for setPageLoadData. It is set before initData runs, so if initData throws, the flag
     * stays true.
     */
    private boolean isStartCollectData = false;
    /**
     * executor runs the traffic sampler. Both executors are shut down when collection stops.
     */
    ScheduledThreadPoolExecutor executor , executor5;

    /**
     * Lazy singleton. The unlocked null check skips locking once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static CollectPerformance getInstance () {
        if ( mCollectPerformance == null ) {
            synchronized (CollectPerformance.class) {
                if ( mCollectPerformance == null ) {
                    mCollectPerformance = new CollectPerformance();
                }
            }
        }
        return mCollectPerformance;
    }

    /**
     * Start sets the flag and then builds the headers and the sampler. Stop clears the flag first,
     * so setPageLoadData posts nothing new. It then builds the final entries and uploads them
     * under the instance lock, the same lock the sampler holds, so a sample is never appended
     * while arrays are sent and reset. Every exception, including one from initData, is swallowed
     * here.
     */
    public void collectPerformanceData ( boolean startCollect ) {
        try {
            if ( startCollect ) {
                isStartCollectData = true;
                initData();
            } else {
                isStartCollectData = false;
                synchronized (this) {
                    setBatteryData();
                    setKeyPointerData();
                    setAllData();
                    postData();
                }
                // Shutdown comes after the upload. Under the executor's default policy, shutdown
                // cancels the periodic traffic task.
                if(executor != null){
                    executor.shutdown();
                }
                if (executor5 != null) {
                    executor5.shutdown();
                }
            }
        } catch ( Exception e ) {

        }
    }

    /**
     * Resolves an identifier for the current page. The UBT agent's "page" value is tried first.
     * When that is null, empty or "0" and the context is a CtripBaseActivityV2, the activity's
     * canonical class name is used, or the load URL if the top fragment is an H5Fragment. Any
     * other context keeps the empty or "0" value. The sampler passes the Application, which is
     * never an activity, so traffic entries only ever carry the agent's value. Example: the agent
     * reports "0" on an activity whose last fragment is an H5Fragment, so the result is that
     * fragment's URL.
     */
    private String getPageId ( Context context) {
        String pageId = "";
        Map<String, String> pageInfo = UBTMobileAgent.getInstance().getCurrentPage();
        if((pageInfo != null) && (pageInfo.get("page") != null)) {
            pageId = pageInfo.get("page");
        }
        if(StringUtil.emptyOrNull(pageId) || pageId.equals("0")){
            if(context instanceof CtripBaseActivityV2){
                CtripBaseActivityV2 baseActivityV2=(CtripBaseActivityV2)context;
                pageId = baseActivityV2.getClass().getCanonicalName();
                // The last element of the fragment list is treated as the top fragment. A
                // CtripBaseFragmentV2 leaves the activity class name in place.
                ArrayList<Fragment> fragments=(ArrayList<Fragment>) baseActivityV2.getSupportFragmentManager().getFragments();
                if(fragments!=null&&fragments.size()>0){
                    Fragment lastFragment=fragments.get(fragments.size()-1);
                    if (lastFragment instanceof H5Fragment) {
                        H5Fragment h5Fragment = (H5Fragment)lastFragment;
                        pageId = h5Fragment.getLoadURL();
                    } else if(lastFragment instanceof CtripBaseFragmentV2){
                        pageId = baseActivityV2.getClass().getCanonicalName();
                    }
                }
            }
        }
        return pageId;
    }

    /**
     * Formats the app start time as 17 digits in yyyyMMddHHmmssSSS, so every report made in one
     * process shares the same value. The Calendar only carries the millis, and the formatter's
     * Asia/Shanghai zone decides the digits. Example: a start time of 0 ms gives
     * 19700101080000000, because that zone is UTC+8.
     */
    private String getGuid () {
        String guidTime = "";
        long appstartTime = CtripBaseApplication.getInstance().appStartTimeForUBT;
        Calendar calendar = DateUtil.getLocalCalendar();
        calendar.setTimeInMillis(appstartTime);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        guidTime = df.format(calendar.getTime());
        return guidTime;
    }

    /**
     * Reads the version name, records the start battery and time, and resets NetFlowUtil's
     * counters. It then writes the common header fields and one device object into all four
     * reports. put overwrites existing keys, so a second start replaces header values but keeps
     * any entries already in the arrays.
     */
    private void initData () throws Exception {
        mContext = CtripBaseApplication.getInstance();
        PackageManager manger = mContext.getPackageManager();
        PackageInfo info = manger.getPackageInfo(mContext.getPackageName(), 0);
        startBatteryStatus = BatteryUtil.getCurrentBattery(mContext);
        //初始化总流量和总电量
        NetFlowUtil.initNetValue();
        // DateUtil format code 2 is used for every time string in this class, so start, end,
        // sample and upload times all share one format.
        startTime = DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2);

        trafficJsonObject.put("guid", getGuid());
        trafficJsonObject.put("buildId", AppEnvTypeUtil.getPackageBuildID());
        trafficJsonObject.put("packageVersion", info.versionName);
        trafficJsonObject.put("phonePlatform","ANDROID");
        trafficJsonObject.put("testType", "TRAFFIC");

        pageLoadJsonObject.put("guid", getGuid());
        pageLoadJsonObject.put("buildId", AppEnvTypeUtil.getPackageBuildID());
        pageLoadJsonObject.put("packageVersion", info.versionName);
        pageLoadJsonObject.put("phonePlatform","ANDROID");
        pageLoadJsonObject.put("testType", "PAGE_LOAD");

        batteryJsonObject.put("guid", getGuid());
        batteryJsonObject.put("buildId", AppEnvTypeUtil.getPackageBuildID());
        batteryJsonObject.put("packageVersion", info.versionName);
        batteryJsonObject.put("phonePlatform","ANDROID");
        batteryJsonObject.put("testType", "BATTERY");

        keyPointerJsonObject.put("guid", getGuid());
        keyPointerJsonObject.put("buildId", AppEnvTypeUtil.getPackageBuildID());
        keyPointerJsonObject.put("packageVersion", info.versionName);
        keyPointerJsonObject.put("phonePlatform","ANDROID");
        keyPointerJsonObject.put("testType", "KEY_POINTER");

        JSONObject devicesData = new JSONObject();
        devicesData.put("udid", BusinessController.getAttribute(CacheKeyEnum.uuid));
        // deviceType holds the boolean from isTablet, and deviceName is always an empty string.
        devicesData.put("deviceType", DeviceInfoUtil.isTablet());
        devicesData.put("deviceName", "");
        devicesData.put("deviceModel", android.os.Build.BRAND + android.os.Build.MODEL);
        devicesData.put("os", "ANDROID");
        devicesData.put("osVersion", android.os.Build.VERSION.RELEASE);

        trafficJsonObject.put("device",devicesData);
        pageLoadJsonObject.put("device",devicesData);
        batteryJsonObject.put("device",devicesData);
        // The same devicesData instance is stored in all four reports, so a change to it shows in
        // each of them.
        keyPointerJsonObject.put("device",devicesData);

        //流量每5秒采集一次
        if (executor != null) {
            // Stops a sampler left over from an earlier start, so two samplers never run at once.
            executor.shutdown();
        }
        // The pool has two threads but only one periodic task. The first run comes after 5 s, and
        // each later run starts 5 s after the previous one ends.
        executor = new ScheduledThreadPoolExecutor(2);
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locks the instance, matching the stop path, so appending a sample never
                    // interleaves with the upload and reset.
                    synchronized (CollectPerformance.this) {
                        LogUtil.d("buge_test", "trafficDataArray");
                        JSONObject tarFficData = new JSONObject();
                        tarFficData.put("pageId", getPageId(mContext));
                        tarFficData.put("type", "PAGE");
                        // interval is the constant 5 matching the schedule, not a measured gap.
                        tarFficData.put("interval",5);
                        tarFficData.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));

                        // Sums the mobile and WiFi counts gathered since the last initNetValue
                        // call, for upload here and for download on the next line.
                        tarFficData.put("uploadTraffic", NetFlowUtil.get_t_add_mobile() + NetFlowUtil.get_t_add_wifi());
                        tarFficData.put("downloadTraffic",NetFlowUtil.get_r_add_mobile() + NetFlowUtil.get_r_add_wifi());
                        tarFficData.put("network", NetworkUtil.getNetworkName(mContext));
                        trafficDataArray.put(tarFficData);
                        // The reset after each sample makes the next entry count only the
                        // following interval. The reset in initData starts the first interval.
                        NetFlowUtil.initNetValue();
                    }
                } catch ( Exception e) {

                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Works only while collecting. The record is posted on a Handler tied to the calling thread's
     * Looper, so the caller must be on a thread that has one, or the Handler constructor throws.
     * The page id and endTime are read when the runnable runs, one second after the call, not at
     * call time. loadTime is stored as given.
     */
    public void setPageLoadData ( final Context context, final int loadTime) {
        if ( isStartCollectData ) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            LogUtil.d("buge_test", "pageLoadDataArray");
                            JSONObject pageLoadData = new JSONObject();
                            pageLoadData.put("pageId", getPageId(context));
                            pageLoadData.put("loadTime", loadTime);
                            pageLoadData.put("endTime", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
                            pageLoadDataArray.put(pageLoadData);
                        }
                    } catch ( Exception e) {

                    }
                }
            }, 1000);
        }
    }

    /**
     * Appends one entry pairing the start reading from initData with a fresh reading taken now.
     * Example: 80 at start and 72 now gives startBattery 80 and endBattery 72. Before any start,
     * startBattery is 0 and startTime is empty.
     */
    public void setBatteryData () {
        int endBattery = BatteryUtil.getCurrentBattery(mContext);
        String endTime = DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2);
        try {
            LogUtil.d("buge_test", "batteryDataArray");
            JSONObject batteryData = new JSONObject();
            batteryData.put("startTime",startTime);
            batteryData.put("endTime", endTime);
            batteryData.put("startBattery", startBatteryStatus);
            batteryData.put("endBattery", endBattery);
            batteryDataArray.put(batteryData);
        } catch ( Exception e ) {

        }
    }

    /**
     * Appends client and channel identifiers, with deviceToken always empty. getChannelInfo runs
     * outside the try, so an exception from it reaches the caller.
     */
    public void setKeyPointerData () {
        ChannelUtil.ChannelInfo channelInfo = ChannelUtil.getChannelInfo(CtripBaseApplication.getInstance());
        try {
            LogUtil.d("buge_test", "keyPointerDataArray");
            JSONObject keyPointerData = new JSONObject();
            keyPointerData.put("clientId", BusinessController.getAttribute(CacheKeyEnum.client_id));
            keyPointerData.put("sourceId", BusinessCommonParameter.SOURCEID);
            keyPointerData.put("telephone", channelInfo.telephone);
            keyPointerData.put("allineceId", channelInfo.alianceId);
            keyPointerData.put("sid", channelInfo.sId);
            keyPointerData.put("deviceToken","");
            keyPointerDataArray.put(keyPointerData);
        } catch ( Exception e ) {

        }
    }

    /**
     * Stamps every header with the upload time. Each put reads the clock separately, so the four
     * values can differ if a second boundary passes between them.
     */
    private void setAllData () throws Exception {
        trafficJsonObject.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
        pageLoadJsonObject.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
        batteryJsonObject.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
        keyPointerJsonObject.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
    }

    /**
     * Sends each report only when its array has entries, attaching the array under "data". It then
     * replaces all headers and arrays with new empty objects, so the next session needs initData
     * to refill the headers. An exception partway through stops the remaining sends and skips the
     * reset.
     */
    private void postData () throws Exception {
        if ( trafficDataArray.length() != 0 ) {
            trafficJsonObject.put("data",trafficDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(trafficJsonObject);
        }
        if ( pageLoadDataArray.length() != 0 ) {
            pageLoadJsonObject.put("data",pageLoadDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(pageLoadJsonObject);
        }
        if ( batteryDataArray.length() != 0 ) {
            batteryJsonObject.put("data",batteryDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(batteryJsonObject);
        }
        if ( keyPointerDataArray.length() != 0 ) {
            keyPointerJsonObject.put("data",keyPointerDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(keyPointerJsonObject);
        }
        trafficJsonObject = new JSONObject();
        pageLoadJsonObject = new JSONObject();
        batteryJsonObject = new JSONObject();
        keyPointerJsonObject = new JSONObject();

        trafficDataArray = new JSONArray();
        pageLoadDataArray = new JSONArray();
        batteryDataArray = new JSONArray();
        keyPointerDataArray = new JSONArray();
    }

    private void autoPostData () throws Exception {
        if ( trafficDataArray.length() != 0 ) {
            trafficJsonObject.put("data",trafficDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(trafficJsonObject);
        }
        if ( pageLoadDataArray.length() != 0 ) {
            pageLoadJsonObject.put("data",pageLoadDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(pageLoadJsonObject);
        }
        trafficDataArray = new JSONArray();
        pageLoadDataArray = new JSONArray();
    }

}
