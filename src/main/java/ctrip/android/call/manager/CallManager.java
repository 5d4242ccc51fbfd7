/*
 * Routes outgoing calls: numbers that PhoneNumbers marks as service numbers open CallActivity for
 * a VoIP call, and all other numbers go to the native dialer through CtripPSTNCallManager. It also
 * places and receives peer-to-peer VoIP calls between logged-in users. makeCall saves its
 * arguments in static fields so that showInteruptDialog can redial, then doCall either brings the
 * live call screen forward or picks a route. The peer-to-peer path fetches the caller's SIP
 * account and then the callee's. A request id kept in a static field lets late replies from an
 * older attempt be dropped. The end of the call reaches the caller's listener through
 * postCallEvent.
 */
package ctrip.android.call.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.call.R;
import ctrip.android.call.business.CallBusinessHelper;
import ctrip.android.call.business.PhoneNumbers;
import ctrip.android.call.ui.CallActivity;
import ctrip.android.call.ui.CtripDailView;
import ctrip.android.call.ui.CtripVoipActivity;
import ctrip.android.call.ui.VoIPAlertDialog;
import ctrip.android.call.util.ConnectivityUtil;
import ctrip.android.call.util.OperatorUtil;
import ctrip.android.call.voip.CtripVoIPAccountModel;
import ctrip.android.call.voip.VoIPActionAdapter;
import ctrip.android.call.voip.VoIPCall;
import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.android.call.voip.VoIPMessageUserInfo;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripDialogHandleEvent;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.voip.VoIPCallEvent;
import ctrip.android.voip.VoIPCallStatus;
import ctrip.base.core.bus.BusObject;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Random;

/**
 * 语音功能入口类.<br/>
 * 1、通过客服电话号码表来判断是否是客服电话号码 <br/>
 * a、客服电话号码，通过VOIP接口拨打.<br/>
 * b、非客服电话号码，则直接走系统的拨打电话 <br/>
 */
public class CallManager {

    /**
     * Last number passed to makeCall. Together with the two fields below, the redial button in
     * showInteruptDialog reads it to repeat the same call.
     */
    public static String lastCallToNumber = "";
    public static String lastBusinessName = "";
    public static String lastPageId = "";
    public static final int MIN_CALL_DURATION = 30;
    /**
     * Overwritten with the business type argument on each doP2PCall attempt, including attempts
     * that then stop at a guard.
     */
    public static String BU_TYPE = "";
    /**
     * Id of the newest peer-to-peer account request. Each doP2PCall overwrites it, and the account
     * callbacks compare their own captured copy or returned id against it, so replies belonging to
     * a superseded attempt are ignored.
     */
    private static String curretUserVoIPAccountRequestId = "";
    /**
     * 拨打电话，并保存本次拨打的电话号码、业务名称和PageId，以便重拨
     *
     * @param baseActivity 当前带调用电话的_业务_页面(注意，非副弹窗)
     * @param callNumber   通话的电话号码
     * @param businessName 业务名称，用于获取业务AppID
     * @param pageID       PageId(可选)
     */
    public static void makeCall(CtripBaseActivityV2 baseActivity, String callNumber, String businessName, String pageID) {
        // 检测是否初始化VOIP电话号码
        CallBusinessHelper.initVoipHashMapIfNeed();
        // 检测是否初始化VOIP人工客服电话号码
        CallBusinessHelper.initVoipListNumberIfNeed();
        // 保存被拨打电话、业务名称、页面PageId
        lastCallToNumber = callNumber;
        lastBusinessName = businessName;
        lastPageId = pageID;

        // 配置业务AppID
        String bizCode = null;
        // "CUSTOMER_SPECIAL" passes through as its own code and is not looked up. A null
        // businessName leaves bizCode null, which doCall later replaces with "00".
        if ("CUSTOMER_SPECIAL".equals(businessName)) {
            bizCode = "CUSTOMER_SPECIAL";
        } else if (businessName != null) {
            bizCode = CallBusinessHelper.getBizCode(businessName);
        }
        // 开始拨打电话
        doCall(baseActivity, callNumber, bizCode, pageID);
    }

