/*
 * Builds a debug settings screen whose switches and rows feed one shared check-change listener and
 * one shared click listener, each dispatching on a view id. Switch changes write into CtripConfig
 * flags, static fields of this class, the "ConfigSetting" preferences or the cached mobile config
 * list. Clicks push sub-setting fragments into this fragment's container, start activities, show
 * info dialogs or start test tasks. onCreateView must run first, because it opens mSettings and
 * copies each flag or static into its switch so a new view shows what an earlier one set. The
 * title-bar button path saves a typed IP and port to the "SystemParams" preferences and
 * CtripConfig, closes keep-alive connections and dismisses the fragment.
 */
package ctrip.android.debug.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.bundle.hotpatch.HotPatchManager;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.test.CollectBackFlowPerformance;
import ctrip.android.test.CollectPerformance;
import ctrip.android.test.KeyIndicatorsTask;
import ctrip.android.test.PerformanceTask;
import ctrip.android.view.gallery.GalleryActivityTest;
import ctrip.android.view.gallery.ImageItem;
import ctrip.android.view.h5.debug.ABTestingListSettingActivity;
import ctrip.android.view.h5.debug.H5TestActivity;
import ctrip.android.view.h5.debug.TourLogActivity;
import ctrip.android.view.utils.innernotify.InAppNotificationUtil;
import ctrip.android.view.utils.innernotify.InnerNotifyModel;
import ctrip.android.view.utils.innernotify.InnerNotifyType;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.WeChatUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SettingCtripIpFragment extends CtripBaseFragmentV2 {

    private ProgressDialog pd;

    /**
     * Hold the trimmed text read from the two edit fields when the title-bar button is pressed,
     * and are passed straight to saveSystemEnvironmentSet.
     */
    String ipAddress, ipPort;

    private EditText show_testIP_content;
    private EditText show_testport_content;
    /**
     * Opened once, when the class is first loaded, from the application instance, so the
     * application object must already exist by then; it holds the saved test IP and port.
     */
    public static final SharedPreferences sysParamSettings = CtripBaseApplication.getInstance()
            .getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
    /**
     * One editor shared by every instance of the class; saveSystemEnvironmentSet puts into it and
     * commits at its end, so any other caller using this editor shares the same pending edits.
     */
    public static final SharedPreferences.Editor sysParamEditor = sysParamSettings.edit();
    private ImageView imageView;
    private CtripSettingSwitchBar mCreditSwitchBar;
    private CtripSettingSwitchBar mLocalRecEntranceSwitchBar;
    private CtripSettingSwitchBar mCallOutBar,mWxWakeUpSelectBar;
    private CtripSettingSwitchBar mHotelDetailSwitchBt;
    private Context myContext;
    public static final String TAG = "SettingCtripIpFragment";
    /**
     * Static, so it outlives the view; it is set to true only by the collect-performance click and
     * never reset here, and onCreateView reads it to keep the row disabled.
     */
    public static boolean mCollectDataOpen = false;
    private TextView mPerformanceDataView;
    /**
     * Static flag driven by the call-out switch and read back into that switch on each
     * onCreateView.
     */
    public static boolean callOut = false;
    /**
     * Static flag driven by the wake-up switch; onCreateView restores the switch from it.
     */
    public static boolean isShowWxWakeUp = false;
    /**
     * The "ConfigSetting" preferences, assigned in onCreateView; the RecEntrance branch of the
     * switch listener depends on that having happened.
     */
    private SharedPreferences mSettings;
    private CtripTitleView titlebar;
    /**
     * Remembers the last state of the consume_test switch so a recreated view shows whether
     * collection is running.
     */
    private static boolean ismCollectDataOpen = false;
    /**
     * Same as the flag above, for the consume_flow_test switch.
     */
    private static boolean ismCollectFlowDataOpen = false;

    private void showProgressDialog() {
        Toast.makeText(getActivity(), "该功能不再支持！", Toast.LENGTH_LONG);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * One listener serves every switch bar; it tells them apart by the id of the bar, not of the
     * inner button.
     */
    private CompoundButton.OnCheckedChangeListener mSettingItemChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The CompoundButton sits inside the CtripSettingSwitchBar, so its parent's id is the
            // layout id of the bar; a bar whose button is nested deeper would match no branch and
            // the change would be ignored.
            int id = ((ViewGroup)buttonView.getParent()).getId();
            if (id == R.id.check_call_out) {
                 callOut = isChecked;
             } else if(id == R.id.wx_wake_up_call_out){
                isShowWxWakeUp = isChecked;
                // Switching on sets the params through WeChatUtil and switching off clears them,
                // so the flag and those params change together.
                if(isChecked){//授权
                    WeChatUtil.setWeChatParam();
                }else{
                    WeChatUtil.clearWeChatParam();
                }
            } else if (id == R.id.show_credit_type) {
                CtripConfig.CREDIT_CARD_JUMP = isChecked;
            }else if(id == R.id.local_rec_entrance_switch){
                // commit writes synchronously; onCreateView reads the same key back with a default
                // of false.
                mSettings.edit().putBoolean("RecEntrance", isChecked).commit();;
            } else if (id == R.id.show_action_log_switch) {
                CtripConfig.IS_ACTIONLOG_SHOW = isChecked;
            } else if (id == R.id.show_page_action_Toast) {
                CtripConfig.IS_ACTIONLOG_SHOW_PAGE = isChecked;
            } else if (id == R.id.sotp_abtest_setting) {
                changeSotpSetting();
            } else if (id == R.id.show_page_action_Toast) {
                CtripConfig.IS_ACTIONLOG_SHOW_PAGE = isChecked;
            } else if (id == R.id.consume_test) {
                // Starts or stops collection with the new state and records it in the static, so
                // the next onCreateView restores the switch.
                CollectPerformance.getInstance().collectPerformanceData(isChecked);
                ismCollectDataOpen = isChecked;
            }else if (id == R.id.consume_flow_test) {
                // Same pattern for the back-flow collector and its own static.
                CollectBackFlowPerformance.getInstance().collectPerformanceData(isChecked);
                ismCollectFlowDataOpen = isChecked;
            }
        }
    };

    /**
     * Toggles IsHttpToTcpEnable between "0" and "1" in the cached MobileHttpToTcpSW entry and does
     * not look at the switch state. Any other stored value is left as it is, but the content is
     * still rewritten. With no cached list yet, nothing changes.
     */
    private void changeSotpSetting() {
        List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model> rstLists
                = (List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model>) CtripMobileConfigV2Manager.cachedMobileConfigModel.get("KCachedData");
        if(rstLists == null){
            return;
        }

        for(CtripMobileConfigV2Manager.CtripMobileConfigV2Model model:rstLists){
            if(model.configCategory.equals("MobileHttpToTcpSW")){
                try{
                    JSONObject jsonData = new JSONObject(model.configContent);
                    if(jsonData != null){
                        String originValue = jsonData.optString("IsHttpToTcpEnable", "0");
                        if("0".equals(originValue)){
                            jsonData.put("IsHttpToTcpEnable","1");
                        }else if("1".equals(originValue)){
                            jsonData.put("IsHttpToTcpEnable","0");
                        }
                        model.configContent = jsonData.toString();
                        ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedMobileConfigModel,rstLists);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    /**
     * Single click handler for all plain rows, chosen by the clicked view's id; most branches push
     * a sub-fragment through addFragment using getId(), which is this fragment's own container id,
     * so the new page is placed in the same container with its tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.im_page) {
                SettingIMFragment imFragment = new SettingIMFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), imFragment, getId(), SettingIMFragment.TAG);
                }
            } else if (viewId == R.id.show_location_mock) {
                SettingLocationMockFragment mockFragment = new SettingLocationMockFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), mockFragment, getId(), "SettingLocationMockFragment");
                }
            } else if (viewId == R.id.h5_debug) {
                startActivity(new Intent(getActivity().getApplicationContext(), H5TestActivity.class));
            } else if (viewId == R.id.navbar_debug) {
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), new SettingNavBarFragment(), getId(), SettingNavBarFragment.TAG);
                }
            } else if (viewId == R.id.tour_log) {
                startActivity(new Intent(getActivity().getApplicationContext(), TourLogActivity.class));
            } else if (viewId == R.id.RN_debug) {
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), new SettingReactNativeFragment(), getId(), "SettingReactNativeFragment");
                }
            } else if (viewId == R.id.show_db_update) {
                SettingDbUpdateFragment dbUpdateFragment = new SettingDbUpdateFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), dbUpdateFragment, getId(), "SettingDbUpdateFragment");
                }

            } else if (viewId == R.id.show_client_id) {
                // Logs the click, then reads three ids from the BusinessController cache; a
                // missing value is concatenated as the text "null", e.g. "client_id:null".
                CtripActionLogUtil.logCode("ClickCode");
                String clientid = BusinessController.getAttribute(CacheKeyEnum.client_id);
                String createBy = BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
                String token = BusinessController.getAttribute(CacheKeyEnum.device_token);
                // The builder is configured and creat() is called on it, then the same builder is
                // handed to the CtripDialogExchangeModel constructor.
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                        CtripDialogType.EXCUTE, "info");
                builder.setDialogTitle("info")
                        .setDialogContext(
                                "client_id:" + clientid + "\n client_token:\n" + createBy + "\n device_token:\n" + token)
                        .setSingleText("确定")
                        .creat();
                CtripDialogExchangeModel dialog = new CtripDialogExchangeModel(builder);
                // The cast requires the host activity to be a CtripBaseActivityV2, otherwise a
                // ClassCastException is thrown; this fragment is passed along with the dialog.
                CtripDialogManager.showDialogFragment(getFragmentManager(),
                        dialog, SettingCtripIpFragment.this, (CtripBaseActivityV2) getActivity());
            } else if (viewId == R.id.show_serveripset_set) {
                SettingCtripIpConfigFragment ipConfigFragment = new SettingCtripIpConfigFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), ipConfigFragment, getId(), "SettingCtripIpConfigFragment");
                }
            } else if (viewId == R.id.show_pay_test) {//支付sdk测试页面
                Bus.callData(getActivity(), "payment/startTestActivity");
            } else if (viewId == R.id.show_authcode) {
                // Read from the default shared preferences with "" as default, so a code that was
                // never stored takes the toast branch below.
                String authCode = PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance()).getString("WxAuthCode", "");
                if (!StringUtil.emptyOrNull(authCode)) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder authDialogBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                            CtripDialogType.EXCUTE, "authCode");
                    authDialogBuilder.setDialogTitle("authCode")
                            .setDialogContext("authCode:" + authCode)
                            .setSingleText("确定")
                            .creat();
                    CtripDialogExchangeModel authDialog = new CtripDialogExchangeModel(authDialogBuilder);
                    CtripDialogManager.showDialogFragment(getFragmentManager(),
                            authDialog,SettingCtripIpFragment.this, (CtripBaseActivityV2) getActivity());
                }else{
                    CommonUtil.showToast("请使用第三方授权登录");
                }
            } else if (viewId == R.id.btn_voip_config) {
                SettingVoipConfigFragment voipConfigFragment = new SettingVoipConfigFragment();
                CtripFragmentExchangeController.addFragment(getFragmentManager(), voipConfigFragment, getId(), "SettingVoipConfigFragment");
            } else if (viewId == R.id.train_config) {
                try {
                    // Bus.callData is expected to return a class name that Class.forName resolves;
                    // any failure here (null, wrong type, missing class) is caught and printed,
                    // and no screen opens.
                    Intent intent = new Intent(FoundationContextHolder.context, Class.forName((String) Bus.callData(
                            getActivity(), "train_part/setting")));
                    // A negative request code makes Android treat this like startActivity, so no
                    // result comes back to this fragment.
                    startActivityForResult(intent, -1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (viewId == R.id.flight_config) {
                SettingFlightConfigFragment flightConfigFragment = new SettingFlightConfigFragment();
                CtripFragmentExchangeController.addFragment(getFragmentManager(), flightConfigFragment, getId(), "SettingFlightConfigFragment");
            } else if (viewId == R.id.gs_config) {
                SettingGSFragment gsConfigFragment = new SettingGSFragment();
                CtripFragmentExchangeController.addFragment(getFragmentManager(), gsConfigFragment, getId(), SettingGSFragment.TAG);
            } else if (viewId == R.id.show_chat_latest) {
                String testSchema ="ctrip://wireless/h5?url=Y3RyaXA6Ly93aXJlbGVzcy9jaGF0X21lc3NhZ2U=&type=3";
                // The scheme link is handed to ACTION_VIEW, and whichever activity handles the
                // scheme opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(testSchema));
                startActivity(intent);
            } else if (viewId == R.id.show_translator_act) {
                // Builds a test in-app notification with fixed title and body and an empty url,
                // then broadcasts it.
                InnerNotifyModel model = new InnerNotifyModel();
                model.titleType = InnerNotifyType.IM_SINGLE_MESSAGE;
                model.title = "test";
                model.body = "testbody";
                model.url = "";
                InAppNotificationUtil.sendOpenIdentifyBroadcast(model);
            } else if (viewId == R.id.show_Identify_dialog_img) {
                ImagePicker imagePicker = new ImagePicker(getActivity());
                // Opens the image picker with fixed arguments; the success callback only logs the
                // first item's servicePath, so it expects at least one picked image.
                imagePicker.openImageUpload(9, 200, false, true, "", 1, "im", true, false, new ImagePickerCallback() {
                    @Override
                    public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                        LogUtil.d("image_test", "remote path = " + picInfoList.get(0).servicePath);
                    }

                    @Override
                    public void onPickCancel() {

                    }
                });
            } else if (viewId == R.id.show_Identify_dialog_act) {
                // Fills a list with 20 identical items, each pointing at the same large and small
                // image, and passes them as a parcelable list under "gallery_images".
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                for(int i =0; i < 20; i++){
                    ImageItem imageItem = new ImageItem();
                    imageItem.largeUrl = "http://img.example/images/200w060000001ykel323A_W_800_800_Q70.jpg";
                    imageItem.smallUrl = "http://img.example/images/200w060000001ykel323A_W_480_360_Q70.jpg";
                    imageItems.add(imageItem);
                }
                Intent intent = new Intent(getActivity(), GalleryActivityTest.class);
                intent.putParcelableArrayListExtra("gallery_images",imageItems);
                startActivity(intent);
            } else if (viewId == R.id.show_hotfix_act) {
                HotPatchManager.getInstance().testHotfix(CtripBaseApplication.getInstance().getApplicationContext());
            } else if(viewId == R.id.show_key_act){
                // optString returns "" and optBoolean returns false for absent keys, so a missing
                // indicator shows as blank or false instead of throwing.
                JSONObject jsonObject = new KeyIndicatorsTask().collectKeyIndicators();
                StringBuilder sb = new StringBuilder();
                sb.append("clientId:"+ jsonObject.optString("clientId") + "\n");
                sb.append("sourceId:"+ jsonObject.optString("sourceId") + "\n");
                sb.append("telephone:"+ jsonObject.optString("telephone") + "\n");
                sb.append("allianceid:"+ jsonObject.optString("allianceid") + "\n");
                sb.append("ouid:"+ jsonObject.optString("ouid") + "\n");
                sb.append("sid:"+ jsonObject.optString("sid") +"\n");
                sb.append("hasUBTInited:"+ jsonObject.optBoolean("hasUBTInited") +"\n");
                Toast.makeText(CtripBaseApplication.getInstance().getApplicationContext(),sb.toString(), Toast.LENGTH_SHORT).show();
            }else if(viewId == R.id.abtest_setting){
                    Intent intent = new Intent(FoundationContextHolder.context,ABTestingListSettingActivity.class);
                    startActivity(intent);
            }else if(viewId == R.id.collect_performance_data){
                // Marks collection as started and disables the row so a second click cannot
                // schedule another run.
                mCollectDataOpen = true;
                mPerformanceDataView.setText("性能数据收集(已开启)");
                mPerformanceDataView.setClickable(false);
                // Takes the network baseline before the first task runs.
                NetFlowUtil.initNetValue();
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
                // Two-thread pool; PerformanceTask first runs 10 s after the click and then waits
                // 30 s after each run ends, e.g. a 2 s run at 10 s puts the next at 42 s.
                executor.scheduleWithFixedDelay(new PerformanceTask(),10,30, TimeUnit.SECONDS);
            }else if(viewId == R.id.enable_crash){
                SettingCrashFragment crashFragment = new SettingCrashFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), crashFragment, getId(), SettingCrashFragment.TAG);
                }
            }else if(viewId == R.id.history_demo){
                // Loads a page bundled in the app's assets into the H5 container with the given
                // title.
                String url = "file:///android_asset/history_demo.html";
                CtripH5Manager.goToH5Container(getActivity(),url,"History Params Demo");
            }else if(viewId == R.id.qunarBind){
                String url = "file:///android_asset/mcl_hybrid_demo.html";
                CtripH5Manager.goToH5Container(getActivity(),url,"去哪儿账号测试");
            }else if (viewId == R.id.hotel_setting_entrance)  {
                // Routes to the hotel tool entrance, passing a new empty Object as its argument.
                Bus.callData(getActivity(), "hotel_tool/hotel_entrance", new Object());
            }else if(viewId == R.id.remote_log_debug){
                SettingRemoteLogFragment ipConfigFragment = new SettingRemoteLogFragment();
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.addFragment(getFragmentManager(), ipConfigFragment, getId(), "SettingRemoteLogFragment");
                }
            }
        }
    };

    /**
     * Arguments go through setArguments, so Android keeps them when it recreates the fragment.
     */
    public static SettingCtripIpFragment newInstance(Bundle bundle) {
        SettingCtripIpFragment fragment = new SettingCtripIpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mSettings must be opened before any listener is attached, since the RecEntrance branch
        // and the restore below both use it.
        myContext = CtripBaseApplication.getInstance().getApplicationContext();
        mSettings = BusinessController.getApplication().getSharedPreferences("ConfigSetting",Context.MODE_PRIVATE);
        // Inflating with a null root means the layout's root layout params are not applied from a
        // parent.
        View view = inflater.inflate(R.layout.common_set_ipaddress_layout, null);
        titlebar = (CtripTitleView) view.findViewById(R.id.title_view);
        titlebar.setTitleButtonVisibility(View.GONE);
        titlebar.setOnTitleClickListener(new CtripTitleView.OnTitleClickListener() {

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onLogoClick(View v) {
            }

            @Override
            public void onButtonClick(View v) {

                // The text is read only when the button is pressed, so edits made before pressing
                // are what get saved.
                ipAddress = show_testIP_content.getText().toString().trim();
                ipPort = show_testport_content.getText().toString().trim();

                // Only non-empty values are saved, then every keep-alive connection is closed so
                // none stays open from before the change.
                saveSystemEnvironmentSet(ipAddress, ipPort);
                KeepAliveManager.getInstance().closeAll();

                // The toast shows a leading space, the IP, a space and the port; with an empty
                // port it simply ends with a space.
                StringBuilder sb = new StringBuilder(" ");
                sb.append(ipAddress).append(" ").append(ipPort);
                Toast.makeText(
                        CtripBaseApplication.getInstance().getApplicationContext(),
                        sb.toString(), Toast.LENGTH_SHORT).show();

                // Removes this fragment once the values are saved.
                dismissSelf();
            }
        });

        CtripSettingSwitchBar actionLogSwitchBar = (CtripSettingSwitchBar)view.findViewById(R.id.show_action_log_switch);

        // Here the listener is attached before the state is set, unlike the collection switches
        // below.
        actionLogSwitchBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        actionLogSwitchBar.setSwitchChecked(CtripConfig.IS_ACTIONLOG_SHOW);

        CtripSettingSwitchBar actionPageLogSwitchBar = (CtripSettingSwitchBar)view.findViewById(R.id.show_page_action_Toast);
        actionPageLogSwitchBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        actionPageLogSwitchBar.setSwitchChecked(CtripConfig.IS_ACTIONLOG_SHOW_PAGE);

        CtripSettingSwitchBar consume_test = (CtripSettingSwitchBar)view.findViewById(R.id.consume_test);
        // State comes from the static and is set before the listener is attached, as with the SOTP
        // switch further down.
        if(ismCollectDataOpen){
            consume_test.setSwitchChecked(true);
        }else{
            consume_test.setSwitchChecked(false);
        }
        consume_test.setOnCheckdChangeListener(mSettingItemChangedListener);

        CtripSettingSwitchBar consume_flow_test = (CtripSettingSwitchBar)view.findViewById(R.id.consume_flow_test);
        // Same restore order for the flow collector.
        if(ismCollectFlowDataOpen){
            consume_flow_test.setSwitchChecked(true);
        }else{
            consume_flow_test.setSwitchChecked(false);
        }
        consume_flow_test.setOnCheckdChangeListener(mSettingItemChangedListener);

        view.findViewById(R.id.im_page).setOnClickListener(clickListener);
        view.findViewById(R.id.show_location_mock).setOnClickListener(clickListener);

        view.findViewById(R.id.h5_debug).setOnClickListener(clickListener);
        view.findViewById(R.id.navbar_debug).setOnClickListener(clickListener);
        view.findViewById(R.id.RN_debug).setOnClickListener(clickListener);
        view.findViewById(R.id.remote_log_debug).setOnClickListener(clickListener);
        view.findViewById(R.id.tour_log).setOnClickListener(clickListener);
        view.findViewById(R.id.train_config).setOnClickListener(clickListener);
        view.findViewById(R.id.flight_config).setOnClickListener(clickListener);
        view.findViewById(R.id.gs_config).setOnClickListener(clickListener);
        view.findViewById(R.id.enable_crash).setOnClickListener(clickListener);

        imageView =(ImageView) view.findViewById(R.id.selectImg);

        mCreditSwitchBar = (CtripSettingSwitchBar) view.findViewById(R.id.show_credit_type);
        mCreditSwitchBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        mCreditSwitchBar.setSwitchChecked(CtripConfig.CREDIT_CARD_JUMP);

        view.findViewById(R.id.show_db_update).setOnClickListener(clickListener);

        mLocalRecEntranceSwitchBar = (CtripSettingSwitchBar) view.findViewById(R.id.local_rec_entrance_switch);
        mLocalRecEntranceSwitchBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        // Defaults to false when RecEntrance was never stored.
        mLocalRecEntranceSwitchBar.setSwitchChecked(mSettings.getBoolean("RecEntrance", false));

        view.findViewById(R.id.show_client_id).setOnClickListener(clickListener);
        view.findViewById(R.id.show_serveripset_set).setOnClickListener(clickListener);

        view.findViewById(R.id.show_pay_test).setOnClickListener(clickListener);
        view.findViewById(R.id.show_authcode).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_voip_config).setOnClickListener(clickListener);

        mCallOutBar = (CtripSettingSwitchBar) view.findViewById(R.id.check_call_out);
        mCallOutBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        // Restored from the static, so a recreated view shows the value chosen earlier in this
        // process.
        mCallOutBar.setSwitchChecked(callOut);

        mWxWakeUpSelectBar = (CtripSettingSwitchBar) view.findViewById(R.id.wx_wake_up_call_out);
        mWxWakeUpSelectBar.setOnCheckdChangeListener(mSettingItemChangedListener);
        mWxWakeUpSelectBar.setSwitchChecked(isShowWxWakeUp);

        view.findViewById(R.id.show_chat_latest).setOnClickListener(clickListener);
        view.findViewById(R.id.show_translator_act).setOnClickListener(clickListener);
        view.findViewById(R.id.show_Identify_dialog_act).setOnClickListener(clickListener);
        view.findViewById(R.id.show_Identify_dialog_img).setOnClickListener(clickListener);
        view.findViewById(R.id.show_hotfix_act).setOnClickListener(clickListener);
        view.findViewById(R.id.show_key_act).setOnClickListener(clickListener);
        view.findViewById(R.id.hotel_setting_entrance).setOnClickListener(clickListener);
        mPerformanceDataView = (TextView) view.findViewById(R.id.collect_performance_data);
        // Once collection has started in this process, the row shows as on and gets no click
        // listener, so a new view cannot schedule a second task.
        if(mCollectDataOpen){
            mPerformanceDataView.setText("性能数据收集(已开启)");
            mPerformanceDataView.setClickable(false);
        }else{
            mPerformanceDataView.setOnClickListener(clickListener);
        }
        view.findViewById(R.id.abtest_setting).setOnClickListener(clickListener);

        // The initial state comes from CtripMobileConfigV2Manager and is set before the listener,
        // so only the user's changes go through changeSotpSetting on the cached list.
        CtripSettingSwitchBar sotpABTestSwitch = (CtripSettingSwitchBar) view.findViewById(R.id.sotp_abtest_setting);
        sotpABTestSwitch.setSwitchChecked(CtripMobileConfigV2Manager.isHttpToTcpEnabled());
        sotpABTestSwitch.setOnCheckdChangeListener(mSettingItemChangedListener);

        //添加history api调试入口
        view.findViewById(R.id.history_demo).setOnClickListener(clickListener);

        //去哪儿绑定测试
        view.findViewById(R.id.qunarBind).setOnClickListener(clickListener);
        return view;
    }

    /**
     * Each value is saved only when non-empty; null or "" leaves the stored value and CtripConfig
     * unchanged.
     */
    private void saveSystemEnvironmentSet(String ipAddress, String ipPort) {
        if (!StringUtil.emptyOrNull(ipAddress)) {
            sysParamEditor.putString("androidPhoneEnvIP", ipAddress);
            CtripConfig.SERVER_IP_TEST = ipAddress;
        }

        if (!StringUtil.emptyOrNull(ipPort)) {
            // Integer.parseInt throws on text such as "80a" or on a number beyond int range; the
            // exception is swallowed, so neither the preference nor PORT_TEST changes, while
            // "8080" is stored as the int 8080 and also copied into PORT_TEST.
            try {
                sysParamEditor.putInt("androidPhoneEnvPort", Integer.parseInt(ipPort));
                CtripConfig.PORT_TEST = Integer.valueOf(ipPort);
            } catch (Exception e) {
            }
        }
        // Commits even when nothing was put, writing any pending edits on the shared editor
        // synchronously.
        sysParamEditor.commit();

    }

}
