/*
 * Base for location providers that turns one locating request into a sequence of callbacks on a
 * CTLocationListener. startLocating(timeout, canUseCache, listener) arms a whole-request timeout
 * and a coordinate timeout, then either replays a cached coordinate or asks the subclass to start.
 * A coordinate goes to notifyCoordinateSuccess, which clears the coordinate timeout, reports it
 * and triggers reverse geocoding. Geocoding results or failures end the request through
 * notifyGeoAddressAndCtripCity or notifyLcoationFail. mLocationStatus gates all three notify
 * methods: once it is FINISHED, later results are ignored. Listener calls are posted to a
 * main-looper handler and are followed by stopLocating.
 */
package ctrip.link.ctlocal.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

abstract class CTBaseLocationClient {
    protected static final String BD_NET_PROVIDER            = "baidu_net";
    protected static final String CACHE_PROVIDER             = "cache";
    protected static final String MOCK_SYS_PROVIDER          = "sys_mock";       // 系统的Mock定位
    protected static final String MOCK_INTERNAL_PROVIDER     = "internal_mock";  // 内部的Mock定位

    /**
     * Floor for the whole-request timeout, in milliseconds.
     */
    private static final int MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL = 12 * 1000;
    /**
     * Fixed deadline for getting a first coordinate, independent of the caller's timeout.
     */
    private static final int COORDINATE_TIMEOUT_INTERVAL = 8 * 1000;

    private static final int MSG_CLIENT_TIMEOUT = 1;
    private static final int MSG_COORDINATE_TIMEOUT = 2;

    public enum LocationStatus{
        STARTED,
        FINISHED,
    }


    protected Context mContext;

    protected String mProvider;
    /**
     * STARTED while a request may still report. FINISHED after the final success or failure, or
     * after stopLocating.
     */
    LocationStatus mLocationStatus;

    protected CTCoordinate2D mCoordinate;
    protected CTLocationListener mListener;

    /**
     * Copied from the startLocating argument. It also decides whether reverseGeoCodingV2 may
     * answer from the cached address and city.
     */
    protected boolean mCanUseCache;

    /**
     * Start time in milliseconds, used once for the success latency metric and then set to -1 so
     * later coordinates are not logged.
     */
    private long mStartTime;

    public CTBaseLocationClient(Context context, String provider){
        mContext = context;
        // An empty or null provider name falls back to the internal mock provider label.
        if(TextUtils.isEmpty(provider)){
            mProvider = MOCK_INTERNAL_PROVIDER;
        } else {
            mProvider = provider;
        }

        mLocationStatus = LocationStatus.STARTED;
    }

    public abstract void startLocating();


