package ctrip.android.login.view.commonlogin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 带固定段头的可展开列表：顶部的段头随滚动更新，下一段到来时被推上去。
 */
public class AmazingListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View pinnedHeader;
    private boolean pinnedHeaderVisible;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    private AmazingAdapter adapter;
    private boolean supportPullToRefresh = true;

    public AmazingListView(Context context) {
        this(context, null);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /** 本列表没有默认的"加载更多"尾部，什么也不加 */
    public void hideDefaultFooterView() {
    }

    public void setSupportPullToRefresh(boolean support) {
        supportPullToRefresh = support;
    }

    public void setAdapter(AmazingAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int position) {
        if (pinnedHeader == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case AmazingAdapter.PINNED_HEADER_GONE:
                pinnedHeaderVisible = false;
                break;
            case AmazingAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(pinnedHeader, position, 255);
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderVisible = true;
                break;
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstView != null && firstView.getBottom() < pinnedHeaderHeight) {
                    y = firstView.getBottom() - pinnedHeaderHeight;
                    alpha = 255 * (pinnedHeaderHeight + y) / Math.max(1, pinnedHeaderHeight);
                }
                adapter.configurePinnedHeader(pinnedHeader, position, alpha);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                }
                pinnedHeaderVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
