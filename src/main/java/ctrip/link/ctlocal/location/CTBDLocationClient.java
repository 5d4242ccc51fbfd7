/*
 * Drives the Baidu location SDK as the "baidu_net" provider of the base client. startLocating
 * posts a start message to a main-looper handler, which creates, configures and starts the SDK
 * client on the first call and only requests a new fix on later calls. Fixes arrive in
 * onReceiveLocation. There the first usable fix is reported through the base class's notify
 * methods, and later fixes only refresh the cached coordinate and city when their accuracy
 * improves. The SDK client is torn down by the base class's stopLocating, by a stop message sent 5
 * s after the first result, or once accuracy settles.
 */
package ctrip.link.ctlocal.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;

public class CTBDLocationClient extends CTBaseLocationClient implements BDLocationListener {

    /**
     * This handler is separate from the base class's timeout handler, so what-values that happen
     * to match there do not collide.
     */
    private static final int MSG_STOP_LOCATION = 2;
    private static final int MSG_START_LOCATION = 3;
    private static final double LOCATION_ACCURACY_DISTANCE = 5.0d;

    private LocationClient mLocationClient;
    private String coorType = "gcj02"; // 返回国测局坐标系

    /**
     * Set by the first success or failure report so the listener hears only once per start.
     * startLocating resets it.
     */
    private boolean mResultNotified = false;
    /**
     * Accuracy of the previous fix. A value of -1 or less means no fix has been recorded since the
     * last startLocating.
     */
    private double mLastLocationAccuracy = -1;

