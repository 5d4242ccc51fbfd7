/*
 * Runs application startup for several processes. It silences standard output in non-test builds,
 * sets up identifiers, diagnostics and analytics, and then initApp branches on the process name.
 * In the main process, a background thread installs bundles, upgrades the database, resolves the
 * channel ID, applies settings, sends the boot request and registers a connectivity receiver,
 * while the calling thread records the current network type. Boot results come back as messages to
 * the handler, which updates CtripAppController flags and releases ThreadPool tokens. Through
 * startUpServer, push and chat start only after both the home page (type 0) and the boot service
 * (type 1) have reported. lastState is shared by initApp and the connectivity receiver to detect a
 * change of network class, and initApp runs at most once per instance.
 */
package ctrip.base.logical.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.bundle.config.BundleConfigFactory;
import ctrip.android.bundle.config.BundleConfigModel;
import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.net.diagnose.NetDiagnoseManager;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.init.CrashToolInit;
import ctrip.base.init.CtripSDKManager;
import ctrip.base.init.DatabaseManager;
import ctrip.base.init.PushServiceInit;
import ctrip.base.logical.component.controler.AppBootThread;
import ctrip.base.logical.component.controler.CtripAlarmController;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.CtripApplicationInitUtil;
import ctrip.business.R;
import ctrip.business.advs.CtripHomeAdsManager;
import ctrip.sender.commonality.httpsender.system.CtripAppUpdateManager;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.comm.SocketFactory;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.orm.DbManage;
import ctrip.business.search.CtripSearchIntentionManager;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.ConstantValue;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.util.ThreadPool;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;
import ctrip.sender.system.LoadSender;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Instance fields belong to one application object, while h5AndTrainInitStarted and
 * buDataBusNameList are static and shared by every instance in the process.
 */
class CtripBaseApplicationShadow {

	private CtripBaseApplication application;
	private AppBootThread appBootThread = null;
	/**
	 * -2 means no network type has been recorded yet; any stored value has already been normalized
	 * by getSwitchedType, so all mobile subtypes are kept as TYPE_MOBILE.
	 */
	private int lastState = -2;

	/**
	 * Both flags are set only by startUpServer and are never cleared, so once both are true every
	 * later call repeats the push and chat setup.
	 */
	private boolean mServiceFinished = false;
	private boolean mHomeCreated = false;

	/**
	 * A Handler built with the no-argument constructor binds to the Looper of the thread that
	 * constructs this object, so handleMessage runs there. bootAppRequest hands this handler to
	 * the ads manager, the login restore call and AppBootThread through getHandler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantValue.AUTOLOGIN_FINISH_SUCCESS:
				CtripAppController.setAUTO_LOGIN_FINISH(true);
				CtripAppController.sendAutoLoginChangeMessage(true);
				// The null checks cover a message that arrives before bootAppRequest has created
				// appBootThread; otherwise the user-info token is dropped from ThreadPool's
				// collection of executing names.
				if (appBootThread != null
						&& appBootThread.getUserInfoToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getUserInfoToken());
				}

				break;
			case ConstantValue.AUTOLOGIN_FINISH_FAIL:
				CtripAppController.setAUTO_LOGIN_FINISH(true);
				CtripAppController.sendAutoLoginChangeMessage(false);
				if (appBootThread != null
						&& appBootThread.getUserInfoToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getUserInfoToken());
				}

				break;
			// First marks the service side done through startUpServer(1), then asks each bus name
			// in buDataBusNameList to handle increment data, and last tells home that the startup
			// service has finished.
			case ConstantValue.LOAD_APP_FINISH_SUCCESS:
				if (appBootThread != null
						&& appBootThread.getBootToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getBootToken());
				}

				startUpServer(1);
				for (String dbBusName : buDataBusNameList) {
					Bus.callData(application, dbBusName
							+ "/HandleIncrementData");
				}
				Bus.callData(application, "home/app_startup_service_finish");
				break;

			// Same as LOAD_APP_FINISH_SUCCESS, but without the increment-data and startup-finish bus calls.
			case ConstantValue.LOAD_APP_FINISH_FAIL:
				if (appBootThread != null
						&& appBootThread.getBootToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getBootToken());
				}

				startUpServer(1);

				break;
			// The order-info failure and success cases differ only in the value passed to
			// sendOrderInfoChangeMessage, and both release the user-info token rather than the
			// boot token.
			case ConstantValue.ORDER_INFO_FAIL:
				CtripAppController.setORDER_INFO_FINISH(true);
				CtripAppController.sendOrderInfoChangeMessage(false);
				if (appBootThread != null
						&& appBootThread.getUserInfoToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getUserInfoToken());
				}

				break;
			case ConstantValue.ORDER_INFO_SUCCESS:
				CtripAppController.setORDER_INFO_FINISH(true);
				CtripAppController.sendOrderInfoChangeMessage(true);
				if (appBootThread != null
						&& appBootThread.getUserInfoToken() != null) {
					ThreadPool.getInstance().getNowExeNames()
							.remove(appBootThread.getUserInfoToken());
				}

				break;
			// Server time is synchronized only on this success message; no failure counterpart is
			// handled here.
			case ConstantValue.SYSTEM_TIME_SUCCESS:
				initSysDate();
				break;

			// Success and failure are handled the same way: the notice message is sent with false
			// and the finished flag is set.
			case ConstantValue.SYSTEM_NOTICE_SUCCESS:
				CtripAppController.sendCtripNoticeMessage(false);
				CtripAppController.setNOTICE_GET_FINISH(true);
				break;

			case ConstantValue.SYSTEM_NOTICE_FAIL:
				CtripAppController.sendCtripNoticeMessage(false);
				CtripAppController.setNOTICE_GET_FINISH(true);
				break;

			case ConstantValue.LOAD_ADVERTISE_FINISH: {
				// The flag is set before the broadcast is sent, so receivers that read it while
				// handling CTRIP_AD_UPDATE see true.
				CtripAppController.setLOAD_AD_FINISH(true);
				Intent intent = new Intent("CTRIP_AD_UPDATE");
				application.sendBroadcast(intent);
				break;
			}
			case ConstantValue.LOGINTICKET_CHECK_FINISH: {
				sendLoginTicketCheckFinishMsg();
				break;
			}
			default:
				break;
			}
		}

	};

	private void sendLoginTicketCheckFinishMsg() {
		Intent intent = new Intent("LOGINTICKT_CHECK_FINISH");
		application.sendBroadcast(intent);
	}

	/**
	 * The application reference supplies contexts, system services and broadcasts, and it receives
	 * state fields such as isUpgradeDBFinish and isCreatedDB.
	 */
	CtripBaseApplicationShadow(CtripBaseApplication application) {
		this.application = application;
	}

