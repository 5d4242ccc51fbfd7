/*
 * Drives the app's login, registration, verification-code, third-party binding and auto-login
 * traffic through the inherited sender framework. Each public send method first runs
 * checkValueAndGetSenderResul with a validator, builds one or more request entities, and hands
 * them with a SenderCallBack to senderService. Callbacks then copy the response fields into shared
 * singletons (LoginCacheBean, SessionCache, LoginSessionCache, OtherThirdAccountCacheBean and
 * BusinessController attributes) and into the login session through LoginManager and
 * CtripLoginManager. In chained flows, an early response's ticket is written into the bean of a
 * later request before that request is sent. Most callbacks also log a trace map with the elapsed
 * time, the network state and the service code.
 */
package ctrip.android.login.manager;

import android.os.Handler;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherUserInformationModel;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterRequest;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginRequest;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoModel;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.android.login.businessBean.enums.LoginTypeEnum;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.SessionCache;
import ctrip.business.cache.SessionCache.LoginWidgetTypeEnum;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;
import ctrip.business.other.OtherPushMsgSubscribeRequest;
import ctrip.business.other.OtherPushMsgSubscribeResponse;
import ctrip.business.other.model.KeyValueStringItemModel;
import ctrip.business.util.ConstantValue;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ThirdPary_SourceType;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;
import ctrip.sender.system.LoadSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Singleton sender; most state lives in the shared caches named above, and the only instance
 * field, loginStatus, keeps two ticket checks from running at once.
 */
public class LoginSender extends Sender {
	/**
	 * Created lazily by getInstance; sendCheckLoginStatusByTicket reads and writes loginStatus
	 * through this static reference, not through this.
	 */
	private static LoginSender instance = null;
	/**
	 * The two loginStatus values: checking means a ticket-check request is in flight, and checked
	 * means a new check may start.
	 */
	private static final int eLoginStatusChecking = 0;
	private static final int eLoginStatusChecked = 1;
	/**
	 * Starts as checked, so the first sendCheckLoginStatusByTicket call is allowed to send.
	 */
	private int loginStatus = eLoginStatusChecked;

	/**
	 * Its names are sent as bus arguments to the personinfo loading-state handlers; only Update is
	 * used in this class.
	 */
	public static enum OperateStateEnum {
		Read, Update
	}

	/**
	 * Its names are sent as bus data: init after a login succeeds, and isLoadingSuccess when a
	 * nonmember login switches to a different user.
	 */
	public static enum DownloaderStateEnum {
		init, isLoading, isLoadingSuccess, isLoadingFail
	}

	/**
	 * Private so that every caller goes through getInstance and shares one loginStatus.
	 */
	private LoginSender() {};

	public static LoginSender getInstance() {
		// The check has no lock, so callers on separate threads could each see null and create
		// their own instance.
		if (null == instance) {
			instance = new LoginSender();
			// Sets the same value as the field initializer, so a fresh instance can start a ticket
			// check.
			instance.loginStatus = eLoginStatusChecked;
		}
		return instance;
	}

	/**
	 * Sends one fast-registration request for a non-empty mobile number and returns the result
	 * model at once. The callbacks run later and only record in SessionCache whether the
	 * registration succeeded.
	 */
	public SenderResultModel sendFastRegist(final String mobileNumber) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						// Rejecting here leaves the message in the builder that
						// checkValueAndGetSenderResul supplied, and the result model then reports
						// that it cannot send.
						if (StringUtil.emptyOrNull(mobileNumber)) {
							msg.append("mobileNumber can't be emptyOrNull！");
							return false;
						}

