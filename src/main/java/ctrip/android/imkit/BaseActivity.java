/*
 * Base activity for the IM screens that adds typed view lookup and fragment insertion to
 * CtripBaseActivityV2; ChatActivity uses addFragment to place its first page.
 */
package ctrip.android.imkit;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imkit.fragment.BaseFragment;
import ctrip.android.imkit.manager.FragmentExChangeManager;

public class BaseActivity extends CtripBaseActivityV2 {

    /**
     * The cast is unchecked, so a mismatched target type shows up as a ClassCastException where
     * the caller assigns the result.
     */
    public <T extends View> T $(View view, @IdRes int viewId) {
        return (T) view.findViewById(viewId);
    }

    public <T extends View> T $(Activity acy, @IdRes int viewId) {
        return (T) acy.findViewById(viewId);
    }

    protected void addFragment(BaseFragment addedFragment) {
        FragmentExChangeManager.addFragment(getSupportFragmentManager(), addedFragment, false);
    }
}