	/**
	 * The steps run in a fixed order: stdio is silenced, EncodeUtil is configured, the client ID
	 * is created, contexts are set, diagnostics and UBT start, and BusinessController gets the
	 * application. Only then does initApp run, so everything it touches already has a context.
	 */
	void onCreate() {
		Tick.start("CBAS_onCreate()");

		Tick.start("closeSysOut");
		// 非测试环境下屏蔽标准输出和错误输出
		if (!CtripConfig.isTestEnv()) {
			// The replacement stream discards every byte, so outside the test environment anything
			// written to System.out or System.err goes nowhere, including the printStackTrace
			// calls in this class.
			PrintStream devNull = new PrintStream(new OutputStream() {
				@Override
				public void write(int b) throws IOException {
				}
			});
			System.setOut(devNull);
			System.setErr(devNull);
		}
		Tick.end();

		Tick.start("EncodeUtil_setInfo");
		// The flag passed in is true in the test environment or for a special product.
		EncodeUtil.setInfo(CtripConfig.isTestEnv()
				|| CtripConfig.isSpecialProduct(), application);
		Tick.end();

		Tick.start("creatClientIDFromClient");
		// Runs before any analytics or BusinessController setup, so the client_id_createByClient
		// attribute is populated early in onCreate.
		creatClientIDFromClient();
		Tick.end();

		Tick.start("DbManage");
		DbManage.setContext(application);
		Tick.end();

		Tick.start("Foundation");
		FoundationContextHolder.setContext(application);
		Tick.end();

		Tick.start("Net Diagnose");
		NetDiagnoseManager.getInstance().initialize(application,
				new NetDiagnoseManager.DiagoseLogListener() {
					@Override
					public void logMetrics(String metricName, Double value,
							Map<String, Object> tags) {
						UBTMobileAgent.getInstance().sendMetric(metricName,
								value, tags);
					}
				});
		// Only in the test environment is diagnosis switched to debug, enabled and started against
		// a fixed login page.
		if (CtripConfig.isTestEnv()) {
			NetDiagnoseManager.getInstance().setIsDebugger(true);
			NetDiagnoseManager.getInstance().setEnableDiagnose(true);
			NetDiagnoseManager.getInstance().startNetDiagnose(
					"https://accounts.example/H5Login/");
		}
		Tick.end();

		Tick.start("initUBTWithoutClientID");
		// A SecurityException thrown while UBT initializes is caught so that startup continues.
		try {
			initUbtWithoutClientID();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Tick.end();

		Tick.start("BusinessController_setApplication");
		BusinessController.setApplication(application);
		Tick.end();

		initApp();
		Tick.end();
	}

	/**
	 * Initializes UBT with a twenty-zero client ID, the main-process flag from AppInfoUtil, and
	 * the DEV environment in test builds or PRD otherwise. The non-main process branches of
	 * initApp later call init again with the stored client_id.
	 */
	private void initUbtWithoutClientID() {
		String clientid = "00000000000000000000";
		boolean isMainProcess = AppInfoUtil.isMainProcess(application);
		UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID",
				clientid, isMainProcess,
				CtripConfig.isTestEnv() ? Environment.DEV : Environment.PRD);
	}

	public void sendBootAppRequest() {
		bootAppRequest();
	}

