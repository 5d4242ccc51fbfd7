package ctrip.android.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.fragment.CtripBaseFragmentV2;

/**
 * VoIP settings. This app does not contain that module, so the screen only says so.
 */
public class SettingVoipConfigFragment extends CtripBaseFragmentV2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(0xFFFFFFFF);
        view.setPadding(32, 32, 32, 32);
        view.setText("VoIP设置：本应用未包含该模块的服务器配置");
        return view;
    }
}