    /**
     * Example: a requested 5000 ms becomes 12000 ms, and 20000 ms stays as is. The coordinate
     * timeout always fires after 8000 ms unless a coordinate clears it first.
     */
    protected void setStartTimeout(int timeout) {
        // 至少保证12s没有成功就是Fail
        timeout = Math.max(timeout, MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL);
        mHandler.sendEmptyMessageDelayed(MSG_CLIENT_TIMEOUT, timeout);
        mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT, COORDINATE_TIMEOUT_INTERVAL);
    }

    protected void clearClientTimeout() {
        LocationLogUtil.d("BaseLocationClient clearWholeTimeout");
        mHandler.removeMessages(MSG_CLIENT_TIMEOUT);
    }

    protected void clearCoordinateTimeout() {
        LocationLogUtil.d("BaseLocationClient clearCoordinateTimeout");
        mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
    }

    protected void clearAllTimeout() {
        LocationLogUtil.d("BaseLocationClient clearTimeout");
        clearCoordinateTimeout();
        clearClientTimeout();
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.d("BaseLocationClient handleMessage msg.what:" + msg.what);
            switch(msg.what){
                case MSG_CLIENT_TIMEOUT:
                    fireClientTimeout();
                    break;
                case MSG_COORDINATE_TIMEOUT:
                    fireCoordinateTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires when no address or city arrived within the whole-request timeout. The coordinate
     * timeout may already have ended the run instead.
     */
    protected void fireClientTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);
    }

    protected void fireCoordinateTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
    }

    private void logLocationMetrics(CTCoordinate2D coordinate) {

        String provider = coordinate.provider;
        // Reports the seconds elapsed since startLocating, e.g. 2500 ms gives 2.5.
        if (mStartTime > 0) {
            HashMap<String, Object> monitorTags = new HashMap<>();
            monitorTags.put("latitude", String.valueOf(coordinate.latitude));
            monitorTags.put("longitude", String.valueOf(coordinate.longitude));
            monitorTags.put("provider", provider);
            monitorTags.put("accuracy",String.valueOf(coordinate.accuracy));
            LocationLogUtil.logMonitor("o_location_success", (System.currentTimeMillis() - mStartTime) / 1000.0f, monitorTags);
            mStartTime = -1;
        }
    }

    protected void notifyCoordinateSuccess(final CTCoordinate2D coordinate) {
        if (mLocationStatus == LocationStatus.FINISHED) {
            return;
        }

        // Only the coordinate timeout is cleared here. The whole-request timeout stays armed until
        // geocoding succeeds or fails, so a coordinate without a resolved city still ends in a
        // timeout failure.
        if (coordinate != null) {
            clearCoordinateTimeout();
            mCoordinate = coordinate;

            logLocationMetrics(mCoordinate);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener gets a clone of whatever mCoordinate holds when the runnable
                    // runs, while geocoding uses the coordinate passed in.
                    CTCoordinate2D newCoordinate = (mCoordinate == null ? null : mCoordinate.clone());
                    if (mListener != null) {
                        mListener.onCoordinateSuccess(newCoordinate);
                    }
                    // 返回坐标一定要调用此方法逆地址编码
                    reverseGeoCodingV2(coordinate);
                }
            });
            // The broadcast is sent right away, before the posted listener call runs.
            sendCoordinateBroadcast(mCoordinate.latitude, mCoordinate.longitude);
        }
    }

    protected void notifyGeoAddressAndCtripCity( final CTGeoAddress geoAddress, final CTCtripCity ctripCity ) {
        if (mLocationStatus == LocationStatus.FINISHED){
            return;
        }

        // If both values are null nothing happens and the run stays STARTED.
        if ((geoAddress != null) || (ctripCity != null)) {
            // Marking FINISHED before posting blocks any other result or failure from racing in.
            mLocationStatus = LocationStatus.FINISHED;
            clearAllTimeout();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTGeoAddress finalGeoAddress = null;
                    if (geoAddress != null) {
                        finalGeoAddress = (CTGeoAddress) geoAddress.clone();
                    }
                    CTCtripCity finalCtripCity = null;
                    if (ctripCity != null) {
                        finalCtripCity = ctripCity.clone();
                    }
                    if (mListener != null) {
                        if ((finalGeoAddress != null) || (finalCtripCity != null))
                            mListener.onLocationGeoAddressAndCtripCity(finalGeoAddress, finalCtripCity);
                        if (finalGeoAddress != null)
                            mListener.onGeoAddressSuccess(finalGeoAddress);
                        // A missing city is reported as a city failure even when an address was
                        // delivered.
                        if (finalCtripCity != null){
                            mListener.onLocationCtripCity(finalCtripCity);
                        } else{
                            mListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                        }
                    }
                    // Runs after the callbacks, which nulls the listener and lets subclasses
                    // release their location source.
                    stopLocating();
                }
            });
        }
    }

    protected void notifyLcoationFail( final CTLocation.CTLocationFailType type ) {
        if (mLocationStatus == LocationStatus.FINISHED){
            return;
        }
        mLocationStatus = LocationStatus.FINISHED;
        clearAllTimeout();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onLocationFail(type);
                stopLocating();
            }
        });

        // Numeric fail codes for monitoring: not enabled 1, coordinate 2, timeout 3, address 4,
        // city 5, key error 6, and 0 for any other type.
        HashMap<String, Object> monitorTags = new HashMap<>();
        int failType = 0;
        switch (type) {
            case CTLocationFailTypeCoordinate:
                failType = 2;
                break;
            case CTLocationFailTypeTimeout:
                failType = 3;
                break;
            case CTLocationFailTypeCtripCity:
                failType = 5;
                break;
            case CTLocationFailTypeNotEnabled:
                failType = 1;
                break;
            case CTLocationFailTypeGeoAddress:
                failType = 4;
                break;
            case CTLocationFailTypeKeyError:
                failType = 6;
                break;
        }
        monitorTags.put("failType", String.valueOf(failType));
        LocationLogUtil.logMonitor("o_location_fail", 0, monitorTags);

        LocationLogUtil.d("onLocateFailed" + String.valueOf(failType));

    }


    /**
     * Returns the cached coordinate, or null when none is cached. A hit is reported right away,
     * which in turn starts reverse geocoding.
     */
    private CTCoordinate2D checkCachedCoordinate() {
        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
        if ( coordinate != null ) {
            notifyCoordinateSuccess(coordinate);
        }
        return coordinate;
    }

    /**
     * The cache only counts as a hit when both the address and the city are cached.
     */
    private boolean checkCachedGeoAddressAndCtripCity( ) {
        CTGeoAddress geoAddress = CTLocationUtil.getCachedGeoAddress();
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
        if ( (geoAddress != null) && (ctripCity != null) ) {
            notifyGeoAddressAndCtripCity(geoAddress, ctripCity);
            return true;
        }
        return false;
    }

    protected void reverseGeoCodingV2( final CTCoordinate2D coordinate ) {
        // An invalid coordinate returns silently. The run then ends only through the whole-request
        // timeout.
        if ( CTLocationUtil.isValidLocation(coordinate) == false ) {
            return;
        }

        if ( mCanUseCache ) {
            boolean checked = checkCachedGeoAddressAndCtripCity();
            if ( checked ) {
                return;
            }
        }

        CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
            @Override
            public void onFinish(CTGeoAddress geoAddress, CTCtripCity ctripCity) {

                LocationLogUtil.d("LocationCallbackV2 onFinish cityModel:" + ctripCity);
                LocationLogUtil.d("LocationCallbackV2 onFinish geoAddress:" + geoAddress);
                // Getting neither value back is treated as a city failure. Non-null parts are
                // cached before notifying, so later cached runs can reuse them.
                if ( geoAddress == null && ctripCity == null ) {
                    notifyLcoationFail( CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity );
                } else {
                    if (geoAddress != null)
                        CTLocationUtil.setCachedGeoAddress( geoAddress );

                    if (ctripCity != null)
                        CTLocationUtil.setCachedCtripCity( ctripCity );

                    notifyGeoAddressAndCtripCity( geoAddress, ctripCity );
                }
            }

        };

        CTLocationUtil.getCtripCityFromCoordinate(coordinate,true,callback);
    }

    @Override
    public String toString() {
        return "provider:" + mProvider + " state:" + mLocationStatus;
    }


    /**
     * Resets the run, arms both timeouts and stores the listener before any notify call can post
     * to it. When location is disabled, the run fails at once with NotEnabled.
     */
    public void startLocating(int timeoutInterval, boolean canUseCache, CTLocationListener listener) {
        mStartTime = System.currentTimeMillis();
        mLocationStatus = LocationStatus.STARTED;

        setStartTimeout(timeoutInterval);
        mListener = listener;
        mCanUseCache = canUseCache;
        if (CTLocationUtil.isLocationFeatureEnabled(mContext)) {
            if (!canUseCache) {
                startLocating();
            } else {
                // A cached coordinate skips the subclass start entirely, and a cache miss falls
                // through to it.
                CTCoordinate2D coordinate = checkCachedCoordinate();
                if (coordinate == null) {
                    startLocating();
                }
            }
        } else {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
        }
    }

    /**
     * Clears the listener, so runnables already posted but not yet run find no listener to call.
     */
    public void stopLocating() {
        mListener = null;
        clearAllTimeout();
        mLocationStatus = LocationStatus.FINISHED;
    }

    /**
     * Announces each reported coordinate to other app components as latitude and longitude extras.
     */
    private void sendCoordinateBroadcast(double lat, double lon) {
        if (mContext != null) {
            Intent intent = new Intent("ctrip.location.coordinate.success");
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lon);
            mContext.sendBroadcast(intent);
        }
    }
}
