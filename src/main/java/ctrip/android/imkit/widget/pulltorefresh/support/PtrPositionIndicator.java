package ctrip.android.imkit.widget.pulltorefresh.support;

/**
 * Where the pulled content stands: current offset and the offset that starts a refresh.
 */
public class PtrPositionIndicator {
    private int currentPos;
    private int offsetToRefresh = 150;

    public int getCurrentPosY() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public void setOffsetToRefresh(int offsetToRefresh) {
        this.offsetToRefresh = offsetToRefresh;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= offsetToRefresh;
    }
}
