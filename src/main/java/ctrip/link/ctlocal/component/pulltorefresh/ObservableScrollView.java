package ctrip.link.ctlocal.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scroll changes to a ScrollViewListener and tells, after
 * startScrollerTask, when the scrolling has come to rest.
 */
public class ObservableScrollView extends ScrollView {
    private static final int CHECK_DELAY = 100;

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    private ScrollViewListener scrollViewListener;
    private OnScrollStoppedListener onScrollStoppedListener;
    private int lastScrollY;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY == getScrollY()) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.onScrollStoppedListener = listener;
    }

    /**
     * Watches the scroll position until it stops changing, then calls the stopped listener.
     */
    public void startScrollerTask() {
        lastScrollY = getScrollY();
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, CHECK_DELAY);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
