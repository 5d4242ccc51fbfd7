/*
 * Process-wide singleton entry point for starting and cancelling location requests. Each full
 * startLocating call sends a monitor metric and a trace with the client id. It then fails at once
 * with NotEnabled if the feature is off. Otherwise it builds a new client: a system mock client
 * when that switch is on and a GPS last-known location exists, else an internal mock client when a
 * mock coordinate is set, else the normal client. The returned client is the handle to pass to
 * cancelLocating.
 */
package ctrip.link.ctlocal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>使用示例:</p>
 * <p>&emsp;CTLocationManager.getInstance(this).startLocating(new CTLocationListener() {</p>
 * <p>&emsp;&emsp;@Override</p>
 * <p>&emsp;&emsp;public void onLocationFail(CTLocationFailType failedType) {</p>
 * <p>&emsp;&emsp;}</p>
 * <p>&emsp;&emsp;@Override</p>
 * <p>&emsp;&emsp;public void onGeoAddressSuccess(CTGeoAddress geoAddress) {</p>
 * <p>&emsp;&emsp;}</p>
 * <p>&emsp;});</p>
 */
public class CTLocationManager {
    /**
     * Milliseconds, so 15 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * 默认使用缓存
     */
    private final static boolean DEFAULT_USING_CACHE = true;
    /**
     * 默认不需要携程城市信息
     */
    private final static boolean DEFAULT_NEED_CITY_MODEL = false;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static CTLocationManager mLocationManager = null;

    private Context mContext;
    private ArrayList<CTBaseLocationClient> mClientList;
    private Handler mHandler;

