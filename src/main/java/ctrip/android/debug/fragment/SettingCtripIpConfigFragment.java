/*
 * A debug settings screen for choosing a server environment and for editing the main and payment
 * server addresses and ports, the push server and the request header version. onCreateView copies
 * saved values from the "SystemParams" preferences into the static CtripConfig fields and into the
 * text boxes. The environment buttons only refill the boxes and switch "ConfigSetting" flags and
 * URL prefixes; nothing reaches the main or payment server settings until saveIpAndPort reads the
 * boxes back and persists them. Every button runs through one listener that branches on the view
 * id.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.task.TaskController;
import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.component.widget.CtripTitleView.OnTitleClickListener;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.foundation.util.StringUtil;

public class SettingCtripIpConfigFragment extends CtripBaseFragmentV2 {
	public static final String TAG = "SettingCtripIpConfigFragment";
	static final String PORT1 = "8001";
	static final String PORT2 = "8002";
	static final String PORT3 = "7001";
	//生产更多app页面
	public static String MORE_APP_URL = "http://m.vendor.example/html5/market/app.html";
	/**
	 * Main server address and port as text; they are filled only in the test environment, so
	 * elsewhere they stay null and the summary label reads " null null" until a save.
	 */
	String ipAddress;
	String ipPort;
	/**
	 * Payment server counterparts of the two fields above, loaded and saved the same way.
	 */
	String paymentIpAddress;
	String paymentIpPort;

	private CtripTitleView titlebar;
	private EditText show_testIP_content;
	private EditText show_testport_content;
	private EditText show_payment_testIP_content;
	private EditText show_payment_testport_content;
	private EditText pushServerIP;
	private EditText pushServerPort;
	private CheckBox pushEnableLog;

	/**
	 * Chat host chosen by the environment buttons; only saveCTChatConfig passes it on.
	 */
	private String chatServerHost="im.vendor.example";

	/**
	 * Created when the class loads, so the application instance must already exist; all instances
	 * share this one preferences file.
	 */
	public static final SharedPreferences sysParamSettings = CtripBaseApplication
			.getInstance().getSharedPreferences("SystemParams",
					Context.MODE_PRIVATE);
	/**
	 * A single Editor shared by both save methods; each put stays pending until one of their
	 * commit calls writes it.
	 */
	public static final Editor sysParamEditor = sysParamSettings.edit();

	/**
	 * The bundle is handed straight to setArguments; onCreateView never reads the arguments.
	 */
	public static SettingCtripIpConfigFragment newInstance(Bundle bundle) {
		SettingCtripIpConfigFragment ipFragment = new SettingCtripIpConfigFragment();
		ipFragment.setArguments(bundle);
		return ipFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, final Bundle instanceState) {
		View mainView = inflater.inflate(
				R.layout.common_set_setconfiginfo_layout, null);
		titlebar = (CtripTitleView) mainView.findViewById(R.id.title_view);
		// Only the title bar's right button acts, saving exactly as the save button does.
		titlebar.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onLogoClick(View view) {

			}

			@Override
			public void onButtonClick(View view) {
				saveIpAndPort();
			}
		});

		Button show_develop_Button = (Button) mainView.findViewById(R.id.show_develop_Button);
		show_develop_Button.setOnClickListener(clickListener);

		Button show_test_Button = (Button) mainView.findViewById(R.id.show_test_Button);
		show_test_Button.setOnClickListener(clickListener);

		Button show_recproduct_Button = (Button) mainView.findViewById(R.id.show_recproduct_Button);
		show_recproduct_Button.setOnClickListener(clickListener);

		Button show_product_Button = (Button) mainView.findViewById(R.id.show_product_Button);
		show_product_Button.setOnClickListener(clickListener);

        Button show_fortress_button = (Button) mainView.findViewById(R.id.show_fortress_button);
        show_fortress_button.setOnClickListener(clickListener);

		View pushSave = mainView.findViewById(R.id.save_push_server);
		pushSave.setOnClickListener(clickListener);

		// Reads the stored address and port, falling back to the current static values, and writes
		// them back; with no stored "androidPhoneEnvPort", getInt returns PORT_TEST and the field
		// is reassigned unchanged.
		if (CtripConfig.isTestEnv()) {
			ipAddress = sysParamSettings.getString("androidPhoneEnvIP",
					CtripConfig.SERVER_IP_TEST);
			CtripConfig.SERVER_IP_TEST = ipAddress;
			int port = sysParamSettings.getInt("androidPhoneEnvPort",
					CtripConfig.PORT_TEST);

			// The port goes int to String and back so that the field keeps the text form the box
			// and the summary need.
			ipPort = String.valueOf(port);
			CtripConfig.PORT_TEST = Integer.parseInt(ipPort);
		}
		// Same load-and-apply step for the payment server, under its own preference keys.
		if (CtripConfig.isTestEnv()) {
			paymentIpAddress = sysParamSettings.getString(
					"iphone_payment_server_Ip",
					CtripConfig.PAYMENT_IP_TEST);
			CtripConfig.PAYMENT_IP_TEST = paymentIpAddress;
			int paymentPort = sysParamSettings.getInt(
					"iphone_payment_server_Port",
					CtripConfig.PAYMENT_PORT_TEST);
			paymentIpPort = String.valueOf(paymentPort);
			CtripConfig.PAYMENT_PORT_TEST = Integer.parseInt(paymentIpPort);
		}

		show_testIP_content = (EditText) mainView.findViewById(R.id.show_testIP_content);
		// Hint and text are both set so that the loaded value still shows after the box is
		// cleared.
		show_testIP_content.setHint(ipAddress);
		show_testIP_content.setText(ipAddress);

		show_testport_content = (EditText) mainView.findViewById(R.id.show_testport_content);
		show_testport_content.setHint(ipPort);
		show_testport_content.setText(ipPort);
		
		show_payment_testIP_content = (EditText) mainView.findViewById(R.id.show_payment_testIP_content);
		show_payment_testIP_content.setHint(paymentIpAddress);
		show_payment_testIP_content.setText(paymentIpAddress);
		show_payment_testport_content = (EditText) mainView.findViewById(R.id.show_payment_testport_content);
		show_payment_testport_content.setHint(paymentIpPort);
		show_payment_testport_content.setText(paymentIpPort);

		pushServerIP = (EditText) mainView.findViewById(R.id.push_server_ip);
		pushServerPort = (EditText) mainView.findViewById(R.id.push_server_port);
		pushEnableLog = (CheckBox) mainView.findViewById(R.id.checkBox_enableLog);
		
		// Push settings live in a separate file; when it is empty, log defaults to on, the IP to
		// empty and the port to "8080".
		SharedPreferences sp = CtripBaseApplication.getInstance()
				.getSharedPreferences("test_push_config",
						Context.MODE_PRIVATE);
		boolean isEnableLog = sp.getBoolean("test_push_EnableLog", true);
		String pushIP = sp.getString("test_push_ip", "");
		String pushPort = sp.getString("test_push_port", "8080");
		pushServerIP.setText(pushIP);
		pushServerPort.setText(pushPort);
		pushEnableLog.setChecked(isEnableLog);

		// The label starts with a space and shows the values as loaded; it is not refreshed when
		// the boxes change.
		StringBuilder sb = new StringBuilder(" ");
		sb.append(ipAddress).append(" ").append(ipPort);
		TextView showIPAndPort = (TextView) mainView.findViewById(R.id.show_serverIPAndPort);
		showIPAndPort.setText(sb.toString());

		StringBuilder paymentsb = new StringBuilder(" ");
		paymentsb.append(paymentIpAddress).append(" ").append(paymentIpPort);
		TextView showpaymentIPAndPort = (TextView) mainView.findViewById(R.id.show_paymentserverIPAndPort);
		showpaymentIPAndPort.setText(paymentsb.toString());


		View newSaveBtn = mainView.findViewById(R.id.save_serverIPAndPort);
		newSaveBtn.setOnClickListener(clickListener);
        View oldHeadBtn = mainView.findViewById(R.id.save_serverHead);
        oldHeadBtn.setOnClickListener(clickListener);
		return mainView;
	}

	/**
	 * An empty or null argument leaves its key and static value untouched. For a port such as
	 * "abc", parseInt throws before either update, so only the address is saved. The commit runs
	 * in every case.
	 */
	private void saveSystemEnvironmentSet(String ipAddress, String ipPort) {
		if (!StringUtil.emptyOrNull(ipAddress)) {
			sysParamEditor.putString("androidPhoneEnvIP", ipAddress);
			CtripConfig.SERVER_IP_TEST = ipAddress;
		}

		if (!StringUtil.emptyOrNull(ipPort)) {
			try {
				sysParamEditor.putInt("androidPhoneEnvPort",
						Integer.parseInt(ipPort));
				CtripConfig.PORT_TEST = Integer.valueOf(ipPort);
			} catch (Exception e) {
			}

		}
		
		sysParamEditor.commit();
	}
	
	/**
	 * The stored values come from the paymentIpAddress and paymentIpPort fields, and the static
	 * values come from the parameters. saveIpAndPort passes those same fields, so the two agree on
	 * that path. A port that does not parse skips both port updates.
	 */
	private void savePaymentSystemEnvironmentSet(String ipAddress, String ipPort) {
		if (!StringUtil.emptyOrNull(ipAddress)) {
			sysParamEditor.putString("iphone_payment_server_Ip",
					paymentIpAddress);
			CtripConfig.PAYMENT_IP_TEST = ipAddress;
		}

		if (!StringUtil.emptyOrNull(ipPort)) {
			try {
				sysParamEditor.putInt("iphone_payment_server_Port",
						Integer.parseInt(paymentIpPort));
				CtripConfig.PAYMENT_PORT_TEST = Integer.parseInt(ipPort);
			} catch (NumberFormatException e) {
			}
		}

		sysParamEditor.commit();
	}

	// 保存IP和PORT
	private void saveIpAndPort() {
		ipAddress = show_testIP_content.getText().toString().trim();
		ipPort = show_testport_content.getText().toString().trim();
		paymentIpAddress = show_payment_testIP_content.getText().toString().trim();
		paymentIpPort = show_payment_testport_content.getText().toString().trim();
		saveSystemEnvironmentSet(ipAddress, ipPort);
		savePaymentSystemEnvironmentSet(paymentIpAddress,paymentIpPort);
		KeepAliveManager.getInstance().closeAll();

		StringBuilder sb = new StringBuilder(" ");
		sb.append("主服务:").append(ipAddress).append(" ").append(ipPort).append("\n")
		.append("支付主服务:").append(paymentIpAddress).append(" ").append(paymentIpPort);
		Toast.makeText(
				CtripBaseApplication.getInstance().getApplicationContext(), sb.toString(),
				Toast.LENGTH_SHORT).show();

		dismissSelf();
	}

	/**
	 * Sends the currently selected chat host to ChatUtil using the application context.
	 */
	private void saveCTChatConfig(){
		ChatUtil.switchHostConfig(CtripBaseApplication.getInstance().getApplicationContext(), chatServerHost);
	}


	// 事件监听
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			SharedPreferences sharedPreferences = BusinessController
					.getApplication().getSharedPreferences("ConfigSetting",
							Context.MODE_PRIVATE);
			Editor mEditor = sharedPreferences.edit();

			int viewId = view.getId();
			// Sets envType, envLocalType and recEnvType to "UAT", fills the four boxes and
			// switches the user info URL prefixes in memory right away; the H5 package list is
			// requested with a null argument.
			if (viewId == R.id.show_test_Button) { // 测试环境
				mEditor.putString("envType", "UAT");
				mEditor.putString("envLocalType", "UAT");
				mEditor.commit();
				mEditor.putString("recEnvType", "UAT");
				mEditor.commit();
				mEditor.putString("envStr", "UAT环境").commit();
				show_testIP_content.setHint("10.2.29.231");
				show_testIP_content.setText("10.2.29.231");
				show_testport_content.setHint("443");
				show_testport_content.setText("443");
				show_payment_testIP_content.setHint("10.2.30.15");
				show_payment_testIP_content.setText("10.2.30.15");
				show_payment_testport_content.setHint("443");
				show_payment_testport_content.setText("443");
				chatServerHost="im.uat.qa.internal.example";

				CtripConfig.USER_INFO_URL_PREFIX = "http://gateway.m.uat.qa.internal.example/restapi/soa2/10397/";
				CtripConfig.USER_INFO_LIST_URL_PREFIX = "http://gateway.m.uat.qa.internal.example/restapi/soa2/10615/";

				H5PackageManager.requestAndDownloadAllH5PackageListForTest(null);

			} else if (viewId == R.id.show_recproduct_Button) { //联调环境
				// Changes only the recEnvType flag; boxes and URLs stay as they are.
				mEditor.putString("recEnvType", "PRO").commit();

			} else if (viewId == R.id.show_product_Button) { // 生产环境
				// This put is committed later, together with envStr, by the chained commit below.
				mEditor.putString("envLocalType", "PRE");
				// The main server box is filled from string resources, and the payment box from
				// literals.
				show_testIP_content.setHint(R.string.system_productiphint);
				show_testIP_content.setText(R.string.system_productiphint);
				show_testport_content.setHint(R.string.system_porthint);
				show_testport_content.setText(R.string.system_porthint);
				show_payment_testIP_content.setHint("203.0.113.21");
				show_payment_testIP_content.setText("203.0.113.21");
				show_payment_testport_content.setHint("443");
				show_payment_testport_content.setText("443");
				SettingCtripIpConfigFragment.MORE_APP_URL = "http://m.vendor.example/html5/market/app.html";
				chatServerHost = "im.vendor.example";
				CtripConfig.USER_INFO_URL_PREFIX = "http://m.vendor.example/restapi/soa2/10397/";
				CtripConfig.USER_INFO_LIST_URL_PREFIX = "http://m.vendor.example/restapi/soa2/10615/";

				mEditor.putString("envStr", "生产环境").commit();

				H5PackageManager.requestAndDownloadAllH5PackageListForTest(null);

			} else if (viewId == R.id.show_develop_Button) { // 开发环境
				// Sets envLocalType and envType to "FAT" but leaves recEnvType unchanged, then
				// refills the boxes and URL prefixes like the other environment buttons.
				mEditor.putString("envLocalType", "FAT");
				mEditor.putString("envType", "FAT");
				mEditor.commit();
				show_testIP_content.setHint("10.2.240.118");
				show_testIP_content.setText("10.2.240.118");
				show_testport_content.setHint("443");
				show_testport_content.setText("443");
				show_payment_testIP_content.setHint("10.3.2.86");
				show_payment_testIP_content.setText("10.3.2.86");
				show_payment_testport_content.setHint("443");
				show_payment_testport_content.setText("443");
				chatServerHost="im.fat19.qa.internal.example";
				CtripConfig.USER_INFO_URL_PREFIX = "http://gateway.m.fws.qa.internal.example/restapi/soa2/10397/";
				CtripConfig.USER_INFO_LIST_URL_PREFIX = "http://gateway.m.fws.qa.internal.example/restapi/soa2/10615/";
				mEditor.putString("envStr", "FAT环境").commit();

				H5PackageManager.requestAndDownloadAllH5PackageListForTest(null);

			} else if (viewId == R.id.show_fortress_button) { // 堡垒环境
                // Changes only envStr among the preference flags and leaves the user info URL
                // prefixes as they were.
                mEditor.putString("envStr", "堡垒环境").commit();
                show_testIP_content.setHint(R.string.system_fortress_ip_hint);
                show_testIP_content.setText(R.string.system_fortress_ip_hint);
                show_testport_content.setHint(R.string.system_fortress_port_hint);
                show_testport_content.setText(R.string.system_fortress_port_hint);
                show_payment_testIP_content.setHint("203.0.113.66");
                show_payment_testIP_content.setText("203.0.113.66");
                show_payment_testport_content.setHint("443");
                show_payment_testport_content.setText("443");
                chatServerHost = "im.fat19.qa.internal.example";

                H5PackageManager.requestAndDownloadAllH5PackageListForTest(null);

			} else if (viewId == R.id.show_ip_port_btn) {
				// Reports the static values in effect, which reflect the last save or load rather
				// than the current box contents.
				StringBuilder ipPortInfo = new StringBuilder();
				ipPortInfo.append("主服务IP：")
						.append(CtripConfig.SERVER_IP_TEST).append(",主服务端口：")
						.append(CtripConfig.PORT_TEST).append(",")
						.append((CtripConfig.isLongConnectFlag ? "长连接" : "短连接"))
						.append("\n ").append("支付服务IP：")
						.append(CtripConfig.PAYMENT_IP_TEST).append(",支付主服务端口：")
						.append(CtripConfig.PAYMENT_PORT_TEST);
				Toast.makeText(getActivity(), ipPortInfo.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (viewId == R.id.save_push_server)
			{
				// The port is kept as raw text; it is parsed only later on the worker thread.
				final String ip = pushServerIP.getText().toString().trim();
				final String port = pushServerPort.getText().toString().trim();
				final boolean enableLog = pushEnableLog.isChecked();
				final Context context = CtripBaseApplication.getInstance();
				StringBuilder sb = new StringBuilder();
				// Push is stopped before its settings change and is restarted by the runnable
				// below.
				PushSDK.getInstance(context).stopPush();
				SharedPreferences sp = context
						.getSharedPreferences("test_push_config",
								Context.MODE_PRIVATE);
				Editor pushconfig = sp.edit();
				// An empty IP clears every key in "test_push_config", so the next open shows the
				// defaults again; otherwise the IP, port and log flag are stored together.
				if (TextUtils.isEmpty(ip))
				{
					pushconfig.clear();
                    sb.append("清除推送ip设置，使用CtripBaseApplication默认设置。重启app生效。");
				} else
				{
					pushconfig.putString("test_push_ip", ip);
					pushconfig.putString("test_push_port", port);
					pushconfig.putBoolean("test_push_EnableLog", enableLog);
                    sb.append("推送server:").append(ip).append("/").append(port).append("。重启app生效。");
				}
				pushconfig.commit();
				Toast.makeText(CtripBaseApplication.getInstance().getApplicationContext(),sb.toString(), Toast.LENGTH_SHORT).show();
				// Runs on a worker thread, waits 2000 ms, then applies the log flag and server.
				// For a port such as "80a", setServerConfig is skipped but startPush still runs
				// with the previous server config.
				TaskController.get().executeRunnableOnThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(2000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						PushSDK.getInstance(context).enableLog(enableLog);
						try {
							PushSDK.getInstance(context).setServerConfig(ip, Integer.parseInt(port));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						PushSDK.getInstance(context).startPush();
					}
				});
				// The screen closes at once, without waiting for the delayed restart.
				dismissSelf();
			} else if (viewId == R.id.save_serverIPAndPort) {
                saveIpAndPort();
			} else if (viewId == R.id.save_serverHead) {
                // Toggles OldHeadVersion. Turning it off restores VERSION from the stored user
                // setting; turning it on sets VERSION to the installed package's versionName.
                boolean isOldHead = sharedPreferences.getBoolean("OldHeadVersion", false);
                if(isOldHead) {
                    mEditor.putBoolean("OldHeadVersion", false);
                    mEditor.commit();
                    BusinessCommonParameter.VERSION = UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_CTRIP_WIRELESS_VERSION);

                } else {
                    mEditor.putBoolean("OldHeadVersion", true);
                    mEditor.commit();
                    // If getPackageInfo throws, the flag is still flipped to true while VERSION
                    // keeps its previous value.
                    PackageManager packageManager = CtripBaseApplication.getInstance()
                            .getPackageManager();

                    try {
                        // 返回本应用的 版本描述
                        PackageInfo info = packageManager.getPackageInfo(
                                CtripBaseApplication.getInstance().getPackageName(), 0);
                        String versionName = info.versionName;
                        BusinessCommonParameter.VERSION = versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shows whichever VERSION is in effect after the toggle.
                Toast.makeText(getActivity(), "当前服务报文头版本号更新为："+BusinessCommonParameter.VERSION, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
