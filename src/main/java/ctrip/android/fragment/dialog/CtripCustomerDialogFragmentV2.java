package ctrip.android.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A dialog whose view is supplied by the owner (CUSTOMER) through CtripCustomerFragmentCallBack. */
public class CtripCustomerDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

    public static CtripCustomerDialogFragmentV2 getInstance(Bundle bundle) {
        return withArguments(new CtripCustomerDialogFragmentV2(), bundle);
    }

    @Override
    protected void buildContent(LinearLayout root) {
        Object owner = getOwner(CtripCustomerFragmentCallBack.class);
        View custom = owner == null ? null : ((CtripCustomerFragmentCallBack) owner).getCustomerView(mTag);
        if (custom != null) {
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            root.setPadding(0, 0, 0, 0);
            root.addView(custom);
        } else {
            addTitleAndContent(root);
        }
    }
}
