/*
 * Records the most recently created activity through lifecycle callbacks registered by init(), and
 * collect() turns it into a JSON string for crash reports. The JSON holds the activity's class
 * name, the class of its last fragment, and an H5 fragment's last loaded URL, merged with the
 * current page data. Before init() runs, only the empty stored name and page data are reported.
 */
package ctrip.base.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.logical.component.CtripBaseApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityCollector {
    public static String collect() {
        JSONObject jobject = new JSONObject();
        // The weak reference lets the activity be collected. Once it is gone, the stored class
        // name is used instead.
        Activity activity = lastActivityCreated.get();
        if (activity != null) {
            final String name = activity.getClass().getName();
            jobject.put("activityName", name);
            if(activity instanceof CtripBaseActivityV2){
                Fragment fragment = getLastFragment((CtripBaseActivityV2) activity);
                if(fragment != null ){
                    jobject.put("fragmentName", fragment.getClass().getName());
                    if(fragment instanceof H5Fragment){
                        jobject.put("lastUrl", ((H5Fragment) fragment).getLastLoadurl());
                    }
                }
            }
        } else {
            jobject.put("activityName", lastActivityName);
        }
        // Merged last, so page keys with the same names overwrite the entries put above.
        jobject.putAll(UBTMobileAgent.getInstance().getCurrentPage());
        return jobject.toString();
    }

    /**
     * Takes the last fragment in the support manager's list as the top one. Returns null when the
     * manager or list is null or empty.
     */
    private static Fragment getLastFragment(CtripBaseActivityV2 activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = null;
        if(fm != null) {
            List<Fragment> heapFragmentTags = fm.getFragments();
            if (heapFragmentTags != null && heapFragmentTags.size() > 0) {
                fragment = heapFragmentTags.get(heapFragmentTags.size() - 1);
            }
        }
        return fragment;
    }

    private static WeakReference<Activity> lastActivityCreated = new WeakReference<>(null);
    private static String lastActivityName = "";

    public static void init() {
        CtripBaseApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only creation is tracked, so the recorded activity is the newest one created,
                // which may not be the one on screen.
                lastActivityCreated = new WeakReference<>(activity);
                lastActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