    /**
     * Does not dial if a VoIP call is already calling, connecting or talking; it reopens the call
     * screen instead. Otherwise it fills in defaults for the number, code and channel, then picks
     * the VoIP screen or the native dialer.
     */
    private static void doCall(CtripBaseActivityV2 baseActivity, String phoneNumber, String bizCode,
                               String pageID) {
        boolean isCtripCalling = false;
        if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING
                || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CONNECTING
                || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING) {
            isCtripCalling = true;
        }
        if (isCtripCalling) {
            // The intent is built from the application context, but it is started from the
            // application's current activity, not from baseActivity.
            Intent intent = new Intent(CtripBaseApplication.getInstance(), CtripVoipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
        } else {
            // 配置电话号码
            if (StringUtil.emptyOrNull(phoneNumber)) {
                // An empty or null number falls back to the number CallBusinessHelper chooses for
                // this activity.
                phoneNumber = CallBusinessHelper.getCallNumber(baseActivity);
            }
            // Keeps the resolved number for the service-number check and the native dial below.
            String intentPhoneNumber = phoneNumber;

            // 配置业务AppID
            String intentBizCode = bizCode;
            if (StringUtil.emptyOrNull(bizCode) || "CUSTOMER_SPECIAL".equals(intentBizCode)) {
                // Both an empty code and the special code are sent to CallActivity as "00".
                bizCode = "00";
            }
            // 配置VoIp通道
            String channelNumber = CallBusinessHelper.getVoipChannelNumber();
            if (StringUtil.emptyOrNull(channelNumber)) {
                // With no configured channel, "000" is sent as the channel code.
                channelNumber = "000";
            }

            // 开始拨电话
            int callAlertType = 2;
            // View type stays 2 unless the channel is enabled for this number and the original
            // code was "CUSTOMER_SPECIAL"; only that combination gives view type 1.
            boolean isEnabled = PhoneNumbers.isChannelEnabled(baseActivity, phoneNumber);
            if (isEnabled && "CUSTOMER_SPECIAL".equals(intentBizCode)) {
                callAlertType = 1;
            }
            if (callAlertType != 1) {
                // The try-call trace is recorded for every view type except 1.
                CtripCallLogManager.voipLogTrace("o_voip_trycall", "");
            }

            // 客服电话走通话页面，其他电话走原生拨打
            if (PhoneNumbers.isCtripServiceNumber(baseActivity, intentPhoneNumber)) {
                // CallActivity always gets the view type and number. biz_code and channel_code are
                // added only when the channel is enabled, so they are absent from the intent
                // otherwise.
                Intent voipIntent = new Intent(baseActivity, CallActivity.class);
                voipIntent.putExtra("view_type", callAlertType);
                voipIntent.putExtra("phone_number", phoneNumber);
                if (isEnabled) {
                    voipIntent.putExtra("biz_code", bizCode);
                    voipIntent.putExtra("channel_code", channelNumber);
                }
                baseActivity.startActivity(voipIntent);
            } else {
                // 原生拨打电话
                CtripPSTNCallManager.call(baseActivity, intentPhoneNumber, null, null, false);
                // The native-call trace is written after the dialer call returns.
                CtripCallLogManager.voipLogTrace("o_voip_nativecall", "");
            }
        }
    }

    /**
     * 拨打电话(原生拨打)
     */
    public static void makeOutLandPSTNCall(Activity activity) {
        // Always dials this fixed number through the native dialer, with the same trailing
        // arguments as doCall's native route.
        CtripPSTNCallManager.call(activity, "+860000000000", null, null, false);
    }

