/*
 * Exposes JavaScript-callable methods that let a web page open the native login or register flow,
 * log in as a non-member, push a login result into the app's login state, log out, and fetch user
 * or device data. Each method parses its argument with H5URLCommand and replies to the page
 * through callBackToH5 using the request's callback tag. Replies that come after an asynchronous
 * step read the tag from a field set before that step starts. memberLogin registers this plugin as
 * the fragment's memberLoginInterface so that finishedMemberLogin answers later, and
 * nonMemberLogin stores a request token that the shared server listener checks before replying.
 * Work that touches login requests runs inside Runnables posted to mHandler, and getUserInfo
 * chooses between the member and non-member payloads.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTGeoAddress;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.view.h5.debug.H5Setting;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;
import ctrip.sender.system.LoadSender;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 携程app登录登出和批量获取H5信息(新建H5时初始化数据)的插件
 *
 */
public class H5UserPlugin extends H5Plugin implements H5Fragment.H5MemberLoginInterface{

    public static String TAG = "User_a";

    /**
     * Passed as the first argument to h5Fragment.cancelOtherSession when a non-member login
     * request starts.
     */
    public static final String NO_MEMBER = "no member login";

    public static final String NO_MEMBER_ERROR = "no member error";

    /**
     * Tag of the most recent memberLogin call; each call overwrites it, so only the latest request
     * is answered by finishedMemberLogin.
     */
    private String memberLoginCallbackTagName;

    /**
     * Tag of the most recent nonMemberLogin call, read by ctripServerInterfaceNormal when the
     * server responds.
     */
    private String nonMemberLoginCallbackTagName;

    /**
     * Token of the last non-member login request; the shared listener replies only for responses
     * whose token contains it, and stays silent while this is empty.
     */
    private String noMemberloginToken;

    /**
     * Set by memberRegister from the request's callback tag.
     */
    private String memberRegisterCallbackTagName;

    public H5UserPlugin() {
        super();
    }

    public H5UserPlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5UserPlugin(H5WebView webView) {
        super(webView);
    }

