/*
 * Measures network quality and reports it to registered listeners as a NetworkQuality level.
 * Creating the singleton registers a connectivity receiver; each change to an available network
 * posts one message, and the handler then runs startDetectNetworkQuality. That method chooses a
 * level at once from the network type (none or 2G), or pings a test host on a thread pool and maps
 * the round-trip interval to a level. The listener list is static and shared, and listeners that
 * get a ping-based result are removed after notification. The last computed level is kept in
 * networkQuality.
 */
package ctrip.base.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.business.comm.HostPinger;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class Detect the quality of network.
 */
public class NetworkUtil {

    /**
     * Levels run from worst to best; INVALID means no network or no usable ping result.
     */
    public static enum NetworkQuality {
        INVALID, POOR, MODERATE, GOOD, EXCELLENT
    }

    private Context mContext;
    /**
     * Holds the last level produced by startDetectNetworkQuality, or INVALID before the first run.
     */
    public NetworkQuality networkQuality = NetworkQuality.INVALID;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo mNetInfo;

    private static final String TAG = "NetworkUtil";

    private static final int MSG_GETNETWORKLEVEL = 1;

    private static NetworkUtil mInstance = null;

    private static final String mTestUrlForChina = "api.travel.example";
    private static final String mTestUrlForForeign = "m.google.com";

    /**
     * Static, so every instance adds to and notifies the same listeners.
     */
    private static ArrayList<NetLevelChangeListener> mNetLevelChangeListener_array = new ArrayList<NetLevelChangeListener>();

    private ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();

    @SuppressLint("HandlerLeak")
    Handler mNetWorkLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_GETNETWORKLEVEL:

                    // A null listener means the detection only notifies listeners that are already
                    // registered.
                    startDetectNetworkQuality(null);

                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * With a null context no receiver is registered, and quality is then detected only when
     * startDetectNetworkQuality is called directly.
     */
    public NetworkUtil(Context context) {
        super();
        mContext = context;
        if(context!=null){
        	BroadcastReceiver NetStateReceiver = new BroadcastReceiver() {
        		
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			if(mContext!=null){
        				mConnectivityManager =
        						(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        				mNetInfo = mConnectivityManager.getActiveNetworkInfo();
        				if (mNetInfo != null && mNetInfo.isAvailable()) {
        					Message msg = new Message();
        					msg.what = MSG_GETNETWORKLEVEL;
        					// Removing any pending message first merges a burst of connectivity
        					// broadcasts into one detection run.
        					mNetWorkLevelHandler.removeMessages(MSG_GETNETWORKLEVEL);
        					mNetWorkLevelHandler.sendEmptyMessage(MSG_GETNETWORKLEVEL);
        				}
        			}
        		}
        	};
        
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(NetStateReceiver, mFilter);
        }
    }

    /**
     * The instance is created on the first call; later calls only swap the stored context, and the
     * receiver stays registered on the first one.
     */
    public static NetworkUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkUtil(context);
        }
        if(!mInstance.mContext.equals(context)){
            mInstance.mContext  = context;
        }
        return mInstance;
    }

    public void removeListener(NetLevelChangeListener listener) {
        mNetLevelChangeListener_array.remove(listener);
    }

    public void cleanListener() {
        mNetLevelChangeListener_array.clear();
    }

    public void addListener(NetLevelChangeListener listener) {
        if(listener!=null){
            if(!mNetLevelChangeListener_array.contains(listener)){
                mNetLevelChangeListener_array.add(listener);
            }
        }
    }

    /**
     * The given listener is added once, as addListener does. Example: netType "2G" gives POOR at
     * once, and "WIFI" leads to a ping.
     */
    public void startDetectNetworkQuality(NetLevelChangeListener netLevelFinishedListener) {
        if (netLevelFinishedListener != null
                && !mNetLevelChangeListener_array.contains(netLevelFinishedListener)) {
            mNetLevelChangeListener_array.add(netLevelFinishedListener);
        }
        String netType = NetworkStateUtil.getNetworkTypeInfo();
        LogUtil.v(TAG, "startDetectNetworkQuality(), netType = "+ netType);
        LogUtil.v(TAG,
                "startDetectNetworkQuality(), mNetLevelChangeListener_array = "
                        + mNetLevelChangeListener_array.toString());
        // The empty and 2G branches notify listeners without clearing the list, so those listeners
        // stay registered.
        if (netType.equals("")) {
            networkQuality = NetworkQuality.INVALID;
            if (mNetLevelChangeListener_array.size() > 0) {
                for (NetLevelChangeListener listener : mNetLevelChangeListener_array) {
                    listener.onNetLevelChanged(networkQuality);
                }
            }
        } else if (netType.equals("2G")) {
            networkQuality = NetworkQuality.POOR;
            if (mNetLevelChangeListener_array.size() > 0) {
                for (NetLevelChangeListener listener : mNetLevelChangeListener_array) {
                    listener.onNetLevelChanged(networkQuality);
                }
            }
        } else {
            // The domestic test host is used only when a cached coordinate exists and is not
            // overseas; with no cached location, the foreign host is used.
            doTestNetWorkLevel(
                    CTLocationUtil.getCachedCoordinate() != null
                            && !CTLocationUtil.isOverseaLocation(CTLocationUtil
                                    .getCachedCoordinate()) ? mTestUrlForChina
                            : mTestUrlForForeign, new HostPinger.HostPingFinishedListener() {

                        @Override
                        public void onHostPingFinished(String host, float pingInterval) {
                            LogUtil.v(TAG, "onHostPingFinished(), pingInterval = " + pingInterval
                                    + "host = " + host);
                            // Worked example: 250 gives GOOD and 600 gives POOR, while 0 or a
                            // negative interval gives INVALID.
                            if (pingInterval > 0 && pingInterval < 100) {
                                networkQuality = NetworkQuality.EXCELLENT;
                            } else if (pingInterval >= 100 && pingInterval < 300) {
                                networkQuality = NetworkQuality.GOOD;
                            } else if (pingInterval >= 300 && pingInterval < 500) {
                                networkQuality = NetworkQuality.MODERATE;
                            } else if (pingInterval >= 500) {
                                networkQuality = NetworkQuality.POOR;
                            } else {
                                networkQuality = NetworkQuality.INVALID;
                            }
                            pushNetLevelChanged(networkQuality);
                        }
                    });
        }
    }
    
    /**
     * Every listener is called once and the list is then cleared, so listeners get one ping result
     * and must register again for the next one.
     */
    private void pushNetLevelChanged(NetworkQuality networkPingStatus){
    	if (mNetLevelChangeListener_array.size() > 0) {
    		for (NetLevelChangeListener listener : mNetLevelChangeListener_array) {
    			listener.onNetLevelChanged(networkPingStatus);
    		}
    		mNetLevelChangeListener_array.clear();
    	}
    }

    /**
     * Each test uses a new HostPinger on the cached pool, so pings run off the caller's thread.
     */
    private void doTestNetWorkLevel(final String ip,
            final HostPinger.HostPingFinishedListener hostPingFinishedListener) {
        LogUtil.v(TAG, "doTestNetWorkLevel(), ip = " + ip);
        mCachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                HostPinger mHostPinger = new HostPinger(hostPingFinishedListener);
                mHostPinger.pingHost(ip);
            }
        });
    }

    public interface NetLevelChangeListener {
        void onNetLevelChanged(NetworkQuality netType);
    }
}
