/*
 * Lets JavaScript pick a contact. Each request gets an id, its callback waits in
 * readContactCallbacks under that id, and the pick starts on the current CRNBaseActivity or
 * through a posted DoChooseContactEvent. The answer comes back as an OnChooseContactEvent on the
 * main thread, where the id finds the waiting callback and the entry is dropped.
 */
package ctrip.crn.coreplugin;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNAddressBookPlugin extends CRNPlugin {

    /**
     * Synchronized because entries are added from callFunction and removed from onEvent, which
     * runs on the main thread.
     */
    private Map<String, Callback> readContactCallbacks = Collections.synchronizedMap(new HashMap<String, Callback>());

    @Override
    public String getPluginName() {
        // This registration is what lets onEvent receive results, and it happens on each call to
        // getPluginName.
        CtripEventBus.register(this);
        return "AddressBook";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "selectContact")) {
            doSelectContact(callback);
        }
    }

    private void doSelectContact(Callback callback) {
        // The callback is stored before the pick starts, so it is already in the map when the
        // result event comes back.
        String id = "CRNAddressBookPlugin_" + System.currentTimeMillis();
        readContactCallbacks.put(id, callback);
        if (CtripBaseApplication.getInstance().getCurrentActivity() instanceof CRNBaseActivity) {
            ((CRNBaseActivity) CtripBaseApplication.getInstance().getCurrentActivity()).doGetContact(id);
        } else {
            // Outside a CRNBaseActivity the request is only posted as an event; the stored callback
            // is answered when the result event arrives.
            DoChooseContactEvent event = new DoChooseContactEvent();
            event.id = id;
            CtripEventBus.post(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event) {
        if (event.success) {
            JSONObject jsonObject = H5BusinessPlugin.wrapContactJson(CtripBaseApplication.getInstance().getCurrentActivity(), event.contactUri);
            WritableNativeMap result = null;
            try {
                result = ReactNativeJson.convertJsonToMap(jsonObject);
            } catch (JSONException e) {
                LogUtil.e("error when parse json");
            }
            // The first callback argument is null rather than a status map; the second is the
            // contact map, or null if the JSON conversion failed. An unknown id gives a null
            // callback, which invokeCallback skips.
            invokeCallback(readContactCallbacks.get(event.id), null, result);
        }
        // Runs for failed picks too, so when success is false the callback is dropped without
        // being invoked.
        readContactCallbacks.remove(event.id);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Drops callbacks still waiting for results, so none is invoked after the bridge instance
        // is gone.
        readContactCallbacks.clear();
    }

    public static class DoChooseContactEvent {
        public String id;
    }

    public static class OnChooseContactEvent {
        public Uri contactUri;
        public String id;
        public boolean success;
    }
}
