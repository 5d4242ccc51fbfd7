/*
 * Declares the callbacks through which a pull-to-refresh frame reports its header's lifecycle to
 * UI parts: preparing, refreshing, completion, reset and position changes.
 */
package ctrip.android.imkit.widget.pulltorefresh.interfaces;

import ctrip.android.imkit.widget.pulltorefresh.support.PtrFrameLayout;
import ctrip.android.imkit.widget.pulltorefresh.support.PtrPositionIndicator;

public interface PtrUIListener {

    /**
     * 用户释放手指后，收起。处于下拉刷新状态
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * 正在刷新
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * 刷新完成，可以收起下拉头了
     * 此时已经过了短暂的延迟，也完成了下拉头的动效， {@link #onUIReset(PtrFrameLayout frame)}，不等同于重置操作，UI相关的布局调整和同步应该放在里面。
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 刷新头部重置
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * 头部的位置发生变化
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrPositionIndicator ptrIndicator);
}
