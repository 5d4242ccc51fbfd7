package ctrip.android.imkit.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical layout manager that survives the adapter changing under a running layout pass
 * (the list is refreshed from background callbacks).
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ctrip.android.imkit.utils.LogUtil.d("FixedLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
