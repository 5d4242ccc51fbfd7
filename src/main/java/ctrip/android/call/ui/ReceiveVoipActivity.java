/*
 * A lock-screen-capable activity for an incoming VoIP call. It shows the caller from intent
 * extras, later replaced by the manager's partner info, and starts the ring. It registers an
 * observer that closes the screen when the call finishes, and requests RECORD_AUDIO with request
 * code 10, refusing the call if that is denied. Answering opens the call activity and closes this
 * one; on some network states a confirmation dialog comes first. The forceFinish flag lets
 * onDestroy tell its own finish apart from other destruction, and in the second case it relaunches
 * the screen while the call is still ringing or calling.
 */
package ctrip.android.call.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.android.call.R;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.util.ConnectivityUtil;
import ctrip.android.call.util.OperatorUtil;
import ctrip.android.call.voip.VoIPActionAdapter;
import ctrip.android.call.voip.VoIPCall;
import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.android.call.voip.VoIPMessageUserInfo;
import ctrip.android.call.voip.VoIPRing;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripCircleImageView;
import ctrip.base.logical.pic.support.ImageLoaderHelper;

public class ReceiveVoipActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; EXTRA_SHOW_ASSET is only passed through to
     * showCallActivity when answering.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_AVATAR = "extra_avatar";
    public static final String EXTRA_SHOW_ASSET = "need_show_asset";
    public static final String EXTRA_TIPS = "extra_tips";
    private String name;
    private String avatar;
    private String tips;
    private TextView nameView;
    private TextView tipsView;
    private CtripCircleImageView avatarView;
    /**
     * Set by finish(); onDestroy uses it to decide whether to relaunch this screen.
     */
    private boolean forceFinish;
    /**
     * Receives results for the RECORD_AUDIO request made in onCreate with request code 10.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, @NonNull int[] grantResults, @NonNull String ... permissions) {
            // A grant is only logged; answering does not wait for it.
            if (requestCode == 10) {
                if (permissions != null && permissions.length > 0)
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permissions[i])) {
                            VoIPLogWriter.d("Grant voip audio permission");
                        }
                    }
            }
            VoIPLogWriter.d("Grant voip audio permission granted:" + requestCode);
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull int[] grantResults, @NonNull String ... permissions) {
            if (requestCode == 10) {
                if (permissions != null && permissions.length > 0)
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permissions[i])) {
                            VoIPLogWriter.d("Grant voip audio denied");
                            // Without audio permission the call is refused; this screen is not
                            // closed here.
                            VoIPSipManager.instance().refuseCall();
                        }
                    }
            }
            VoIPLogWriter.d("voip audio permission denied:" + requestCode);
        }

        @Override
        public void onPermissionsError(int requestCode, @NonNull int[] grantResults, String errorMsg, @NonNull String ... permissions) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean shouldShowRationale, @NonNull String ... permissions) {
            VoIPLogWriter.d("voip audio permission onShowRequestPermissionRationale:" + requestCode);
            // When a rationale applies, the same permissions are requested again with the same
            // code.
            if (shouldShowRationale) {
                PermissionsDispatcher.requestPermissions(ReceiveVoipActivity.this, requestCode, permissions);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_voip);
        // Lets the screen show over the lock screen, wakes the display, and keeps it on while
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        avatarView = (CtripCircleImageView) findViewById(R.id.voip_client_head);
        nameView = (TextView) findViewById(R.id.voip_client_name);
        tipsView = (TextView) findViewById(R.id.voip_client_tips);
        findViewById(R.id.answer_btn).setOnClickListener(this);
        findViewById(R.id.hungup_btn).setOnClickListener(this);
        VoIPLogWriter.d("enter ReceiveVoipActivity");
        name = getIntent().getStringExtra(EXTRA_NAME);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        tips = getIntent().getStringExtra(EXTRA_TIPS);
        // Starts with the intent values; onResume and notifyComingData may replace them with the
        // manager's partner info.
        updateUserInfo(avatar, name);
        updateState();
        // Hides the floating dial view while this screen is up.
        VoIPSipManager.instance().removeDialViewIfNeed();
        // Registered before the status check so a finish event cannot be missed; onDestroy removes
        // it.
        VoIPSipManager.instance().addObserver(adapter);
        // The call may already be over when the activity is created; finishing here skips the
        // permission request and, through forceFinish, the relaunch.
        if (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.FINISHED) {
            VoIPLogWriter.d("ReceiveVoipActivity will finish when onCreate : " + VoIPSipManager.getCalltatus());
            finish();
        } else {
            // The permission check goes through the application's current activity; results reach
            // permissionListener through onRequestPermissionsResult.
            PermissionsDispatcher.checkPermissions(CtripBaseApplication.getInstance().getCurrentActivity(), 10, permissionListener, new String[]{Manifest.permission.RECORD_AUDIO});
            CtripCallLogManager.logMetrics("o_im_voip_appear");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is needed, otherwise permissionListener never hears the outcome.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }


    private VoIPActionAdapter adapter = new VoIPActionAdapter() {
        @Override
        public void notifyCallState(VoIPCall voipCall, VoIPSipManager.CallStatus callStatus, VoIPSipManager.CallEndReason reason) {
            // On FINISHED the screen closes, and forceFinish prevents a relaunch.
            if (callStatus == VoIPSipManager.CallStatus.FINISHED) {
                VoIPLogWriter.d("ReceiveVoipActivity will finish when notifyCallState : " + VoIPSipManager.getCalltatus());
                finish();
            }
        }

        @Override
        public void notifyComingData(String callId) {
            // The updated name and avatar fields are what answering later passes to
            // showCallActivity.
            if (VoIPSipManager.instance().getCurrentAccount()!=null) {
                VoIPMessageUserInfo userInfo = VoIPSipManager.instance().getCurrentAccount().getCurrentPartenerInfo();
                if (userInfo != null) {
                    name = userInfo.name;
                    avatar = userInfo.avatar;
                    updateUserInfo(userInfo.avatar, userInfo.name);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag that is true only while this screen is resumed.
        VoIPSipManager.RECE_VIEW_SHOWING = true;
        if (VoIPSipManager.instance().getCurrentAccount() != null) {
            VoIPMessageUserInfo userInfo = VoIPSipManager.instance().getCurrentAccount().getCurrentPartenerInfo();
            if (userInfo != null) {
                name = userInfo.name;
                avatar = userInfo.avatar;
                updateUserInfo(userInfo.avatar, userInfo.name);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoIPSipManager.RECE_VIEW_SHOWING = false;
    }

    public void updateUserInfo(String url, String name) {
        // An empty name or url keeps the current view content. Tips come from the field, so they
        // are shown or hidden on every call.
        if (!StringUtils.isEmpty(name)) {
            nameView.setText(name);
        }

        if (!StringUtils.isEmpty(url)) {
            ImageLoaderHelper.displayImage(url, R.drawable.chat_user_icon_default, avatarView);
        }

        if (!StringUtils.isEmpty(tips)) {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VoIPLogWriter.d("back ReceiveVoipActivity");
    }

    private void updateState() {
        //来电响铃
        VoIPRing.instance().startCommingRing();
    }

    /**
     * Refuses the call, logs the metric, then closes the screen, which also blocks the relaunch.
     */
    private void refuseVoip() {
        VoIPSipManager.instance().refuseCall();
        VoIPLogWriter.d("refuseVoip");
        CtripCallLogManager.logMetrics("o_im_voip_appear_hungup");
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.answer_btn) {
            // When the network check reports no network or type -101, the call is answered at
            // once; any other network type first asks the user about mobile data use.
            if (!ConnectivityUtil.isNetworkAvailable(this) || ConnectivityUtil.getNetworkType(this) == -101) {
                VoIPSipManager.instance().answerCall();
                // Passes the current caller fields, the asset flag (default false) and a UUID,
                // then closes this screen.
                VoIPSipManager.instance().showCallActivity(this, avatar, name, tips, getIntent().getBooleanExtra(EXTRA_SHOW_ASSET, false), OperatorUtil.getUUID());
                finish();
            } else {
                VoIPAlertDialog alertDlg = new VoIPAlertDialog(this);

                // Cancel refuses the call; continue answers the same way as the direct path and
                // also logs a metric.
                alertDlg.show("当前为移动网络，通话会产生手机流量，是否接听？", "取消", "继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refuseVoip();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VoIPSipManager.instance().answerCall();
                        VoIPSipManager.instance().showCallActivity(ReceiveVoipActivity.this, avatar, name, tips, getIntent().getBooleanExtra(EXTRA_SHOW_ASSET, false), OperatorUtil.getUUID());
                        CtripCallLogManager.logMetrics("o_im_voip_appear_answer");
                        finish();
                    }
                });
            }
        } else if (i == R.id.hungup_btn) {
            refuseVoip();
        }
    }

    /**
     * Back is consumed and does nothing, so the screen only closes through answer, refuse or call
     * end.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish(); onDestroy runs later, so it always sees true after this.
        forceFinish = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VoIPLogWriter.d("finish at receiveVoipActivity:" + forceFinish + "," + VoIPSipManager.getCalltatus());
        // Unregistered here so a closed screen gets no further call events.
        VoIPSipManager.instance().removeObserver(adapter);
        // If the screen was destroyed without finish() while the call is still COMMING or CALLING,
        // the manager shows the incoming screen again.
        if (!forceFinish && (VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.COMMING || VoIPSipManager.getCalltatus() == VoIPSipManager.CallStatus.CALLING)) {
            VoIPLogWriter.d("restart receiveVoipActivity");
            VoIPSipManager.instance().showReceiveCallActivity();
        }
    }


    //调节音量
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the voice-call stream with UI and sound feedback and return true.
        // Mute is consumed with no action, and other keys go to the default handling.
        boolean isDownUp = true;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://按了音量加号
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN://按了音量减号
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE://静音键
                break;
            default:
                isDownUp = super.onKeyDown(keyCode, event);
                break;
        }
        return isDownUp;
    }
}
