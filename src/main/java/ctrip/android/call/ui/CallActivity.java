/*
 * Activity that shows one of two screens, chosen by the VIEW_TYPE intent extra: a menu of
 * business-line service buttons, or a dialog offering a VoIP call, a mainland phone call or an
 * overseas phone call for the number passed in the intent. onCreate reads the extras, then
 * bindView wires the menu buttons or starts the dialog path. On API 23 and above the dialog path
 * checks RECORD_AUDIO and CALL_PHONE first, and permissionListener updates two flags that decide
 * which dialog rows are clickable. Every call path clears isSpaceDismiss before finishing, so the
 * cancel trace is logged only when the dialog closes without a call.
 */
package ctrip.android.call.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.call.CallBusObject;
import ctrip.android.call.R;
import ctrip.android.call.business.BizTips;
import ctrip.android.call.business.CallBusinessHelper;
import ctrip.android.call.business.PhoneNumbers;
import ctrip.android.call.manager.CallManager;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.manager.CtripPSTNCallManager;
import ctrip.android.call.util.ConnectivityUtil;
import ctrip.android.call.voip.CtripVoIPHelper;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripDialogHandleEvent;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.controller.CtripConfig;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 拨打电话dialog
 * */
public class CallActivity extends CtripBaseActivityV2{

    /**
     * Values for the VIEW_TYPE extra; any value other than SHOW_CUSTOM_MENU takes the dialog path
     * in bindView.
     */
    public static final int SHOW_CUSTOM_MENU = 1;
    public static final int SHOW_CALL_DIALOG = 2;

    /**
     * Set once in initData; when the extra is absent it defaults to SHOW_CALL_DIALOG.
     */
    private int mViewType;
    private String mPhoneNumber;
    private String mBizCode;
    private String mChannelCode;
    private View mCustomContainer;
    private View mCallView;
    private View mVoIPView;
    private View mCallInlandView;
    private View mCallOverseaView;
    /**
     * Written by permissionListener, or set to true directly below API 23; getDialogView reads
     * both flags when it builds the rows, so they must be settled before showUserDialog runs.
     */
    private boolean hasRecordAudioPermission = false;
	private boolean hasCallPhonePermission = false;

    private Calendar showDialogDate;
    /**
     * Set to true when the dialog opens and to false by every call path, so onCallDialogDismiss
     * logs a cancel only when no call was made.
     */
    private boolean isSpaceDismiss;

    /**
     * Set to true once a runtime request has been started from the rationale callback, so that the
     * result callbacks show the dialog once and then clear the flag.
     */
    private boolean startRequestPermission = false;
    public static final String VIEW_TYPE = "view_type";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String CHANNEL_CODE = "channel_code";
    public static final String BIZ_CODE = "biz_code";
    /**
     * One request code covers both permissions; the listener ignores results for any other code.
     */
    public static final int REQUEST_CODE_RECORD_AUDIO_AND_CALL_PHONE = 1;

