package ctrip.android.fragment.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ctrip.business.R;

/** Fragment transactions of the app's screens: first page, pages on the back stack, removal. */
public class CtripFragmentExchangeController {

    /** Shows the first page of a screen in the activity's content view (not on the back stack). */
    public static void initFragment(FragmentManager fm, Fragment fragment, String tag) {
        if (fm == null || fragment == null) {
            return;
        }
        fm.beginTransaction().add(android.R.id.content, fragment, tag).commitAllowingStateLoss();
    }

    /** Puts a page over the content view; back removes it. */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag) {
        addFragment(fm, fragment, android.R.id.content, tag);
    }

    /** Puts a page into the container; back removes it. */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        if (fm == null || fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.common_anim_fragment_in, R.anim.common_anim_fragment_out, R.anim.common_anim_fragment_in, R.anim.common_anim_fragment_out);
        ft.add(containerId, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fm, Fragment fragment) {
        if (fm == null || fragment == null) {
            return;
        }
        if (fragment.getTag() != null && fm.getBackStackEntryCount() > 0) {
            int last = fm.getBackStackEntryCount() - 1;
            if (fragment.getTag().equals(fm.getBackStackEntryAt(last).getName())) {
                fm.popBackStackImmediate();
                return;
            }
        }
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        if (fm == null || tag == null) {
            return;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            removeFragment(fm, fragment);
        }
    }
}
