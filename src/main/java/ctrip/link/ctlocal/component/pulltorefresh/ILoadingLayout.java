package ctrip.link.ctlocal.component.pulltorefresh;

/**
 * 类描述：加载布局接口
 *
 */
public interface ILoadingLayout {

    /**
     * 显示状态
     */
    public enum State {
        /**
         * 初始化
         */
        NONE,
        /**
         * When the header is in its initial/reset state
         */
        RESET,
        /**
         * 下拉刷新
         */
        PULL_TO_REFRESH,
        /**
         * Release to refresh
         */
        RELEASE_TO_REFRESH,
        /**
         * 刷新中
         */
        REFRESHING,
        /**
         * 加载中
         */
        @Deprecated
        LOADING,
        /**
         * No more data
         */
        NO_MORE_DATA,
    }

    /**
     * 获取loadingview的状态
     *
     * @return 状态
     */
    public State getState();

    /**
     * 设置状态
     *
     * @param state 状态
     */
    public void setState(State state);

    /**
     * 当前内容的高度
     * @return 高度
     */
    public int getContentSize();

    /**
     * 滑动到指定高度
     * @param height 滑动的高度
     */
    public void onPull(float height);

}
