/*
 * Keeps one shared, lazily created object that supplies the networking and sharing layers with
 * server addresses, ports, environment, device and client identity, cookies and feature switches.
 * The constructor registers it as the source for both configs, seeds every business category with
 * one built-in address list and requests a client ID. updateServerIPList later merges remote
 * per-category lists into that state, and updateServerIPForOversea may append one resolved
 * address. All reads and writes of the two address collections lock on the instance, and readers
 * always get copies.
 */
package ctrip.base.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.net.diagnose.NetDiagnoseManager;
import ctrip.android.view.utils.SingleIdentifyDialog;
import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.business.CtripBusiness;
import ctrip.business.CtripBusinessBean;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.clientinfo.CTClientIDManager;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CookieManager;
import ctrip.business.comm.SocketFactory;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.sender.system.LoadSender;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripSDKManager implements CommConfig.ICommConfigSource, CTShareConfig.IShareConfigSource {
    private final static String DEFAULT_SERVER_IP = "203.0.113.2";
    /**
     * Host resolved in updateServerIPForOversea; its address is appended to every category when
     * the device's cached location lies outside the mainland.
     */
    private final static String AKAMAI_OVERSEA_DNS = "oversea-gateway.example";
    //业务代码
    public final static String kBusinessTypeKeyHotel = "hotel";             //酒店
    public final static String kBusinessTypeKeyFlight = "flight";           //机票
    public final static String kBusinessTypeKeyTrain = "train";             //火车票
    public final static String kBusinessTypeKeyDestination = "destination"; //玩乐
    public final static String kBusinessTypeKeySchedule = "schedule";       //行程单
    public final static String kBusinessTypeKeyNewPayment = "payment_new";    //新的支付流程
    public final static String kBusinessTypeKeyCommon = "common";           //其它

    /************************************ Cookie相关定义 *******************************************/
    public final static String kBusinessCookieKey = "comm_businessCookieKey";                    //业务Cookie存储文件名
    public final static String kBusinessCookieJsonKey = "comm_businessCookieJsonKey";            //业务Cookie key名字
    /**
     * The persisted switch value is what isTcpHeadV6Enable falls back to when the remote config
     * yields an empty result.
     */
    public final static String kBusinessCookieSwitchKey = "comm_businessCookieSwitchKey";        //TCP头V6开关

    private Context context;
    private CommConfig commConfig;
    private CTShareConfig shareConfig;
    /**
     * Only grows: entries are appended without duplicates and never removed; guarded by the
     * instance lock.
     */
    private ArrayList<String> totalServerIPList = null;     //API请求服务器IP列表（存放所有的API请求服务器IP）
    /**
     * Values are ArrayList<String> stored as Object and cast on every read; the key set is fixed
     * by initServerIPList and only values are replaced later.
     */
    private HashMap<String, Object> serverIPListForBusiness = null;     //API请求服务器IP列表词典（key：业务代码，object：API请求服务器IP列表）
    /**
     * volatile so a thread passing the unlocked null check in getInstance sees a fully constructed
     * object.
     */
    private static volatile CtripSDKManager instance = null;

    private CtripSDKManager(Context context) {
        this.context = context;
        commConfig = CommConfig.getInstance();
        commConfig.setCommConfigSource(this);
        shareConfig = CTShareConfig.getInstance();
        shareConfig.setShareConfigSource(this);
        initServerIPList();
        CTClientIDManager.sendCreateClientID(context, "5001", null);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the Context of
     * the first call is kept while later arguments are ignored.
     */
    public static CtripSDKManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CtripSDKManager.class) {
                if (instance == null) {
                    instance = new CtripSDKManager(context);
                }
            }
        }
        return instance;
    }

    private void initServerIPList() {
        // Every category is mapped to this same list object, so an address added through
        // addServerIP is appended once and seen by all categories until updateServerIPList gives a
        // category its own list.
        ArrayList<String> mainIPCandidates = new ArrayList<String>(Arrays.asList("203.0.113.1",
                "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6"));
        totalServerIPList = new ArrayList<String>();
        totalServerIPList.addAll(mainIPCandidates);
        serverIPListForBusiness = new HashMap<String, Object>();
        serverIPListForBusiness.put(kBusinessTypeKeyCommon, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeyFlight, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeyHotel, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeyTrain, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeyDestination, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeySchedule, mainIPCandidates);
        serverIPListForBusiness.put(kBusinessTypeKeyNewPayment, mainIPCandidates);
    }

    /**
     * A category's list is replaced only when the remote config returns a non-empty list; a null
     * or empty result keeps the current one, and addresses from every replaced list are unioned
     * into the total list.
     */
    public void updateServerIPList() {
        synchronized (this) {
            if (serverIPListForBusiness != null) {
                // put on a key that already exists does not change the map's structure, so
                // replacing values during this keySet iteration does not throw
                // ConcurrentModificationException.
                for (String category : serverIPListForBusiness.keySet()) {
                    ArrayList<String> serverIPList = CtripMobileConfigV2Manager.getServerIPListForCategory(category);
                    if (serverIPList != null && serverIPList.size() > 0) {
                        serverIPListForBusiness.put(category, serverIPList);
                        for (String ip : serverIPList) {
                            if (!totalServerIPList.contains(ip)) totalServerIPList.add(ip);
                        }
                    }
                }
            }
            // Socket weights are recomputed after the lists change, while the lock is still held,
            // so the refresh runs before any later list change.
            SocketFactory.getInstance().refreshIPWeightByPing();
        }
        // Called after the lock is released; the lookup it may start runs on another thread and
        // takes the same lock inside addServerIP.
        updateServerIPForOversea();
    }

    /**
     * The remote value wins; only when it is empty is the persisted value read, defaulting to "0".
     * Only "1" enables the switch, and any exception yields false.
     */
    @Override
    public boolean isTcpHeadV6Enable() {
        boolean enable = false;
        try {
            String isEable = CtripMobileConfigV2Manager.isTcpHeadV6Result();
            if (TextUtils.isEmpty(isEable)) {
                SharedPreferences preferences = context.getSharedPreferences(kBusinessCookieKey, Context.MODE_PRIVATE);
                isEable = preferences.getString(kBusinessCookieSwitchKey, "0");
            }
            enable = "1".equals(isEable);
        } catch (Exception e) {
        }
        return enable;
    }

    /**
     * Applies the current remote value to CookieManager and persists it, so isTcpHeadV6Enable can
     * still answer from storage when the remote value is later empty.
     */
    public void updateTcpHeadV6Switch() {
        String isEable = CtripMobileConfigV2Manager.isTcpHeadV6Result();
        CookieManager.getInstance().setTcpHeadEnable("1".equals(isEable));
        SharedPreferences preferences = context.getSharedPreferences(kBusinessCookieKey, Context.MODE_PRIVATE);
        preferences.edit().putString(kBusinessCookieSwitchKey, isEable).commit();
    }

    /**
     * All three checks must pass: speed-up enabled, a valid cached coordinate, and that coordinate
     * outside the mainland. DNS resolution blocks, so it runs on a new thread, and an empty result
     * means the lookup failed and nothing is added.
     */
    public void updateServerIPForOversea() {
        if (CtripMobileConfigV2Manager.isOverseaSpeedUpEnabled() &&
                CTLocationUtil.isValidLocation(CTLocationUtil.getCachedCoordinate()) &&
                !CTLocationUtil.isMainlandLocation(CTLocationUtil.getCachedCoordinate())) {
            new Thread(new Runnable() {
                public void run() {
                    String resolvedIP = getIPbyHostName(AKAMAI_OVERSEA_DNS);
                    if (resolvedIP != null && resolvedIP.length() > 0) {
                        addServerIP(resolvedIP);
                    }
                }

            }).start();
        }
    }

    /**
     * With all categories sharing one list, the first category appends the address and the rest
     * find it present, so it appears once.
     */
    private void addServerIP(String ip) {
        if (ip == null || ip.length() == 0) return;
        synchronized (this) {
            if (!totalServerIPList.contains(ip)) totalServerIPList.add(ip);
            for (String category : serverIPListForBusiness.keySet()) {
                ArrayList<String> serverIPList = (ArrayList<String>) serverIPListForBusiness.get(category);
                if (serverIPList != null && !serverIPList.contains(ip)) {
                    serverIPList.add(ip);
                    serverIPListForBusiness.put(category, serverIPList);
                }
            }
            SocketFactory.getInstance().refreshIPWeightByPing();
        }
    }


    /**
     * Returns the textual form of the first resolved address, or "" when resolution throws, for
     * example for an unknown host.
     */
    private static String getIPbyHostName(String dns) {
        String serverip = "";
        try {
            InetAddress addr = InetAddress.getByName(dns);
            serverip = addr.getHostAddress();
        } catch (Exception e) {
        }
        return serverip;
    }


    /**
     * Product is checked before test, so if both report true the result is product; if neither
     * does, the special environment is chosen.
     */
    @Override
    public CommConfig.EnvTypeEnum getCurrentEnvType() {
        return CtripConfig.isProductEnv() ? CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT :
                CtripConfig.isTestEnv() ? CommConfig.EnvTypeEnum.ENV_TYPE_TEST : CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL;
    }

    /**
     * From API 23 onward the MAC address is followed by Build.SERIAL; on older versions it is
     * followed by the IMEI.
     */
    @Override
    public String getDeviceID() {
        return DeviceInfoUtil.getSDKVersionInt() >= Build.VERSION_CODES.M ? DeviceInfoUtil.getMacAddress() + Build.SERIAL :
                DeviceInfoUtil.getMacAddress() + DeviceInfoUtil.getTelePhoneIMEI();
    }

    @Override
    public String getValidExtSourceStr() {
        return ApplicationCache.getInstance().getValidExtSourceStr();
    }

    @Override
    public String getLoginTikcet() {
        return CtripLoginManager.getLoginSessionForKey("auth_ticket");
    }

    @Override
    public String getSourceID() {
        return BusinessCommonParameter.SOURCEID;
    }

    public String getDefaultClientID() {
        return "00000000000000000000";
    }

    @Override
    public String getClientID() {
        return BusinessController.getAttribute(CacheKeyEnum.client_id);
    }

    @Override
    public boolean isCurrentNewClientID() {
        return BusinessController.isNewVersionClientID(BusinessController.getAttribute(CacheKeyEnum.client_id));
    }

    /**
     * The new ID is stored first, then log environment, A/B test refresh, crash reporting, push
     * start and device info upload run in this order.
     */
    @Override
    public void saveClientID(String newClientID) {
        //更新本地的ClientID（调用逻辑层接口更新ClientID）
        BusinessController.saveClientID(newClientID);
        //更新日志的环境信息
        CtripActionLogUtil.initAppEnvironment(context);
        //刷新AB Testing
        CtripABTestingManager.getInstance().sendGetABTestModels();
        //Bugly UserId
        CrashToolInit.setBuglyUserId(newClientID);
        //启动推送服务
        PushServiceInit.startPushService(newClientID);
        //发送设备信息
        LoadSender.getInstance();
        LoadSender.sendDeviceExtInfoByHttpPipe();
    }

    @Override
    public String getClientIDCreateByClient() {
        return BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
    }

    @Override
    public String getUserID() {
        return BusinessController.getAttribute(CacheKeyEnum.user_id);
    }

    @Override
    public String getVersion() {
        return BusinessCommonParameter.VERSION;
    }

    @Override
    public String getSystemCode() {
        return BusinessCommonParameter.SYSTEMCODE;
    }

    @Override
    public String getLanguage() {
        return "01";
    }

    @Override
    public String getDefaultServerIP() {
        return DEFAULT_SERVER_IP;
    }

    /**
     * The copy is a shallow clone taken under the lock, so callers may iterate or modify it
     * without affecting or racing the shared list.
     */
    @Override
    public ArrayList<String> getAllServerIPList() {
        synchronized (this) {
            return (ArrayList<String>) totalServerIPList.clone();
        }
    }

    @Override
    public ArrayList<String> getServerIPList(String businessCode) {
        // A code whose type matches no case falls back to the common list. The list returned is
        // a copy taken under the lock, so callers can iterate while other threads append.
        synchronized (this) {
            ArrayList<String> serverIPList = null;
            String businessTypeKey = kBusinessTypeKeyCommon;
            CtripBusiness.BusinessTypeEnum businessTypeEnum = CtripBusiness.getBusinessTypeOfBusinessCode(businessCode);
            switch (businessTypeEnum) {
                case BusinessType_Hotel:
                    businessTypeKey = kBusinessTypeKeyHotel; //酒店
                    break;
                case BusinessType_Flight:
                    businessTypeKey = kBusinessTypeKeyFlight; //机票
                    break;
                case BusinessType_Train:
                    businessTypeKey = kBusinessTypeKeyTrain; //火车票
                    break;
                case BusinessType_Destination:
                    businessTypeKey = kBusinessTypeKeyDestination;  //玩乐
                    break;
                case BusinessType_Schedule:
                    businessTypeKey = kBusinessTypeKeySchedule;     //我的旅行
                    break;
                case BusinessType_Payment:
                    businessTypeKey = kBusinessTypeKeyNewPayment;   //支付
                    break;
                case BusinessType_Common:
                    businessTypeKey = kBusinessTypeKeyCommon;   //其他
                    break;
            }
            if (businessTypeKey.length() == 0) {
                serverIPList = (ArrayList<String>) totalServerIPList.clone();
            } else {
                // The key is always one of the seven populated in initServerIPList, and later code
                // only replaces values, so get never returns null here.
                serverIPList = (ArrayList<String>) ((ArrayList<String>) serverIPListForBusiness.get(businessTypeKey)).clone();
            }
            return serverIPList;
        }
    }

    /**
     * Drives the choice between the payment and the general test address and port in getTestIP and
     * getTestPort.
     */
    @Override
    public boolean isPaymentService(String businessCode) {
        CtripBusiness.BusinessTypeEnum businessTypeEnum = CtripBusiness.getBusinessTypeOfBusinessCode(businessCode);
        return businessTypeEnum == CtripBusiness.BusinessTypeEnum.BusinessType_Payment;
    }

    @Override
    public int getLongPort() {
        return CtripConfig.PORT;
    }

    @Override
    public int getHotShortPort() {
        return CtripConfig.shortHotPort;
    }

    @Override
    public ArrayList<Integer> getShortPorts() {
        return CtripConfig.shortPorts;
    }

    @Override
    public String getTestIP(String businessCode) {
        return isPaymentService(businessCode) ? CtripConfig.PAYMENT_IP_TEST : CtripConfig.SERVER_IP_TEST;
    }

    @Override
    public int getTestPort(String businessCode) {
        return isPaymentService(businessCode) ? CtripConfig.PAYMENT_PORT_TEST : CtripConfig.PORT_TEST;
    }

    @Override
    public String getSpecialIP(String businessCode) {
        if (isPaymentService(businessCode)) {
        }
        return "203.0.113.7";
    }

    @Override
    public int getSpecialPort(String businessCode) {
        if (isPaymentService(businessCode)) {
        }
        return 443;
    }

    @Override
    public void antiBot() {
        SingleIdentifyDialog.sendOpenIdentifyBroadcast();
    }

    @Override
    public void startNetDiagnose(String url) {
        NetDiagnoseManager.getInstance().startNetDiagnose(url);
    }

    /**
     * The raw response bytes go to the bus route registered under the hotel name; the result is
     * cast, so a null bus answer comes back as null.
     */
    @Override
    public CtripBusinessBean excuteSpecialPBSerialize(byte[] responseContent) {
        return (CtripBusinessBean) Bus.callData(null, "hotel/serizlizer", responseContent);
    }

    /**
     * Returns "" when no cookie string has been saved yet.
     */
    @Override
    public String loadCookie() {
        SharedPreferences preferences = context.getSharedPreferences(kBusinessCookieKey, Context.MODE_PRIVATE);
        return preferences.getString(kBusinessCookieJsonKey, "");
    }

    /**
     * commit writes synchronously, so the cookie is on disk when this returns.
     */
    @Override
    public void saveCookie(String cookieString) {
        SharedPreferences preferences = context.getSharedPreferences(kBusinessCookieKey, Context.MODE_PRIVATE);
        preferences.edit().putString(kBusinessCookieJsonKey, cookieString).commit();
    }

    /**
     * A null answer from the bus, when no chat handler is registered or it returns nothing, is
     * treated as not an IM user.
     */
    @Override
    public boolean isIMUser() {
        Boolean chatIsIMUser = (Boolean) Bus.callData(null, "chat/bIMUser");
        if (chatIsIMUser != null) {
            return chatIsIMUser.booleanValue();
        } else return false;
    }

    @Override
    public void doIMOnClick(Context context, CTShareModel shareModel, CTShareConfig.CTIMShareResultListener shareResultListener) {
        Bus.callData(context, "chat/jumpSharePage", shareModel, shareResultListener);
    }

    /**
     * Returns null when the category has no config, its content is null, or the content is not
     * valid JSON.
     */
    @Override
    public JSONObject getPromoFromMobileConfig() {
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model configModel = CtripMobileConfigV2Manager.getMobileConfigModelByCategory("CTShareActivity");
        if (configModel != null && configModel.configContent != null) {
            try {
                return new JSONObject(configModel.configContent);
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
