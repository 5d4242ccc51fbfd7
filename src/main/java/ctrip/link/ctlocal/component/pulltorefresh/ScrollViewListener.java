package ctrip.link.ctlocal.component.pulltorefresh;

/**
 * 类描述：listener
 *
 */
public interface ScrollViewListener {
    /**
     *  滑动的监听
     *
     * @param scrollView 滑动的控件
     * @param x x坐标
     * @param y y坐标
     * @param oldx 旧的x坐标
     * @param oldy 旧的y坐标
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
