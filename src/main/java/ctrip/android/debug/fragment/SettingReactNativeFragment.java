/*
 * Debug screen that launches React Native pages by sending a CRNURL to the bus target
 * reactnative/START_CRN_ACTIVITY. The source can be a fixed local bundle path, a fixed default
 * server, a typed URL that is remembered in the ConfigSetting preferences, or one of the preset
 * test links shown as tappable text. A separate button opens CRNDebugActivity instead.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.base.core.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.crn.url.CRNURL;

public class SettingReactNativeFragment extends CtripBaseFragmentV2 implements View.OnClickListener {

    public static final String TAG = "SettingReactNativeFragment";
    /**
     * Preferences key that holds the last launched custom URL.
     */
    private static final String CUSTOM_UL_SP_KEY = "ReactNativeCustomUrl";

    private EditText customUrlEdit;
    private Button localBtn;
    private Button defaultUrlBtn;
    private Button customUrlBtn;
    private SharedPreferences mSettings;

    /**
     * Entries are matched to mRNLinkIDs by index, so only as many entries as there are IDs (the
     * first seven) get a view and can be launched.
     */
    private String[] mRNTestLink = {
            "http://10.32.24.19:5389/index.android.bundle?CRNModuleName=TheExample&CRNType=1",
            "/rn_home_youyou/_crn_config?CRNModuleName=CtripApp&CRNType=1&SelectedBU=GTTD",
            "/rn_myhotel/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_tour/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_train/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_destination_you/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_message/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_flight_schedule/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_schedule_card/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
            "/rn_flight_usecar/_crn_config?CRNModuleName=flight_use_car&CRNType=1&inavbarhidden=1&ishidenavbar=yes&mock=true"};

    private int[] mRNLinkIDs = {R.id.rnLink1, R.id.rnLink2, R.id.rnLink3, R.id.rnLink4, R.id.rnLink5, R.id.rnLink6,
            R.id.rnLink7};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_set_reactnative_layout, container, false);
        customUrlEdit = (EditText) view.findViewById(R.id.custom_url_edit);
        customUrlBtn = (Button) view.findViewById(R.id.custom_url);
        defaultUrlBtn = (Button) view.findViewById(R.id.default_url);
        localBtn = (Button) view.findViewById(R.id.local);
        customUrlBtn.setOnClickListener(this);
        defaultUrlBtn.setOnClickListener(this);
        localBtn.setOnClickListener(this);
        view.findViewById(R.id.gotoCRNBasePlaced).setOnClickListener(this);
        // Stops at the shorter array, so index i ties text view mRNLinkIDs[i] to link
        // mRNTestLink[i] for both display and launch.
        for (int i = 0; i < mRNTestLink.length && i < mRNLinkIDs.length; i++) {
            TextView rnText = (TextView) view.findViewById(mRNLinkIDs[i]);
            rnText.setText(mRNTestLink[i]);
            rnText.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mSettings is first set here, after the view exists; the custom URL click depends on it
        // to save.
        mSettings = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        // Falls back to a hard-coded default server URL when no custom URL has been saved.
        customUrlEdit.setText(mSettings.getString(CUSTOM_UL_SP_KEY,
                "http://10.32.25.134:5389/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1&inavbarhidden=1&ishidenavbar=yes"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.local) {
            // Loads the bundle from a file path on external storage instead of from a server.
            CRNURL urlDTO = new CRNURL("/sdcard/index.android.bundle?CRNModuleName=RNMessage&CRNType=1&ishidenavbar=yes");
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", urlDTO);
        } else if (id == R.id.default_url) {
            CRNURL urlDTO = new CRNURL("http://10.32.25.134:5389/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1&inavbarhidden=1&ishidenavbar=yes");
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", urlDTO);
        } else if (id == R.id.custom_url) {
            String customUrl = customUrlEdit.getText().toString();
            CRNURL urlDTO = new CRNURL(customUrl);
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", urlDTO);
            // Saved after launching, whatever the text, so the edit box restores it next time even
            // if it is empty.
            mSettings.edit().putString(CUSTOM_UL_SP_KEY, customUrl).commit();
        } else if (id == R.id.gotoCRNBasePlaced) {
            Intent intent = new Intent(getActivity(), CRNDebugActivity.class);
            getActivity().startActivity(intent);
            // Returns so the preset-link loop below is skipped; the other buttons fall through to
            // that loop but match none of its IDs.
            return;
        }

        // rn测试用例区域
        for (int i = 0; i < mRNLinkIDs.length; i++) {
            if (id == mRNLinkIDs[i]) {
                String link = mRNTestLink[i];
                Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", new CRNURL(link));
            }
        }
    }
}
