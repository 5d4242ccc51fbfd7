/*
 * Runs the download screen for one plugin. It reads the plugin's name, display name, total size
 * and already-downloaded size from the launching intent, then shows a prompt with the amount still
 * to fetch. The load action hands the download to the shared PluginLoaderManager with this screen
 * as listener, and its callbacks drive the progress bar, close the screen on success or switch to
 * a retry view on failure. The isPluginLoading flag decides whether back leaves at once or cancels
 * the task and asks the user to leave or continue.
 */
package ctrip.android.view.pluginload.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.view.gif.GifImageView;
import ctrip.android.view.pluginload.loader.LoaderBaseListener;
import ctrip.android.view.pluginload.loader.PluginLoaderManager;
import ctrip.base.logical.component.widget.CtripRCNumberProcessBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PluginLoaderActivity extends CtripBaseActivityV2 implements
		LoaderBaseListener, CtripHandleDialogFragmentEvent {
	/**
	 * Extra keys filled by PluginLoaderManager.enterPluginLoder; the total size is read as an int
	 * and the current size as a long.
	 */
	public static final String PARAM_PLUGIN_NAME = "PARAM_PLUGIN_NAME";
	public static final String PARAM_PLUGIN_NAME_CN = "PARAM_PLUGIN_NAME_CN";
	public static final String PARAM_PLUGIN_TOTAL_SIZE = "PARAM_PLUGIN_TOTAL_SIZE";
	public static final String PARAM_PLUGIN_CUR_SIZE = "PARAM_PLUGIN_CUR_SIZE";

	private static final String TAG = "PluginLoaderActivity";

	private CtripTitleView mPlugin_title;
	private LinearLayout mPlugin_load_info_layout;
	private LinearLayout mPlugin_load_process_layout;
	private TextView mTv_load_info_line1;
	private TextView mTv_load_info_line2;
	private CtripRCNumberProcessBar mPlugin_process;
	private GifImageView mPluginLoadStateView;

	private TextView mTv_network_state;

	private Button mBtn_load;
	private Button mBtn_reload;

	private String mPluginName;
	private String mPluginName_cn;
	private int mPluginTotalSize;
	private long mPluginCurSize;

	/**
	 * Set when a download is handed to the manager and cleared on failure, success or missing
	 * network; onKeyDown uses it to choose between a plain back and the exit prompt.
	 */
	private boolean isPluginLoading = false;

	PluginLoaderManager mPluginloaderManager;

	/**
	 * Back always logs a cancel event with the display name. With no download running it behaves
	 * as normal; otherwise the task is cancelled before the prompt appears, so the download is
	 * already stopped whichever button is chosen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Map<String, Object> dic = new HashMap<String, Object>();
			dic.put("pluginName",mPluginName_cn);
			CtripActionLogUtil.logCode("c_tool_cancel",dic);
			
			if (!isPluginLoading){
				return super.onKeyDown(keyCode, event);
			}else {
				mPluginloaderManager.cancalDownloadPlugin();
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showExitDialog(){
		Log.i(TAG, "showExitDialog call");
		// The dialog carries the tag "exit" and this activity as handler, so its buttons arrive in
		// onPositiveBtnClick (leave) and onNegtiveBtnClick (continue).
		CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE,"exit");
		builder.setDialogContext(getResources().getString(R.string.plugin_load_exit_tips))
			   .setPostiveText(getResources().getString(R.string.order_back))
			   .setNegativeText(getResources().getString(R.string.plugin_btn_load_continue_title))
			   .setBackable(false)
			   .setSpaceable(false);
		CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(),null,this);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run right after setContentView, before setView or pluginLoad touch the
		// fields it fills.
		setContentView(R.layout.activity_plugin_loader);
		initView();
		mPluginloaderManager = PluginLoaderManager.getInstance();

		LogUtil.v(TAG, "onCreate()");
		
		Intent intent = getIntent();
		// Missing extras leave the names null and the sizes 0, which setView treats as a fresh
		// download.
		if (intent != null) {
			mPluginName = intent.getStringExtra(PARAM_PLUGIN_NAME);
			mPluginName_cn = intent.getStringExtra(PARAM_PLUGIN_NAME_CN);
			mPluginTotalSize = intent.getIntExtra(PARAM_PLUGIN_TOTAL_SIZE, 0);
			mPluginCurSize = intent.getLongExtra(PARAM_PLUGIN_CUR_SIZE, 0);
		}
		
		Map<String, Object> dic = new HashMap<String, Object>();
		dic.put("pluginName",mPluginName_cn);
		CtripActionLogUtil.logCode("c_tool_times",	dic);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen resets it to the info prompt; a saved
		// size above 0 selects the "continue" wording and the remaining amount.
		setView(mPluginCurSize > 0 ? true : false);
	}
	
	/**
	 * Rounds up to two decimals in megabytes and falls back to kilobytes below 1M. For example,
	 * 1572864 bytes gives "1.5M"; 512000 bytes is 0.49M, so it becomes "500.0K"; 0 gives "0.0K".
	 */
	public static String bytes2MBorKB(long filesize) {
		BigDecimal filesizeBigD = new BigDecimal(filesize);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// ROUND_UP moves any nonzero remainder away from zero, so a size is never shown as smaller
		// than it is. The float's string form drops trailing zeros, so 1.50 prints as "1.5".
		float returnValue = filesizeBigD.divide(megabyte, 2,
				BigDecimal.ROUND_UP).floatValue();
		if (returnValue >= 1) {
			return (returnValue + "M");
		}
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesizeBigD.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "K");
	}
	
	private void setView(boolean isLoading){
		LogUtil.v(TAG, "setView() mPluginName_cn = " + mPluginName_cn);
		mPlugin_title.setTitleText(mPluginName_cn);

		// Always starts from the info layout with the progress layout hidden, whatever state a
		// previous download left.
		mPlugin_load_info_layout.setVisibility(View.VISIBLE);
		mPlugin_load_process_layout.setVisibility(View.GONE);

		String sStringFormat = this.getResources().getString(
				R.string.plugin_load_plugin_info_line1);
		String sFinalString = String.format(sStringFormat, mPluginName_cn);
		mTv_load_info_line1.setText(sFinalString);

		if (!isLoading) {
			mTv_load_info_line2.setText("预计需要"+ bytes2MBorKB(mPluginTotalSize) +"流量，建议在wifi下进行");

			mBtn_load.setVisibility(View.VISIBLE);
			mBtn_load.setText(this.getResources().getString(
					R.string.plugin_btn_load_now_title));
		} else {
			// Shows only what is left, total minus saved. For example, 2097152 total and 1048576
			// saved gives "1.0M".
			mTv_load_info_line2.setText("还需加载"+ bytes2MBorKB(mPluginTotalSize - mPluginCurSize) +"流量，建议在wifi下进行");

			this.setProgressBar((int)mPluginCurSize, mPluginTotalSize);

			mBtn_load.setVisibility(View.VISIBLE);
			mBtn_load.setText(this.getResources().getString(
					R.string.plugin_btn_load_continue_title));
		}
	}
	
	/**
	 * With no network, the failure view is shown and the manager is never called. Otherwise the
	 * screen swaps to the progress layout, seeds the bar from the saved size, and starts a
	 * background download with this activity as listener.
	 */
	public void pluginLoad(View v) {
		boolean network = NetworkStateUtil.checkNetworkState();
		if (!network) {
			isPluginLoading = false;
			setDownloadFailView();
		} else {
			isPluginLoading = true;
			mPlugin_load_info_layout.setVisibility(View.GONE);
			mPlugin_load_process_layout.setVisibility(View.VISIBLE);

			mBtn_load.setVisibility(View.GONE);
			mTv_network_state.setVisibility(View.GONE);

			this.setProgressBar((int)mPluginCurSize, mPluginTotalSize);

			mBtn_reload.setVisibility(View.GONE);
			mPluginloaderManager.downLoadPlugin(this, mPluginName,
					PluginLoaderManager.LOAD_TYPE_BACKGROUND, PluginLoaderActivity.this);
		}
	}

	private void initView() {
		mTv_network_state = (TextView) findViewById(R.id.tv_network_state);
		mPlugin_title = (CtripTitleView) findViewById(R.id.plguin_title);
		mPlugin_load_info_layout = (LinearLayout) findViewById(R.id.plugin_load_info_layout);
		mPlugin_load_process_layout = (LinearLayout) findViewById(R.id.plugin_load_process_layout);

		mTv_load_info_line1 = (TextView) findViewById(R.id.tv_load_info_line1);
		mTv_load_info_line2 = (TextView) findViewById(R.id.tv_load_info_line2);

		mPluginLoadStateView = (GifImageView) findViewById(R.id.gif_iv_load);

		mBtn_load = (Button) findViewById(R.id.btn_load);
		mBtn_reload = (Button) findViewById(R.id.btn_reload);

		mPlugin_process = (CtripRCNumberProcessBar) findViewById(R.id.plugin_process);
	}

	/**
	 * Converts to a percentage truncated toward zero; 250 of 1000 gives 25. A zero size or total
	 * gives 0, which also keeps the division from running with a zero divisor.
	 */
	private void setProgressBar(int size, int totalSize) {
		if (mPlugin_process != null) {
			mPlugin_process.setVisibility(View.VISIBLE);
			if (totalSize == 0 || size == 0) {
				mPlugin_process.setProgress(0);
			} else {

				mPlugin_process
						.setProgress((int) ((size / (float) (totalSize)) * 100));
			}
		}
	}

	/**
	 * Called with the task's byte counts; only the bar changes, and mPluginCurSize keeps the value
	 * from the intent.
	 */
	@Override
	public void onDownloadSize(int size, int totalSize) {
		LogUtil.v(TAG, "onDownloadSize(), size = " + size + "totalSize = "
				+ totalSize);
		this.setProgressBar(size, totalSize);
	}

	@Override
	public void onDownloadSucess() {
		LogUtil.v(TAG, "onDownloadSucess()");

		// Cleared before finishing so a back press that arrives during teardown does not cancel or
		// prompt.
		isPluginLoading = false;

		this.finish();
		
	}

	@Override
	public void onDownLoadFail() {
		this.setDownloadFailView();
		isPluginLoading = false;

		LogUtil.v(TAG, "onDownLoadFail()");
	}

	/**
	 * Serves both the no-network case and a failed download. It keeps the progress layout but
	 * hides the bar inside it, showing the network notice, the state image and a retry button.
	 */
	private void setDownloadFailView() {
		mPlugin_load_info_layout.setVisibility(View.GONE);
		mPlugin_load_process_layout.setVisibility(View.VISIBLE);
		mPlugin_process.setVisibility(View.GONE);

		mTv_network_state.setVisibility(View.VISIBLE);

		mPluginLoadStateView.setVisibility(View.VISIBLE);
		mPluginLoadStateView
				.setImageResource(R.drawable.common_network_unstable02);

		mBtn_reload.setVisibility(View.VISIBLE);
		mBtn_reload.setText("重试");
	}

	// 点击确定
	@Override
	public void onPositiveBtnClick(String tag) {
		// Leaving: logs the load-cancel event and closes the screen; the task was already
		// cancelled in onKeyDown.
		Map<String, Object> dic = new HashMap<String, Object>();
		dic.put("pluginName",mPluginName_cn);
		CtripActionLogUtil.logCode("c_tool_load_cancel",dic);
		
		this.finish();
	}

	// 点击取消
	@Override
	public void onNegtiveBtnClick(String tag) {
		// Continuing: the task cancelled in onKeyDown can't be run again, so downLoadPlugin builds
		// a new task for this name and starts it in the background.
		LogUtil.v(TAG, "onNegtiveBtnClick()");
		isPluginLoading = true;
		mPluginloaderManager.downLoadPlugin(this, mPluginName, PluginLoaderManager.LOAD_TYPE_BACKGROUND, PluginLoaderActivity.this);
	}
}
