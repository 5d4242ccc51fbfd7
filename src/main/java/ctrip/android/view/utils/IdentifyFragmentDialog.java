/*
 * Shows a modal image-captcha dialog and reports the outcome back to the host activity. It loads a
 * captcha image with an async task and sends the typed code, with that task's captcha id, to a
 * commit manager. The manager answers through the three OnIdentify callbacks, and each posts a
 * message (what 0, 1 or 2) to the handler so the view changes run on the handler's looper thread.
 * buildDialog assigns every view field, so it must run before any image load or click; showDialog
 * calls them in that order. Each close path (back key, close button, success) dismisses the dialog
 * and then replays a back press on the host activity.
 */
package ctrip.android.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.business.comm.CommConfig;
import ctrip.sender.commonality.httpsender.system.CommitIdentifyManager;
import ctrip.business.security.IdentifyImgTaskManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IdentifyFragmentDialog implements View.OnClickListener,CommitIdentifyManager.OnCommitIdentify{
	private Context mContext;
	private AlertDialog alertDialog;
	private Button mPositiveBtn,enter_clear_btn,close_btn;
	private ImageView mImageview;
	private IdentifyImgTaskManager identifyImgTask;
	private EditText enter_code;
	private TextView change_code_btn;
	private ImageView loading_img;
	private ImageView success_img;
	private TextView identify_failed_hint;
	private boolean isShowDialog = false;
	/**
	 * Sends a full back press, key down then key up, to the activity's decor view so the activity
	 * reacts after the dialog closes; with a non-Activity context it does nothing.
	 */
	private void sendKeyBackEvent() {		
		if(mContext instanceof Activity){
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			((Activity)mContext).getWindow().getDecorView().dispatchKeyEvent(keyEvent);
			((Activity)mContext).getWindow().getDecorView().dispatchKeyEvent(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
		}
	}	
	
	/**
	 * Despite its name, returns a fresh object on every call; SingleIdentifyDialog is what keeps
	 * one instance and reuses it.
	 */
	public static IdentifyFragmentDialog getInstance(){
		IdentifyFragmentDialog fragmentDialog = new IdentifyFragmentDialog();
		return fragmentDialog;
	}
	
	/**
	 * show() runs before setContentView, so the inflated layout replaces the alert's own content
	 * instead of being overwritten when the dialog is created.
	 */
	public void buildDialog(Context context) {
		mContext = context;		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.common_identify_dialog, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);

		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
		// Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone;
		// dimAmount 0.8 darkens whatever is behind the dialog.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;
		alertDialog.getWindow().setAttributes(params);
		// Not cancelable: back presses and outside touches don't close it by themselves, so the
		// key listener below is the only back-key path.
		alertDialog.setCancelable(false);
		
		Window window = alertDialog.getWindow();
		window.setWindowAnimations(R.style.identify_dialog_sytle);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Only the key code is tested, not the action, so this runs for any back event the
				// dialog receives: it logs the close with client and user id, dismisses, and
				// replays back on the activity.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
					map.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
					CtripActionLogUtil.logCode("c_checkLayer_close", map);
					alertDialog.dismiss();
					sendKeyBackEvent();
				}
				// Returning false leaves the event unconsumed for the dialog's default handling.
				return false;
			}
		});
		
		
		mPositiveBtn = (Button) view.findViewById(R.id.identify_sure_btn);
		mImageview = (ImageView) view.findViewById(R.id.identify_img);
		enter_code = (EditText) view.findViewById(R.id.enter_code);
		change_code_btn = (TextView) view.findViewById(R.id.change_code_btn);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		success_img = (ImageView) view.findViewById(R.id.success_img);
		identify_failed_hint = (TextView) view.findViewById(R.id.identify_failed_hint);
		enter_clear_btn = (Button) view.findViewById(R.id.enter_clear_btn);
		close_btn = (Button) view.findViewById(R.id.identify_close_btn);
		// All four clickable views share onClick, which tells them apart by view id.
		mPositiveBtn.setOnClickListener(this);
		change_code_btn.setOnClickListener(this);
		enter_clear_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		enter_code.addTextChangedListener(mTextWatcher);	
		  
		 // Asks for the soft keyboard on the code field 500 ms later, from the Timer's own thread
		 // rather than the UI thread.
		 Timer timer = new Timer();   
		    timer.schedule(new TimerTask() {
		        @Override
		        public void run() {
		            InputMethodManager inputManager =(InputMethodManager)enter_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		         inputManager.showSoftInput(enter_code, 0);   
		        }
		    }, 500);   
	}
	
	/**
	 * Sets the submit button from the trimmed text length. With "ab12" (4 or more) it turns
	 * orange, clickable and shows the clear button. With "ab" (1 to 3) it only shows the clear
	 * button and hides the failure hint. Empty text greys it out and makes it unclickable.
	 */
	TextWatcher mTextWatcher =new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the latest text so afterTextChanged can judge it.
			temp=s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(temp !=null && temp.toString()!="" && temp.toString().trim().length() >=4){
				mPositiveBtn.setBackgroundColor(Color.parseColor("#FF9A14"));
				mPositiveBtn.setTextColor(Color.parseColor("#FFFFFF"));
				enter_clear_btn.setVisibility(View.VISIBLE);
				mPositiveBtn.setClickable(true);
			}else if(temp !=null && temp.toString()!="" && temp.toString().trim().length() >=1){
				identify_failed_hint.setVisibility(View.GONE);
				enter_clear_btn.setVisibility(View.VISIBLE);
			}else{
				mPositiveBtn.setBackgroundColor(Color.parseColor("#E7E7E7"));
				mPositiveBtn.setTextColor(Color.parseColor("#000000"));
				enter_clear_btn.setVisibility(View.GONE);
				mPositiveBtn.setClickable(false);
			}
		}
	};
	
	/**
	 * False until buildDialog has created the dialog; after that, true only while it is on screen.
	 */
	public boolean checkDialogShowing () {
		return (alertDialog != null && alertDialog.isShowing()); 
	}	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Submit logs the attempt, greys the typed text, and swaps the button for the spinner. It
		// then sends the captcha id of the latest image task with the typed code; the answer comes
		// back through the OnIdentify callbacks.
		if (id == R.id.identify_sure_btn) {
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
			map.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
			CtripActionLogUtil.logCode("c_checkLayer_submit", map);
			identify_failed_hint.setVisibility(View.GONE);
			enter_code.setTextColor(Color.parseColor("#cccccc"));
			enter_clear_btn.setVisibility(View.GONE);
			showCommitLoading();
			CommitIdentifyManager commitIdentifyManager = CommitIdentifyManager.getInstance(this, mPositiveBtn);
			commitIdentifyManager.commitIdentifyCode(identifyImgTask.getCaptchaID(), enter_code.getText().toString());
		} else if (id == R.id.change_code_btn) {
			// A new task is built each time because an AsyncTask instance can execute only once;
			// it also replaces the captcha id used by the next submit.
			identifyImgTask = new IdentifyImgTaskManager(mImageview);
			identifyImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1000);
		} else if (id == R.id.enter_clear_btn) {
			// Emptying the field fires the watcher's empty branch, which greys out and disables
			// submit.
			enter_code.setText("");
		} else if (id == R.id.identify_close_btn) {
			Map<String,Object> maps=new HashMap<String, Object>();
			maps.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
			maps.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
			CtripActionLogUtil.logCode("c_checkLayer_close", maps);
			alertDialog.dismiss();
			sendKeyBackEvent();
		}
	}
	
	/**
	 * Each call runs buildDialog again, so it inflates a fresh layout and rebinds every view field
	 * before resetting input, image, spinner, success mark and hint.
	 */
	public void showDialog(Context context){
		buildDialog(context);
		// Clearing first runs the watcher's empty branch, so submit starts grey and unclickable.
		enter_code.setText("");
		identifyImgTask = new IdentifyImgTaskManager(mImageview);
		identifyImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1000);
		alertDialog.show();
		mPositiveBtn.setTextColor(Color.parseColor("#000000"));
		mPositiveBtn.setVisibility(View.VISIBLE);
		loading_img.setVisibility(View.GONE);
		success_img.setVisibility(View.GONE);
		identify_failed_hint.setVisibility(View.GONE);
	}
	
	/**
	 * Hides submit and spins loading_img around its own centre: mode 1 with 0.5 pivots means
	 * Animation.RELATIVE_TO_SELF at half width and half height. Each turn takes 1000 ms, repeats
	 * endlessly and runs at a linear speed until a handler message clears it.
	 */
	public void showCommitLoading(){
		mPositiveBtn.setVisibility(View.GONE);
		loading_img.setVisibility(View.VISIBLE);
		RotateAnimation animation = new RotateAnimation(0,360,1,0.5f,1,0.5f);

		/* 动画结束后保持最终状态 */
		animation.setFillAfter(true);
		/* 设置动画时间 */
		animation.setDuration(1000);
		/* 设置动画重复次数 */
		animation.setRepeatCount(Animation.INFINITE);
		/* 设置重复模式 */
		animation.setRepeatMode(Animation.RESTART);
		/* 设置线性效果 */
		animation.setInterpolator(new LinearInterpolator());
		/* 开始动画 */
		loading_img.startAnimation(animation);
	}
	@Override
	public void OnIdentifySuccess() {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
		map.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
		CtripActionLogUtil.logCode("c_checkLayer_OK", map);
		Message mess= new Message();
		mess.what=0;
		handler.sendMessage(mess);
		
	}

	@Override
	public void OnIdentifyFailed() {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
		map.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
		CtripActionLogUtil.logCode("c_checkLayer_failed", map);
		Message mess= new Message();
		mess.what=1;
		handler.sendMessage(mess);
	}

	@Override
	public void OnIdentifyTimeOut() {
		Message mess= new Message();
		mess.what=2;
		handler.sendMessage(mess);
	}
	
	/**
	 * Handles 0 by closing and replaying back. It handles 1 by clearing the input and loading a
	 * new image. It handles 2 by keeping the input and loading a new image. Both 1 and 2 stop the
	 * spinner and bring submit back.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://验证成功
				enter_code.setTextColor(Color.parseColor("#333333"));
				success_img.setVisibility(View.VISIBLE);
				loading_img.clearAnimation();
				loading_img.setVisibility(View.GONE);
				mPositiveBtn.setVisibility(View.GONE);
				alertDialog.dismiss();
				sendKeyBackEvent();
				break;

			case 1://验证失败
				enter_code.setTextColor(Color.parseColor("#333333"));
				// Clearing the text fires the watcher, so submit is disabled again until 4
				// characters are typed.
				enter_code.setText("");
				identify_failed_hint.setText("验证码不正确，请重新输入");
				identify_failed_hint.setVisibility(View.VISIBLE);
				loading_img.clearAnimation();
				loading_img.setVisibility(View.GONE);
				mPositiveBtn.setVisibility(View.VISIBLE);
				identifyImgTask = new IdentifyImgTaskManager(mImageview);
				identifyImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1000);
				break;
				
			case 2://超时
				// The typed text stays, but the clear button hidden at submit stays hidden until
				// the text changes.
				enter_code.setTextColor(Color.parseColor("#333333"));
				identify_failed_hint.setText("网络不给力，请刷新图片后重试");
				identify_failed_hint.setVisibility(View.VISIBLE);
				loading_img.setVisibility(View.GONE);
				loading_img.clearAnimation();
				mPositiveBtn.setVisibility(View.VISIBLE);
				identifyImgTask = new IdentifyImgTaskManager(mImageview);
				identifyImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1000);
				break;

			default:
				break;
			}
		}
	};
}
