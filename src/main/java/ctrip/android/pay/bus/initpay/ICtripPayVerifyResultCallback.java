/*
 * Single callback that receives a verification result as a JSON object.
 */
package ctrip.android.pay.bus.initpay;

import org.json.JSONObject;

public interface ICtripPayVerifyResultCallback {

    void onVerifyResult(JSONObject jsonObject);
}
