/*
 * Fetches VoIP configuration and runs a server-side call check through one shared sender. Each
 * configuration response is cached in the VoIP view model under a key: the user id when logged in,
 * otherwise the device's mac attribute. sendGetVoipInfo and sendStartGetVoipInfo skip the network
 * when that key is already cached. The second also reports to a caller's listener and sets a
 * timeout interval of 6000. sendServerCheckInfo sends network-quality JSON and tells the stored
 * determineServiceListener whether the server answered isVoipCall "true". parseVoipJsonString
 * later copies fields from the cached JSON string into a view model.
 */
package ctrip.android.call.manager.network;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.call.business.VoipInfoViewModel;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import org.json.JSONObject;

public class CallSender extends Sender {
    /**
     * Created lazily by getInstance, so every caller shares this one object and its listener
     * field.
     */
    private static CallSender instance;
    /**
     * Receives the outcome of sendServerCheckInfo and is set to null in the constructor.
     */
    private DetermineServiceListener determineServiceListener;

    /**
     * Callback for sendStartGetVoipInfo: onSuccess after a cache hit or a stored response, onFail
     * when sending is not allowed or the request fails; this class never calls onError.
     */
    public interface VoIPServiceListener {
        void onError(String message);

        void onFail();

        void onSuccess();
    }

    /**
     * Outcome of sendServerCheckInfo: onSuccess(true) only when isVoipCall is exactly "true",
     * onSuccess(false) for any other value, and onFail when the request fails.
     */
    public interface DetermineServiceListener {
        void onError(String message);

        void onFail();

        void onSuccess(boolean isVoipCall);
    }