						return true;
					}
				}, "sendFastRegist");

		// When the validator failed, nothing is built or sent, and the caller gets the model
		// holding the failure message.
		if (resultModel.isCanSender()) {
			final BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateFastRegistRequestEntity(mobileNumber);

			SenderCallBack callBackInterface = new SenderCallBack() {

				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					// isUseridRegisted ends as true or false to match the outcome; the boolean
					// returned tells the sender framework which outcome this was.
					SessionCache.getInstance().put(
							SessionCache.SessionCacheEnum.isUseridRegisted,
							Boolean.valueOf(true));
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					SessionCache.getInstance().put(
							SessionCache.SessionCacheEnum.isUseridRegisted,
							Boolean.valueOf(false));
					return false;
				}

			};
			senderService(resultModel, callBackInterface, requestEntity);
		}

		return resultModel;
	}

	/**
	 * Sends two entities in one task: a registration with the phone and email, then a member login
	 * with the same userId and password. Callbacks tell them apart by index, 0 for register and 1
	 * for login. Email is optional and may be empty or null.
	 */
	public SenderResultModel sendRegist(final String userId,
			final String password, final String mobilephone,
			final String email) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						// Each row pairs a value with the name used in the error text; email is
						// left out on purpose, so only these three must be non-empty.
						String[][] requirFieldInfoAry = {
								{ userId, "userId" },
								{ password, "password" },
								{ mobilephone, "mobilephone" } };
						if (!StringUtil.checkEmptyOrNull(requirFieldInfoAry, msg))
							return false;

						return true;
					}
				}, "sendRegist");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = BusinessRequestEntity
					.getInstance();
			// Only mobilephone and email are set on the register bean here; the userId and
			// password are sent in the login entity built below.
			OtherUserRegisterRequest request = new OtherUserRegisterRequest();
			requestEntity.setRequestBean(request);
			request.mobilephone = mobilephone;
			request.email = email;

			// This entity is the second one passed to senderService, so its callbacks arrive with
			// requestEntityIndex 1.
			final BusinessRequestEntity requestEntityLogin = LoginSenderUtil
					.GenerateMemberLoginRequestEntity(userId, password,
							LoginWidgetTypeEnum.NormalType);

			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];

					boolean result = true;
					// Index 0 is the registration response, and every other index is treated as
					// the login response.
					if (requestEntityIndex == 0) {
						// Clears all session-scoped values before the new user's registration
						// result is stored.
						SessionCache.getInstance().clear();
						OtherUserRegisterResponse response = (OtherUserRegisterResponse) responseEntity
								.getResponseBean();
						LoginCacheBean loginCacheBean = LoginCacheBean
								.getInstance();
						// The user ID, result code and message are copied even when result is
						// non-zero, so a caller can show the refusal text.
						loginCacheBean.userRegisterUserID = response.userID;
						loginCacheBean.result = response.result;
						loginCacheBean.regMsgString = response.resultMessage;

						// A non-zero server result turns this success callback into a reported
						// failure by returning false, and none of the saved-login flags are
						// written.
						if (response.result != 0) {
							result = false;
						} else {
							// A result of 0 marks the account for auto login and stores its ID and
							// password, so sendGetUserInfoNew can log in again later from these
							// session keys.
							BusinessController.setAttribute(
									CacheKeyEnum.user_id, response.userID);
							LoginManager.updateLoginSession(
									"IS_AUTO_LOGIN", "T");
							LoginManager.updateLoginSession(
									"IS_SAVE_USER_PWD", "T");
							LoginManager.updateLoginSession(
									"IS_SAVE_USER_ID", "T");
							LoginManager.updateLoginSession(
									"USER_ID", userId);
							LoginManager.updateLoginSession(
									"USER_ACCOUNT_NAME",
									userId);
							// If encryption throws, USER_PWD keeps its previous value but
							// registration is still counted as successful.
							try {
								String pwdEncrypt = EncryptUtil
										.encrypt(password);
								LoginManager.updateLoginSession(
										"USER_PWD",
										pwdEncrypt);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Login status 1 is the value every member-login path in this class
							// sets on success.
							CtripLoginManager
									.updateLoginStatus(1);
						}
					} else {
						// Login branch: resets the personinfo loading states and clears
						// LoginSessionCache before the new user's data is written.
						OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity
								.getResponseBean();
						initDataWithLoginSuccess();
						LoginCacheBean loginCacheBean = LoginCacheBean
								.getInstance();
						OtherUserInformationModel userModel = response.userModel;
						// With no user model the login status and attributes are left as they
						// were, yet the password policy is still copied below.
						if (null != userModel) {
							CtripLoginManager.updateUserModel(transUserInfoModelToViewModel(userModel));
							LoginManager.updateLoginSession(
									"IS_AUTO_LOGIN", "T");
							
							
							BusinessController.setAttribute(
									CacheKeyEnum.user_id,
									response.userModel.userID);
							BusinessController.setAttribute(
									CacheKeyEnum.user_name,
									response.userModel.userName);

							BusinessController.setAttribute(
									CacheKeyEnum.resSourceID,
									response.userModel.resSourceID);
							CtripLoginManager
							.updateLoginStatus(1);
						}

						// The password policy is stored whether or not userModel was present.
						loginCacheBean.passwordPolicyModel = response
								.passwordPolicyModel;
					}

					return result;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					// Only a failed registration updates LoginCacheBean; a failed login at index 1
					// leaves it untouched and just returns false.
					if (requestEntityIndex == 0) {
						OtherUserRegisterResponse response = (OtherUserRegisterResponse) responseEntity
								.getResponseBean();
						// The response bean can be absent on failure, for example when no response
						// was parsed, hence the check before copying.
						if (null != response) {
							LoginCacheBean loginCacheBean = LoginCacheBean
									.getInstance();

							loginCacheBean.result = response.result;
							loginCacheBean.regMsgString = response.resultMessage;
						}
					}
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					requestEntityLogin);
		}

		return resultModel;
	}

	/**
	 * Logs in as a nonmember. No input is needed, so the validator always passes; st is captured
	 * before sending so both callbacks can report the round-trip time.
	 */
	public SenderResultModel sendNotMemberLogin() {
		final long st = System.currentTimeMillis();

		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendNotMemberLogin");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateNoMemberLoginRequestEntity();

			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender, int index) {
					long et = System.currentTimeMillis();
					HashMap<String, Object> traceMap = new HashMap<String, Object>();

					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[index];
					BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[index];
					OtherNonmemberLoginResponse response = (OtherNonmemberLoginResponse) responseEntity
							.getResponseBean();

					// Compared case-insensitively: a stored ID "abc" and a returned "ABC" count as
					// the same user, and no caches are cleared. For a different user, both caches
					// are wiped and the address and person loading states are marked finished.
					if (!BusinessController.getAttribute(CacheKeyEnum.user_id)
							.equalsIgnoreCase(response.userID)) {
						SessionCache.getInstance().clear();
						LoginSessionCache.getInstance(
								BusinessController.getApplication()).clear();

						Bus.callData(null,
								"personinfo/address_loading_state",
								OperateStateEnum.Update.name(),
								DownloaderStateEnum.isLoadingSuccess.name());
						Bus.callData(null,
								"personinfo/person_loading_state",
								OperateStateEnum.Update.name(),
								DownloaderStateEnum.isLoadingSuccess.name());
					}

					// The existing user model is changed in place: only authentication and userID
					// are replaced, and every other field keeps its old value.
					UserInfoViewModel loginUserModel = CtripLoginManager.getUserModel();
					loginUserModel.authentication = response.authentication;
					loginUserModel.userID = response.userID;

					// The ticket goes into LoginSessionCache under auth_ticket, the same key the
					// member flows use.
					LoginSessionCache.getInstance(
							BusinessController.getApplication()).put(
							"auth_ticket",
							loginUserModel.authentication);
					CtripLoginManager.updateUserModel(loginUserModel);
					// Whether the returned ID belongs to a registered member is taken from the
					// response's isMember flag.
					SessionCache.getInstance().put(
							SessionCache.SessionCacheEnum.isUseridRegisted,
							Boolean.valueOf(response.isMember));

					LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");

					BusinessController.setAttribute(CacheKeyEnum.user_id,
							response.userID);
					// A nonmember has no display name, so user_name is set to an empty string.
					BusinessController.setAttribute(CacheKeyEnum.user_name, "");

					// Status 2 is set only by this nonmember path; member logins set 1 and
					// failures set 0.
					CtripLoginManager
							.updateLoginStatus(2);
					// The second argument is true here, while handleLoginSuccessResponse passes
					// false for member logins.
					CtripLoginManager.setLoginSuccessCookie(loginUserModel.authentication, true);

					// Refreshes the push subscription for the new identity; every call in this
					// class passes false.
					sendPushMsgSubscribe(false);

					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "SuccessCallBack");
					traceMap.put("resultMsg", "");
					// Elapsed time is reported in seconds, for example 2500 ms gives 2.5.
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_nomemberlogin_success", traceMap);
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender, int index) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[index];
					BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[index];

					// Any failure resets the login status to 0 before the trace is logged.
					CtripLoginManager
							.updateLoginStatus(0);
					long et = System.currentTimeMillis();
					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					// The framework's error code is embedded in the result string, while resultMsg
					// carries the framework's error text.
					traceMap.put("result",
							"FailedCallBack:errCode="
									+ responseEntity.getErrorCode());
					traceMap.put("resultMsg", responseEntity.getErrorInfo());
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_nomemberlogin_failed", traceMap);
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}

		return resultModel;
	}

	/**
	 * Member login with an ID and password. needSecure decides whether the returned user goes
	 * through LoginManager.getLoginMemberTask or straight to handleLoginSuccessResponse, and
	 * logWidgetTypeEnum decides the IS_OVERSEAS flag.
	 */
	public SenderResultModel sendLogin(final String userId,
			final String password, final LoginWidgetTypeEnum logWidgetTypeEnum,
			final boolean needSecure) {
		final long st = System.currentTimeMillis();
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						String[][] requirFieldInfoAry = {
								{ userId, "userId" },
								{ password, "password" } };
						// Both fields must be non-empty; the validator writes which one is missing
						// into msg.
						if (!StringUtil.checkEmptyOrNull(requirFieldInfoAry, msg)) {
							return false;
						}
						return true;
					}
				}, "sendLogin");

		if (resultModel.isCanSender()) {
			final BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateMemberLoginRequestEntity(userId, password,
							logWidgetTypeEnum);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					// Records the local time of the new ticket first, before any other login state
					// is written.
					LoadSender.setLocalTicketTime(CtripTime
							.getCurrentCalendar());

					long et = System.currentTimeMillis();
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					// This local shadows the outer request entity, and it is the entity at the
					// callback's index, so the trace's service code matches this response.
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];

					if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
					}
					OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity
							.getResponseBean();

					LoginCacheBean.getInstance();

					final OtherUserInformationModel userModel = response.userModel;

					// The user ID, name and ticket are stored before either branch below runs.
					BusinessController.setAttribute(CacheKeyEnum.user_id,
							userModel.userID);
					BusinessController.setAttribute(CacheKeyEnum.user_name,
							userModel.userName);
					LoginSessionCache.getInstance(
							BusinessController.getApplication()).put(
							"auth_ticket",
							userModel.authentication);
					// IS_OVERSEAS is "T" only for OverseasLogin; every other widget type stores
					// "F", which overwrites any earlier value.
					CtripLoginManager
							.updateLoginSession(
									"IS_OVERSEAS",
									logWidgetTypeEnum == LoginWidgetTypeEnum.OverseasLogin ? "T"
											: "F");
					if (null != userModel) {
						// With needSecure the view model goes to getLoginMemberTask under the
						// NORMAL_LOGIN scene; otherwise it is saved at once and encoded into the
						// session cache, because needEnc is true.
						if (needSecure) {
							LoginManager.getLoginMemberTask(
									SceneType.NORMAL_LOGIN,
									transUserInfoModelToViewModel(userModel),
									logWidgetTypeEnum);
						} else {
							handleLoginSuccessResponse(
									transUserInfoModelToViewModel(userModel),
									true, logWidgetTypeEnum, true);
						}
					}

					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "SuccessCallBack");
					traceMap.put("resultMsg", "");
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_memberlogin_success", traceMap);
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					// A failed login sets the status to 0 before the failure details are gathered.
					CtripLoginManager
							.updateLoginStatus(0);
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();

					// Result and message are copied only from a login response bean; otherwise the
					// errorCode and regMsgString already held by the singleton are used.
					if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
						OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					// Server text wins over the framework's error info; the latter is used only
					// when regMsgString is empty or null.
					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					// A stored code of 0 falls back to the framework code, for example 0 with an
					// entity error code of 500 logs errCode=500.
					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					long et = System.currentTimeMillis();
					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "FailedCallback:errCode=" + retCode);
					traceMap.put("resultMsg", retMsg);
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_memberlogin_failed", traceMap);
					return false;
				}

			};
			senderService(resultModel, callBackInterface, requestEntity);
		}

		return resultModel;
	}

	/**
	 * Copies the same seventeen fields from either a login user model or a summary user model into
	 * a new view model, renaming nickname to nickName. Any other type, and null (for which
	 * instanceof is false), gives an empty view model instead of null, so callers never get null
	 * back.
	 */
	public static UserInfoViewModel transUserInfoModelToViewModel(
			CtripBusinessBean userModel) {
		UserInfoViewModel userInfoVM = new UserInfoViewModel();

		if (userModel instanceof OtherUserInformationModel) {
			OtherUserInformationModel uInfoModel = (OtherUserInformationModel) userModel;
			if (null != uInfoModel) {
				// The fields are copied by reference, so userIconList is the same list object as
				// in the source model.
				userInfoVM.address = uInfoModel.address;
				userInfoVM.authentication = uInfoModel.authentication;
				userInfoVM.bindedMobilePhone = uInfoModel.bindedMobilePhone;
				userInfoVM.birthday = uInfoModel.birthday;
				userInfoVM.email = uInfoModel.email;
				userInfoVM.experience = uInfoModel.experience;
				userInfoVM.gender = uInfoModel.gender;
				userInfoVM.mobilephone = uInfoModel.mobilephone;
				userInfoVM.postCode = uInfoModel.postCode;
				userInfoVM.signUpdate = uInfoModel.signUpdate;
				userInfoVM.telephone = uInfoModel.telephone;
				userInfoVM.userName = uInfoModel.userName;
				userInfoVM.vipGrade = uInfoModel.vipGrade;
				userInfoVM.userID = uInfoModel.userID;
				userInfoVM.vipGradeRemark = uInfoModel.vipGradeRemark;
				userInfoVM.userIconList = uInfoModel.userIconList;
				userInfoVM.nickName = uInfoModel.nickname;
			}

		} else if (userModel instanceof UserSummaryInfoModel) {
			// Same field list as the branch above; a field added to one branch must be added to
			// the other to keep both login paths alike.
			UserSummaryInfoModel uInfoModel = (UserSummaryInfoModel) userModel;
			if (null != uInfoModel) {
				userInfoVM.address = uInfoModel.address;
				userInfoVM.authentication = uInfoModel.authentication;
				userInfoVM.bindedMobilePhone = uInfoModel.bindedMobilePhone;
				userInfoVM.birthday = uInfoModel.birthday;
				userInfoVM.email = uInfoModel.email;
				userInfoVM.experience = uInfoModel.experience;
				userInfoVM.gender = uInfoModel.gender;
				userInfoVM.mobilephone = uInfoModel.mobilephone;
				userInfoVM.postCode = uInfoModel.postCode;
				userInfoVM.signUpdate = uInfoModel.signUpdate;
				userInfoVM.telephone = uInfoModel.telephone;
				userInfoVM.userName = uInfoModel.userName;
				userInfoVM.vipGrade = uInfoModel.vipGrade;
				userInfoVM.userID = uInfoModel.userID;
				userInfoVM.vipGradeRemark = uInfoModel.vipGradeRemark;
				userInfoVM.userIconList = uInfoModel.userIconList;
				userInfoVM.nickName = uInfoModel.nickname;
			}
		}

		return userInfoVM;
	}

	/**
	 * Marks the person, address and user-info loading states as init so they reload for the new
	 * user, then empties LoginSessionCache. Anything put into LoginSessionCache before this call
	 * is dropped.
	 */
	private void initDataWithLoginSuccess() {
		Bus.callData(null, "personinfo/person_loading_state",
				OperateStateEnum.Update.name(),
				DownloaderStateEnum.init.name());
		Bus.callData(null, "personinfo/address_loading_state",
				OperateStateEnum.Update.name(),
				DownloaderStateEnum.init.name());
		Bus.callData(null, "personinfo/user_info_loading_state",
				OperateStateEnum.Update.name(),
				DownloaderStateEnum.init.name());

		LoginSessionCache.getInstance(BusinessController.getApplication())
				.clear();
	}

	/**
	 * Updates the push subscription on a new thread with a direct CtripBusiness.sendServer call
	 * instead of senderService, so no SenderCallBack runs. The thread state keyed by the result
	 * token is set active before the thread starts and finish when the response has been handled.
	 */
	public SenderResultModel sendPushMsgSubscribe(final boolean isSubscribe) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendPushMsgSubscribe");

		if (resultModel.isCanSender()) {
			// Marked active here, on the caller's thread, so the state is set before the
			// background thread can reach its finish step.
			ThreadStateManager.setThreadState(resultModel.getToken(),
					ThreadStateEnum.activite);

			final BusinessRequestEntity requestEntity = BusinessRequestEntity
					.getInstance();
			OtherPushMsgSubscribeRequest pushRequest = new OtherPushMsgSubscribeRequest();
			// Both the device token and the voip token take the same client_id attribute.
			pushRequest.deviceToken = BusinessController
					.getAttribute(CacheKeyEnum.client_id);
			// The parameter's value is sent as isCancelSubscribe.
			pushRequest.isCancelSubscribe = isSubscribe;
			pushRequest.voipToken = BusinessController
					.getAttribute(CacheKeyEnum.client_id);
			requestEntity.setRequestBean(pushRequest);
			requestEntity.setShortConn(true);
			requestEntity.setProtocolBuffer(true);
			// The token links this request to the returned result model and to the thread state
			// set above.
			requestEntity.setToken(resultModel.getToken());

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Blocks only the background thread; the method has already returned the
					// result model to its caller.
					BusinessResponseEntity responseEntity = CtripBusiness
							.sendServer(requestEntity,
									OtherPushMsgSubscribeResponse.class);
					OtherPushMsgSubscribeResponse responseBean = (OtherPushMsgSubscribeResponse) responseEntity
							.getResponseBean();

					// The server message is logged only when the response state is "0" and the
					// message is non-empty; other outcomes are not logged.
					if (responseEntity.getResponseState().equals("0")
							&& !StringUtil.emptyOrNull(responseBean.resultMessage)) {
						LogUtil.d(responseBean.resultMessage);
					}

					ThreadStateManager.setThreadState(
							resultModel.getToken(), ThreadStateEnum.finish);
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
		return resultModel;
	}

	/**
	 * Requests a one-time login password for a phone number and writes the outcome into the
	 * cacheBean the caller supplied. The caller keeps that bean to read the counts and result
	 * after the callback.
	 */
	public SenderResultModel sendGetDynamicPassword(final String mobileNum,
			final DynamicPwdCacheBean cacheBean) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendGetDynamicPassword");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateGetDynamicPasswordRequestEntity(mobileNum);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					SendDynamicPasswordResponse response = (SendDynamicPasswordResponse) responseEntity
							.getResponseBean();
					// Success copies the send limits along with the result; failure below copies
					// only result and message, so the counts keep their earlier values.
					cacheBean.iMaxSendTimes = response.maxSendTimes;
					cacheBean.iLeftSendTimes = response.leftSendTimes;
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					SendDynamicPasswordResponse response = (SendDynamicPasswordResponse) responseEntity
							.getResponseBean();
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}
		return resultModel;
	}

	/**
	 * Two chained requests: a dynamic-password login whose ticket is written into the summary
	 * request, then a user-summary request whose model completes the login. Both callbacks branch
	 * on the response bean type, not on the index.
	 */
	public SenderResultModel sendDynamicPwdLogin(final String mobileNum,
			final String verifyCode, final LoginEntranceEnum loginEntranceEnum) {
		final long st = System.currentTimeMillis();
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendDynamicPwdLogin");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateDynamicPwdLoginRequestEntity(mobileNum,
							verifyCode, loginEntranceEnum);

			// Second entity, sent empty; its authToken is filled only in the success callback of
			// the first request.
			final BusinessRequestEntity userRequestEntity = BusinessRequestEntity
					.getInstance();
			final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
			userRequestEntity.setRequestBean(userRequest);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					long et = System.currentTimeMillis();
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
						LoginByDynamicPasswordResponse response = (LoginByDynamicPasswordResponse) responseEntity
								.getResponseBean();
						LoginCacheBean.getInstance().result = response.result;
						LoginCacheBean.getInstance().regMsgString = response.resultMessage;
						// The ticket is saved in the login session and also copied into the
						// pending summary request, so that request carries it.
						LoginManager.updateLoginSession("auth_ticket",
								response.ticket);
						userRequest.authToken = response.ticket;
					}

					// Here requestEntity is the captured first entity, so the success trace logs
					// the dynamic-password service code even though the summary response triggered
					// it.
					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						HashMap<String, Object> traceMap = new HashMap<String, Object>();
						traceMap.put("token", resultModel.getToken());
						traceMap.put("serviceCode", requestEntity
								.getRequestBean().getRealServiceCode());
						traceMap.put("isShortConn",
								requestEntity.isShortConn() ? 1 : 0);
						traceMap.put("result", "SuccessCallBack");
						traceMap.put("resultMsg", "");
						traceMap.put("elapsedTime", (et - st) / 1000f);
						traceMap.put("hasNetwork",
								NetworkStateUtil.checkNetworkState() ? 1 : 0);
						traceMap.put("networkType",
								NetworkStateUtil.getNetworkTypeInfo());

						LogUtil.logTrace("o_sender_DynamicPwdLogin_success",
								traceMap);

						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;
						// A missing summary model skips the save, but the success trace above is
						// already logged and the callback still returns true.
						if (null != userModel) {
							handleLoginSuccessResponse(
									transUserInfoModelToViewModel(userModel),
									true, LoginWidgetTypeEnum.NormalType, true);
						}
					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					long et = System.currentTimeMillis();
					// Either step failing resets the login status to 0.
					CtripLoginManager
							.updateLoginStatus(0);
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
						LoginByDynamicPasswordResponse response = (LoginByDynamicPasswordResponse) responseEntity
								.getResponseBean();

						// This callback writes result, not errorCode, so retCode below starts from
						// whatever errorCode the singleton already holds.
						loginCacheBean.result = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();

						loginCacheBean.result = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					// When the held errorCode is 0, the framework's error code is logged instead.
					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "FailedCallback:errCode=" + retCode);
					traceMap.put("resultMsg", retMsg);
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_DynamicPwdLogin_failed",
							traceMap);
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					userRequestEntity);

		}
		return resultModel;
	}

	/**
	 * Requests an SMS verification code; appID and isNew are passed through to the request
	 * builder. As with the dynamic password, the caller's cacheBean receives the limits and
	 * result.
	 */
	public SenderResultModel sendGetVerifyCode(final String mobileNum,
			final int appID, final boolean isNew,
			final VerifyCodeCacheBean cacheBean) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendGetVerifyCode");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateGetVerifyCodeRequestEntity(mobileNum, appID, isNew);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					SendVerifyCodeResponse response = (SendVerifyCodeResponse) responseEntity
							.getResponseBean();
					// On success both the send limits and result are copied; the failure path
					// copies only result and message.
					cacheBean.iMaxSendTimes = response.maxSendTimes;
					cacheBean.iLeftSendTimes = response.leftSendTimes;
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					SendVerifyCodeResponse response = (SendVerifyCodeResponse) responseEntity
							.getResponseBean();
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}
		return resultModel;
	}

	/**
	 * Checks a received verification code over a short connection. On success the returned uID,
	 * token and expiration time are copied into the caller's cacheBean for later token-based
	 * calls.
	 */
	public SenderResultModel sendCheckVerifyCode(final String mobileNum,
			final String verifyCode, final int appID,
			final VerifyCodeCacheBean cacheBean) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendCheckVerifyCode");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateCheckVerifyCodeRequestEntity(mobileNum,
							verifyCode, appID);
			requestEntity.setShortConn(true);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ValidateMobilePhoneResponse response = (ValidateMobilePhoneResponse) responseEntity
							.getResponseBean();

					// A missing response bean leaves the cacheBean unchanged, yet the callback
					// still reports success.
					if (null != response) {
						cacheBean.iMaxSendTimes = response.maxSendTimes;
						cacheBean.iLeftSendTimes = response.leftSendTimes;
						cacheBean.uID = response.uID;
						cacheBean.expirationTime = response.expirationTime;
						cacheBean.token = response.token;
						cacheBean.result = response.result;
						cacheBean.resultMessage = response.resultMessage;
					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ValidateMobilePhoneResponse response = (ValidateMobilePhoneResponse) responseEntity
							.getResponseBean();
					// On failure only result and message are copied, and only when a bean was
					// parsed.
					if (null != response) {
						cacheBean.result = response.result;
						cacheBean.resultMessage = response.resultMessage;
					}
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}
		return resultModel;
	}

	/**
	 * Resets a password with the auth token from a verified phone and writes the outcome into the
	 * caller's cacheBean. Both callbacks copy the same two fields.
	 */
	public SenderResultModel sendResetPwdByAuthToken(final String authToken,
			final String passWord, final AuthTokenCacheBean cacheBean) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendResetPwdByAuthToken");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateResetPwdByAuthTokenRequestEntity(authToken,
							passWord);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ResetPasswordByMobileAuthTokenResponse response = (ResetPasswordByMobileAuthTokenResponse) responseEntity
							.getResponseBean();
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ResetPasswordByMobileAuthTokenResponse response = (ResetPasswordByMobileAuthTokenResponse) responseEntity
							.getResponseBean();
					cacheBean.result = response.result;
					cacheBean.resultMessage = response.resultMessage;
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}
		return resultModel;
	}

	/**
	 * Authenticates a third-party auth code and stores the linked account details in the
	 * OtherThirdAccountCacheBean singleton. getContextInfo and sendRegisterByMobileAuthToken later
	 * read its openID and accessToken.
	 */
	public SenderResultModel sendCheckThirdAccountStatusV2(
			final ThirdPary_SourceType sourceType, final String authCode) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendCheckThirdAccountStatusV2");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateThirdPartAuthenticateRequestEntity(sourceType,
							authCode);
			requestEntity.setShortConn(true);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ThirdPartAuthenticateResponse response = (ThirdPartAuthenticateResponse) responseEntity
							.getResponseBean();
					OtherThirdAccountCacheBean account = OtherThirdAccountCacheBean
							.getInstance();
					// On success the result is derived from uID rather than copied from the
					// server: an empty or null uID gives 1 and a non-empty one gives 0.
					account.uid = response.uID;
					if(StringUtil.emptyOrNull(response.uID)){
						account.result = 1;
					}else{
						account.result = 0;
					}
					
					account.accessToken = response.accessToken;
					account.openID = response.openID;
					account.bindMail = response.bindedEmail;
					account.bindMobileNum = response.bindedMobilePhone;
					account.resultMessage = response.resultMessage;

					// Only the extension entry with key exactly "Mobile" (case-sensitive) is used;
					// if it appears twice the last one wins, and with none trdPartyMobileNum keeps
					// its old value.
					for (KeyValueStringItemModel keyValueItem : response.extension) {
						if (keyValueItem.key.equals("Mobile")) {
							account.trdPartyMobileNum = keyValueItem.value;
						}

					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					ThirdPartAuthenticateResponse response = (ThirdPartAuthenticateResponse) responseEntity
							.getResponseBean();

					OtherThirdAccountCacheBean account = OtherThirdAccountCacheBean
							.getInstance();
					// Unlike the success path, failure copies the server's result code directly.
					account.uid = response.uID;
					account.result = response.result;
					account.accessToken = response.accessToken;
					account.openID = response.openID;
					account.bindMail = response.bindedEmail;
					account.bindMobileNum = response.bindedMobilePhone;
					account.resultMessage = response.resultMessage;

					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity);
		}
		return resultModel;
	}

	/**
	 * Third-party login with automatic account binding, chained the same way as the
	 * dynamic-password login: the login response's ticket is copied into the summary request. The
	 * summary response then hands the user to LoginManager under the THIRD_PART scene.
	 */
	public SenderResultModel sendAutoBindThirdPartyLogin(
			final String authCode, final ThirdPary_SourceType sourceType,
			final LoginEntranceEnum loginEntranceEnum,
			final LoginWayEnum loginWayEnum) {
		final long st = System.currentTimeMillis();
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendAutoBindThirdPartyLogin");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateAutoThirdPartLoginRequestEntity(authCode,
							sourceType, loginEntranceEnum, loginWayEnum);

			// Empty summary request; it gets the ticket only when the first response arrives.
			final BusinessRequestEntity userRequestEntity = BusinessRequestEntity
					.getInstance();
			final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
			userRequestEntity.setRequestBean(userRequest);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];

					// The entity at the callback index, so traces from the summary step report the
					// summary service code.
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
						ThirdPartLoginResponse response = (ThirdPartLoginResponse) responseEntity
								.getResponseBean();
						LoginCacheBean.getInstance().result = response.result;
						LoginCacheBean.getInstance().regMsgString = response.resultMessage;
						// The ticket is saved in the login session and placed into the pending
						// summary request.
						LoginManager.updateLoginSession("auth_ticket",
								response.ticket);
						userRequest.authToken = response.ticket;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						long et = System.currentTimeMillis();
						HashMap<String, Object> traceMap = new HashMap<String, Object>();
						traceMap.put("token", resultModel.getToken());
						traceMap.put("serviceCode", requestEntity
								.getRequestBean().getRealServiceCode());
						traceMap.put("isShortConn",
								requestEntity.isShortConn() ? 1 : 0);
						traceMap.put("result", "SuccessCallBack");
						traceMap.put("resultMsg", "");
						traceMap.put("elapsedTime", (et - st) / 1000f);
						traceMap.put("hasNetwork",
								NetworkStateUtil.checkNetworkState() ? 1 : 0);
						traceMap.put("networkType",
								NetworkStateUtil.getNetworkTypeInfo());
						// The trace adds CtripLoginManager's isWechatWakeUp flag, which the member
						// and nonmember traces do not include.
						traceMap.put("isWechatWakeUp",
								CtripLoginManager.isWechatWakeUp());
						LogUtil.logTrace("o_sender_TrdAutoBindlogin_success",
								traceMap);

						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;
						// The user ID, name and ticket are stored before LoginManager takes over
						// the user model.
						BusinessController.setAttribute(CacheKeyEnum.user_id,
								userModel.userID);
						BusinessController.setAttribute(CacheKeyEnum.user_name,
								userModel.userName);
						LoginSessionCache.getInstance(
								BusinessController.getApplication()).put(
								"auth_ticket",
								userModel.authentication);
						LoginManager.getLoginMemberTask(
								SceneType.THIRD_PART,
								transUserInfoModelToViewModel(userModel),
								LoginWidgetTypeEnum.NormalType);
						// The login session is cleared after getLoginMemberTask has been given the
						// view model.
						LoginManager.clearLoginSession();
					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];
					CtripLoginManager
							.updateLoginStatus(0);

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					// These third-party failures write errorCode, not result, so retCode below
					// reflects the server's code when one was parsed.
					if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
						ThirdPartLoginResponse response = (ThirdPartLoginResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					long et = System.currentTimeMillis();
					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "FailedCallBack:errCode=" + retCode);
					traceMap.put("resultMsg", retMsg);
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());
					traceMap.put("isWechatWakeUp",
							CtripLoginManager.isWechatWakeUp());
					LogUtil.logTrace("o_sender_TrdAutoBindlogin_failed",
							traceMap);
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					userRequestEntity);
		}

		return resultModel;
	}

	/**
	 * Third-party login that binds to an existing account given by userName and passWord. It
	 * follows the same two-step ticket chain as sendAutoBindThirdPartyLogin.
	 */
	public SenderResultModel sendBindCtripAccountThirdPartyLogin(
			final String authCode, final String userName,
			final String passWord, final ThirdPary_SourceType sourceType,
			final LoginEntranceEnum loginEntranceEnum,
			final LoginWayEnum loginWayEnum) {
		final long st = System.currentTimeMillis();
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendBindCtripAccountThirdPartyLogin");
		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateThirdPartBindRequestEntity(authCode, userName,
							passWord, sourceType, loginEntranceEnum,
							loginWayEnum);

			final BusinessRequestEntity userRequestEntity = BusinessRequestEntity
					.getInstance();
			final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
			userRequestEntity.setRequestBean(userRequest);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
						ThirdPartBindAndLoginResponse response = (ThirdPartBindAndLoginResponse) responseEntity
								.getResponseBean();
						LoginCacheBean.getInstance().result = response.result;
						LoginCacheBean.getInstance().regMsgString = response.resultMessage;
						LoginManager.updateLoginSession("auth_ticket",
								response.ticket);
						userRequest.authToken = response.ticket;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;

						// With a user model, this flow first saves the login through
						// handleLoginSuccessResponse and sets the application's third-login flag,
						// then also hands the user to getLoginMemberTask below.
						if (null != userModel) {
							CtripBaseApplication.getInstance()
									.setThirdLoginSuccess(true);
							handleLoginSuccessResponse(
									transUserInfoModelToViewModel(userModel),
									true, LoginWidgetTypeEnum.NormalType, true);
						}

						// The success trace is logged after the login has been saved and before
						// the attributes are set again.
						long et = System.currentTimeMillis();
						HashMap<String, Object> traceMap = new HashMap<String, Object>();
						traceMap.put("token", resultModel.getToken());
						traceMap.put("serviceCode", requestEntity
								.getRequestBean().getRealServiceCode());
						traceMap.put("isShortConn",
								requestEntity.isShortConn() ? 1 : 0);
						traceMap.put("result", "SuccessCallBack");
						traceMap.put("resultMsg", "");
						traceMap.put("elapsedTime", (et - st) / 1000f);
						traceMap.put("hasNetwork",
								NetworkStateUtil.checkNetworkState() ? 1 : 0);
						traceMap.put("networkType",
								NetworkStateUtil.getNetworkTypeInfo());
						traceMap.put("isWechatWakeUp",
								CtripLoginManager.isWechatWakeUp());
						LogUtil.logTrace("o_sender_TrdBindCtriplogin_success",
								traceMap);

						// These attributes overwrite the ones saveLoginStatus just wrote, using
						// the same model.
						BusinessController.setAttribute(CacheKeyEnum.user_id,
								userModel.userID);
						BusinessController.setAttribute(CacheKeyEnum.user_name,
								userModel.userName);
						LoginSessionCache.getInstance(
								BusinessController.getApplication()).put(
								"auth_ticket",
								userModel.authentication);
						LoginManager.getLoginMemberTask(
								SceneType.THIRD_PART,
								transUserInfoModelToViewModel(userModel),
								LoginWidgetTypeEnum.NormalType);
						// The login session is cleared after the handoff, as in the auto-bind
						// flow.
						LoginManager.clearLoginSession();
					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					// The time is taken first, so the logged duration excludes the processing
					// below.
					long et = System.currentTimeMillis();
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					final BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];
					CtripLoginManager
							.updateLoginStatus(0);

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
						ThirdPartBindAndLoginResponse response = (ThirdPartBindAndLoginResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "FailedCallBack:errCode=" + retCode);
					traceMap.put("resultMsg", retMsg);
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());
					traceMap.put("isWechatWakeUp",
							CtripLoginManager.isWechatWakeUp());
					LogUtil.logTrace("o_sender_TrdBindCtriplogin_failed",
							traceMap);
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					userRequestEntity);
		}

		return resultModel;
	}

	/**
	 * Restores a login from the encoded user model kept in LoginSharePrefs, without any network
	 * call. It returns true only when decoding gives a model with a non-empty authentication
	 * ticket. The optional handler receives message 4 on both paths, and LOGINTICKET_CHECK_FINISH
	 * only when nothing could be restored.
	 */
	public static boolean restoreLoginStatus(Handler mHandler) {
		boolean result = false;
		String sessionUserModelCache = LoginSharePrefs.getInstance(
				BusinessController.getApplication())
				.getSessionValueForUserModel();
		LoginUtil loginUtil = LoginUtil.getInstance();
		UserInfoViewModel userModel = loginUtil
				.DecodeUserModel(sessionUserModelCache);

		if (userModel != null
				&& !StringUtil.emptyOrNull(userModel.authentication)) {
			// Marks the ticket as present so later checks know a restored login exists.
			LoginUtil.getInstance().setLoginTicketStatus(true);
			// Only makes sure the singleton exists; the returned instance is not needed here.
			getInstance();
			saveLoginStatus(userModel);
			if (mHandler != null) {
				// On a successful restore the finish message is not sent here;
				// sendCheckLoginStatusByTicket's callbacks send it after the ticket is checked.
				mHandler.sendEmptyMessage(4);
			}
			result = true;
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
				mHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
			}
			result = false;
		}
		return result;
	}

	/**
	 * Writes a user model into every place the app reads login state: the session flags,
	 * CtripLoginManager, the BusinessController attributes and the auth_ticket session key. A null
	 * model skips all of that, but the local-login-success notification is still posted.
	 */
	public static void saveLoginStatus(UserInfoViewModel userModel) {
		if (null != userModel) {
			LoginManager.updateLoginSession(
					"IS_AUTO_LOGIN", "T");
			CtripLoginManager.updateUserModel(userModel);

			BusinessController.setAttribute(CacheKeyEnum.user_id,
					userModel.userID);
			
			BusinessController.setAttribute(CacheKeyEnum.user_name,
					userModel.userName);

			LoginManager.updateLoginSession("auth_ticket",
					userModel.authentication);

			// The message center is forced to update before the status becomes 1.
			CtripMessageCenterManager.getInstance().foreceUpdateMsgCenter();

			CtripLoginManager
					.updateLoginStatus(1);
		}

		// Posted outside the null check, so listeners are notified even when no model was saved.
		LoginUtil.postNotification("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION");
	}

	/**
	 * Common finish for successful member logins. It resets the loading states, saves the user,
	 * sets the login cookie, refreshes the push subscription and starts the passenger and address
	 * downloads. needEnc decides whether the encoded model is cached for restoreLoginStatus.
	 * logWidgetType and refreshTrdMem are not read in this body.
	 */
	public void handleLoginSuccessResponse(UserInfoViewModel userModel,
			boolean needEnc, LoginWidgetTypeEnum logWidgetType,
			boolean refreshTrdMem) {
		
		
		
		// Must run before saveLoginStatus: it clears LoginSessionCache, so clearing it afterwards
		// would drop values written during the save.
		initDataWithLoginSuccess();
		saveLoginStatus(userModel);
		// Reads authentication without a null check, so callers must pass a non-null model.
		CtripLoginManager.setLoginSuccessCookie(userModel.authentication, false);
		CtripActionLogUtil.setUBTInitEnv(BusinessController.getApplication());
		// update push info
		sendPushMsgSubscribe(false);
		
		// A failing bus download is only printed, so the encoding step below still runs.
		try {
			Bus.callData(null, "personinfo/download_passenger", false);
			Bus.callData(null, "personinfo/address_download", false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The encoded model is cached under OPTION_USERMODEL_CACHE so a later start can restore
		// the login; the ticket-check failure path passes false because the model it has is
		// already the cached one.
		if (needEnc) {
			LoginUtil loginUtil = LoginUtil.getInstance();
			String encUserInfo = loginUtil.EncodeUserModel(userModel);
			LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE",
					encUserInfo);
		}
	}

	/**
	 * Builds the context list sent with a third-party bind: one entry for each device-info JSON
	 * key, then an OpenID entry taken from the third-account cache.
	 */
	private ArrayList<KeyValueStringItemModel> getContextInfo() {
		ArrayList<KeyValueStringItemModel> list = new ArrayList<KeyValueStringItemModel>();
		KeyValueStringItemModel keyvalueItem;
		Iterator<?> it;
		JSONObject jsonObject = DeviceInfoUtil.getDeviceInfo();
		it = jsonObject.keys();
		while (it.hasNext()) {
			try {
				keyvalueItem = new KeyValueStringItemModel();
				// A key whose value can't be read as a string throws, the empty catch drops that
				// entry, and the loop goes on with the next key.
				keyvalueItem.key = it.next().toString();
				keyvalueItem.value = jsonObject.getString(keyvalueItem.key);
				list.add(keyvalueItem);
			} catch (Exception e) {
			}
		}

		keyvalueItem = new KeyValueStringItemModel();
		keyvalueItem.key = "OpenID";
		// OpenID is appended last even when the cached value is null, so the list always has at
		// least this one entry.
		keyvalueItem.value = OtherThirdAccountCacheBean.getInstance().openID;
		list.add(keyvalueItem);

		return list;
	}

	/**
	 * Checks a stored user's ticket by asking for the user summary with it. Success refreshes the
	 * saved login from the server's model. Failure with one of four error codes logs the user out;
	 * any other failure keeps the given model logged in. loginStatus lets only one check run at a
	 * time.
	 */
	public SenderResultModel sendCheckLoginStatusByTicket(
			final UserInfoViewModel userModel, final Handler mHandler) {
		final long st = System.currentTimeMillis();
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendCheckLoginStatusByTicket");
		if (resultModel.isCanSender()) {
			// A check already in flight makes this call return at once; the returned model still
			// reports that sending was allowed, but no request is sent.
			if (null == instance
					|| instance.loginStatus == eLoginStatusChecked) {
				instance.loginStatus = eLoginStatusChecking;
			} else {
				return resultModel;
			}

			BusinessRequestEntity userRequestEntity = LoginSenderUtil
					.GenerateUserSummaryInfoRequestEntity(userModel.authentication);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					long et = System.currentTimeMillis();
					// Reset first in each callback so a new check can start even if the code below
					// throws.
					instance.loginStatus = eLoginStatusChecked;
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;
						if (null != userModel) {
							// needEnc is true here, so the refreshed model replaces the encoded
							// copy in OPTION_USERMODEL_CACHE.
							handleLoginSuccessResponse(
									transUserInfoModelToViewModel(userModel),
									true, LoginWidgetTypeEnum.NormalType, false);
						}

					}

					// The handler gets message 4 and then LOGINTICKET_CHECK_FINISH, the same pair
					// the non-logout failure path sends.
					if (mHandler != null) {
						mHandler.sendEmptyMessage(4);
						mHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
					}

					BusinessRequestEntity requestEntity = sender
							.getRequestEntityArr()[requestEntityIndex];
					HashMap<String, Object> traceMap = new HashMap<String, Object>();
					traceMap.put("token", resultModel.getToken());
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("result", "SuccessCallBack");
					traceMap.put("resultMsg", "");
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_CheckLoginStatus_success",
							traceMap);
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					long et = System.currentTimeMillis();
					instance.loginStatus = eLoginStatusChecked;
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					// Reset to 0 so that a code left by an earlier call can't trigger the logout
					// below when this response has no summary bean; regMsgString is not reset.
					loginCacheBean.errorCode = 0;
					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					// these ticket error codes mean the session is gone and the user is logged out
					if (loginCacheBean.errorCode == 2002
							|| loginCacheBean.errorCode == 1001
							|| loginCacheBean.errorCode == 3001
							|| loginCacheBean.errorCode == 2001) {
						LoginUtil.logOutByLoginCheck();
						// Code 2002 also clears the saved password, turns off password saving
						// while keeping ID saving, and marks the ticket as absent.
						if (loginCacheBean.errorCode == 2002) {
							LoginManager.updateLoginSession(
									"IS_SAVE_USER_PWD", "F");
							LoginManager.updateLoginSession(
									"IS_SAVE_USER_ID", "T");
							LoginManager.updateLoginSession(
									"USER_PWD", "");
							LoginUtil.getInstance().setLoginTicketStatus(false);
						}

						if (mHandler != null) {
							// Logout paths send message 4100 before the finish message, instead of
							// the 4 used elsewhere.
							mHandler.sendEmptyMessage(4100);
							mHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
						}

						BusinessRequestEntity requestEntity = sender
								.getRequestEntityArr()[requestEntityIndex];
						HashMap<String, Object> traceMap = new HashMap<String, Object>();
						traceMap.put("token", resultModel.getToken());
						traceMap.put("serviceCode",
								requestEntity.getRequestBean()
										.getRealServiceCode());
						traceMap.put("isShortConn",
								requestEntity.isShortConn() ? 1 : 0);
						traceMap.put("result", "FailedCallback:errCode="
								+ retCode);
						traceMap.put("resultMsg", retMsg);
						traceMap.put("elapsedTime", (et - st) / 1000f);
						traceMap.put("hasNetwork",
								NetworkStateUtil.checkNetworkState() ? 1 : 0);
						traceMap.put("networkType",
								NetworkStateUtil.getNetworkTypeInfo());

						LogUtil.logTrace(
								"o_sender_CheckLoginStatus_failed", traceMap);
					} else {
						// Any other failure, such as a network error that leaves errorCode at 0,
						// keeps the caller's model logged in without re-encoding it, and logs a
						// trace labelled as a restored success.
						if (userModel != null) {
							handleLoginSuccessResponse(userModel, false,
									LoginWidgetTypeEnum.NormalType, false);
						}

						if (mHandler != null) {
							mHandler.sendEmptyMessage(4);
							mHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
						}

						BusinessRequestEntity requestEntity = sender
								.getRequestEntityArr()[requestEntityIndex];
						HashMap<String, Object> traceMap = new HashMap<String, Object>();
						traceMap.put("token", resultModel.getToken());
						traceMap.put("serviceCode",
								requestEntity.getRequestBean()
										.getRealServiceCode());
						traceMap.put("isShortConn",
								requestEntity.isShortConn() ? 1 : 0);
						traceMap.put("result",
								"SuccessCallBack:Restore LoginTicket.");
						traceMap.put("resultMsg", retMsg);
						traceMap.put("elapsedTime", (et - st) / 1000f);
						traceMap.put("hasNetwork",
								NetworkStateUtil.checkNetworkState() ? 1 : 0);
						traceMap.put("networkType",
								NetworkStateUtil.getNetworkTypeInfo());

						LogUtil.logTrace("o_sender_CheckLoginStatus_success",
								traceMap);
					}

					// Returns false on every failure path, including the one that keeps the user
					// logged in.
					return false;
				}
			};
			senderService(resultModel, callBackInterface, userRequestEntity);

		}

		return resultModel;
	}

	/**
	 * Logs in with a mobile auth token in two chained steps. The login response's ticket is placed
	 * only into the summary request; this flow does not write it to the login session. The summary
	 * model is then saved through handleLoginSuccessResponse.
	 */
	public SenderResultModel sendLoginByMobileAuthToken(final String token,
			final LoginTypeEnum loginTypeEnum,
			final LoginEntranceEnum loginEntranceEnum,
			final LoginWayEnum loginWayEnum) {
		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {
					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendLoginByMobileAuthToken");

		if (resultModel.isCanSender()) {
			final BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateLoginByMoblieAuthTokenRequestEntity(token,
							loginTypeEnum, loginEntranceEnum, loginWayEnum);

			final BusinessRequestEntity userRequestEntity = BusinessRequestEntity
					.getInstance();
			final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
			userRequestEntity.setRequestBean(userRequest);
			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof LoginByMoblieAuthTokenResponse) {
						LoginByMoblieAuthTokenResponse response = (LoginByMoblieAuthTokenResponse) responseEntity
								.getResponseBean();
						LoginCacheBean.getInstance().result = response.result;
						LoginCacheBean.getInstance().regMsgString = response.resultMessage;
						userRequest.authToken = response.ticket;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;
						if (null != userModel) {
							handleLoginSuccessResponse(
									transUserInfoModelToViewModel(userModel),
									true, LoginWidgetTypeEnum.NormalType, true);
							// The login session is cleared only after a summary model has been
							// saved.
							LoginManager.clearLoginSession();
						}
					}
					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					// Clears the singleton first so the failure codes reflect only this attempt.
					loginCacheBean.clean();
					if (responseEntity.getResponseBean() instanceof LoginByMoblieAuthTokenResponse) {
						LoginByMoblieAuthTokenResponse response = (LoginByMoblieAuthTokenResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					if (StringUtil.emptyOrNull(retMsg)) {
						retMsg = responseEntity.getErrorInfo();
					}

					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						retCode = responseEntity.getErrorCode();
					}

					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					userRequestEntity);

		}

		return resultModel;
	}

	/**
	 * Registers with a mobile token, binds the pending third-party account and fetches the user
	 * summary, as three entities in order. Each success callback feeds the next request: the new
	 * uID becomes the bind request's loginName, and the bind ticket becomes the summary request's
	 * authToken. All three use short connections.
	 */
	public SenderResultModel sendRegisterByMobileAuthToken(
			final String mobileNum, final String mobileToken,
			final String password, final ThirdPary_SourceType sourceType,
			final LoginEntranceEnum loginEntranceEnum,
			final LoginWayEnum loginWayEnum) {

		SenderResultModel resultModel = checkValueAndGetSenderResul(
				new CheckValueInterface() {

					@Override
					public boolean checkValue(String token, StringBuilder msg) {
						return true;
					}
				}, "sendRegisterByMobileAuthToken");

		if (resultModel.isCanSender()) {
			BusinessRequestEntity requestEntity = LoginSenderUtil
					.GenerateRegisterByMobileTokenRequestEntity(mobileToken,
							password);
			requestEntity.setShortConn(true);

			final BusinessRequestEntity thirdPartBindRequestEntity = BusinessRequestEntity
					.getInstance();
			final ThirdPartBindAndLoginRequest thirdPartBindRequest = new ThirdPartBindAndLoginRequest();
			// The request token comes from the account cached by sendCheckThirdAccountStatusV2 and
			// is left unset when that cache holds no access token.
			if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean
					.getInstance().accessToken)) {
				thirdPartBindRequest.requestToken = OtherThirdAccountCacheBean
						.getInstance().accessToken;
			}
			// The enum's toString value is sent as the third-party type, so renaming a constant
			// changes what is sent.
			thirdPartBindRequest.thirdType = sourceType.toString();
			thirdPartBindRequest.password = password;
			thirdPartBindRequest.autoLogin = true;
			thirdPartBindRequest.loginEntrance = loginEntranceEnum;
			thirdPartBindRequest.loginWay = loginWayEnum;
			// Device info plus the cached OpenID, built by getContextInfo at the time of this
			// call.
			thirdPartBindRequest.contextList = getContextInfo();

			thirdPartBindRequestEntity.setShortConn(true);
			thirdPartBindRequestEntity.setRequestBean(thirdPartBindRequest);

			final BusinessRequestEntity userRequestEntity = BusinessRequestEntity
					.getInstance();
			final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
			userRequestEntity.setShortConn(true);
			userRequestEntity.setRequestBean(userRequest);

			SenderCallBack callBackInterface = new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];
					if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
						RegisterByMobileAuthTokenResponse response = (RegisterByMobileAuthTokenResponse) responseEntity
								.getResponseBean();
						// An empty uID leaves loginName unset in the bind request.
						if (!StringUtil.emptyOrNull(response.uID)) {
							thirdPartBindRequest.loginName = response.uID;
						}
					}

					if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
						ThirdPartBindAndLoginResponse response = (ThirdPartBindAndLoginResponse) responseEntity
								.getResponseBean();
						// This flow stores the bind ticket in LoginSessionCache and copies it into
						// the summary request.
						LoginSessionCache.getInstance(
								BusinessController.getApplication()).put(
								"auth_ticket", response.ticket);
						userRequest.authToken = response.ticket;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						UserSummaryInfoModel userModel = response.userModel;
						// The summary model goes straight to getLoginMemberTask under the
						// THIRD_PART scene, and the login session is cleared afterwards.
						LoginManager
								.getLoginMemberTask(
										SceneType.THIRD_PART,
										transUserInfoModelToViewModel(userModel),
										LoginWidgetTypeEnum.NormalType);
						LoginManager.clearLoginSession();
					}

					return true;
				}

				@Override
				public boolean senderFail(SenderTask sender,
						int requestEntityIndex) {
					BusinessResponseEntity responseEntity = sender
							.getResponseEntityArr()[requestEntityIndex];

					LoginCacheBean loginCacheBean = LoginCacheBean
							.getInstance();
					loginCacheBean.clean();
					if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
						RegisterByMobileAuthTokenResponse response = (RegisterByMobileAuthTokenResponse) responseEntity
								.getResponseBean();
						// The registration response uses returnCode and returnMessage, while the
						// other two steps use result and resultMessage.
						loginCacheBean.errorCode = response.returnCode;
						loginCacheBean.regMsgString = response.returnMessage;
					}

					if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
						ThirdPartBindAndLoginResponse response = (ThirdPartBindAndLoginResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						loginCacheBean.errorCode = response.result;
						loginCacheBean.regMsgString = response.resultMessage;
					}

					String retMsg = loginCacheBean.regMsgString;
					// Unlike the other failure callbacks, the fallbacks are written back into the
					// cache bean, so a caller reading LoginCacheBean sees, for example, the
					// framework's error text when the server message was empty.
					if (StringUtil.emptyOrNull(retMsg)) {
						loginCacheBean.regMsgString = responseEntity
								.getErrorInfo();
					}

					int retCode = loginCacheBean.errorCode;
					if (retCode == 0) {
						loginCacheBean.errorCode = responseEntity
								.getErrorCode();
					}
					return false;
				}
			};
			senderService(resultModel, callBackInterface, requestEntity,
					thirdPartBindRequestEntity, userRequestEntity);

		}

		return resultModel;
	}

	/**
	 * Auto-login at start-up, based on the saved session keys. IS_AUTO_LOGIN must be "T". A saved
	 * ID and password give a member login; otherwise a saved ticket gives a user-summary request;
	 * with neither, nothing is sent. A null validator is passed to checkValueAndGetSenderResul.
	 */
	public SenderResultModel sendGetUserInfoNew(Handler mainHandlerParam) {
		final long st = System.currentTimeMillis();
		final Handler mainHandler = mainHandlerParam;

		SenderResultModel resultModel = checkValueAndGetSenderResul(
				null, "sendGetUserInfoNew");

		String isAutoLogin = LoginManager
				.getLoginSessionForKey("IS_AUTO_LOGIN");
		String userId = LoginManager
				.getLoginSessionForKey("USER_ID");
		String userPwd = LoginManager
				.getLoginSessionForKey("USER_PWD");
		String ticket = LoginManager.getLoginSessionForKey("auth_ticket");

		// Checked after the session keys are read: anything other than exactly "T", including
		// null, stops here with canSender false.
		if (!"T".equals(isAutoLogin)) {
			resultModel.setCanSender(false);
			return resultModel;
		}

		BusinessRequestEntity loginRE = BusinessRequestEntity.getInstance();
		// The stored USER_PWD value is passed on as it is; sendRegist stores it already encrypted.
		if (!StringUtil.emptyOrNull(userId)
				&& !StringUtil.emptyOrNull(userPwd)) {
			loginRE = LoginSenderUtil.GenerateMemberLoginRequestEntity(userId,
					userPwd, LoginWidgetTypeEnum.NormalType);
		} else {
			if (StringUtil.emptyOrNull(ticket)) {
				resultModel.setCanSender(false);
				return resultModel;
			} else {
				// The ticket path reuses the empty entity created above and gives it a summary
				// request that carries the saved ticket.
				final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
				userRequest.authToken = ticket;
				loginRE.setRequestBean(userRequest);
			}
		}

		SenderCallBack callBackInterface = new SenderCallBack() {
			@Override
			public boolean senderSuccess(SenderTask sender,
					int requestEntityIndex) {
				long et = System.currentTimeMillis();

				HashMap<String, Object> traceMap = new HashMap<String, Object>();

				BusinessResponseEntity responseEntity = sender
						.getResponseEntityArr()[requestEntityIndex];
				final BusinessRequestEntity requestEntity = sender
						.getRequestEntityArr()[requestEntityIndex];
				// Only one entity is ever sent, so index 0 is the only case handled.
				if (requestEntityIndex == 0) {
					if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
						OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity
								.getResponseBean();
						LoginCacheBean loginCacheBean = LoginCacheBean
								.getInstance();
						OtherUserInformationModel userModel = response.userModel;
						// The login branch also stores resSourceID, which the summary branch below
						// does not have.
						if (null != userModel) {
							UserInfoViewModel userInfoVM = transUserInfoModelToViewModel(userModel);
							CtripLoginManager.updateUserModel(userInfoVM);

							BusinessController.setAttribute(
									CacheKeyEnum.user_id,
									response.userModel.userID);
							BusinessController.setAttribute(
									CacheKeyEnum.user_name,
									response.userModel.userName);

							BusinessController.setAttribute(
									CacheKeyEnum.resSourceID,
									response.userModel.resSourceID);

							LoginUtil loginUtil = LoginUtil.getInstance();
							String encUserInfo = loginUtil.EncodeUserModel(userInfoVM);
							// The new ticket and the encoded model replace the saved ones, so the
							// next start restores this fresh login.
							LoginManager
							.updateLoginSession(
									"auth_ticket",
									response.userModel.authentication);
							LoginManager.updateLoginSession(
									"OPTION_USERMODEL_CACHE", encUserInfo);
							CtripLoginManager
									.updateLoginStatus(1);
						}
						// The password policy is copied even when the login response has no user
						// model.
						loginCacheBean.passwordPolicyModel = response.passwordPolicyModel;
					}
					if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
						UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
								.getResponseBean();
						LoginCacheBean.getInstance();
						UserSummaryInfoModel userModel = response.userModel;

						if (null != userModel) {
							UserInfoViewModel userInfoVM = transUserInfoModelToViewModel(userModel);
							LoginUtil loginUtil = LoginUtil.getInstance();
							String encUserInfo = loginUtil.EncodeUserModel(userInfoVM);
							LoginManager.updateLoginSession(
									"OPTION_USERMODEL_CACHE", encUserInfo);
							CtripLoginManager.updateUserModel(userInfoVM);

							BusinessController
									.setAttribute(CacheKeyEnum.user_id,
											response.userModel.userID);
							BusinessController.setAttribute(
									CacheKeyEnum.user_name,
									response.userModel.userName);
							LoginManager.updateLoginSession(
									"auth_ticket",
									response.userModel.authentication);

							CtripLoginManager
									.updateLoginStatus(1);
						}
					}
					// Runs after either branch, whether or not a model was saved, followed by the
					// trace, the notification and the handler messages.
					CtripMessageCenterManager.getInstance()
							.foreceUpdateMsgCenter();

					traceMap.put("token", resultModel.getToken());
					traceMap.put("result", "SuccessCallBack");
					traceMap.put("resultMsg", "");
					traceMap.put("serviceCode", requestEntity.getRequestBean()
							.getRealServiceCode());
					traceMap.put("isShortConn",
							requestEntity.isShortConn() ? 1 : 0);
					traceMap.put("elapsedTime", (et - st) / 1000f);
					traceMap.put("hasNetwork",
							NetworkStateUtil.checkNetworkState() ? 1 : 0);
					traceMap.put("networkType",
							NetworkStateUtil.getNetworkTypeInfo());

					LogUtil.logTrace("o_sender_autologin_success", traceMap);

					LoginUtil
							.postNotification("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION");
					if (mainHandler != null) {
						mainHandler
								.sendEmptyMessage(4);
						mainHandler
								.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
					}

					// Person and address downloads always start; the passenger download is started
					// here only in the test environment.
					Bus.callData(null, "personinfo/person_download", false);

					if (CtripConfig.isTestEnv()) {
						Bus.callData(null, "personinfo/download_passenger",
								false);
					}
					Bus.callData(null, "personinfo/address_download", false);
					// Goes through getInstance, the same singleton as this.
					LoginSender.getInstance().sendPushMsgSubscribe(false);
				}
				long et1 = System.currentTimeMillis();

				HashMap<String, Object> traceMap1 = new HashMap<String, Object>();
				traceMap1.put("token", resultModel.getToken());
				traceMap1.put("result", "dataOperEnd");
				traceMap1.put("resultMsg", "");
				// Unlike the other traces, this duration is in milliseconds and covers only the
				// data handling after the response arrived.
				traceMap1.put("elapsedTime", et1 - et);
				traceMap1.put("hasNetwork",
						NetworkStateUtil.checkNetworkState() ? 1 : 0);
				traceMap1.put("networkType", NetworkStateUtil.getNetworkTypeInfo());

				LogUtil.logTrace("o_sender_autologin_data", traceMap1);

				return true;
			}

			@Override
			public boolean senderFail(SenderTask sender, int requestEntityIndex) {
				long et = System.currentTimeMillis();
				BusinessResponseEntity responseEntity = sender
						.getResponseEntityArr()[requestEntityIndex];
				BusinessRequestEntity requestEntity = sender
						.getRequestEntityArr()[requestEntityIndex];

				String retMsg = "";
				int retCode = 0;
				// Code and message come from whichever response bean was parsed; otherwise both
				// stay empty and the framework's values are used below.
				if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
					OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity
							.getResponseBean();
					retMsg = response.resultMessage;
					retCode = response.result;
				} else if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
					UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity
							.getResponseBean();
					retMsg = response.resultMessage;
					retCode = response.result;
				}

				if (retCode == 0) {
					retCode = responseEntity.getErrorCode();
				}
				if (StringUtil.emptyOrNull(retMsg)) {
					retMsg = responseEntity.getErrorInfo();
				}

				HashMap<String, Object> traceMap = new HashMap<String, Object>();
				traceMap.put("token", resultModel.getToken());
				traceMap.put("serviceCode",
						requestEntity.getRequestBean().getRealServiceCode());
				traceMap.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
				traceMap.put("result", "FailedCallback:errCode=" + retCode);
				traceMap.put("resultMsg", retMsg);
				traceMap.put("elapsedTime", (et - st) / 1000f);
				traceMap.put("hasNetwork",
						NetworkStateUtil.checkNetworkState() ? 1 : 0);
				traceMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());

				LogUtil.logTrace("o_sender_autologin_failed", traceMap);
				// Only a failure of the single request at index 0 tells the handler with 4100.
				if (requestEntityIndex == 0) {
					if (mainHandler != null) {
						mainHandler
								.sendEmptyMessage(4100);
					}
				}
				return false;
			}
		};
		// Set after either branch above has built the entity, so both the member-login and ticket
		// paths use a short connection.
		loginRE.setShortConn(true);

		if ("T".equals(isAutoLogin)
				&& !StringUtil.emptyOrNull(userId)
				&& !StringUtil.emptyOrNull(userPwd)) {
			senderService(resultModel, callBackInterface, loginRE);
		} else {
			senderService(resultModel, callBackInterface, loginRE);
		}

		return resultModel;
	}

	/**
	 * Request for the logout endpoint over HTTPS with a 30000 ms timeout. The ticket is read from
	 * CtripLoginManager when the request is constructed, so it must be built before local login
	 * state is cleared.
	 */
	public static class LogoutByTicketRequest extends BaseHTTPRequest {

		public String ticket = null;
		public Boolean isMobile = true;
		public LogoutByTicketRequest() {
			setHttps(true);
			setTimeout(30000);
			ticket = CtripLoginManager.getLoginTicket();
		}
		@Override
		public String getPath() {
			return "10209/logoutbyticket.json";
		}
	}

	/**
	 * Response for the logout call; sendLoginOutMsgToServer does not read its result field.
	 */
	public static class LogoutByTicketResponse extends BaseHTTPResponse {
		public String result;
	}

	/**
	 * Tells the server to end the current ticket, without waiting for the reply. Both outcomes
	 * only log the request parameters, so neither success nor failure changes local login state.
	 */
	public static void sendLoginOutMsgToServer() {
		final LogoutByTicketRequest request = new LogoutByTicketRequest();
		SOAHTTPHelper.getInstance().sendRequest(request,
				LogoutByTicketResponse.class,
				new SOAHTTPHelper.HttpCallback<LogoutByTicketResponse>() {
					@Override
					public void onFailed(BaseHTTPRequest requst, Exception e) {
						LogUtil.logTrace("o_logout_service_fail",request.getParams());
					}
					@Override
					public void onSuccess(LogoutByTicketResponse response) {
						LogUtil.logTrace("o_logout_service_success",request.getParams());
					}
				});
	}
}
