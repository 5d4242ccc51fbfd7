/*
 * Single chat fragment that turns on the order entrance only in the main app. VoIP is also limited
 * to the main app and further gated by a stored experiment result.
 */
package ctrip.android.imkit.fragment;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.base.logical.component.CtripBaseApplication;

public class BizSingleChatFragment extends SingleChatFragment {

    public static BizSingleChatFragment newInstance(Bundle args) {
        BizSingleChatFragment fragment = new BizSingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean needVoIP() {
        boolean needShow = false;
        if (CTChatSDKConfig.isMainApp()) {
            // Reads private preferences. A missing key defaults to "A", so only a stored "B"
            // enables VoIP, and outside the main app the result stays false.
            SharedPreferences preferences = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("IMExpTestResult", Application.MODE_PRIVATE);
            String test_IMVoIPTExp = preferences.getString("IMVoIPTExp", "A");
            needShow = "B".equals(test_IMVoIPTExp);
        }
        return needShow;
    }

    @Override
    protected boolean needOrderEntrance() {
        return CTChatSDKConfig.isMainApp();
    }
}
