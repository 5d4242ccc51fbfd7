/*
 * Holds a caller-supplied view and returns it through the custom-view callback only for the key
 * "voip common dialog".
 */
package ctrip.android.call.ui;

import android.view.View;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.dialog.CtripCustomerFragmentCallBack;

public class VoipFragment extends CtripBaseFragmentV2 implements CtripCustomerFragmentCallBack{

    private View mCustomView;

    public void setCustomView(View customView) {
        this.mCustomView = customView;
    }

    @Override
    public View getCustomerView(String s) {
        // The key must match exactly; any other key, or an unset view, yields null.
        if ("voip common dialog".equals(s)) {
            return mCustomView;
        }
        return null;
    }
}
