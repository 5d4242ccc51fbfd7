package ctrip.android.imkit.widget.pulltorefresh.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.imkit.widget.pulltorefresh.interfaces.PtrListener;
import ctrip.android.imkit.widget.pulltorefresh.interfaces.PtrUIListener;

/**
 * Layout whose single content view can be pulled down to start a refresh. The content follows the
 * finger at half speed; released beyond the refresh offset (or, in pull-to-refresh mode, as soon
 * as it passes it) the listener's onRefreshBegin runs and the content stays until
 * refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private final PtrPositionIndicator indicator = new PtrPositionIndicator();
    private final List<PtrUIListener> uiListeners = new ArrayList<PtrUIListener>();
    private final int touchSlop;
    private PtrListener ptrListener;
    private byte status = PTR_STATUS_INIT;
    private boolean pullToRefresh;
    private boolean disableWhenHorizontalMove;
    private boolean dragging;
    private boolean horizontalMove;
    private float downX;
    private float downY;
    private float lastY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrListener(PtrListener listener) {
        this.ptrListener = listener;
    }

    public void addPtrUIListener(PtrUIListener listener) {
        uiListeners.add(listener);
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        this.disableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /** The content view being pulled (the last child). */
    public View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void autoRefresh(boolean atOnce) {
        if (status != PTR_STATUS_LOADING) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        if (status == PTR_STATUS_LOADING) {
            status = PTR_STATUS_COMPLETE;
            for (PtrUIListener listener : uiListeners) {
                listener.onUIRefreshComplete(this);
            }
        }
        moveContent(0);
        status = PTR_STATUS_INIT;
        for (PtrUIListener listener : uiListeners) {
            listener.onUIReset(this);
        }
    }

    private void startRefresh() {
        status = PTR_STATUS_LOADING;
        for (PtrUIListener listener : uiListeners) {
            listener.onUIRefreshBegin(this);
        }
        if (ptrListener != null) {
            ptrListener.onRefreshBegin(this);
        }
    }

    private void moveContent(int pos) {
        indicator.setCurrentPos(pos);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(pos);
        }
        for (PtrUIListener listener : uiListeners) {
            listener.onUIPositionChange(this, dragging, status, indicator);
        }
    }

    private boolean canPull() {
        View content = getContentView();
        return status != PTR_STATUS_LOADING && content != null && ptrListener != null
                && ptrListener.checkCanDoRefresh(this, content, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                horizontalMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (disableWhenHorizontalMove && !horizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    horizontalMove = true;
                }
                if (!horizontalMove && dy > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                    status = PTR_STATUS_PREPARE;
                    for (PtrUIListener listener : uiListeners) {
                        listener.onUIRefreshPrepare(this);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pos = Math.max(0, indicator.getCurrentPosY() + (int) ((ev.getY() - lastY) / 2));
                lastY = ev.getY();
                moveContent(pos);
                if (pullToRefresh && indicator.isOverOffsetToRefresh() && status != PTR_STATUS_LOADING) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (status != PTR_STATUS_LOADING && indicator.isOverOffsetToRefresh()) {
                    moveContent(indicator.getOffsetToRefresh());
                    startRefresh();
                } else if (status != PTR_STATUS_LOADING) {
                    refreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
