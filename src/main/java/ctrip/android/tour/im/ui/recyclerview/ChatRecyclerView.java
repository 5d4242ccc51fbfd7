package ctrip.android.tour.im.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView with load-more (scrolled to the last row) and, when its adapter is a
 * ChatRecyclerViewAdapter with a refresh header, pull-down-to-refresh.
 */
public class ChatRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 2f;

    private LoadMoreListener loadMoreListener;
    private OnPullRefreshListener refreshListener;
    private boolean loadingMoreEnabled;
    private boolean loadingMore;
    private boolean refreshing;
    private float lastY = -1;

    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnPullRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void stopRefresh() {
        refreshing = false;
        RecyclerViewHeader header = header();
        if (header != null) {
            header.setState(RecyclerViewHeader.STATE_NORMAL);
            header.setTopMargin(-header.getRealHeight());
        }
    }

    private RecyclerViewHeader header() {
        Adapter adapter = getAdapter();
        if (adapter instanceof ChatRecyclerViewAdapter) {
            return ((ChatRecyclerViewAdapter<?>) adapter).getHeader();
        }
        return null;
    }

    private boolean headerOnTop() {
        RecyclerViewHeader header = header();
        return header != null && header.getParent() != null && header.getTop() >= 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingMore || loadMoreListener == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        RecyclerViewHeader header = header();
        if (header == null || refreshListener == null || refreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (headerOnTop() && (deltaY > 0 || header.getTopMargin() > -header.getRealHeight())) {
                    int margin = header.getTopMargin() + (int) (deltaY / DRAG_RATE);
                    margin = Math.max(-header.getRealHeight(), margin);
                    header.setTopMargin(margin);
                    header.setState(margin > 0 ? RecyclerViewHeader.STATE_READY : RecyclerViewHeader.STATE_NORMAL);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (header.getTopMargin() > 0) {
                    refreshing = true;
                    header.setTopMargin(0);
                    header.setState(RecyclerViewHeader.STATE_REFRESHING);
                    refreshListener.onRefresh();
                } else if (header.getTopMargin() > -header.getRealHeight()) {
                    header.setTopMargin(-header.getRealHeight());
                }
                break;
        }
        return super.onTouchEvent(e);
    }
}
