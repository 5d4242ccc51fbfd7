/*
 * Routes string use-case keys from the bus to the debug settings screen. doDataJob compares the
 * key against a fixed set of keys. It either returns a flag, a fragment, a tag name or an activity
 * class, or it performs a side effect (recording page load time, starting Stetho) and returns
 * null. The async and URL entry points do nothing, and doURLJob always returns null, so callers
 * only get results from synchronous data calls.
 */
package ctrip.android.debug;

import android.content.Context;

import com.facebook.stetho.Stetho;

import ctrip.android.debug.fragment.SettingCtripIpFragment;
import ctrip.android.test.CollectPerformance;
import ctrip.base.core.bus.BusObject;

public class DebugBusObject extends BusObject {
    public DebugBusObject(String url) {
        super(url);
    }

    @Override
    public Object doDataJob(Context context, String useCase, Object... params) {
        // Stays null for unknown keys and for the two side-effect-only keys, so callers cannot
        // tell these apart by the return value.
        Object result = null;
        if ("debug/isCallOut".equalsIgnoreCase(useCase)) {   // 判断是否call Out 出来设置界面
            result = SettingCtripIpFragment.callOut;
        } else if ("debug/getSettingFragment".equalsIgnoreCase(useCase)) {   // 返回给别人一个fragment
            result = new SettingCtripIpFragment();
        } else if ("debug/getSettingFragmentTag".equalsIgnoreCase(useCase)) {    // 返回SettingFragment的名字
            result = "SettingCtripIpFragment";
        } else if ("debug/isShowWxWakeUp".equalsIgnoreCase(useCase)) {
            result = SettingCtripIpFragment.isShowWxWakeUp;
        } else if ("debug/getSettingActivity".equalsIgnoreCase(useCase)) {
            result = SettingCtripIpConfigActivity.class;
        } else if ("debug/setPageLoadTime".equals(useCase)) {
            if (params[0] instanceof Integer)
                CollectPerformance.getInstance().setPageLoadData(context, (Integer) params[0]);
        } else if ("debug/initDebug".equalsIgnoreCase(useCase)) {
            Stetho.initializeWithDefaults(context);
        }
        return result;
    }

    @Override
    public void doAsyncDataJob(Context context, String useCase, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String urlString) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String urlString, AsyncCallResultListener listener) {
    }
}
