/*
 * Declares the two callbacks a pull-to-refresh frame consults: one asked during a drag whether
 * refreshing may start, and one run when refresh begins.
 */
package ctrip.android.imkit.widget.pulltorefresh.interfaces;

import android.view.View;

import ctrip.android.imkit.widget.pulltorefresh.support.PtrFrameLayout;

public interface PtrListener {

    /**
     * 刷新开始
     * 用户释放手指，导致刷新开始
     * @param frame
     */
    void onRefreshBegin(final PtrFrameLayout frame);

    /**
     * 用户下拉，没有松手，
     * 是否可以需要开始刷新了
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);
}
