package ctrip.crn;

import android.content.Context;

import ctrip.base.core.bus.BusObject;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.crn.coreplugin.CRNUserPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus entry "myctrip/...": the account module's own CRN plugins ("myctrip/myctrip_crn_plugins").
 */
public class CRNMyCtripBusObject extends BusObject {
    public CRNMyCtripBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... param) {
        if ("myctrip/myctrip_crn_plugins".equalsIgnoreCase(bizName)) {
            List<CRNPlugin> plugins = new ArrayList<>();
            plugins.add(new CRNUserPlugin());
            return plugins;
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
