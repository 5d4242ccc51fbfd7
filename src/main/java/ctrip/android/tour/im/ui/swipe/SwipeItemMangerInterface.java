package ctrip.android.tour.im.ui.swipe;

import java.util.List;

/**
 * 定义SwipeAdapter类的使用方法
 */
public interface SwipeItemMangerInterface {

    /**
     * 打开指定位置的一项
     *
     * @param position item的位置
     */
    public void openItem(int position);

    /**
     * 关闭指定位置的一项
     *
     * @param position item的位置
     */
    public void closeItem(int position);

    /**
     * 关闭除指定SwipeLayout外的所有item
     *
     * @param slh 不关闭的SwipeLayout
     */
    public void closeAllExcept(SwipeLayout slh);


    /**
     * 从已显示的SwipeLayout中移除指定的一项
     *
     * @param slh 要移除的SwipeLayout
     */
    public void removeShownLayouts(SwipeLayout slh);

    /**
     * 获得当前打开的item位置
     */
    public List<Integer> getOpenItems();

    /**
     * 获得当前打开的SwipeLayout
     */
    public List<SwipeLayout> getOpenLayouts();

    /**
     * 指定位置的item是否已经打开
     *
     * @param position
     * @return
     */
    public boolean isOpen(int position);

    /**
     * 设置SwipeLayout的模式
     *
     * @param mode
     */
    public void setMode(SwipeItemMangerImpl.Mode mode);

    /**
     * 返回当前的SwipeLayout的模式
     *
     * @return
     */
    public SwipeItemMangerImpl.Mode getMode();
}
