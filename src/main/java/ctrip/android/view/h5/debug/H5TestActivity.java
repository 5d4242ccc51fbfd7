/*
 * A debug screen of buttons for hybrid (H5) and React Native testing: log viewers, test pages,
 * settings screens, an environment flag cycle, file browsing, wiping app data, a forced package
 * refresh, showing and copying client identifiers, a WebDAV plugin screen and a network quality
 * check. onCreate wires most buttons to their own inner listener classes, while the push log, mcd
 * and RN sdcard buttons share the activity's onClick, which dispatches on view id. The environment
 * state is two booleans in H5Setting's shared preferences; the RN flag lives in a private
 * preferences file named by the public constants.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.bundle.plugin.PlugInCompletedCallBack;
import ctrip.android.bundle.plugin.PlugInManager;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.android.view.h5.service.H5PackageServiceResponse;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.NetworkUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.R;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.File;

public class H5TestActivity extends CtripBaseActivityV2 implements View.OnClickListener{
	/**
	 * Public names of the preferences file and boolean key the RN sdcard toggle writes; any reader
	 * elsewhere must use the same pair.
	 */
	public static final String RN_TEST_KEY = "test_rn_sdcard";
	public static final String RN_FROM_SDCARD_KEY = "rn_from_sdcard";

	/**
	 * Keys in H5Setting's shared preferences; read with LPT checked first, they give three states:
	 * LPT set, else FAT set, else neither, shown as UAT.
	 */
	private static final String kFATKey = "kFATKey";
	private static final String kLPTKey = "kLPTKey";
	
	private Button pushLogButton;
	private Button sbMaaSwitch;
	private Button environmentButton;
	
	/**
	 * Cached copy of the stored RN flag, refreshed by updateTestRNSdcardText; the toggle writes
	 * its negation.
	 */
	private boolean mRNFromSdcard;
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	/**
	 * Filled in by ClientIdListener and read back by CopyListener, so copying gives the values
	 * from the last dialog shown.
	 */
	private String clientId;
	private String clientToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_acitvity_hybrid_function);
		
		//更新日志
		Button updateLogView = (Button)findViewById(R.id.updateLog);
		updateLogView.setOnClickListener(new UpdateLogListener());
		
		//当前版本
		Button currentVersionView = (Button)findViewById(R.id.currentVersion);
		currentVersionView.setOnClickListener(new CurrentVersionListener());
		
		//HybridAPI测试
		Button testHybridApiView = (Button)findViewById(R.id.testHybridApi);
		testHybridApiView.setOnClickListener(new TestHybridApiListener());	
		
		//环境切换
		environmentButton = (Button)findViewById(R.id.environment);
		sbMaaSwitch = (Button)findViewById(R.id.sbMaaSwitch);
		
		// Outside the test configuration the button is disabled and greyed; EnvironmentListener
		// checks isTestEnv again before changing anything.
		if(!CtripConfig.isTestEnv()) {
			environmentButton.setEnabled(false);
			environmentButton.setTextColor(Color.parseColor("#cccccc"));
		}
		
		// Labels the button from the stored flags before any click.
		refreshEnvButton();
		
		environmentButton.setOnClickListener(new EnvironmentListener());
		
		Button browseFileView = (Button)findViewById(R.id.browseFile);
		browseFileView.setOnClickListener(new BrowseFileListener());
		
		Button clearAppDataView = (Button)findViewById(R.id.clearAppData);
		clearAppDataView.setOnClickListener(new ClearAppDataListener());
		
		Button clearVersionButton = (Button)findViewById(R.id.clearVersion);
		clearVersionButton.setOnClickListener(new ClearVersionListener(this));
		
		//URL
		Button testUrlButton = (Button)findViewById(R.id.testUrl);
		testUrlButton.setOnClickListener(new TestUrlListener());
		
		//set client id
		Button clientIdButton = (Button)findViewById(R.id.clientId);
		clientIdButton.setOnClickListener(new ClientIdListener());
		
		//webdav server
		Button webdavServerButton = (Button)findViewById(R.id.webdavServer);
		webdavServerButton.setOnClickListener(new WebDAVServerListener());
		
		//网络环境
		Button NetworkLevelButton = (Button)findViewById(R.id.NetWorkLevel);
		NetworkLevelButton.setOnClickListener(new NetworkLevelListener(this));
		
		updateTestRNSdcardText();
		
		pushLogButton = (Button)findViewById(R.id.push_log);
		Context context = CtripBaseApplication.getInstance().getApplicationContext();
		PushSDK push = PushSDK.getInstance(context);
		// The label names the action a click will take, the opposite of the current push log
		// state.
		if(push.getEnableLog()) {
			pushLogButton.setText("关闭推送日志");
		} else {
			pushLogButton.setText("打开推送日志");
		}
		pushLogButton.setOnClickListener(H5TestActivity.this);
		
		Button openMcdButton = (Button)findViewById(R.id.openmcd);
		openMcdButton.setOnClickListener(this);
	}
	
	private void updateTestRNSdcardText() {
		SharedPreferences sharedPref = getSharedPreferences(RN_TEST_KEY, MODE_PRIVATE);
		mRNFromSdcard = sharedPref.getBoolean(RN_FROM_SDCARD_KEY, false);
		Button textView = (Button)findViewById(R.id.test_rn_sdcard);
		textView.setText(mRNFromSdcard? "正常DATA读RN" : "测试SDCARD读RN");
		textView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == null) {
			return;
		}
		
		// Ids not matched below fall through and do nothing.
		int id = v.getId();
		if (id == R.id.test_update) {
			H5PackageManager.requestAndDownloadH5PackageListForAppStart();
		} else if (id == R.id.test_rn_sdcard) {
			SharedPreferences sharedPref = getSharedPreferences(RN_TEST_KEY, MODE_PRIVATE);
			// Stores the inverse of the cached flag, then re-reads it, so label and cache follow
			// what was committed: cached false writes true and the label becomes "正常DATA读RN".
			sharedPref.edit().putBoolean(RN_FROM_SDCARD_KEY, mRNFromSdcard? false : true).commit();
			updateTestRNSdcardText();
		} else if (id == R.id.push_log) {
			Context context = CtripBaseApplication.getInstance().getApplicationContext();
			PushSDK push = PushSDK.getInstance(context);
			if(push.getEnableLog()) {
				push.enableLog(false);
				pushLogButton.setText("打开推送日志");
			} else {
				push.enableLog(true);
				pushLogButton.setText("关闭推送日志");
			}
		} else if (id == R.id.openmcd) {
			// Appends the page's relative path to the folder path returned by H5URL and opens it
			// in the H5 container with an empty title.
			String url = H5URL.getHybridModleFolderPath() + "mcd/index.html";
			CtripH5Manager.goToH5Container(this, url, "");
		}
	}
	
	private void refreshEnvButton() {
		// The label names the current environment and the next one in the cycle UAT to FAT to LPT
		// to UAT.
		boolean isFAT = H5Setting.h5SettingSharedPrefs.getBoolean(kFATKey, false);
		boolean isLPT = H5Setting.h5SettingSharedPrefs.getBoolean(kLPTKey, false);
		if (isLPT) {
			environmentButton.setText("LPT 点击切换UAT");
		} else if (isFAT) {
			environmentButton.setText("FAT 点击切换LPT");
		} else {
			environmentButton.setText("UAT 点击切换FAT");
		}
	}
	
	//更新日志
	class UpdateLogListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(H5TestActivity.this, H5LogActivity.class);
			startActivity(intent);
		}
	}
	
	//当前版本
	class CurrentVersionListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String url = "http://test.host.example/htest/qunit/ssltest/ssa.html"; 
			// Opens a fixed test page in the H5 container; the third argument is the page title.
			CtripH5Manager.openUrl(H5TestActivity.this, url, "增量更新数据");
		}
	}
	
	//HybridAPI测试
	class TestHybridApiListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String url = "http://test.host.example/htest/qunit/m.html?disable_webview_cache_key=1";
			CtripH5Manager.openUrl(H5TestActivity.this, url, "Hybrid API测试");
		}
	}
	
	class EnvironmentListener implements View.OnClickListener{
		public void onClick(View v) {
			
			// One click advances the cycle: LPT clears both flags (UAT), FAT sets only LPT,
			// neither sets only FAT. Both keys are written in every branch, so at most one flag is
			// true afterwards.
			if (CtripConfig.isTestEnv()) {
				boolean isFAT = H5Setting.h5SettingSharedPrefs.getBoolean(kFATKey, false);
				boolean isLPT = H5Setting.h5SettingSharedPrefs.getBoolean(kLPTKey, false);
				if (isLPT) {
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey, false).commit();
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey, false).commit();
				} else if (isFAT) {
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey, false).commit();
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey, true).commit();
				} else {
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey, true).commit();
					H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey, false).commit();
				}
				
				refreshEnvButton();
			}
		}
	}
	
	class BrowseFileListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(H5TestActivity.this, FileBrowser.class);
			H5TestActivity.this.startActivity(intent);
		}
	}
	
	class ClearAppDataListener implements View.OnClickListener{
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(H5TestActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确认删除App数据？删除之后App需要重启！");
			builder.setNegativeButton("取消",null);
			builder.setPositiveButton("确认", new PositiveListener());
			builder.show();
		}
	}
	
	/**
	 * Files are deleted directly; a directory's children go first, then the directory itself.
	 * Children whose names end in "lib" are skipped, so a directory holding one stays non-empty
	 * and its own delete fails; File.delete results are ignored throughout.
	 */
	private static void delete(File file) {
		if(file.isFile()){
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			// listFiles gives null on an I/O error; null and empty are both treated as a directory
			// that can be removed at once.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				if(!childFiles[i].getName().endsWith("lib")){
					delete(childFiles[i]);
				}
			}
			file.delete();
		}
	}
	
	private class PositiveListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Targets the app's whole private data directory; nothing here restarts the app, the
			// dialog text asks the user to.
			File file = new File(getApplicationInfo().dataDir);
			delete(file);
		}
	}
	
	//设置URL
	class TestUrlListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(H5TestActivity.this, H5Setting.class);
			startActivity(intent);
		}
	}
	
	//查看设置ClientID
	class ClientIdListener implements View.OnClickListener{
		public void onClick(View v) {
			// Both values are read fresh on each click, so the dialog always shows the current
			// identifiers.
			clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
			clientToken = BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
			setClientId(clientId);
			setClientToken(clientToken);
			AlertDialog.Builder builder = new AlertDialog.Builder(H5TestActivity.this);
			builder.setTitle("复制");
			builder.setMessage("client_id:" + clientId + " client_token:" + clientToken);
			builder.setNegativeButton("取消",null);
			builder.setPositiveButton("确认", new CopyListener());
			builder.show();
		}
	}
	
	private class CopyListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				// Builds the same "client_id:... client_token:..." text as the dialog message from
				// the fields set by ClientIdListener.
				clipboard.setText("client_id:"+getClientId() + " client_token:"+getClientToken());
				CommonUtil.showToast("已复制");
		}
	}
	
	//WEBDAVSERVER
	class WebDAVServerListener implements View.OnClickListener{
		public void onClick(View v) {
			// Asks the Bus for the WebDAV activity class; null means it is not available yet, so
			// the plugin is installed and the lookup retried on success.
			Class<?> activityClass = (Class<?>)Bus.callData(H5TestActivity.this
					, "webdav/get_webdavactivity_class"
					);
			if(activityClass != null) {
				Intent intent = new Intent();
				intent.setClass(H5TestActivity.this, activityClass);
				H5TestActivity.this.startActivity(intent);
			} else {
				PlugInManager.getInstance().installPlugIn("ctrip.android.webdav", 
						"https://nexus.example:8081/nexus/content/repositories/releases/webdav/WebDAV-SO.so"
						,new PlugInCompletedCallBack(){

					@Override
					public void successed() {
						Class<?> activityClass = (Class<?>)Bus.callData(H5TestActivity.this
								, "webdav/get_webdavactivity_class"
								);
						// If the class still cannot be found after installing, the click ends
						// silently.
						if(activityClass != null) {
							Intent intent = new Intent();
							intent.setClass(H5TestActivity.this, activityClass);
							H5TestActivity.this.startActivity(intent);
						}
					}

					@Override
					public void failed(
							Exception exception) {
						// Install failures are only logged; the user sees no message.
						LogUtil.e("PlugIn", exception.getMessage(), exception);
					}
				});
			}
		}
	}

	//网络环境自检
	class  NetworkLevelListener implements View.OnClickListener {

		private Activity activity;

		/**
		 * Kept so the quality callback can switch to the UI thread.
		 */
		public NetworkLevelListener(Activity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {

			NetworkUtil networkUtil = NetworkUtil.getInstance(activity);
			NetworkUtil.NetLevelChangeListener netLevelChangeListener = new NetworkUtil.NetLevelChangeListener() {
				@Override
				public void onNetLevelChanged(final NetworkUtil.NetworkQuality networkPingStatus) {
					// Posted through runOnUiThread so the toast is shown on the main thread
					// whatever thread delivers the callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.showToast("当前网络强度："+networkPingStatus.toString());
						}
					});
				}
			};
			networkUtil.startDetectNetworkQuality(netLevelChangeListener);


		}
	}

	//强行更新增量包
	class ClearVersionListener implements View.OnClickListener {
		private Activity activity;
		public ClearVersionListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The catch covers only exceptions thrown while starting the request; the completion
			// toast shows whenever the callback runs, whatever the response or message.
			try {
				H5PackageManager.requestAndDownloadAllH5PackageListForTest(
						new H5PackageManager.CallBack() {
							@Override
							public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response
									, String message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommonUtil.showToast("强拉增量完成！");
									}
								});
							}
						}
				);
			} catch (Exception e) {
				LogUtil.e("H5TestActivity", e.getMessage(), e);
				CommonUtil.showToast("强拉增量失败！");
			}
		}
	}
}
