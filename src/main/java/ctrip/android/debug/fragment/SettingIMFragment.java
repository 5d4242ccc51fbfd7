package ctrip.android.debug.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.imlib.ChatConfig;

/**
 * IM settings: the chat server host the chat client uses in debug mode (ChatConfig app env).
 */
public class SettingIMFragment extends CtripBaseFragmentV2 {
    public static final String TAG = "SettingIMFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        final TextView current = new TextView(getActivity());
        current.setText("当前聊天服务器: " + ChatConfig.getHOST());
        layout.addView(current);
        final EditText hostEdit = new EditText(getActivity());
        hostEdit.setHint("聊天服务器地址");
        hostEdit.setSingleLine(true);
        layout.addView(hostEdit);
        Button save = new Button(getActivity());
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String host = hostEdit.getText().toString().trim();
                if (TextUtils.isEmpty(host)) {
                    Toast.makeText(getActivity(), "请输入地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                ChatConfig.setAppEnv(getActivity().getApplicationContext(), host);
                current.setText("当前聊天服务器: " + ChatConfig.getHOST());
            }
        });
        layout.addView(save);
        return layout;
    }
}
