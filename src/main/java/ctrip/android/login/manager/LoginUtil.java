/*
 * Gathers login helpers: encoding the cached user model to and from Base64 text, two logout
 * routines, a type-checked cast helper, a country-code request and picker, and an asset file
 * reader. Each logout routine resets server, push, session, preference and cache state in a fixed
 * order, then broadcasts a logout action last. A lazily created shared instance exposes a
 * token-validity flag and a country-code success flag; the rest of the helpers are static.
 */
package ctrip.android.login.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.view.commonlogin.CTCountryCodesSelFragment;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.BadgeUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.customservice.CtripCustomerServiceManager;
import ctrip.sender.commonality.httpsender.system.CtripMarketActivityManager;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;
import ctrip.business.viewmodel.GetCountryCode;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.system.LoadSender;
import ctrip.sender.system.help.json.JsonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * ** ***** ** 所有流程和Activity不能写在这个类中 ↓
 * ↓ ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
 * 
 *************************** login manager
 * 
 */
public class LoginUtil {

	public static final String TAG_GET_COUNTRY_CODE_PROCESS_DIALOG = "country_code_process_dialog";
	public static final String SP_COUNTRY_CODE_KEY = "country_code";
	private static LoginUtil __loginUtil = null;

	// 令牌是否有过期,默认为有效
	private static boolean isLoginTicketValid = true;

	/**
	 * During logOutByLoginCheck each name becomes a bus route, e.g. "flight" gives
	 * "flight/logout_handle_records".
	 */
	private static final String[] RecordDataBusNameList = {"flight", "hotel", "train"};

	/**
	 * Uses double-checked creation. The validity flag is static and is reset to true only when the
	 * instance is first created, not on later calls.
	 */
	public static LoginUtil getInstance() {
		if (__loginUtil == null) {
			synchronized (LoginUtil.class) {
				if (__loginUtil == null) {
					__loginUtil = new LoginUtil();
					isLoginTicketValid = true;
				}
			}
		}
		return __loginUtil;
	}

	public interface CountryCodeCallBack {
		public void countryCodeReqFinish(GetCountryCode.GetCountryCodeResponse response);
	}

	/**
	 * Serializes the model to JSON and passes its bytes through EncodeUtil.Encode. It then applies
	 * Base64 with NO_WRAP so the text has no line breaks; null data gives null. DecodeUserModel
	 * reverses these steps.
	 */
	public static String EncodeUserModel(UserInfoViewModel data) {
		String modelValue = null;
		if (null != data) {
			String _modelValue = JsonUtil.toJsonString(data);
			byte[] encodeBytes = EncodeUtil.Encode(_modelValue.getBytes());
			modelValue = Base64.encodeToString(encodeBytes,
					Base64.NO_WRAP);
		}
		return modelValue;
	}

