package ctrip.android.call.voip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;

import ctrip.android.call.R;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.ui.CtripDailView;
import ctrip.android.call.ui.CtripVoipActivity;
import ctrip.android.call.ui.ReceiveVoipActivity;
import ctrip.android.call.ui.VoIPAlertDialog;
import ctrip.android.call.util.ConnectivityUtil;
import ctrip.android.call.util.OperatorUtil;
import ctrip.android.call.util.VoIPThreadUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.JsonUtils;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountNatConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * 处理VoIP电话相关功能
 */
public class VoIPSipManager implements VoIPTimer.OnTimeCallback {

    /**
     * Shared instance, created on first use by instance() and reused by every callback that calls
     * instance().
     */
    private static VoIPSipManager instance;

    /**
     * Lifecycle of the single current call, kept in the static calltatus. CALLING is set when
     * dialing starts, COMMING when an incoming call is adopted, and CONNECTING, TALKING or NONE
     * come from SIP invite states. FINISHED is written by finishCall, hangupCall and refuseCall,
     * and destroy resets it to NONE. desc holds a readable label.
     */
    public static enum CallStatus {
        NONE("初始状态"), CALLING("拨打中"), CONNECTING("连接中"), COMMING("来电中"), TALKING("正在通话中"), FINISHED("通话结束");
        CallStatus(String desc) {
            this.desc = desc;
        }

        String desc;
    }

    /**
     * Registration state published through notifyRegState and stored in the static regStatus;
     * REG_FAILED ends any call that has not reached TALKING.
     */
    public static enum RegStatus {
        NONE("没有注册"), REGING("注册中"), REG_SUCCESS("注册成功"), REG_FAILED("没有失败");
        RegStatus(String desc) {
            this.desc = desc;
        }

        String desc;
    }

    /**
     * Outcome of init as recorded by notifyInitState; destroy puts it back to INIT so a later init
     * starts from scratch.
     */
    public static enum InitStatus {
        INIT("初始化中..."), INIT_FAILED("初始化失败"), INIT_SUCCESS("初始化成功");
        InitStatus(String desc) {
            this.desc = desc;
        }

        String desc;
    }

    /**
     * Why a call ended; finishCall stores it in the static callEndReason and passes it to every
     * observer together with the FINISHED status.
     */
    public static enum CallEndReason {
        INIT_FAILED("初始化失败"), REG_FAILED("注册失败"), NORMAL("主动挂断"), THERE_HANGUP("对方挂断"), REFUSE("主动拒绝"), DECLINE("对方拒绝"), BUSY("对方忙")
        , NOT_FOUND("对方不在线"), NOT_SUPPORTED("对方不支持"), CALL_TIMEOUT("拨打超时"), TALKING_FAILED("通话超时"), CANCEL("已取消"), THERE_CANCEL("对方取消"),
        CANCEL_WHEN_NET_ERROR("网络异常已取消"), NET_ERROR("网络连接错误"), INTERRUPT("通话被打断"), CALL_FAILED("拨打失败");
        CallEndReason(String desc) {
            this.desc = desc;
        }

        String desc;
    }

    /**
     * Set once by the static initializer; when false, init reports failure straight away and never
     * touches pjsua2 classes.
     */
    private static boolean loadLibSuccess = false;
    /**
     * True only after a full init has succeeded; later init calls then just report success again,
     * and destroy clears it.
     */
    private static boolean inited = false;

    static {
        // Throwable is caught because a missing or broken native library fails with
        // UnsatisfiedLinkError, which is an Error and not an Exception.
        try {
            System.loadLibrary("pjsua2");
            loadLibSuccess = true;
        } catch (Throwable e) {
            loadLibSuccess = false;
        }
    }

    /**
     * synchronized so two threads calling this at the same time cannot each create a manager.
     */
    public static synchronized VoIPSipManager instance() {
        if (instance == null) {
            instance = new VoIPSipManager();
        }
        return instance;
    }

    public VoIPSipManager() {

    }