    /**
     * MARK - Init & Instance & destory
     */
    private CTLocationManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        mClientList = new ArrayList<CTBaseLocationClient>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first call's context is used; later context arguments are ignored.
     */
    public static CTLocationManager getInstance(Context context) {
        if (mLocationManager == null) {
            // Any shared class object works as the lock, as long as every caller locks the same
            // one.
            synchronized (LocationManager.class) {
                if (mLocationManager == null) {
                    mLocationManager = new CTLocationManager(context);
                }
            }
        }
        return mLocationManager;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static CTLocationManager getInstance() {
        return mLocationManager;
    }

    private void destory() {
        LocationLogUtil.d("CTLocationManager destory clientCnt:" + mClientList.size());

        for (CTBaseLocationClient client : mClientList) {
            client.stopLocating();
        }
        mClientList.clear();
        mClientList = null;
        mLocationManager = null;
    }

    /**
     * 使用默认超时时间和默认不使用缓存，异步定位
     * @return 定位请求实例Object对象
     */
    public Object startLocating() {
        // Caching off and no listener, so the caller gets only the returned handle.
        return startLocating(DEFAULT_TIMEOUT, false, null, !DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * 使用默认超时时间与默认使用缓存，异步定位
     * @param listener 定位成功失败监听器
     * @return 定位请求实例Object对象
     */
    public Object startLocating(CTLocationListener listener) {
        // Chains to 15000 ms with caching on.
        return startLocating(DEFAULT_TIMEOUT, listener);
    }

    /**
     * 使用默认使用缓存，异步定位
     * @param timeout 定位超时，单位毫秒
     * @param listener 定位监听器
     * @return 定位请求实例Object对象
     */
    public Object startLocating(int timeout, CTLocationListener listener) {
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * 使用默认使用缓存，异步定位
     * @param timeout 定位超时，单位毫秒
     * @param listener 定位监听器
     * @return 定位请求实例Object对象
     */
    public Object startLocating(int timeout, CTLocationListener listener, boolean bNeedCtripCity) {
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, bNeedCtripCity);
    }

    /**
     * 定位接口
     * @param timeout 定位超时，单位毫秒
     * @param canUseCache 是否允许获取缓存
     * @param listener 定位监听器
     * @return 定位请求实例Object对象
     */
    public Object startLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean bNeedCtripCity) {
        // Delegates to the three-argument overload, which does all the work.
        return startLocating(timeout, canUseCache, listener);
    }
    public Object startLocating(int timeout, boolean canUseCache, CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startLocating timeout");
        LocationLogUtil.logMonitor("o_location_request", 0, null);
        // Runs on every request, before any client is started.
        CTLocationUtil.getAndSetPlaceIdMaxCount(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("maptype", "baidu");

        try {
            // If the header string fails to parse, the exception is logged and the trace below
            // goes out without a clientid.
            JSONObject headObj = new JSONObject(CTLocationUtil.getHeadJsonString());
            if (null != headObj) {
                map.put("clientid", headObj.opt("cid"));
            }
        }catch (Exception ex) {
            LocationLogUtil.d(ex.toString());
        }
        // The trace is sent even when the feature turns out to be disabled below.
        LocationLogUtil.logTrace("c_map_location", map);

        /** 定位功能是否开启*/
        if(!CTLocationUtil.isLocationFeatureEnabled(mContext))
        {
            // The failure is reported synchronously on the caller's thread. The null return makes
            // a later cancelLocating call a no-op.
            if(null != listener)
            {
                listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
            }
            return null;
        }

        Object ac = null;
        // Sources are checked in a fixed order: system mock first, then internal mock, then the
        // normal client.
        if (isSysMockLocationUsable())
        {
            ac = startSysMockLocating(timeout, canUseCache, listener);
        }else if (null != CTLocationUtil.getMockCoordinate())
        {
            ac = startInternalMockLocating(timeout, canUseCache, listener);
        }else
        {
            ac = starNormalBDLocating(timeout, canUseCache, listener);
        }
        return ac;
    }

    private boolean isSysMockLocationUsable()
    {
        // Needs both the system mock switch and a readable GPS last-known location.
        if (!CTLocationUtil.getSysMockEnable()) return false;

        return null != getSysMockCoordinate();
    }

    private CTCoordinate2D getSysMockCoordinate() {
        CTCoordinate2D coordinate = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // A missing location permission throws SecurityException, which is swallowed, so the
            // method returns null and the system mock path is not used.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (null != location)
            {
                // The constructor takes longitude first, then latitude.
                coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
            }
            if(coordinate!=null)
                coordinate.provider = "sys_mock";
        } catch (SecurityException e) {
        } catch (Throwable e) {
        }
        return coordinate;
    }

    private Object startSysMockLocating(int timeout, boolean canUseCache, CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startSysMockLocating timeout:" + timeout + " canUseCache:" + canUseCache);

        CTCoordinate2D coor = null;
        // Reads the last-known location again instead of reusing the one from the usability check.
        coor = getSysMockCoordinate();

        CTMockLocationClient client = new CTMockLocationClient(mContext, coor);
        client.startLocating(timeout, canUseCache, listener);
        return client;
    }

    private Object startInternalMockLocating(int timeout, boolean canUseCache, CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startInternalMockLocating timeout:" + timeout);

        CTCoordinate2D coor = CTLocationUtil.getMockCoordinate();
        CTMockLocationClient client = new CTMockLocationClient(mContext, coor);
        client.startLocating(timeout, canUseCache, listener);
        return client;
    }

    private Object starNormalBDLocating(int timeout, boolean canUseCache, CTLocationListener listener) {
        CTBDLocationClient client =
                new CTBDLocationClient(mContext);
        client.startLocating(timeout, canUseCache, listener);
        return client;
    }


    /**
     * 取消定位
     */
    public void cancelLocating(Object locationRequest) {
        LocationLogUtil.d("CTLocationManager cancelLocating locationRequest:" + locationRequest);

        // A null or non-client object is ignored.
        if(locationRequest!=null&&locationRequest instanceof  CTBaseLocationClient)
            ((CTBaseLocationClient)locationRequest).stopLocating();
    }

}
