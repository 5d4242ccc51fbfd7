/*
 * Answers the JavaScript call getABTestingInfo. It reads an expCode and statisticsMeta from the
 * bridge map and asks CtripABTestingManager for the matching result model. The model's fields are
 * copied into a map that goes back through the callback after a success status. When the manager
 * returns no model, the callback gets a status -1 failure with the text "no model"; any other
 * function name gets no callback.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.base.abtest.CtripABTestingManager;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

import org.json.JSONException;

public class CRNABTestPlugin extends CRNPlugin {
    public static class ABTestParams {
        public String expCode;
        public Map<String, Object> statisticsMeta;
    }

    @Override
    public String getPluginName() {
        return "ABTesting";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "getABTestingInfo")) {
            ABTestParams abTestParams = ReactNativeJson.convertToPOJO(param, ABTestParams.class);
            CtripABTestingManager.CtripABTestResultModel rstModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(abTestParams.expCode, abTestParams.statisticsMeta);
            if (rstModel != null) {
                WritableNativeMap retObj = new WritableNativeMap();
                retObj.putString("ExpCode", rstModel.expCode);
                retObj.putString("BeginTime", rstModel.beginTime);
                retObj.putString("EndTime", rstModel.endTime);
                retObj.putString("ExpVersion", rstModel.expVersion);
                retObj.putString("ExpDefaultVersion", rstModel.expDefaultVersion);
                retObj.putBoolean("State", rstModel.state);
                // If attrs cannot be converted, the error is only logged and the map goes back
                // without an Attrs key, while every other field is kept.
                try {
                    retObj.putMap("Attrs", ReactNativeJson.convertJsonToMap(rstModel.attrs));
                } catch (JSONException e) {
                    LogUtil.e("error when set Atrrs", e);
                }
                retObj.putString("ExpResult", rstModel.expResult);
                // The callback receives two arguments: the status map first, then the result map.
                invokeCallback(callback, buildSuccessMap("getABTestingInfo"), retObj);
            } else {
                invokeCallback(callback, buildFailedMap("getABTestingInfo", "no model"));
            }
        }
    }
}