	/**
	 * Null or empty input returns null without decoding. Otherwise Base64 and EncodeUtil.Decode
	 * run first and the bytes are read as UTF-8 JSON; an unsupported-encoding error also leaves
	 * the result null.
	 */
	public static UserInfoViewModel DecodeUserModel(String value) {
		UserInfoViewModel user = null;
		if (!StringUtil.emptyOrNull(value)) {
			byte[] base64Byte = Base64.decode(value,
					Base64.NO_WRAP);
			byte[] decodeBytes = EncodeUtil.Decode(base64Byte);
			try {
				String userJson = new String(decodeBytes, "utf-8");
				LogUtil.e("decodeBytes", "length=" + userJson.length());
				user = JsonUtil.toObject(userJson, UserInfoViewModel.class);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Writes the static flag, so every caller of getInstance sees the change.
	 */
	public void setLoginTicketStatus(boolean status) {
		isLoginTicketValid = status;
	}

	/**
	 * 令牌当前状态
	 * @return 为true表示令牌有效
	 */
	public boolean isLoginTicketValid() {
		return isLoginTicketValid;
	}

	/**
	 * 发送广播
	 * @param notify
	 */
	public static void postNotification(String notify) {
		// The broadcast carries only the action string and is sent through the application
		// context, so it does not depend on any activity.
		Intent i = new Intent(notify);
		CtripBaseApplication.getInstance().getApplicationContext()
				.sendBroadcast(i);
	}

	/**
	 * Unregisters chat and empties the stored sauth value, then notifies the server and push
	 * subscription. Next it resets marketing, message-center and badge state, marks the user
	 * logged out and clears session, user identity and stored login keys. The logout broadcast
	 * goes out last, after all of this state is cleared.
	 */
	public static void logOut() {
		// Unregisiter
		Bus.callData(null, "chat/unregistIM");
		clearSauth();// 清除sauth

		LoginSender.getInstance();
		// 通知服务端退出登录
		LoginSender.sendLoginOutMsgToServer();
		LoginSender.getInstance().sendPushMsgSubscribe(true);

		// 清理跟登陆有关的数据
		// 清理营销活动缓存
		CtripMarketActivityManager.getInstance().cleanCache();
		// 清理并重置消息中心相关状态
		CtripMessageCenterManager.getInstance().setLastUpdateTime("");
		CtripMessageCenterManager.getInstance().setLatestBadgeNum(0L);
		// 退出登录消息角标清空
		BadgeUtil.clearAppBadge(BusinessController.getApplication());
		// 清除SessionCache
		SessionCache.getInstance().clear();
		// 更新登录状态
		LoginManager.updateLoginStatus(0);

		ApplicationCache.getInstance().put(
						ApplicationCache.ApplicationCacheEnum.sourceType,
						0);
		ApplicationCache.getInstance().put(
				ApplicationCache.ApplicationCacheEnum.openId, "");
		SessionCache.getInstance().clear();

		// A failure in the personal-info cleanup route is caught so the remaining cleanup and the
		// broadcast still run.
		try {
			// 退出登录时，清理个人信息
			Bus.callData(null, "personinfo/logout_action");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		BusinessController.removeAttribute(CacheKeyEnum.user_id);
		BusinessController.removeAttribute(CacheKeyEnum.user_name);
		// After logout, auto-login and user ID saving are on and password saving is off. The auth
		// token, cached user model and stored password are emptied.
		LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
		LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");
		LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
		LoginManager.updateLoginSession("auth_ticket", "");
		LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE",
				"");
		LoginManager.updateLoginSession("USER_PWD", "");
		// 清除上次传下来的终端令牌时间
		LoadSender.setLocalTicketTime(null);
		LoginCacheBean.getInstance().clean();

		CtripActionLogUtil.setUBTInitEnv(BusinessController.getApplication());
		CtripCustomerServiceManager.getInstance().setLoginFlag(true);
		CtripLoginManager.clearLoginCookie();

		// 发送账号退出成功广播
		postNotification("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
	}

	/**
	 * 登录校验时退出登录，并清理各业务的缓存数据
	 */
	public static void logOutByLoginCheck() {
		// Unregisiter
		Bus.callData(null, "chat/unregistIM");

		// Compared with logOut, this path leaves the password-saving, ID-saving and stored
		// password keys and the login cookie untouched. It also asks the home, schedule and
		// myctrip routes and each RecordDataBusNameList business to drop their records.
		clearSauth();// 清除sauth

		LoginSender.getInstance();
		// 通知服务端退出登录
		LoginSender.sendLoginOutMsgToServer();
		LoginSender.getInstance().sendPushMsgSubscribe(true);

		// 清理跟登陆有关的数据
		// 清理营销活动缓存
		CtripMarketActivityManager.getInstance().cleanCache();
		// 清理并重置消息中心相关状态
		CtripMessageCenterManager.getInstance().setLastUpdateTime("");
		CtripMessageCenterManager.getInstance().setLatestBadgeNum(0L);
		// 退出登录消息角标清空
		BadgeUtil.clearAppBadge(BusinessController.getApplication());
		// 清除SessionCache
		SessionCache.getInstance().clear();
		// 更新登录状态
		LoginManager.updateLoginStatus(0);

		ApplicationCache.getInstance().put(
				ApplicationCache.ApplicationCacheEnum.sourceType,
				0);
		ApplicationCache.getInstance().put(
				ApplicationCache.ApplicationCacheEnum.openId, "");
		SessionCache.getInstance().clear();

		BusinessController.removeAttribute(CacheKeyEnum.user_id);
		BusinessController.removeAttribute(CacheKeyEnum.user_name);
		LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
		LoginManager.updateLoginSession("auth_ticket", "");
		LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");

		// 清除上次传下来的终端令牌时间
		LoadSender.setLocalTicketTime(null);
		// These two route calls are outside any try block, so if either throws, the rest of the
		// method, including the broadcast, does not run.
		Bus.callData(null, "personinfo/logout_action");
		Bus.callData(null, "myctrip/logout_action");

		LoginCacheBean.getInstance().clean();
		CtripActionLogUtil.setUBTInitEnv(BusinessController.getApplication());
		CtripCustomerServiceManager.getInstance().setLoginFlag(true);
		
		// The cleanup calls share one try block: the first exception skips the remaining routes,
		// but the broadcast below still goes out.
		try {
			Bus.callData(null, "home/CLEAN_HOME_CACHE");
			Bus.callData(null, "personinfo/logout_action");
			Bus.callData(null, "schedule/db/cleanCache");
			Bus.callData(null, "myctrip/cleanPrestrainOrderStatus");
			for (String BusName : RecordDataBusNameList) {
				Bus.callData(null, BusName + "/logout_handle_records");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 发送账号退出成功广播
		postNotification("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION");
	}

    /**
     * 清除sauth字段
     */
    private static void clearSauth(){
        // Writes an empty string instead of removing the key, in the application's default shared
        // preferences, and commits synchronously.
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor edit =  mySharedPreferences.edit();
        edit.putString("sauth","");
        edit.commit();
    }

	/**
	 * Returns o cast to clazz only when it is an instance of it. Null, or an object of another
	 * type, yields null, e.g. an Integer with String.class gives null rather than throwing.
	 */
	public static <T> T convertInstanceOfObject(Object o,
			java.lang.Class<T> clazz) {
		try {
			if (o == null) {
				return null;
			}
			if (clazz.isInstance(o)) {
				return clazz.cast(o);
			}
		} catch (ClassCastException e) {
			return null;
		}
		return null;
	}
	/**
	 * Instance flag only set and read through the two accessors below; nothing in this class sets
	 * it from the request result.
	 */
	private boolean isSuccessFromCountryCode = false;


	public boolean isSendSuccessFromCountryCode() {
		return isSuccessFromCountryCode;
	}
	public void setSuccessFromCountryCode(boolean issuccessfromCountryCode) {
		isSuccessFromCountryCode = issuccessfromCountryCode;
	}


	/**
	 * 拉取国家代码
	 * @param callBack
	 */
	public void updataCountryCode(
			final CountryCodeCallBack callBack) {
		// The callback gets the parsed response on success and null on failure, so a null argument
		// signals failure. With a null callBack the request still runs but its result is dropped.
		SOAHTTPHelper.getInstance().sendRequest(new GetCountryCode.GetCountryCodeRequest(),
				GetCountryCode.GetCountryCodeResponse.class,
				new SOAHTTPHelper.HttpCallback<GetCountryCode.GetCountryCodeResponse>() {

					@Override
					public void onFailed(BaseHTTPRequest request, Exception e) {
						if (callBack != null) {
							callBack.countryCodeReqFinish(null);
						}
					}

					@Override
					public void onSuccess(GetCountryCode.GetCountryCodeResponse result) {

						if (callBack != null) {
							callBack.countryCodeReqFinish(result);
						}
					}
				});
	}

	/**
	 * 选择国家代码
	 * @param context
	 * @param selModel
	 * @param selCallBack
	 */
	public void selectCountryCode(Context context,
			final GetCountryCode.CountryCodeInfoModel selModel,
			final CtripLoginManager.CountryCodeSelCallBack selCallBack) {
		Bundle args = new Bundle();
		// The current selection reaches the picker under the "SelectCountry" key.
		args.putSerializable("SelectCountry", selModel);
		CTCountryCodesSelFragment mCountrySelFrag = CTCountryCodesSelFragment.getNewInstance(args);
		// context must be a CtripBaseActivityV2; otherwise this cast throws ClassCastException
		// before the picker is added.
		FragmentManager mFragmentManager = ((CtripBaseActivityV2)context).getSupportFragmentManager();
		mCountrySelFrag.setCountryItemClickListener(new CTCountryCodesSelFragment.OnCountryItemClickListener() {

			@Override
			public void onCountryItemClick(GetCountryCode.CountryCodeInfoModel selModel) {
				// selCallBack is called without a null check, so it must be non-null by the time a
				// country is tapped.
				selCallBack.onItemClick(selModel);
			}
		});
		if (mFragmentManager != null) {
			CtripFragmentExchangeController.addFragment(mFragmentManager, mCountrySelFrag, mCountrySelFrag.getTagName());
		}

	}

	/**
	 * Asset file name that can be passed to getDefaultFromAssets; being public and non-final, any
	 * code can reassign it.
	 */
	public static String defaultCountryCodeF = "country_phone_code.data";

	/**
	 * Joins the asset's lines with no separator, e.g. lines "ab" and "cd" give "abcd". Any
	 * failure, even after partial reading, returns an empty string, and the reader is closed in
	 * finally either way.
	 */
	public String getDefaultFromAssets(String fileName){
		String Result="";
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(CtripBaseApplication.getInstance().getAssets().open(fileName) );
			bufReader = new BufferedReader(inputReader);
			String line="";
			while((line = bufReader.readLine()) != null)
				Result += line;
		} catch(Exception e) {
			e.printStackTrace();
			Result = "";
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return Result;
	}
}
