/*
 * Lets a host activity track the current fragment and remove it; BaseFragment calls both methods.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imkit.fragment.BaseFragment;

public interface BackHandlerInterface {

    public void setCurrentFragment(BaseFragment fragment);

    public void removeCurrentFragment(BaseFragment fragment, boolean backTo);

}
