package ctrip.android.fragment.dialog;

import android.view.View;

/** Supplies the content view of a CUSTOMER dialog with the given tag. */
public interface CtripCustomerFragmentCallBack {
    View getCustomerView(String tag);
}
