/*
 * Member login screen built on the base login fragment. It sets its own page code, hides the
 * non-member order entry, and shows the package tips only when the login model in the arguments
 * marks the flow as coming from the flight list. The arguments are read after the base view has
 * been created.
 */
package ctrip.android.login.view.commonlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.base.logical.model.exchangeModel.CtripLoginModel;

public class CopyOfLoginFragmentForMember extends CopyOfLoginBaseFragment {

    private boolean bFromFlightList = false;

    public static CopyOfLoginFragmentForMember getNewInstance(Bundle bundle) {
        CopyOfLoginFragmentForMember baseFragment = new CopyOfLoginFragmentForMember();
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PageCode is assigned before super.onCreateView runs.
        PageCode = "widget_login_fornotmember";
        super.onCreateView(inflater, container, savedInstanceState);
        initBundle();
        mNotMemberOrder.setVisibility(View.INVISIBLE);
        if (bFromFlightList){
            mPackageTips.setVisibility(View.VISIBLE);
        }else {
            mPackageTips.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Reads the builder stored under "LoginModelBuilder" and builds the model to read the
     * flight-list flag. Without arguments or a builder, the flag stays false and the tips stay
     * hidden.
     */
    private void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (getArguments() != null) {
                CtripLoginModel.LoginModelBuilder loginModelbuilder = (CtripLoginModel.LoginModelBuilder) getArguments().getSerializable("LoginModelBuilder");
                if (loginModelbuilder != null) {
                    CtripLoginModel loginModel = loginModelbuilder.creat();
                    bFromFlightList = loginModel.isBFromFlightList();
                }
            }
        }
    }
}