    /**
     * 产品中的拨打电话按钮监听事件
     * */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
		// Starts the call type for the tapped dialog row and then logs the row type; a tap on an
		// unknown id still logs the default type.
		@Override
		public void onClick(View v) {
            String phoneName = "o_unknow";
			
			// The VoIP row has no listener when record-audio permission was missing at build time,
			// but the flag is checked again here and returns before the trace is logged.
			if(v.getId() == R.id.dialog_itme1){
				//sip voip call
				if(hasRecordAudioPermission == false){
					Toast.makeText(CallActivity.this, R.string.record_video_permission_died, Toast.LENGTH_LONG).show();
					return;
				}
                phoneName = "ctrip_voip";
				makeVOIPCall();
			}else if(v.getId() == R.id.dialog_itme2){
                // 国内手机
                phoneName = "inland_phone";
				makeMainLandPSTNCall();
			}else if(v.getId() == R.id.dialog_itme3){
                // 国际手机号
                phoneName = "oversea_phone";
				makeOutLandPSTNCall();
			}
			// Logged after the call methods, which have already called finish, so the trace is
			// still sent for every row that got through.
			HashMap<String, String> map = new HashMap<>();
            map.put("click_phone_type", phoneName);
			CtripCallLogManager.voipLogTrace("o_voip_click_info", 0.0, map);
		}
	};

    /**
     * bu列表界面按钮点击监听
     * */
    private View.OnClickListener callToBuClickListener = new View.OnClickListener() {

        // Maps each menu button to a business key and starts a call for it; the same key is logged
        // afterwards.
        @Override
        public void onClick(View v) {
            // Stays null for the order button, so that button places a call but skips the business
            // trace at the end.
            String businessKey = null;
            if (v.getId() == R.id.call_order) {
                makeCall("Order");
            } else if (v.getId() == R.id.call_hotel_inland) {
                businessKey = "Hotel_InlandHotel";
                makeCall("Hotel_InlandHotel");
            } else if (v.getId() == R.id.call_hotel_overseas) {
                businessKey = "Hotel_OverseasHotel";
                makeCall("Hotel_OverseasHotel");
            } else if (v.getId() == R.id.call_flight_inland) {
                businessKey = "InlandFligh";
                makeCall("InlandFligh");
            } else if (v.getId() == R.id.call_flight_overseas) {
                businessKey = "IntlFlight";
                makeCall("IntlFlight");
            } else if (v.getId() == R.id.call_car_inland_selfdriving) {
                businessKey = "Car_InlandSelfDriving";
                makeCall("Car_InlandSelfDriving");
            } else if (v.getId() == R.id.call_car_inland_specialcar) {
                businessKey = "Car_InlandSpecialCar";
                makeCall("Car_InlandSpecialCar");
            } else if (v.getId() == R.id.call_car_overseas_specialcar) {
                businessKey = "Car_OverseasSpecialCar";
                makeCall("Car_OverseasSpecialCar");
            } else if (v.getId() == R.id.call_car_overseas_selfdriving) {
                businessKey = "Car_OverseasSelfDriving";
                makeCall("Car_OverseasSelfDriving");
            } else if (v.getId() == R.id.call_train_or_bus) {
                businessKey = "CustomerService_TrainOrBus";
                makeCall("CustomerService_TrainOrBus");
            } else if (v.getId() == R.id.call_vacation_flightandhotel) {
                businessKey = "Vacation_FlightAndHotel";
                makeCall("Vacation_FlightAndHotel");
            } else if (v.getId() == R.id.call_vacation_packagetour) {
                businessKey = "Vacation_PackageTour";
                makeCall("Vacation_PackageTour");
            } else if (v.getId() == R.id.call_vacation_cruise) {
                businessKey = "Vacation_Cruise";
                makeCall("Vacation_Cruise");
            } else if (v.getId() == R.id.call_visa) {
                businessKey = "Vacation_Visa";
                makeCall("Vacation_Visa");
            } else if (v.getId() == R.id.call_vacation_ticket) {
                businessKey = "Vacation_Ticket";
                makeCall("Vacation_Ticket");
            } else if (v.getId() == R.id.call_vacation_studytour) {
                businessKey = "Vacation_StudyTour";
                makeCall("Vacation_StudyTour");
            } else if (v.getId() == R.id.call_customerservice_member) {
                businessKey = "CustomerService_Member";
                makeCall("CustomerService_Member");
            } else if (v.getId() == R.id.call_giftcard) {
                businessKey = "GiftCard";
                makeCall("GiftCard");
            } else if (v.getId() == R.id.call_customerservice_complaint) {
                businessKey = "CustomerService_Complaint";
                makeCall("CustomerService_Complaint");
            }else if(v.getId() == R.id.call_honko_linearlayout){
                businessKey = "hongkong";
                // This button skips makeCall and its double-click guard and dials a fixed number
                // through the PSTN call manager with no business or channel code.
                CtripCallLogManager.voipLogTrace("o_voip_hk_ctrip_no", "");
                CtripPSTNCallManager.call(CallActivity.this, "30699966", null, null, false);
            } else if (v.getId() == R.id.spring_traffic) {
                String urlFotmat = "https://trains.travel.example/OrderService/ChatClientApp.aspx?Page_Id=ctripTrainCallPage&User_Id=%s";
                String authentication = "";
                // The user id parameter is the login authentication value, or an empty string when
                // the user has none.
                UserInfoViewModel userModel = CtripLoginManager.getUserModel();
                if (!TextUtils.isEmpty(userModel.authentication)) {
                    authentication = userModel.authentication;
                }
                final String openUrl = String.format(urlFotmat, authentication);
                CtripH5Manager.openUrl(CallActivity.this, openUrl, null);

                // the trace must not carry the user's authentication token
                Map<String, String> taceInfo = new HashMap<>();
                taceInfo.put("openURL", String.format(urlFotmat, ""));
                CtripCallLogManager.voipLogTrace("o_voip_spring_traffic", 0.0, taceInfo);
            }
            // Runs only for buttons that set a business key, which excludes the order button and
            // any unmatched id.
            if (!TextUtils.isEmpty(businessKey)) {
                Map<String, String> map = new HashMap<>();
                map.put("businessKey", businessKey);
                CtripCallLogManager.voipLogTrace("o_voip_click_business", 0.0, map);
            }
        }
    };

    /**
     * Reads the extras before binding because bindView branches on mViewType and the dialog uses
     * the phone number and business code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化 直落页面
        setContentView(R.layout.call_activity_try_call);
        initData();
        initView();
        bindView();
        PageCode = "CustomService_zlym";
        PageDescription = "客服直落页面";
        LogUtil.d("-----CallActivity onCreate:" + System.currentTimeMillis());
    }

    private void initData() {
        // All four values come from the launching intent; the string extras may be null when
        // absent.
        mViewType = getIntent().getIntExtra(VIEW_TYPE, SHOW_CALL_DIALOG);
        mBizCode = getIntent().getStringExtra(BIZ_CODE);
        mPhoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        mChannelCode = getIntent().getStringExtra(CHANNEL_CODE);
    }

    private void initView() {
        mCustomContainer = findViewById(R.id.custom_container);
    }

    private void bindView() {
        // Menu mode shows the container and routes all service buttons through
        // callToBuClickListener; no permission check is done on this path.
        if (mViewType == SHOW_CUSTOM_MENU) {
            mCustomContainer.setVisibility(View.VISIBLE);
            // bu 服务列表
            findViewById(R.id.call_order).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_hotel_inland).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_hotel_overseas).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_flight_inland).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_flight_overseas).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_car_inland_selfdriving).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_car_inland_specialcar).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_car_overseas_specialcar).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_car_overseas_selfdriving).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_train_or_bus).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_vacation_flightandhotel).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_vacation_packagetour).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_vacation_cruise).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_visa).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_vacation_ticket).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_vacation_studytour).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_customerservice_member).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_giftcard).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_customerservice_complaint).setOnClickListener(callToBuClickListener);
            findViewById(R.id.call_honko_linearlayout).setOnClickListener(callToBuClickListener);
            findViewById(R.id.spring_traffic).setOnClickListener(callToBuClickListener);

            // A flag value of 0 hides the train-or-bus row together with its separator, and any
            // other value shows both.
            if (CallBusinessHelper.bShowTrainAndBus == 0) {
                findViewById(R.id.call_train_or_bus).setVisibility(View.GONE);
                findViewById(R.id.call_train_or_bus_separator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.call_train_or_bus).setVisibility(View.VISIBLE);
                findViewById(R.id.call_train_or_bus_separator).setVisibility(View.VISIBLE);
            }

        } else {
            mCustomContainer.setVisibility(View.GONE);
   		    // Runtime permissions exist only from API 23; below that they are granted at install,
   		    // so both flags are set to true and the dialog opens at once.
   		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(REQUEST_CODE_RECORD_AUDIO_AND_CALL_PHONE, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE});
            } else {
                hasCallPhonePermission = true;
                hasRecordAudioPermission = true;
                showUserDialog(CallActivity.this, mBizCode);
            }
        }

        // The title-bar back button closes the activity in both view modes.
        findViewById(R.id.voip_common_titleview_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * finish runs first; the trace decision then depends only on isSpaceDismiss, so a call path
     * must clear that flag before calling this method.
     */
    private void onCallDialogDismiss() {
        try {
            finish();
            if (isSpaceDismiss) {
                CtripCallLogManager.voipLogTrace("o_voip_callcancel", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CtripCallLogManager.voipLogTrace("o_voip_exception", "onCallDialogDismiss");
        }
    }

    /**
     * 展示自定义拨打电话dialog
     * */
    private void showUserDialog(CtripBaseActivityV2 activity, String biz_code) {
        // Marks the dialog as open and treats it as a cancel until a call path clears
        // isSpaceDismiss.
        showDialogDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        isSpaceDismiss = true;
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.CUSTOMER, "voip common dialog");
        String title = BizTips.getBizTitle(biz_code);
        // Lets the dialog be closed by a business cancel, the back key or a tap outside it; each
        // of these reaches dismissCallBack.
        model.setDialogTitle(title).setBussinessCancleable(true).setBackable(true).setSpaceable(true);
        // The fragment carries the row view built from the current permission flags, login state
        // and network type; commitAllowingStateLoss lets the add go through even after the
        // activity state has been saved.
        VoipFragment voipFragment = new VoipFragment();
        voipFragment.setCustomView(getDialogView());
        activity.getSupportFragmentManager().beginTransaction()
                .add(voipFragment, "work").commitAllowingStateLoss();
        CtripBaseDialogFragmentV2 dialogFragmentV2 = CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(),
                model.creat(), voipFragment, activity);
        // Routes every dismissal to onCallDialogDismiss, which finishes the activity.
        dialogFragmentV2.dismissCallBack = new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                onCallDialogDismiss();
            }
        };

    }

    private View getDialogView() {
        // Assigning mCallView, mVoIPView and mCallInlandView here also marks the dialog as built,
        // which the permission listener checks through mCallInlandView.
        mCallView = LayoutInflater.from(this).inflate(R.layout.call_fragment_layout, null);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        fp.gravity = Gravity.CENTER;
        mCallView.setLayoutParams(fp);

        mVoIPView = mCallView.findViewById(R.id.dialog_itme1);
        final int networkType = ConnectivityUtil.getNetworkClassByType(this);
        // Without record-audio permission the VoIP row gets a different background and no click
        // listener.
        if(hasRecordAudioPermission == false){
			mVoIPView.setBackgroundResource(R.drawable.call_list_corner_round_top_true);
		}else{
			mVoIPView.setOnClickListener(callClickListener);
		}
		
		// The VoIP row and its divider are hidden when the user is logged out or when
		// getNetworkClassByType returns 2.
		if(isLogin() == false || networkType == 2){
            mVoIPView.setVisibility(View.GONE);
			mCallView.findViewById(R.id.dialog_line1).setVisibility(View.GONE);
		}
		
		// The formatted number is shown in the dialog only; calls still use the raw mPhoneNumber.
		String mShowPhoneNumber = CtripVoIPHelper.formatTelephone(mPhoneNumber);
		((TextView)mCallView.findViewById(R.id.dialog_title22)).setText(mShowPhoneNumber);
		
		mCallInlandView = mCallView.findViewById(R.id.dialog_itme2);
		// The mainland and overseas rows follow the same rule: with CALL_PHONE they get the
		// listener, and without it they get a different background and a toast, so two toasts
		// appear when the permission is missing.
		if(hasCallPhonePermission){
			mCallInlandView.setOnClickListener(callClickListener);
		}else{
			mCallInlandView.setBackgroundResource(R.drawable.call_list_corner_round_top_true);
			Toast.makeText(this, R.string.call_phone_permission_died, Toast.LENGTH_LONG).show();
		}
		
		mCallOverseaView = mCallView.findViewById(R.id.dialog_itme3);
		View line2 = mCallView.findViewById(R.id.dialog_line2);
		if(hasCallPhonePermission){
			mCallOverseaView.setOnClickListener(callClickListener);
		}else{
			mCallOverseaView.setBackgroundResource(R.drawable.call_list_corner_round_top_true);
			Toast.makeText(this, R.string.call_phone_permission_died, Toast.LENGTH_LONG).show();
		}

		// The overseas row and its divider are hidden when isLocationMainLand returns true.
		if(CtripVoIPHelper.isLocationMainLand()){
			mCallOverseaView.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
        return mCallView;
	}

	private void makeMainLandPSTNCall() {
		// In the test environment, when the number is a straight channel and the business code is
		// enabled, mPhoneNumber is replaced by a fixed number before dialing.
		if(CtripConfig.isTestEnv() && PhoneNumbers.isStraightChannel(this, mPhoneNumber)
                && PhoneNumbers.isBizCodeEnabled(mBizCode)){
			mPhoneNumber = "02151610486";
		}
		// The call is started before the flag is cleared and the activity is finished, so a
		// dismissal caused by the finish is not logged as a cancel.
		CtripPSTNCallManager.call(this, mPhoneNumber, mBizCode, mChannelCode, false);
        isSpaceDismiss = false;
        onCallDialogDismiss();
	}

	private void makeOutLandPSTNCall() {
		// The overseas call takes only the activity; no number or business code is passed from
		// here.
		CallManager.makeOutLandPSTNCall(this);
        isSpaceDismiss = false;
        onCallDialogDismiss();
    }
	
	private void makeVOIPCall() {
        CtripCallLogManager.d("start make voip call");
		// The VoIP call gets the intent's number, business code and channel code; the dismissal
		// then follows the same steps as the PSTN paths.
		CallManager.makeVOIPCall(this, mPhoneNumber, mBizCode, mChannelCode);
        isSpaceDismiss = false;
        onCallDialogDismiss();
	}

    /**
     * bu 拨打电话
     * @param bizCode businessCode
     * */
    private void makeCall(String bizCode) {
        // Returns without calling when the tap is treated as a fast repeat click.
        if(CheckDoubleClick.isFastDoubleClick()){
            return;
        }

        String phoneNumber;
        // For the member business key under AB test variant B a fixed number is used; every other
        // case asks CallBusinessHelper for the number.
        if (StringUtil.equals(bizCode, "CustomerService_Member")
                && CallBusinessHelper.isMemberABTestB()) {
            // AB 实验添加分支
            phoneNumber = "739727";
        } else {
            phoneNumber = CallBusinessHelper.getCallNumber(this);
        }

        // The page id from CallBusObject is passed with the chosen number and business key.
        CallManager.makeCall(this, phoneNumber, bizCode, CallBusObject.getPageID());
    }
	
	/**
	 * The dispatcher reports already-granted permissions to permissionListener; when both flags
	 * are true after this call the dialog opens here, otherwise it opens from the listener after a
	 * runtime request.
	 */
	private void checkPermissions(int requestCode, String[] permissions) {
	    PermissionsDispatcher.checkPermissions(this, requestCode, permissionListener, false, permissions);

	    // When this check fails, the dialog opens only through the listener once
	    // startRequestPermission has been set.
	    if (hasCallPhonePermission && hasRecordAudioPermission) {
	        showUserDialog(this, mBizCode);
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to the dispatcher, which calls the granted or denied method
        // of permissionListener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
	}

    /**
     * 授权结果监听
     * */
	private PermissionListener permissionListener = new PermissionListener() {

		// Sets the flag for each granted permission in the list, leaving the other flag unchanged.
		@Override
		public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {

			if (requestCode == REQUEST_CODE_RECORD_AUDIO_AND_CALL_PHONE && permissions != null) {
				for (int i = 0; i < permissions.length; i++) {
					if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
						hasRecordAudioPermission = true;
					}
					if (Manifest.permission.CALL_PHONE.equals(permissions[i])) {
						hasCallPhonePermission = true;
					}
				}
				// Runs only after a runtime request from the rationale callback; a result that is
				// reported during checkPermissions changes the flags and nothing else.
				if (startRequestPermission) {
					// do not show dialog because have showed the dialog after request permission.
					if (mCallInlandView == null || mCallInlandView.getVisibility() != View.VISIBLE) {
						// mCallInlandView is null until getDialogView runs, so the dialog is shown
						// only if no visible dialog row exists yet.
						showUserDialog(CallActivity.this, mBizCode);
					}
					// Cleared so that later results for the same request do not open a second
					// dialog.
					startRequestPermission = false;
				}
	        }
		}

		// Mirrors the granted method: it clears the flag of each denied permission and still shows
		// the dialog, so the rows without permission appear disabled rather than hidden.
		@Override
		public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

			if (requestCode == REQUEST_CODE_RECORD_AUDIO_AND_CALL_PHONE && permissions != null) {

                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        hasRecordAudioPermission = false;
                    }
                    if (Manifest.permission.CALL_PHONE.equals(permissions[i])) {
                        hasCallPhonePermission = false;
                    }
                }

				// The same dialog-once check as in the granted method.
				if (startRequestPermission) {
					// do not show dialog because have showed the dialog after request permission.
					if (mCallInlandView == null || mCallInlandView.getVisibility() != View.VISIBLE) {
						showUserDialog(CallActivity.this, mBizCode);
					}
					startRequestPermission = false;
				}
			}
		}

		// Errors from the dispatcher are ignored; no flag changes and no dialog opens.
		@Override
		public void onPermissionsError(int requestCode, int[] grantResults, String msg, String... permissions) {

		}

		// Starts the runtime request for the permissions reported by the dispatcher and sets the
		// flag the result methods check.
		@Override
		public void onShowRequestPermissionRationale(int requestCode, final boolean byUserDesign, final String... permissions) {
			if (requestCode == REQUEST_CODE_RECORD_AUDIO_AND_CALL_PHONE) {
				PermissionsDispatcher.requestPermissions(CallActivity.this, requestCode, permissions);
				startRequestPermission = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Logs the teardown before calling the base class.
		CtripCallLogManager.d("---CallActivity ondestroy");
		super.onDestroy();
	}

    /**
     * 登录状态
     */
	private boolean isLogin() {
		// Logged in is taken as the opposite of isLoginOut; getDialogView uses it to hide the VoIP
		// row.
		return (CtripLoginManager.isLoginOut() == false);
	}
}
