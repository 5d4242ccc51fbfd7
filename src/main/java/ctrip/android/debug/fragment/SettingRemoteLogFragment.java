/*
 * Debug screen for the WebSocket server used for remote logging. The address is stored under
 * ws-debug-server through SharedPreferenceUtil. Saving either a typed address or the default asks
 * the bus to restart remote logging and then re-queries the connection state. A local broadcast
 * receiver, registered once the activity exists and removed with the view, refreshes the status
 * label whenever a socket status action arrives.
 */
package ctrip.android.debug.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.permission.SharedPreferenceUtil;
import ctrip.base.logical.component.CtripBaseApplication;

public class SettingRemoteLogFragment extends CtripBaseFragmentV2{

    public static final String TAG = "SettingRemoteLogFragment";

    EditText editText;
    TextView connectStatus;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_set_remote_log_layout,null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, so the fields are usable only
        // after this callback.
        editText = (EditText) getView().findViewById(R.id.custom_url_edit);
        // Shows the default server address when none has been saved yet.
        editText.setText((String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(),"ws-debug-server","ws://10.18.6.234:5389"));
        connectStatus = (TextView) getView().findViewById(R.id.connect_status);
        getView().findViewById(R.id.custom_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "ws-debug-server", editText.getText().toString());
                Bus.callData(getContext(), "reactnative/restart_remote_log");
                // The status is read synchronously right after the restart request; later changes
                // reach the label through the broadcast receiver.
                updateConnectStatus();
            }
        });
        getView().findViewById(R.id.default_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "ws-debug-server", "ws://10.18.6.234:5389");
                Bus.callData(getContext(), "reactnative/restart_remote_log");
                updateConnectStatus();
            }
        });
        updateConnectStatus();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ctrip.android.view.Ctrip_WSSOCKET_STATUS");
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");
            updateConnectStatus();
        }
    };
    private void updateConnectStatus() {
        // The bus result is cast and unboxed as a Boolean, so it must be non-null; the label then
        // reads connected or disconnected.
        Object invoke = Bus.callData(getContext(), "reactnative/is_remote_log_avaiable");
        connectStatus.setText("当前WS连接状态:" + ((Boolean) invoke ? "已连接" : "已断开"));
    }
}
