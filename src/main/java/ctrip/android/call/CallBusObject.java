/*
 * Bus endpoint for call features: doDataJob dispatches on a case-insensitive method name to place
 * calls through CallManager, return the call number or calling state, fill the VoipInfoViewModel
 * from JSON, run business commands, and register or unregister P2P calls, while doAsyncDataJob
 * handles only the P2P call. The static pageid is shared state, set by the customer-service
 * branches and read through getPageID. call/initCall must run before login and logout broadcasts
 * reach loginOrLogoutReceiver, which then registers P2P calls and sends the SetP2PData request.
 */
package ctrip.android.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.call.business.BusinessCall;
import ctrip.android.call.business.CallBusinessHelper;
import ctrip.android.call.business.VoipInfoViewModel;
import ctrip.android.call.manager.CallManager;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.manager.network.SetP2PData;
import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.bus.BusObject;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.BusinessRequestEntity;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBusObject extends BusObject {

    public CallBusObject(String host) {
        super(host);
    }

    @Override
    public String getHost() {
        return super.getHost();
    }

    /**
     * Method names are compared with equalsIgnoreCase, so callers may use any letter case.
     */
    public static final String CALL_GET_VOIP_MODEL = "call/getVoipModel";
    private static final String CALL_GO_CALL = "call/goCall";
    private static final String CALL_CUSTOMER_SERVICE_NATIVE = "call/handleNative";
    private static final String CALL_CUSTOMER_SERVICE = "call/handleURL";


    private static final String CALL_HOME_DESTORY = "call/homeDestory";

    private static final String CALL_IS_CALLING = "call/isCalling";
    private static final String CALL_P2P_CALL = "call/p2pCall";

    private static final String CALL_GET_NUMBER = "call/getNumber";

    private static final String CALL_INIT_CALL = "call/initCall";

    private static final String CALL_EXEC_COMMAND = "call/ExecCommand";

    private static final String CALL_REGISTER_P2P_CALL = "call/registerP2PCall";
    private static final String CALL_UN_REGISTER_P2P_CALL = "call/unregisterP2PCall";

    /**
     * Only URIs with exactly this path, in any letter case, start a customer-service call.
     */
    private static final String CALL_CUSTOMER_SERVICE_PATH = "/call_show_ivr";
    private static final String PAGID = "pageid";
    private static final String CALL_NUMBER = "call_number";
    private static final String BUSINESS_NAME = "business_name";

    /**
     * Last page id passed by a customer-service call; other branches leave it as it was, and a
     * matching URI whose query lacks the pageid key sets it to null.
     */
    private static String pageid = "";

    @Override
    public Object doDataJob(final Context context, String methodName,
            Object[] params) {
        VoIPLogWriter.d("call bus:" + methodName);
        if (CALL_GO_CALL.equalsIgnoreCase(methodName)) {
            CtripCallLogManager.voipLogTrace("o_voip_callbu", "");
            // params must hold an activity followed by three strings; a shorter array throws
            // ArrayIndexOutOfBoundsException to the caller.
            CallManager.makeCall((CtripBaseActivityV2) params[0],
                    (String) params[1], (String) params[2],
                    (String) params[3]);
        } else if (CALL_CUSTOMER_SERVICE_NATIVE.equalsIgnoreCase(methodName)) {
            // params[2] is ignored in this branch; the business name is fixed to CUSTOMER_SPECIAL.
            pageid = (String) params[3];
            CtripCallLogManager.voipLogTrace("o_voip_callcustomerservice", "");
            CallManager.makeCall((CtripBaseActivityV2) params[0],
                    (String) params[1], "CUSTOMER_SPECIAL"
                    , (String) params[3]);
        } else if (CALL_CUSTOMER_SERVICE.equalsIgnoreCase(methodName)) {
            Uri customerServiceUri = null;
            // A missing or non-Uri first parameter is logged and ends the job with null.
            if (params != null && params.length >= 1
                    && params[0] instanceof Uri) {
                customerServiceUri = (Uri) params[0];
            }
            if (customerServiceUri == null) {
                CtripCallLogManager.voipLogTrace("o_voip_callcustomerservice_uri_is_null",
                        "");
                return null;
            }
            String path = customerServiceUri.getPath();
            String query = customerServiceUri.getQuery();
            Map<String, String> querys = null;
            if (!TextUtils.isEmpty(query)) {
                querys = splitQuery(query);
            }
            // The path check is separate from the query: a URI like /call_show_ivr?call_number=123
            // calls 123 under CUSTOMER_SPECIAL, while any other path is only logged.
            if (CALL_CUSTOMER_SERVICE_PATH.equalsIgnoreCase(path)) {
                String call_number = null;
                String business_name = null;
                if (querys != null) {
                    pageid = querys.get(PAGID);
                    call_number = querys.get(CALL_NUMBER);
                    business_name = querys.get(BUSINESS_NAME);
                }
                if (TextUtils.isEmpty(business_name)) {
                    business_name = "CUSTOMER_SPECIAL";
                }
                CtripCallLogManager.voipLogTrace("o_voip_callcustomerservice", "");
                // Uses the application's current activity, since a URI carries no activity of its
                // own.
                CallManager.makeCall(CtripBaseApplication.getInstance().getCurrentActivity(),
                        call_number, business_name, pageid);
            } else {
                CtripCallLogManager.voipLogTrace("o_voip_callcustomerservice_not_handler",
                        "");
            }

        }
        else if (CALL_GET_NUMBER.equalsIgnoreCase(methodName)) {
            String number = CallBusinessHelper.getCallNumber(context);
            return number;
        } else if (CALL_GET_VOIP_MODEL.equalsIgnoreCase(methodName)) {
            // The JSON object is serialised to a string and parsed again by getVoipViewModel.
            JSONObject voipJsonObject = (JSONObject) params[0];
            getVoipViewModel(voipJsonObject.toString());
        } else if (CALL_EXEC_COMMAND.equalsIgnoreCase(methodName)) {
            Object businessEntity = null;

            if (params != null && params.length > 0) {
                businessEntity = params[0];
            }

            // Missing params pass null to execCommand; an object that is not a
            // BusinessRequestEntity throws ClassCastException.
            return BusinessCall.getInstance().execCommand((BusinessRequestEntity) businessEntity);

        } else if (CALL_INIT_CALL.equalsIgnoreCase(methodName)) {
            VoIPLogWriter.d("init callssdfasdf");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION");
            intentFilter.addAction("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
            // Registering on the application object lets login and logout broadcasts reach
            // loginOrLogoutReceiver independent of any activity.
            CtripBaseApplication.getInstance().registerReceiver(this.loginOrLogoutReceiver,
                    intentFilter);
        }
        else if (CALL_REGISTER_P2P_CALL.equalsIgnoreCase(methodName)) {
            // 用于log数量打点
            HashMap<String, String> m = new HashMap<String, String>();
            // Records the last SIP user id with the incoming-push metrics before registering.
            String sipId = VoIPSipManager.getLastSipUserId();
            m.put("sipId", sipId);
            CtripCallLogManager.logP2PCall("o_p2p_incoming_push", m);
            CtripCallLogManager.logMetrics("o_im_voip_push_success");
            CallManager.registerP2PCall();
        } else if (CALL_UN_REGISTER_P2P_CALL.equalsIgnoreCase(methodName)) {
            CallManager.unregisterP2PCall();
        } else if (CALL_HOME_DESTORY.equalsIgnoreCase(methodName)) {
            // nothing to do
        } else if (CALL_IS_CALLING.equalsIgnoreCase(methodName)) {
            // The result of CallManager.isCalling goes back to the caller as an Object.
            return CallManager.isCalling();
        }


        // Every other method name, and each branch without its own return, yields null.
        return null;
    }

    @Override
    public void doAsyncDataJob(final Context context, final String methodName,
            final AsyncCallResultListener asyncCallResultListener, Object[] params) {
        // Only call/p2pCall with at least one parameter is handled; anything else returns without
        // calling the listener.
        if (CALL_P2P_CALL.equalsIgnoreCase(methodName) && params != null
                && params.length > 0) {
            String toUserId = "";
            String icon = "";
            String name = "";
            String extras = "";
            toUserId = (String) params[0];
            // Each optional parameter keeps its empty default when the array is too short or the
            // value is not a String, and the exception is swallowed.
            try {
                icon = (String) params[1];
            } catch (Exception e1) {
            }
            // name and extras share one try, so with params {id, icon, name} extras stays empty,
            // and a failing params[2] leaves extras empty too.
            try {
                name = (String) params[2];
                extras = (String) params[3];
            } catch (Exception e) {
            }
            // An empty display name falls back to the user id.
            if (StringUtils.isEmpty(name)) {
                name = toUserId;
            }
            CallManager.makeP2PCall(extras, toUserId, name, icon, asyncCallResultListener);
        }
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url,
            AsyncCallResultListener resultListener) {
        
    }

    /**
     * Splits on & and then on the first =, so a=b=c maps a to b=c; pairs without = are dropped, no
     * decoding is done here, and a repeated key keeps its last value. For example
     * pageid=10&call_number=123 gives pageid 10 and call_number 123.
     */
    public Map<String, String> splitQuery(String query) {

        Map<String, String> param = new HashMap<String, String>();
        String[] split = query.split("&");

        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {

                String item = split[i];
                int index = item.indexOf("=");
                if (index != -1) {
                    String k = item.substring(0, index);
                    String v = item.substring(index + 1, item.length());
                    param.put(k, v);
                }
            }
        }

        return param;
    }

    public static String getPageID() {
        return pageid;
    }

    public BroadcastReceiver loginOrLogoutReceiver = new BroadcastReceiver() {
        // Counts login broadcasts handled; a logout resets it to 1.
        int times = 0;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)
                    && action
                    .equals("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION")) {
                // Login is handled while times is 0 or 1 and then incremented; above 1 it is reset
                // to 1 and the broadcast is skipped. From 0: first login handled (times 1), second
                // handled (2), third skipped (1), fourth handled (2).
                if (times > 1) {
                    times = 1;
                    return;
                } else {
                    times++;
                }
                LogUtil.d("login success");
                CallManager.registerP2PCall();
                sendSetP2PDataRequest();
            } else if (!TextUtils.isEmpty(action)
                    && action
                    .equals("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION")) {
                LogUtil.d("logout success");
                // After a logout only one more login is handled before the next one is skipped.
                times = 1;
                CallManager.unregisterP2PCall();
            }
        }

    };

    private void sendSetP2PDataRequest() {
        // Reads the user id from the login model; both response callbacks are empty, so the
        // outcome is ignored.
        SetP2PData.SetP2PDataRequest request = new SetP2PData.SetP2PDataRequest(CtripLoginManager.getUserModel().userID);
        SOAHTTPHelper.getInstance().sendRequest(request,
                SetP2PData.SetP2PDataResponse.class,
                new SOAHTTPHelper.HttpCallback<SetP2PData.SetP2PDataResponse>() {
                    @Override
                    public void onSuccess(SetP2PData.SetP2PDataResponse response) {
                    }

                    @Override
                    public void onFailed(BaseHTTPRequest request,
                            Exception e) {
                    }
                });
    }

    /**
     * Fills the shared VoipInfoViewModel; missing keys give empty strings and false, the password
     * comes from the key voidpwd, and JSON that fails to parse leaves the model unchanged.
     */
    public void getVoipViewModel(String voipModel) {
        VoipInfoViewModel voipModel1 = VoipInfoViewModel.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(voipModel);
            voipModel1.voipID = jsonObject.optString("voipid", "");
            voipModel1.voipPassword = jsonObject.optString("voidpwd", "");
            voipModel1.isOpenVOIP = jsonObject.optBoolean("isopenvoip", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
