/*
 * Declares the contracts for a load-more footer that is kept apart from any particular list view.
 * A factory makes an IFooterView, and a FooterViewSetter attaches or detaches that footer before
 * or after setAdapter, depending on what the list needs. Small callbacks report a bottom scroll or
 * a load request. The footer view is handed a FootViewAdder so it can place its own views.
 */
package ctrip.android.imkit.widget.pulltorefresh.interfaces;

import android.view.View;

/**
 * 将伪加载更多的逻辑独立出来，不要跟listview写死在一起
 */
public interface FooterViewFactory {

    /**
     * 创建一个加载更多组件
     * @return
     */
    IFooterView madeLoadMoreView();

    /**
     * handleSetAdapter runs before setAdapter; returning false leaves footer placement to the
     * adapter side, and addFooter and removeFooter are then used after setAdapter.
     */
    public interface FooterViewSetter {

        /**
         * 在 setadapter之前调用，提供一次处理机会，有些实现：例如StickyGridHeadersGridView必须在之前调用addFooterView
         * @param footerView
         * @param iFooterView
         * @param listener
         * @return 返回true，代表已经处理；返回false，代表未处理，由adapter模块自己处理
         */
        boolean handleSetAdapter(View footerView, IFooterView iFooterView, View.OnClickListener listener);

        /**
         * 有些实现：例如Listview必须在setadapter之后调用addFooterView
         */
        void addFooter();
        /**
         * 有些实现：例如Listview必须在setadapter之后调用removeFooterView
         */
        void removeFooter();
        /**
         * 设置底部监听器
         * @param father
         * @param listener
         */
        void setOnScrollBottomListener(View father, ScrollBottomListener listener);
    }

    /**
     * Shows one state at a time: normal, loading, failed or no more. init receives the adder used
     * to place its views and the listener to run when the footer is clicked.
     */
    public interface IFooterView {
        void init(FootViewAdder footViewAdder, View.OnClickListener clickToLoadMoreListener);
        void showNormal();
        void showLoading();
        void showFail(Exception exception);
        void showNoMore();
        void setFooterVisibility(boolean visibility);
    }

    public interface LoadMoreListener {

        void loadMore();
    }


    public interface ScrollBottomListener {

        void onScrollBottom();
    }

    public interface FootViewAdder {

        View addFootView(final View view);

        View addFootView(final int viewId);
    }
}
