/*
 * Debug screen for mocking the device location. It loads a saved latitude and longitude from the
 * shared SystemParams preferences, lets the user edit and save them, and passes the result to
 * CTLocationUtil as the mock position before restarting locating. A persisted toggle decides
 * whether mainland, Hong Kong, Macau and Taiwan coordinates are converted from GPS through Baidu
 * into the system of convertBaiduToAmap before use. The converted values appear in a separate
 * panel only while that toggle is on. A second toggle passes the system mock-enable flag straight
 * to CTLocationUtil, and invalid input raises a single-button error dialog.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.foundation.util.StringUtil;

/**
 * app设置界面Fragment
 */
public class SettingLocationMockFragment extends CtripBaseFragmentV2 {

    public static final String TAG = "SettingLocationMockFragment";
    /**
     * Static, so every instance of this fragment reads and writes the same SystemParams file. The
     * raw latitude and longitude strings live under androidLocationLat and androidLocationLong.
     */
    public final static SharedPreferences sysParamSettings = CtripBaseApplication.getInstance().getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
    /**
     * One editor is shared by all callers. Puts made through it stay staged until a commit call,
     * which the save path and the convert toggle each make.
     */
    public final static SharedPreferences.Editor sysParamEditor = sysParamSettings.edit();

    private View mRootView;
    private CtripTitleView titlebar;
    public static String MORE_APP_URL = "http://m.vendor.example/html5/market/app.html";
    /**
     * Boolean key in SystemParams for the convert toggle; it reads as false when absent.
     */
    private final String LOCATION_NEED_CONVERT = "androidLocationConvert";
    private CtripSettingSwitchBar mLocationConvertSwitcher;
    private CtripSettingSwitchBar mSysMockEnableSwicher;
    private CtripEditableInfoBar fenceLatitude;
    private CtripEditableInfoBar fenceLongtitude;
    private CtripEditableInfoBar fenceRadius;
    private CtripEditableInfoBar fenceUrl;
    private CtripEditableInfoBar fenceMessage;
    private Button fenceCommit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        mRootView = inflater.inflate(R.layout.common_set_locationmock_layout, null);
        // On first run these come back as empty strings, which leave the inputs blank and make
        // setConvertLocation return early.
        String lat = sysParamSettings.getString("androidLocationLat", "");
        String lngPort = sysParamSettings.getString("androidLocationLong", "");
        EditText et = (EditText) mRootView.findViewById(R.id.show_lat_content);
        et.setText(lat);
        et = (EditText) mRootView.findViewById(R.id.show_lng_content);
        et.setText(lngPort);
        mRootView.findViewById(R.id.save_location_btn).setOnClickListener(clickListener);

        mLocationConvertSwitcher = (CtripSettingSwitchBar) mRootView.findViewById(R.id.need_convert);
        // The switch state must be restored before setConvertLocation runs, because that method
        // reads it to decide whether to fill the converted fields.
        mLocationConvertSwitcher.setSwitchChecked(sysParamSettings.getBoolean(LOCATION_NEED_CONVERT, false));
        setConvertLocation(lat, lngPort);
        mRootView.findViewById(R.id.convert_location_layout).setVisibility(mLocationConvertSwitcher.isSwitchChecked() ? View.VISIBLE : View.GONE);

        mLocationConvertSwitcher.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Committed at once, so the choice persists without pressing save; the converted
                // fields keep whatever they last showed.
                sysParamEditor.putBoolean(LOCATION_NEED_CONVERT, isChecked).commit();

