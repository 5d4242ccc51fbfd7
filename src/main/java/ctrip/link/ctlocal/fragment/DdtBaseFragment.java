package ctrip.link.ctlocal.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the local app's fragments. In a ViewPager a page becomes visible through
 * setUserVisibleHint; lazyLoad is the hook called then, for pages that load their data late.
 */
public class DdtBaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }
}
