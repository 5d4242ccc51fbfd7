/*
 * Runs the full-screen in-call view for a voice-over-IP call and keeps it in step with the shared
 * VoIPSipManager singleton. onCreate reads the caller details and flags from the launching intent,
 * wires the buttons, registers actionAdapter as an observer and at once renders the current call
 * status. After that, status, registration, init and timer events arrive through that observer and
 * drive changeStatusCallBack. When the screen is left during a live call, a floating dial view
 * replaces it, and onStart removes that view again. At call end, a rating dialog is offered if the
 * call ran past 30 seconds and the screen state never changed; otherwise the activity just
 * finishes.
 */
package ctrip.android.call.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.call.R;
import ctrip.android.call.manager.CallManager;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.util.OperatorUtil;
import ctrip.android.call.voip.VoIPActionAdapter;
import ctrip.android.call.voip.VoIPCall;
import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.call.voip.VoIPSipManager.CallEndReason;
import ctrip.android.call.voip.VoIPSipManager.CallStatus;
import ctrip.android.call.voip.VoIPSipManager.RegStatus;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripDialogHandleEvent;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.component.widget.CtripCircleImageView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.pic.support.ImageLoaderHelper;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * voip通话界面
 */

public class CtripVoipActivity extends CtripBaseActivityV2 implements OnClickListener {
    /**
     * Intent extra keys read in onCreate. When EXTRA_SHOW_ASSET_DIALOG is absent it defaults to
     * true, which both shows the keypad button and allows the end-of-call rating dialog.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_AVATAR = "extra_avatar";
    public static final String EXTRA_TIPS = "extra_tips";
    public static final String EXTRA_SHOW_ASSET_DIALOG = "extra_asset";
    /**
     * Used only by the volume keys in onKeyDown, which adjust the voice-call stream rather than
     * the media stream.
     */
    private AudioManager audioManager;
    /**
     * Key for the call's sequence id. showDialView compares the stored id with the manager's
     * current one, so this screen only raises the floating view for its own call.
     */
    public static final String CALL_SEQUENCE_ID = "call_sequence_id";

    /**
     * Business code, channel code and phone number come from the intent extras "biz_code",
     * "channel_code" and "phone_number". They are only sent as parameters of the rating result in
     * commitAssess.
     */
    private String mBizCode;         // 业务码code
    private String mChannelCode;
    private String mPhoneNumber;
    private ImageView mMuteLocalMediaBtn;

    private boolean bMusicPlay = false;

    private RelativeLayout chatMenu;

    private TextView callingText;

    private ImageView speakerSwitch;

    /**
     * Status labels written to callingText. TRYING_TEXT is also compared against the label in
     * onKeyDown to tell whether the call is still ringing.
     */
    private static final String FINISHED_TEXT = "通话结束";

    private static final String TRYING_TEXT = "正在呼叫...";
    /**
     * 呼叫超时
     */
    private static final String CALL_TIMEOUT_TEXT = "呼叫超时";
    private static final String CALL_CANCEL_TEXT = "通话已取消";
    /**
     * 通话中断
     */
    private static final String INTERRUPT_TEXT = "通话中断";
    private TextView nameView;
    private TextView tipsView;
    private CtripCircleImageView avatarView;
    private String name;
    private String avatar;
    private String tips;

    private boolean showAssetDialog = false;

    private WindowManager windowManager;

    private String callSequenceId;

    private static final String CALL_FAIL_TEXT = "呼叫失败";

    private static final String CALL_REFUSE_TEXT = "通话正忙";

    private static final String CONNECTING_TEXT = "正在连接...";

    /**
     * The rating dialog. It is set by showAssessDialog, and its visibility is checked before it is
     * removed or dismissed.
     */
    private CtripBaseDialogFragmentV2 mDialogFragment;
    /**
     * Local mirror of the mute state, flipped by turnoff_btn. updateMuteMediaIcon runs right after
     * and reads the manager's state, so the manager decides the icon that is finally shown.
     */
    private boolean mute = false;
    /**
     * Keypad fragment. It stays null until the keypad is first opened, and changeStatusCallBack
     * and updateTimeText forward updates to it only when it is non-null.
     */
    private CtripDialFragment mDialFragment;
    private boolean comingCall = false;//是否是先到来的电话