    /**
     * The observer is added before the work is posted, so it hears the outcome through
     * notifyInitState(true or false), even on the already-inited path. The library steps run in
     * the order libCreate, libInit, transportCreate, libStart, and each failure reports false and
     * stops. The follow-up work of register, unregister and makeCallWithReg hangs on this
     * notification.
     */
    public void init(VoIPActionObserver obs) {
        addObserver(obs);

        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                // Repeated calls do not rebuild anything; they only repeat the success notice,
                // which is what moves each new call's adapter on to registration.
                if (inited) {
                    notifyInitState(true);
                    return;
                } else if (!loadLibSuccess) {
                    notifyInitState(false);
                    return;
                }

                VoIPLogWriter.d("start init VoIP");
                // An Endpoint left over from an earlier attempt is reused instead of creating a
                // second one.
                if (ep == null)
                    ep = new Endpoint();

                try {
                    ep.libCreate();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyInitState(false);
                    return;
                }

                epConfig = new EpConfig();
                // LOG_LEVEL (0) applies both to the writer and to the console output of the
                // library.
                epConfig.getLogConfig().setLevel(LOG_LEVEL);
                epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
                logWriter = new VoIPLogWriter();
                epConfig.getLogConfig().setWriter(logWriter);
                // The CR and newline bits are masked out of the decoration flags (decor & ~(CR |
                // NEWLINE)), so each line handed to VoIPLogWriter comes without a trailing line
                // break.
                epConfig.getLogConfig().setDecor(epConfig.getLogConfig().getDecor() &
                        ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                                pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

                UaConfig uaConfig = epConfig.getUaConfig();
                // The library may hold up to 20 calls, while the manager itself tracks one call at
                // a time in voIPCall.
                uaConfig.setMaxCalls(20);
                VoIPLogWriter.d("max calls:" + uaConfig.getMaxCalls());
                uaConfig.setUserAgent("Ctrip VoIP Android 1.0");

                try {
                    ep.libInit(epConfig);
                } catch (Exception e) {
                    notifyInitState(false);
                    VoIPLogWriter.e("voip lib init error", e);
                    return;
                }

                try {
                    sipTpConfig = new TransportConfig();
                    // One UDP transport with a default TransportConfig carries all SIP traffic; a
                    // failure here is reported as init failure.
                    ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyInitState(false);
                    VoIPLogWriter.e("voip lib config error", e);
                    return;
                }

                try {
                    ep.libStart();
                } catch (Exception e) {
                    e.printStackTrace();
                    VoIPLogWriter.e("voip lib start error", e);
                    notifyInitState(false);
                    return;
                }

                try {
                    // The codec list is read only to log each codec id and its priority.
                    CodecInfoVector vector = ep.codecEnum();
                    for (int i = 0; i < vector.size(); i++) {
                        CodecInfo codecInfo = vector.get(i);
                        VoIPLogWriter.d("codec:" + codecInfo.getCodecId() + "," + (int) codecInfo.getPriority());
                    }
                } catch (Exception e) {
                    VoIPLogWriter.e("read codec error", e);
                    e.printStackTrace();
                    return;
                }
                try {
                    // The account is built once with a placeholder identity; modifyVoIPAccount
                    // fills in the real one later.
                    voipAccount = instance().initAccountIfNeed();
                } catch (Exception e) {
                    VoIPLogWriter.e("error when init voip account", e);
                    notifyInitState(false);
                    return;
                }

                if (voipAccount == null) {
                    VoIPLogWriter.e("error when init voip account : voipAccount is null");
                    notifyInitState(false);
                } else {
                    // The three receivers are registered here, after the account exists, and
                    // inited is set so later init calls skip this block.
                    addNetworkReceiver();
                    addTelphoneChangeListener();
                    addHeadsetReceiver();
                    inited = true;
                    VoIPLogWriter.d("init account");
                    // Success is reported 1000 ms later through the delayed runOnSipThread, while
                    // every failure above is reported at once.
                    VoIPThreadUtils.runOnSipThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyInitState(true);
                        }
                    } , 1000);
                }
            }
        });
    }

    /**
     * Returns the cached account when there is one. Otherwise it builds an account with id
     * "sip:localhost" and a registration timeout of RET_TIMEOUT_SEC (900 s). modifyVoIPAccount
     * later edits the config held in voipAccount.cfg and applies it with modify.
     */
    private VoIPAccount initAccountIfNeed() throws Exception {
        if (voipAccount != null) {
            return voipAccount;
        }

        AccountConfig accCfg = new AccountConfig();
        accCfg.setIdUri("sip:localhost");

        AccountRegConfig regConfig = new AccountRegConfig();
        regConfig.setTimeoutSec(RET_TIMEOUT_SEC);
        accCfg.setRegConfig(regConfig);
        voipAccount = new VoIPAccount(accCfg);
        voipAccount.create(accCfg);
        return voipAccount;
    }

    public VoIPAccount getCurrentAccount() {
        return voipAccount;
    }

    /**
     * Null while no call is active and after clearCallIfNeed has run.
     */
    public VoIPCall getCurrentCall() {
        return voIPCall;
    }

    /**
     * @param sipId 携程号
     * @param domain 域
     * @param proxy SIP服务器域名
     * @param port 服务器端口
     * @param userName 用户名（@前部分）
     * @param password 密码
     */
    public void modifyVoIPAccount(final String sipId, final String domain,
                                  final String proxy, final String port,
                                  final String userName, final String password, final VoIPMessageUserInfo userInfo) {
        // Logs the id, proxy, port and user name but leaves the password out.
        VoIPLogWriter.d("modifyVoIPAccount in thred:" + Thread.currentThread().getName() +
                sipId + ","
                + proxy + "," + port + "," + userName);
        // All account changes are posted through runOnSipThread, so they run in turn with other
        // posted library work.
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                // Records our own SIP id; the private makeCall refuses to dial a number equal to
                // it.
                lastSipUserId = sipId;
                try {
                    // REGING is announced first. Only failure is reported here; success has to
                    // arrive through a later notifyRegState call.
                    notifyRegState(RegStatus.REGING, "registing");
                    VoIPAccount voipAccount = VoIPSipManager.this.getCurrentAccount();
                    AccountConfig accCfg = voipAccount.cfg;
                    String prefix = "";
                    if (userInfo != null) {
                        // Example: name "Guest", sipId "1001", domain "dom", port "5060" gives the
                        // id "\"Guest\" <sip:1001@dom:5060>". Without userInfo the prefix is empty
                        // and the URI starts with a space.
                        prefix = "\"" + userInfo.name + "\"";
                    }
                    accCfg.setIdUri(prefix + " <sip:" + sipId + "@" + domain + ":" + port + ">");
                    // The registrar URI is built the same way but with the proxy host in place of
                    // the domain.
                    accCfg.getRegConfig().setRegistrarUri(prefix + " <sip:" + sipId + "@" + proxy + ":" + port + ">");
                    VoIPLogWriter.d(accCfg.getRegConfig().getRegistrarUri());
                    AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
                    // Old credentials are cleared so nothing from a previous account remains; with
                    // an empty userName the account has no digest credentials at all, and realm
                    // "*" lets the one credential answer any realm.
                    creds.clear();
                    if (!TextUtils.isEmpty(userName)) {
                        creds.add(new AuthCredInfo("Digest", "*", userName, 0, password));
                    }

                    StringVector proxies = accCfg.getSipConfig().getProxies();
                    // The proxy list is emptied and refilled with one entry, for example
                    // "sip:proxyhost:5060"; an empty proxy string leaves the account with no
                    // proxy.
                    proxies.clear();
                    if (proxy.length() != 0) {
                        proxies.add("sip:" + proxy + ":" + port);
                    }

                    AccountNatConfig accountNatConfig = accCfg.getNatConfig();
                    accCfg.setNatConfig(accountNatConfig);
                    // modify applies the edited config to the live account. A failure here reaches
                    // the outer catch and reports REG_FAILED, while a failure of setRegistration
                    // is only logged.
                    voipAccount.modify(accCfg);
                    try {
                        voipAccount.setRegistration(true);
                    } catch (Exception e) {
                        logWriter.e("error when setRegistration:" + e.getMessage(), e);
                    }
                } catch (Exception e) {
                    logWriter.e("error when modify account:" + e.getMessage(), e);
                    VoIPSipManager.this.notifyRegState(VoIPSipManager.RegStatus.REG_FAILED, e.getMessage());
                }
            }
        });
    }

    /**
     * 开始发起拨号
     * @param accountModel 账号model
     * @param toNumber 被叫号码 not null
     * @param dtmf 拨分机号
     * @param userData 用户信息(voip userid)
     * @param observer 事件通知
     * @param withRing 是否有等待音，某些场景可能不需要
     */
    public void makeCall(CtripVoIPAccountModel accountModel, String toNumber, String dtmf, VoIPMessageUserInfo userData,
                         VoIPActionObserver observer, boolean withRing) {
        //在notify订阅前，先把状态设置为已拨打，便于其他事件判断
        calltatus = CallStatus.CALLING;
        // Cancels any call timeout still pending from an earlier call before the new attempt
        // starts.
        clearTimeout();

        if (observer != null) {
            addObserver(observer);
        }

        // The fields stored here are read later: accountModel by the registration step of
        // makeCallWithReg, and toNumber, domain, dtmf and userInfo when the private makeCall
        // finally dials.
        lastSipUserFull = "sip:" + toNumber + "@" + accountModel.domain;
        this.accountModel = accountModel;
        this.toNumber = toNumber;
        this.dtmf = dtmf;
        this.userInfo = userData;
        this.domain = accountModel.domain;
        this.withRing = withRing;
        makeCallWithReg();
    }

    /**
     * 预注册VoIP账号
     * @param accountModel
     * @param observer
     * @param userInfo
     */
    public void register(final CtripVoIPAccountModel accountModel, VoIPActionObserver observer, final VoIPMessageUserInfo userInfo) {
        // The caller's observer stays in the list until finishCall clears it; the init adapter
        // below removes itself after its first notification.
        if (observer != null) {
            addObserver(observer);
        }

        instance().init(new VoIPActionAdapter() {
            @Override
            public void notifyInitState(boolean status) {
                VoIPLogWriter.d("init status:" + status);
                // When init succeeds, voipID is used both as the SIP id and as the digest user
                // name, with the model's password.
                if (status) {
                    instance().modifyVoIPAccount(accountModel.voipID, accountModel.domain,
                            accountModel.proxy, accountModel.proxyPort,
                            accountModel.voipID, accountModel.password, userInfo);
                }
                instance().removeObserver(this);
            }
        });
    }

    /**
     * 取消注册，用test账号覆盖当前账号
     */
    public void unregister() {
        // Overwrites the live account with fixed "test" values and no display name, so the real
        // identity stops being registered; no observer of the caller is involved.
        instance().init(new VoIPActionAdapter() {
            @Override
            public void notifyInitState(boolean status) {
                VoIPLogWriter.d("init status:" + status);
                if (status) {
                    modifyVoIPAccount("test", "test",
                        "test", "5060",
                        "test", "test", null);
                }
                instance().removeObserver(this);
            }
        });
    }

    /**
     * Each attempt gets a fresh UUID in callSequenceIdInner, and its adapter keeps its own copy.
     * Adapters from earlier attempts stay in the observer list until finishCall clears it, but
     * they see that the ids differ and return. Example: attempt A gets a1; a 403 retry calls this
     * again and sets a2; A's adapter then compares a2 with a1 and does nothing, so only the newest
     * adapter registers and dials.
     */
    private void makeCallWithReg() {
        clearTimeout();

        callSequenceIdInner = OperatorUtil.getUUID();
        final String thisCallSequenceId = callSequenceIdInner;

        init(new VoIPActionAdapter() {
            @Override
            public void notifyInitState(boolean status) {
                VoIPLogWriter.d("has notifyInitState:" + status);
                if (!StringUtil.equalsIgnoreCase(callSequenceIdInner, thisCallSequenceId)) {
                    VoIPLogWriter.d("notifyInitState call sequenceid not equals:" + status);
                    return;
                }
                // The FINISHED check stops registration when the user hung up or the call failed
                // while init was still running.
                if (status && calltatus != CallStatus.FINISHED) {
                    instance().modifyVoIPAccount(accountModel.voipID, accountModel.domain,
                            accountModel.proxy, accountModel.proxyPort,
                            accountModel.voipID, accountModel.password, userInfo);
                }
            }

            @Override
            public void notifyRegState(RegStatus regStatus, String reason) {
                VoIPLogWriter.d("has notifyRegState:" + regStatus);

                if (!StringUtil.equalsIgnoreCase(callSequenceIdInner, thisCallSequenceId)) {
                    VoIPLogWriter.d("notifyRegState call sequenceid not equals:" + regStatus);
                    return;
                }

                // Only a successful registration of the newest attempt leads to dialing, using the
                // number, domain, digits and user info stored by the public makeCall; failed
                // registration is handled by notifyRegState itself.
                if (regStatus == RegStatus.REG_SUCCESS && calltatus != CallStatus.FINISHED) {
                    VoIPThreadUtils.runOnSipThread(new Runnable() {
                        @Override
                        public void run() {
                            makeCall(toNumber, domain, dtmf, userInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * Read when the ring is posted, so a call started with withRing false dials without the ring.
     */
    private boolean withRing;
    private String toNumber;
    private String domain;
    private CtripVoIPAccountModel accountModel;
    private VoIPMessageUserInfo userInfo;

    /**
     * Vector makes single add and remove calls thread-safe. notifyInitState and finishCall copy it
     * before iterating, because observers may change the list inside their callbacks.
     */
    private Vector<VoIPActionObserver> observers = new Vector<>();
    private final int LOG_LEVEL  = 0;
    /**
     * Registration timeout in seconds given to AccountRegConfig.
     */
    private static int RET_TIMEOUT_SEC = 900;
    /**
     * Time in seconds a call may stay short of TALKING; setTimeout turns it into 30 * 1000 = 30000
     * ms.
     */
    private static int CALL_TIMEOUT_SEC = 30;
    /**
     * Window in seconds after dialing in which 404, 500, 483 and 403 answers lead to a retry
     * instead of ending the call.
     */
    private static int REINVITE_SEC = 15;
    /**
     * Passed to VoIPCall.setHeatTime for each outgoing call.
     */
    private static int HEAT_TIMEOUT_SEC = 20;//心跳时间

    public Endpoint ep;

    private EpConfig epConfig;
    private VoIPLogWriter logWriter;
    private TransportConfig sipTpConfig;
    private VoIPAccount voipAccount;
    private VoIPCall voIPCall;
    private String dtmf = "";
    /**
     * Time in milliseconds when the private makeCall started dialing; notifyCallState measures the
     * retry window from it and sets it to 0 when giving up.
     */
    private long currentReinviteTime = 0;
    private long currentPackageTime = 0;
    private boolean mute = false;
    private boolean speakerOn = false;
    /**
     * True while the current call was received rather than dialed; it decides timeout reasons,
     * busy handling and which toasts are shown.
     */
    private boolean isInComming = false;
    /**
     * Set when the outgoing call reaches the EARLY invite state; on timeout it turns the reason
     * into CALL_TIMEOUT instead of CANCEL_WHEN_NET_ERROR.
     */
    private boolean isCallEarly = false;
    /**
     * Non-null once the phone-state listener has been attached; later phone-state broadcasts
     * return early because of it.
     */
    private PhoneStateListener phoneStateListener;

    public static boolean RECE_VIEW_SHOWING = false;

    /**
     * The busy and FINISHED checks are made once here and again inside the posted runnable,
     * because another call or a hangup can change the state between posting and running. A target
     * equal to our own lastSipUserId ends the attempt with CALL_FAILED.
     */
    private void makeCall(String toNumber, String domain, String dtmf, VoIPMessageUserInfo userInfo) {
        if (voIPCall != null) {
            VoIPLogWriter.d("a call is talking");
            return;
        }
        if (calltatus == CallStatus.FINISHED) {
            VoIPLogWriter.d("call is arleady finished");
            return;
        }
        if (TextUtils.equals(toNumber, lastSipUserId)) {
            VoIPLogWriter.d("call to self is not allowed!");
            finishCall(CallEndReason.CALL_FAILED);
            return;
        }

        VoIPLogWriter.d("make call:" + toNumber);
        this.dtmf = dtmf;
        // Starts the retry window that notifyCallState checks against REINVITE_SEC.
        currentReinviteTime = System.currentTimeMillis();
        speakerOn = false;
        this.dtmf = dtmf;
        this.toNumber = toNumber;
        this.userInfo = userInfo;
        //未在通话中且需要等待音时播放响铃
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (calltatus != CallStatus.TALKING && VoIPSipManager.this.withRing) {
                    VoIPRing.instance().startCallRing();
                }
            }
        });
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                if (voIPCall != null) {
                    VoIPLogWriter.d("a call is talking");
                    return;
                }
                if (calltatus == CallStatus.FINISHED) {
                    VoIPLogWriter.d("a call is finished");
                    return;
                }
                // The 30 s timeout is set before the INVITE is sent, so a call that never gets
                // answered still ends.
                VoIPSipManager.this.setTimeout();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VoIPLogWriter.d("close speaker");
                        VoIPLogWriter.d("start a new call:" + speakerOn);
                    }
                });
                makeCallInner(toNumber, domain, userInfo);
            }
        });

    }

    /**
     * Creates the VoIPCall on the shared account with call id -1, which pjsua2 uses for a call
     * that does not exist yet, and resets the incoming and early flags for a fresh outgoing call.
     */
    private void makeCallInner(String toNumber, String domain, VoIPMessageUserInfo userInfo) {
        voIPCall = new VoIPCall(voipAccount, -1);
        voIPCall.setHeatTime(HEAT_TIMEOUT_SEC);
        this.isInComming = false;
        isCallEarly = false;
        try {
            voIPCall.makeCall("sip:" + toNumber + "@" + domain, userInfo);
            // The status becomes CALLING only after makeCall returns; if it throws, the attempt
            // ends with CALL_FAILED.
            calltatus = CallStatus.CALLING;
        } catch (Exception e) {
            VoIPLogWriter.e("make call failed:" + e.getMessage(), e);
            finishCall(CallEndReason.CALL_FAILED);
        }
    }

    /**
     * 监听网络状态变化
     */
    private void addNetworkReceiver() {
        // Listens on the application context for connectivity broadcasts, and acts only when a
        // network is available during a TALKING call.
        VoIPLogWriter.d("add network reciever");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        CtripBaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (ConnectivityUtil.isNetworkAvailable(context) && calltatus == CallStatus.TALKING) {
                    VoIPLogWriter.d("network changed, reinvite!");

                    // The current call is re-invited with default call settings, so its media can
                    // continue over the new network; a failure is only logged.
                    VoIPThreadUtils.runOnSipThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                instance().getCurrentCall().reinvite(new CallOpParam(true));
                            } catch (Exception e) {
                                VoIPLogWriter.e("error when reinvite", e);
                                e.printStackTrace();
                            }
                        }
                    });

                    // For any network type other than -101, the current activity shows a dialog
                    // warning that the call uses mobile data; "取消" hangs up, while "继续" has no
                    // listener.
                    if (ConnectivityUtil.getNetworkType(context) != -101) {
                        if (CtripBaseApplication.getInstance().getCurrentActivity() != null) {
                            new VoIPAlertDialog(CtripBaseApplication.getInstance().getCurrentActivity()).show("当前为移动网络，通话会产生手机流量，是否继续进行通话？", "取消", "继续",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hangupCall();
                                        }
                                    }, null);
                        } else {
                            LogUtil.e("current activity is null!");
                        }
                    }
                }
            }
        }, intentFilter);
    }

    /**
     * 监听耳机操作
     */
    private void addHeadsetReceiver() {
        // Adjusts audio routing when a headset is plugged in or out, but only while a call is in
        // some state other than NONE or FINISHED. An intent without a "state" extra changes
        // nothing.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        CtripBaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                AudioManager audioManager = (AudioManager) CtripBaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                VoIPLogWriter.d("headset state change : " + String.valueOf(calltatus));
                if (calltatus == CallStatus.FINISHED || calltatus == CallStatus.NONE) {
                    return;
                }
                if (intent.hasExtra("state")) {
                    // State 0 means unplugged. The speakerphone is switched on again only if the
                    // manager's own speakerOn flag says the user chose it; otherwise routing is
                    // left as it is.
                    if (intent.getIntExtra("state", 0) == 0) {
                        //当前扬声器已打开，耳机拔掉，就直接走扬声器
                        boolean mCurrentSpeakerOn = false;
                        if (isSpeakerOn()) {
                            mCurrentSpeakerOn = true;
                        }

                        if (mCurrentSpeakerOn) {
                            audioManager.setSpeakerphoneOn(true);//麦克风设置为扬声器
                        }

                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // State 1 means plugged in, and the speakerphone is turned off.
                        audioManager.setSpeakerphoneOn(false);//麦克风设置为听筒
                    }
                }
            }
        }, intentFilter);
    }

    /**
     * 监听电话状态
     */
    private void addTelphoneChangeListener() {
        // The receiver is registered from the UI thread. The first phone-state broadcast attaches
        // one PhoneStateListener, and every later broadcast returns early.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                CtripBaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (phoneStateListener != null) {
                            return;
                        }
                        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        tm.listen(phoneStateListener = new PhoneStateListener() {
                            @Override
                            public void onCallStateChanged(int state, String incomingNumber) {
                                VoIPLogWriter.d("telphone state change : " + state + ", " + String.valueOf(calltatus));
                                // Phone events are ignored while no VoIP call is in progress.
                                if (calltatus == CallStatus.FINISHED || calltatus == CallStatus.NONE || tm == null) {
                                    return;
                                }
                                //getCallState()的三种状态是CALL_STATE_RINGING、CALL_STATE_OFFHOOK、CALL_STATE_IDLE
                                switch (tm.getCallState()) {
                                    case TelephonyManager.CALL_STATE_RINGING:

                                        CommonUtil.showToast("通话被其它应用中断");
                                        // Example: a received call that is not yet answered is
                                        // refused, an answered call of either direction ends with
                                        // INTERRUPT, and a dialed call not yet TALKING ends with
                                        // CANCEL.
                                        if (isInComming) {
                                            if (calltatus == CallStatus.TALKING) {
                                                hangupCall(CallEndReason.INTERRUPT);
                                            } else {
                                                refuseCall();
                                            }
                                        } else {
                                            if (calltatus == CallStatus.TALKING) {
                                                hangupCall(CallEndReason.INTERRUPT);
                                            } else {
                                                hangupCall(CallEndReason.CANCEL);
                                            }

                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }, intentFilter);
            }
        });
    }

    /**
     * Schedules a 30000 ms timer through VoIPTimer on the UI thread. When it fires and the call is
     * not TALKING, the SIP call is hung up with the timeout hangup. A received call then ends with
     * CALL_TIMEOUT and a toast. A dialed call ends with CALL_TIMEOUT if EARLY was seen, else with
     * CANCEL_WHEN_NET_ERROR.
     */
    private void setTimeout() {
        VoIPLogWriter.d("set time out");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoIPTimer.instance().timeout(CALL_TIMEOUT_SEC * 1000, new VoIPTimer.OnTimeOutCallback() {
                    @Override
                    public void onTimeOut() {
                        VoIPLogWriter.d("makeCall time out check");
                        if (calltatus != CallStatus.TALKING) {
                            if (voIPCall != null) {
                                voIPCall.hungupCallTimeout();
                            }
                            VoIPLogWriter.d("makeCall time is out!");

                            if (isInComming) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast("网络异常，无法接听");
                                    }
                                });
                                finishCall(CallEndReason.CALL_TIMEOUT);
                            } else {
                                finishCall(isCallEarly ? CallEndReason.CALL_TIMEOUT :CallEndReason.CANCEL_WHEN_NET_ERROR);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Errors from VoIPTimer.clearTimout are logged and swallowed, so callers can always call this
     * first.
     */
    private void clearTimeout() {
        try {
            VoIPTimer.instance().clearTimout();
        } catch (Exception e) {
            VoIPLogWriter.e("clear time out error", e);
        }
    }

    /**
     * 销毁所有VoIP相关
     */
    public void destroy() {
        // Frees library objects in order: call, account, transport config, then libDestroy and the
        // Endpoint itself. Each reference is set to null afterwards. Statuses and inited are reset
        // at the end, so the next init goes through the full setup again.
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                if (voIPCall != null) {
                    voIPCall.delete();
                    voIPCall = null;
                }

                if (voipAccount != null) {
                    voipAccount.delete();
                    voipAccount = null;
                }

                sipTpConfig.delete();
                Runtime.getRuntime().gc();
                try {
                    ep.libDestroy();
                } catch (Exception e) {
                    VoIPLogWriter.e(e.getMessage(), e);
                }
                try {
                    ep.delete();
                } catch (Exception e) {
                    VoIPLogWriter.e(e.getMessage(), e);
                }
                ep = null;
                logWriter = null;
                calltatus = CallStatus.NONE;
                initStatus = InitStatus.INIT;
                regStatus = RegStatus.NONE;
                inited = false;
            }
        });
    }

    /**
     * 处理回调
     **/

    /**
     * 通知来电 voipcall classs
     *
     * @param call
     */
    public void notifyIncomingCall(final VoIPCall call) {
        // The incoming event is logged before any check, so rejected calls are logged too.
        HashMap<String, String> map = new HashMap<>();
        map.put("sipId", getLastSipUserId());
        CtripCallLogManager.logP2PCall("o_p2p_incoming_call", map);
        // While a call object exists or an outgoing call is CALLING, the new call is rejected as
        // busy and the current call is left untouched.
        if (voIPCall != null || calltatus == CallStatus.CALLING) {
            call.hungupCallWhenBusy();
            VoIPLogWriter.d("already existed call");
            return;
        }

        VoIPLogWriter.d("start actct incoming call");
        // The call is adopted as the current call in COMMING state, then ringCall is called and
        // observers are told on the UI thread.
        voIPCall = call;
        calltatus = CallStatus.COMMING;
        isInComming = true;
        isCallEarly = false;
        try {
            voIPCall.ringCall();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (VoIPActionObserver observer : observers) {
                        observer.notifyIncomingCall(call);
                    }
                }
            });
        } catch (Exception e) {
            VoIPLogWriter.e("Error when answer", e);
        }
        // The timeout and the answer screen follow even if ringCall threw; an unanswered call then
        // ends with CALL_TIMEOUT after 30 s.
        setTimeout();
        showReceiveCallActivity();
    }

    /**
     * Opens the answer screen for the current call. It starts from the foreground activity if
     * there is one; otherwise it launches the home class returned by Bus "home/GET_HOME_CLASSNAME"
     * and then the answer screen. Both use FLAG_ACTIVITY_NEW_TASK, which Android requires when an
     * activity is started from the application context.
     */
    public void showReceiveCallActivity() {
        if (voIPCall == null) {
            VoIPLogWriter.d("current voip call is null");
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
                HashMap<String, String> map = new HashMap<>();
                map.put("sipId", getLastSipUserId());
                CtripCallLogManager.logP2PCall("o_p2p_incoming_page", map);
                Intent ringIntent;
                if (activity != null) {
                    ringIntent = new Intent(activity, ReceiveVoipActivity.class);
                } else {
                    Intent intent = new Intent(CtripBaseApplication.getInstance().getApplicationContext(),
                            (Class) (Bus.callData(null, "home/GET_HOME_CLASSNAME")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    CtripBaseApplication.getInstance().startActivity(intent);
                    ringIntent = new Intent(CtripBaseApplication.getInstance().getApplicationContext(), ReceiveVoipActivity.class);
                    ringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (ringIntent != null) {
                    // With partner info, the name extra is the partner's name, or
                    // OperatorUtil.encryptUID of the user id when the name is empty. Without it,
                    // fixed service text, avatar and need_show_asset=true are used.
                    if (voIPCall.getPartenerInfo() != null) {
                        ringIntent.putExtra("extra_name", StringUtil.isEmpty(voIPCall.getPartenerInfo().name) ? OperatorUtil.encryptUID(voIPCall.getPartenerInfo().userId) : voIPCall.getPartenerInfo().name);
                        ringIntent.putExtra("extra_avatar", voIPCall.getPartenerInfo().avatar);
                    } else {
                        ringIntent.putExtra("extra_avatar", "drawable://" + R.drawable.chat_service);
                        ringIntent.putExtra("extra_name", "携程官方客服邀请您语音通话");
                        ringIntent.putExtra("need_show_asset", true);
                        ringIntent.putExtra("extra_tips", "解决问题，保障出行");
                    }

                    if (activity != null) {
                        VoIPLogWriter.d("current activity is here");
                        activity.startActivity(ringIntent);
                    } else {
                        VoIPLogWriter.d("no activity is here");
                        CtripBaseApplication.getInstance().startActivity(ringIntent);
                    }
                    VoIPLogWriter.d("start ring activity");
                }
            }
        });
    }

    /**
     * 通知接收到自定义数据
     *
     * @param fromUrl
     * @param data
     */
    public void notifyCommingData(String fromUrl, final String data) {
        // Parses the payload as JSON. Type "0" carries partner details, which are stored on the
        // account. A parse failure is logged, and observers still receive the raw data.
        VoIPLogWriter.d("notifyCommingData:" + fromUrl + "," + data);
        try {
            String type = JSON.parseObject(data).getString("type");

            if ("0".equals(type)) {
                VoIPMessageUserInfo partenerInfo = JsonUtils.parse(data, VoIPMessageUserInfo.class);
                voipAccount.setCurrentPartenerInfo(partenerInfo);
            }

        } catch (Exception e) {
            VoIPLogWriter.e("error when parse comming data:" + e.getMessage(), e);
        }

        // Data is forwarded when there is no current call, or when fromUrl equals the current
        // call's full number; data from any other sender is dropped.
        if (voIPCall == null || StringUtil.equals(voIPCall.getNumberFull(), fromUrl)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != observers) {
                        for (VoIPActionObserver observer : observers) {
                            observer.notifyComingData(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Static, so getRegStatus and getInitStatus report the last value even after destroy until it
     * is reset there.
     */
    private static RegStatus regStatus = RegStatus.NONE;
    private static InitStatus initStatus = InitStatus.INIT;
    /**
     * The status is stored at once; observers are notified later on the UI thread.
     */
    public void notifyInitState(final boolean status) {
        initStatus = status ? InitStatus.INIT_SUCCESS : InitStatus.INIT_FAILED;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != observers) {
                    // A snapshot is iterated because the adapters of register and unregister
                    // remove themselves inside notifyInitState, and removing from the Vector
                    // during a for-each over it would throw ConcurrentModificationException.
                    List<VoIPActionObserver> referlist = new ArrayList<>();
                    for (VoIPActionObserver observer : observers) {
                        referlist.add(observer);
                    }
                    for (VoIPActionObserver observer : referlist) {
                        observer.notifyInitState(status);
                    }
                    // Failed init ends the call with INIT_FAILED unless it is already TALKING.
                    if (!status) {
                        if (calltatus == CallStatus.TALKING) {
                            VoIPLogWriter.d("init when talking , so do not ent call");
                            return;
                        }
                        finishCall(CallEndReason.INIT_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Stores the status and tells observers; REG_FAILED also ends the call with REG_FAILED unless
     * it is TALKING.
     */
    public void notifyRegState(final RegStatus regStatus, final String reason) {
        VoIPLogWriter.d("notifyRegState in manager:" + regStatus + "," + reason);
        VoIPSipManager.regStatus = regStatus;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VoIPActionObserver observer : observers) {
                    observer.notifyRegState(regStatus, reason);
                }
                if (regStatus == VoIPSipManager.RegStatus.REG_FAILED) {
                    if (calltatus == CallStatus.TALKING) {
                        VoIPLogWriter.d("register when talking , so do not ent call");
                        return;
                    }
                    finishCall(CallEndReason.REG_FAILED);
                }
            }
        });

    }

    /**
     * Id of the newest makeCallWithReg attempt, compared by its adapters to tell stale callbacks
     * from current ones.
     */
    private String callSequenceIdInner = "";
    /**
     * Sequence id from the UI, stored by showCallActivity and put into the intents that reopen the
     * call screen.
     */
    private String callSequenceId = "";

    /**
     * Our own SIP id from the last modifyVoIPAccount, used in event logs and to refuse self-calls.
     */
    private static String lastSipUserId = "";
    private static String lastSipUserFull = "";
    /**
     * Reason of the last finished call; it starts as NORMAL and finishCall overwrites it.
     */
    private static CallEndReason callEndReason = CallEndReason.NORMAL;

    /**
     * Current call state shared by every handler; many paths check it against FINISHED before they
     * act.
     */
    private static CallStatus calltatus = CallStatus.NONE;

    /**
     * Filters an event before it is handled. With no current call the status drops to NONE. An
     * event whose id or remote URI differs from the current call's is ignored, and a FINISHED call
     * ignores all events.
     */
    public void notifyCallState(final VoIPCall call) {
        VoIPLogWriter.d("notifyCallState:" + (call != null ? call.getId() : "") + " voipCall : " + voIPCall + "," + call);
        if (voIPCall == null) {
            calltatus = CallStatus.NONE;
        } else if (voIPCall.getId() != call.getId()) {
            VoIPLogWriter.d("call id not equals VoIPCALL for id");
            return;
        }

        if (call != null && voIPCall != null) {
            if (!StringUtil.equals(voIPCall.getRemoteFull(), call.getRemoteFull())) {
                VoIPLogWriter.d("call id not equals VoIPCALL for remote full");
                return;
            }
        }

        if (calltatus == CallStatus.FINISHED) {
            VoIPLogWriter.d("current call status is FINISHED");
            return;
        }

        // Read now, so a later state of the call cannot replace this one before the UI task runs.
        final pjsip_inv_state invStatus = call != null ? call.getInviteCode() : null;
        final pjsip_status_code statusCode = call != null ? call.getCallStatus() : null;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 503 ends the call as CANCEL_WHEN_NET_ERROR, and 408 is ignored here without
                    // notifying observers.
                    if (statusCode == pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE) {
                        finishCall(CallEndReason.CANCEL_WHEN_NET_ERROR);
                    } else if (statusCode == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT) {
                        return;
                    } else if (statusCode == pjsip_status_code.PJSIP_SC_BUSY_HERE) {
                        // 486 ends only a dialed call that still exists; for a received call it is
                        // left to other states.
                        if (!isInComming && voIPCall != null) {
                            finishCall(CallEndReason.BUSY);
                        }
                    } else if (statusCode == pjsip_status_code.PJSIP_SC_NOT_FOUND ||
                            statusCode == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR ||
                            statusCode == pjsip_status_code.PJSIP_SC_TOO_MANY_HOPS ||
                            statusCode == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT ||
                            statusCode == pjsip_status_code.PJSIP_SC_FORBIDDEN) {
                        // Example: dialed at t=0 and 404 at t=4 s gives 4000 < 15000, so a retry
                        // runs 3 s later. A 404 at t=16 s is past the window and ends with
                        // NOT_FOUND. A 403 retry drops the call and registers again; other codes
                        // call reCall on the same call.
                        if (System.currentTimeMillis() - currentReinviteTime < REINVITE_SEC * 1000) {
                            VoIPThreadUtils.runOnSipThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The call may have finished during the 3 s wait, and then no
                                    // retry is made.
                                    if (calltatus == CallStatus.FINISHED) {
                                        return;
                                    }
                                    if (statusCode == pjsip_status_code.PJSIP_SC_FORBIDDEN) {
                                        clearCallIfNeed(false);
                                        makeCallWithReg();
                                    } else {
                                        voIPCall.reCall();
                                    }
                                }
                            }, 3 * 1000);
                        } else {
                            currentReinviteTime = 0;
                            finishCall(CallEndReason.NOT_FOUND);
                        }
                    } else if (statusCode == pjsip_status_code.PJSIP_SC_DECLINE) {
                        finishCall(CallEndReason.DECLINE);
                    } else {
                        // Without an explicit status code, the SIP invite state decides the
                        // status; EARLY also marks that the peer was reached.
                        if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {
                            calltatus = CallStatus.CALLING;
                            isCallEarly = true;
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_CALLING.swigValue()) {
                            calltatus = CallStatus.CALLING;
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {// recv 200
                            // On CONFIRMED the ring stops and the status becomes TALKING. Any
                            // digits queued before the answer are dialed once and cleared, and the
                            // duration count starts with 1000 ms ticks that call onTime.
                            VoIPRing.instance().stopRing();
                            calltatus = CallStatus.TALKING;

                            if (!StringUtils.isEmpty(dtmf) && call != null) {
                                sendDTMF(dtmf);
                                dtmf = "";
                            }
                            VoIPTimer.instance().startCount(VoIPSipManager.this, 1000);
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue()) {
                            VoIPLogWriter.d("disconnect:" + isInComming + ", " + String.valueOf(calltatus));
                            // A disconnect with 487 means the peer cancelled, with 200 it means
                            // the peer hung up, and any other code counts as CALL_FAILED.
                            if (statusCode == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED) {//487
                                CommonUtil.showToast("对方已取消");
                                finishCall(CallEndReason.THERE_CANCEL);
                            } else if (statusCode == pjsip_status_code.PJSIP_SC_OK) {//200
                                if (instance().isInComming()) {
                                    CommonUtil.showToast("对方已挂断，通话结束");
                                } else {
                                    CommonUtil.showToast("通话结束");
                                }
                                finishCall(CallEndReason.THERE_HANGUP);
                            } else {
                                finishCall(CallEndReason.CALL_FAILED);
                            }
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.swigValue()) {
                            calltatus = CallStatus.CONNECTING;
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING.swigValue()) {
                            calltatus = CallStatus.COMMING;
                        } else if (invStatus.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_NULL.swigValue()) {
                            calltatus = CallStatus.NONE;
                        } else {
                            finishCall(CallEndReason.CALL_FAILED);
                        }
                    }
                    VoIPLogWriter.d("current call status:" + invStatus + "," + statusCode);
                } catch (Exception e) {
                    VoIPLogWriter.e("error when notifyCallState", e);
                    finishCall(CallEndReason.CALL_FAILED);
                }

                // Skipped once FINISHED, because finishCall already told every observer with a
                // null call and then cleared the list.
                if (calltatus != CallStatus.FINISHED) {
                    for (VoIPActionObserver observer : observers) {
                        observer.notifyCallState(call, calltatus, callEndReason);
                    }
                }
            }
        });
    }

    /**
     * Only a timeout ends the call, with TALKING_FAILED and a network toast; otherwise the packet
     * size is just logged.
     */
    public void notifyRtpState(boolean timeOut, long currentPkgSize) {
        if (calltatus == CallStatus.FINISHED) {
            VoIPLogWriter.d("notifyRtpState already finish");
            return;
        }
        VoIPLogWriter.d("notifyRtpState: timeout--" + timeOut + ", currentPkgSize" + currentPkgSize);
        if (timeOut) {
            finishCall(CallEndReason.TALKING_FAILED);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showToast("网络异常，通话中断");
                }
            });
        }
    }

    /**
     * Any RTP error ends a call that is not yet finished, with TALKING_FAILED and the same toast.
     */
    public void notifyRtpError() {
        if (calltatus == CallStatus.FINISHED) {
            VoIPLogWriter.d("notifyRtpError already finish");
            return;
        }
        finishCall(CallEndReason.TALKING_FAILED);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast("网络异常，通话中断");
            }
        });
    }

    /**
     * Poor RTP only shows a quality toast; the call keeps going.
     */
    public void notifyRtpBad(long currentPkgSize) {
        if (calltatus == CallStatus.FINISHED) {
            VoIPLogWriter.d("notifyRtpBad already finish");
            return;
        }
        VoIPLogWriter.d("notifyRtpBad: currentPkgSize:" + currentPkgSize);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast("网络异常，通话质量受影响");
            }
        });
    }

    /**
     * The synchronous part sets FINISHED and the reason at once, so timeout, phone-state and SIP
     * handlers that check the status stop acting on this call. The UI part stops ring and timer
     * and removes the dial view. It drops the VoIPCall without a second notice and tells each
     * observer, then clears the list. A second finishCall finds the list empty and only logs
     * "observers is BLANK".
     */
    public void finishCall(final CallEndReason callEndReason) {
        VoIPLogWriter.d("finishCall:" + callEndReason);
        clearTimeout();

        calltatus = CallStatus.FINISHED;
        VoIPSipManager.callEndReason = callEndReason;

        dtmf = "";
        mute = false;
        speakerOn = false;
        isInComming = false;
        isCallEarly = false;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoIPRing.instance().stopRing();
                VoIPTimer.instance().endCount();
                removeDialViewIfNeed();
                clearCallIfNeed(false);
                if (null != observers && !observers.isEmpty()) {
                    VoIPLogWriter.d("notifyCallState notifyFinish:" + observers.size());
                    // A snapshot guards the loop against observers that remove themselves inside
                    // notifyCallState.
                    List<VoIPActionObserver> referlist = new ArrayList<>();
                    for (VoIPActionObserver observer : observers) {
                        referlist.add(observer);
                    }
                    for (VoIPActionObserver observer : referlist) {
                        VoIPLogWriter.d("notify observer " + observer);
                        if (observer != null) {
                            observer.notifyCallState(null, calltatus, callEndReason);
                        }
                    }
                    // Every observer is dropped here, so the next call must add its observers
                    // again.
                    observers.clear();
                } else {
                    VoIPLogWriter.d("observers is BLANK");
                }
            }
        });
    }

    /**
     * Media changes are forwarded to observers on the UI thread with no status check.
     */
    public void notifyCallMediaState(final VoIPCall call) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VoIPActionObserver observer : observers) {
                    observer.notifyCallMediaState(call);
                }
            }
        });
    }

    /**
     * Null observers are ignored, and removing one that is not in the list does nothing.
     */
    public void removeObserver(VoIPActionObserver observer) {
        if (observers != null && observer != null) {
            VoIPLogWriter.d("removeObserver:" + observer);
            observers.remove(observer);
        }
    }

    /**
     * Null is ignored. The same observer added twice is stored twice, so it is notified twice per
     * event.
     */
    public void addObserver(VoIPActionObserver observer) {
        if (observers == null || observer == null) {
            VoIPLogWriter.d("addObserver failed" + observer + "，" + observers);
            return;
        }

        VoIPLogWriter.d("addObserver:" + observer);
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void refuseCall() {
        VoIPLogWriter.d("refuseCall");
        CommonUtil.showToast("已拒绝");
        HashMap<String, String> map = new HashMap<>();
        map.put("sipId", getLastSipUserId());
        CtripCallLogManager.logP2PCall("o_p2p_incoming_call_refuse", map);
        // FINISHED is set first, so the timeout and phone-state handlers leave this call alone.
        // finishCall then ends the call with REFUSE and notifies observers with a null call.
        calltatus = CallStatus.FINISHED;
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                if (VoIPSipManager.instance().getCurrentCall() != null) {
                    try {
                        // A failure to refuse is only logged; the call still ends with REFUSE.
                        voIPCall.refuseCall();
                    } catch (Exception e) {
                        VoIPLogWriter.e(e.getMessage(), e);
                    }
                }
                finishCall(CallEndReason.REFUSE);
            }
        });
    }

    /**
     * VoIPRing.closeSpeaker is called before the call is accepted. The ring is stopped only if
     * acceptCall succeeds, and the switch to TALKING comes later through notifyCallState when the
     * call is CONFIRMED.
     */
    public void answerCall() {
        VoIPLogWriter.d("answerCall");
        HashMap<String, String> map = new HashMap<>();
        map.put("sipId", getLastSipUserId());
        CtripCallLogManager.logP2PCall("o_p2p_incoming_call_accept", map);
        VoIPRing.instance().closeSpeaker();

        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                try {
                    voIPCall.acceptCall();
                    VoIPRing.instance().stopRing();
                } catch (Exception e) {
                    VoIPLogWriter.e(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * While CALLING or CONNECTING the call ends silently as CANCEL; any other state, including
     * COMMING, ends as NORMAL with a "通话结束" toast.
     */
    public void hangupCall() {
        if (calltatus == CallStatus.CONNECTING || calltatus == CallStatus.CALLING) {
            hangupCall(CallEndReason.CANCEL);
            VoIPLogWriter.d("hangupCall : cancel");
        } else {
            hangupCall(CallEndReason.NORMAL);
            CommonUtil.showToast("通话结束");
            VoIPLogWriter.d("hangupCall : normal");
        }
    }

    /**
     * Ends the current call with INTERRUPT.
     */
    public void interruptCall() {
        VoIPLogWriter.d("interruptCall");
        hangupCall(CallEndReason.INTERRUPT);
    }

    /**
     * FINISHED is set before posting, so handlers that run in the meantime leave the call alone.
     * The posted work stops the ring and calls finishCall. It sends a SIP hangup only while a
     * current call exists whose invite state is not already DISCONNECTED; errors from either step
     * are logged.
     */
    private void hangupCall(final CallEndReason reason) {
        calltatus = CallStatus.FINISHED;
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                VoIPRing.instance().stopRing();
                finishCall(reason);
                if (instance().getCurrentCall() != null) {
                    try {
                        if (instance().getCurrentCall().getInviteCode() != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                            try {
                                voIPCall.hungupCall();
                            } catch (Exception e) {
                                VoIPLogWriter.e(e.getMessage(), e);
                            }
                        }
                    } catch (Exception e) {
                        VoIPLogWriter.e(e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * The digits are added to dtmf, so getDtmf returns everything typed, and with a current call
     * they are also dialed at once. Example: dtmf "12" and sendDTMF("3") give "123" and dial "3".
     */
    public void sendDTMF(final String dtmfStr) {
        dtmf += dtmfStr;
        if (instance().getCurrentCall() != null) {
            VoIPThreadUtils.runOnSipThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        voIPCall.dialDtmf(dtmfStr);
                    } catch (Exception e) {
                        VoIPLogWriter.e(e.getMessage(), e);
                    }
                }
            });
        }
    }

    public String getDtmf() {
        return dtmf;
    }

    /**
     * This public variant sends notifyCallState(null) after dropping the call, which sets
     * calltatus to NONE because no call is current any more.
     */
    public void clearCallIfNeed() {
        clearCallIfNeed(true);
    }

    /**
     * finishCall and the 403 retry use this with needNotify false, so observers do not hear about
     * the dropped call a second time.
     */
    private void clearCallIfNeed(final boolean needNotify) {
        VoIPLogWriter.d("clearCallIfNeed");
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                VoIPLogWriter.d("just clear call");
                if (voIPCall != null) {
                    voIPCall.delete();
                }
                voIPCall = null;
                if (needNotify) {
                    notifyCallState(null);
                }
            }
        });
    }

    /**
     * VoIPTimer calls this on each tick of the count started at CONFIRMED; the duration is
     * forwarded to observers on the UI thread.
     */
    @Override
    public void onTime(final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VoIPActionObserver observer : observers) {
                    observer.notifyCallTimeAction(duration);
                }
            }
        });
    }

    /**
     * Stores the sequence id so the floating dial view can reopen the same call screen later, then
     * opens CtripVoipActivity from the given activity with the display extras.
     */
    public void showCallActivity(final Activity activity, final String avatar, final String name,
                                 final String tips, final boolean showAsset, String callSequenceId) {
        this.callSequenceId = callSequenceId;

        Intent ringIntent = new Intent(activity, CtripVoipActivity.class);
        ringIntent.putExtra("extra_avatar", avatar);
        ringIntent.putExtra("extra_asset", showAsset);
        ringIntent.putExtra("extra_name", name);
        ringIntent.putExtra("extra_tips", tips);
        ringIntent.putExtra("call_sequence_id", callSequenceId);
        activity.startActivity(ringIntent);
    }

    /**
     * Adds the shared floating dial view to the WindowManager. A click removes it and reopens
     * CtripVoipActivity with the same name, avatar, asset flag and stored sequence id. The
     * activity is opened from the current activity, or in a new task when there is none. If adding
     * fails, for example when the view is already shown, the error is only logged.
     */
    public void showDialView(final String name, final String avatar, final boolean showAsset) {
        VoIPLogWriter.d("show dial view");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CtripDailView floatView = CtripDailView.getFloatView();
                floatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoIPLogWriter.d("CtripDailView clicked");
                        WindowManager wm = (WindowManager) CtripBaseApplication.getInstance()
                                .getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(v);
                        if (CtripBaseApplication.getInstance().getCurrentActivity() == null) {
                            VoIPLogWriter.d("show with new tash");
                            Intent intent = new Intent(CtripBaseApplication.getInstance(), CtripVoipActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_avatar", avatar);
                            intent.putExtra("extra_name", name);
                            intent.putExtra("extra_asset", showAsset);
                            intent.putExtra("call_sequence_id", callSequenceId);
                            CtripBaseApplication.getInstance().startActivity(intent);
                        } else {
                            VoIPLogWriter.d("show with current activity");
                            Intent intent = new Intent(CtripBaseApplication.getInstance().getCurrentActivity(), CtripVoipActivity.class);
                            intent.putExtra("extra_avatar", avatar);
                            intent.putExtra("extra_name", name);
                            intent.putExtra("extra_asset", showAsset);
                            intent.putExtra("call_sequence_id", callSequenceId);
                            CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
                        }
                    }
                });
                try {
                    WindowManager wm = (WindowManager) CtripBaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    wm.addView(CtripDailView.getFloatView(), CtripDailView.getFloatView().getWindowManagerParams());
                } catch (Exception e) {
                    VoIPLogWriter.d("error when add dialview:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Removing a view that is not attached throws; the exception is caught and logged, so this can
     * be called whether or not the view is shown.
     */
    public void removeDialViewIfNeed() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    VoIPLogWriter.d("remove dialview if need");
                    WindowManager wm = (WindowManager) CtripBaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(CtripDailView.getFloatView());
                } catch (Exception e) {
                    VoIPLogWriter.d("error when remove dialview:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Removes the last typed digit from the local string, for example "123" to "12"; an empty
     * string stays empty, and digits already dialed are not affected.
     */
    public void deleteDTMFStr() {
        if (dtmf.length() > 0) {
            dtmf = dtmf.substring(0, dtmf.length() - 1);
        }
    }

    /**
     * The flag flips at once and is applied to the current call when the posted work runs. With no
     * call only the flag changes, and finishCall resets it to false.
     */
    public void muteChange() {
        mute = !mute;
        VoIPThreadUtils.runOnSipThread(new Runnable() {
            @Override
            public void run() {
                if (voIPCall != null) {
                    voIPCall.setMute(mute);
                }
            }
        });
    }

    /**
     * VoIPRing is switched according to the old value, then the flag flips; the headset receiver
     * reads this flag when a headset is unplugged.
     */
    public void speakerChange() {
        VoIPLogWriter.d("speakerChange: current:" + speakerOn);
        if (speakerOn) {
            VoIPRing.instance().closeSpeaker();
        } else {
            VoIPRing.instance().openSpeaker();
        }
        speakerOn = !speakerOn;
    }

    public boolean isCallMute() {
        return mute;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Sets CALLING directly; while it holds, notifyIncomingCall rejects new calls as busy.
     */
    public void setCallStatusCalling() {
        calltatus = CallStatus.CALLING;
    }

    public int getCallDuration() {
        return VoIPTimer.instance().getDuration();
    }

    public static String getLastSipUserId() {
        return lastSipUserId;
    }

    public static CallEndReason getCallEndReason() {
        return callEndReason;
    }

    public static InitStatus getInitStatus() {
        return initStatus;
    }

    public static RegStatus getRegStatus() {
        return regStatus;
    }

    public static CallStatus getCalltatus() {
        return calltatus;
    }

    public Endpoint getEp() {
        return ep;
    }

    /**
     * True for CALLING, CONNECTING and TALKING; a ringing incoming call (COMMING) does not count.
     */
    public boolean isVoipCalling() {
        return calltatus == CallStatus.CALLING || calltatus == CallStatus.TALKING || calltatus == CallStatus.CONNECTING;
    }

    public String getToNumber() {
        return toNumber;
    }

    public boolean isInComming() {
        return isInComming;
    }

    public String getCallSequenceId() {
        return callSequenceId;
    }

    private AudioMedia audioMedia;

    public AudioMedia getAudioMedia() {
        return audioMedia;
    }

    private AudioMediaPlayer audioMediaPlayer;

    public AudioMediaPlayer getAudioMediaPlayer() {
        return audioMediaPlayer;
    }
}
