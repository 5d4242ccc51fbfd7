/*
 * Places a phone call for makeCall on the UI thread through CallUtil, using the current activity.
 * Without params it dials the channel's default number with no business code or page id. Otherwise
 * phoneNumber, businessCode and pageId are read from the map, each null when its key is absent.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.base.core.util.CallUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.ChannelManageUtil;

public class CRNCallPlugin extends CRNPlugin {
    @Override
    public String getPluginName() {
        return "Call";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "makeCall")) {
            makeCall(param,callback);
        }
    }

    private void makeCall(final ReadableMap param, final Callback callback) {
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (param == null) {
                    CallUtil.makeCall(CtripBaseApplication.getInstance().getCurrentActivity(),
                            ChannelManageUtil.getTelNumberStr(), null, null);
                } else {
                    String callNumber = CRNPlugin.checkValidString(param, "phoneNumber");
                    String businessCode = CRNPlugin.checkValidString(param, "businessCode");
                    String pageID = CRNPlugin.checkValidString(param, "pageId");
                    CallUtil.makeCall(CtripBaseApplication.getInstance().getCurrentActivity(),
                            callNumber, businessCode, pageID);
                }
                // Success is reported once CallUtil.makeCall returns, with no check of whether a
                // call was actually placed.
                if (callback != null) {
                    callback.invoke(buildSuccessMap("makeCall"));
                }
            }
        });
    }
}