    /**
     * 开始拨打VoIP客服电话
     */
    public static void makeVOIPCall(final Activity activity, String mPhoneNumber, String mBizCode, String mChannelCode) {
        // Marks the status as calling and shows the call screen before the account request starts,
        // so the screen is up while the credentials load. Any state the account callback reaches
        // ends the call or hands it to VoIPSipManager.
        VoIPLogWriter.d("start make voip call");
        // The same screen id is reused if the screen has to be shown again after the call ends.
        final String callUISpId = OperatorUtil.getUUID();
        // 保存当前通话状态
        VoIPSipManager.instance().setCallStatusCalling();
        // 显示通话界面
        VoIPSipManager.instance().showCallActivity(activity,
                "drawable://" + R.drawable.chat_service,
                "星途官方客服",
                "解决问题，保障出行", true, callUISpId);

        // 获取SipId和SipPass等VoIP电话参数
        CtripCallAccountManager.getMyVoipAccount(new CtripCallAccountManager.OnVoIPAccountResult() {
            @Override
            public void onResult(String requestId, boolean success, String mySipId, String mySipPass,
                                 boolean isVoipEnable) {
                // On success, the parsed account dials its own voipNumber, with the business code
                // and channel code joined. For example, "00" and "000" are sent as "00000".
                if (success) {
                    // 解析VoIP电话参数
                    CtripVoIPAccountModel model =
                            CtripCallAccountManager.parseVoipAccount(mySipId, mySipPass);
                    // 拨电话
                    VoIPSipManager.instance().makeCall(model, model.voipNumber, mBizCode + mChannelCode, null, new VoIPActionAdapter() {
                        @Override
                        public void notifyCallState(VoIPCall call, VoIPSipManager.CallStatus callStatus, VoIPSipManager.CallEndReason callEndReason) {
                            // Only the FINISHED status is handled; other status changes are just
                            // logged.
                            VoIPLogWriter.d("voip call status：" + callEndReason);
                            // 当前通话结束
                            if (callStatus == VoIPSipManager.CallStatus.FINISHED) {
                                // VoIP初始化通话资源失败
                                if (callEndReason == VoIPSipManager.CallEndReason.INIT_FAILED) {
                                    CommonUtil.showToast("VoIP初始化失败");
                                }
                                // 服务器拒绝对当前VoIP账号进行注册
                                else if (callEndReason == VoIPSipManager.CallEndReason.REG_FAILED) {
                                    // Clearing the cached SIP info makes the next call fetch the
                                    // account again, not reuse the rejected one.
                                    CommonUtil.showToast("VoIP账号注册失败");
                                    // 重置当前状态，在下一次电话时重新获取当前VoIP账号
                                    CtripCallAccountManager.resetCachedSipInfo();
                                }
                                // 通话小窗正在显示
                                else if (CtripDailView.getFloatView().isShowing()) {
                                    // 显示通话界面
                                    VoIPSipManager.instance().showCallActivity(activity, "drawable://" + R.drawable.chat_service,
                                            "星途官方客服", "解决问题，保障出行", true, callUISpId);
                                }
                                // 重新注册P2P电话，接收来电
                                registerP2PCall();
                            }
                        }
                    }, false);
                }
                // VoIP电话参数无效，结束当前通话
                else {
                    // finishCall ends the call screen already shown above with CALL_FAILED.
                    CommonUtil.showToast("获取VoIP账号信息失败");
                    // 结束通话
                    VoIPSipManager.instance().finishCall(VoIPSipManager.CallEndReason.CALL_FAILED);
                }
            }
        });

    }


