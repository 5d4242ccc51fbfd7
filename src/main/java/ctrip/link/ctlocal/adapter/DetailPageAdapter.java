package ctrip.link.ctlocal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ctrip.link.ctlocal.fragment.DdtBaseFragment;

/**
 * Pages of the product detail: one fragment per product, then the consult page.
 */
public class DetailPageAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<DdtBaseFragment> fragments;

    public DetailPageAdapter(FragmentManager fm, ArrayList<DdtBaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