	/**
	 * Restarts through the splash screen with EXIT_APP set. FLAG_ACTIVITY_NEW_TASK is required
	 * because startActivity is called on the application rather than on an Activity.
	 */
	private void rebootApp() {
		Intent intent = new Intent(application, CtripSplashActivity.class);
		intent.putExtra("EXIT_APP", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		application.startActivity(intent);
	}

	/**
	 * On any exception the app reboots and returns early, so the 5 points of loadProcessValue are
	 * not added and isUpgradeDBFinish stays unchanged; the initApp thread then carries on with its
	 * next steps.
	 */
	private void upgradeDB() {
		Tick.start("upgradeDB");
		try {
			DbManage.setContext(CtripBaseApplication.getInstance());
			DatabaseManager.doDatabaseUpgrade(CtripBaseApplication
					.getInstance());
		} catch (Exception e) {
			LogUtil.e("upgradeDB failed", e);
			rebootApp();
			return;
		}
		CtripBaseApplication.loadProcessValue += 5;
		application.isUpgradeDBFinish = true;
		Tick.end();
	}

	/**
	 * Name of the SharedPreferences file that also holds the last boot timestamp used by
	 * bootAppRequest and resetBootTimestamp.
	 */
	private static final String kBootAppInfoKey = "H5SettingConfig";
	private static final String kBootAppTimestampKey = "kBootAppTimestampKey";
	/**
	 * The preferences file and key under which the client-generated ID is kept between launches.
	 */
	private static final String kClientIDFromClientKey = "kClientIDFromClientKey_new";
	private static final String kClientIDFromClient = "kClientIDFromClient_new";
	private CtripBaseActivityV2 currentActivity;
	private boolean isThirdLoginSuccess;// 判断是否为第三方登录成功
	private boolean isInited = false;

	public void initApp() {
		Tick.start("initApp");
		// A repeat call returns at once, so the image loader, display, process branch and
		// background thread are set up only once per instance.
		if (isInited) {
			return;
		}
		isInited = true;

		// The image loader is initialized here and again on the background thread after bundle
		// installation.
		CtripApplicationInitUtil.initImageLoader(application);

		Tick.start("initParameter");
		Tick.end();

		Tick.start("CtripSDKManager");
		CtripSDKManager.getInstance(application.getApplicationContext());
		Tick.end();

		Tick.start("asyncInitShortcut");
		Tick.end();

		Tick.start("initBaiduSDK");
		Tick.end();

		Tick.start("initDisplay");
		// The default display's pixel height and width are stored before calculateBannerWH is
		// called and before the mobile UUID is cached under CacheKeyEnum.uuid.
		Display display = ((WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		CtripAppController.setWindowHeight(display.getHeight());
		CtripAppController.setWindowWidth(display.getWidth());
		CtripAppController.calculateBannerWH();
		BusinessController.setAttribute(CacheKeyEnum.uuid,
				CtripAppController.getMobileUUID());
		Tick.end();

		// Branches on the process name: equal to the package name means the main process, and
		// names ending in ":ctripbusiness" or ":ctripbuprocess" get their own branches. An empty
		// process name skips every branch.
		String processName = AppInfoUtil.getProcessName(application);
		if (!StringUtil.isEmpty(processName)) {
			if (processName.equals(application.getPackageName())) {

				Tick.start("mainProcessInit");
				Tick.start("BusinessControllerInit");
				BusinessController.setApplication(application);
				// Stores the Wi-Fi MAC address with colons removed, or an empty string when it
				// cannot be read.
				BusinessController.setAttribute(CacheKeyEnum.mac, getWifiInfo());
				BusinessController.setAttribute(CacheKeyEnum.device_token,
						StorageUtil.getPushToken(application));
				Tick.end();

				Tick.start("AsyncCheckCache");
				Tick.end();

				// Heavy startup work runs on a thread named "initApp" in a fixed order; the
				// calling thread continues straight on to record the network provider without
				// waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Tick.start("installBundles");
						// Bundle installation is skipped if it has already happened. Below API 24,
						// each locally loaded bundle is first validated and fixed, and delegate
						// resources are run before BundleCore.run.
						if (!CtripBaseApplication.getInstance().isDexInstalled) {
							try {
								if(Build.VERSION.SDK_INT < 24) {
									List<BundleConfigModel> loadInClassBundles = BundleConfigFactory.getLocalLoadBundleConfigModels();
									for (BundleConfigModel model: loadInClassBundles) {
										BundleCore.getInstance().ValidateAndFixedBundle(model.packageName, true);
									}
									BundleCore.getInstance().runDelegateResources();
								}
								BundleCore.getInstance().run(true);
								BundleCore.getInstance().runBundleInBackground();
								Tick.start("initImageLoader");
								CtripApplicationInitUtil.initImageLoader(application);
								Tick.end();
							} catch (Exception ex) {
								ex.printStackTrace();
								CrashToolInit.postCatchedException(ex);
							} finally {
								// Set in finally, so isDexInstalled becomes true even when
								// installation throws; the ":ctripbuprocess" branch decides
								// between killing itself and initializing UBT from this flag.
								CtripBaseApplication.getInstance().isDexInstalled = true;
							}
						}
						Tick.end();

						Tick.start("UpgradeDB");
						upgradeDB();
						Tick.end();

						long startTime = System.currentTimeMillis();
						Tick.start("readPageInfo");
						// Progress increments: with upgradeDB's 5 and the later two additions of
						// 5, a fully successful pass adds 8 + 13 + 5 + 5 + 5 = 36 to
						// loadProcessValue.
						CtripBaseApplication.loadProcessValue += 8;
						Bus.callData(application.getApplicationContext(),
								"flight/readFlightPageInfo");
						CtripBaseApplication.loadProcessValue += 13;
						Tick.end();

						Tick.start("checkPreInstallSetting");
						// For pre-installed builds, both the push option and the zero-delivery
						// option are forced to "F" on every start.
						if (CtripBaseApplication.getInstance().isPreInstall) {
							// 限制预装渠道消息选项关闭
							UserSettingUtil
									.setUserSetting(
											UserSettingUtil.OPTION_PUSH_OPEN,
											"F");
							// 限制预装渠道闪电送选项关闭
							UserSettingUtil
									.setUserSetting(
											"USER_SETTIN_ZERO_DELIVERY_IS_OPEN",
											"F");
						}
						Tick.end();

						DbManage.setContext(CtripBaseApplication.getInstance());

						// New push is on only when the OPTION_USE_PUSH setting is exactly "1";
						// startUpServer later reads this flag.
						CtripConfig.IS_USE_NEW_PUSH = UserSettingUtil
								.getUserSetting(UserSettingUtil.OPTION_USE_PUSH)
								.equals("1");

						Tick.start("CtripActionLogInit");
						CtripActionLogUtil.initAppEnvironment(application);
						Tick.end();

						Tick.start("channelID");
						// Only a non-empty channel is stored, both as the SOURCEID string and as
						// its trimmed integer form.
						String channel = getAndCheckSourceId();

						if (!StringUtil.emptyOrNull(channel)) {
							LogUtil.e("Channel>>Save To Memeory result:"
									+ channel);
							BusinessCommonParameter.SOURCEID = channel;
							BusinessCommonParameter.SOURCEID_INT = StringUtil
									.toInt(channel.trim());
						}
						Tick.end();

						CtripBaseApplication.loadProcessValue += 5;

						// In the test environment, the server and payment addresses and ports are
						// replaced from the "SystemParams" preferences, with the current values as
						// defaults, so an unset key changes nothing.
						if (CtripConfig.isTestEnv()) {
							SharedPreferences sysParamSettings = CtripBaseApplication
									.getInstance().getSharedPreferences(
											"SystemParams",
											Context.MODE_PRIVATE);
							// 调用接口环境
							CtripConfig.SERVER_IP_TEST = sysParamSettings
									.getString(
											"androidPhoneEnvIP",
											CtripConfig.SERVER_IP_TEST);
							// 调用接口端口
							CtripConfig.PORT_TEST = sysParamSettings.getInt(
									"androidPhoneEnvPort",
									CtripConfig.PORT_TEST);

							CtripConfig.PAYMENT_IP_TEST = sysParamSettings
									.getString(
											"iphone_payment_server_Ip",
											CtripConfig.PAYMENT_IP_TEST);

							CtripConfig.PAYMENT_PORT_TEST = sysParamSettings
									.getInt("iphone_payment_server_Port",
											CtripConfig.PAYMENT_PORT_TEST);

						}

						Tick.start("isLongConnectFlag");
						String isLongConnectFlag = UserSettingUtil
								.getUserSetting(UserSettingUtil.OPTION_ISLONGCONNECTFLAG);
						// Only an exact "0" turns long connection off; a null value or any other
						// value turns it on.
						if ("0".equals(isLongConnectFlag))
							CtripConfig.isLongConnectFlag = false;
						else
							CtripConfig.isLongConnectFlag = true;
						Tick.end();

						Tick.start("sendBootAppRequest");
						// Sent after the endpoint, long-connect and channel settings have been
						// applied on this thread.
						sendBootAppRequest();
						Tick.end();

						Tick.start("exception_netListener");
						// Until this receiver is registered, lastState holds only the value
						// written by the calling thread in initApp.
						setUpNetListener();
						CtripBaseApplication.loadProcessValue += 5;
						Tick.end();

						application.isCreatedDB = true;

						Tick.start("createNomediaFile");
						// 创建nomedia文件
						CtripApplicationInitUtil.createNomediaFile();
						initCall(application);
						Tick.end();

						long endTime = System.currentTimeMillis();
						LogUtil.e("costTime:",
								String.valueOf((endTime - startTime)));
					}
				}, "initApp").start();

				// Records the provider and the normalized type of the active network. With no
				// connectivity service or no active network, lastState stays -2, so the first
				// broadcast only stores a type.
				Tick.start("updateNetProvider");
				ConnectivityManager connManager = (ConnectivityManager) application
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connManager != null) {
					NetworkInfo info = connManager.getActiveNetworkInfo();
					if (info != null) {
						int type = info.getType();
						updateNetProvider(type);
						lastState = getSwitchedType(type);
					}
				}
				Tick.end();
				Tick.end();
			} else if (processName.endsWith(":ctripbusiness")) {
				BundleCore.getInstance().childProcessVerifyAndRun("ctrip.android.publicproduct");
				Tick.start("initUBT_ctripbusiness");

				String clientid = BusinessController
						.getAttribute(CacheKeyEnum.client_id);
				if (CtripConfig.isTestEnv()) {
					UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID",
							clientid, false, Environment.DEV);
				} else {
					UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID",
							clientid, false, Environment.PRD);
				}
				CtripActionLogUtil.setUBTInitEnv(application);
				Tick.end();
			} else if(processName.endsWith(":ctripbuprocess")){
				// When isDexInstalled is false in this process, the process kills itself;
				// otherwise it initializes UBT the same way as the business process.
				if (!CtripBaseApplication.getInstance().isDexInstalled) {
					try {
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					} catch (Throwable t) {
						t.printStackTrace();

					}
				} else {
					Tick.start("initUBT_ctripbuprocess");

					String clientid = BusinessController
							.getAttribute(CacheKeyEnum.client_id);
					if (CtripConfig.isTestEnv()) {
						UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID",
								clientid, false, Environment.DEV);
					} else {
						UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID",
								clientid, false, Environment.PRD);
					}
					CtripActionLogUtil.setUBTInitEnv(application);
					Tick.end();
				}
			}
			Tick.end();
		}
	}

	/**
	 * Accepts exactly four ASCII digits (character codes 48 to 57): "0892" passes, while "892" and
	 * "89a2" fail.
	 */
	private boolean checkSourceId(String source) {
		if (StringUtil.emptyOrNull(source) || source.length() != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (source.charAt(i) < 48 || source.charAt(i) > 57) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the stored channel first. If it is empty or equals selfChannelId, the value from
	 * ChannelUtil is used instead, and a value other than selfChannelId is written back together
	 * with the channel phone, unless the phone equals the excluded number. The file value is
	 * returned even when it is empty or equals selfChannelId.
	 */
	private String getSourceId() {
		final String selfChannelId = "8892";
		String sourceId = UserSettingUtil.getUserSetting(
				UserSettingUtil.OPTION_MSG_CHANNEL);
		LogUtil.e("Channel>>Base Application From DB result:" + sourceId);
		if (StringUtil.emptyOrNull(sourceId)
				|| selfChannelId.equalsIgnoreCase(sourceId)) {
			sourceId = ChannelUtil.getSourceId(application);
			LogUtil.e("Channel>>From File result:" + sourceId);
			if (!StringUtil.emptyOrNull(sourceId)
					&& !selfChannelId.equalsIgnoreCase(sourceId)) {
				LogUtil.e("Channel>>Write To DB result:" + sourceId);
				UserSettingUtil.setUserSetting(
						UserSettingUtil.OPTION_MSG_CHANNEL, sourceId);
				String channelPhone = ChannelUtil
						.getChannelTelephone(application);
				if (!"4000000000".equalsIgnoreCase(channelPhone)) {
					UserSettingUtil.setUserSetting(
							UserSettingUtil.OPTION_MSG_CHANNEL_PHONE,
							channelPhone);
				}
			}
		}
		return sourceId;
	}

	/**
	 * Makes up to two reads. If the first result is invalid, it logs a trace, clears both the
	 * database setting and the shared-preference channel, and reads again; if that is still
	 * invalid, it logs a second trace and returns "8892". For example, a stored "12" fails, gets
	 * cleared, and a file value "0001" is then returned.
	 */
	private String getAndCheckSourceId() {
		String sourceId = getSourceId();
		if (!checkSourceId(sourceId)) {
			CtripActionLogUtil
					.logTrace("o_error_1_sourceId", "sourceId:" + sourceId);
			UserSettingUtil
					.setUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL, "");
			ChannelUtil.writeChannelInfoToSharedPreference(application, "");
			sourceId = getSourceId();
		}
		if (!checkSourceId(sourceId)) {
			CtripActionLogUtil
					.logTrace("o_error_2_sourceId", "sourceId:" + sourceId);
			sourceId = "8892";
		}
		return sourceId;
	}

	/**
	 * Static, so train config initialization starts at most once per process regardless of how
	 * many instances call initH5AndTrain.
	 */
	private static boolean h5AndTrainInitStarted = false;

	void initH5AndTrain() {
		if (!h5AndTrainInitStarted) {
			h5AndTrainInitStarted = true;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Under Process.setThreadPriority, a larger value means lower priority, so 16
					// runs the train config call well below the default of 0; the bus call is made
					// with a null context.
					android.os.Process.setThreadPriority(16);
					Bus.callData(null, "train/config_init");
				}
			});
			thread.start();
		}

	}

	private void initCall(Context context) {
		Bus.callData(context, "call/initCall");
		LogUtil.d("call", "call Bus Called");
	}

	/**
	 * The ID is generated once, saved with a synchronous commit and reused on every later launch;
	 * an empty stored value causes a new ID to be generated.
	 */
	private void creatClientIDFromClient() {
		Context context = CtripBaseApplication.getInstance()
				.getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences(
				kClientIDFromClientKey, Context.MODE_PRIVATE);
		String clientID = preferences.getString(kClientIDFromClient, "");
		if (TextUtils.isEmpty(clientID)) {
			clientID = EncodeUtil.GenCode();
			preferences.edit().putString(kClientIDFromClient, clientID)
					.commit();
		}

		BusinessController.setAttribute(CacheKeyEnum.client_id_createByClient,
				clientID);

	}

	/**
	 * Broadcasts whose state is disconnecting, disconnected or suspended never count as a switch.
	 * Every broadcast that carries network info still re-initializes the action-log environment
	 * and refreshes IP weights.
	 */
	private void setUpNetListener() {
		IntentFilter mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					NetworkInfo info = (NetworkInfo) intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (info != null) {
						int type = info.getType();
						NetworkInfo.State state = info.getState();
						if (state != NetworkInfo.State.DISCONNECTING
								&& state != NetworkInfo.State.DISCONNECTED
								&& state != NetworkInfo.State.SUSPENDED) {
							// A switch requires a recorded previous type in a different class. For
							// example, WIFI followed by TYPE_MOBILE_HIPRI closes all keep-alive
							// connections, clears both cached IPs and updates the provider. MOBILE
							// followed by MOBILE_MMS normalizes to the same class and resets
							// nothing.
							if (lastState != -2
									&& !isSameType(lastState, type)) {
								KeepAliveManager.getInstance().closeAll();
								BusinessController
										.setAttribute(CacheKeyEnum.ip, "");
								BusinessController.setAttribute(
										CacheKeyEnum.ipForPayment, "");
								updateNetProvider(type);
							}
							try {
								lastState = getSwitchedType(type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						CtripActionLogUtil.initAppEnvironment(application);
						try {
							// Exceptions are caught so that a failed refresh does not escape
							// onReceive.
							refreshIPWeight();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		application.registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);
	}

	/**
	 * The ping-based weight refresh runs only when NetworkStateUtil reports a connected network.
	 */
	private void refreshIPWeight() {
		if (NetworkStateUtil.checkNetworkState()) {
			SocketFactory.getInstance().refreshIPWeightByPing();
		}
	}

	/**
	 * Combines a provider label taken from the IMSI prefix with a generation label taken from the
	 * radio network type. Without permission, the IMSI stays null and networkType stays 0, so the
	 * result is a bare generation label such as "3G". Types other than mobile and Wi-Fi leave the
	 * connect type unchanged.
	 */
	private void updateNetProvider(int type) {
		int tempType = getSwitchedType(type);
		TelephonyManager telephonyManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = null;
		int networkType = 0;
		if (telephonyManager != null) {
			try {
				networkType = telephonyManager.getNetworkType();
				// getSubscriberId returns the IMSI of the SIM card
				IMSI = telephonyManager.getSubscriberId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		String provide = "";
		// Each group of prefixes selects one of three labels; any other prefix leaves the label
		// empty.
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007") || IMSI.startsWith("46020")) {
				provide = "移动";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				provide = "联通";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")
					|| IMSI.startsWith("46011")) {
				provide = "电信";
			}
		}

		if (tempType == ConnectivityManager.TYPE_MOBILE) {
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				// For 2.5G networks
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				CtripAppController.setConnectType(provide + "2G");
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				CtripAppController.setConnectType(provide + "3G");
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				CtripAppController.setConnectType(provide + "4G");
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			// Unknown and unlisted radio types are reported as 3G.
			default:
				CtripAppController.setConnectType(provide + "3G");
				break;
			}
		} else if (tempType == ConnectivityManager.TYPE_WIFI) {
			CtripAppController.setConnectType("WIFI");
		}

	}

	/**
	 * Records which side has finished, and acts only once both the home page (0) and the service
	 * (1) have reported. For example, if the service finishes first only its flag is set, and the
	 * later startUpServer(0) from home runs the setup.
	 */
	public void startUpServer(int type) {
		if (type == 0) {// 首页
			mHomeCreated = true;
		} else if (type == 1) {// 服务
			mServiceFinished = true;
		}

		if (mServiceFinished && mHomeCreated) {
			// The push choice is saved under "push" in "ConfigSetting" before any push work
			// starts.
			final String PREFS_NAME = "ConfigSetting";
			SharedPreferences settings = application.getSharedPreferences(
					PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("push", CtripConfig.IS_USE_NEW_PUSH);
			editor.commit();

			if (CtripConfig.IS_USE_NEW_PUSH) {
				String clientCode = BusinessController
						.getAttribute(CacheKeyEnum.client_id);
				// The push service starts only for a build that is not pre-installed and whose
				// client_id is not the same twenty-zero string used in initUbtWithoutClientID;
				// alarms are cancelled whenever new push is on.
				if (!CtripBaseApplication.getInstance().isPreInstall
						&& !"00000000000000000000".equals(clientCode)) {// 非预装且ClientID不全为0时，启动推送
					PushServiceInit.startPushService(clientCode);
					LogUtil.d("CtripClientCode", clientCode);
				}
				CtripAlarmController.getInstance().cancleAllAlarm();
			}

			ChatUtil.initChatSDK(application.getApplicationContext());
		}

	}

	/**
	 * Seeds CtripTime from the boot model's localDateTime; a null or empty value leaves the server
	 * time unchanged.
	 */
	private void initSysDate() {
		BootServiceDataModel bootServiceDataModel = ApplicationCache
				.getInstance().getBootServiceDataModel();
		String utc = bootServiceDataModel.localDateTime;
		if (utc != null && !"".equals(utc)) {
			Calendar bootCalendar = DateUtil.getCalendarByDateTimeStr(utc);
			CtripTime.initServerTime(bootCalendar.getTimeInMillis());
		}
	}

	/**
	 * Sets the gray-release number from the version code, then loads the raw common_config
	 * properties into VERSION, SYSTEMCODE and the external-storage folder, which it creates. A
	 * missing property makes trim throw, and the generic catch swallows it, so the later
	 * assignments are skipped. The config stream is closed in finally.
	 */
	private void initParameter() {

		InputStream souceInput = null;
		boolean sourceOpened = false;
		InputStream configStream = null;
		try {
			String versionCode = ChannelUtil.getAppVersionCode(application);
			if (!StringUtil.emptyOrNull(versionCode)) {
				BusinessCommonParameter.APP_GRAY_RELEASE_NUM = Integer
						.valueOf(versionCode);
			}

			Properties pro = new Properties();
			configStream = application.getResources().openRawResource(
					R.raw.common_config);

			if (configStream != null) {
				pro.load(configStream);

				if (pro == null || pro.size() == 0) {
					LogUtil.e("严重错误，config文件为空！");
				}

				String version = pro.getProperty("VERSION");
				String systemCode = pro.getProperty("SYSTEMCODE");
				String appfolder = pro.getProperty("APPFOLDER");

				BusinessCommonParameter.VERSION = version.trim();
				BusinessCommonParameter.SYSTEMCODE = systemCode.trim();
				FileUtil.FOLDER = android.os.Environment
						.getExternalStorageDirectory().getPath()
						+ "/"
						+ appfolder + "/";

				File file = new File(FileUtil.FOLDER);
				file.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (sourceOpened) {
					souceInput.close();
				}

				if (configStream != null) {
					configStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 抽取BU数据下载配置
	 */
	private static ArrayList<String> buDataBusNameList = new ArrayList<String>();

	/**
	 * Fills the list only while it is empty, so repeated calls never add duplicate bus names.
	 */
	private static void InitBUDataDownloadIfNeeded() {
		if (buDataBusNameList.isEmpty()) {
			buDataBusNameList.add("flight");
			buDataBusNameList.add("payment");
		}
	}

	/**
	 * Marks a new version, copies the version, remarks and URL from the boot model, and broadcasts
	 * NEW_VERSION_TAG. The title is the server's remarkTitle, or a local title built from the
	 * version when remarkTitle is empty.
	 */
	private void findNewVersion() {

		BootServiceDataModel model = ApplicationCache.getInstance()
				.getBootServiceDataModel();
		CtripAppController.setVersion(model.serverVersion);
		CtripAppController.setVersionInfo(model.updateRemark);
		CtripAppController.setStartUpResponseUrl(model.updateURL);
		CtripAppController.setNewVersion(true);

		Intent intent = new Intent("NEW_VERSION_TAG");
		String localTitle = "发现新版本" + model.serverVersion;
		String serverTitle = model.remarkTitle;
		intent.putExtra("MESSAGE_TITLE", StringUtil
				.emptyOrNull(serverTitle) ? localTitle : serverTitle);
		String remarks = model.updateRemark;
		intent.putExtra("message", remarks);
		intent.putExtra("message_model", model.updateURL);
		application.sendBroadcast(intent);

	}

	private void findForceUpdateVersion() {
		// The new-version flag is cleared so that only the force-update state is set; the
		// broadcast carries the same extras as findNewVersion under FORCE_UPDATE_TAG.
		CtripAppController.setNewVersion(false);
		CtripAppController.setForceUpdate(true);
		BootServiceDataModel model = ApplicationCache.getInstance()
				.getBootServiceDataModel();

		CtripAppController.setVersion(model.serverVersion);
		CtripAppController.setVersionInfo(model.updateRemark);
		CtripAppController.setStartUpResponseUrl(model.updateURL);

		Intent intent = new Intent("FORCE_UPDATE_TAG");
		String localTitle = "发现新版本" + model.serverVersion;
		String serverTitle = model.remarkTitle;
		intent.putExtra("MESSAGE_TITLE", StringUtil
				.emptyOrNull(serverTitle) ? localTitle : serverTitle);
		String remarks = model.updateRemark;
		intent.putExtra("message", remarks);
		intent.putExtra("message_model", model.updateURL);
		application.sendBroadcast(intent);
	}

	private void noNewVersionDialog() {
		LogUtil.d("Animation test", "shadow nodialog send broadcast");
		Intent intent = new Intent("NO_NEW_VERSION_DIALOG");
		application.sendBroadcast(intent);
	}

	/**
	 * With the timestamp removed, the next bootAppRequest reads a bootTime of 0, so the elapsed
	 * time exceeds the interval and a full boot thread is created.
	 */
	static void resetBootTimestamp() {
		SharedPreferences userInfo = CtripBaseApplication.getInstance()
				.getSharedPreferences(kBootAppInfoKey, Context.MODE_PRIVATE);
		userInfo.edit().remove(kBootAppTimestampKey).commit();
	}

	/**
	 * Starts search intention, A/B testing, homepage ads and login restore, then creates
	 * AppBootThread with true only if more than the interval (1 ms in test, 60000 ms in
	 * production) has passed since the stored timestamp. For example, a boot 30000 ms ago in
	 * production gives false, and the timestamp is not updated.
	 */
	void bootAppRequest() {
		LogUtil.e("bootAppRequest", "bootAppRequest in..");
		long timestamp = CtripTime.getCurrentCalendar().getTimeInMillis();
		SharedPreferences userInfo = application.getSharedPreferences(
				kBootAppInfoKey, Context.MODE_PRIVATE);
		long bootTime = userInfo.getLong(kBootAppTimestampKey, 0);
		int interval = CtripConfig.isTestEnv() ? 1 : 60 * 1000;

		// 初始化搜索意图管理
		CtripSearchIntentionManager.getInstance();
		// 启动abTest
		final CtripABTestingManager __abTestMgr = CtripABTestingManager
				.getInstance();
		__abTestMgr.sendGetABTestModels();

		// 启动广告
		int width = CtripAppController.getWindowWidth();
		int higth = CtripAppController.getWindowHeight();
		final int _whFlag = LoadSender.getDisplayMetricRela();
		CtripHomeAdsManager.getInstance().sendGetHomepageAds(getHandler(),
				higth, width, _whFlag);

		// 恢复登陆
		Object obj = Bus.callData(application.getApplicationContext(),
				"login/restoreLoginStatus", getHandler());
		// A null result from the bus is treated as success "T"; only a non-"T" result logs the
		// restore-failure trace.
		String isRestoreSuccess = obj == null ? "T" : (String) obj;
		boolean islogin = false;
		if (isRestoreSuccess.equalsIgnoreCase("T")) {
			islogin = true;
		} else {
			islogin = false;
		}

		if (!islogin) {
			CtripActionLogUtil.logTrace("o_restoreLoginStatus_failed", null);
		}

		if ((timestamp - bootTime) > interval) {

			userInfo.edit().putLong(kBootAppTimestampKey, timestamp).commit();

			appBootThread = new AppBootThread(getHandler(), true);
		} else {
			appBootThread = new AppBootThread(getHandler(), false);
		}

		ScheduledExecutorService scheduler = Executors
				.newSingleThreadScheduledExecutor();
		// The boot thread runs 3 seconds later. Calling shutdown right away still lets this
		// delayed task run under the default executor policy, after which the scheduler's thread
		// ends.
		scheduler.schedule(appBootThread, 3, TimeUnit.SECONDS);
		scheduler.shutdown();
	}

	Handler getHandler() {
		return handler;
	}

	/**
	 * Only later getHandler calls see the replacement; the handler passed to earlier requests is
	 * not changed.
	 */
	void setHandler(Handler handler) {
		this.handler = handler;
	}

	private boolean isSameType(int i, int j) {
		return getSwitchedType(i) == getSwitchedType(j);
	}

	/**
	 * Collapses all mobile subtypes to TYPE_MOBILE and returns every other type unchanged.
	 */
	private int getSwitchedType(int type) {
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
			type = ConnectivityManager.TYPE_MOBILE;
			break;
		}
		return type;
	}

	private String getWifiInfo() {
		String mac = "";
		WifiManager wifiManager = (WifiManager) CtripBaseApplication
				.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
				mac = wifiInfo.getMacAddress().replace(":", "");
			}
		}
		return mac;
	}

	CtripBaseActivityV2 getCurrentActivity() {
		return currentActivity;
	}

	boolean isThirdLoginSuccess() {
		return isThirdLoginSuccess;
	}

	void setThirdLoginSuccess(boolean isThirdLoginSuccess) {
		this.isThirdLoginSuccess = isThirdLoginSuccess;
	}

	void setCurrentActivity(CtripBaseActivityV2 currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Registers the update callback before sending the request. On success, a needed forced update
	 * shows the forced dialog, a needed optional update shows the new-version notice unless the
	 * build is pre-installed, and every other outcome broadcasts the no-new-version dialog.
	 */
	void sendCheckAppUpdate() {
		LogUtil.d("sendCheckAppUpdate in...");
		CtripAppUpdateManager appUpdateManager = CtripAppUpdateManager
				.getInstance();

		appUpdateManager
				.setAppUpdateCallBack(new CtripAppUpdateManager.AppUpdateCallBack() {
					@Override
					public void appUpdateDelegate(int rest, final String result) {
						LogUtil.d("sendCheckAppUpdate callback...rest=" + rest);
						if (rest == 0) {// 成功
							boolean isNeedUpdate = ApplicationCache
									.getInstance().getBootServiceDataModel().isNeedUpdate;
							boolean isForceUpdate = ApplicationCache
									.getInstance().getBootServiceDataModel().isForceUpdate;
							if (isNeedUpdate) {
								if (isForceUpdate) {
									// 强制更新
									findForceUpdateVersion();
								} else if (!CtripBaseApplication.getInstance().isPreInstall) {
									// 提示有新版本
									findNewVersion();
								} else {
									// webview调js显示没有新版本dialog
									noNewVersionDialog();
								}
							} else { // webview调js显示没有新版本dialog
								noNewVersionDialog();
							}
						} else {
							// webview调js显示没有新版本dialog
							LogUtil.d("sendCheckAppUpdate callback...rest=1  & call nodialog method");
							// A failed check sets mUpdateServiceFailed before the no-new-version
							// dialog is broadcast.
							CtripBaseApplication.getInstance().mUpdateServiceFailed = true;
							noNewVersionDialog();
						}
					}
				});
		appUpdateManager
				.sendAppUpdateRequest(CtripAppUpdateManager.UpdateRequestType.HOME_START.requestType);

	}

	/**
	 * Logs the splash cost as a double metric, tagged with the device model and the SDK version
	 * number.
	 */
	public void recordFirstSplashShown(long cost) {
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("model", DeviceInfoUtil.getDeviceModel());
		tags.put("sdk", String.valueOf(DeviceInfoUtil.getSDKVersionInt()));
		CtripActionLogUtil.logMetrics(
				"o_first_splash_shown",
				(double) cost, tags);
	}

	/**
	 * Collects the names of entries that start with rootPath and end with ex. Any Throwable is
	 * logged, and the names gathered up to that point are returned.
	 */
	private List<String> getBundleEntryNames(ZipFile zipFile, String rootPath,
			String ex) {
		List<String> bundleNames = new ArrayList<String>();
		try {
			Enumeration<? extends ZipEntry> entryList = zipFile.entries();
			while (entryList.hasMoreElements()) {
				String entryName = entryList.nextElement().getName();
				if (entryName.startsWith(rootPath) && entryName.endsWith(ex)) {
					bundleNames.add(entryName);
				}
			}
		} catch (Throwable e) {
			LogUtil.e("",
					"Exception while get bundles in assets or lib", e);
		}
		return bundleNames;
	}

}