    /**
     * 获取非会员登录用户信息
     *
     * @return
     */
    private static JSONObject getLoginNonMemberUserInfo() {

        // Builds {timeout, timeby, data} with a short non-member profile; on a JSONException it
        // returns null, which callers forward to the page unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            Calendar calendar = CtripTime.getCurrentCalendar();
            // Moves the current time one year ahead before formatting it as timeout.
            calendar.add(Calendar.YEAR, 1);
            String timeout = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 14);
            jsonObject.put("timeout", timeout);
            jsonObject.put("timeby", 1);
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
            UserInfoViewModel usermodel = CtripLoginManager.getUserModel();
            data.put("UserID", BusinessController.getAttribute(CacheKeyEnum.user_id ));
            data.put("Auth", usermodel.authentication);
            data.put("BindMobile", usermodel.bindedMobilePhone);
            data.put("IsNonUser", true);
            if (usermodel.userIconList != null && usermodel.userIconList.size() > 0) {
                // Only the first icon of the list is sent, and the key is omitted when the list is
                // null or empty.
                data.put("headIcon", usermodel.userIconList.get(0));//只传递一个头像对象给H5
            }
            // SAuth comes from the app's default shared preferences under "sauth", and a missing
            // or empty value is normalised to "".
            String sauth = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication()).getString("sauth","");
            if (StringUtil.emptyOrNull(sauth)) {
                sauth = "";
            }
            data.put("SAuth",sauth);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * 获取用户登录信息
     *
     * @return
     */
    private static JSONObject getLoginUserInfo() {
        // Same envelope as the non-member variant but with the full member profile and IsNonUser
        // false; returns null if any put throws.
        JSONObject jsonObject = new JSONObject();
        // Computed outside the try so that timeout and ExpiredTime both come from this single
        // one-year-ahead calendar, one as formatted text and one as epoch millis.
        Calendar calendar = CtripTime.getCurrentCalendar();
        calendar.add(Calendar.YEAR, 1);
        String timeout = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 14);
        try {
            jsonObject.put("timeout", timeout);
            jsonObject.put("timeby", 1);
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
            UserInfoViewModel usermodel = CtripLoginManager.getUserModel();
            data.put("UserID", BusinessController.getAttribute(CacheKeyEnum.user_id ));
            data.put("UserName", usermodel.userName);
            data.put("Mobile", usermodel.mobilephone);
            data.put("Address", usermodel.address);
            data.put("Birthday", usermodel.birthday);// 生日
            // Numeric profile values are sent as strings by appending "", so a vipGrade of 0 goes
            // out as "0".
            data.put("Experience", usermodel.experience + "");// experience 用户经验值
            data.put("Gender", usermodel.gender + "");
            data.put("PostCode", CtripLoginManager.getUserModel().postCode);
            data.put("VipGrade", usermodel.vipGrade + "");// vipGrade VIP会员等级 0-普通会员
            data.put("VipGradeRemark", usermodel.vipGradeRemark); // VipGradeRemark
            data.put("Email", usermodel.email);
            data.put("ExpiredTime", calendar.getTimeInMillis() + "");
            data.put("IsNonUser", false);
            data.put("Auth", usermodel.authentication);
            data.put("BindMobile", usermodel.bindedMobilePhone);
            if (usermodel.userIconList != null && usermodel.userIconList.size() > 0) {
                data.put("headIcon", usermodel.userIconList.get(0));//只传递一个头像对象给H5
            }
            data.put("LoginErrMsg", "登录成功");

            String sauth = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication()).getString("sauth","");
            if (StringUtil.emptyOrNull(sauth)) {
                sauth = "";
            }
            data.put("SAuth",sauth);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Shared listener for non-member login requests; token matching keeps it from reacting to
     * other requests that report through it.
     */
    private CtripServerInterfaceNormal ctripServerInterfaceNormal = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean ubtOn) {
            if (!StringUtil.emptyOrNull(noMemberloginToken) && token.contains(noMemberloginToken)) {
                // Success replies with the non-member payload, which may be null if building it
                // failed.
                JSONObject data = getLoginNonMemberUserInfo();
                callBackToH5(nonMemberLoginCallbackTagName, data);
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean ubtOn) {
            if (!StringUtil.emptyOrNull(noMemberloginToken) && token.contains(noMemberloginToken)) {
                callBackToH5(nonMemberLoginCallbackTagName, null);
            }
        }
    };

    /**
     * 打开登录页面
     *
     * @param map H5传递过来的参数
     */
    @JavascriptInterface
    public void memberLogin(String map) {
        // The org.json constructor is used, so a null or empty map gives a null dictionary here.
        writeLog(map);
        H5URLCommand h5Command = new H5URLCommand(map);
        // Defaults to false, which selects the ordinary member login model below.
        boolean isShowNonMemberLogin = h5Command.getArgumentsDict().optBoolean(
                "isShowNonMemberLogin", false);
        h5Command.getArgumentsDict().optBoolean("isLookOrderByMobile", false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        //缓存回调
        memberLoginCallbackTagName = h5Command.getCallbackTagName();
        // 判断缓存中是否已经存有会员登陆状态，如果有，直接回调H5并返回userinfo的数据
        if (CtripLoginManager.isMemberLogin()) {
            finishedMemberLogin(true);
        } else {
            // 将当前类引入到h5Fragment的memberLoginInterface，登录结束后经由它回调
            h5Fragment.memberLoginInterface = this;
            // 进行登录操作
            CtripLoginModel ctripLoginModel = null;
            if (isShowNonMemberLogin) {
                //isShowNonMemberLogin=true 跳到非会员页
                CtripLoginModel.LoginModelBuilder builder =
                        new CtripLoginModel.LoginModelBuilder(3, "");
                builder.setShowMemberOrNot(true);
                ctripLoginModel = builder.creat();
            } else {
                ctripLoginModel = new CtripLoginModel.LoginModelBuilder(1).creat();
            }
            // With no activity the login page is not opened and the cached tag waits until
            // finishedMemberLogin is called.
            if (h5Activity != null) {
                CtripLoginManager.goLogin(ctripLoginModel, h5Activity);
            }
        }
    }

    /**
     * 登录之后回调h5
     **/
    @Override
    public void finishedMemberLogin(boolean isSuccess) {
        // Even on success getUserInfo can return null if neither a member nor a non-member session
        // is recorded.
        if (isSuccess) {
            JSONObject data = getUserInfo();
            callBackToH5(memberLoginCallbackTagName, data);
        } else {
            callBackToH5(memberLoginCallbackTagName, null);
        }
    }

    /**
     * 会员免登录
     *
     * @param map H5传递过来的参数
     */
    @JavascriptInterface
    public void nonMemberLogin(String map) {
        writeLog(map);
        final H5URLCommand h5Command = new H5URLCommand(map);
        // Stored before posting, because the server listener reads this field when the response
        // arrives.
        nonMemberLoginCallbackTagName = h5Command.getCallbackTagName();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Asks the login module through the bus to build the non-member request; a null
                // result is answered at once with a null payload.
                SenderResultModel senderResultModel =
                        (SenderResultModel) Bus.callData(mContext,
                                "login/sendNonMemberLogin");
                if (senderResultModel == null) {
                    callBackToH5(nonMemberLoginCallbackTagName, null);
                } else {
                    // Remembering the token lets ctripServerInterfaceNormal recognise this
                    // request's response.
                    noMemberloginToken = senderResultModel.getToken();
                    h5Fragment.cancelOtherSession(NO_MEMBER,noMemberloginToken);
                    // Sent quietly, with no progress view or cover, cancellable and with error
                    // info shown.
                    CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel)
                            .setbShowProcess(false).setJumpFirst(false).setbIsCancleable(true)
                            .setbIsShowErrorInfo(true).setbShowCover(false);
                    CtripBussinessExchangeModel mBussinessModel = sendModelBuilder.create();
                    mBussinessModel.addServerInterface(ctripServerInterfaceNormal);
                    // The outcome arrives asynchronously through ctripServerInterfaceNormal.
                    CtripServerManager.getTargetNow(mBussinessModel, h5Fragment, null);
                }
            }
        });
    }

    /**
     * 获取用户登录信息
     *
     * @return
     */
    public static JSONObject getUserInfo() {
        // A member session takes precedence over a non-member one; with neither, the result is
        // null.
        JSONObject data = null;
        if (CtripLoginManager.isMemberLogin()) {
            data = getLoginUserInfo();
        } else if (CtripLoginManager.isNonMemberLogin()) {
            data = getLoginNonMemberUserInfo();
        }
        return data;
    }

    /**
     * 刷新用户信息
     *
     * @param map H5传递过来的参数
     */
    @JavascriptInterface
    public void memberAutoLogin(String map) {
        writeLog(map);
        H5URLCommand h5Command = new H5URLCommand(map);
        // Replies synchronously with whatever login state is cached right now, without contacting
        // the server.
        JSONObject data = getUserInfo();
        callBackToH5(h5Command.getCallbackTagName(), data);
    }

    /**
     * 获取H5初始化所需要的参数
     *
     * @return 初始化参数
     */
    public static JSONObject getHybridInitParams(Context context) {
        // Collects app, device, location, channel, screen and environment values for a newly
        // created page; a null context yields null.
        JSONObject jsonObject = null;
        if (context == null) {
            return null;
        }
        String sourceId = BusinessCommonParameter.SOURCEID;
        // Treated as logged in unless CtripLoginManager.isLoginOut() reports otherwise.
        boolean isLogin = CtripLoginManager.isLoginOut() ? false : true;
        jsonObject = new JSONObject();

        JSONObject userInfo = null;
        if (isLogin) {
            userInfo = getUserInfo();
        }
        long timestamp = CtripTime.getCurrentCalendar().getTimeInMillis();
        try {
            // org.json's put with a null value removes the key, so a logged-out payload carries no
            // userInfo entry.
            jsonObject.put("userInfo", userInfo);
            jsonObject.put("sourceId", sourceId);
            jsonObject.put("timestamp", timestamp + "");
            jsonObject.put("platform", "2");
            jsonObject.put("device", Build.BRAND + "_" + DeviceInfoUtil.getDeviceModel());
            jsonObject.put("version", H5UtilPlugin.getAppVersion(context));
            jsonObject.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
            jsonObject.put("appId", context.getPackageName());
            jsonObject.put("extSouceID",
                    ApplicationCache.getInstance().getValidExtSourceStr());
            jsonObject.put("clientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
            // Location entries are added only when a cached geo address or city exists.
            CTGeoAddress ctGeoAddress = CTLocationUtil.getCachedGeoAddress();
            if (ctGeoAddress != null) {
                jsonObject.put("geoAddress", ctGeoAddress.toJSONObjectForHybrid());
            }
            CTCtripCity ctCtripCity = CTLocationUtil.getCachedCtripCity();
            if (ctCtripCity != null) {
                jsonObject.put("ctripCity", ctCtripCity.toJSONObject());
            }
            jsonObject.put("systemCode", BusinessCommonParameter.SYSTEMCODE);
            jsonObject.put("internalVersion", BusinessCommonParameter.VERSION);
            jsonObject.put("versionCode", BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
            jsonObject.put("isPad", DeviceInfoUtil.isTablet());
            jsonObject.put("imei", DeviceInfoUtil.getTelePhoneIMEI());
            jsonObject.put("imsi", DeviceInfoUtil.getTelePhoneIMSI());
            jsonObject.put("mac", DeviceInfoUtil.getMacAddress());
            jsonObject.put("androidId", DeviceInfoUtil.getAndroidID());

            // channel related.
            ctrip.business.util.ChannelUtil.ChannelInfo channelInfo =
                    ChannelUtil.getChannelInfo(context);
            // The four channel keys are written only when channel info is available.
            if (channelInfo != null) {
                jsonObject.put("allianceId", channelInfo.alianceId);
                jsonObject.put("sId", channelInfo.sId);
                jsonObject.put("ouId", channelInfo.ouId);
                jsonObject.put("telephone", channelInfo.telephone);
            }

            // Screen related.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            jsonObject.put("screenWidth", displayMetrics.widthPixels);
            jsonObject.put("screenHeight", displayMetrics.heightPixels);
            // Density value reported by LoadSender rather than read from displayMetrics.
            int relative = LoadSender.getDisplayMetricRela();
            jsonObject.put("screenPxDensity",relative);

            jsonObject.put("deviceOSVersion", android.os.Build.VERSION.RELEASE);

            jsonObject.put("networkStatus", NetworkStateUtil.getNetworkTypeInfo());

            // In the test environment the LPT flag wins over the FAT flag; with both flags false
            // the value is "2".
            if (CtripConfig.isTestEnv()) {
                boolean isFATEnv = H5Setting.h5SettingSharedPrefs.getBoolean("kFATKey",
                        false);
                boolean isLPTEnv = H5Setting.h5SettingSharedPrefs.getBoolean("kLPTKey",
                        false);
                if (isLPTEnv) {
                    jsonObject.put("isPreProduction","4");
                }else if (isFATEnv) {
                    jsonObject.put("isPreProduction","0");
                } else {
                    jsonObject.put("isPreProduction","2");
                }
            }
            // Runs after the test branch, so a special product always ends with "1", even when
            // kLPTKey had already produced "4".
            if (CtripConfig.isSpecialProduct()) {
                jsonObject.put("isPreProduction","1");//PreProduction
            }

            BootServiceDataModel bootServiceDataModel =
                    ApplicationCache.getInstance().getBootServiceDataModel();
            // Server and update fields are sent only once boot data has been cached.
            if (bootServiceDataModel != null) {
                jsonObject.put("serverVersion", bootServiceDataModel.serverVersion);
                jsonObject.put("isAppNeedUpdate", bootServiceDataModel.isNeedUpdate + "");
                jsonObject.put("displayVersion", bootServiceDataModel.disPlayVersion);
            }

            String str =
                    UserSettingUtil.getUserSetting("USER_SETTING_SAVE_FLOW_IS_OPEN");
            boolean isSaveFlow = false;
            // Only "T" in either case enables it; a null setting leaves it false because
            // equalsIgnoreCase(null) is false.
            if ("T".equalsIgnoreCase(str)) {
                isSaveFlow = true;
            }
            jsonObject.put("isSaveFlow", isSaveFlow);
            jsonObject.put("isJailBreak", DeviceInfoUtil.isRoot());
            jsonObject.put("isUseSOTPSendHTTPRequest",CtripMobileConfigV2Manager.isHttpToTcpEnabled());
        } catch (JSONException e) {
            // After a JSONException the partly filled object is still returned, not null.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 初始化H5信息
     *
     */
    @JavascriptInterface
    public void initMemberH5Info(String map) {
        writeLog(map);
        H5URLCommand h5Command = new H5URLCommand(map);
        // With a null mContext the page receives a null payload.
        JSONObject jsonObject = getHybridInitParams(mContext);
        callBackToH5(h5Command.getCallbackTagName(), jsonObject);
    }

    /**
     * 注册
     */
    @JavascriptInterface
    public void memberRegister(String map) {
        writeLog(map);
        H5URLCommand h5Command = new H5URLCommand(map);
        // Stored when the register page is opened; the page answers through finishedRegister with
        // its own tag.
        memberRegisterCallbackTagName = h5Command.getCallbackTagName();
        // Register mode uses builder code 4.
        CtripLoginModel ctripLoginModel =
                new CtripLoginModel.LoginModelBuilder(4)
                        .creat();
        if (h5Activity != null) {
            CtripLoginManager.goLogin(ctripLoginModel, h5Activity);
        }
    }

    /**
     * 注册结束api
     */
    @JavascriptInterface
    public void finishedRegister(final String map) {
        writeLog(map);
        final H5URLCommand h5Command = new H5URLCommand(map);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Reads userID and password from the userInfoJson object inside the arguments.
                JSONObject userInfoJson = h5Command.getArgumentsDict().optJSONObject("userInfoJson");
                final String uid = userInfoJson.optString("userID", "");
                String passwd = userInfoJson.optString("password", "");
                // Login state is recorded locally only when both values are non-empty.
                if (!StringUtil.emptyOrNull(uid) && !StringUtil.emptyOrNull(passwd)) {
                    CtripLoginManager.loginSuccess(uid, passwd);
                }
                // The login request is built whether or not the credentials were empty.
                SenderResultModel senderResultModel = (SenderResultModel) Bus.callData(mContext, "login/sendLogin", uid, passwd, false);
                // With no request to send, the page gets a null reply and the activity closes.
                if (senderResultModel == null) {
                    callBackToH5(h5Command.getCallbackTagName(), null);
                    if (h5Activity != null) {
                        h5Activity.finish();
                    }
                } else {
                    CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel).setJumpFirst(false).setProcessText("登录中 ...").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
                    // Captured so the success callback can match this request's response exactly.
                    final String loginToken = senderResultModel.getToken();
                    CtripBussinessExchangeModel mBussinessModel = sendModelBuilder.create();
                    mBussinessModel.addServerInterface(new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessStar(SenderResultModel resultModel) {
                            super.bussinessStar(resultModel);
                        }

                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean ubtOn) {
                            super.bussinessSuccess(token, responseModel, ubtOn);
                            // Success is acted on only for an equal token, while the failure
                            // branch below replies for any token it is given.
                            if (token.equals(loginToken)) {
                                callBackToH5(h5Command.getCallbackTagName(), null);
                                if (h5Activity != null) {
                                    h5Activity.finish();
                                }
                            }
                        }

                        @Override
                        public void bussinessFail(String token, ResponseModel responseModel, boolean ubtOn) {
                            super.bussinessFail(token, responseModel, ubtOn);
                            callBackToH5(h5Command.getCallbackTagName(), null);
                            if (h5Activity != null) {
                                h5Activity.finish();
                            }
                        }

                        @Override
                        public void bussinessCancel(String token, ResponseModel responseModel) {
                            super.bussinessCancel(token, responseModel);
                            // Cancelling replies to the page but leaves the activity open, unlike
                            // success and failure.
                            callBackToH5(h5Command.getCallbackTagName(), null);
                        }
                    });
                    CtripServerManager.getTargetNow(mBussinessModel, h5Fragment, null);
                }
            }

        });
    }

    /**
     * 登录成功回调
     * 将登录信息存放至缓存中
     */
    @JavascriptInterface
    public void finishedLogin(String param) {
        writeLog(param);

        final H5URLCommand h5Command = new H5URLCommand(param);
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Every profile field is read with a default ("" or 0), so missing keys never
                // throw here.
                JSONObject userInfoJson = h5Command.getArgumentsDict().optJSONObject("userInfoJson");
                UserInfoViewModel userModel = new UserInfoViewModel();
                userModel.userID = userInfoJson.optString("uid", "");
                userModel.userName = userInfoJson.optString("uname", "");
                userModel.mobilephone = userInfoJson.optString("phone", "");
                userModel.bindedMobilePhone = userInfoJson.optString("bindedphone", "");
                userModel.telephone = userInfoJson.optString("tel", "");
                userModel.gender = userInfoJson.optInt("gender", 0);
                userModel.address = userInfoJson.optString("addr", "");
                userModel.postCode = userInfoJson.optString("post", "");
                userModel.birthday = userInfoJson.optString("birth", ""); // 出生日期
                userModel.email = userInfoJson.optString("email", ""); // Email
                userModel.experience = userInfoJson.optInt("experience", 0);// experience 用户经验值
                userModel.vipGrade = userInfoJson.optInt("vipgrade", 0);// VIP会员等级 0-普通会员
                userModel.vipGradeRemark = userInfoJson.optString("vipremark", "");// VIP会员等级说明
                userModel.signUpdate = userInfoJson.optString("signdate", "");// 注册日期
                userModel.authentication = userInfoJson.optString("auth", "");

                // Icons are replaced only when an icons array is present; otherwise the new model
                // keeps no icon list.
                JSONArray iconsArray = userInfoJson.optJSONArray("icons");
                if (iconsArray != null) {
                    ArrayList<BasicItemSettingModel> iconList = new ArrayList<BasicItemSettingModel>();
                    JSONObject aIconObject;
                    BasicItemSettingModel aIconModel;
                    for (int i = 0; i < iconsArray.length(); i++) {
                        // An entry that is not a JSON object is skipped and the remaining icons
                        // are still added.
                        try {
                            aIconObject = iconsArray.getJSONObject(i);
                            aIconModel = new BasicItemSettingModel();
                            aIconModel.itemValue = aIconObject.optString("value", "");
                            aIconModel.itemType = aIconObject.optInt("type", 0);
                            iconList.add(aIconModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    userModel.userIconList = iconList;
                }

                // The model is stored before the login status is set, so readers that see status 1
                // find the new profile.
                CtripLoginManager.updateUserModel(userModel);
                CtripLoginManager.updateLoginStatus(1);
                // 更新为H5登录成功 去掉H5登录相关缓存
                CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", "");//登录账号
                CtripLoginManager.updateLoginSession("USER_ID", "");//用户ID
                CtripLoginManager.updateLoginSession("USER_PWD", "");//登录密码
                CtripLoginManager.updateLoginSession("IS_OVERSEAS", "F");//是否是香港或海外会员
                CtripLoginManager.updateLoginSession("IS_AUTO_LOGIN", "F");//是否自动登录
                CtripLoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");//是否保存密码
                CtripLoginManager.updateLoginSession("IS_SAVE_USER_ID", "F");//是否记住账号

                // Passes the raw page JSON and then the built model to other modules through the
                // bus, before the broadcast below.
                Bus.callData(mContext, "call/getVoipModel", userInfoJson);
                Bus.callData(mContext, "login/handleLoginSuccessResponse", userModel);
                Bus.callData(mContext, "login/forceloginSuccess");

                // 通知其他页面或模块登录成功
                Intent intent = new Intent("ctrip.android.view.broadcast.action.login");
                mContext.sendBroadcast(intent);
                callBackToH5(h5Command.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 退出登录
     *
     */
    @JavascriptInterface
    public void userLogout(String param) {
        writeLog(param);
        final H5URLCommand h5Command = new H5URLCommand(param);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //退出登录
                Bus.callData(mContext, "login/logOutByLoginCheck");
                Bus.callData(mContext, "call/logoutAgora");//注销calling
                callBackToH5(h5Command.getCallbackTagName(), null);
            }
        });
    }
}
