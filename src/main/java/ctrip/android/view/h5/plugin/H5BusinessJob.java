package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;

import org.json.JSONObject;

/**
 * A module's handler for the business codes pages send through the Business_a bridge.
 */
public abstract class H5BusinessJob {

    public enum eBusinessResultCode {
        BusinessResultCode_Sucess,
        BusinessResultCode_Faild
    }

    public interface BusinessResultListener {
        void businessResult(eBusinessResultCode resultCode, JSONObject result, String errorInfo);
    }

    public abstract void doBusinessJob(String businessCode, H5Fragment h5Container, JSONObject inJsonObj,
                                       BusinessResultListener listener);
}
