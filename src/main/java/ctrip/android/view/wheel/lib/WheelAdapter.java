package ctrip.android.view.wheel.lib;

/**
 * Supplies a wheel's rows; valid indexes run from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter<T> {
    /**
     * 获取数据总数
     */
    int getItemsCount();

    /**
     * Get a Item according to position
     */
    T getItem(int index);

    /**
     * Returns position of an object in the list of data objects of current
     * adapter.
     */
    int indexOf(T o);
}