    /**
     * Runs start and stop on the main thread, so the SDK client is created and torn down on one
     * thread.
     */
    protected Handler mLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.d("CTBDLocationClient handleMessage msg.what:" + msg.what);
            switch(msg.what){
                case MSG_STOP_LOCATION:
                    stopLocationManager();
                    break;
                case MSG_START_LOCATION:
                    startLocationManager();
                    break;
                default:
                    break;
            }
        }
    };



    public CTBDLocationClient(Context context) {
        super(context, BD_NET_PROVIDER);
    }



    @Override
    public void startLocating() {
        mResultNotified = false;
        mLastLocationAccuracy = -1;
        mLocationHandler.removeMessages(MSG_STOP_LOCATION);
        mLocationHandler.sendEmptyMessage(MSG_START_LOCATION);
    }

    @Override
    public void stopLocating() {
        // The base stopLocating drops the listener, clears the timeouts and marks the run FINISHED
        // before the SDK client is released.
        super.stopLocating();
        stopLocationManager();
    }

    private void startLocationManager() {

        LocationLogUtil.d("CTBDLocationClient startLocationManager");
        // A null client means nothing is running. The listener must be registered and the options
        // set before start() for the first callback to reach onReceiveLocation.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClient.registerLocationListener(this);
            initLocation();
            mLocationClient.start();
        } else {
            mLocationClient.requestLocation();
        }
        logBDLocationStatus("o_bd_location_request", 0);
    }

    private void stopLocationManager() {
        LocationLogUtil.d("CTBDLocationClient stopLocationManager");
        // Unregisters before stopping and nulls the field, so the next start builds a fresh
        // client.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType(coorType); //设置返回经纬度坐标类型
        // With a 1000 ms scan span the SDK keeps delivering fixes, which is what the accuracy
        // refinement in onReceiveLocation relies on.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setOpenGps(true);//设置使用gps
        option.setIsNeedAddress(false);//设置不需要地址信息
        option.setIsNeedLocationPoiList(false);//设置不需要周边Poi
        option.setIgnoreKillProcess(false);//设置stop时是否杀死定位SDK进程
        option.SetIgnoreCacheException(true);//设置是否收集CRASH信息
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LocationLogUtil.d("CTBDLocationManager receiveLocation");
        if(bdLocation == null) {
            return;
        }

        int errorCode = bdLocation.getLocType();
        LocationLogUtil.d("BDNetLocate onReceive, errorCode : "+errorCode+", radius : "+bdLocation.getRadius());
        // 61 GPS定位结果，GPS定位成功
        // 161 网络定位结果，网络定位成功
        // 66 离线定位结果，该类型结果还需要移步位置客户端获取最终经纬度，百度的接口
        if(errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeOffLineLocation) {

            // Fixes whose radius is not usable are dropped after a monitor log, with no failure
            // reported. The base timeouts then decide the outcome if no better fix comes.
            if (!CTLocationUtil.isLocationAccuracyUsable(bdLocation.getRadius(), mContext)) {
                HashMap<String, Object> monitorTags = new HashMap<>();
                monitorTags.put("accuracy", String.valueOf(bdLocation.getRadius()));
                LocationLogUtil.logMonitor("o_location_unusable_accuracy", 0, monitorTags);
                return;
            }
            CTCoordinate2D coordinate = CTLocationUtil.getCoordinateFromLocation(bdLocation);

            // Only the first usable fix is reported. It also schedules a stop 5000 ms later, which
            // bounds how long refinement can run.
            if (!mResultNotified){
                mResultNotified = true;
                mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
                CTLocationUtil.setCachedCoordinate(coordinate);
                notifyCoordinateSuccess(coordinate);
                logBDLocationStatus("o_bd_location_success", errorCode);
            }

            // The first fix after a start only records its accuracy as the baseline and returns.
            if ((mLastLocationAccuracy <= 0) || !mResultNotified) {
                mLastLocationAccuracy = coordinate.accuracy;

                return;
            }

            // A strictly smaller positive accuracy counts as better. Example: baseline 30, new 20
            // logs better=10, recaches the coordinate and re-resolves the city into the cache
            // without notifying the listener.
            if ((coordinate.accuracy > 0) && (coordinate.accuracy < mLastLocationAccuracy)) {
                HashMap<String, Object> metrics = new HashMap<>();
                metrics.put("old", String.valueOf(mLastLocationAccuracy));
                metrics.put("new", String.valueOf(coordinate.accuracy));
                metrics.put("better", String.valueOf(mLastLocationAccuracy - coordinate.accuracy));
                LocationLogUtil.logMonitor("o_location_better_accuracy", 0, metrics);

                //更新坐标，重新计算
                CTLocationUtil.setCachedCoordinate(coordinate);
                CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
                    @Override
                    public void onFinish(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                        if (ctripCity != null) {
                            CTLocationUtil.setCachedCtripCity(ctripCity);
                        }
                        if (geoAddress != null) {
                            CTLocationUtil.setCachedGeoAddress(geoAddress);
                        }
                    }
                };
                CTLocationUtil.getCtripCityFromCoordinate(coordinate, true, callback);
            }

            // Stops the SDK when consecutive accuracies differ by under 5. Example: 30 then 28
            // gives |28-30| = 2, so the client is stopped. 30 then 20 gives 10, so it keeps
            // running with 20 as the new baseline.
            if (Math.abs(coordinate.accuracy - mLastLocationAccuracy) < LOCATION_ACCURACY_DISTANCE) {
                stopLocationManager();
            }
            mLastLocationAccuracy = coordinate.accuracy;

        } else {
            // Any other location type counts as a failure, reported once per start and followed by
            // a delayed stop.
            if (!mResultNotified) {
                mResultNotified = true;
                mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
                logBDLocationStatus("o_bd_location_fail", errorCode);
                //百度sdk key错误
                if(errorCode>501&&errorCode<700){
                    notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError);
                } else {
                    notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
                }
            }
        }
    }

    /**
     * Sends a monitor event tagged with the SDK location type. The request event passes 0.
     */
    private void logBDLocationStatus(String key, int errorCode) {
        HashMap<String, Object> monitorTags = new HashMap<>();
        monitorTags.put("bdLocType", String.valueOf(errorCode));
        LocationLogUtil.logMonitor(key, 0, monitorTags);
    }
}