                mRootView.findViewById(R.id.convert_location_layout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        mSysMockEnableSwicher = (CtripSettingSwitchBar) mRootView.findViewById(R.id.sys_mock_enable_switch);
        // Shows the flag CTLocationUtil currently holds rather than a value from this fragment's
        // preferences.
        mSysMockEnableSwicher.setSwitchChecked(CTLocationUtil.getSysMockEnable());
        mSysMockEnableSwicher.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CTLocationUtil.setSysMockEnable(isChecked);
            }
        });

        initGeofenceView(mRootView);
        return mRootView;
    }

    /**
     * Fills the converted-coordinate fields from the saved strings at startup, using the same
     * region rules as saving, but never stores or applies a mock coordinate.
     */
    private void setConvertLocation(String lat, String lng) {

        // If the toggle is off or either string is empty there is nothing to show, so the fields
        // keep their layout defaults.
        if (!mLocationConvertSwitcher.isSwitchChecked() || StringUtil.emptyOrNull(lat) || StringUtil.emptyOrNull(lng)) {
            return;
        }

        try {

            // A non-numeric string such as "abc" throws NumberFormatException here; the empty
            // catch absorbs it and leaves the converted fields untouched.
            double latDou = Double.valueOf(lat);
            double longDou = Double.valueOf(lng);
            // The constructor takes longitude first, so the parsed latitude goes in as the second
            // argument.
            CTCoordinate2D cd = new CTCoordinate2D(longDou, latDou);
            if (CTLocationUtil.isValidLocation(cd)) {
                // This is a two-step conversion, GPS to Baidu and then Baidu to Amap. As when
                // saving, only mainland, Hong Kong, Macau and Taiwan coordinates are converted.
                if (CTLocationUtil.isMainlandLocation(cd) || CTLocationUtil.isHongkongLocation(cd) || CTLocationUtil.isMacauLocation(cd)
                        || CTLocationUtil.isTaiwanLocation(cd)) {
                    CtripLatLng cl = new CtripLatLng(latDou, longDou, CtripLatLng.CTLatLngType.GPS);
                    LatLng ll = CtripBaiduMapUtil.convertGPSToBaidu(cl);
                    CtripLatLng clAmap = CtripBaiduMapUtil.convertBaiduToAmap(ll);
                    // If the conversion yields null, the raw GPS values fall through to the
                    // fields; coordinates outside the four regions are also shown unchanged.
                    if (null != clAmap) {
                        latDou = clAmap.latitude;
                        longDou = clAmap.longitude;
                    }
                }
                ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText(latDou + "");
                ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText(longDou + "");
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Binds the geofence inputs and routes the commit button to the same click listener as the
     * save button.
     */
    private void initGeofenceView(View view){
        fenceLatitude = (CtripEditableInfoBar) view.findViewById(R.id.fence_latitude);
        fenceLongtitude = (CtripEditableInfoBar) view.findViewById(R.id.fence_longtitude);
        fenceRadius = (CtripEditableInfoBar) view.findViewById(R.id.fence_radius);
        fenceUrl = (CtripEditableInfoBar) view.findViewById(R.id.fence_url);
        fenceMessage = (CtripEditableInfoBar) view.findViewById(R.id.fence_message);
        fenceCommit = (Button) view.findViewById(R.id.fence_commit);
        fenceCommit.setOnClickListener(clickListener);
    }

    /**
     * Applies the entered pair: blank input clears the mock, a valid pair becomes the mock
     * coordinate, and anything else raises an error dialog.
     */
    private void saveSystemEnvironmentLocation(String lat, String lng) {
        // If either value is blank, both stored strings, the converted fields and the mock
        // coordinate are cleared, so a half-filled pair counts as a request to stop mocking.
        if (StringUtil.emptyOrNull(lat) || StringUtil.emptyOrNull(lng)) {
            sysParamEditor.putString("androidLocationLat", "");
            sysParamEditor.putString("androidLocationLong", "");
            ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText("");
            ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText("");
            CTLocationUtil.setMockCoordinate(null);
            Toast.makeText(this.getActivity(), "清除模拟位置", Toast.LENGTH_LONG).show();
        } else {
            try {
                double latDou = Double.valueOf(lat);
                double longDou = Double.valueOf(lng);

                CTCoordinate2D cd = new CTCoordinate2D(longDou, latDou);
                if (CTLocationUtil.isValidLocation(cd)) {
                    // The raw typed strings are stored, not the converted values, so the next
                    // onCreateView restores exactly what was entered and converts it again.
                    sysParamEditor.putString("androidLocationLat", lat);
                    sysParamEditor.putString("androidLocationLong", lng);

                    // With the toggle off, the parsed GPS values go straight into the mock
                    // coordinate.
                    if (mLocationConvertSwitcher.isSwitchChecked()) {

                        // 大陆、港澳台坐标视为GPS坐标，经百度坐标转换为高德坐标
                        if (CTLocationUtil.isMainlandLocation(cd) || CTLocationUtil.isHongkongLocation(cd) || CTLocationUtil.isMacauLocation(cd)
                                || CTLocationUtil.isTaiwanLocation(cd)) {
                            CtripLatLng cl = new CtripLatLng(latDou, longDou, CtripLatLng.CTLatLngType.GPS);
                            LatLng ll = CtripBaiduMapUtil.convertGPSToBaidu(cl);
                            CtripLatLng clAmap = CtripBaiduMapUtil.convertBaiduToAmap(ll);
                            if (null != clAmap) {
                                latDou = clAmap.latitude;
                                longDou = clAmap.longitude;
                            }
                        }

                        ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText(latDou + "");
                        ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText(longDou + "");

                    }
                    // latDou and longDou hold the converted values when conversion ran and
                    // returned non-null; otherwise they hold the parsed input.
                    CTLocationUtil.setMockCoordinate(new CTCoordinate2D(longDou, latDou));
                    // Restarts locating so the new mock coordinate is picked up.
                    CTLocationManager.getInstance(getActivity()).startLocating();
                    Toast.makeText(this.getActivity(), "添加模拟位置", Toast.LENGTH_LONG).show();
                } else {
                    // Input that isValidLocation rejects stores nothing and leaves the previous
                    // mock coordinate in place.
                    showErrorInfo("经纬度输入有误");
                }

            } catch (Exception e) {
                showErrorInfo("经纬度输入有误");
            }
        }
        // Runs on every path and flushes the staged puts; the error paths stage nothing in this
        // call.
        sysParamEditor.commit();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            if (id == R.id.save_location_btn) {
                // Values are read through getView() and trimmed, so input made only of spaces
                // counts as empty and clears the mock.
                String lat = ((EditText) getView().findViewById(R.id.show_lat_content)).getText().toString().trim();
                String lng = ((EditText) getView().findViewById(R.id.show_lng_content)).getText().toString().trim();
                saveSystemEnvironmentLocation(lat, lng);
            }
        }

    };

    /**
     * 提示错误信息
     * 
     * @param errorinfo
     */
    private void showErrorInfo(String errorinfo) {

        // A null or empty message falls back to the generic error string.
        if (StringUtil.emptyOrNull(errorinfo)) {
            errorinfo = CtripBaseApplication.getInstance().getString(R.string.common_error);
        }

        CtripDialogType type = CtripDialogType.SINGLE;
        String postive = CtripBaseApplication.getInstance().getString(R.string.common_iknow);
        String title = CtripBaseApplication.getInstance().getString(R.string.common_dialog_title);

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = null;
        // type is always SINGLE here, so the builder is always created.
        if (type == CtripDialogType.SINGLE) {
            builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(type, "");
            builder.setSingleText(postive).setDialogContext(errorinfo);
            builder.setDialogTitle(title).setBackable(false).setSpaceable(false);
        }

        // The dialog appears only when the fragment is attached to a CtripBaseActivityV2 and has a
        // fragment manager; otherwise no error is shown.
        if (builder != null && null != this.getActivity() && getActivity() instanceof CtripBaseActivityV2 && null != getFragmentManager()) {
            CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), this, (CtripBaseActivityV2) getActivity());
        }

    }

}
