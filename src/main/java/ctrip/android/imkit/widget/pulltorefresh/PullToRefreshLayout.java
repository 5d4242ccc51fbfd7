package ctrip.android.imkit.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import ctrip.android.imkit.widget.pulltorefresh.interfaces.FooterViewFactory;
import ctrip.android.imkit.widget.pulltorefresh.support.PtrFrameLayout;

/**
 * Pull-to-refresh layout around a RecyclerView that also asks for more when the list is scrolled
 * to its end, as long as more is available.
 */
public class PullToRefreshLayout extends PtrFrameLayout {
    private boolean loadMoreEnable;
    private boolean hasMore = true;
    private boolean loadingMore;
    private FooterViewFactory.LoadMoreListener loadMoreListener;
    private RecyclerView attached;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        attachScrollListener();
    }

    public void setOnLoadMoreListener(FooterViewFactory.LoadMoreListener listener) {
        this.loadMoreListener = listener;
        attachScrollListener();
    }

    /** A load-more round has ended; hasMore tells whether another page exists. */
    public void loadMoreComplete(boolean hasMore, boolean outScreen) {
        this.hasMore = hasMore;
        this.loadingMore = false;
    }

    private void attachScrollListener() {
        View content = getContentView();
        if (content instanceof RecyclerView && content != attached) {
            attached = (RecyclerView) content;
            attached.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        requestLoadMore();
                    }
                }
            });
        }
    }

    private void requestLoadMore() {
        if (loadMoreEnable && hasMore && !loadingMore && !isRefreshing() && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.loadMore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachScrollListener();
    }
}
