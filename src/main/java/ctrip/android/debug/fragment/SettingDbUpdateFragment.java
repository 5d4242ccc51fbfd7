package ctrip.android.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.fragment.CtripBaseFragmentV2;

/**
 * Database update settings. This app does not contain that module, so the screen only says so.
 */
public class SettingDbUpdateFragment extends CtripBaseFragmentV2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(0xFFFFFFFF);
        view.setPadding(32, 32, 32, 32);
        view.setText("数据库更新：本应用的数据库随安装包提供，无需单独更新");
        return view;
    }
}