    private CallSender() {
        this.determineServiceListener = null;
    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static CallSender getInstance() {
        if (instance == null) {
            instance = new CallSender();
        }
        return instance;
    }

    /**
     * Logged in gives the user id and logged out gives the mac attribute, so cached configuration
     * is per user when signed in and per device otherwise.
     */
    public static String getVoipKey() {
        if (!CtripLoginManager.isLoginOut()) {
            return BusinessController.getAttribute(CacheKeyEnum.user_id);
        }
        return BusinessController.getAttribute(CacheKeyEnum.mac);
    }

    public SenderResultModel sendGetVoipInfo() {
        // The check always passes, so only the base method's own checks under the
        // "sendGetVoipInfo" tag decide whether the request may go out.
        SenderResultModel sender = checkValueAndGetSenderResul(new CheckValueInterface() {
            public boolean checkValue(String serverKey, StringBuilder errorInfo) {
                return true;
            }
        }, "sendGetVoipInfo");
        if (sender.isCanSender()) {
            final String voipkey = getVoipKey();
            // If a response is already cached for this key, no request is sent and unSync is set
            // to false on the result instead.
            if (VoipInfoViewModel.getInstance().getVoipMap().containsKey(voipkey)) {
                sender.setUnSync(false);
            } else {
                SenderCallBack call = new SenderCallBack() {
                    public boolean senderSuccess(SenderTask task, int responseIndex) {
                        // The bean at responseIndex must be a CustomerVOIPSearchResponse, or this
                        // cast throws ClassCastException.
                        CustomerVOIPSearchResponse response = (CustomerVOIPSearchResponse) task.getResponseEntityArr()[responseIndex].getResponseBean();
                        // Stores the raw JSON for parseVoipJsonString, then caches a clone under
                        // the key captured before sending, so a login change during the request
                        // does not move the entry.
                        VoipInfoViewModel.getInstance().VoipJsonString = response.VoipJsonString;
                        VoipInfoViewModel.getInstance().getVoipMap().put(voipkey, response.clone());
                        return true;
                    }

                    public boolean senderFail(SenderTask task, int requestIndex) {
                        return false;
                    }
                };
                BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
                CustomerVOIPSearchRequest request = new CustomerVOIPSearchRequest();
                requestEntity.setRequestBean(request);
                // Type 1 marks deviceNo as a mac address, so the request carries the mac even when
                // the cache key is the user id.
                request.deviceNoType = 1;
                request.deviceNo = BusinessController.getAttribute(CacheKeyEnum.mac);
                senderService(sender, call, requestEntity);
            }
        }
        return sender;
    }

    public SenderResultModel sendStartGetVoipInfo(final VoIPServiceListener listener) {
        // Uses the same "sendGetVoipInfo" tag as sendGetVoipInfo.
        SenderResultModel sender = checkValueAndGetSenderResul(new CheckValueInterface() {
            public boolean checkValue(String serverKey, StringBuilder errorInfo) {
                return true;
            }
        }, "sendGetVoipInfo");
        // When sending is not allowed, the listener gets onFail at once and no request is built.
        if (!sender.isCanSender()) {
            listener.onFail();
        } else {
            final String voipkey = getVoipKey();
            // On a cache hit, onSuccess runs before this method returns.
            if (VoipInfoViewModel.getInstance().getVoipMap().containsKey(voipkey)) {
                sender.setUnSync(false);
                listener.onSuccess();
            } else {
                SenderCallBack call = new SenderCallBack() {
                    public boolean senderSuccess(SenderTask task, int responseIndex) {
                        CustomerVOIPSearchResponse response = (CustomerVOIPSearchResponse) task.getResponseEntityArr()[responseIndex].getResponseBean();
                        VoipInfoViewModel.getInstance().VoipJsonString = response.VoipJsonString;
                        VoipInfoViewModel.getInstance().getVoipMap().put(voipkey, response.clone());
                        // onSuccess runs only after the response is cached, so the listener can
                        // read the view model straight away.
                        listener.onSuccess();
                        return true;
                    }

                    public boolean senderFail(SenderTask task, int requestIndex) {
                        listener.onFail();
                        return false;
                    }
                };
                BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
                // Only this variant sets a timeout interval; sendGetVoipInfo keeps the default.
                requestEntity.setTimeoutInterval(6000);
                CustomerVOIPSearchRequest request = new CustomerVOIPSearchRequest();
                requestEntity.setRequestBean(request);
                request.deviceNoType = 1;
                request.deviceNo = BusinessController.getAttribute(CacheKeyEnum.mac);
                senderService(sender, call, requestEntity);
            }
        }
        return sender;
    }

    /**
     * netStatusInfoData is JSON text sent as deviceNo with type 3, and the success callback parses
     * it again to build a log summary.
     */
    public SenderResultModel sendServerCheckInfo(final String netStatusInfoData) {
        SenderResultModel sender = checkValueAndGetSenderResul(new CheckValueInterface() {
            public boolean checkValue(String serverKey, StringBuilder errorInfo) {
                return true;
            }
        }, "sendServerCheckInfo");
        if (sender.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            // Declared final so the callback can re-read deviceNo after the response arrives.
            final CustomerVOIPSearchRequest request = new CustomerVOIPSearchRequest();
            requestEntity.setRequestBean(request);
            request.deviceNoType = 3;
            request.deviceNo = netStatusInfoData;
            SenderCallBack call = new SenderCallBack() {
                public boolean senderSuccess(SenderTask task, int responseIndex) {
                    final CustomerVOIPSearchResponse response = (CustomerVOIPSearchResponse) task.getResponseEntityArr()[responseIndex].getResponseBean();
                    try {
                        JSONObject jAVJSONObject = new JSONObject(response.VoipJsonString);
                        // Builds a summary such as
                        // {DeviceWifiWeak:1;LostRate:5;ErrorRate:0;Delay:80;Jitter:10} from
                        // ClientInfo.VoiceParamInfo; optString turns a missing key into an empty
                        // value.
                        StringBuffer netStatusData = new StringBuffer();
                        // Invalid status JSON, or a missing ClientInfo or VoiceParamInfo, throws
                        // before anything is appended and is swallowed, leaving netStatusData
                        // empty while the trace still goes out.
                        try {
                            JSONObject jUserInfoJSONObject = new JSONObject(request.deviceNo);
                            JSONObject clientInfo = jUserInfoJSONObject.getJSONObject("ClientInfo");
                            JSONObject m_voiceParamInfo = clientInfo.getJSONObject("VoiceParamInfo");
                            netStatusData.append("{").append("DeviceWifiWeak:").append(m_voiceParamInfo.optString("DeviceWifiWeak")).append(";");
                            netStatusData.append("LostRate:").append(m_voiceParamInfo.optString("LostRate")).append(";");
                            netStatusData.append("ErrorRate:").append(m_voiceParamInfo.optString("ErrorRate")).append(";");
                            netStatusData.append("Delay:").append(m_voiceParamInfo.optString("Delay")).append(";");
                            netStatusData.append("Jitter:").append(m_voiceParamInfo.optString("Jitter")).append("}");
                        } catch (Exception e) {
                        }
                        // Any value other than exactly "true" counts as not a VoIP call. A missing
                        // isVoipCall key, or a VoipJsonString that is not JSON, lands in the outer
                        // catch, so no listener method runs.
                        if (jAVJSONObject.getString("isVoipCall") == null || !jAVJSONObject.getString("isVoipCall").equals("true")) {
                            CallSender.this.determineServiceListener.onSuccess(false);
                            // isShowing is logged as 1 when the VoIP activity is on top and 2
                            // otherwise.
                            CtripCallLogManager.voipLogTrace("100178", "|result: failure|netStatusData: " + netStatusData + "|isShowing:" + (CtripCallLogManager.isVoipActivityTop() ? 1 : 2));
                        } else {
                            CallSender.this.determineServiceListener.onSuccess(true);
                            CtripCallLogManager.voipLogTrace("100178", "|result:successful|netStatusData:" + netStatusData + "|isShowing:" + (CtripCallLogManager.isVoipActivityTop() ? 1 : 2));
                        }
                    } catch (Exception e) {
                        LogUtil.e("sendServerCheckInfo throw exception; message = " + e.getMessage());
                    }
                    // Returns true even when parsing failed and only a log line was written.
                    return true;
                }

                public boolean senderFail(SenderTask task, int requestIndex) {
                    CallSender.this.determineServiceListener.onFail();
                    return false;
                }
            };
            senderService(sender, call, requestEntity);
        }
        return sender;
    }

    /**
     * Fields are set in order, and the first missing key or non-numeric value throws, is printed,
     * and stops the update. For example, if "errorRate" is "abc", cPUDuration and callToNumber are
     * updated but codecPriority and every later field keep their old values.
     */
    public static void parseVoipJsonString(VoipInfoViewModel m_voipInfoViewModel) {
        try {
            JSONObject jAVJSONObject = new JSONObject(m_voipInfoViewModel.VoipJsonString);
            // optString gives "" for a missing key, so parseInt throws NumberFormatException here
            // rather than a JSONException.
            m_voipInfoViewModel.cPUDuration = Integer.parseInt(jAVJSONObject.optString("cPUDuration"));
            m_voipInfoViewModel.callToNumber = jAVJSONObject.getString("callToNumber");
            m_voipInfoViewModel.errorRate = Integer.parseInt(jAVJSONObject.getString("errorRate"));
            m_voipInfoViewModel.codecPriority = Integer.parseInt(jAVJSONObject.getString("codecID"));
            // version becomes 1 only for an exact "true" and 0 otherwise; isValid and
            // isServerCheck map to booleans the same way.
            if (jAVJSONObject.getString("isOpenRTCP") == null || !jAVJSONObject.getString("isOpenRTCP").equals("true")) {
                m_voipInfoViewModel.version = 0;
            } else {
                m_voipInfoViewModel.version = 1;
            }
            if (jAVJSONObject.getString("isValid") == null || !jAVJSONObject.getString("isValid").equals("true")) {
                m_voipInfoViewModel.isOpenVOIP = false;
            } else {
                m_voipInfoViewModel.isOpenVOIP = true;
            }
            if (jAVJSONObject.getString("isServerCheck") == null || !jAVJSONObject.getString("isServerCheck").equals("true")) {
                m_voipInfoViewModel.isServerCheck = false;
            } else {
                m_voipInfoViewModel.isServerCheck = true;
            }
            m_voipInfoViewModel.jitterCeiling = Integer.parseInt(jAVJSONObject.getString("jitterCeiling"));
            m_voipInfoViewModel.jitterCount = Integer.parseInt(jAVJSONObject.getString("jitterCount"));
            m_voipInfoViewModel.jitterFloor = Integer.parseInt(jAVJSONObject.getString("jitterFloor"));
            m_voipInfoViewModel.lostRate = Integer.parseInt(jAVJSONObject.getString("lostRate"));
            // The "password" and "username" keys feed voipPassword and voipID.
            m_voipInfoViewModel.voipPassword = jAVJSONObject.getString("password");
            m_voipInfoViewModel.tCPDelay = Integer.parseInt(jAVJSONObject.getString("tCPDelay"));
            m_voipInfoViewModel.uDPCount = Integer.parseInt(jAVJSONObject.getString("uDPCount"));
            m_voipInfoViewModel.uDPDelay = Integer.parseInt(jAVJSONObject.getString("uDPDelay"));
            m_voipInfoViewModel.uDPInterval = Integer.parseInt(jAVJSONObject.getString("uDPInterval"));
            m_voipInfoViewModel.uDPLength = Integer.parseInt(jAVJSONObject.getString("uDPLength"));
            m_voipInfoViewModel.wifi = Integer.parseInt(jAVJSONObject.getString("wifi"));
            m_voipInfoViewModel.voipID = jAVJSONObject.getString("username");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