    /**
     * Set to true by any screen-on, screen-off or unlock broadcast and never reset. Once true, the
     * rating dialog is suppressed and the end-of-call paths finish the activity instead.
     */
    private boolean hasScreenChange = false;
    /**
     * Each of the three screen actions records the change and closes any visible rating dialog,
     * and closing it also finishes the activity.
     */
    private BroadcastReceiver screenChangeBrocast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                hasScreenChange = true;
                dimissAssessDialog();
                VoIPLogWriter.d("ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                hasScreenChange = true;
                dimissAssessDialog();
                VoIPLogWriter.d("ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                hasScreenChange = true;
                dimissAssessDialog();
                VoIPLogWriter.d("ACTION_USER_PRESENT");
            }
        }
    };

    /**
     * Registered once in onCreate and unregistered in onDestroy, so these two calls must stay
     * paired.
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenChangeBrocast, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailing);
        VoIPLogWriter.d("enter new VoIPActivity start:" + System.currentTimeMillis() + this);
        // Lets the call screen appear above the lock screen and wake the display, so that a call
        // can be shown on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mBizCode = getIntent().getStringExtra("biz_code");
        mPhoneNumber = getIntent().getStringExtra("phone_number");
        mChannelCode = getIntent().getStringExtra("channel_code");
        callSequenceId = getIntent().getStringExtra(CALL_SEQUENCE_ID);
        showAssetDialog = getIntent().getBooleanExtra(EXTRA_SHOW_ASSET_DIALOG, true);
        windowManager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        callingText = (TextView) findViewById(R.id.voip_prompt);
        chatMenu = (RelativeLayout) findViewById(R.id.chat_menu);
        speakerSwitch = (ImageView) findViewById(R.id.handsfree_btn);
        mMuteLocalMediaBtn = (ImageView) findViewById(R.id.turnoff_btn);
        nameView = (TextView) findViewById(R.id.voip_client_name);
        avatarView = (CtripCircleImageView) findViewById(R.id.voip_client_head);
        tipsView = (TextView) findViewById(R.id.voip_client_tips);
        name = getIntent().getStringExtra(EXTRA_NAME);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        tips = getIntent().getStringExtra(EXTRA_TIPS);
        speakerSwitch.setOnClickListener(this);
        mMuteLocalMediaBtn.setOnClickListener(this);
        findViewById(R.id.chat_narrow).setOnClickListener(this);
        findViewById(R.id.dial_btn).setOnClickListener(this);
        findViewById(R.id.hungup_btn).setOnClickListener(this);
        View dialBtn = findViewById(R.id.ll_dial_btn);
        // INVISIBLE rather than GONE keeps the keypad slot taking up space, so the other buttons
        // keep their positions.
        dialBtn.setVisibility(showAssetDialog?View.VISIBLE:View.INVISIBLE);
        // Both icons start from the manager's state, so a screen reopened mid-call shows the
        // current mute and speaker settings.
        updateMuteMediaIcon();
        updateVoiceIcon();
        updateUserInfo(avatar, name);// 用户信息
        pauseMusic();
        // Removes the floating dial view, since this full screen takes its place.
        VoIPSipManager.instance().removeDialViewIfNeed();
        // The observer is registered before the current status is read, so a change that lands
        // between the two calls still reaches this screen.
        VoIPSipManager.instance().addObserver(actionAdapter);
        // An init or registration failure is only logged here. Finishing in that case comes from
        // notifyInitState or notifyRegState.
        if (VoIPSipManager.getInitStatus() == VoIPSipManager.InitStatus.INIT_FAILED
                || VoIPSipManager.getRegStatus() == VoIPSipManager.RegStatus.REG_FAILED) {
            VoIPLogWriter.d("call status ："+VoIPSipManager.getInitStatus()+"，"+VoIPSipManager.getRegStatus());
        }
        // Renders the status the call is in right now. If the call has already FINISHED, this can
        // open the rating dialog or finish the activity straight from onCreate.
        changeStatusCallBack(VoIPSipManager.getCalltatus());// 根据当前通话状态更新ui
        VoIPLogWriter.d("enter new VoIPActivity end:" + System.currentTimeMillis() + this);

        // Without telephony support, the speaker toggle is disabled and shown with its held icon.
        if (!OperatorUtil.isTelSupported()) {
            speakerSwitch.setEnabled(false);
            speakerSwitch.setImageResource(R.drawable.chat_handsfree_hold);
        }
        startScreenBroadcastReceiver();
    }

    /**
     * An empty name or avatar leaves the layout's defaults in place. The tips line is taken from
     * the tips field rather than a parameter, and it is hidden when empty.
     */
    public void updateUserInfo(String avatar, String name) {
        VoIPLogWriter.d("name is："+name+"，avatar:"+avatar);
        if (!StringUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        if (!StringUtils.isEmpty(avatar)) {
            // The default user icon is shown as the placeholder while the avatar URL loads.
            ImageLoaderHelper.displayImage(avatar, R.drawable.chat_user_icon_default,
                    avatarView);
        }
        if(StringUtils.isEmpty(tips)){
            tipsView.setVisibility(View.GONE);
        }else{
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden during a live call, the floating view is added to the window and
        // this activity finishes. An exception from addView is caught, so finish still runs.
        if (level == TRIM_MEMORY_UI_HIDDEN && VoIPSipManager.instance().isVoipCalling()) {
            try {
                windowManager.addView(CtripDailView.getFloatView(), CtripDailView.getFloatView()
                        .getWindowManagerParams());
            } catch (Exception e) {
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        VoIPLogWriter.d("quit new VoIPActivity " + System.currentTimeMillis() + this);
        // Music resume, observer removal and receiver unregistration share one try. An exception
        // is logged, the remaining steps in the block are skipped, and super.onDestroy is still
        // called.
        try {
            playMusic();
            bMusicPlay = false;
            VoIPLogWriter.d("finish at CtripVoipActivity ondestroy");
            VoIPSipManager.instance().removeObserver(actionAdapter);
            unregisterReceiver(screenChangeBrocast);
        } catch (Exception e) {
            VoIPLogWriter.e("error when ondestroy",e);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen raises the floating dial view when showDialView's checks pass, and
        // onStart removes it when the screen returns.
        showDialView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VoIPSipManager.instance().removeDialViewIfNeed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hungup_btn) {
            callingText.setText(FINISHED_TEXT);
            // The duration is read before hangupCall. It feeds both the talking-duration metric
            // and the 30-second rating threshold below.
            int duration = VoIPSipManager.instance().getCallDuration();
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING) {// 将要呼叫
                CtripCallLogManager.logMetrics("o_im_voip_call_hungup");
            } else if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING) {// 已经进入通话
                CtripCallLogManager.logMetrics("o_im_voip_calling_hungup");
                CtripCallLogManager.logMetricsForHungUP("o_im_voip_calling_duration", duration);
            }
            VoIPSipManager.instance().hangupCall();
            CtripCallLogManager.voipLogTrace("100174", "");// 本地挂机
            // For example, a duration of 45 with showAssetDialog true opens the rating dialog,
            // while 20 finishes at once. showAssessDialog still finishes without a dialog if the
            // screen has changed.
            if (duration > 30 && showAssetDialog) {
                showAssessDialog(duration);
            } else {// 通话时长不超过30s 不显示评分dialog
                VoIPLogWriter.d("finsh when hungup_btn");
                finishCurrentActivity();
            }
            CtripCallLogManager.voipLogTrace("o_a_voip_click_hungup_call", "");
        } else if (id == R.id.chat_narrow) {
            CtripCallLogManager.voipLogTrace("o_a_voip_click_close_keyboard", "");
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING) {// 将要呼叫
                CtripCallLogManager.logMetrics("o_im_voip_call_close_keyboard");
            } else {
                CtripCallLogManager.logMetrics("o_im_voip_calling_close_keyboard");
            }
            // The narrow button only hands over to the floating view in CALLING, CONNECTING or
            // TALKING. In any other state it logs and does nothing else.
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING
                    || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CONNECTING
                    || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING) {
                showDialView();
                VoIPLogWriter.d("finsh when chat_narrow");
                finishCurrentActivity();
            }
        } else if (id == R.id.handsfree_btn) {
            CtripCallLogManager.voipLogTrace("o_a_voip_click_speaker_switch", "");

            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING) {// 将要呼叫
                CtripCallLogManager.logMetrics("o_im_voip_call_speaker_switch");
            } else {
                CtripCallLogManager.logMetrics("o_im_voip_calling_speaker_switch");
            }
            VoIPSipManager.instance().speakerChange();
            updateVoiceIcon();
        } else if (id == R.id.turnoff_btn) {
            // The manager toggles mute first, and the icon set here is then overwritten by
            // updateMuteMediaIcon from the manager's own state.
            VoIPSipManager.instance().muteChange();
            if (mute) {//恢复录音
                mMuteLocalMediaBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_turnoff));
                mute = false;
            } else {
                mute = true;
                mMuteLocalMediaBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_turnoff_hold));
            }
            updateMuteMediaIcon();
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING) {// 将要呼叫
                CtripCallLogManager.logMetrics("o_im_voip_call_mute");
            } else {
                CtripCallLogManager.logMetrics("o_im_voip_calling_mute");
            }
        } else if (id == R.id.dial_btn) {
            // Opens the numeric keypad over the call screen, and the metric name depends on
            // whether the call is still ringing.
            gotoDialView();
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING) {// 将要呼叫
                CtripCallLogManager.logMetrics("o_im_voip_call_dial");
            } else {
                CtripCallLogManager.logMetrics("o_im_voip_calling_dial");
            }
        }
    }

    /**
     * Looks up the keypad by its class-name tag. A visible instance is removed in one transaction
     * and added again in a second one, and a missing one is created. commitAllowingStateLoss lets
     * this run even after the activity state has been saved.
     */
    private void gotoDialView() {
        mDialFragment = (CtripDialFragment) getSupportFragmentManager().findFragmentByTag(CtripDialFragment.class.getName());
        if (mDialFragment != null && mDialFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(mDialFragment).commitAllowingStateLoss();
        }
        if (mDialFragment == null) {
            mDialFragment = new CtripDialFragment();
        }
        getSupportFragmentManager().beginTransaction().
                add(R.id.content_View, mDialFragment, CtripDialFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the keypad first when it is showing. Otherwise it raises the
                // floating view and leaves the call screen without ending the call.
                if (mDialFragment != null && mDialFragment.isVisible()) {
                    //dialFragment visible
                    if (getSupportFragmentManager() != null) {
                        getSupportFragmentManager().beginTransaction().remove(mDialFragment).commitAllowingStateLoss();
                    }
                } else {
                    CtripCallLogManager.voipLogTrace("o_a_voip_key_back_press", "");
                    showDialView();
                    VoIPLogWriter.d("finsh when KEYCODE_BACK");
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // While the label still shows the ringing text, the headset button switches it to
                // the finished text and finishes the activity 2000 ms later through
                // finishRunnable. Otherwise it turns the speaker off.
                if (callingText.getText().toString().equals(TRYING_TEXT)) {// 正在呼叫中
                    callingText.setText(FINISHED_TEXT);
                    chatMenu.postDelayed(finishRunnable, 2000);
                } else {
                    CtripAppController.closeSpeaker();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys are consumed here and applied to the voice-call stream, with the
                // system volume UI and a feedback sound. Other keys fall through to the
                // superclass.
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;

            default:
                isSuccess = super.onKeyDown(keyCode, event);
                break;
        }
        return isSuccess;
    }

    /**
     * Both checks require the manager's current sequence id to equal this screen's id. For
     * outgoing calls, the floating view appears in TALKING, CALLING or CONNECTING. For incoming
     * calls it appears only in TALKING. The view is always posted to the UI thread.
     */
    private void showDialView() {
        if (StringUtil.equals(VoIPSipManager.instance().getCallSequenceId(), callSequenceId)) {
            if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING
                    || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING
                    || (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CONNECTING)) {
                if (!VoIPSipManager.instance().isInComming()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoIPSipManager.instance().showDialView(name, avatar,showAssetDialog);
                        }
                    });
                }
            }
        }


        if (StringUtil.equals(VoIPSipManager.instance().getCallSequenceId(), callSequenceId)) {
            if (VoIPSipManager.instance().isInComming()) {
                if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoIPSipManager.instance().showDialView(name, avatar,showAssetDialog);
                        }
                    });
                }
            }
        }

    }

    /**
     * The observer registered with the manager in onCreate and removed in onDestroy. It turns
     * manager events into UI updates or finishes the activity.
     */
    private VoIPActionAdapter actionAdapter = new VoIPActionAdapter() {

        @Override
        public void notifyCallState(VoIPCall call, CallStatus callStatus,
                                    CallEndReason callEndReason) {
            changeStatusCallBack(callStatus);
        }

        @Override
        public void notifyRegState(RegStatus status, String msg) {
            // A registration failure during the call ends this screen.
            if (status == RegStatus.REG_FAILED) {
                VoIPLogWriter.d("finish when REG_FAILED");
                finish();
            }
        }

        @Override
        public void notifyInitState(boolean initStatus) {// 初始化失败退出voip的activity
            if (!initStatus) {
                VoIPLogWriter.d("finish when notifyInitState:"+initStatus);
                finish();
            }
        }

        @Override
        public void notifyCallTimeAction(int counter) {
            updateTimeText();
        }

    };

    /**
     * 更新通话状态
     */
    public void changeStatusCallBack(CallStatus callStatus) {
        // The duration is read once at the start for the FINISHED branch. The keypad, when it
        // exists, receives every status change before the label is updated.
        int duration = VoIPSipManager.instance().getCallDuration();
        VoIPLogWriter.d("VoIPActivity change call status:"+callStatus);
        if (mDialFragment != null) {
            mDialFragment.updateCallingStatus(callStatus);
        }

        switch (callStatus) {
            case NONE:
                callingText.setText(TRYING_TEXT);
                break;
            case CALLING:
                callingText.setText(TRYING_TEXT);// 呼叫
                // When the status moves to an active state while the floating view is showing,
                // that view is removed because this full screen is in front.
                if (CtripDailView.getFloatView().isShowing())
                    VoIPSipManager.instance().removeDialViewIfNeed();
                break;
            case CONNECTING:
                callingText.setText(CONNECTING_TEXT);
                if (CtripDailView.getFloatView().isShowing())
                    VoIPSipManager.instance().removeDialViewIfNeed();
                break;
            case TALKING:
                // 通话进入
                if (CtripDailView.getFloatView().isShowing())
                    VoIPSipManager.instance().removeDialViewIfNeed();
                CtripCallLogManager.voipLogTrace("o_voip_voipcalling", "");
                CtripCallLogManager.logMetrics("o_im_voip_calling");
                updateTimeText();
                break;
            case FINISHED:
                // Maps the end reason to a label. DECLINE and any unlisted reason both show the
                // plain finished text.
                CallEndReason callEndReason = VoIPSipManager.getCallEndReason();
                if (callEndReason == CallEndReason.CALL_TIMEOUT) {
                    callingText.setText(CALL_TIMEOUT_TEXT);
                } else if (callEndReason == CallEndReason.INTERRUPT) {
                    callingText.setText(INTERRUPT_TEXT);
                } else if (callEndReason == CallEndReason.BUSY) {
                    callingText.setText(CALL_REFUSE_TEXT);
                } else if (callEndReason == CallEndReason.DECLINE) {
                    callingText.setText(FINISHED_TEXT);
                } else {
                    callingText.setText(FINISHED_TEXT);
                }
                // All three conditions must hold. For example, 31 seconds with the screen never
                // changed opens the dialog, while 31 seconds after a screen-off broadcast finishes
                // straight away.
                if (duration > 30 && showAssetDialog && !hasScreenChange) {// 通话时长不超过30s 不显示评分dialog
                    showAssessDialog(duration);
                } else {
                    VoIPLogWriter.d("finish when call FINISHED");
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private void updateTimeText() {
        // The label only changes in TALKING, where it shows the formatted talk time. The keypad's
        // own timer is refreshed at the same moment.
        if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.TALKING) {
            int time = VoIPSipManager.instance().getCallDuration();
            callingText.setText(String.format("通话中　%s", StringUtil.getTalkTime(time)));
            if (mDialFragment != null)
                mDialFragment.updateCallTime();
        }

    }

    /**
     * Posted with a delay by the headset-button path in onKeyDown.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            VoIPLogWriter.d("finsh at finishRunnable");
            finish();
        }
    };

    /**
     * Shows the interrupted label. stopVoipCall calls this on the foreground call screen.
     */
    public void interuptVoip(boolean finish) {
        callingText.setText("通话已中断");
    }

    /**
     * Picks the mute icon from the manager's state rather than from the local mute field.
     */
    private void updateMuteMediaIcon() {
        if (VoIPSipManager.instance().isCallMute()) {//静音中
            mMuteLocalMediaBtn.setImageDrawable(getResources()
                    .getDrawable(R.drawable.chat_turnoff_hold));
        } else {
            mMuteLocalMediaBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.chat_turnoff));
        }
    }

    /**
     * Picks the speaker icon from the manager's state. It is called after each speaker toggle and
     * once in onCreate.
     */
    private void updateVoiceIcon() {
        if (VoIPSipManager.instance().isSpeakerOn()) {
            speakerSwitch.setImageDrawable(getResources().getDrawable(R.drawable.chat_handsfree_hold));
        } else {
            speakerSwitch.setImageDrawable(getResources().getDrawable(
                    R.drawable.chat_handsfree));
        }
    }

    /**
     * Interrupts the call in the manager, then tells whichever activity is in front. A call screen
     * gets the interrupted label, and any other base activity gets the interrupt dialog. Nothing
     * is shown when there is no current activity or it is finishing. The call-screen type is
     * tested first because it is also a base activity.
     */
    private void stopVoipCall() {
        VoIPSipManager.instance().interruptCall();
        if (CtripBaseApplication.getInstance().getCurrentActivity() == null)
            return;
        if (CtripBaseApplication.getInstance().getCurrentActivity() instanceof CtripVoipActivity) {
            CtripVoipActivity baseActivity = (CtripVoipActivity) CtripBaseApplication.getInstance()
                    .getCurrentActivity();
            if (baseActivity == null || baseActivity.isFinishing())
                return;
            baseActivity.interuptVoip(false);
        } else if (CtripBaseApplication.getInstance().getCurrentActivity() instanceof CtripBaseActivityV2) {
            // 其他页面电话连接中断提示.
            CtripBaseActivityV2 baseActivity = CtripBaseApplication.getInstance()
                    .getCurrentActivity();
            if (baseActivity == null || baseActivity.isFinishing())
                return;
            CallManager.showInteruptDialog(baseActivity);
        }
    }

    private void pauseMusic() {
    }

    private void playMusic() {
    }

    /**
     * Acts only when the rating dialog is visible. A failure while dismissing is logged, and the
     * activity finishes either way.
     */
    private void dimissAssessDialog() {
        if (mDialogFragment != null && mDialogFragment.isVisible()) {
            try {
                mDialogFragment.dismissSelf();
            } catch (Exception e) {
                VoIPLogWriter.e("error when dismissSelf",e);
            }
            finishCurrentActivity();
        }
    }

    private void showAssessDialog(int durationTime) {
        // A screen change since the call began means no rating is asked, and the activity simply
        // finishes.
        if (hasScreenChange) {
            VoIPLogWriter.d("screen has changed, so do not dialog");
            finishCurrentActivity();
            return;
        }

        // Removes a rating dialog that is already visible, so that only one is on screen.
        if (mDialogFragment != null && mDialogFragment.isVisible()) {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction().remove(mDialogFragment).commitAllowingStateLoss();
            }
        }

        //判断当前页面是否正在进行销毁
        if (isFinishing()) {
            VoIPLogWriter.d("activity is finishing");
            return;
        }
        // 构建通用dialog builder
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder voipBuilder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, "voip common dialog");
        voipBuilder.setBussinessCancleable(false)
                .setBackable(false)
                .setSpaceable(true);
        // The rating view is wrapped in a fragment that is added under the tag "work" and then
        // shown by the dialog manager. Dismissing the dialog finishes this activity through
        // dismissCallBack.
        VoipFragment voipFragment = new VoipFragment();
        voipFragment.setCustomView(getDialogView(durationTime));
        getSupportFragmentManager().beginTransaction().add(voipFragment, "work").commitAllowingStateLoss();
        mDialogFragment = CtripDialogManager.showDialogFragment(getSupportFragmentManager(),
                voipBuilder.creat(), voipFragment, this);
        mDialogFragment.dismissCallBack = new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                VoIPLogWriter.d("finish when call showAssessDialog");
                finishCurrentActivity();
            }
        };
    }

    /**
     * 获取dialog view
     */
    private View getDialogView(final int talkingTime) {
        // Builds the centred rating view. Its four choices map to indexes in assessTextList: no
        // answer is 0, smooth is 1, delay is 2 and interrupt is 3. The top close button only shows
        // a toast asking for a rating, so the dialog stays open.
        View left = View.inflate(this, R.layout.call_voip_assess_dialog_view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.gravity = Gravity.CENTER;
        left.setLayoutParams(params);
        OnClickListener listener = new OnClickListener() {
            // The rating labels are loaded once, when the listener is created, and every tap
            // indexes into this array.
            final String[] assessStrArr = getResources().getStringArray(R.array.assessTextList);

            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                // Defaults to 0 for any clicked id not listed, which then selects the first label.
                int index = 0;
                if (viewId == R.id.topCloseBtn) {
                    Toast.makeText(CtripVoipActivity.this, "请点击下方评分", Toast.LENGTH_SHORT).show();
                } else {
                    if (viewId == R.id.call_interrupt_btn) {
                        index = 3;
                    } else if (viewId == R.id.call_smooth_btn) {
                        index = 1;
                    } else if (viewId == R.id.call_delay_btn) {
                        index = 2;
                    } else if (viewId == R.id.no_answer_btn) {
                        index = 0;
                    }
                    commitAssess(assessStrArr[index], talkingTime);
                }
            }
        };
        left.findViewById(R.id.topCloseBtn).setOnClickListener(listener);
        left.findViewById(R.id.call_interrupt_btn).setOnClickListener(listener);
        left.findViewById(R.id.call_smooth_btn).setOnClickListener(listener);
        left.findViewById(R.id.call_delay_btn).setOnClickListener(listener);
        left.findViewById(R.id.no_answer_btn).setOnClickListener(listener);
        return left;
    }

    /**
     * Logs the chosen label together with the business, channel and phone extras, and the duration
     * with an "s" suffix, so 45 becomes "45s". A missing extra is stored as a null value.
     * Dismissing the dialog afterwards finishes the activity through its dismiss callback.
     */
    private void commitAssess(String selectStr, int duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("select_assess", selectStr);
        params.put("bizCode", mBizCode);
        params.put("channelCode", mChannelCode);
        params.put("phoneNumber", mPhoneNumber);
        params.put("duration", duration + "s");
        CtripCallLogManager.voipLogTrace("o_voip_user_assess_result_v2", duration, params);

        Toast.makeText(this, R.string.close_dialog_toast, Toast.LENGTH_SHORT).show();
        if (mDialogFragment != null) {
            mDialogFragment.dismissSelf();
        }
    }
}
