package ctrip.android.activity.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripCustomerDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripEditDialogFragment;
import ctrip.android.fragment.dialog.CtripHandleInfoDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleInfoDialogFragmentV2;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

/** Shows the dialog a CtripDialogExchangeModel describes, for screens that are not CtripBaseFragmentV2. */
public class CtripDialogManager {
    public static final int DIALOG_REQUEST_CODE = 0x1001;

    /**
     * Builds the dialog for the model's type and adds it under the model's tag. Button events go
     * to targetFragment when given, else to the activity. Returns null for a null model or an
     * unhandled type.
     */
    public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager,
                                                               CtripDialogExchangeModel model,
                                                               Fragment targetFragment,
                                                               FragmentActivity activity) {
        if (model == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(CtripBaseDialogFragmentV2.ARG_BUILDER, model.ctripDialogExchangeModelBuilder);
        CtripDialogType type = model.getDialogType();
        CtripBaseDialogFragmentV2 dialog = null;
        if (type == CtripDialogType.SINGLE) {
            dialog = CtripSingleInfoDialogFragmentV2.getInstance(bundle);
        } else if (type == CtripDialogType.EXCUTE) {
            dialog = CtripHandleInfoDialogFragmentV2.getInstance(bundle);
        } else if (type == CtripDialogType.CUSTOMER) {
            dialog = CtripCustomerDialogFragmentV2.getInstance(bundle);
        } else if (type == CtripDialogType.PROGRESS) {
            dialog = CtripProcessDialogFragmentV2.getInstance(bundle);
        } else if (type == CtripDialogType.EDIT) {
            dialog = CtripEditDialogFragment.getInstance(bundle);
        }
        if (dialog == null) {
            return null;
        }
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, DIALOG_REQUEST_CODE);
        }
        if (activity instanceof CtripBaseActivityV2) {
            ((CtripBaseActivityV2) activity).dialogFragmentTags.add(model.getTag());
        }
        FragmentManager fm = fragmentManager != null ? fragmentManager
                : (activity != null ? activity.getSupportFragmentManager() : null);
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, model.getTag());
            ft.commitAllowingStateLoss();
        }
        return dialog;
    }
}
