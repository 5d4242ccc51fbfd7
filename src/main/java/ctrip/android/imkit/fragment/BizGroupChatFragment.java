/*
 * Group chat fragment with a factory that sets the arguments bundle; the order entrance shows only
 * in the main app.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;

import ctrip.android.imlib.CTChatSDKConfig;

public class BizGroupChatFragment extends GroupChatFragment {

    public static BizGroupChatFragment newInstance(Bundle args) {
        BizGroupChatFragment fragment = new BizGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean needOrderEntrance() {
        return CTChatSDKConfig.isMainApp();
    }
}
