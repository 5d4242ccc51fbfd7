package ctrip.crn;

import android.content.Context;

import ctrip.base.core.bus.BusObject;
import ctrip.crn.coreplugin.CRNABTestPlugin;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.coreplugin.CRNBirthdayPickerPlugin;
import ctrip.crn.coreplugin.CRNBusinessPlugin;
import ctrip.crn.coreplugin.CRNCallPlugin;
import ctrip.crn.coreplugin.CRNLoadingPlugin;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.crn.coreplugin.CRNSharePlugin;
import ctrip.crn.coreplugin.CRNStoragePlugin;
import ctrip.crn.coreplugin.CRNToastPlugin;
import ctrip.crn.coreplugin.CRNURLPlugin;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.url.CRNURL;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus entry of the React Native module ("reactnative/..."): starts CRN pages and hands out the
 * core plugins, native modules and view managers. The remote log needs a dev server and is never
 * available here.
 */
public class CRNBusObject extends BusObject {
    public CRNBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... param) {
        if ("reactnative/START_CRN_ACTIVITY".equalsIgnoreCase(bizName)) {
            if (param.length > 0 && param[0] instanceof CRNURL && context != null) {
                return CRNHelp.startReactNativeActivity((CRNURL) param[0], context);
            }
            return false;
        } else if ("reactnative/crn_core_plugins".equalsIgnoreCase(bizName)) {
            List<CRNPlugin> plugins = new ArrayList<>();
            plugins.add(new CRNABTestPlugin());
            plugins.add(new CRNAddressBookPlugin());
            plugins.add(new CRNBirthdayPickerPlugin());
            plugins.add(new CRNBusinessPlugin());
            plugins.add(new CRNCallPlugin());
            plugins.add(new CRNLoadingPlugin());
            plugins.add(new CRNSharePlugin());
            plugins.add(new CRNStoragePlugin());
            plugins.add(new CRNToastPlugin());
            plugins.add(new CRNURLPlugin());
            return plugins;
        } else if ("reactnative/crn_core_modules".equalsIgnoreCase(bizName)
                || "reactnative/crn_core_views".equalsIgnoreCase(bizName)) {
            return new ArrayList<>();
        } else if ("reactnative/is_remote_log_avaiable".equalsIgnoreCase(bizName)) {
            return false;
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {
    }
}