    /**
     * With no network, the end event is posted right away as NET_ERROR, without touching the call
     * status. With a network type other than -101, the dialog from showNetNotWifiDialog is shown
     * first, and the call proceeds only from its click listener.
     */
    public static void makeP2PCall(String buTyoe, final String toUser, final String toUserName, final String toUserAvatar,
                                   final BusObject.AsyncCallResultListener resultListener) {
        if (ConnectivityUtil.isNetworkAvailable(CtripBaseApplication.getInstance())) {
            // 非WIFI网络时先弹出提示
            if (ConnectivityUtil.getNetworkType(CtripBaseApplication.getInstance()) != -101) {
                ConnectivityUtil.showNetNotWifiDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doP2PCall(buTyoe, toUser, toUserName, toUserAvatar, resultListener);
                    }
                });
            } else {
                doP2PCall(buTyoe, toUser, toUserName, toUserAvatar, resultListener);
            }
        } else {
            // 网络异常导致拨打电话失败
            postCallEvent(toUser, VoIPSipManager.CallEndReason.NET_ERROR,
                    VoIPSipManager.instance().getCallDuration(), resultListener);
        }
    }

    /**
     * toUser为需要呼叫的用户ID
     */
    public static void doP2PCall(String buTyoe, final String toUser, final String toUserName, final
    String toUserAvatar, final BusObject.AsyncCallResultListener resultListener) {
        // Each guard below returns after only a log line, so resultListener is never called when
        // peer-to-peer is off, nobody is logged in, or a call is already running.
        BU_TYPE = buTyoe;
        VoIPLogWriter.d("start make p2p call");
        // P2P语音电话接口打开
        if (!CtripCallAccountManager.isP2PEnable()) {
            VoIPLogWriter.d("p2p not enable");
            return;
        }
        // 必须登录才可以拨打
        if (!CtripLoginManager.isMemberLogin() && !CtripLoginManager.isNonMemberLogin()) {
            VoIPLogWriter.d("not login");
            return;
        }
        // 当前客户没有在拨打电话
        if (VoIPSipManager.instance().isVoipCalling()) {
            VoIPLogWriter.d("already calling");
            return;
        }

        // New attempt id of the form "<current millis>_<0..1005>". Writing it here invalidates the
        // callbacks of any earlier attempt still waiting on the network.
        curretUserVoIPAccountRequestId = System.currentTimeMillis() + "_" + new Random().nextInt(1006);
        // Captured copy that the outer account callback compares with the shared field to detect a
        // newer attempt.
        final String thisUserVoIPAccountRequestId = curretUserVoIPAccountRequestId;

        // Page and metric events are logged only after all three guards pass.
        CtripCallLogManager.logP2PCall("o_p2p_call_page", null);
        CtripCallLogManager.logMetrics("o_im_voip_call");

        // 保存当前通话状态
        VoIPSipManager.instance().setCallStatusCalling();
        // 显示通话界面
        VoIPSipManager.instance().showCallActivity(CtripBaseApplication.getInstance().getCurrentActivity(),
                toUserAvatar,
                toUserName,
                null,
                false, OperatorUtil.getUUID());

        // 添加当前通话状态监听
        VoIPSipManager.instance().addObserver(new VoIPActionAdapter() {
            // This observer turns every end of the call, including the finishCall calls in the
            // account callbacks below, into a postCallEvent to resultListener. That makes it the
            // single place the listener hears the outcome once the guards have passed.
            @Override
            public void notifyCallState(VoIPCall call, VoIPSipManager.CallStatus callStatus, VoIPSipManager.CallEndReason callEndReason) {
                // 当前通话结束
                if (callStatus == VoIPSipManager.CallStatus.FINISHED) {
                    // The end event is posted before the toasts and logs, so the listener gets the
                    // reason even when the reason also shows a toast.
                    postCallEvent(toUser, callEndReason, VoIPSipManager.instance().getCallDuration(), resultListener);
                    if (callStatus == VoIPSipManager.CallStatus.FINISHED) {
                        // VoIP初始化通话资源失败
                        if (callEndReason == VoIPSipManager.CallEndReason.INIT_FAILED) {
                            CommonUtil.showToast("VoIP初始化失败");
                        }
                        // 服务器拒绝对当前VoIP账号进行注册
                        else if (callEndReason == VoIPSipManager.CallEndReason.REG_FAILED) {
                            // The cached account is dropped so that the next attempt fetches fresh
                            // credentials.
                            CommonUtil.showToast("VoIP账号注册失败");
                            // 重置当前状态，在下一次电话时重新获取当前VoIP账号
                            CtripCallAccountManager.resetCachedSipInfo();
                        }
                    }

                    // 电话异常失败
                    if (callEndReason != VoIPSipManager.CallEndReason.NORMAL &&
                            callEndReason != VoIPSipManager.CallEndReason.DECLINE &&
                            callEndReason != VoIPSipManager.CallEndReason.INTERRUPT &&
                            callEndReason != VoIPSipManager.CallEndReason.TALKING_FAILED) {
                        HashMap<String, String> logMap = new HashMap<String, String>();
                        logMap.put("sipId", VoIPSipManager.getLastSipUserId());
                        logMap.put("toNumber", VoIPSipManager.instance().getToNumber());
                        logMap.put("result", callEndReason.toString());
                        CtripCallLogManager.logP2PCall("o_p2p_call_action_failed", logMap);
                    } else {
                        HashMap<String, String> logMap = new HashMap<String, String>();
                        logMap.put("sipId", VoIPSipManager.getLastSipUserId());
                        logMap.put("toNumber", VoIPSipManager.instance().getToNumber());
                        logMap.put("status", callEndReason.toString());
                        logMap.put("duration", "" + VoIPSipManager.instance().getCallDuration());
                        if (VoIPSipManager.instance().isInComming()) {
                            CtripCallLogManager.logP2PCall("o_p2p_call_end", logMap);
                        } else {
                            CtripCallLogManager.logP2PCall("o_p2p_incoming_end", logMap);
                        }
                    }
                }
                // Reaching CONNECTING is logged as a successful call action.
                if (callStatus == VoIPSipManager.CallStatus.CONNECTING) {
                    HashMap<String, String> logMap = new HashMap<String, String>();
                    logMap.put("sipId", VoIPSipManager.getLastSipUserId());
                    logMap.put("toNumber", VoIPSipManager.instance().getToNumber());
                    CtripCallLogManager.logP2PCall("o_p2p_call_action_success", logMap);
                }
            }
        });

        // 获取当前账号的SipId和SipPass
        CtripCallAccountManager.getMyVoipAccount(new CtripCallAccountManager.OnVoIPAccountResult() {
            @Override
            public void onResult(String requestId, boolean success, String mySipId, String mySipPass,
                                 boolean isVoipEnable) {
                // The call may already be FINISHED, for example hung up from the screen while the
                // account was loading. In that case nothing more is done, because the observer has
                // already reported it.
                if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.FINISHED) {
                    VoIPLogWriter.d("voip status is finished, so stop");
                } else if (!TextUtils.equals(thisUserVoIPAccountRequestId, curretUserVoIPAccountRequestId)) {
                    VoIPLogWriter.d("voip sequence is not equals, so stop when getMyVoipAccount");
                } else if (success) {
                    VoIPLogWriter.d("get my sip info success : " + mySipId);
                    // The callee's account is requested with the current attempt id, which comes
                    // back as requestId in the reply and is checked below.
                    CtripCallAccountManager.getUserVoIPAccount(curretUserVoIPAccountRequestId, toUser, new CtripCallAccountManager.OnVoIPAccountResult() {

                        @Override
                        public void onResult(String requestId, boolean success, String sipId, String sipPassword,
                                             boolean isVoipEnable) {
                            VoIPLogWriter.d("getUserVoIPAccount: " + requestId + "," + success + "," + sipId + "," + isVoipEnable);
                            // Compared case-insensitively with the shared field, so a reply for an
                            // older attempt is only logged.
                            if (!StringUtil.equalsIgnoreCase(requestId, curretUserVoIPAccountRequestId)) {
                                VoIPLogWriter.d("not current get info request:" + requestId + "," + curretUserVoIPAccountRequestId);
                            } else if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.FINISHED) {
                                VoIPLogWriter.d("voip status is finished, so stop");
                            } else if (success) {
                                // A callee without VoIP support ends the call as NOT_SUPPORTED.
                                // The observer then reports VOIP_NOT_SUPPORT and shows the alert
                                // dialog.
                                if (isVoipEnable) {
                                    VoIPLogWriter.d(toUser + " get sip info success");
                                    // The model holds the caller's own credentials, but its
                                    // voipNumber is replaced with the callee's SIP id, so makeCall
                                    // dials the callee.
                                    CtripVoIPAccountModel model = CtripCallAccountManager.parseP2PAccount(mySipId, mySipPass);
                                    model.voipNumber = sipId;
                                    HashMap<String, String> logMap = new HashMap<String, String>();
                                    logMap.put("sipId", mySipId);
                                    logMap.put("toNumber", toUser);
                                    CtripCallLogManager.logP2PCall("o_p2p_call_action", logMap);
                                    // 拨打电话
                                    makeP2PCall(model, toUser, resultListener);
                                } else {
                                    VoIPLogWriter.d(toUser + " voip not enable");
                                    VoIPSipManager.instance().finishCall(
                                            VoIPSipManager.CallEndReason.NOT_SUPPORTED);
                                }
                            } else {
                                VoIPLogWriter.d(toUser + " get sip info failed");
                                // Whether the caller's or the callee's account request fails, the
                                // call ends as NET_ERROR, which the observer maps to a
                                // network-error dialog.
                                VoIPSipManager.instance().finishCall(VoIPSipManager.CallEndReason.NET_ERROR);
                            }

                        }
                    });
                } else {
                    VoIPLogWriter.d("get my sip info failed");
                    VoIPSipManager.instance().finishCall(VoIPSipManager.CallEndReason.NET_ERROR);
                }
            }
        });
    }

    /**
     * Passes an empty business code, the caller's profile and no action listener. The outcome is
     * reported only through the observer that doP2PCall added.
     */
    private static void makeP2PCall(CtripVoIPAccountModel voipModel, final String toUserId,
                                    final BusObject.AsyncCallResultListener resultListener) {
        VoIPSipManager.instance().makeCall(voipModel, voipModel.voipNumber, "", getMyUserInfo(),
                null, true);
    }

    /**
     * Builds the profile sent with calls and registrations from the logged-in user model; callers
     * reach it only after their login checks. A missing nickname is replaced by the encrypted user
     * id, and a missing avatar by the default icon drawable. When icons exist, the first one is
     * used as the avatar.
     */
    public static VoIPMessageUserInfo getMyUserInfo() {
        String userId = CtripLoginManager.getUserModel().userID;
        String avatar = "";
        String nickName;
        nickName = CtripLoginManager.getUserModel().nickName;
        if (CtripLoginManager.getUserModel().userIconList != null
                && CtripLoginManager.getUserModel().userIconList.size() > 0) {
            avatar = CtripLoginManager.getUserModel().userIconList.get(0).itemValue;
        }
        if (StringUtils.isEmpty(nickName)) {// 没有昵称时使用加密后的用户ID
            nickName = OperatorUtil.encryptUID(userId);
        }
        if (StringUtils.isEmpty(avatar)) {
            avatar = "drawable://" + R.drawable.chat_user_icon_default;
        }

        return new VoIPMessageUserInfo(nickName, userId, avatar);
    }

    /**
     * Uses the same peer-to-peer and login guards as doP2PCall. Registration for incoming calls
     * happens only when the account request succeeds; a failure is silent. makeVOIPCall calls this
     * each time a service call finishes.
     */
    public static void registerP2PCall() {
        VoIPLogWriter.d("registerP2PCall");
        if (!CtripCallAccountManager.isP2PEnable()) {
            VoIPLogWriter.d("p2p call not enable");
            return;
        }
        // 必须登录才可以来电
        if (!CtripLoginManager.isMemberLogin() && !CtripLoginManager.isNonMemberLogin()) {
            VoIPLogWriter.d("not login");
            return;
        }


        // 获取当前账号的SipId和SipPass
        CtripCallAccountManager.getMyVoipAccount(new CtripCallAccountManager.OnVoIPAccountResult() {
            @Override
            public void onResult(String requestId, boolean success, String mySipId,
                                 String mySipPass, boolean isVoipEnable) {
                if (success) {
                    // 获取SipId和SipPass成功，注册来电
                    CtripVoIPAccountModel model = CtripCallAccountManager.parseP2PAccount(mySipId, mySipPass);
                    VoIPSipManager.instance().register(model, null, getMyUserInfo());
                }
            }
        });
    }

    public static boolean isCalling() {
        VoIPLogWriter.d("current call status:" + VoIPSipManager.getCalltatus());
        // Unlike doCall, which tests for CALLING, CONNECTING and TALKING, this treats every status
        // other than FINISHED and NONE as being in a call.
        return !(VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.FINISHED || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.NONE);
    }

    public static void unregisterP2PCall() {
        VoIPLogWriter.d("unregisterP2PCall");
        // 重置当前缓存数据
        CtripCallAccountManager.resetCachedSipInfo();
        // 取消来电
        VoIPSipManager.instance().unregister();
    }

    /**
     * 通话被私人来电中断后，提示用户重拨
     */
    public static void showInteruptDialog(final CtripBaseActivityV2 baseActivityV2) {
        // Only the positive button gets a callback. The negative button only dismisses the dialog.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "voip error dialog");
        builder.setPostiveText("重拨")
                .setDialogContext("由于您接听私人来电，星途免费网络电话已中断")
                .setNegativeText("放弃");
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(baseActivityV2.getSupportFragmentManager(), builder.creat(), null, baseActivityV2);
        dialog.positiveClickCallBack = new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                // The interrupted call is hung up before the redial, so the doCall guard does not
                // just reopen the old call screen.
                VoIPSipManager.instance().hangupCall();
                makeCall(baseActivityV2, lastCallToNumber, lastBusinessName, lastPageId);
            }
        };
        // Removes the floating call window. removeView throws when the view is not attached, and
        // that case is ignored.
        try {
            WindowManager windowManager = (WindowManager) CtripBaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(CtripDailView.getFloatView());
        } catch (Exception e) {
            // 通话小窗未显示时忽略
        }
    }

    /**
     * Maps the end reason to a VoIPCallStatus, shows the matching toast or dialog, and always
     * hands one VoIPCallEvent to resultListener. resultListener is dereferenced without a check. A
     * null reason, or any reason not listed in the switch (such as INIT_FAILED or REG_FAILED), is
     * reported as CALL_FAILED.
     */
    private static void postCallEvent(String uid, VoIPSipManager.CallEndReason callEndReason, int duration,
                                      BusObject.AsyncCallResultListener resultListener) {
        VoIPCallStatus status = VoIPCallStatus.CALL_FAILED;
        if (callEndReason != null) {
            switch (callEndReason) {
                // 对方占线
                case BUSY:
                    status = VoIPCallStatus.BUSY;
                    CommonUtil.showToast("对方忙线中");
                    break;
                // 对方拒绝
                case DECLINE:
                    status = VoIPCallStatus.DECLINE;
                    CommonUtil.showToast("对方已拒绝");
                    break;
                // 主动中断
                case CANCEL:
                    status = VoIPCallStatus.CANCEL;
                    break;
                // 被其他程序中断
                case INTERRUPT:
                    status = VoIPCallStatus.INTERRUPT_BY_OTHER_APP;
                    break;
                case TALKING_FAILED:
                    status = VoIPCallStatus.INTERRUPT;
                    break;
                case NORMAL:
                    status = VoIPCallStatus.FINISH;
                    break;
                // A hang-up by the other side and a normal ending both report FINISH.
                case THERE_HANGUP:
                    status = VoIPCallStatus.FINISH;
                    break;
                // A cancel caused by the network reports CANCEL, not NET_ERROR, and explains the
                // reason in a toast.
                case CANCEL_WHEN_NET_ERROR:
                    status = VoIPCallStatus.CANCEL;
                    CommonUtil.showToast("网络异常，已取消");
                    break;

                case CALL_TIMEOUT:
                    status = VoIPCallStatus.CALL_TIMEOUT;
                    CommonUtil.showToast("语音暂时无人接听");
                    break;

                case NOT_SUPPORTED:
                    status = VoIPCallStatus.VOIP_NOT_SUPPORT;
                    // The dialog is posted to the UI thread through ThreadUtils with the argument
                    // 200. It is attached to whatever activity is current when it runs, because
                    // this may be reached from a call-state callback.
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new VoIPAlertDialog(CtripBaseApplication.getInstance().getCurrentActivity()).show("对方版本过低，不能进行语音聊天", "确定", null);
                        }
                    }, 200);
                    break;
                case NOT_FOUND:
                    status = VoIPCallStatus.NOT_FOUND;
                    CommonUtil.showToast("语音暂时无人接听");
                    break;

                case NET_ERROR:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VoIPAlertDialog(CtripBaseApplication.getInstance().getCurrentActivity()).show("网络异常，无法通话，请稍后再试", "确定", null);
                        }
                    }, 200);
                    status = VoIPCallStatus.NET_ERROR;
                    break;
            }
        }
        // uid and duration are passed through unchanged; for a missing network, the duration is
        // whatever VoIPSipManager currently reports.
        VoIPCallEvent result = new VoIPCallEvent(uid, duration, status);
        VoIPLogWriter.d("postCallEvent:" + uid + "," + status + "," + duration);
        resultListener.asyncCallResult("", result);
    }

}
