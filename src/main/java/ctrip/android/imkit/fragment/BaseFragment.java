/*
 * Base for the kit's fragments. It adds typed view lookup, fragment adding and back handling
 * through the host activity. On start, a fragment registers itself as current with a
 * BackHandlerInterface host. dismissSelf asks that host to remove it, and falls back to
 * FragmentExChangeManager when the host is something else. It also switches fitsSystemWindows with
 * visibility and lifecycle, so a fragment that is shown and resumed claims the window insets and a
 * hidden or paused one releases them.
 */
package ctrip.android.imkit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.imkit.contract.BackHandlerInterface;
import ctrip.android.imkit.manager.FragmentExChangeManager;

public class BaseFragment extends CtripBaseFragmentV2 {

    /**
     * Returns null for a null root. Otherwise it casts the findViewById result unchecked to the
     * caller's type, so a mismatch fails with ClassCastException where the result is assigned.
     */
    public  <T extends View> T $(View root, @IdRes int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void addFragment(BaseFragment addedFragment) {
        // Needs an attached activity. It adds the fragment through the activity's support manager
        // with this fragment passed as the current one.
        FragmentExChangeManager.addFragment(getActivity().getSupportFragmentManager(), addedFragment, this, true);
    }



    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface)getActivity()).setCurrentFragment(this);
        }
    }

    /**
     * Uses the runtime class name as the tag, so each subclass gets its own tag.
     */
    public String generateTag() {
        return getClass().getName();
    }


    /**
     * 点击返回事件
     * @return 是否需要处理返回事件，默认false，不处理
     */
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void dismissSelf() {
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface)getActivity()).removeCurrentFragment(this, true);
        } else {
            FragmentExChangeManager.removeFragment(getFragmentManager(), this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A shown fragment fits system windows and a hidden one stops. requestFitSystemWindows
        // makes the insets be dispatched again so the change applies.
        if (getView() != null) {
            getView().setFitsSystemWindows(!hidden);
            getView().requestFitSystemWindows();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // Releases the insets before pausing, so the next resumed fragment can take them.
        if (getView() != null ) {
            getView().setFitsSystemWindows(false);
            getView().requestFitSystemWindows();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Claims the insets again on resume, the mirror of onPause.
        if (getView() != null ) {
            getView().setFitsSystemWindows(true);
            getView().requestFitSystemWindows();
        }
        super.onResume();
    }

    protected void sendUpdateBroadCast(int unReadCount) {
        // Does nothing when detached. Otherwise it broadcasts the count as the unReadCount extra
        // under a fixed action for any registered receiver.
        if (getActivity() != null) {
            Intent intent = new Intent("com.ctrip.messagebox.update");
            intent.putExtra("unReadCount", unReadCount);
            getActivity().sendBroadcast(intent);
        }
    }
}
